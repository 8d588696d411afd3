/*
 * Main screen of a USB camera viewer. It inflates and checks the layout, then either shows a
 * privacy notice on first run or starts the camera, and wires the on-screen controls to their
 * listeners. startCamera ties the CameraController from getInstance to this activity's
 * TextureView, registers a MultiCameraClient for USB devices and requests each device already
 * attached; onDestroy clears those links and resets the controller's counters. onStop records a
 * timestamp and frame count that onResume uses to decide on a preview rewind, and onStart/onStop
 * run a once-a-second status refresh. Permission results arrive through EasyPermissions callbacks
 * keyed by RC_CAMERA and RC_MEDIA.
 */
package com.fenlerix.ruilishi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.widget.AspectRatioTextureView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishiv.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import base.BaseActivity;
import callback.DelayedTask;
import databinding.ActivityMainBinding;
import display.WindowHelper;
import helper.AlbumFiles;
import helper.PermissionSettings;
import helper.PrivacyAgreeListener;
import helper.PrivacyDisagreeListener;
import helper.PrivacyLinkSpan;
import app.album.CameraSeekBarListener;
import app.album.CameraSwitchClickListener;
import app.album.ControlPanelToggleListener;
import app.album.MediaPermissionClickListener;
import app.album.MediaSaveHelper;
import app.album.OpenSettingsClickListener;
import app.album.PanelCloseClickListener;
import app.album.PhotoModeClickListener;
import app.album.RecordVideoClickListener;
import app.album.ResolutionClickListener;
import app.album.RotateScreenClickListener;
import app.album.TakePhotoClickListener;
import app.album.VideoModeClickListener;
import app.album.ViewPositionTask;
import usbcamera.CameraController;
import usbcamera.DelayedRewindTask;
import usbcamera.DeviceConnectCallback;
import viewbase.LayoutBinding;
import viewutil.ViewLookup;

/**
 * Inherits binding, host, openActivity and requestAppPermissions from BaseActivity's hierarchy;
 * implementing PermissionCallbacks routes EasyPermissions results to onPermissionsGranted and
 * onPermissionsDenied.
 */
