/*
 * Runs on a worker thread to enlarge a small photo in place, then watermarks it and posts
 * savePhoto to the main thread. It reads the image bounds first and, when a side is under
 * 1280x720, decodes, scales proportionally, writes a JPEG side file and renames it over the
 * original. Watermark and save run whether upscaling happened, was skipped or failed.
 */
package app.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fenlerix.ruilishi.MainActivity;

import usbcamera.CameraController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class UpscaleTask implements Runnable {
    public final MainActivity activity;
    public final String imagePath;

    @Override
    public final void run() {
        String imagePath = this.imagePath;
        MainActivity activity = this.activity;
        boolean upscaled = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; an
            // unreadable file leaves them non-positive, which skips upscaling.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            CameraController camera = activity.camera;
            if (camera != null) {
                camera.log("UPSCALE: enter w=" + width + " h=" + height);
            }
            // 小于 1280x720 且像素总数不过大时,等比放大到至少 1280x720
            if (width > 0 && height > 0 && (width < 1280 || height < 720)
                    && (long) width * height <= 20000000L) {
                // The larger factor makes both sides reach their minimum; e.g. 640x480 gives
                // max(2.0, 1.5) = 2.0 and a 1280x960 target.
                float scale = Math.max(1280.0f / width, 720.0f / height);
                int targetWidth = Math.round(width * scale);
                int targetHeight = Math.round(height * scale);
                Bitmap source = BitmapFactory.decodeFile(imagePath);
                if (source != null) {
                    Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                    // Encoding into a separate .ups.jpg file leaves the original intact if writing
                    // fails part way.
                    File file = new File(imagePath + ".ups.jpg");
                    FileOutputStream stream = null;
                    boolean ok;
                    try {
                        stream = new FileOutputStream(file);
                        ok = scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    } catch (Throwable e) {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // The rethrown error reaches the outer catch, which logs it; the original
                        // stays as is and watermarking and saving still follow.
                        throw e;
                    }
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                    // Only a complete, non-empty side file replaces the original; otherwise the side
                    // file is deleted.
                    long len = file.length();
                    if (ok && len > 0L && file.renameTo(new File(imagePath))) {
                        upscaled = true;
                    } else {
                        file.delete();
                        CameraController current = activity.camera;
                        if (current != null) {
                            current.log("UPSCALE: rename-fail ok=" + ok + " len=" + len);
                        }
                    }
                    // createScaledBitmap may return the source itself when the size is unchanged,
                    // so the source is recycled only when it is a different bitmap.
                    if (scaled != source) {
                        source.recycle();
                    }
                    scaled.recycle();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CameraController camera = activity.camera;
            if (camera != null) {
                camera.log("UPSCALE: err " + e);
            }
        }
        // Watermarking runs after any rename, so it works on the enlarged file when upscaling
        // succeeded.
        WatermarkUtils.applyWatermark(activity.camera, imagePath);
        boolean success = upscaled;
        // success is a final copy of upscaled because the lambda can only capture effectively
        // final locals.
        new Handler(activity.getMainLooper()).post(() -> activity.savePhoto(imagePath, success));
    }

    public UpscaleTask(MainActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }
}
