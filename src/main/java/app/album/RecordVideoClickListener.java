/*
 * Starts or stops video recording from the main-screen button. The permission and connection
 * checks come first. When idle, it marks the button as pressed, builds a timestamped file path and
 * starts recording with a RecordStartCallback. When recording, it stops.
 */
package app.album;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv.R;

import es.dmoral.toasty.Toasty;

import usbcamera.CameraController;
import databinding.ActivityMainBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordVideoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RecordVideoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Without camera permission the tap only triggers the request, and no recording starts.
        if (!activity.hasCameraPermission()) {
            activity.requestCameraPermission();
            return;
        }
        CameraController camera = activity.camera;
        if (camera != null && camera.isConnected()) {
            if (!camera.recording) {
                ((ActivityMainBinding) activity.binding).ibtnRecording.setBackgroundResource(R.drawable.recording_press_shape);
                // The stamp has millisecond precision, so quick repeated starts get distinct
                // names.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
                File file;
                // The name has no file extension here.
                String videoName = String.format("vedio_%s", timeStamp);
                // On API 29+ the file goes in the public Movies folder. Older versions use a
                // "vedio" subfolder of the app's external files directory.
                if (Build.VERSION.SDK_INT >= 29) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + videoName);
                } else {
                    file = new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "vedio/" + videoName);
                }
                String savePath = file.getPath();
                activity.camera.startRecording(savePath, new RecordStartCallback(activity));
                return;
            }
            // A second tap during recording stops it. The button background is not reset in this
            // method.
            camera.stopRecording();
            return;
        }
        Toasty.normal(activity.host, "请连接USB摄像头").show();
    }
}
