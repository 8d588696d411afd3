/*
 * Places the rotate button at saved fractions of its parent's size (defaults 0.87 and 0.82),
 * centring it on that point through left and top margins; it does nothing if the parent has no
 * size yet.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SPUtils;

public final class RotateButtonPlacer implements Runnable {
    private final View button;

    public RotateButtonPlacer(ImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        ViewGroup root = (ViewGroup) button.getParent();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        SPUtils sp = SPUtils.getInstance();
        float cx = sp.getFloat("btn_cx_rotate", 0.87f);
        float cy = sp.getFloat("btn_cy_rotate", 0.82f);
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) button.getLayoutParams();
        int x = (int) (cx * root.getWidth() - button.getWidth() / 2f);
        int maxX = root.getWidth() - button.getWidth();
        // Clamped to the parent: with width 1000 and a 100 px button, cx 0.87 gives 820, while cx
        // 1.0 gives 950, clamped to 900.
        x = x < 0 ? 0 : (x > maxX ? maxX : x);
        lp.leftMargin = x;
        int y = (int) (cy * root.getHeight() - button.getHeight() / 2f);
        int maxY = root.getHeight() - button.getHeight();
        y = y < 0 ? 0 : (y > maxY ? maxY : y);
        lp.topMargin = y;
        button.setLayoutParams(lp);
    }
}
