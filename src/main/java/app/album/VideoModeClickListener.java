/*
 * Switches the main activity to video mode when clicked, by calling setPhotoMode with false.
 */
package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * The 录像 tab: switches the activity to video mode; counterpart of PhotoModeClickListener.
 */
public final class VideoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public VideoModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setPhotoMode(false);
    }
}
