/*
 * Shows a dialog about the refused camera permission. Its positive button opens the system's
 * details page for this app, found by package name; its negative button only closes the dialog.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionSettings {
    private PermissionSettings() {
    }

    /** Explains the denied camera permission and offers the app's settings page. */
    public static void showSettingsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("需要相机权限")
                .setMessage("相机权限已被拒绝，无法打开USB摄像头。请到系统设置中为本应用开启相机权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()))))
                .show();
    }
}