public class MainActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Request codes that tell camera and media permission results apart in the callbacks; RC_MEDIA
     * is public and so reachable from other classes, while RC_CAMERA is private to this one.
     */
    private static final int RC_CAMERA = 10010;
    public static final int RC_MEDIA = 10011;

    /**
     * When true, onNewIntent returns before asking the controller to reselect a device.
     */
    public boolean skipNewIntent;
    /**
     * Holds the top bar's own params after initView pushes the bar below the status bar.
     */
    public ConstraintLayout.LayoutParams layoutParamsCache;
    public CameraController camera;
    public SoundPool soundPool;
    public AlertDialog resolutionDialog;
    public AspectRatioTextureView textureView;
    public LinearLayout topBar;

    /**
     * Set by the first startCamera call; later calls return at once, so the USB client is
     * registered once per activity instance.
     */
    public boolean cameraStarted;
    /**
     * permissionRequested marks that requestCameraPermission launched a request, so onResume does
     * not ask again; rationaleShown keeps onResume from opening the settings dialog more than
     * once. onResume clears both once the permission is held.
     */
    public boolean permissionRequested, rationaleShown;
    /**
     * When true, either RC_MEDIA result clears it and opens the album, so the album opens whether
     * media access was granted or denied.
     */
    public boolean pendingMediaPermission;
    /**
     * Sound id from SoundPool.load in initView; it stays 0 if building the pool or loading the
     * sound threw.
     */
    public int shutterSoundId = 0;
    public boolean photoMode = true;  // true=拍照 false=录像

    /**
     * Forwards surface events to the controller: a new or resized surface makes it rebind through
     * refreshSurface, while destruction only clears surfaceReady, so the USB session stays open
     * across surface loss.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
            if (camera != null) camera.refreshSurface();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            // 仅标记 Surface 不可用，不释放相机
            if (camera != null) { camera.log("SURF: destroyed"); camera.surfaceReady = false; }
            // Returning true lets TextureView release the SurfaceTexture itself; the next
            // onSurfaceTextureAvailable brings a fresh one for refreshSurface.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            if (camera != null) camera.refreshSurface();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) { }
    };

    /**
     * Main-thread handler that drives the recording timer; onDestroy removes timerRunnable from
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself on mainHandler every 500 ms while the controller reports recording.
     */
    public final RecordingTimerTask timerRunnable = new RecordingTimerTask(this);

    /** 相机状态诊断条，每秒刷新一次。 */
    public final Handler statusHandler = new Handler(Looper.getMainLooper());
    /**
     * Builds text such as "CONN · 1280x720 · 30fps · bw-auto1.0 · wait-ff", or "NC" when
     * disconnected. It reschedules itself at the end of every run, so each caller pairs
     * removeCallbacks with postDelayed to keep a single loop, and onStop removes it.
     */
    public final Runnable statusRunnable = new Runnable() {
        @Override public void run() {
            CameraController live = camera;
            if (live != null && binding != null) {
                TextView tv = ((ActivityMainBinding) binding).tvDiag;
                String s;
                if (!live.isConnected()) {
                    s = "NC";
                } else {
                    StringBuilder diag = new StringBuilder("CONN");
                    try {
                        MultiCameraClient.ICamera current = live.uvcCamera;
                        // The request can be absent before a camera opens; any exception here is
                        // swallowed, so only the size part is left out.
                        if (current != null && current.getCameraRequest() != null) {
                            diag.append(" · ")
                                    .append(live.uvcCamera.getCameraRequest().getPreviewWidth())
                                    .append("x")
                                    .append(live.uvcCamera.getCameraRequest().getPreviewHeight());
                        }
                    } catch (Exception ignored) { }
                    // Rounds to nearest by adding 0.5 before truncating: 29.6 fps shows as 30 and
                    // 29.4 as 29.
                    diag.append(" · ").append((int) (live.fps + 0.5f)).append("fps");
                    diag.append(" · ").append(live.bandwidthAuto ? "bw-auto" : "bw").append(live.bandwidthFactor);
                    if (live.recording) diag.append(" · REC");
                    // 首帧到达前显示 wait-ff
                    if (live.frameCount <= 0) {
                        // Only one of these tags appears, checked in order. No frame yet
                        // (frameCount 0 or the -1 reset value) wins over healing; healCount 1 to 3
                        // shows "healed-xN", and 4 or more shows the replug hint.
                        diag.append(" · wait-ff");
                    } else if (live.healCount > 3) {
                        diag.append(" · heal-stop: replug");
                    } else if (live.healCount > 0) {
                        diag.append(" · healed-x").append(live.healCount);
                    }
                    // Flags auto bandwidth held at level 3 with a measured rate strictly between 0
                    // and 12 fps; fps 0 is excluded, so a fully stalled stream does not show it.
                    if (live.bandwidthAuto && live.bandwidthLevel == 3
                            && live.fps > 0.0f && live.fps < 12.0f) {
                        diag.append(" · bw-floor: manual");
                    }
                    s = diag.toString();
                }
                tv.setText(s);
                // 已连接且收到首帧后隐藏连接提示
                boolean firstFrameReady = live.isConnected() && live.frameCount > 0;
                // Runs whether or not tvDiag is visible, so the connect tips close within about a
                // second of the first frame even with diagnostics off.
                if (firstFrameReady && ((ActivityMainBinding) binding).linearConnectTips.getVisibility() == View.VISIBLE) {
                    ((ActivityMainBinding) binding).linearConnectTips.setVisibility(View.GONE);
                }
            }
            // Unconditional, so the loop keeps running while camera or binding is null and picks
            // them up once set.
            statusHandler.postDelayed(this, 1000);
        }
    };

    /** 仅当已连接相机支持 x712 / x472 分辨率时显示切换按钮。 */
    public static void updateSwitchCamVisibility(MainActivity activity) {
        try {
            ActivityMainBinding views = (ActivityMainBinding) activity.binding;
            if (views != null) {
                boolean show = false;
                CameraController controller = activity.camera;
                if (controller != null && controller.isConnected()) {
                    try {
                        // Any size ending in "x712" or "x472", e.g. "1280x712", shows the button;
                        // a throw while listing sizes, including a null list, leaves it hidden.
                        for (String size : controller.getPreviewSizes()) {
                            if (size != null && (size.endsWith("x712") || size.endsWith("x472"))) {
                                show = true;
                                break;
                            }
                        }
                    } catch (Exception ignored) { }
                }
                // The outer catch covers a binding of another type; visibility is then left
                // unchanged.
                views.ivSwitchCam.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignored) { }
    }

    /* 自定义位置：从 SP 的 btn_cx_<key>/btn_cy_<key> 恢复；无记录时移回原容器。 */
    public static void applySavedPosition(View btn, ConstraintLayout root, String key) {
        SPUtils sp = SPUtils.getInstance();
        float cx = sp.getFloat("btn_cx_" + key, -1f);
        float cy = sp.getFloat("btn_cy_" + key, -1f);
        // Both coordinates read -1 when unset, so a negative value in either one counts as no
        // custom position; the button then returns to its home container if it had been moved.
        if (cx < 0 || cy < 0) {
            // 无自定义位置：从 root 移回其源容器
            Object orig = btn.getTag(R.id.iv_screen_ratio);
            // The tag under R.id.iv_screen_ratio holds {original parent, original params} and
            // doubles as the marker that the view currently lives in root.
            if (orig != null) {
                Object[] pm = (Object[]) orig;
                ViewGroup parent = (ViewGroup) pm[0];
                ViewGroup.LayoutParams plp = (ViewGroup.LayoutParams) pm[1];
                ViewGroup cur = (ViewGroup) btn.getParent();
                if (cur != null) cur.removeView(btn);
                // addView appends, so the restored view ends up last among its original siblings
                // rather than at its former index, which matters for parents that lay children out
                // by order.
                if (parent != null) parent.addView(btn, plp);
                // Clearing the tag lets a later custom position detach the view again with fresh
                // params.
                btn.setTag(R.id.iv_screen_ratio, null);
            }
            return;
        }
        // Moves the view into root only once: a set tag means it is already there, and a view
        // whose parent is root needs no move, so repeated calls on each resume only re-post the
        // positioning task.
        if (btn.getTag(R.id.iv_screen_ratio) == null && btn.getParent() != root) {
            ViewGroup parent = (ViewGroup) btn.getParent();
            Object[] save = new Object[]{parent, btn.getLayoutParams()};
            btn.setTag(R.id.iv_screen_ratio, save);
            parent.removeView(btn);
            ConstraintLayout.LayoutParams lp =
                    new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anchored to root's top-left with no margins; ViewPositionTask then receives cx and
            // cy to place it from there.
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            root.addView(btn, lp);
        }
        // post：等自身测好尺寸后再定位
        // Positioning is posted because it needs the view's own measured size, which a freshly
        // re-parented view does not yet have.
        btn.post(new ViewPositionTask(btn, root, cx, cy));
    }

    /**
     * Up to API 28 the camera request also asks for WRITE_EXTERNAL_STORAGE; hasCameraPermission
     * checks the same pair, and the two must change together or the grant check and the request
     * disagree.
     */
    public static String[] cameraPermissions() {
        if (Build.VERSION.SDK_INT <= 28) {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * Media read permissions by API level: 33 and up, images and video; 30 to 32, read storage;
     * 29, write storage alone; 28 and below, both read and write.
     */
    public static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) return new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO};
        if (Build.VERSION.SDK_INT >= 30) return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT == 29)  return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public final LayoutBinding inflateBinding() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        int id;
        // Labeled block: each lookup sets id before searching, so breaking out leaves id naming
        // the first missing view for the exception below.
        missingId: {
            id = R.id.album_thumb_box;
            FrameLayout albumThumbBox = (FrameLayout) ViewLookup.findChildViewById(rootView, id);
            if (albumThumbBox == null) break missingId;
            id = R.id.camera_view;
            AspectRatioTextureView cameraView = (AspectRatioTextureView) ViewLookup.findChildViewById(rootView, id);
            if (cameraView == null) break missingId;
            id = R.id.filter_image;
            ImageView filterImage = (ImageView) ViewLookup.findChildViewById(rootView, id);
            if (filterImage == null) break missingId;
            id = R.id.ibtn_capture;
            ImageButton ibtnCapture = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ibtnCapture == null) break missingId;
            id = R.id.ibtn_recording;
            ImageButton ibtnRecording = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ibtnRecording == null) break missingId;
            id = R.id.iv_adjust;
            ImageButton ivAdjust = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ivAdjust == null) break missingId;
            id = R.id.iv_connect;
            // iv_connect, preview_container and relative_alb are only checked for presence; the
            // binding does not keep them.
            if (ViewLookup.findChildViewById(rootView, id) == null) break missingId;
            id = R.id.iv_resolution_ratio;
            ImageButton ivResolutionRatio = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ivResolutionRatio == null) break missingId;
            id = R.id.iv_screen_ratio;
            ImageButton ivScreenRatio = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ivScreenRatio == null) break missingId;
            id = R.id.iv_set;
            ImageButton ivSet = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ivSet == null) break missingId;
            id = R.id.iv_switch_cam;
            ImageButton ivSwitchCam = (ImageButton) ViewLookup.findChildViewById(rootView, id);
            if (ivSwitchCam == null) break missingId;
            id = R.id.linear_connect_tips;
            LinearLayout linearConnectTips = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
            if (linearConnectTips == null) break missingId;
            id = R.id.panel_adjust;
            LinearLayout panelAdjust = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
            if (panelAdjust == null) break missingId;
            id = R.id.preview_container;
            if (ViewLookup.findChildViewById(rootView, id) == null) break missingId;
            id = R.id.relative_alb;
            if (ViewLookup.findChildViewById(rootView, id) == null) break missingId;
            id = R.id.relative_set;
            LinearLayout relativeSet = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
            if (relativeSet == null) break missingId;
            id = R.id.sb_brightness;
            SeekBar sbBrightness = (SeekBar) ViewLookup.findChildViewById(rootView, id);
            if (sbBrightness == null) break missingId;
            id = R.id.sb_contrast;
            SeekBar sbContrast = (SeekBar) ViewLookup.findChildViewById(rootView, id);
            if (sbContrast == null) break missingId;
            id = R.id.sb_saturation;
            SeekBar sbSaturation = (SeekBar) ViewLookup.findChildViewById(rootView, id);
            if (sbSaturation == null) break missingId;
            id = R.id.seg_mode;
            LinearLayout segMode = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
            if (segMode == null) break missingId;
            id = R.id.tv_adjust_close;
            TextView tvAdjustClose = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvAdjustClose == null) break missingId;
            id = R.id.tv_connect_tip;
            TextView tvConnectTip = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvConnectTip == null) break missingId;
            id = R.id.tv_diag;
            TextView tvDiag = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvDiag == null) break missingId;
            id = R.id.tv_mode_photo;
            TextView tvModePhoto = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvModePhoto == null) break missingId;
            id = R.id.tv_mode_video;
            TextView tvModeVideo = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvModeVideo == null) break missingId;
            id = R.id.tv_time;
            TextView tvTime = (TextView) ViewLookup.findChildViewById(rootView, id);
            if (tvTime == null) break missingId;
            id = R.id.view_flash;
            View viewFlash = ViewLookup.findChildViewById(rootView, id);
            if (viewFlash == null) break missingId;
            // The root cast requires activity_main's root element to be a ConstraintLayout, and
            // the argument order must match ActivityMainBinding's constructor.
            return new ActivityMainBinding((ConstraintLayout) rootView,
                    albumThumbBox, cameraView, filterImage, ibtnCapture, ibtnRecording,
                    ivAdjust, ivResolutionRatio, ivScreenRatio, ivSet,
                    ivSwitchCam, linearConnectTips, panelAdjust, relativeSet, sbBrightness,
                    sbContrast, sbSaturation, segMode, tvAdjustClose, tvConnectTip,
                    tvDiag, tvModePhoto, tvModeVideo, tvTime, viewFlash);
        }
        // Reached only through a break; the message carries the resource name of the missing id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // 按下调节面板以外区域时，延迟收起面板
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Events other than ACTION_DOWN go straight to the window and then to onTouchEvent,
        // bypassing super.dispatchTouchEvent, so an override of it higher in the hierarchy sees
        // only ACTION_DOWN.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        boolean clickOutsidePanel = false;
        View panel = ((ActivityMainBinding) binding).panelAdjust;
        if (panel.getVisibility() != View.GONE) {
            int[] locationPopup = new int[2];
            panel.getLocationInWindow(locationPopup);
            // Panel bounds come from its window location, and the comparisons are strict, so a
            // touch on the edge counts as outside. Example: a panel at (100, 200) sized 300x150
            // contains x strictly between 100 and 400 and y strictly between 200 and 350.
            boolean inside = ev.getX() > locationPopup[0]
                    && ev.getX() < (locationPopup[0] + panel.getWidth())
                    && ev.getY() > locationPopup[1]
                    && ev.getY() < (locationPopup[1] + panel.getHeight());
            clickOutsidePanel = !inside;
        }
        // The hide waits 100 ms, so this down event is still dispatched while the panel is
        // visible.
        if (clickOutsidePanel) {
            ThreadUtils.runOnUiThreadDelayed(() -> ((ActivityMainBinding) binding).panelAdjust.setVisibility(View.GONE), 100);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reapplies each saved custom position; each call either re-posts placement or moves a view
     * back to its home container.
     */
    public final void layoutFloatingButtons() {
        ActivityMainBinding views = (ActivityMainBinding) binding;
        ConstraintLayout root = views.rootView;
        applySavedPosition(views.ivAdjust, root, "adjust");
        applySavedPosition(views.ivResolutionRatio, root, "res");
        applySavedPosition(views.ivSet, root, "set");
        applySavedPosition(views.segMode, root, "mode");
        applySavedPosition(views.ibtnCapture, root, "capture");
        // ibtnRecording shares the "capture" key, so the capture and record buttons land on the
        // same spot; updateModeTabs shows only one of them.
        applySavedPosition(views.ibtnRecording, root, "capture");
        applySavedPosition(views.albumThumbBox, root, "album");
    }

    /** 按 preview_zoom 放大预览；仅横屏时生效，竖屏恒 1:1。 */
    public final void applyPreviewZoom() {
        if (textureView == null) return;
        // Zoom is read from preferences on every call and clamped to at least 1, so a stored 0.5
        // acts as 1.
        float z = SPUtils.getInstance().getFloat("preview_zoom", 1.0f);
        if (z < 1.0f) z = 1.0f;
        // Width 0 means not laid out yet and counts as portrait. Example: a 1920x1080 view with
        // zoom 1.5 scales to 1.5, while 1080x1920 resets to 1; the layout listener in initView
        // calls this again after each resize.
        boolean landscape = textureView.getWidth() > 0
                && textureView.getWidth() >= textureView.getHeight();
        if (!landscape) z = 1.0f;
        textureView.setScaleX(z);
        textureView.setScaleY(z);
    }

    public final void applyRotatePosition() {
        // rotate_pos selects one of six placements; "rb" is the default and also the fallback for
        // any unknown string.
        String pos = SPUtils.getInstance().getString("rotate_pos", "rb");
        final ImageButton ib = ((ActivityMainBinding) binding).ivScreenRatio;
        // One dp in pixels, rounded: density 2.75 gives 3, so the 24 multiplier yields 72 px.
        int pd = (int) (getResources().getDisplayMetrics().density + 0.5f);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ib.getLayoutParams();
        // 清空全部旧约束
        lp.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
        // Every anchor is reset because lp is the button's live params from the previous call; a
        // leftover endToEnd from "rb" plus the startToStart of "lb" would centre the wrap-content
        // button between both edges.
        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.endToStart = ConstraintLayout.LayoutParams.UNSET;
        lp.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.startToStart = ConstraintLayout.LayoutParams.UNSET;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        lp.topToTop = ConstraintLayout.LayoutParams.UNSET;
        lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        lp.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
        lp.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        lp.setMargins(0, 0, 0, 0);
        if ("lb".equals(pos)) {
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.leftMargin = pd * 24;
            lp.bottomMargin = pd * 30;
        } else if ("rm".equals(pos)) {
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // For "rm" and "lm", top and bottom both attach to preview_container, which centres
            // the button vertically on the preview.
            lp.topToTop = R.id.preview_container;
            lp.bottomToBottom = R.id.preview_container;
            lp.rightMargin = pd * 24;
        } else if ("lm".equals(pos)) {
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToTop = R.id.preview_container;
            lp.bottomToBottom = R.id.preview_container;
            lp.leftMargin = pd * 24;
        } else if ("rt".equals(pos)) {
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // "rt" and "lt" hang below the top bar rather than the screen top, so they follow its
            // status-bar margin.
            lp.topToBottom = R.id.relative_set;
            lp.topMargin = lp.rightMargin = pd * 12;
        } else if ("lt".equals(pos)) {
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToBottom = R.id.relative_set;
            lp.leftMargin = pd * 16;
            lp.topMargin = pd * 12;
        } else if ("custom".equals(pos)) {
            // 自定义：按父容器比例定位（post 等父容器测得尺寸）
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            // The margins zeroed above stay until RotateButtonPlacer replaces them with left and
            // top offsets; if root has no size by then, the button stays at the top-left corner.
            ib.post(new RotateButtonPlacer(ib));
        } else {
            // rb 默认
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.rightMargin = pd * 24;
            lp.bottomMargin = pd * 30;
        }
        ib.setLayoutParams(lp);
        // 相册按钮放在旋转按钮的另一侧
        View ia = ((ActivityMainBinding) binding).albumThumbBox;
        // Only the album box's start and end anchors are reset, and its vertical anchors are left
        // as they are. "lb" sends it to the end edge; every other value, including "custom" and
        // the right-side ones, puts it at the start.
        ConstraintLayout.LayoutParams pa = (ConstraintLayout.LayoutParams) ia.getLayoutParams();
        pa.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        pa.startToStart = ConstraintLayout.LayoutParams.UNSET;
        if ("lb".equals(pos)) {
            pa.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            pa.setMarginEnd(pd * 24); pa.leftMargin = 0;
        } else { pa.startToStart = ConstraintLayout.LayoutParams.PARENT_ID; pa.leftMargin = pd * 24; pa.rightMargin = 0; }
        ia.setLayoutParams(pa);
    }

    @Override
    public final void initView() {
        // 顶栏按状态栏高度下移
        topBar = ((ActivityMainBinding) binding).relativeSet;
        // The cached params are the view's own, so setting margins and reapplying them moves the
        // bar down by the status-bar height plus 30 px.
        layoutParamsCache = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
        layoutParamsCache.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(this) + 30, 0, 0);
        topBar.setLayoutParams(layoutParamsCache);

        textureView = ((ActivityMainBinding) binding).cameraView;
        textureView.setCoverAspect(true);
        ((ActivityMainBinding) binding).filterImage.setClipToOutline(true);
        ((ActivityMainBinding) binding).filterImage.setOutlineProvider(new ClipOutlineProvider());
        // 预览尺寸变化时重设相机渲染尺寸，并把诊断条挪到预览左上
        textureView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> {
            // The render size goes to the camera only when the width or height actually changed
            // and both are positive; a move that keeps the size does nothing here.
            int w = r - l;
            if (w != (orr - ol) || b - t != ob - ot) {
                CameraController controller = camera;
                if (controller != null) {
                    int h = b - t;
                    if (w > 0 && h > 0) {
                        MultiCameraClient.ICamera current = controller.uvcCamera;
                        if (current != null) {
                            try {
                                current.setRenderSize(w, h);
                                controller.log("RS: " + w + "x" + h);
                            } catch (Exception ignored) { }
                        }
                    }
                }
            }
            ActivityMainBinding views = (ActivityMainBinding) binding;
            if (views != null && textureView != null) {
                View diag = views.tvDiag;
                // The diagnostic label is placed only when it shares the preview's parent, whose
                // params must then be FrameLayout ones; its margins are the preview's left and top
                // plus 10 dp, e.g. 30 px at density 3.
                if (diag.getParent() == textureView.getParent()) {
                    int left = textureView.getLeft();
                    int top = textureView.getTop();
                    int pad = (int) (getResources().getDisplayMetrics().density * 10.0f);
                    FrameLayout.LayoutParams diagParams = (FrameLayout.LayoutParams) diag.getLayoutParams();
                    diagParams.gravity = Gravity.TOP | Gravity.START;
                    diagParams.leftMargin = left + pad;
                    diagParams.topMargin = top + pad;
                    diag.setLayoutParams(diagParams);
                }
            }
            // Re-evaluating zoom here picks up orientation changes, since landscape is judged from
            // the new size.
            applyPreviewZoom();
        });
        // Syncs the tabs and buttons with the initial photoMode, which starts as photo.
        updateModeTabs();

        // 首次安装弹隐私协议
        if (!SPUtils.getInstance().getBoolean("private", false)) {
            // Until the "private" preference is true the camera waits. The callback handed to
            // PrivacyAgreeListener starts it 200 ms later through PrivacyAcceptTask. The dialog
            // cannot be dismissed with back or an outside tap.
            PrivacyDialogCallback callback = new PrivacyDialogCallback();
            Activity topActivity = ActivityUtils.getTopActivity();
            Dialog dialog = new Dialog(topActivity,
                    R.style.NormalDialogStyle);
            View view = View.inflate(ActivityUtils.getTopActivity(),
                    R.layout.dialog_privace, null);
            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvAgree = view.findViewById(R.id.tv_agreee);
            TextView tvUnagree = view.findViewById(R.id.tv_unAgree);
            tvAgree.setOnClickListener(new PrivacyAgreeListener(dialog, callback));
            tvUnagree.setOnClickListener(new PrivacyDisagreeListener(dialog));
            // 修改相关的样式
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String content = tvContent.getText().toString();
            ssb.append(new SpannableString(content));
            // The link span and the colour span both cover characters 55 to 61 of tv_content's
            // text, so these offsets must follow any change to that text; an end past its length
            // makes setSpan throw.
            ssb.setSpan(new PrivacyLinkSpan(MainActivity.this), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getColor(R.color.color_3965F8)), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // 移除点击后的背景色
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setText(ssb);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowHelper.applyStyle(window);
            WindowManager.LayoutParams params = window.getAttributes();
            // Dialog width is 65% of the screen width, e.g. 702 px on a 1080 px screen.
            params.width = (int) (ScreenUtils.getScreenWidth() * .65f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
        } else {
            // 已同意隐私：自动打开相机
            startCamera();
        }

        RequestManager manager = Glide.with((Context) host);
        // 获取相册缩略图：取最新一张照片
        String filePath = "";
        List<AlbumBean> beans;
        // From API 29 the public Movies and Pictures folders are scanned; below that, the app's
        // external files "vedio" and "pic" folders are. Only the photo list feeds the thumbnail.
        if (Build.VERSION.SDK_INT >= 29) {
            AlbumFiles.loadVideos(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getPath());
            beans = AlbumFiles.loadPhotos(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath());
        } else {
            File externalFilesDir = UVCKit.getAppContext().getExternalFilesDir(null);
            AlbumFiles.loadVideos(externalFilesDir + File.separator + "vedio");
            beans = AlbumFiles.loadPhotos(externalFilesDir + File.separator + "pic");
        }
        if (beans != null) {
            long lastTime = -1;
            // Keeps the entry with the greatest time; on a tie the earlier entry stays because the
            // comparison is strict.
            for (int i = 0; i < beans.size(); i++) {
                AlbumBean item = beans.get(i);
                long time = item.getTime();
                String path = item.getPath();
                if (time > lastTime) {
                    filePath = path;
                    lastTime = time;
                }
            }
        }
        // The placeholder and error drawable cover both the wait and a failed load.
        manager.load(filePath)
                .placeholder(R.drawable.ic_empty_photo)
                .error(R.drawable.ic_empty_photo)
                .into(((ActivityMainBinding) binding).filterImage);

        // Rotate placement runs before the floating buttons, so a saved "album" custom position
        // overrides the album box anchors just set.
        applyRotatePosition();
        layoutFloatingButtons();
        ActivityMainBinding views = (ActivityMainBinding) binding;
        views.ivSwitchCam.setOnClickListener(new CameraSwitchClickListener(this));
        views.ivScreenRatio.setOnClickListener(new RotateScreenClickListener(this));
        // Take photos
        views.ibtnCapture.setOnClickListener(new TakePhotoClickListener(this));
        // Recording
        views.ibtnRecording.setOnClickListener(new RecordVideoClickListener(this));
        views.filterImage.setOnClickListener(new MediaPermissionClickListener(this));

        views.ivAdjust.setOnClickListener(new ControlPanelToggleListener(this));
        views.tvAdjustClose.setOnClickListener(new PanelCloseClickListener(this));
        // Each adjustment bar gets its own fixed code, passed unchanged to CameraSeekBarListener,
        // which tells the bars apart.
        views.sbBrightness.setOnSeekBarChangeListener(new CameraSeekBarListener(this, Integer.MIN_VALUE + 1));
        views.sbContrast.setOnSeekBarChangeListener(new CameraSeekBarListener(this, Integer.MIN_VALUE + 2));
        views.sbSaturation.setOnSeekBarChangeListener(new CameraSeekBarListener(this, Integer.MIN_VALUE + 8));
        views.tvModePhoto.setOnClickListener(new PhotoModeClickListener(this));
        views.tvModeVideo.setOnClickListener(new VideoModeClickListener(this));

        views.ivSet.setOnClickListener(new OpenSettingsClickListener(this));
        // 分辨率选择
        views.ivResolutionRatio.setOnClickListener(new ResolutionClickListener(this));

        // 相机状态诊断条（show_diag 开关，默认关）
        views.tvDiag.setVisibility(SPUtils.getInstance().getBoolean("show_diag", false) ? View.VISIBLE : View.GONE);
        // Removing before posting keeps a single status loop, whichever of initView and onStart
        // queues it second.
        statusHandler.removeCallbacks(statusRunnable);
        statusHandler.postDelayed(statusRunnable, 1000);

        // 快门声
        try {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // One stream serves the shutter click; a failure while building the pool or loading
            // the sound is only logged and leaves shutterSoundId at 0.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1).setAudioAttributes(attrs).build();
            shutterSoundId = soundPool.load(this, R.raw.shutter, 1);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final void showCameraPermissionDenied() {
        // requestCameraPermission returns false only when the persisted denial flag is set, so the
        // toast appears only then; otherwise a request is made or the permission is already held.
        if (!requestCameraPermission())
            Toasty.normal(host, "相机权限已被拒绝，请到系统设置中开启").show();
    }

    public final void savePhoto(String path, boolean upscaled) {
        // 诊断：记录拍照后文件状态
        try { File pf = new File(path);
            // Logs whether the saved file exists and its length; the catch also covers a null
            // camera.
            camera.log("PIC: sdk" + Build.VERSION.SDK_INT + " exists=" + pf.exists() + " len=" + pf.length() + " up=" + upscaled);
        } catch (Exception e) {}
        // From Android Q the file is scanned in place. Before that it is copied into the public
        // Pictures folder under the same name, replacing any file of that name, and the copy is
        // scanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q+：通知媒体库刷新
            try { MediaScannerConnection.scanFile(host, new String[]{path}, new String[]{"image/jpeg"},
                    (p, uri) -> camera.log("SCAN: " + p + " -> " + uri));
            } catch (Exception e) {}
        } else {
            // <= P：复制到公共 Pictures 再刷新媒体库
            String pubPath = null;
            try {
                File src = new File(path);
                File dirPub = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), src.getName());
                try (java.io.FileInputStream fis = new java.io.FileInputStream(src);
                     java.io.FileOutputStream fos = new java.io.FileOutputStream(dirPub)) {
                    // 8 KB copy loop; read returns -1 at end of stream, which ends it.
                    byte[] buffer = new byte[8192]; int count;
                    while ((count = fis.read(buffer)) > 0) fos.write(buffer, 0, count);
                }
                pubPath = dirPub.getAbsolutePath();
            } catch (Throwable e) { e.printStackTrace(); }
            // pubPath stays null if any step of the copy threw; the fallback then decodes the file
            // and hands the bitmap to MediaSaveHelper, and warns the user if that reports failure
            // or throws.
            if (pubPath != null) {
                try { MediaScannerConnection.scanFile(host, new String[]{pubPath}, new String[]{"image/jpeg"}, null);
                } catch (Exception e) {}
            } else {
                // 兜底：直接写入系统相册
                boolean saved = false;
                try { saved = MediaSaveHelper.saveBitmap(host, BitmapFactory.decodeFile(path));
                } catch (Exception e) { e.printStackTrace(); }
                if (!saved) Toasty.warning(host, "照片系统相册转存失败（请检查存储权限）").show();
            }
        }
        // UI work is posted to the main looper, so it runs on the UI thread whatever thread called
        // savePhoto, and it is skipped once the activity is finishing or destroyed.
        new Handler(getMainLooper()).post(() -> {
            if (isFinishing() || isDestroyed()) return;
            Glide.with((Context) host).load(path)
                    .placeholder(R.drawable.ic_empty_photo).error(R.drawable.ic_empty_photo)
                    .into(((ActivityMainBinding) binding).filterImage);
            Toasty.normal(host, upscaled ? "拍照成功（低清已放大至≥1280×720）" : "拍照成功").show();
            // 缩略图脉冲
            try {
                final ImageView album = ((ActivityMainBinding) binding).filterImage;
                // Pulse: scale up to 1.35 over 110 ms, then PhotoFlashEndAction scales back to 1
                // over another 110 ms.
                album.animate().scaleX(1.35f).scaleY(1.35f).setDuration(110)
                        .withEndAction(new PhotoFlashEndAction(album)).start();
            } catch (Exception ex) { ex.printStackTrace(); }
        });
    }

    // 相机开启在隐私同意后执行
    public final void startCamera() {
        // Both the privacy branch of initView and PrivacyAcceptTask call here; only the first call
        // proceeds.
        if (cameraStarted) return;
        cameraStarted = true;

        textureView.setSurfaceTextureListener(surfaceListener);
        // The controller comes from getInstance; this activity installs itself, its texture view
        // and a state listener into it, and onDestroy clears them again.
        CameraController controller = CameraController.getInstance();
        camera = controller;
        controller.activity = this;
        controller.textureView = textureView;
        controller.listener = new CameraStateCallback();
        controller.initTime = SystemClock.elapsedRealtime();
        float factor;
        // The assignment inside the condition stores the bw_auto preference (default true) in the
        // controller. Auto mode starts at factor 1.0 and manual reads bandwidth_factor; either
        // result is capped at 1.0, so 1.5 becomes 1.0 while 0.6 stays.
        if (controller.bandwidthAuto = SPUtils.getInstance().getBoolean("bw_auto", true)) {
            factor = 1.0f;
        } else {
            factor = SPUtils.getInstance().getFloat("bandwidth_factor", 1.0f);
        }
        controller.bandwidthFactor = factor;
        if (factor > 1.0f) {
            controller.bandwidthFactor = 1.0f;
        }
        // When prefersVga is true the preview asks for 640x480; otherwise the controller keeps its
        // current preview size, and the target copies whichever applies.
        if (CameraController.prefersVga()) {
            controller.previewWidth = 640;
            controller.previewHeight = 480;
        }
        controller.targetWidth = controller.previewWidth;
        controller.targetHeight = controller.previewHeight;
        // Closing everything first drops any session left in the controller before the new client
        // is registered.
        controller.closeAll();
        controller.deviceCallback = new DeviceConnectCallback(controller);
        // 枚举 USB 设备并注册回调，检测到设备后自动请求连接
        controller.client = new MultiCameraClient(this, controller.deviceCallback);
        controller.client.register();
        controller.client.openDebug(true);
        // Devices already attached are requested at once instead of waiting for attach callbacks;
        // ids already in cameraMap are skipped so no device is registered twice, and each new one
        // sets the state to 1 before its request.
        List<UsbDevice> initDevices = controller.client.getDeviceList(new ArrayList<>());
        if (initDevices != null && !initDevices.isEmpty()) {
            controller.hasDevice = true;
            for (UsbDevice dev : initDevices) {
                if (dev == null) continue;
                if (controller.cameraMap.containsKey(dev.getDeviceId())) continue;
                controller.registerDevice(dev);
                controller.setState(1);
                controller.requestDevice(dev);
            }
        }
        // Re-arms startupCheck 800 ms out, replacing any check queued earlier.
        controller.handler.removeCallbacks(controller.startupCheck);
        controller.handler.postDelayed(controller.startupCheck, 800L);
        // The trigger clicks the capture button, so an external trigger goes through the same
        // listener as a tap.
        camera.captureTrigger = new Runnable() { @Override public void run() {
            // 复用拍照按钮，走完整拍照流程
            ((ActivityMainBinding) binding).ibtnCapture.performClick();
        } };

        // Seeds the controller with the current permission; onResume and the permission callbacks
        // keep it updated.
        camera.permissionGranted = hasCameraPermission();
        ((ActivityMainBinding) binding).linearConnectTips.setOnClickListener(v -> {
            if (camera == null) return;
            // A tap on the connect tips acts by controller state: state 3 is handled as missing
            // camera permission and state 4 as missing USB access; other states ignore the tap.
            int s = camera.state;
            if (s == 3) {
                // If the permission was granted in the meantime, the controller is told and the
                // device reselected. With the denial flag set, the app's settings page opens
                // instead, with a toast if it cannot start; otherwise a fresh request is made.
                if (EasyPermissions.hasPermissions(MainActivity.this, cameraPermissions())) {
                    camera.permissionGranted = true;
                    camera.reselectDevice();
                    return;
                }
                // 已被永久拒绝 → 引导到系统设置开启
                if (SPUtils.getInstance().getBoolean("perm_camera_denied", false)) {
                    try {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    } catch (Exception e) {
                        Toasty.normal(host, "请到系统设置授予相机权限").show();
                    }
                    return;
                }
                requestCameraPermission();
            } else if (s == 4) {
                // USB 未授权 → 重新枚举并请求 USB 授权
                camera.retryCount = 0;
                // retryCount restarts from zero; only the first listed device is requested, and an
                // empty list returns the state to 0.
                camera.log("RETRY:usb-perm");
                try {
                    List<UsbDevice> ds = camera.client != null
                            ? camera.client.getDeviceList(new ArrayList<>()) : null;
                    if (ds != null && !ds.isEmpty()) {
                        camera.setState(1);
                        camera.requestDevice(ds.get(0));
                    } else {
                        camera.setState(0);
                    }
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * The permission callbacks also call this, so it returns early once the activity is finishing
     * or destroyed.
     */
    public final void openAlbum() {
        if (isFinishing() || isDestroyed()) return;
        openActivity(AlbumActivity.class, null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The status loop, shutter pool and recording timer are stopped before the controller is
        // dismantled.
        statusHandler.removeCallbacks(statusRunnable);
        try { SoundPool sp = soundPool; if (sp != null) { sp.release(); soundPool = null; } } catch (Exception ignored) {}
        mainHandler.removeCallbacks(timerRunnable);
        if (camera != null) {
            // An active recording is stopped before closeAll; a throw there is ignored so the
            // teardown still completes.
            try { if (camera.recording) camera.stopRecording(); } catch (Throwable ignored) {}
            camera.closeAll();
            // The controller's links to this activity are cleared and its connection, frame, heal
            // and bandwidth counters reset before any later startCamera; frameCount goes to -1,
            // which the status text reads as waiting for a first frame.
            camera.listener = null; camera.activity = null; camera.textureView = null;
            camera.state = 0; camera.hasDevice = false; camera.surfaceReady = false; camera.deviceCallback = null; camera.retryCount = 0;
            camera.openAttempts = 0; camera.lastOpenTime = 0; camera.lastFrameTime = 0;
            camera.permissionGranted = false; camera.previewStarted = false; camera.firstFrameTime = 0; camera.frameCount = -1;
            camera.fpsWindowStart = 0; camera.fps = 0; camera.fpsFrameMark = 0; camera.stallCount = 0; camera.healCount = 0; camera.lastHealTime = 0;
            camera.lastRewindTime = 0; camera.bandwidthLevel = 0; camera.bandwidthStep = 0; camera.bandwidthCheckTime = 0; camera.lastBandwidthChange = 0; camera.rewindPending = false;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unless skipNewIntent is set, each new intent makes the controller pick a device again.
        if (skipNewIntent) return;
        if (camera != null) camera.reselectDevice();
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // Media denial is remembered, yet a pending album request still opens the album.
        if (requestCode == RC_MEDIA) {
            SPUtils.getInstance().put("perm_media_denied", true);
            if (pendingMediaPermission) { pendingMediaPermission = false; openAlbum(); }
            return;
        }
        if (requestCode == RC_CAMERA) {
            // A camera denial is persisted so requestCameraPermission stops asking, and a settings
            // dialog follows; a denial of storage permissions alone shows a toast only below API
            // 33.
            if (perms != null && perms.contains(Manifest.permission.CAMERA))
                SPUtils.getInstance().put("perm_camera_denied", true);
            if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
                PermissionSettings.showSettingsDialog(this);
            } else if (perms != null && !perms.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 33) return;
                Toasty.normal(host, "未授予存储权限，部分功能不可用").show();
            }
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting media clears the persisted flag and opens a pending album.
        if (requestCode == RC_MEDIA) {
            SPUtils.getInstance().put("perm_media_denied", false);
            if (pendingMediaPermission) { pendingMediaPermission = false; openAlbum(); }
            return;
        }
        if (requestCode != RC_CAMERA) return;
        if (camera == null) return;
        // A camera grant clears the persisted flag, marks the controller and reselects the device;
        // a grant of storage alone changes nothing.
        if (perms != null && perms.contains(Manifest.permission.CAMERA))
            SPUtils.getInstance().put("perm_camera_denied", false);
        if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
            camera.permissionGranted = true;
            camera.reselectDevice();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Placement and zoom are reapplied on every resume so preference changes show when the
        // screen returns.
        applyRotatePosition();
        applyPreviewZoom();
        layoutFloatingButtons();
        if (camera != null && cameraStarted) {
            // Permission is rechecked on each resume because it can change in system settings
            // while the screen is away.
            boolean granted = hasCameraPermission();
            if (!granted) {
                camera.permissionGranted = false;
                // 已永久拒绝 → 提示到系统设置开启
                boolean permanentlyDenied = SPUtils.getInstance().getBoolean("perm_camera_denied", false) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                // Permanently denied means the flag is set and the system would not show a
                // rationale; the settings dialog then opens once, guarded by rationaleShown. A new
                // request is made only when none is pending, no denial is persisted and a device
                // is present.
                if (permanentlyDenied) {
                    if (!rationaleShown) { rationaleShown = true; PermissionSettings.showSettingsDialog(this); }
                } else if (!permissionRequested && !SPUtils.getInstance().getBoolean("perm_camera_denied", false)
                        && camera.hasDevice) {
                    // 有设备时才请求权限
                    requestCameraPermission();
                }
            } else {
                camera.permissionGranted = true;
                permissionRequested = false;
                rationaleShown = false;
            }
            // ownUiLaunched is read and cleared in one step, so the rewind check is skipped for
            // exactly one resume.
            boolean own = camera.ownUiLaunched; camera.ownUiLaunched = false;
            if (own) {
                camera.log("RSM: own-ui skip");
            } else if (!camera.recording && camera.isConnected() && camera.uvcCamera != null
                    && !camera.rewindPending && camera.stopTime > 0) {
                // 后台超过 1s 回来：按冷却时间立即或延后重走预览
                long now = System.currentTimeMillis();
                // Both stop fields are cleared before the decision, so a resume with no new onStop
                // does not repeat it.
                long gap = now - camera.stopTime;
                long dFrames;
                // Frames counted while in the background, or -1 when onStop could not read a count
                // or the read fails now.
                if (camera.stopFrameCount >= 0) {
                    try { dFrames = camera.uvcCamera.getFrameCount() - camera.stopFrameCount; } catch (Exception ignored) { dFrames = -1; }
                } else {
                    dFrames = -1;
                }
                camera.stopTime = 0;
                camera.stopFrameCount = -1;
                // Only an absence of over one second leads to a rewind. cd is what remains of a 5
                // s cooldown since the last heal: 2000 ms since the heal gives cd 3000 and a
                // rewind posted after 3100 ms; 6000 ms gives -1000 and an immediate rewind.
                if (gap > 1000) {
                    long sec = gap / 1000;
                    camera.log("RSM-PROBE: cover" + sec + "s rw(+" + dFrames + "f)");
                    long cd = 5000 - (SystemClock.elapsedRealtime() - camera.lastHealTime);
                    if (cd > 0) {
                        camera.log("RSM-PROBE: cooldown " + cd + "ms \u2192 deferred rw");
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedRewindTask(camera), cd + 100);
                    } else {
                        camera.rewind("cover-stale(" + sec + "s," + dFrames + "f)");
                    }
                }
            }
            // The connect tips follow the connection state on each resume, and the recording time
            // label is hidden while disconnected.
            if (camera.isConnected()) ((ActivityMainBinding) binding).linearConnectTips.setVisibility(View.GONE);
            else {
                ((ActivityMainBinding) binding).linearConnectTips.setVisibility(View.VISIBLE);
                ((ActivityMainBinding) binding).tvTime.setVisibility(View.GONE);
            }
        }
        if (binding != null)
            ((ActivityMainBinding) binding).tvDiag.setVisibility(SPUtils.getInstance().getBoolean("show_diag", false)
                    ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Removing first keeps a single loop when initView has already posted one.
        statusHandler.removeCallbacks(statusRunnable);
        statusHandler.postDelayed(statusRunnable, 1000);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // 记录进入后台时间和帧计数，供 onResume 判断
        if (camera != null) { camera.stopTime = System.currentTimeMillis();
            // Records when the activity stopped and the camera's frame count at that moment (-1 if
            // unknown); onResume compares them to decide on a rewind.
            try { CameraUVC current = camera.uvcCamera; camera.stopFrameCount = current != null ? current.getFrameCount() : -1; } catch (Exception ignored) { camera.stopFrameCount = -1; } }
        // The status loop pauses while stopped; onStart posts it again.
        statusHandler.removeCallbacks(statusRunnable);
    }

    public final boolean requestCameraPermission() {
        // Returns true when the permissions are held or a request was started, and false only when
        // a denial was persisted, in which case nothing is asked.
        if (EasyPermissions.hasPermissions(this, cameraPermissions())) {
            return true;
        }
        if (SPUtils.getInstance().getBoolean("perm_camera_denied", false)) {
            return false;
        }
        // Marks the request so onResume does not start a second one before the result arrives.
        permissionRequested = true;
        requestAppPermissions(1, cameraPermissions(), RC_CAMERA);
        return true;
    }

    public final boolean hasCameraPermission() {
        // Same API 28 split as cameraPermissions, so the check matches what is requested.
        if (Build.VERSION.SDK_INT <= 28) {
            return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    public final void setPhotoMode(boolean photo) {
        CameraController controller = camera;
        // Mode changes are refused with a toast while recording; choosing the current mode does
        // nothing.
        if (controller != null && controller.recording) {
            Toasty.normal(host, "正在录制").show();
            return;
        }
        if (photoMode == photo) return;
        photoMode = photo;
        updateModeTabs();
    }

    public final void updateModeTabs() {
        ActivityMainBinding views = (ActivityMainBinding) binding;
        if (views == null) return;
        boolean photo = photoMode;
        TextView photoTab = views.tvModePhoto;
        // The selected tab gets black bold text on bg_mode_selected; the other gets translucent
        // white text (alpha 0x99) on a transparent background.
        photoTab.setTextColor(photo ? Color.BLACK : 0x99FFFFFF);
        photoTab.setTypeface(null, photo ? Typeface.BOLD : Typeface.NORMAL);
        photoTab.setBackgroundResource(photo ? R.drawable.bg_mode_selected : android.R.color.transparent);
        TextView videoTab = views.tvModeVideo;
        videoTab.setTextColor(photo ? 0x99FFFFFF : Color.BLACK);
        videoTab.setTypeface(null, photo ? Typeface.NORMAL : Typeface.BOLD);
        videoTab.setBackgroundResource(photo ? android.R.color.transparent : R.drawable.bg_mode_selected);
        // INVISIBLE rather than GONE keeps the hidden button's space, so the shown one does not
        // shift.
        views.ibtnCapture.setVisibility(photo ? View.VISIBLE : View.INVISIBLE);
        views.ibtnRecording.setVisibility(photo ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Handed to PrivacyAgreeListener in initView; execute returns null and defers startCamera by
     * 200 ms on the UI thread through PrivacyAcceptTask.
     */
    public final class PrivacyDialogCallback implements DelayedTask {
        @Override
        public final Object execute() {
            ThreadUtils.runOnUiThreadDelayed(new PrivacyAcceptTask(this), 200);
            return null;
        }
    }

    /** Starts the camera once the privacy notice was accepted. */
    public final class PrivacyAcceptTask implements Runnable {
        /**
         * The callback argument is not stored; the task only runs startCamera.
         */
        public PrivacyAcceptTask(PrivacyDialogCallback callback) {
        }

        @Override
        public void run() {
            startCamera();
        }
    }

    /**
     * Declares no methods, so each CameraStateListener method keeps its default implementation.
     */
    public final class CameraStateCallback implements CameraController.CameraStateListener { }

    /** 缩略图圆形裁剪。 */
    public static final class ClipOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // An oval filling the view bounds; with setClipToOutline in initView, the thumbnail is
            // clipped to a circle when square and to an ellipse otherwise.
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    }

    /** 缩略图脉冲结束后缩回原大小。 */
    private static final class PhotoFlashEndAction implements Runnable {
        private final ImageView view;

        PhotoFlashEndAction(ImageView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Returns the thumbnail to normal size after the 1.35 pulse.
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(110).start();
        }
    }
}
