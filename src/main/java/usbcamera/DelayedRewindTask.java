/*
 * Sets rewindPending as soon as it is built and clears it when run, just before asking the
 * controller to rewind, which may still skip if a recording runs.
 */
package usbcamera;

/** A rewind put off until the heal cooldown ends; the controller knows one is pending. */
public final class DelayedRewindTask implements Runnable {
    private final CameraController controller;

    public DelayedRewindTask(CameraController controller) {
        this.controller = controller;
        controller.rewindPending = true;
    }

    @Override
    public void run() {
        controller.rewindPending = false;
        controller.rewind("deferred");
    }
}
