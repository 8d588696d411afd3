/*
 * Plays one local video full screen: inflateBinding supplies the activity_vedio layout as the
 * screen's root, then initView finds its VideoView, attaches playback controls and starts the file
 * named by the "path" extra.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenlerix.ruilishiv.R;

import base.BaseActivity;
import viewbase.LayoutBinding;

/** Plays the video whose path arrives under the extra "path". */
public class VedioActivity extends BaseActivity {
    public VideoView videoView;

    @Override
    public LayoutBinding inflateBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_vedio, null, false);
        // The binding only hands back the inflated root, so views are looked up by id afterwards.
        return () -> root;
    }

    @Override
    public void initView() {
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
