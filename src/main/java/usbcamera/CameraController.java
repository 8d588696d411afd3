/*
 * Drives one USB camera at a time for the main screen. Device events arrive through
 * DeviceConnectCallback: attach registers a device and asks for its permission, connect opens it
 * into textureView and starts the watchdog, and detach tears it down. Every open goes through
 * openCamera, which resets the counters that onFrame advances. The watchdog, refreshSurface and
 * switchResolution read those counters to decide on a reopen. The shared recording and switching
 * flags keep a reopen from cutting short a recording or a size change.
 */
package usbcamera;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.camera.CameraUVC;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import databinding.ActivityMainBinding;

/**
 * The one USB camera controller of the app (getInstance). MainActivity.startCamera attaches it to
 * the activity and its preview view; it keeps a camera per USB device, opens the connected one at
 * previewWidth x previewHeight, counts its frames and reopens the preview when frames stop.
 *
 * States: 0 no camera, 1 connecting, 2 connected, 3 the camera permission is missing, 4 the USB
 * permission was refused.
 */
public final class CameraController {
    private static final String TAG = "V2Cam";
    /**
     * Indexed by state; state 2 has no tip, so setState leaves the tips as they are for it.
     */
    private static final String[] TIPS = {"请插入USB摄像头", "正在连接摄像头…", null, "点击授予相机权限", "USB授权被拒绝，点击重试"};
    /** Frames missing this long count as a stall, which the watchdog heals by reopening. */
    private static final long STALL_MS = 3000;
    /**
     * Heals allowed before the watchdog gives up; connect resets the count.
     */
    private static final int MAX_HEALS = 3;
    private static final int LOG_RING_SIZE = 64;
    private static CameraController instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One camera per USB device id; entries come from registerDevice and leave on disconnect or
     * closeAll.
     */
    public final Map<Integer, CameraUVC> cameraMap = new HashMap<>();
    /**
     * log locks this ring, so concurrent calls cannot corrupt it.
     */
    private final ArrayDeque<String> logRing = new ArrayDeque<>();

    public MainActivity activity;
    public TextureView textureView;
    public CameraStateListener listener;
    public MultiCameraClient client;
    public DeviceConnectCallback deviceCallback;
    public CameraUVC uvcCamera;
    public Runnable captureTrigger;

    public int state;
    public boolean hasDevice, permissionGranted, surfaceReady, previewStarted;
    public boolean recording, switching, rewindPending, ownUiLaunched;
    public boolean bandwidthAuto = true;
    public float bandwidthFactor = 1.0f;
    public int bandwidthLevel, bandwidthStep;
    public long bandwidthCheckTime, lastBandwidthChange;
    public int previewWidth = 1280, previewHeight = 720, targetWidth = 1280, targetHeight = 720;
    public int retryCount, openAttempts, stallCount, healCount;
    public long initTime, lastOpenTime, lastFrameTime, firstFrameTime, lastHealTime, lastRewindTime;
    public long frameCount, fpsFrameMark, fpsWindowStart;
    public float fps;
    public long stopTime, stopFrameCount = -1, recordStartTime;

    /** Sets state 0 when no device turned up after start. */
    public final Runnable startupCheck = new Runnable() {
        @Override
        public void run() {
            // Either a device seen by the USB client or a registered camera keeps the current
            // state.
            if (!hasDevice && cameraMap.isEmpty()) setState(0);
        }
    };

    /**
     * Checks every second that frames still arrive; a stall reopens the preview, at most 3 times.
     * A recording is never reopened, so its stalls are not counted as heals.
     */
    public final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            // With no camera the runnable returns without posting itself again, so the loop ends
            // until connect restarts it.
            if (uvcCamera == null) return;
            long now = SystemClock.elapsedRealtime();
            // The gap runs from the later of the last frame and the last open, so a freshly opened
            // camera gets the full 3000 ms before it counts as stalled.
            if (!switching && !recording && now - Math.max(lastFrameTime, lastOpenTime) >= STALL_MS && healCount <= MAX_HEALS) {
                stallCount++;
                healCount++;
                lastHealTime = now;
                // Trace: stalls one to three reopen with healCount 1 to 3. The fourth makes it 4
                // and only logs, and the healCount check above then blocks further heals until
                // connect sets it back to 0.
                if (healCount > MAX_HEALS) {
                    log("HEAL: stop after " + MAX_HEALS + ", replug");
                } else {
                    rewind("stall#" + stallCount);
                }
            }
            // Posts again every second, whether or not a stall was handled.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Creates the shared instance lazily; synchronized so two first callers get the same object.
     */
    public static synchronized CameraController getInstance() {
        if (instance == null) instance = new CameraController();
        return instance;
    }

