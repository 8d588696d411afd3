/*
 * Holds one AlertDialog and dismisses it on every click, ignoring the clicked view, so it can be
 * attached to any button of that dialog.
 */
package app.album;

import android.app.AlertDialog;
import android.view.View;

/**
 * Only dismisses the dialog it was built with; used for the cancel button.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
