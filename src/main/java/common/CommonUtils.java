/*
 * Hands a local photo or video to other apps through a chooser. Both methods turn the file into a
 * content Uri with UriUtils, tag it with the type from mimeType, and grant the receiving app read
 * access to that Uri.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(mimeType(file))
                .putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /** Opens the file in another app that views its type. */
    public static void openFile(Activity activity, File file) {
        Uri uri = UriUtils.file2Uri(file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "打开方式"));
    }

    private static String mimeType(File file) {
        // Only the name's ending decides: "clip.MP4" gives video/mp4, and any other name, whatever
        // its content, gives image/jpeg.
        return file.getName().toLowerCase().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }
}
