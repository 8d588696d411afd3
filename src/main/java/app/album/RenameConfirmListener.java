/*
 * Renames a photo file from the text in the rename dialog, in the same "name&original" form as the
 * video rename but with a ".jpg" suffix and in the file's parent directory. The bean's name and
 * path are changed only after renameTo succeeds, and the photo grid is refreshed afterwards.
 */
package app.album;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

/**
 * 照片重命名：文件名写为 "名字&原名.jpg"，列表按 & 前展示；留空则恢复原名。
 */
public final class RenameConfirmListener implements View.OnClickListener {
    public final AlbumFragment fragment;
    public final EditText input;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public RenameConfirmListener(AlbumFragment fragment, EditText input, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String name = input.getText().toString().trim();
        String oldName = bean.getName();
        // indexOf gives -1 when there is no &, so substring(0) keeps the whole name: "a&c" gives
        // "c", and "c" stays "c".
        String origin = oldName.substring(oldName.indexOf('&') + 1);
        // An empty input on a photo that has no custom name changes nothing, and the dialog stays
        // open.
        if (name.isEmpty() && origin.equals(oldName)) {
            Toasty.normal(fragment.requireActivity(), "已是默认显示").show();
            return;
        }
        // For example, input "b" with origin "c" gives "b&c", and an empty input gives "c".
        String newName = name.isEmpty() ? origin : name + "&" + origin;
        File file = new File(bean.getPath());
        File target = new File(file.getParentFile(), newName + ".jpg");
        // The dialog closes before the rename is tried, so it also closes when the rename fails.
        dialog.dismiss();
        if (!file.renameTo(target)) {
            Toasty.normal(fragment.requireActivity(), "重命名失败").show();
            return;
        }
        // The bean is updated in place, so the refresh shows the new name without reloading any
        // files.
        bean.setName(newName);
        bean.setPath(target.getPath());
        fragment.refreshAlbums();
        Toasty.normal(fragment.requireActivity(), name.isEmpty() ? "已恢复原名" : "已重命名").show();
    }
}
