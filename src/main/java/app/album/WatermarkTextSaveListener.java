/*
 * Saves the watermark text from the dialog. It trims the field, stores the result under "wm_text",
 * passes it to the activity's updateWatermarkText, and shows a toast that depends on whether the
 * text is empty.
 */
package app.album;

import android.content.DialogInterface;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

import es.dmoral.toasty.Toasty;

public final class WatermarkTextSaveListener implements DialogInterface.OnClickListener {
    public final SetActivity activity;
    public final EditText input;

    public WatermarkTextSaveListener(SetActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Trimming makes whitespace-only input empty, so it is saved as "" and reported as
        // cleared.
        String v = this.input.getText().toString().trim();
        SPUtils.getInstance().put("wm_text", v);
        this.activity.updateWatermarkText(v);
        Toasty.normal(this.activity, v.isEmpty() ? "已清除自定义水印" : "已保存水印文字").show();
    }
}
