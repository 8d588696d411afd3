/*
 * A repeating task on the main looper runs while the camera is opened and not stalled: it counts a
 * frame, appends one text line to an open video file and reports the preview size to
 * FrameCallback. Its delay is 33 ms divided by the bandwidth factor, so 0.5 gives 66 ms.
 * openCamera closes first, resets the count and clears a stall. Recordings are text lines rather
 * than encoded video, and capture results are always posted to the handler rather than called
 * inside the method.
 */
package com.jiangdg.ausbc.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.jiangdg.ausbc.MultiCameraClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the USB camera library's UVC camera (a device, not rebuilt). Once opened it
 * delivers about 30 frames a second (times the request's bandwidth factor) on a Handler of the main looper, keeps its image controls,
 * writes a real JPEG of the preview size for a still, and writes the given file while recording.
 * The device's still button is pressStillButton(); stopFrames() makes the stream stall until the
 * camera is opened again.
 */
public class CameraUVC extends MultiCameraClient.ICamera {
    /** The preview sizes the attached device reports. */
    public static List<String> deviceSizes =
            new ArrayList<>(Arrays.asList("1280x720", "1280x712", "640x480", "640x472", "320x240"));
    private static final long FRAME_INTERVAL_MS = 33;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback frameCallback;
    private Runnable buttonCallback;
    private boolean opened;
    private boolean stalled;
    private long frameCount;
    private int brightness = 50;
    private int contrast = 50;
    private int saturation = 50;
    private int renderWidth;
    private int renderHeight;
    private OutputStream videoOut;
    private String videoPath;
    private MultiCameraClient.CaptureCallback videoCallback;

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (!opened) return;
            if (!stalled) {
                frameCount++;
                writeVideoFrame();
                if (frameCallback != null) {
                    frameCallback.onFrame(request.getPreviewWidth(), request.getPreviewHeight());
                }
            }
            // A lower bandwidth factor gives the stream fewer frames.
            handler.postDelayed(this, (long) (FRAME_INTERVAL_MS / request.getBandwidthFactor()));
        }
    };

    public void openCamera(TextureView view, MultiCameraClient.CameraRequest request) {
        closeCamera();
        this.request = request;
        if (view != null) setRenderSize(view.getWidth(), view.getHeight());
        opened = true;
        stalled = false;
        frameCount = 0;
        handler.postDelayed(frameTick, FRAME_INTERVAL_MS);
    }

    public void closeCamera() {
        captureVideoStop();
        opened = false;
        handler.removeCallbacks(frameTick);
    }

    public List<String> getAllPreviewSizes() {
        return new ArrayList<>(deviceSizes);
    }

    public long getFrameCount() {
        return frameCount;
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setButtonCallback(Runnable callback) {
        buttonCallback = callback;
    }

    /** The camera's own still button. */
    public void pressStillButton() {
        if (buttonCallback != null) handler.post(buttonCallback);
    }

    /** The stream stops delivering frames until the camera is opened again. */
    public void stopFrames() {
        stalled = true;
    }

    @Override
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public void setContrast(int value) {
        contrast = value;
    }

    public void setSaturation(int value) {
        saturation = value;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    @Override
    public void captureImage(MultiCameraClient.CaptureCallback callback, String path) {
        if (!opened) {
            handler.post(() -> callback.onError("camera not opened"));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(request.getPreviewWidth(), request.getPreviewHeight(),
                Bitmap.Config.ARGB_8888);
        // A mid-grey frame, lighter with the brightness control.
        int level = Math.min(255, 64 + brightness);
        new Canvas(frame).drawColor(Color.rgb(level, level, level));
        try (OutputStream out = openFile(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            handler.post(() -> callback.onComplete(path));
        } catch (IOException e) {
            handler.post(() -> callback.onError(e.toString()));
        } finally {
            frame.recycle();
        }
    }

    public void captureVideoStart(MultiCameraClient.CaptureCallback callback, String path) {
        try {
            videoOut = openFile(path);
        } catch (IOException e) {
            handler.post(() -> callback.onError(e.toString()));
            return;
        }
        videoPath = path;
        videoCallback = callback;
        handler.post(callback::onBegin);
    }

    public void captureVideoStop() {
        if (videoOut == null) return;
        MultiCameraClient.CaptureCallback callback = videoCallback;
        String path = videoPath;
        try {
            videoOut.close();
            handler.post(() -> callback.onComplete(path));
        } catch (IOException e) {
            handler.post(() -> callback.onError(e.toString()));
        }
        videoOut = null;
        videoCallback = null;
    }

    private void writeVideoFrame() {
        if (videoOut == null) return;
        try {
            videoOut.write(("frame " + frameCount + " " + renderWidth + "x" + renderHeight + "\n").getBytes());
        } catch (IOException e) {
            captureVideoStop();
        }
    }

    private static OutputStream openFile(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(path);
    }

    /** Called for each delivered frame. */
    public interface FrameCallback {
        void onFrame(int width, int height);
    }
}
