package app.album;

import android.os.Build;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import pub.devrel.easypermissions.EasyPermissions;

import v4.CameraController;

/**
 * Album button. It asks for media permission first when access is missing and was not denied
 * before; otherwise it opens the album.
 */
public final class MediaPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MediaPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        CameraController camera = activity.cameraController;
        if (camera != null) {
            // Set before any permission prompt or album launch.
            camera.navigatingAway = true;
            int sdk = Build.VERSION.SDK_INT;
            // Ask for media access unless it was denied before; otherwise open the album directly
            if (sdk >= 33
                    && activity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != 0
                    && activity.checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != 0) {
                // On API 33+, partial access (READ_MEDIA_VISUAL_USER_SELECTED) counts as enough to
                // skip the request.
                if (SPUtils.getInstance().getBoolean("perm_media_denied", false)) {
                    activity.openAlbum();
                } else {
                    activity.requestingMediaPermission = true;
                    // The flag is set before the request with code 10011 is sent.
                    activity.requestPermission(1, MainActivity.getMediaPermissions(), 10011);
                }
            } else if (sdk >= 30 && sdk < 33
                    && !EasyPermissions.hasPermissions(activity, MainActivity.getMediaPermissions())
                    && !SPUtils.getInstance().getBoolean("perm_media_denied", false)) {
                activity.requestingMediaPermission = true;
                activity.requestPermission(1, MainActivity.getMediaPermissions(), 10011);
            } else {
                activity.openAlbum();
            }
        }
    }
}
