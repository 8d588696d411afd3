/*
 * Saves the time-watermark switch state under "wm_time_on" each time the switch changes.
 */
package app.album;

import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;

public final class WatermarkTimeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        SPUtils.getInstance().put("wm_time_on", checked);
    }
}
