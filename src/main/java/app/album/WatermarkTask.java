/*
 * Watermarks a captured photo on a worker thread, then posts savePhoto to the main looper. success
 * is fixed to false, the value UpscaleTask passes when it did not replace the file.
 */
package app.album;

import android.os.Handler;

import com.fenlerix.ruilishi.MainActivity;

public final class WatermarkTask implements Runnable {
    public final MainActivity activity;
    public final String imagePath;
    public final boolean success;

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        WatermarkUtils.applyWatermark(activity.camera, imagePath);
        new Handler(activity.getMainLooper()).post(() -> activity.savePhoto(imagePath, success));
    }

    public WatermarkTask(MainActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.success = false;
    }
}
