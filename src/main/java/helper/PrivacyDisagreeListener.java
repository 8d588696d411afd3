/*
 * Click handler for refusing the privacy notice: after dismissing the dialog it finishes every
 * activity ActivityUtils tracks, so no screen of the app stays open.
 */
package helper;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;

/** 不同意: closes the notice and leaves the app. */
public final class PrivacyDisagreeListener implements View.OnClickListener {
    private final Dialog dialog;

    public PrivacyDisagreeListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ActivityUtils.finishAllActivities();
    }
}
