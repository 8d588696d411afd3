/*
 * Wraps ImageView so a tap runs a supplied action; setDismissAction replaces any earlier click
 * listener.
 */
package widget;

import android.content.Context;
import android.widget.ImageView;

/** An image that runs its dismiss action when tapped. */
public class DismissibleImageView extends ImageView {
    public DismissibleImageView(Context context) {
        super(context);
    }

    public void setDismissAction(Runnable action) {
        setOnClickListener(view -> action.run());
    }
}
