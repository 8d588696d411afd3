/*
 * Fragment base whose onCreateView calls createBinding and returns the binding's root as the
 * fragment's view. It keeps the binding in a field typed by the subclass's binding class.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import viewbase.LayoutBinding;

/** A fragment whose view is the root of the binding that createBinding makes. */
public abstract class BaseBindingFragment<T extends LayoutBinding> extends Fragment {
    public T binding;

    public abstract LayoutBinding createBinding();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unchecked cast: createBinding must return an instance of T, or using binding as T
        // will throw ClassCastException.
        binding = (T) createBinding();
        return binding.getRoot();
    }
}
