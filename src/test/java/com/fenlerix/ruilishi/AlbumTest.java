/*
 * Robolectric tests of the album screens and of the main screen's album entry. Helpers write small
 * JPEG files with chosen modification times into the public Pictures and Movies folders, open
 * AlbumActivity once both lists have items, and read each list row by row. The tests check
 * grouping by day, renaming and deleting photos, the photo viewer, the video filter and player,
 * and that the album opens whether media access is granted or denied.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapters.VedioAdapter;
import widget.DismissibleImageView;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AppTestSupport {

    /**
     * Every file, the .mp4 ones included, holds a 16x12 JPEG; only the name and the modification
     * time, set to the given day and hour at minute 30, matter to the album.
     */
    private static File make(String type, String name, int day, int hour) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, day, hour, 30, 0);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    /** Headers as "title/count", items by their shown title. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        VedioAdapter adapter = (VedioAdapter) list.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            Object item = adapter.items.get(i);
            if (item instanceof VedioAdapter.SectionHeader) {
                rows.add(((VedioAdapter.SectionHeader) item).title + "/" + ((VedioAdapter.SectionHeader) item).count);
            } else {
                // Item rows are read from the bound view, so a shown title reflects renames.
                rows.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        // A 320 by 4000 exact size lays the list out tall enough that the requested row has a view
        // holder; a row outside the laid-out area would give null here.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AlbumActivity openAlbum() throws Exception {
        AlbumActivity album = launch(AlbumActivity.class);
        // Both lists must fill, so every test that opens the album makes at least one photo and
        // one video.
        waitFor(() -> album.photoFragment.adapter.getItemCount() > 0 && album.videoFragment.adapter.getItemCount() > 0);
        return album;
    }

    private static void renameTo(RecyclerView list, int position, String name) {
        row(list, position).findViewById(R.id.tv_rename).performClick();
        // The rename dialog's field and confirm button are read from the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename)).setText(name);
        dialog.findViewById(R.id.tv_rename_ok).performClick();
    }

    @Test
    public void photosAreGroupedByDayRenamedAndDeleted() throws Exception {
        File early = make(Environment.DIRECTORY_PICTURES, "pic_20260305_103000_000.jpg", 5, 10);
        make(Environment.DIRECTORY_PICTURES, "pic_20260305_153000_000.jpg", 5, 15);
        make(Environment.DIRECTORY_PICTURES, "pic_20260306_203000_000.jpg", 6, 20);
        make(Environment.DIRECTORY_MOVIES, "vedio_20260305_093000_000.mp4", 5, 9);
        AlbumActivity album = openAlbum();
        RecyclerView photos = album.photoFragment.recyclerView;
        // Newest day comes first and newest item first within a day; headers carry the day's
        // count, so the two day-5 photos give 3月5日/2.
        assertEquals(List.of("3月6日/1", "3月6日 20:30", "3月5日/2", "3月5日 15:30", "3月5日 10:30"), rows(photos));
        assertEquals("照片（3）", ((TextView) album.findViewById(R.id.tv_tab_photo)).getText().toString());
        assertEquals("视频（1）", ((TextView) album.findViewById(R.id.tv_tab_video)).getText().toString());

        // Row 4 is the earliest photo: header, 20:30, header, 15:30, then 10:30.
        renameTo(photos, 4, "门口");
        // A name is kept by prefixing it and & to the original file name, and that prefix becomes
        // the shown title.
        assertTrue(new File(early.getParent(), "门口&pic_20260305_103000_000.jpg").exists());
        assertEquals("门口", rows(photos).get(4));
        // An empty name restores the original file name and the time title.
        renameTo(photos, 4, "");
        assertTrue(early.exists());
        assertEquals("3月5日 10:30", rows(photos).get(4));

        row(photos, 4).findViewById(R.id.tv_delete).performClick();
        // The delete confirmation reuses the tv_rename_ok id for its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename_ok).performClick();
        assertFalse(early.exists());
        // The day-5 header count drops to 1 and the photo tab total to 2.
        assertEquals(List.of("3月6日/1", "3月6日 20:30", "3月5日/1", "3月5日 15:30"), rows(photos));
        assertEquals("照片（2）", ((TextView) album.findViewById(R.id.tv_tab_photo)).getText().toString());
    }

    @Test
    public void viewerOpensAPhotoAndToastsForAMissingOne() throws Exception {
        make(Environment.DIRECTORY_PICTURES, "pic_20260305_103000_000.jpg", 5, 10);
        make(Environment.DIRECTORY_MOVIES, "vedio_20260305_093000_000.mp4", 5, 9);
        AlbumActivity album = openAlbum();
        // Row 1 is the only photo, just below its day header.
        row(album.photoFragment.recyclerView, 1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // Waits until the viewer's content frame exists and has a child before reaching into it.
        waitFor(() -> viewer.getWindow().getDecorView().findViewById(android.R.id.content) != null
                && ((FrameLayout) viewer.findViewById(android.R.id.content)).getChildCount() > 0);
        FrameLayout frame = (FrameLayout) ((FrameLayout) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Tapping the image dismisses the viewer through its dismiss action.
        frame.getChildAt(0).performClick();
        assertTrue(frame.getChildAt(0) instanceof DismissibleImageView);
        assertFalse(viewer.isShowing());

        // A path with no file gives a toast naming the path instead of a viewer.
        album.photoFragment.openImage("/sdcard/none.jpg");
        assertEquals("文件不存在: /sdcard/none.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosAreFilteredAndPlayed() throws Exception {
        File morning = make(Environment.DIRECTORY_MOVIES, "vedio_20260305_093000_000.mp4", 5, 9);
        make(Environment.DIRECTORY_MOVIES, "vedio_20260305_153000_000.mp4", 5, 15);
        make(Environment.DIRECTORY_MOVIES, "vedio_20260306_093000_000.mp4", 6, 9);
        make(Environment.DIRECTORY_PICTURES, "pic_20260305_103000_000.jpg", 5, 10);
        AlbumActivity album = openAlbum();
        album.findViewById(R.id.tv_filter).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // The filter dialog's view is a row of NumberPickers; pickers 0, 2 and 3 are set and
        // picker 1 keeps its opening value.
        LinearLayout pickers = (LinearLayout) shadowOf(filter).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(1);
        ((NumberPicker) pickers.getChildAt(2)).setValue(5);
        ((NumberPicker) pickers.getChildAt(3)).setValue(1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        RecyclerView videos = album.videoFragment.recyclerView;
        // With these picker values only the day-5 09:30 video is left, under a header counting 1.
        assertEquals(List.of("3月5日/1", "3月5日 09:30"), rows(videos));

        row(videos, 1).performClick();
        // Tapping a video starts VedioActivity with the file path as the "path" extra rather than
        // playing it in the list.
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(morning.getPath(), play.getStringExtra("path"));
        // Building the player from that intent checks that the path reaches the VideoView and that
        // playback was started.
        VedioActivity player = Robolectric.buildActivity(VedioActivity.class, play).setup().get();
        assertEquals(morning.getPath(), shadowOf(player.videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player.videoView).getCurrentVideoState());

        album.findViewById(R.id.tv_filter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button brings back all three videos: 2 day headers plus 3 items make 5.
        assertEquals(5, album.videoFragment.adapter.getItemCount());
    }

    @Test
    public void thumbnailOpensTheAlbumWhenMediaAccessIsGrantedOrDenied() {
        MainActivity activity = launchMain();
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        views(activity).filterImage.performClick();
        // The first tap asks for the media permissions, images first.
        assertEquals(media[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(MainActivity.RC_MEDIA, media,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Even with both permissions denied, the album still opens.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        views(activity).filterImage.performClick();
        // A second tap opens the album again.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The stored denial is cleared before the third tap; after both permissions are granted
        // the album opens and the flag stays false.
        SPUtils.getInstance().put("perm_media_denied", false);
        views(activity).filterImage.performClick();
        shadowOf(app()).grantPermissions(media);
        activity.onRequestPermissionsResult(MainActivity.RC_MEDIA, media,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPUtils.getInstance().getBoolean("perm_media_denied"));
    }
}
