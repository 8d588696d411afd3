package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

import databinding.ActivityMainBinding;

/**
 * Hides the control panel without touching the slider values or the camera.
 */
public final class PanelCloseClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PanelCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ((ActivityMainBinding) this.activity.binding).panelAdjust.setVisibility(View.GONE);
    }
}
