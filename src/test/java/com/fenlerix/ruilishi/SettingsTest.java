/*
 * Checks, under Robolectric, what each settings control stores through SPUtils and how the main
 * screen reacts. SetActivity is reached either through MainActivity's settings icon with
 * openSettings, which also checks the started intent, or directly with launch. Values are read
 * back from SPUtils' default instance after each click, with an idle call first wherever the
 * screen acts later.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    private SetActivity openSettings(MainActivity main) {
        views(main).ivSet.performClick();
        assertTrue(main.camera.ownUiLaunched);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent and does not launch it, so SetActivity is
        // built here from that same intent and its controller is kept in launched.
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    @Test
    public void compatModeSwitchesTheCameraAndIsRefusedWhileRecording() {
        MainActivity main = launchMain();
        // The camera is plugged in first so that main.camera.uvcCamera holds a camera request for
        // the width check after the switch.
        plugIn(true);
        idle(500);
        SetActivity settings = openSettings(main);
        CompoundButton compat = settings.findViewById(R.id.sw_compat);
        assertFalse(compat.isChecked());

        compat.performClick();
        idle(200);
        assertTrue(SPUtils.getInstance().getBoolean("compat_mode"));
        assertEquals(640, main.camera.uvcCamera.getCameraRequest().getPreviewWidth());

        // Video mode plus record puts the main screen into recording, and the switch must then
        // refuse: a toast appears, the switch stays checked and compat_mode stays true.
        views(main).tvModeVideo.performClick();
        views(main).ibtnRecording.performClick();
        compat.performClick();
        assertEquals("录像中，请先停止录像", ShadowToast.getTextOfLatestToast());
        assertTrue(compat.isChecked());
        assertTrue(SPUtils.getInstance().getBoolean("compat_mode"));
    }

    @Test
    public void switchesStoreTheirSettings() {
        MainActivity main = launchMain();
        SetActivity settings = openSettings(main);
        CompoundButton upscale = settings.findViewById(R.id.sw_upscale);
        upscale.performClick();
        // Turning upscale on asks for confirmation: the negative button must leave the switch off
        // and photo_upscale false, and the positive one must store true.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(upscale.isChecked());
        assertFalse(SPUtils.getInstance().getBoolean("photo_upscale"));
        upscale.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(SPUtils.getInstance().getBoolean("photo_upscale"));

        CompoundButton timeMark = settings.findViewById(R.id.sw_wm_time);
        // The time watermark starts on, and its key is read with a default of true, so only a
        // stored false passes.
        assertTrue(timeMark.isChecked());
        timeMark.performClick();
        assertFalse(SPUtils.getInstance().getBoolean("wm_time_on", true));

        ((CompoundButton) settings.findViewById(R.id.sw_diag)).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("show_diag"));
        // Robolectric does not resume MainActivity while SetActivity is shown, so onResume is
        // called by hand for it to apply show_diag to tvDiag.
        main.onResume();
        assertEquals(View.VISIBLE, views(main).tvDiag.getVisibility());
    }

    /**
     * Types into the first child of the dialog's custom view, which the cast requires to be a
     * FrameLayout holding the EditText, then saves with the positive button.
     */
    private static void saveWatermark(SetActivity settings, String text) {
        settings.findViewById(R.id.row_wm_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void watermarkTextIsSavedThenCleared() {
        SetActivity settings = launch(SetActivity.class);
        TextView shown = settings.findViewById(R.id.tv_wm_text);
        assertEquals("未设置", shown.getText().toString());
        saveWatermark(settings, " 车架号123 ");
        assertEquals("车架号123", SPUtils.getInstance().getString("wm_text"));
        assertEquals("车架号123", shown.getText().toString());
        // Text of only spaces trims to empty, which stores an empty string, shows the cleared
        // toast and puts the label back to its unset text.
        saveWatermark(settings, "  ");
        assertEquals("", SPUtils.getInstance().getString("wm_text"));
        assertEquals("已清除自定义水印", ShadowToast.getTextOfLatestToast());
        assertEquals("未设置", shown.getText().toString());
    }

    /**
     * Sends a down at the view's centre in its parent's coordinates, then one move and the up at
     * the target, 50 and 60 ms after the down.
     */
    private static void drag(View view, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        float fromX = view.getX() + view.getWidth() / 2f;
        float fromY = view.getY() + view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void savedButtonPlaceMovesTheButtonAndResetPutsItBack() {
        SetActivity settings = launch(SetActivity.class);
        settings.findViewById(R.id.row_btn_edit).performClick();
        assertEquals(BtnEditActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        BtnEditActivity editor = launch(BtnEditActivity.class);
        idle(100);
        View area = editor.findViewById(R.id.edit_area);
        // The third button is dragged to the middle of the edit area, so the stored centre ratio
        // must be 0.5 within 0.01, while btn_cx_adjust stays unset and returns the -1 default.
        drag(editor.buttons[2], area.getWidth() / 2f, area.getHeight() / 2f);
        editor.findViewById(R.id.tv_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0.5f, SPUtils.getInstance().getFloat("btn_cx_set"), 0.01f);
        assertEquals(-1f, SPUtils.getInstance().getFloat("btn_cx_adjust", -1f), 0f);

        MainActivity main = launchMain();
        idle(100);
        View set = views(main).ivSet;
        View root = views(main).rootView;
        // The icon must now hang from rootView and sit at its centre within 2 px on both axes.
        assertEquals(root, set.getParent());
        assertEquals(root.getWidth() / 2f, set.getLeft() + set.getWidth() / 2f, 2f);
        assertEquals(root.getHeight() / 2f, set.getTop() + set.getHeight() / 2f, 2f);

        // Reset from a fresh editor must return the icon to relativeSet once MainActivity resumes.
        launch(BtnEditActivity.class).findViewById(R.id.tv_reset).performClick();
        main.onResume();
        assertEquals(views(main).relativeSet, set.getParent());
    }
}
