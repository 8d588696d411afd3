/*
 * Takes a photo from the main-screen button. After the permission and connection checks, it plays
 * a shutter sound, flashes a white overlay and pulses the button, each effect in its own try block
 * so a failure there never stops the capture. It then builds a timestamped JPEG path and asks the
 * camera to capture into it through a CaptureResultCallback wrapping a PhotoResultCallback.
 */
package app.album;

import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import usbcamera.CameraController;
import usbcamera.CaptureResultCallback;
import databinding.ActivityMainBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TakePhotoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TakePhotoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (!activity.hasCameraPermission()) {
            activity.requestCameraPermission();
            return;
        }
        CameraController camera = activity.camera;
        if (camera != null && camera.isConnected()) {
            try {
                SoundPool p = activity.soundPool;
                // The sound plays only when the pool exists and a nonzero sound id is set, at 0.8
                // volume on both channels, with no loop.
                if (p != null && activity.shutterSoundId != 0) {
                    p.play(activity.shutterSoundId, 0.8f, 0.8f, 1, 0, 1.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                View fl = ((ActivityMainBinding) activity.binding).viewFlash;
                // A new flash starts only when the overlay is hidden or almost transparent, so
                // rapid taps don't restart a running flash.
                if (fl != null && (fl.getVisibility() != View.VISIBLE || !(fl.getAlpha() > 0.05f))) {
                    fl.setVisibility(View.VISIBLE);
                    fl.setAlpha(0.0f);
                    // The overlay rises to 0.65 alpha in 60 ms. FadeOutRunnable receives the
                    // overlay and runs when that animation ends.
                    fl.animate().alpha(0.65f).setDuration(60L).withEndAction(new FadeOutRunnable(fl)).start();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // The button shrinks to 90% in 70 ms, and ScaleInRunnable then runs with the same
                // view.
                view.animate().scaleX(0.90f).scaleY(0.90f).setDuration(70L).withEndAction(new ScaleInRunnable(view)).start();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
            String picName = String.format("pic_%s.jpg", timeStamp);
            File file;
            // On API 29+ the photo goes in the public Pictures folder. Older versions use a "pic"
            // subfolder of the app's external files directory.
            if (Build.VERSION.SDK_INT >= 29) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + picName);
            } else {
                file = new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "pic/" + picName);
            }
            String savePath = file.getPath();
            PhotoResultCallback callback = new PhotoResultCallback(activity);
            // The connection is checked again after the effects. If it dropped, the callback
            // receives null instead of a capture being attempted.
            if (!camera.isConnected()) {
                callback.onPictureTaken(null);
                return;
            }
            camera.uvcCamera.captureImage(new CaptureResultCallback(callback), savePath);
            return;
        }
        Toasty.normal(activity.host, "请连接USB摄像头").show();
    }
}
