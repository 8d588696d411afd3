/*
 * Routes a finished capture to one of three paths chosen from saved preferences: an UpscaleTask
 * thread when photo_upscale is on, a direct savePhoto when no watermark is needed, or a
 * WatermarkTask thread otherwise. An empty path only shows a failure toast.
 */
package app.album;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import usbcamera.CameraController;

public final class PhotoResultCallback implements CameraController.PictureCallback {
    public final MainActivity activity;

    @Override
    public final void onPictureTaken(String imagePath) {
        MainActivity activity = this.activity;
        if (TextUtils.isEmpty(imagePath)) {
            Toasty.normal(activity.host, "拍照失败，请重试").show();
            return;
        }
        // 照片放大：在后台线程把小于 1280x720 的图片放大后再加水印
        if (SPUtils.getInstance().getBoolean("photo_upscale", false)) {
            new Thread(new UpscaleTask(activity, imagePath)).start();
            return;
        }
        // 无需加水印(时间戳已关且无自定义文字)则直接保存
        boolean timeOn = SPUtils.getInstance().getBoolean("wm_time_on", true);
        String text = SPUtils.getInstance().getString("wm_text", "");
        // A watermark is needed when the timestamp is on, which is the default, or the custom text
        // is not blank; e.g. timestamp off and text "  " saves directly.
        boolean needWm = timeOn || (text != null && !text.trim().isEmpty());
        if (!needWm) {
            activity.savePhoto(imagePath, false);
            return;
        }
        new Thread(new WatermarkTask(activity, imagePath)).start();
    }

    public PhotoResultCallback(MainActivity activity) {
        this.activity = activity;
    }
}
