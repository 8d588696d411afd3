/*
 * Adapts the USB library's capture callback to the controller's PictureCallback: a completed
 * capture passes its path on, while any error passes null and the error text is dropped.
 */
package usbcamera;

import com.jiangdg.ausbc.MultiCameraClient;

/** Hands a still's path, or null when it failed, to the picture callback. */
public final class CaptureResultCallback implements MultiCameraClient.CaptureCallback {
    private final CameraController.PictureCallback callback;

    public CaptureResultCallback(CameraController.PictureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String error) {
        callback.onPictureTaken(null);
    }

    @Override
    public void onComplete(String path) {
        callback.onPictureTaken(path);
    }
}
