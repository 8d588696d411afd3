package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Turns the record preview on through the activity; counterpart of DisableRecordPreviewListener.
 */
public final class EnableRecordPreviewListener implements View.OnClickListener {
    public final MainActivity activity;

    public EnableRecordPreviewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setPhotoMode(true);
    }
}