    /** Compat mode (the "compat_mode" setting) previews at 640x480 and offers 320x240. */
    public static boolean prefersVga() {
        return SPUtils.getInstance().getBoolean("compat_mode", false);
    }

    public boolean isConnected() {
        return uvcCamera != null;
    }

    /**
     * s must be 0 to 4 because TIPS is indexed by it. The state and the log line are kept even
     * when no screen is attached.
     */
    public void setState(int s) {
        state = s;
        log("STATE: " + s);
        MainActivity a = activity;
        if (a == null || a.binding == null || TIPS[s] == null) return;
        // Assumes the attached activity's binding is the main screen binding.
        ActivityMainBinding views = (ActivityMainBinding) a.binding;
        views.tvConnectTip.setText(TIPS[s]);
        views.linearConnectTips.setVisibility(View.VISIBLE);
    }

    public void registerDevice(UsbDevice device) {
        cameraMap.put(device.getDeviceId(), new CameraUVC());
    }

    /** Asks the USB permission once the camera permission is held. */
    public void requestDevice(UsbDevice device) {
        // Without the camera permission the USB request is not made, and state 3 shows its tip.
        if (!permissionGranted) {
            setState(3);
            return;
        }
        // Counts every request for the log; client must already be set here.
        retryCount++;
        log("REQ: " + device.getDeviceName() + " #" + retryCount);
        client.requestPermission(device);
    }

    /** Lists the devices again and requests the first one. */
    public void reselectDevice() {
        // Skipped when there is no USB client or a camera is already open.
        if (client == null || isConnected()) return;
        List<UsbDevice> devices = client.getDeviceList(new ArrayList<>());
        hasDevice = !devices.isEmpty();
        if (!hasDevice) {
            setState(0);
            return;
        }
        UsbDevice device = devices.get(0);
        if (!cameraMap.containsKey(device.getDeviceId())) registerDevice(device);
        setState(1);
        requestDevice(device);
    }

