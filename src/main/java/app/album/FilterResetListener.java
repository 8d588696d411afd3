/*
 * Puts every filter on a VedioListFragment back to its unset value, -1 for year, month and day and
 * 0 for period, then rebuilds the list so all albums show again.
 */
package app.album;

import android.content.DialogInterface;

public final class FilterResetListener implements DialogInterface.OnClickListener {
    public final VedioListFragment fragment;

    // 重置:清空所有筛选维度
    @Override
    public final void onClick(DialogInterface d, int w) {
        VedioListFragment fragment = this.fragment;
        fragment.day = -1;
        fragment.month = -1;
        fragment.year = -1;
        fragment.periodFilter = 0;
        fragment.refreshAlbums();
    }

    public FilterResetListener(VedioListFragment fragment) {
        this.fragment = fragment;
    }
}
