/*
 * Shows a dialog for editing the custom watermark text. The field is prefilled from "wm_text",
 * limited to one line and 40 characters, and padded inside a FrameLayout. "保存" hands the field to
 * WatermarkTextSaveListener, and "取消" just closes the dialog.
 */
package app.album;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

public final class WatermarkTextClickListener implements View.OnClickListener {
    public final SetActivity activity;

    public WatermarkTextClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        SetActivity activity = this.activity;
        EditText input = new EditText(activity);
        // An empty string is shown when nothing was saved before.
        input.setText(SPUtils.getInstance().getString("wm_text", ""));
        input.setHint("如：张师傅 / 车架号 / 公司名");
        input.setMaxLines(1);
        // LengthFilter caps the text at 40 characters, whether it is typed or pasted.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        FrameLayout box = new FrameLayout(activity);
        // At density 3.0 this gives 60px of side padding and 30px at the top.
        int dp20 = (int) (activity.getResources().getDisplayMetrics().density * 20.0f);
        box.setPadding(dp20, dp20 / 2, dp20, 0);
        box.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity)
                .setTitle("自定义文字水印")
                .setMessage("显示在照片左下角、时间水印上方。留空则不显示。")
                .setView(box)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new WatermarkTextSaveListener(activity, input))
                .show();
    }
}
