package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Turns the record preview off through the activity; counterpart of EnableRecordPreviewListener.
 */
public final class DisableRecordPreviewListener implements View.OnClickListener {
    public final MainActivity activity;

    public DisableRecordPreviewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setPhotoMode(false);
    }
}
