/*
 * Closes the viewer by dismissing the dialog held by the viewer's owner.
 */
package app.album;

/** Closes the viewer when its image is tapped. */
public final class ViewerDismissAction implements Runnable {
    public final ViewerRunnable viewer;

    public ViewerDismissAction(ViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        viewer.owner.dialog.dismiss();
    }
}
