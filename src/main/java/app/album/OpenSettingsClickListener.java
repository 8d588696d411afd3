/*
 * Opens SetActivity from the main screen with a slide-in-right and fade-out transition, but only
 * when the activity has a camera controller.
 */
package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.SetActivity;
import com.fenlerix.ruilishiv.R;

import usbcamera.CameraController;

public final class OpenSettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        CameraController camera = activity.camera;
        if (camera != null) {
            // ownUiLaunched is set before the new activity starts. With a null camera, nothing
            // happens.
            camera.ownUiLaunched = true;
            activity.openActivity(SetActivity.class, null);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
        }
    }
}
