/*
 * Switches the main activity to photo mode when clicked, by calling setPhotoMode with true.
 */
package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * The 拍照 tab: switches the activity to photo mode; counterpart of VideoModeClickListener.
 */
public final class PhotoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PhotoModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setPhotoMode(true);
    }
}
