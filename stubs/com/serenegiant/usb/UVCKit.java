/*
 * Returns the application that utilcode's Utils holds.
 */
package com.serenegiant.usb;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for UVCKit's application-context holder (not served by the registries this build
 * reaches); utilcode already keeps the application, so this hands on to it.
 */
public final class UVCKit {
    private UVCKit() {
    }

    public static Context getAppContext() {
        return Utils.getApp();
    }
}
