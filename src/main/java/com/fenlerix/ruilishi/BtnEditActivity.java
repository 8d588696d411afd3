/*
 * Edits where the main screen's buttons sit. initView adds one draggable label per key, and
 * placeButtons, posted until the area has been laid out, puts each label at its saved centre or
 * its home centre. DragListener moves a label and records its key in moved. save stores only the
 * moved keys as fractions of the area, and reset removes all stored keys and places the labels
 * again.
 */
package com.fenlerix.ruilishi;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;

import java.util.HashSet;
import java.util.Set;

import base.BaseActivity;
import es.dmoral.toasty.Toasty;
import viewbase.LayoutBinding;

/**
 * Places the main screen's floating buttons. Each stands where it stands now; a dragged one is
 * saved as its centre in fractions of the screen (btn_cx_/btn_cy_<key>), the rotate button also
 * as rotate_pos = custom. Reset clears them all, so every button goes back to its own place.
 */
public class BtnEditActivity extends BaseActivity {
    /**
     * KEYS, LABELS and HOME are parallel arrays: index i names, labels and places the same button.
     */
    private static final String[] KEYS = {"adjust", "res", "set", "mode", "capture", "album", "rotate"};
    private static final String[] LABELS = {"调节", "分辨率", "设置", "拍照/录像", "快门", "相册", "旋转"};
    /** Where each button's centre stands on the main screen when it has no saved place. */
    private static final float[][] HOME = {{0.1f, 0.06f}, {0.25f, 0.06f}, {0.9f, 0.06f},
            {0.5f, 0.8f}, {0.5f, 0.9f}, {0.12f, 0.9f}, {0.87f, 0.82f}};
    /**
     * Filled in initView in KEYS order.
     */
    public final TextView[] buttons = new TextView[KEYS.length];
    /**
     * Keys dragged since opening or since the last reset; save writes only these.
     */
    private final Set<String> moved = new HashSet<>();
    private FrameLayout area;

    @Override
    public LayoutBinding inflateBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_btn_edit, null, false);
        return () -> root;
    }

    @Override
    public void initView() {
        area = findViewById(R.id.edit_area);
        for (int i = 0; i < KEYS.length; i++) {
            TextView button = new TextView(this);
            button.setText(LABELS[i]);
            button.setTextColor(0xFFFFFFFF);
            button.setBackgroundColor(0xFF3965F8);
            button.setPadding(24, 16, 24, 16);
            button.setOnTouchListener(new DragListener(KEYS[i]));
            area.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            buttons[i] = button;
        }
        // Posted because the area and the buttons have zero size until layout, which would put
        // every button at 0,0.
        area.post(this::placeButtons);
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        findViewById(R.id.tv_reset).setOnClickListener(v -> reset());
    }

    private void placeButtons() {
        SPUtils sp = SPUtils.getInstance();
        for (int i = 0; i < KEYS.length; i++) {
            float cx = sp.getFloat("btn_cx_" + KEYS[i], HOME[i][0]);
            float cy = sp.getFloat("btn_cy_" + KEYS[i], HOME[i][1]);
            // Converts a centre fraction to a top-left position: area width 1000, cx 0.1 and
            // button width 120 give x = 100 - 60 = 40.
            buttons[i].setX(cx * area.getWidth() - buttons[i].getWidth() / 2f);
            buttons[i].setY(cy * area.getHeight() - buttons[i].getHeight() / 2f);
        }
    }

    private void save() {
        SPUtils sp = SPUtils.getInstance();
        for (int i = 0; i < KEYS.length; i++) {
            // Unmoved buttons get no saved values, so they keep following HOME.
            if (!moved.contains(KEYS[i])) continue;
            // This is the inverse of placeButtons: x 40, width 120 and area width 1000 give (40 +
            // 60) / 1000 = 0.1.
            sp.put("btn_cx_" + KEYS[i], (buttons[i].getX() + buttons[i].getWidth() / 2f) / area.getWidth());
            sp.put("btn_cy_" + KEYS[i], (buttons[i].getY() + buttons[i].getHeight() / 2f) / area.getHeight());
            // Marks that the rotate button now has a custom place.
            if ("rotate".equals(KEYS[i])) sp.put("rotate_pos", "custom");
        }
        Toasty.normal(this, "按钮位置已保存").show();
        finish();
    }

    private void reset() {
        SPUtils sp = SPUtils.getInstance();
        for (String key : KEYS) {
            sp.remove("btn_cx_" + key);
            sp.remove("btn_cy_" + key);
        }
        // rotate_pos is removed too, so the rotate button leaves its custom place.
        sp.remove("rotate_pos");
        // After a reset, save stores nothing unless a button is dragged again.
        moved.clear();
        placeButtons();
        Toasty.normal(this, "已恢复默认位置").show();
    }

    /** Moves its button with the finger and marks it as moved. */
    private final class DragListener implements View.OnTouchListener {
        private final String key;
        private float dx;
        private float dy;

        DragListener(String key) {
            this.key = key;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The offset between the button and the finger keeps the touched point under the
                // finger while dragging.
                dx = view.getX() - event.getRawX();
                dy = view.getY() - event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                view.setX(event.getRawX() + dx);
                view.setY(event.getRawY() + dy);
                // Only an actual move counts; a plain tap never marks the button.
                moved.add(key);
            }
            // Returning true consumes the touch, so the listener keeps getting the MOVE events
            // that follow.
            return true;
        }
    }
}
