/*
 * Holds the notice dialog and the task to run after consent; the task runs only after the flag is
 * written, so it already sees the stored consent.
 */
package helper;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import callback.DelayedTask;

/** 同意: closes the notice, remembers the consent under "private" and runs the task. */
public final class PrivacyAgreeListener implements View.OnClickListener {
    private final Dialog dialog;
    private final DelayedTask task;

    public PrivacyAgreeListener(Dialog dialog, DelayedTask task) {
        this.dialog = dialog;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        SPUtils.getInstance().put("private", true);
        task.execute();
    }
}
