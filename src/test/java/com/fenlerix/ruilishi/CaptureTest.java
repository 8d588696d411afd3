/*
 * Checks capture end to end, with native graphics so that bitmaps hold real pixels. Photos land in
 * the public Pictures directory and videos in Movies, each with a timestamped name, and the stored
 * watermark text is drawn into the photo. A watermark copy cut short by the process's file-size
 * limit leaves the original untouched. Compat mode upscales a still-button photo from the smaller
 * preview. A capture with no camera, or with a closed one, gives its own toast. Recording runs a
 * timer and changes the button colour, and it refuses a switch back to photo mode.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.ArrayList;
import java.util.List;

import app.album.WatermarkUtils;
import helper.AlbumFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends AppTestSupport {

    private static File dir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * Lists the saved photos the way the album does, by scanning the Pictures path.
     */
    private static List<AlbumBean> photos() {
        return AlbumFiles.loadPhotos(dir(Environment.DIRECTORY_PICTURES).getPath());
    }

    @Test
    public void photoGetsTheWatermarkTextAndLandsInPictures() throws Exception {
        // Turning the time stamp off leaves the text as the only watermark, so the pixels checked
        // below come from it alone.
        SPUtils.getInstance().put("wm_time_on", false);
        SPUtils.getInstance().put("wm_text", "ABC 123");
        MainActivity activity = launchMain();
        plugIn(true);
        idle(500);

        views(activity).ibtnCapture.performClick();
        // The photo is saved off the main thread, so the test polls until the success toast
        // appears.
        waitFor(() -> "拍照成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, photos().size());
        File photo = new File(photos().get(0).getPath());
        // The name is "pic_", then 8 digits, 6 digits and 3 digits joined by underscores, then
        // ".jpg".
        assertTrue(photo.getName().matches("pic_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // 1280 is the width of the first listed size, which the camera opens at.
        assertEquals(1280, bitmap.getWidth());
        // The reference red comes from near the top-right corner, away from the area scanned
        // below.
        int plain = Color.red(bitmap.getPixel(bitmap.getWidth() - 10, 10));
        int marked = 0;
        // Every second pixel of the left half and bottom 120 rows is sampled: 320 columns by 60
        // rows, 19200 samples. A sample counts as text when its red differs from the reference by
        // more than 20; more than 200 must.
        for (int x = 0; x < bitmap.getWidth() / 2; x += 2) {
            for (int y = bitmap.getHeight() - 120; y < bitmap.getHeight(); y += 2) {
                if (Math.abs(Color.red(bitmap.getPixel(x, y)) - plain) > 20) marked++;
            }
        }
        assertTrue("text pixels: " + marked, marked > 200);
        // The album thumbnail loads in the background; wait for a drawable whose intrinsic width
        // is not 48.
        waitFor(() -> views(activity).filterImage.getDrawable() != null
                && views(activity).filterImage.getDrawable().getIntrinsicWidth() != 48);
    }

    @Test
    public void storageRunningOutDuringTheWatermarkKeepsThePhotoAndSaysSo() throws Exception {
        SPUtils.getInstance().put("wm_text", "ABC 123");
        MainActivity activity = launchMain();
        File photo = new File(dir(Environment.DIRECTORY_PICTURES), "pic_20260305_103000_000.jpg");
        photo.getParentFile().mkdirs();
        // Seeded noise gives the same bytes every run, and noise compresses badly, so the
        // watermarked copy needs well over 16 KB.
        Bitmap noise = Bitmap.createBitmap(new Random(7).ints(640 * 480).toArray(), 640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Kept to check byte for byte that the original survives the failed watermark.
        byte[] original = Files.readAllBytes(photo.toPath());

        // The storage is full after 16 KB of the watermarked copy: this process's file size limit.
        String soft = prlimit("--fsize", "--output=SOFT", "--noheadings").trim();
        // "16384:" sets only the soft limit, to 16384 bytes, and leaves the hard limit as it is.
        prlimit("--fsize=16384:");
        try {
            WatermarkUtils.applyWatermark(activity.camera, photo.getPath());
        } finally {
            // Restored in finally, so later tests in this JVM can still write large files when
            // applyWatermark throws.
            prlimit("--fsize=" + soft + ":");
        }
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        // The partial ".wm.jpg" copy must be gone as well.
        assertFalse(new File(photo.getPath() + ".wm.jpg").exists());
        // The log line shows that the write reported failure exactly at the 16384-byte limit.
        assertTrue(ShadowLog.getLogsForTag("V2Cam").stream().anyMatch(log -> log.msg.contains("ok=false len=16384")));
    }

    private static String prlimit(String... args) throws Exception {
        // Runs the prlimit command against this JVM's own pid; it must be on the PATH.
        List<String> command = new ArrayList<>(List.of("prlimit", "--pid", String.valueOf(ProcessHandle.current().pid())));
        command.addAll(List.of(args));
        // stderr is merged with stdout, so a failure's message is what the assertion below shows.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a non-zero exit shows why.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void stillButtonPhotoIsUpscaledInCompatMode() throws Exception {
        SPUtils.getInstance().put("compat_mode", true);
        SPUtils.getInstance().put("photo_upscale", true);
        MainActivity activity = launchMain();
        plugIn(true);
        idle(500);
        // In compat mode the preview opens at the smaller 640-wide size.
        assertEquals(640, activity.camera.uvcCamera.getCameraRequest().getPreviewWidth());

        // The camera's hardware still button takes the photo, rather than the on-screen button.
        activity.camera.uvcCamera.pressStillButton();
        idle(0);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("拍照成功（低清已放大"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos().get(0).getPath(), bounds);
        // Only the bounds are decoded. Upscaling from the 640-wide preview must reach at least
        // 1280x720.
        assertTrue(bounds.outWidth >= 1280 && bounds.outHeight >= 720);
    }

    @Test
    public void failedCaptureToastsAndNoCameraIsRefused() throws Exception {
        MainActivity activity = launchMain();
        views(activity).ibtnCapture.performClick();
        // With no camera connected the click is refused at once, so no looper time is needed.
        assertEquals("请连接USB摄像头", ShadowToast.getTextOfLatestToast());

        plugIn(true);
        idle(500);
        // The camera is closed behind the controller's back, so the capture fails rather than
        // being refused.
        activity.camera.uvcCamera.closeCamera();
        views(activity).ibtnCapture.performClick();
        idle(100);
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingCountsUpThenLeavesAnMp4() {
        MainActivity activity = launchMain();
        plugIn(true);
        idle(500);
        views(activity).tvModeVideo.performClick();
        assertEquals(View.VISIBLE, views(activity).ibtnRecording.getVisibility());
        // The button's fill colour before recording, compared below while recording and after
        // stopping.
        int idleColor = ((GradientDrawable) views(activity).ibtnRecording.getBackground()).getColor().getDefaultColor();

        views(activity).ibtnRecording.performClick();
        idle(2600);
        assertTrue(activity.camera.recording);
        assertEquals(View.VISIBLE, views(activity).tvTime.getVisibility());
        // After 2600 ms the timer shows whole seconds only: 00:02.
        assertEquals("00:02", views(activity).tvTime.getText().toString());
        assertNotEquals(idleColor, ((GradientDrawable) views(activity).ibtnRecording.getBackground()).getColor().getDefaultColor());

        // Switching modes while recording is refused with a toast, so photoMode stays false.
        views(activity).tvModePhoto.performClick();
        assertEquals("正在录制", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.photoMode);

        views(activity).ibtnRecording.performClick();
        idle(100);
        assertFalse(activity.camera.recording);
        assertEquals(View.GONE, views(activity).tvTime.getVisibility());
        assertEquals(idleColor, ((GradientDrawable) views(activity).ibtnRecording.getBackground()).getColor().getDefaultColor());
        List<File> videos = new ArrayList<>();
        for (AlbumBean bean : AlbumFiles.loadVideos(dir(Environment.DIRECTORY_MOVIES).getPath())) {
            videos.add(new File(bean.getPath()));
        }
        assertEquals(1, videos.size());
        // The prefix is spelled "vedio_" in the saved file name; the rest follows the photo
        // pattern with ".mp4".
        assertTrue(videos.get(0).getName().matches("vedio_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
        assertTrue(videos.get(0).length() > 0);
    }
}
