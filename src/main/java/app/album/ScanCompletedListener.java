/*
 * Accepts media scan completion callbacks and ignores both the path and the URI.
 */
package app.album;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override public final void onScanCompleted(String path, Uri uri) {
        }
    }
