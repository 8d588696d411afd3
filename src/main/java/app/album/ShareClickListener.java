/*
 * Shares the file of the photo the viewer shows, through CommonUtils, using the activity of the
 * viewer owner's fragment.
 */
package app.album;

import android.view.View;

import common.CommonUtils;

/** The viewer's share button: shares the photo it shows. */
public final class ShareClickListener implements View.OnClickListener {
    public final ViewerRunnable viewer;

    public ShareClickListener(ViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(View view) {
        // requireActivity throws if the fragment is already detached when the button is clicked.
        CommonUtils.shareFile(viewer.owner.fragment.requireActivity(), viewer.owner.file);
    }
}
