/*
 * Opens a dialog of the preview sizes the connected camera reports, after checking camera
 * permission and connection. The sizes are copied, narrowed to one height group when x712 or x472
 * sizes appear, optionally extended with 320x240, and shown in a ListView whose item clicks go to
 * ResolutionItemClickListener. The created dialog is kept in activity.resolutionDialog.
 */
package app.album;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import usbcamera.CameraController;

public final class ResolutionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (!activity.hasCameraPermission()) {
            activity.showCameraPermissionDenied();
            return;
        }
        CameraController camera = activity.camera;
        if (camera == null || !camera.isConnected()) {
            Toasty.normal(activity.host, "请先连接摄像头").show();
            return;
        }
        ArrayList<String> mSizes;
        // 从摄像头读取支持的分辨率
        ArrayList<String> raw = activity.camera.getPreviewSizes();
        if (raw.size() == 0) {
            mSizes = null;
        } else {
            // Editing a copy keeps the filtering and the 320x240 append off the list the camera
            // returned.
            mSizes = new ArrayList<>(raw);
            // 含 "x712"/"x472" 尺寸时,只保留与当前分辨率同组(712/472 或 720/480)的尺寸
            boolean hasDualOffset = false;
            for (String s : mSizes) {
                if (s.endsWith("x712") || s.endsWith("x472")) {
                    hasDualOffset = true;
                    break;
                }
            }
            if (hasDualOffset) {
                CameraController current = activity.camera;
                // current re-reads activity.camera; a current height outside 712, 472, 720 and 480
                // skips filtering and keeps the full list.
                int curHeight = current != null ? current.previewHeight : -1;
                boolean dual712 = (curHeight == 712 || curHeight == 472);
                if (dual712 || curHeight == 720 || curHeight == 480) {
                    ArrayList<String> filtered = new ArrayList<>();
                    for (String s : mSizes) {
                        // For example, current height 472 keeps the x712 and x472 entries, and 720
                        // keeps the x720 and x480 entries.
                        if (dual712 ? (s.endsWith("x712") || s.endsWith("x472")) : (s.endsWith("x720") || s.endsWith("x480"))) {
                            filtered.add(s);
                        }
                    }
                    // If the current group has no entries, the unfiltered list is kept instead of
                    // an empty dialog.
                    if (!filtered.isEmpty()) {
                        mSizes = filtered;
                    }
                }
            }
            // 允许低分辨率时追加 320x240
            if (CameraController.prefersVga() && !mSizes.contains("320x240")) {
                mSizes.add("320x240");
            }
        }
        // mSizes is null only when the camera reported no sizes, so that case ends here with a
        // toast.
        if (mSizes == null || mSizes.isEmpty()) {
            Toasty.normal(activity, "预览启动后才能切换分辨率").show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_list, null);
        ListView listView = dialogView.findViewById(R.id.listview_dialog);
        listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, mSizes));
        listView.setOnItemClickListener(new ResolutionItemClickListener(activity));
        builder.setView(dialogView);
        // The dialog is stored on the activity's resolutionDialog field.
        activity.resolutionDialog = builder.create();
        activity.resolutionDialog.show();
    }

    public ResolutionClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
