/*
 * Searches each direct child's subtree in child order and returns the first match. rootView itself
 * is never matched, and a root that is not a ViewGroup yields null.
 */
package viewutil;

import android.view.View;
import android.view.ViewGroup;

public final class ViewLookup {
    private ViewLookup() {
    }

    /** Finds the view with this id below rootView's direct children, or null. */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }
}
