/*
 * Stores the cover-aspect flag, which nothing reads, so sizing stays TextureView's.
 */
package com.jiangdg.ausbc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the USB camera library's preview view (a device library, not rebuilt): a plain
 * TextureView that keeps the cover-aspect setting the app gives it.
 */
public class AspectRatioTextureView extends TextureView {
    private boolean coverAspect;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverAspect(boolean cover) {
        coverAspect = cover;
        requestLayout();
    }
}
