/*
 * Handles the photo-upscale switch. Turning it off saves false at once. Turning it on saves true
 * first, then shows a dialog that cannot be dismissed: cancelling writes false and unchecks the
 * switch, and confirming only shows a toast. The activity's ignoreUpscaleChange flag suppresses
 * the callback caused by that programmatic uncheck.
 */
package app.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

import es.dmoral.toasty.Toasty;

public final class PhotoUpscaleListener implements CompoundButton.OnCheckedChangeListener {
    public final SetActivity activity;

    public PhotoUpscaleListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, boolean checked) {
        SetActivity activity = this.activity;
        // This is true only while the cancel button unchecks the switch, so the handler does not
        // run for its own change.
        if (activity.ignoreUpscaleChange) return;
        if (!checked) {
            SPUtils.getInstance().put("photo_upscale", false);
            return;
        }
        // The value is stored before the dialog appears, so it stays true unless "取消" is pressed.
        SPUtils.getInstance().put("photo_upscale", true);
        new AlertDialog.Builder(activity)
                .setTitle("开启低清照片自动放大？")
                .setMessage("省流档(640x480等)下拍照会把照片放大到1280宽以上再保存。\n\n注意：放大只是拉大像素数，不会增加真实细节，照片会略软。仅用于适配要求照片宽度≥1280的上传系统。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        SPUtils.getInstance().put("photo_upscale", false);
                        // The flag wraps setChecked(false). Without it, this listener would run
                        // again with checked false and save the value a second time.
                        PhotoUpscaleListener.this.activity.ignoreUpscaleChange = true;
                        buttonView.setChecked(false);
                        PhotoUpscaleListener.this.activity.ignoreUpscaleChange = false;
                    }
                })
                .setPositiveButton("仍要开启", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Confirming changes nothing, because true was already saved.
                        Toasty.normal(PhotoUpscaleListener.this.activity, "已开启：省流档照片将放大至≥1280×720").show();
                    }
                })
                .setCancelable(false).create().show();
    }
}
