/*
 * Animates a view's scale back to 1.0 on both axes over 120 ms.
 */
package app.album;

import android.view.View;

public final class ScaleInRunnable implements Runnable {
    public final View view;

    public ScaleInRunnable(View view) {
        this.view = view;
    }

    // 恢复原始缩放
    @Override
    public final void run() {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
    }
}
