/*
 * Saves the diagnostics switch state under "show_diag" each time the switch changes.
 */
package app.album;

import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;

public final class ShowDiagListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        SPUtils.getInstance().put("show_diag", checked);
    }
}
