/*
 * Stamps a saved JPEG in place with a bottom-left watermark made of a timestamp, custom text, or
 * both, as set in SPUtils preferences. applyWatermark checks the image bounds first and decodes a
 * mutable ARGB copy. It draws each line as a faint outline followed by a translucent fill, encodes
 * the result to a sibling file and renames that file over the photo. Every result, success or the
 * reason for stopping, is reported through notifyStatus to the controller's log.
 */
package app.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import usbcamera.CameraController;

/**
 * Draws the camera watermark (optional timestamp and custom text) onto a saved JPEG photo,
 * replacing the original file.
 */
public final class WatermarkUtils {

    /**
     * Status reporting never throws: a null controller is skipped and anything thrown by log is
     * swallowed.
     */
    public static void notifyStatus(CameraController c, String s) {
        try { if (c != null) c.log(s); } catch (Throwable ignored) {}
    }

    public static void applyWatermark(CameraController camera, String jpgPath) {
        if (jpgPath == null || jpgPath.isEmpty() || !new File(jpgPath).exists()) return;
        // The timestamp defaults to on and the custom text to empty. When there is nothing to
        // draw, the file is left untouched.
        boolean stamp = SPUtils.getInstance().getBoolean("wm_time_on", true);
        String custom = SPUtils.getInstance().getString("wm_text", "");
        if (custom != null) custom = custom.trim();
        if (!stamp && (custom == null || custom.isEmpty())) return;

        Bitmap src = null, bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(jpgPath, opts);
            int ow = opts.outWidth, oh = opts.outHeight;
            if (ow <= 0 || oh <= 0) {
                notifyStatus(camera, "WM: decode-bounds-fail");
                return;
            }
            // The product is taken in long to avoid int overflow. For example, 8000x6000 gives
            // 48,000,000, which exceeds the cap, so the photo is left without a watermark.
            if ((long) ow * oh > 40_000_000L) {
                notifyStatus(camera, "WM: skip too-large " + ow + "x" + oh);
                return;
            }
            src = BitmapFactory.decodeFile(jpgPath);
            if (src == null) { notifyStatus(camera, "WM: decode-fail"); return; }
            // The decoded bitmap can be immutable; the Canvas needs this mutable ARGB_8888 copy to
            // draw on.
            bmp = src.copy(Bitmap.Config.ARGB_8888, true);
            if (bmp == null) { notifyStatus(camera, "WM: copy-fail"); return; }
            int w = bmp.getWidth(), h = bmp.getHeight();

            // Build the two text lines.
            String dateText = null;
            if (stamp) {
                dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                        .format(new Date());
            }
            String footer = custom;

            // Sizes scale with width but have floors. For w=1920: margin 57.6, textSize about
            // 73.8, dateSize 64, lineGap 22.4.
            float margin = Math.max(12f, w * 0.03f);
            float textSize = Math.max(24f, w / 26f);
            float dateSize = Math.max(20f, w / 30f);
            float lineGap = dateSize * 0.35f;

            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            // A low-alpha dark outline sits under a roughly 30% white fill (0x4D of 0xFF), which
            // keeps the text faint but readable on light areas.
            strokePaint.setColor(0x22202020);
            strokePaint.setTypeface(Typeface.DEFAULT_BOLD);

            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0x4DFFFFFF);
            fillPaint.setTypeface(Typeface.DEFAULT_BOLD);

            Canvas canvas = new Canvas(bmp);
            if (dateText != null) {
                // Two-line template: big custom text on top, small timestamp below (bottom-left).
                strokePaint.setTextSize(dateSize);
                fillPaint.setTextSize(dateSize);
                Paint.FontMetrics dfm = fillPaint.getFontMetrics();
                // The baseline is lifted by the descent so descenders end exactly one margin above
                // the bottom edge.
                float dateBaseline = h - margin - dfm.descent;
                strokePaint.setStrokeWidth(Math.max(1.5f, dateSize / 14f));
                canvas.drawText(dateText, margin, dateBaseline, strokePaint);
                canvas.drawText(dateText, margin, dateBaseline, fillPaint);

                if (footer != null && !footer.isEmpty()) {
                    strokePaint.setTextSize(textSize);
                    fillPaint.setTextSize(textSize);
                    Paint.FontMetrics tfm = fillPaint.getFontMetrics();
                    // The custom line sits above the date. Starting from the date baseline, it
                    // moves up by the date line height (descent minus the negative ascent), then
                    // the gap, then the custom text's own descent, so its descenders clear the
                    // date line.
                    float topBaseline = dateBaseline - (dfm.descent - dfm.ascent) - lineGap - tfm.descent;
                    strokePaint.setStrokeWidth(Math.max(1.5f, textSize / 14f));
                    canvas.drawText(footer, margin, topBaseline, strokePaint);
                    canvas.drawText(footer, margin, topBaseline, fillPaint);
                }
            } else {
                // Timestamp disabled: a single line of the custom text in the bottom-left.
                strokePaint.setTextSize(textSize);
                fillPaint.setTextSize(textSize);
                Paint.FontMetrics tfm = fillPaint.getFontMetrics();
                float baseline = h - margin - tfm.descent;
                strokePaint.setStrokeWidth(Math.max(1.5f, textSize / 14f));
                // This branch runs only with the timestamp off, where the earlier return
                // guarantees the custom text is non-empty.
                canvas.drawText(footer, margin, baseline, strokePaint);
                canvas.drawText(footer, margin, baseline, fillPaint);
            }

            // Encodes to a sibling file and renames it over the photo, so the original is replaced
            // only by a complete, non-empty output.
            File out = new File(jpgPath + ".wm.jpg");
            FileOutputStream fos = null;
            boolean ok = false;
            try {
                fos = new FileOutputStream(out);
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
            } finally {
                if (fos != null) try { fos.close(); } catch (IOException ignored) {}
            }
            long len = out.length();
            if (ok && len > 0 && out.renameTo(new File(jpgPath))) {
                notifyStatus(camera, "WM: applied " + w + "x" + h + " time=" + stamp + " custom=" + (custom != null && !custom.isEmpty()));
            } else {
                out.delete();
                // The message reads rename-fail even when compress failed or wrote nothing; ok and
                // len show which case happened.
                notifyStatus(camera, "WM: rename-fail ok=" + ok + " len=" + len);
            }
        } catch (Throwable e) {
            // Errors, including OutOfMemoryError, are logged and reported instead of reaching the
            // caller.
            e.printStackTrace();
            notifyStatus(camera, "WM: err " + e);
        } finally {
            // bmp is recycled only when it is a separate object from src, so one bitmap is never
            // recycled twice. Both are released on every exit, early returns included.
            if (bmp != null && bmp != src) bmp.recycle();
            if (src != null) src.recycle();
        }
    }
}
