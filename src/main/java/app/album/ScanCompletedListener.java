package app.album;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        /**
         * Scan completion is not acted on further.
         */
        @Override public final void onScanCompleted(String path, Uri uri) {
            Objects.toString(uri);
        }
    }
