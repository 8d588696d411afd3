/*
 * Closes the photo viewer when its back arrow is clicked, using the same dismiss action as a tap
 * on the image.
 */
package app.album;

import android.view.View;

/** The viewer's back arrow: closes it. */
public final class BackClickListener implements View.OnClickListener {
    public final ViewerRunnable viewer;

    public BackClickListener(ViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(View view) {
        new ViewerDismissAction(viewer).run();
    }
}
