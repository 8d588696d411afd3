/*
 * Reuses the photo list binding for the video list, so code written against
 * FragmentAlbumPicBinding works with either screen.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Views of fragment_vedio_list: the same list and no-data label as the photo list. */
public class VedioListBinding extends FragmentAlbumPicBinding {
    public VedioListBinding(FrameLayout rootView, RecyclerView recyclerView, TextView tvNoData) {
        super(rootView, recyclerView, tvNoData);
    }
}
