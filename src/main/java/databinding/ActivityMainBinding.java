/*
 * Holds the main screen's views as final fields, so callers reach them without repeated lookups.
 * The constructor only stores what it is given, so each field is exactly the view passed in its
 * slot, and nothing is checked for null. CameraController.setState writes the connection tip into
 * tvConnectTip and shows linearConnectTips. The album test taps filterImage to reach the album.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jiangdg.ausbc.widget.AspectRatioTextureView;

import viewbase.LayoutBinding;

/** Views of activity_main, in the order MainActivity.inflateBinding looks them up. */
public final class ActivityMainBinding implements LayoutBinding {
    /**
     * The layout's top view, returned by getRoot.
     */
    public final ConstraintLayout rootView;
    public final FrameLayout albumThumbBox;
    public final AspectRatioTextureView cameraView;
    /**
     * A tap here starts the media-permission check that leads to AlbumActivity, as AlbumTest
     * shows.
     */
    public final ImageView filterImage;
    public final ImageButton ibtnCapture;
    public final ImageButton ibtnRecording;
    public final ImageButton ivAdjust;
    public final ImageButton ivResolutionRatio;
    public final ImageButton ivScreenRatio;
    public final ImageButton ivSet;
    public final ImageButton ivSwitchCam;
    /**
     * Made visible by CameraController.setState for every state that has a tip, which is every
     * state except 2.
     */
    public final LinearLayout linearConnectTips;
    public final LinearLayout panelAdjust;
    public final LinearLayout relativeSet;
    public final SeekBar sbBrightness;
    public final SeekBar sbContrast;
    public final SeekBar sbSaturation;
    public final LinearLayout segMode;
    public final TextView tvAdjustClose;
    /**
     * Receives the current state's text from CameraController.TIPS.
     */
    public final TextView tvConnectTip;
    public final TextView tvDiag;
    public final TextView tvModePhoto;
    public final TextView tvModeVideo;
    public final TextView tvTime;
    public final View viewFlash;

    /**
     * Many parameters share a type (seven ImageButtons, six TextViews, four LinearLayouts, three
     * SeekBars), so a swapped argument still compiles. The caller must pass the views in exactly
     * this order.
     */
    public ActivityMainBinding(ConstraintLayout rootView, FrameLayout albumThumbBox,
            AspectRatioTextureView cameraView, ImageView filterImage, ImageButton ibtnCapture,
            ImageButton ibtnRecording, ImageButton ivAdjust, ImageButton ivResolutionRatio,
            ImageButton ivScreenRatio, ImageButton ivSet, ImageButton ivSwitchCam,
            LinearLayout linearConnectTips, LinearLayout panelAdjust, LinearLayout relativeSet,
            SeekBar sbBrightness, SeekBar sbContrast, SeekBar sbSaturation, LinearLayout segMode,
            TextView tvAdjustClose, TextView tvConnectTip, TextView tvDiag, TextView tvModePhoto,
            TextView tvModeVideo, TextView tvTime, View viewFlash) {
        this.rootView = rootView;
        this.albumThumbBox = albumThumbBox;
        this.cameraView = cameraView;
        this.filterImage = filterImage;
        this.ibtnCapture = ibtnCapture;
        this.ibtnRecording = ibtnRecording;
        this.ivAdjust = ivAdjust;
        this.ivResolutionRatio = ivResolutionRatio;
        this.ivScreenRatio = ivScreenRatio;
        this.ivSet = ivSet;
        this.ivSwitchCam = ivSwitchCam;
        this.linearConnectTips = linearConnectTips;
        this.panelAdjust = panelAdjust;
        this.relativeSet = relativeSet;
        this.sbBrightness = sbBrightness;
        this.sbContrast = sbContrast;
        this.sbSaturation = sbSaturation;
        this.segMode = segMode;
        this.tvAdjustClose = tvAdjustClose;
        this.tvConnectTip = tvConnectTip;
        this.tvDiag = tvDiag;
        this.tvModePhoto = tvModePhoto;
        this.tvModeVideo = tvModeVideo;
        this.tvTime = tvTime;
        this.viewFlash = viewFlash;
    }

    /**
     * Gives LayoutBinding callers the top ConstraintLayout rather than any inner view.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
