/*
 * Implemented by each binding class and by VedioActivity's lambda, which returns only the inflated
 * root.
 */
package viewbase;

import android.view.View;

/** A screen's inflated views, reached from their root. */
public interface LayoutBinding {
    View getRoot();
}
