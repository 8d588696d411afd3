/*
 * Shows saved videos as a two-column grid under per-day headers, with date and time-of-day
 * filters. onViewCreated sets up the RecyclerView and adapter callbacks, then starts an
 * AlbumLoader thread that later fills albums and calls refreshAlbums on the UI thread. The filter
 * listeners write year, month, day and periodFilter and call refreshAlbums, which filters albums,
 * sorts newest first, inserts section headers and replaces the adapter's items.
 */
package app.album;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.VedioActivity;
import com.fenlerix.ruilishiv.R;

import adapters.VedioAdapter;
import base.BaseBindingFragment;
import common.CommonUtils;
import viewutil.ViewLookup;
import viewbase.LayoutBinding;
import databinding.VedioListBinding;
import util.SpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class VedioListFragment extends BaseBindingFragment<VedioListBinding> {

    public RecyclerView recyclerView;
    public VedioAdapter adapter;
    /**
     * Unfiltered list set by AlbumLoader; refreshAlbums reads it but never changes it, so filters
     * can change or reset without reloading.
     */
    public ArrayList<AlbumBean> albums = new ArrayList<>();
    /**
     * For year, month and day, -1 means not filtered; month and day are 1-based, e.g. month 3 is
     * March.
     */
    public int year = -1;
    public int month = -1;
    public int day = -1;

    @Override
    public LayoutBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.fragment_vedio_list, null, false);
        int missingId = R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) ViewLookup.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            missingId = R.id.tv_no_data;
            TextView noData = (TextView) ViewLookup.findChildViewById(view, R.id.tv_no_data);
            if (noData != null) {
                return new VedioListBinding((FrameLayout) view, recycler, noData);
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * 以 AlbumBean.getTime() 为主,无拍摄时间时从文件名兜底,都没有标"未命名"
     */
    public static String formatDisplayTime(long time, String fileName) {
        // Only a non-positive time with a name triggers the fallback: the first run of eight
        // digits, an underscore and six digits is read as year, month, day, hour and minute, with
        // seconds set to 0.
        if (time <= 0 && fileName != null) {
            try {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{8})_(\\d{6})").matcher(fileName);
                if (m.find()) {
                    String d = m.group(1), t = m.group(2);
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    // Calendar months are 0-based, hence the -1; out-of-range digits roll over
                    // instead of failing because Calendar is lenient by default.
                    c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1,
                            Integer.parseInt(d.substring(6, 8)), Integer.parseInt(t.substring(0, 2)),
                            Integer.parseInt(t.substring(2, 4)), 0);
                    time = c.getTimeInMillis();
                }
            } catch (Exception ignored) {
            }
        }
        // Still no usable time: the raw file name is shown, or 未命名 when it is null.
        if (time <= 0) {
            return fileName != null ? fileName : "未命名";
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        // Prints month, day and 24-hour time without a year; Locale.US keeps ASCII digits and the
        // zero padding makes hour 9, minute 5 print as 09:05.
        return (c.get(java.util.Calendar.MONTH) + 1) + "月" + c.get(java.util.Calendar.DAY_OF_MONTH) + "日 "
                + String.format(java.util.Locale.US, "%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE));
    }

    /**
     * Rebuilds the adapter's items from albums with the current filters; it touches the adapter
     * and views, so it runs on the UI thread and needs the adapter that onViewCreated creates.
     */
    public void refreshAlbums() {
        ArrayList<AlbumBean> filteredAlbums = new ArrayList<>();
        for (AlbumBean albumBean : albums) {
            // With every filter unset, each album matches and the calendar checks are skipped.
            boolean match = year < 0 && month < 0 && day < 0 && periodFilter == 0;
            if (!match) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(albumBean.getTime());
                // The nested checks combine filters with AND; a field at -1 accepts any value.
                if (year < 0 || calendar.get(Calendar.YEAR) == year) {
                    if (month < 0 || calendar.get(Calendar.MONTH) + 1 == month) {
                        if (day < 0 || calendar.get(Calendar.DAY_OF_MONTH) == day) {
                            if (periodFilter != 0) {
                                Calendar cal = new Calendar.Builder().setInstant(albumBean.getTime()).build();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);
                                // Hours 5-11 give period 1, 12-17 give 2, and 18-23 plus 0-4 give
                                // 3; e.g. 04:30 falls in 3 and 17:59 in 2.
                                int period = (hour >= 18 || hour < 5) ? 3 : (hour < 12 ? 1 : 2);
                                match = (period == periodFilter);
                            } else {
                                match = true;
                            }
                        }
                    }
                }
            }
            if (match) {
                filteredAlbums.add(albumBean);
            }
        }

        // 按拍摄时间倒序(最新在上),再按天分组成分区列表
        Collections.sort(filteredAlbums, new TimeDescComparator());
        ArrayList<Object> display = new ArrayList<>();
        String curDay = null;
        int curYear = 0;
        java.util.List<AlbumBean> dayBuf = new java.util.ArrayList<>();
        for (AlbumBean a : filteredAlbums) {
            long t = a.getTime();
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(t);
            // The shown key has no year, so the year is compared beside it; only consecutive items
            // share a header.
            String dk = (cal.get(java.util.Calendar.MONTH) + 1) + "月" + cal.get(java.util.Calendar.DAY_OF_MONTH) + "日";
            if (curDay == null || !curDay.equals(dk) || curYear != cal.get(java.util.Calendar.YEAR)) {
                // The first item has no earlier group to flush; each flushed group is a
                // SectionHeader carrying its item count, followed by its items.
                if (curDay != null) {
                    display.add(new VedioAdapter.SectionHeader(curDay, dayBuf.size()));
                    display.addAll(dayBuf);
                }
                dayBuf = new java.util.ArrayList<>();
                curDay = dk;
                curYear = cal.get(java.util.Calendar.YEAR);
            }
            dayBuf.add(a);
        }
        // The last group is flushed after the loop; with no filtered items nothing is added and
        // display stays empty.
        if (curDay != null) {
            display.add(new VedioAdapter.SectionHeader(curDay, dayBuf.size()));
            display.addAll(dayBuf);
        }
        adapter.items.clear();
        adapter.items.addAll(display);
        adapter.notifyDataSetChanged();
        // 有数据才隐藏"暂无数据",否则一直显示
        ((VedioListBinding) binding).tvNoData.setVisibility(display.isEmpty() ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).refreshTabs();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = ((VedioListBinding) binding).recyclerView;
        requireActivity();
        adapter = new VedioAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        // 日期分组 header 独占整行,其余两列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0, the date header, spans both columns; every other type takes one
                // column.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        float density = getResources().getDisplayMetrics().density;
        // Spacing is 4dp converted to pixels, e.g. 12 px at density 3.0.
        recyclerView.addItemDecoration(new SpacingDecoration((int) (density * 4.0f)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // 列表项操作回调
        adapter.actionListener = new VedioAdapter.ItemActionListener() {
            @Override public void onPlay(AlbumBean bean) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", bean.getPath());
                intent.setClass(getActivity(), VedioActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override public void onRename(AlbumBean bean) {
                View view1 = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                ((TextView) view1.findViewById(R.id.tv_rename_sub)).setText("给视频取个名字（默认按拍摄时间显示）");
                EditText et = view1.findViewById(R.id.et_rename);
                String oldName = bean.getName();
                // 已有自定义名则回填输入框;仅保留&前自定义部分
                if (oldName != null && oldName.contains("&")) {
                    et.setText(oldName.substring(0, oldName.indexOf("&")));
                    et.setSelection(et.getText().length());
                }
                AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).setView(view1).create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
                view1.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissClickListener(alertDialog));
                view1.findViewById(R.id.tv_rename_ok).setOnClickListener(new RenameClickListener(VedioListFragment.this, et, bean, alertDialog));
                alertDialog.show();
            }

            @Override public void onDelete(AlbumBean bean) {
                View view1 = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                // The rename layout becomes a confirmation dialog by hiding the input and
                // relabelling the title, message and OK button.
                view1.findViewById(R.id.et_rename).setVisibility(View.GONE);
                ((TextView) view1.findViewById(R.id.tv_rename_title)).setText("删除视频");
                ((TextView) view1.findViewById(R.id.tv_rename_sub)).setText("删除后无法恢复，确定删除吗？");
                ((TextView) view1.findViewById(R.id.tv_rename_ok)).setText("删除");
                AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).setView(view1).create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
                view1.findViewById(R.id.tv_rename_ok).setOnClickListener(new DeleteClickListener(VedioListFragment.this, bean, alertDialog));
                view1.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissClickListener(alertDialog));
                alertDialog.show();
            }

            @Override public void onOpen(AlbumBean bean) {
                String path = bean.getPath();
                // Null or empty paths are ignored, so openFile is never given an empty File.
                if (path != null && !path.isEmpty()) {
                    CommonUtils.openFile(requireActivity(), new File(path));
                }
            }
        };

        // From Q on the shared Movies directory is read; older versions use a vedio folder in the
        // app's external files directory.
        String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() : UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "vedio";
        // Results come back through AlbumLoader's UI-thread post, which drops them if this
        // fragment is no longer added.
        new Thread(new AlbumLoader(this, path)).start(); // 异步加载相册文件
    }

    // 时段筛选:0 不限,1 为 5-12 点,2 为 12-18 点,3 为其余时间
    public int periodFilter = 0;


}
