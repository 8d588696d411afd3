/*
 * Fades a view to fully transparent over 220 ms, then sets it INVISIBLE, so it keeps its layout
 * space.
 */
package app.album;

import android.view.View;

public final class FadeOutRunnable implements Runnable {
    public final View view;

    // 淡出后隐藏
    @Override
    public final void run() {
        view.animate().alpha(0f).setDuration(220)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }

    public FadeOutRunnable(View view) {
        this.view = view;
    }
}
