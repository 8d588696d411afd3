/*
 * Places a view inside its ConstraintLayout using margins, once both views have been laid out.
 */
package app.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/** 按比例定位视图：xFraction/yFraction 为视图中心在容器里的水平/垂直比例，
 *  结果限制在容器范围内。用左上角外边距做定位。 */
    public final class ViewPositionTask implements Runnable {
        public final View target;
        public final ViewGroup container;
        public final float xFraction;
        public final float yFraction;
        public ViewPositionTask(View target, ConstraintLayout p, float xFraction, float yFraction) {
            this.target = target; this.container = p; this.xFraction = xFraction; this.yFraction = yFraction;
        }
        @Override public final void run() {
            // A run before layout, when either width is still zero, changes nothing.
            if (target.getWidth() <= 0 || container.getWidth() <= 0) return;
            // The cast requires the target's parameters to be ConstraintLayout ones; width and
            // height are pinned to the current size so the margins alone move the view.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) target.getLayoutParams();
            lp.width = target.getWidth();
            lp.height = target.getHeight();
            int mw = container.getWidth(), mh = container.getHeight();
            int xMax = Math.max(0, mw - target.getWidth());
            int yMax = Math.max(0, mh - target.getHeight());
            // Example: a container 1000 wide, a target 200 wide and an xFraction of 0.95 give 850,
            // which is clamped to xMax 800 so the view stays inside.
            int x = (int) (mw * xFraction - target.getWidth() / 2f);
            int y = (int) (mh * yFraction - target.getHeight() / 2f);
            if (x < 0) x = 0; else if (x > xMax) x = xMax;
            if (y < 0) y = 0; else if (y > yMax) y = yMax;
            lp.leftMargin = x;
            lp.topMargin = y;
            target.setLayoutParams(lp);
        }
    }
