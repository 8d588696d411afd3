/*
 * A clickable text span: each click builds a new dialog from the privacy_policy string resource,
 * with a single button that only closes it.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenlerix.ruilishiv.R;

/** The 《隐私政策》 link: shows the policy text. */
public final class PrivacyLinkSpan extends ClickableSpan {
    private final Activity activity;

    public PrivacyLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage(R.string.privacy_policy)
                .setPositiveButton("知道了", null)
                .show();
    }
}
