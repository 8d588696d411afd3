/*
 * Gives each RecyclerView item the same inset on all four sides, using integer half of the
 * spacing. An odd spacing such as 9 gives 4 per side, so neighbours sit 8 apart.
 */
package util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves half the spacing on every side of each item, so neighbours sit a full spacing apart. */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