    /** The USB permission is granted: opens that device's camera. */
    void connect(UsbDevice device) {
        if (!cameraMap.containsKey(device.getDeviceId())) registerDevice(device);
        CameraUVC camera = cameraMap.get(device.getDeviceId());
        // Another device's open camera is closed first, so only one camera streams.
        if (uvcCamera != null && uvcCamera != camera) uvcCamera.closeCamera();
        uvcCamera = camera;
        camera.setFrameCallback(this::onFrame);
        // The camera's own button runs captureTrigger when one is set; otherwise the press is
        // ignored.
        camera.setButtonCallback(() -> {
            if (captureTrigger != null) captureTrigger.run();
        });
        healCount = 0;
        openCamera();
        setState(2);
        // Removing before posting keeps a single watchdog loop even when connect runs twice.
        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, 1000);
        updateSwitchCam();
    }

    /** The device went away: its camera closes and the tips show again. */
    void disconnect(UsbDevice device) {
        // The device's camera is removed and closed whether or not it is the one in use.
        CameraUVC camera = cameraMap.remove(device.getDeviceId());
        if (camera != null) camera.closeCamera();
        hasDevice = !cameraMap.isEmpty();
        // A device that was not the active camera leaves the current camera and state untouched.
        if (camera == null || camera != uvcCamera) return;
        handler.removeCallbacks(watchdog);
        uvcCamera = null;
        recording = false;
        switching = false;
        previewStarted = false;
        fps = 0;
        log("DISC: " + device.getDeviceName());
        setState(0);
        updateSwitchCam();
    }

    private void openCamera() {
        // Resets the frame and fps counters so the watchdog, onFrame and refreshSurface measure
        // from this open; textureView must already be set.
        openAttempts++;
        lastOpenTime = SystemClock.elapsedRealtime();
        frameCount = 0;
        firstFrameTime = 0;
        previewStarted = false;
        fpsWindowStart = lastOpenTime;
        fpsFrameMark = 0;
        log("OPEN: " + previewWidth + "x" + previewHeight + " bw" + bandwidthFactor + " #" + openAttempts);
        uvcCamera.openCamera(textureView,
                new MultiCameraClient.CameraRequest(previewWidth, previewHeight, bandwidthFactor));
    }

    private void onFrame(int width, int height) {
        long now = SystemClock.elapsedRealtime();
        // A negative count restarts at 1; otherwise it grows by one per frame.
        frameCount = frameCount < 0 ? 1 : frameCount + 1;
        lastFrameTime = now;
        // firstFrameTime stays 0 only until the first frame after an open, which marks the preview
        // as started and ends a resolution switch.
        if (firstFrameTime == 0) {
            firstFrameTime = now;
            previewStarted = true;
            log("FF: " + width + "x" + height + " after " + (now - lastOpenTime) + "ms");
            if (switching) {
                switching = false;
                updateSwitchCam();
            }
        }
        // Example: 45 frames since the mark over 1500 ms gives 45 * 1000 / 1500 = 30 fps, and the
        // window then restarts at this frame.
        if (now - fpsWindowStart >= 1000) {
            fps = (frameCount - fpsFrameMark) * 1000f / (now - fpsWindowStart);
            fpsWindowStart = now;
            fpsFrameMark = frameCount;
        }
    }

    /** A new or resized preview surface: a camera that shows no frames yet is reopened into it. */
    public void refreshSurface() {
        surfaceReady = true;
        log("SURF: ready");
        // A preview that already shows frames, or is mid-switch, is not disturbed.
        if (uvcCamera != null && !previewStarted && !switching) rewind("surface");
    }

    /** Reopens the preview; a running recording is left alone. */
    public void rewind(String reason) {
        // The time is recorded even when the reopen is skipped.
        lastRewindTime = SystemClock.elapsedRealtime();
        if (uvcCamera == null || recording) {
            log("RW-SKIP: " + reason);
            return;
        }
        log("RW: " + reason);
        openCamera();
    }

    /** Reopens the camera at w x h; refused while recording. */
    public void switchResolution(int w, int h) {
        if (recording) {
            log("SKIP: rec-switch");
            return;
        }
        // The size is kept even without a camera, so the next connect opens at it.
        previewWidth = targetWidth = w;
        previewHeight = targetHeight = h;
        if (uvcCamera == null) return;
        // switching holds off the watchdog and refreshSurface until onFrame sees the first frame
        // at the new size.
        switching = true;
        log("SWITCH: " + w + "x" + h);
        openCamera();
        updateSwitchCam();
    }

    /** The sizes the connected camera offers, as "WxH". */
    public ArrayList<String> getPreviewSizes() {
        // A fresh list, so callers may change it; empty when no camera is connected.
        return uvcCamera == null ? new ArrayList<>() : new ArrayList<>(uvcCamera.getAllPreviewSizes());
    }

    /** Brightness, contrast and saturation, under the control types CameraSeekBarListener uses. */
    public int getControlValue(int type) {
        CameraUVC camera = uvcCamera;
        // No camera, or a type other than the three below, reads as 0.
        if (camera == null) return 0;
        if (type == Integer.MIN_VALUE + 1) return camera.getBrightness();
        if (type == Integer.MIN_VALUE + 2) return camera.getContrast();
        if (type == Integer.MIN_VALUE + 8) return camera.getSaturation();
        return 0;
    }

    /** Records to path + ".mp4". */
    public void startRecording(String path, MultiCameraClient.CaptureCallback callback) {
        // Ignored when there is no camera or a recording is already running, so only one recording
        // runs at a time.
        if (uvcCamera == null || recording) return;
        // Set before the capture starts, so the watchdog and rewind already leave the camera
        // alone.
        recording = true;
        recordStartTime = SystemClock.elapsedRealtime();
        log("REC: start " + path);
        uvcCamera.captureVideoStart(callback, path + ".mp4");
    }

    public void stopRecording() {
        if (!recording) return;
        // Cleared even when no camera is left, so a later startRecording is not blocked.
        recording = false;
        log("REC: stop");
        if (uvcCamera != null) uvcCamera.captureVideoStop();
    }

    /** Closes every camera and lets go of the USB client. */
    public void closeAll() {
        handler.removeCallbacks(watchdog);
        handler.removeCallbacks(startupCheck);
        for (CameraUVC camera : cameraMap.values()) camera.closeCamera();
        cameraMap.clear();
        // state, recording and the attached activity are not reset here.
        uvcCamera = null;
        switching = false;
        if (client != null) {
            client.unRegister();
            client = null;
        }
    }

    /** Logs and keeps the last lines in memory. */
    public void log(String s) {
        Log.i(TAG, s);
        synchronized (logRing) {
            // Drops the oldest line once 64 are held; each line is prefixed with the milliseconds
            // since initTime.
            if (logRing.size() >= LOG_RING_SIZE) logRing.removeFirst();
            logRing.addLast((SystemClock.elapsedRealtime() - initTime) + "ms " + s);
        }
    }

    private void updateSwitchCam() {
        // Asks MainActivity to update the switch-camera control; skipped while no activity is
        // attached.
        if (activity != null) MainActivity.updateSwitchCamVisibility(activity);
    }

    /** Receives a finished still: its path, or null when the capture failed. */
    public interface PictureCallback {
        void onPictureTaken(String path);
    }

    /** What MainActivity hands the controller to follow its state; it needs no calls yet. */
    public interface CameraStateListener {
    }
}
