/*
 * Adds a bitmap to the system image collection through MediaStore and reports whether the insert
 * produced an entry.
 */
package app.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/** Puts a photo into the system photo store. */
public final class MediaSaveHelper {
    private MediaSaveHelper() {
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        // The current time in milliseconds becomes both the title and the description, so saves
        // made at different moments get different titles.
        String title = "pic_" + System.currentTimeMillis();
        // insertImage returns null when the insert fails, which is mapped to false here.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }
}
