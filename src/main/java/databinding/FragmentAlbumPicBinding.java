/*
 * Bundles the photo list screen's root frame, its RecyclerView and the label for an empty list;
 * getRoot hands back the frame.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import viewbase.LayoutBinding;

/** Views of fragment_album_pic. */
public class FragmentAlbumPicBinding implements LayoutBinding {
    public final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView tvNoData;

    /**
     * Stores the views as given; none is checked for null.
     */
    public FragmentAlbumPicBinding(FrameLayout rootView, RecyclerView recyclerView, TextView tvNoData) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.tvNoData = tvNoData;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
