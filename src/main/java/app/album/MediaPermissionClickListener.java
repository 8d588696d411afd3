/*
 * Decides whether tapping the album button opens the album directly or first asks for media
 * permission. The choice depends on the SDK level, on what is already granted, and on the saved
 * perm_media_denied flag. Before a request it sets the activity's pendingMediaPermission flag and
 * sends RC_MEDIA.
 */
package app.album;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import pub.devrel.easypermissions.EasyPermissions;

import usbcamera.CameraController;

public final class MediaPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MediaPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        CameraController camera = activity.camera;
        // With a null camera the tap does nothing, not even open the album.
        if (camera != null) {
            camera.ownUiLaunched = true;
            int sdk = Build.VERSION.SDK_INT;
            // Ask for media access unless it was denied before; otherwise open the album directly
            if (sdk >= 33
                    && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial the user is not asked again, and the album opens with
                // whatever access exists.
                if (SPUtils.getInstance().getBoolean("perm_media_denied", false)) {
                    activity.openAlbum();
                } else {
                    activity.pendingMediaPermission = true;
                    // The flag is set before the RC_MEDIA request is sent.
                    activity.requestAppPermissions(1, MainActivity.storagePermissions(), MainActivity.RC_MEDIA);
                }
            } else if (sdk >= 30 && sdk < 33
                    && !EasyPermissions.hasPermissions(activity, MainActivity.storagePermissions())
                    && !SPUtils.getInstance().getBoolean("perm_media_denied", false)) {
                // On API 30–32 the request is made only when the storage permissions are missing
                // and were never denied.
                activity.pendingMediaPermission = true;
                activity.requestAppPermissions(1, MainActivity.storagePermissions(), MainActivity.RC_MEDIA);
            } else {
                // This branch covers API below 30, access already granted (on 33+ either media
                // permission is enough), and an earlier denial on 30–32.
                activity.openAlbum();
            }
        }
    }
}
