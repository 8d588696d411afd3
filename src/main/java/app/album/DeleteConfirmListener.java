/*
 * Handles the delete confirmation for a photo. The static delete closes the dialog, removes the
 * file, drops the bean from the given list and shows a toast. Both the photo and the video delete
 * listeners call it and refresh their own fragment only when it returns true.
 */
package app.album;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

/** 删除照片：确认后删除文件并移出列表。 */
public final class DeleteConfirmListener implements View.OnClickListener {
    public final AlbumFragment fragment;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public DeleteConfirmListener(AlbumFragment fragment, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (delete(fragment, fragment.albums, bean, dialog)) fragment.refreshAlbums();
    }

    /** Deletes the bean's file and drops it from albums; false when the file stays. */
    static boolean delete(Fragment fragment, List<AlbumBean> albums, AlbumBean bean, AlertDialog dialog) {
        // The dialog is closed first, so it goes away whether the delete succeeds or not.
        dialog.dismiss();
        File file = new File(bean.getPath());
        // A file that no longer exists counts as deleted, so its entry is still removed from the
        // list.
        if (file.exists() && !file.delete()) {
            Toasty.normal(fragment.requireActivity(), "删除失败").show();
            return false;
        }
        // AlbumBean does not override equals, so this removes the very instance that was shown,
        // not one with the same path.
        albums.remove(bean);
        Toasty.normal(fragment.requireActivity(), "已删除").show();
        return true;
    }
}
