/*
 * Copies the choices from a filter dialog's year, month, day and period pickers into a
 * VedioListFragment and rebuilds its list.
 */
package app.album;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public final class FilterDialogListener implements DialogInterface.OnClickListener {
    public final VedioListFragment fragment;
    public final NumberPicker yearPicker;
    public final List<String> years;
    public final NumberPicker monthPicker;
    public final NumberPicker dayPicker;
    public final NumberPicker periodPicker;

    @Override
    public final void onClick(DialogInterface d, int w) {
        VedioListFragment fragment = this.fragment;
        int p = yearPicker.getValue();
        // Picker value 0 means no year filter and becomes -1; any other value indexes years, so
        // years.get(p) must parse as an int, e.g. value 2 with "2024" at index 2 sets year 2024.
        fragment.year = p == 0 ? -1 : Integer.parseInt(years.get(p));
        // Month and day picker values are used directly as 1-based values, with 0 again mapping to
        // -1.
        fragment.month = monthPicker.getValue() == 0 ? -1 : monthPicker.getValue();
        fragment.day = dayPicker.getValue() == 0 ? -1 : dayPicker.getValue();
        fragment.periodFilter = periodPicker.getValue();
        fragment.refreshAlbums();
    }

    public FilterDialogListener(VedioListFragment fragment, NumberPicker yearPicker, ArrayList<String> years,
            NumberPicker monthPicker, NumberPicker dayPicker, NumberPicker periodPicker) {
        this.fragment = fragment;
        this.yearPicker = yearPicker;
        this.years = years;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
        this.periodPicker = periodPicker;
    }
}
