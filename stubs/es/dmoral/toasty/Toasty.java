/*
 * Returns plain system toasts without Toasty's styling; warning is long here, where Toasty
 * defaults to short.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by the registries this build reaches): the two
 * calls the app makes, each returning a plain android.widget.Toast that the caller shows.
 */
public final class Toasty {
    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
