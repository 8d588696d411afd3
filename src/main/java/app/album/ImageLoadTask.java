/*
 * Decodes one photo file in two passes, first for its size and then for its pixels at a reduced
 * sample size, and posts the result to the activity's UI thread as a ViewerRunnable. The dialog
 * stored here is the one the viewer later closes.
 */
package app.album;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes a photo for the viewer off the main thread, scaled down to at most about 2048 pixels a
 * side, and hands it to ViewerRunnable on the main thread.
 */
public final class ImageLoadTask implements Runnable {
    /**
     * The largest side allowed after subsampling; anything larger is halved until it fits.
     */
    private static final int MAX_SIDE = 2048;
    public final AlbumFragment fragment;
    public final File file;
    public final Dialog dialog;

    public ImageLoadTask(AlbumFragment fragment, File file, Dialog dialog) {
        this.fragment = fragment;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. When the
        // file cannot be read they are -1, so the loop below stops at 1.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file cannot be decoded; the null is handed on together with the
        // failure message.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        Activity activity = fragment.getActivity();
        // With no activity, because the fragment is detached, the bitmap is not shown.
        if (activity != null) activity.runOnUiThread(new ViewerRunnable(this, bitmap, "图片无法打开"));
    }
}
