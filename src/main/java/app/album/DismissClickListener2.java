package app.album;

import android.app.AlertDialog;
import android.view.View;

/**
 * Only dismisses the dialog it was built with; used for the cancel button.
 */
public final class DismissClickListener2 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
