/*
 * Shows the album screen with two fragments in one container, photos and videos. Only one of them
 * is visible at a time, and the tab labels show each list's size. showTab switches the visible
 * fragment and redraws the tabs. The filter dialog builds year, month, day and period pickers from
 * the videos' times and hands them to FilterDialogListener, while FilterResetListener clears the
 * filter.
 */
package com.fenlerix.ruilishi;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlerix.ruilishiv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;

import app.album.AlbumFragment;
import app.album.FilterDialogListener;
import app.album.FilterResetListener;
import app.album.VedioListFragment;
import base.BaseActivity;
import viewbase.LayoutBinding;

/** The album: a 照片 tab and a 视频 tab, each with its count, and the videos' filter. */
public class AlbumActivity extends BaseActivity {
    /**
     * Both fragments are created with the activity and reused on every tab switch.
     */
    public final AlbumFragment photoFragment = new AlbumFragment();
    public final VedioListFragment videoFragment = new VedioListFragment();
    private TextView tabPhoto;
    private TextView tabVideo;
    /**
     * True while the photo tab is shown; refreshTabs colours the tabs from it.
     */
    private boolean photosShown = true;

    @Override
    public LayoutBinding inflateBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_album, null, false);
        // LayoutBinding is used as a lambda, so its only abstract method returns this inflated
        // root.
        return () -> root;
    }

    @Override
    public void initView() {
        tabPhoto = findViewById(R.id.tv_tab_photo);
        tabVideo = findViewById(R.id.tv_tab_video);
        tabPhoto.setOnClickListener(v -> showTab(true));
        tabVideo.setOnClickListener(v -> showTab(false));
        findViewById(R.id.tv_filter).setOnClickListener(v -> showFilterDialog());
        // commitNow adds both fragments right away, so refreshTabs can read their lists
        // immediately after. The video fragment starts hidden.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.album_container, photoFragment)
                .add(R.id.album_container, videoFragment)
                .hide(videoFragment)
                .commitNow();
        refreshTabs();
    }

    public void showTab(boolean photos) {
        photosShown = photos;
        getSupportFragmentManager().beginTransaction()
                .show(photos ? photoFragment : videoFragment)
                .hide(photos ? videoFragment : photoFragment)
                .commit();
        // The tabs are redrawn right after the switch, even though commit applies the transaction
        // later.
        refreshTabs();
    }

    /** Shows each tab's count and marks the open one. */
    public void refreshTabs() {
        // The photo list is null until loaded and then counts as 0. The video list is read without
        // a null check, so it must exist.
        int photos = photoFragment.albums == null ? 0 : photoFragment.albums.size();
        tabPhoto.setText("照片（" + photos + "）");
        tabVideo.setText("视频（" + videoFragment.albums.size() + "）");
        // The shown tab is coloured blue and the other one grey.
        tabPhoto.setTextColor(photosShown ? 0xFF3965F8 : 0xFF888888);
        tabVideo.setTextColor(photosShown ? 0xFF888888 : 0xFF3965F8);
    }

    /** Year (全部, then the years the videos have), month, day and period pickers. */
    public void showFilterDialog() {
        // The filter applies only to videos, so the video tab is shown first.
        showTab(false);
        ArrayList<String> years = new ArrayList<>();
        years.add("全部");
        // The set drops duplicate years and sorts them newest first; with videos from two years it
        // yields, for example, 全部, then the later year, then the earlier one.
        TreeSet<Integer> present = new TreeSet<>(Collections.reverseOrder());
        Calendar calendar = Calendar.getInstance();
        for (AlbumBean bean : videoFragment.albums) {
            calendar.setTimeInMillis(bean.getTime());
            present.add(calendar.get(Calendar.YEAR));
        }
        for (int year : present) years.add(String.valueOf(year));
        NumberPicker yearPicker = picker(years.toArray(new String[0]));
        // Index 0 is 全部 and index n is month n, so month 3 sits at picker index 3; the same holds
        // for days.
        NumberPicker monthPicker = picker(numbered(12, "月"));
        NumberPicker dayPicker = picker(numbered(31, "日"));
        // The period picker values are 全部, 上午, 下午 and 晚上, at indexes 0 to 3.
        NumberPicker periodPicker = picker(new String[]{"全部", "上午", "下午", "晚上"});
        LinearLayout box = new LinearLayout(this);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, periodPicker}) {
            box.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(this)
                .setTitle("筛选视频")
                .setView(box)
                .setPositiveButton("确定", new FilterDialogListener(videoFragment, yearPicker, years,
                        monthPicker, dayPicker, periodPicker))
                .setNegativeButton("重置", new FilterResetListener(videoFragment))
                .show();
    }

    private NumberPicker picker(String[] values) {
        NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(0);
        // The indexes 0 to length-1 match displayedValues one to one.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        return picker;
    }

    /** 全部, then 1..count with the unit. */
    private static String[] numbered(int count, String unit) {
        // One extra slot for 全部: count 12 gives 13 values.
        String[] values = new String[count + 1];
        values[0] = "全部";
        for (int i = 1; i <= count; i++) values[i] = i + unit;
        return values;
    }
}
