/*
 * Flips the activity between portrait and landscape on each click, judged by the orientation
 * currently in effect.
 */
package app.album;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/** The rotate button: turns the screen between portrait and landscape. */
public final class RotateScreenClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RotateScreenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The current configuration decides the direction, so any orientation that is not
        // landscape leads to a request for landscape.
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
