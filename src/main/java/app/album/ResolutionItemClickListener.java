/*
 * Handles taps in the resolution list. It parses the tapped width-by-height string, asks the
 * connected camera to switch to that size, and then closes the dialog. While a switch is still
 * running, the tap only shows a toast and closes the dialog.
 */
package app.album;

import android.view.View;
import android.widget.AdapterView;

import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

/** 切换拍摄分辨率；切换中忽略 */
public final class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ResolutionItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        var camera = activity.camera;
        if (camera == null || !camera.isConnected()) return;
        if (camera.switching) { // 切换进行中，防连点
            Toasty.normal(activity, "正在切换分辨率，请稍候").show();
            activity.resolutionDialog.dismiss();
            return;
        }
        final String item = (String) parent.getItemAtPosition(position);
        // For example, "1280x720" gives 1280 and 720. An item without an 'x' yields one part, so
        // no switch is requested, but the dialog still closes.
        final String[] parts = item.split("x");
        if (parts.length >= 2) {
            camera.switchResolution(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        activity.resolutionDialog.dismiss();
    }
}
