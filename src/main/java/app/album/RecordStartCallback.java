/*
 * Follows a recording through its callbacks and keeps the main screen in step with it. onBegin
 * resets the timer text to "00:00", shows it and starts the activity's timer runnable on the main
 * handler. onError and onComplete share finish, which stops that runnable, hides the timer and
 * restores the record button's background. After a completed recording the new file is also passed
 * to the media scanner.
 */
package app.album;

import android.media.MediaScannerConnection;
import android.view.View;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv.R;
import com.jiangdg.ausbc.MultiCameraClient;

import databinding.ActivityMainBinding;
import es.dmoral.toasty.Toasty;

/**
 * Follows a recording: the timer shows and counts while it runs; when it ends the timer hides, the
 * record button gets its own background back and the video is handed to the media scanner.
 */
public final class RecordStartCallback implements MultiCameraClient.CaptureCallback {
    public final MainActivity activity;

    public RecordStartCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        ActivityMainBinding views = (ActivityMainBinding) activity.binding;
        views.tvTime.setText("00:00");
        views.tvTime.setVisibility(View.VISIBLE);
        // Removing the runnable before posting it keeps a second onBegin from starting a second
        // timer loop.
        activity.mainHandler.removeCallbacks(activity.timerRunnable);
        activity.mainHandler.post(activity.timerRunnable);
    }

    @Override
    public void onError(String error) {
        // A failed recording is stopped first, and only when a camera is present.
        if (activity.camera != null) activity.camera.stopRecording();
        finish();
        Toasty.normal(activity.host, "录像失败：" + error).show();
    }

    @Override
    public void onComplete(String path) {
        finish();
        // Scanning the file as video/mp4 makes the new video known to the system media index.
        MediaScannerConnection.scanFile(activity.host, new String[]{path}, new String[]{"video/mp4"},
                new ScanCompletedListener());
    }

    /**
     * Shared by error and completion, so either way the timer stops and the record button gets its
     * normal background back.
     */
    private void finish() {
        ActivityMainBinding views = (ActivityMainBinding) activity.binding;
        activity.mainHandler.removeCallbacks(activity.timerRunnable);
        views.tvTime.setVisibility(View.GONE);
        views.ibtnRecording.setBackgroundResource(R.drawable.recording_shape);
    }
}
