/*
 * Renames a video file from the text in the rename dialog. It builds the new file name from the
 * input and the name part after "&", renames the file in the same directory, updates the bean's
 * name and path in place, and refreshes the video list. On an empty input without a custom name it
 * only shows a toast. If the rename fails it shows a toast and closes the dialog without changing
 * the bean.
 */
package app.album;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

/**
 * 重命名：文件名写为 "名字&原名.mp4",列表按 & 前展示;
 * 留空命名 => 去掉自定义名恢复原名。
 */
public final class RenameClickListener implements View.OnClickListener {
    public final VedioListFragment fragment;
    public final EditText input;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public RenameClickListener(VedioListFragment fragment, EditText input, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        // The input is trimmed, so input that is only spaces counts as empty and resets to the
        // original name.
        String name = input.getText().toString().trim();
        AlbumBean albumBean = bean;
        String path = albumBean.getPath();
        // 原名(&后部分),避免叠加名字
        String oldName = albumBean.getName();
        String fileName = null;
        if (TextUtils.isEmpty(name)) {
            // Keeps the text after the first &, so the stored custom name is dropped.
            if (oldName.contains("&")) {
                // For example, an old name "a&c" with empty input gives "c.mp4".
                fileName = oldName.substring(oldName.indexOf("&") + 1) + ".mp4"; // 去掉自定义名,还原原始文件名
            } else {
                // Nothing is renamed here, and the dialog is left open.
                Toast.makeText(fragment.requireActivity(), "已是默认显示", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Only the original part is kept, so renaming twice never stacks names. For example,
            // name "a" with old "b&c" gives "a&c.mp4".
            String origin = oldName.contains("&") ? oldName.substring(oldName.indexOf("&") + 1) : oldName;
            fileName = name + "&" + origin + ".mp4";
        }

        // The path of the current file; renameTo moves it to the new name.
        File file = new File(path);
        // The new name goes in the same directory, after the last "/".
        String tempPath = path.substring(0, path.lastIndexOf("/") + 1) + fileName;
        // If the rename fails, a toast is shown, the dialog closes, and the bean is left
        // unchanged.
        if (!file.renameTo(new File(tempPath))) {
            // An empty path marks the failure, so the single check below handles it.
            tempPath = "";
        }
        if (TextUtils.isEmpty(tempPath)) {
            Toast.makeText(fragment.requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // 列表显示名:去掉 .mp4 后缀
        String display = TextUtils.isEmpty(name)
                ? fileName.substring(0, fileName.length() - 4)
                : name + "&" + fileName.substring(name.length() + 1, fileName.length() - 4);
        // The bean is updated in place, and the refresh regroups and re-sorts the list.
        albumBean.setName(display);
        // The path must follow the rename, or later opens and deletes would point at the old file.
        albumBean.setPath(tempPath);
        fragment.refreshAlbums(); // 重新分组排序
        // The toast text depends on whether the custom name was cleared or set.
        Toasty.normal(fragment.requireActivity(), TextUtils.isEmpty(name) ? "已恢复时间显示" : "已重命名").show();
        dialog.dismiss();
    }
}
