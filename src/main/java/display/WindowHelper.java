/*
 * Replaces a window's background with a fully transparent colour drawable, so nothing is drawn
 * behind the window's content.
 */
package display;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public final class WindowHelper {
    private WindowHelper() {
    }

    /** Dialog windows show only their own layout's background. */
    public static void applyStyle(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
