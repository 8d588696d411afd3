/*
 * Opens BtnEditActivity from the settings screen, with a plain intent and no extras.
 */
package app.album;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenlerix.ruilishi.BtnEditActivity;
import com.fenlerix.ruilishi.SetActivity;

public final class OpenBtnEditListener implements View.OnClickListener {
    public final SetActivity activity;

    public OpenBtnEditListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        Context context = this.activity;
        context.startActivity(new Intent(context, BtnEditActivity.class));
    }
}
