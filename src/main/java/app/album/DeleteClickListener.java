/*
 * Handles the delete confirmation for a video. It uses the shared delete routine of
 * DeleteConfirmListener on the video fragment's list, then regroups the grid.
 */
package app.album;

import android.app.AlertDialog;
import android.view.View;

import com.fenlerix.ruilishi.AlbumBean;

/** 删除视频：确认后删除文件并移出列表。 */
public final class DeleteClickListener implements View.OnClickListener {
    public final VedioListFragment fragment;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public DeleteClickListener(VedioListFragment fragment, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The grid is refreshed only when the entry was really removed; after a failed delete the
        // list is left untouched.
        if (DeleteConfirmListener.delete(fragment, fragment.albums, bean, dialog)) fragment.refreshAlbums();
    }
}
