/*
 * Shows photos as a two-column grid grouped under per-day headers, filtered by year, month, day
 * and time of day. onViewCreated builds the adapter and grid, wires the share, rename, open and
 * delete actions, and starts an AlbumLoadTask thread on the photo folder. refreshAlbums rebuilds
 * the adapter's items from the shared albums list using the filter fields. Opening a photo shows a
 * dialog first, then hands it with the file to an ImageLoadTask thread. formatTime turns a
 * timestamp, or a time parsed from a pic_ file name, into a short label.
 */
package app.album;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.VedioAdapter;
import base.BaseBindingFragment;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishiv.R;
import databinding.FragmentAlbumPicBinding;
import util.SpacingDecoration;
import common.CommonUtils;
import viewbase.LayoutBinding;
import viewutil.ViewLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * 相册：网格显示照片，按日期分组。
 */
public class AlbumFragment extends BaseBindingFragment<FragmentAlbumPicBinding> {
    /**
     * Full unfiltered photo list, created empty in onViewCreated; refreshAlbums reads it and never
     * changes it.
     */
    public ArrayList<AlbumBean> albums;
    /**
     * Its items list holds a mix of SectionHeader and AlbumBean entries, and refreshAlbums
     * replaces all of them.
     */
    public VedioAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Returns a label of the form month月day日 HH:mm, with month and day unpadded and hour and
     * minute padded to two digits, so hour 9 and minute 7 show as 09:07. When time is zero or
     * negative and the name starts with pic_ and has at least 18 chars, the time is read from the
     * name: year from chars 4–7, month 8–9, day 10–11, hour 13–14 and minute 16–17, with chars 12
     * and 15 skipped. A parse failure leaves time unchanged, and if it is still not positive the
     * name is returned, or 未命名 for a null name.
     */
    public static String formatTime(long time, String name) {
        if (time <= 0 && name != null && name.startsWith("pic_") && name.length() >= 18) {
            try {
                int y = Integer.parseInt(name.substring(4, 8));
                int mo = Integer.parseInt(name.substring(8, 10));
                int d = Integer.parseInt(name.substring(10, 12));
                int h = Integer.parseInt(name.substring(13, 15));
                int mi = Integer.parseInt(name.substring(16, 18));
                Calendar cal = Calendar.getInstance();
                // Calendar months start at 0, hence mo - 1; seconds are set to zero.
                cal.set(y, mo - 1, d, h, mi, 0);
                time = cal.getTimeInMillis();
            } catch (Exception ignored) {
            }
        }
        if (time <= 0) {
            return name != null ? name : "未命名";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日 "
            + String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Inflates the layout and binds its two required child views. id tracks the view being looked
     * up, so the exception names the first one missing, for example tv_no_data when only the grid
     * was found.
     */
    @Override
    public final LayoutBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.fragment_album_pic, null, false);
        int id = R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) ViewLookup.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            id = R.id.tv_no_data;
            TextView tvNoData = (TextView) ViewLookup.findChildViewById(view, R.id.tv_no_data);
            if (tvNoData != null) {
                return new FragmentAlbumPicBinding((FrameLayout) view, recycler, tvNoData);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** 全部 */
    public static final int FILTER_ALL = 0;

    /**
     * A value of -1 in any of these filter fields means that field is not checked.
     */
    public int filterYear = -1;      // -1 = 全部
    public int filterMonth = -1;     // 1-12，-1 = 全部
    public int filterDay = -1;       // 1-31，-1 = 全部
    public int filterPeriod = FILTER_ALL; // 0=全部 1=上午 2=下午 3=晚上

    /** 根据当前筛选条件重新过滤、按日期分组并刷新列表 */
    public final void refreshAlbums() {
        // Keeps each album whose time matches every filter field that is set; when no field is
        // set, the Calendar work is skipped and every album passes.
        ArrayList<AlbumBean> filtered = new ArrayList<>();
        for (AlbumBean album : albums) {
            boolean match = true;
            if (filterYear >= 0 || filterMonth >= 0 || filterDay >= 0 || filterPeriod != FILTER_ALL) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(album.getTime());
                if (filterYear >= 0 && cal.get(Calendar.YEAR) != filterYear) match = false;
                if (filterMonth >= 0 && (cal.get(Calendar.MONTH) + 1) != filterMonth) match = false;
                if (filterDay >= 0 && cal.get(Calendar.DAY_OF_MONTH) != filterDay) match = false;
                if (match && filterPeriod != FILTER_ALL) {
                    long time = album.getTime();
                    Calendar cal2 = new Calendar.Builder().setInstant(time).build();
                    int hour = cal2.get(Calendar.HOUR_OF_DAY);
                    int pFilter;
                    // Hours 18–23 and 0–4 count as evening (3), 5–11 as morning (1) and 12–17 as
                    // afternoon (2); for example, hour 4 matches only filterPeriod 3.
                    if (hour >= 18 || hour < 5) {
                        pFilter = 3; // 晚上
                    } else if (hour < 12) {
                        pFilter = 1; // 上午
                    } else {
                        pFilter = 2; // 下午
                    }
                    if (filterPeriod != pFilter) match = false;
                }
            }
            if (match) {
                filtered.add(album);
            }
        }

        // Grouping below merges only adjacent albums, so a day's photos get a single header only
        // if this sort places them next to each other.
        java.util.Collections.sort(filtered, new TimeDescComparator());

        // 加上日期分割行
        ArrayList<Object> datedItems = new ArrayList<>();
        String lastDateKey = null;
        int lastYear = 0;
        ArrayList<AlbumBean> groupItems = new ArrayList<>();
        for (AlbumBean album : filtered) {
            long time = album.getTime();
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(time);
            // The shown key has no year, so the year is compared beside it: the same month and day
            // of different years get their own headers.
            String dateKey = (cal.get(java.util.Calendar.MONTH) + 1) + "月" + cal.get(java.util.Calendar.DAY_OF_MONTH) + "日";
            // A header is written only when the day changes, and it carries the finished group's
            // size, so each header precedes its photos.
            if (lastDateKey == null || !lastDateKey.equals(dateKey) || lastYear != cal.get(java.util.Calendar.YEAR)) {
                if (lastDateKey != null) {
                    datedItems.add(new VedioAdapter.SectionHeader(lastDateKey, groupItems.size()));
                    datedItems.addAll(groupItems);
                }
                groupItems = new ArrayList<>();
                lastDateKey = dateKey;
                lastYear = cal.get(java.util.Calendar.YEAR);
            }
            groupItems.add(album);
        }
        // Flushes the last group, which the loop never closes; an empty filtered list adds
        // nothing.
        if (lastDateKey != null) {
            datedItems.add(new VedioAdapter.SectionHeader(lastDateKey, groupItems.size()));
            datedItems.addAll(groupItems);
        }

        // The whole list is replaced and redrawn at once, so earlier item positions are not kept.
        adapter.items.clear();
        adapter.items.addAll(datedItems);
        adapter.notifyDataSetChanged();
        binding.tvNoData.setVisibility(datedItems.isEmpty() ? View.VISIBLE : View.GONE);
        // 检查 Android 13+ 照片权限
        if (datedItems.isEmpty() && android.os.Build.VERSION.SDK_INT >= 33
            && getContext() != null
            && getContext().checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) != android.content.pm.PackageManager.PERMISSION_GRANTED
            && getContext().checkSelfPermission(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Applies only on API 33+ when the list is empty and neither full nor user-selected
            // photo access is granted; tapping opens this app's system settings page, and any
            // failure to start it is ignored.
            binding.tvNoData.setText("未获得照片访问权限\n历史照片不可见，点此去授权");
            binding.tvNoData.setOnClickListener(v -> {
                try {
                    startActivity(new android.content.Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.fromParts("package", requireActivity().getPackageName(), null)
                    ));
                } catch (Throwable ignored) {
                }
            });
        } else if (datedItems.isEmpty()) {
            binding.tvNoData.setText("暂无图片");
        }
        // Lets a hosting AlbumActivity update its tabs after every refresh; any other host is
        // skipped.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).refreshTabs();
        }
    }

    /**
     * 在全屏弹窗中查看相册中的图片
     */
    public final void openImage(String picPath) {
        final File file = new File(picPath);
        // A missing file ends with a long toast naming the path, and no dialog is shown.
        if (!file.exists()) {
            Toast.makeText(requireActivity(), "文件不存在: " + picPath, Toast.LENGTH_LONG).show();
            return;
        }
        // 全屏弹窗 dialog
        final Dialog dialog = new Dialog(requireActivity(), R.style.ImageViewerDialog);
        // The dialog is already on screen before loading starts, and the loader thread receives
        // it, so the image load runs off the main thread.
        dialog.show();

        new Thread(new ImageLoadTask(this, file, dialog)).start();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty each time the view is created.
        albums = new ArrayList<>();

        recyclerView = binding.recyclerView;
        adapter = new VedioAdapter();

        {
            // Two columns; the lookup below gives view type 0 both columns and every other item
            // one column.
            final GridLayoutManager lm = new GridLayoutManager(requireActivity(), 2);
            lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 日期标题占满整行，照片占1列
                    return adapter.getItemViewType(position) == 0 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(lm);
            // 4dp in pixels, truncated: a density of 2.75 gives 11.
            int spacing = (int) (getResources().getDisplayMetrics().density * 4.0F);
            recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.actionListener = new VedioAdapter.ItemActionListener() {
            @Override
            public void onShare(AlbumBean bean) {
                String path = bean.getPath();
                // A null or empty path does nothing.
                if (path != null && !path.isEmpty()) {
                    CommonUtils.shareFile(requireActivity(), new File(path));
                }
            }

            @Override
            public void onRename(final AlbumBean bean) {
                View dv = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                EditText et = dv.findViewById(R.id.et_rename);
                // Only the text before the first & is prefilled, with the cursor at its end; a
                // name without & leaves the field empty.
                String raw = bean.getName();
                // 只取 & 之前的部分作为可编辑名称
                if (raw != null && raw.contains("&")) {
                    et.setText(raw.substring(0, raw.indexOf("&")));
                    et.setSelection(et.getText().length());
                }
                final AlertDialog dlg = new AlertDialog.Builder(requireActivity())
                        .setView(dv)
                        .create();
                // The window background is made transparent so that only the layout's own drawing
                // shows.
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dv.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissClickListener(dlg));
                // RenameConfirmListener receives the field, the item and the dialog so it can act
                // on the entered name.
                dv.findViewById(R.id.tv_rename_ok).setOnClickListener(
                        new RenameConfirmListener(AlbumFragment.this, et, bean, dlg));
                dlg.show();
            }

            @Override
            public void onOpen(AlbumBean bean) {
                try {
                    // Any exception from openImage, such as one from a null path, becomes a short
                    // toast showing the exception's class name.
                    openImage(bean.getPath());
                } catch (Exception e) {
                    Toast.makeText(requireActivity(), "打开失败:" + e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDelete(final AlbumBean bean) {
                // 自定义删除确认弹窗 — 复用重命名弹窗布局
                View dv = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                // The rename layout is reused here: the edit field is hidden and the title,
                // subtitle and OK label are replaced.
                dv.findViewById(R.id.et_rename).setVisibility(View.GONE);
                TextView tvTitle = dv.findViewById(R.id.tv_rename_title);
                TextView tvSub = dv.findViewById(R.id.tv_rename_sub);
                tvTitle.setText("删除照片");
                tvSub.setText("删除后无法恢复，确定删除吗？");
                TextView tvDel = dv.findViewById(R.id.tv_rename_ok);
                tvDel.setText("删除");
                final AlertDialog dlg = new AlertDialog.Builder(requireActivity())
                        .setView(dv)
                        .create();
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // DeleteConfirmListener receives the item and the dialog; cancel only dismisses
                // the dialog.
                dv.findViewById(R.id.tv_rename_ok).setOnClickListener(
                        new DeleteConfirmListener(AlbumFragment.this, bean, dlg));
                dv.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissClickListener(dlg));
                dlg.show();
            }
        };

        // 加载相册
        String dir;
        // API 29+ reads the public Pictures folder; older versions read a pic folder under the
        // app's external files directory.
        if (Build.VERSION.SDK_INT >= 29) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            dir = UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pic";
        }
        // Loading runs on a plain thread that is given the fragment and the folder.
        new Thread(new AlbumLoadTask(this, dir)).start();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
