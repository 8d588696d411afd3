/*
 * Settings screen. bindSwitch sets each switch from its stored key and default before attaching
 * its listener, and the two rows open the watermark text editor and the button editor.
 * updateWatermarkText is public so other code can update the watermark label after a change.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;

import app.album.CompatModeListener;
import app.album.OpenBtnEditListener;
import app.album.PhotoUpscaleListener;
import app.album.ShowDiagListener;
import app.album.WatermarkTextClickListener;
import app.album.WatermarkTimeListener;
import base.BaseActivity;
import usbcamera.CameraController;
import viewbase.LayoutBinding;

/** Settings: each switch opens on its stored value and its listener stores the change. */
public class SetActivity extends BaseActivity {
    /** Raised while a listener flips its switch back, so that flip is not handled again. */
    public boolean ignoreCompatChange;
    /**
     * Does the same as ignoreCompatChange, for the upscale switch.
     */
    public boolean ignoreUpscaleChange;
    private TextView watermarkText;

    @Override
    public LayoutBinding inflateBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_set, null, false);
        return () -> root;
    }

    @Override
    public void initView() {
        bindSwitch(R.id.sw_compat, "compat_mode", false, new CompatModeListener(this, CameraController.getInstance()));
        bindSwitch(R.id.sw_upscale, "photo_upscale", false, new PhotoUpscaleListener(this));
        bindSwitch(R.id.sw_diag, "show_diag", false, new ShowDiagListener());
        bindSwitch(R.id.sw_wm_time, "wm_time_on", true, new WatermarkTimeListener());
        watermarkText = findViewById(R.id.tv_wm_text);
        // Stored text defaults to empty, which is shown as 未设置.
        updateWatermarkText(SPUtils.getInstance().getString("wm_text", ""));
        findViewById(R.id.row_wm_text).setOnClickListener(new WatermarkTextClickListener(this));
        findViewById(R.id.row_btn_edit).setOnClickListener(new OpenBtnEditListener(this));
    }

    public void updateWatermarkText(String text) {
        watermarkText.setText(text.isEmpty() ? "未设置" : text);
    }

    private void bindSwitch(int id, String key, boolean byDefault, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = findViewById(id);
        // The stored value is applied before the listener is attached, so setting up the screen
        // never triggers a listener.
        button.setChecked(SPUtils.getInstance().getBoolean(key, byDefault));
        button.setOnCheckedChangeListener(listener);
    }
}
