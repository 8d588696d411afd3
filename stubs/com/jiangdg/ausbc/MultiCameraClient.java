/*
 * Lists the devices UsbManager reports that count as video (class 14 or 239, a class in
 * extraClasses, or any interface of class 14). After register, it passes attach, detach and
 * permission broadcasts to DeviceCallback; attaches of other devices are dropped, while every
 * detach is passed on. A permission already held connects at once without a broadcast.
 * CameraRequest clamps the bandwidth factor to 0.1 to 1.0, so 1.5 becomes 1.0.
 */
package com.jiangdg.ausbc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the USB camera library's client (a device library, not rebuilt). It lists the UVC
 * devices that the system UsbManager reports, forwards the system's attach and detach broadcasts,
 * and asks the USB permission through UsbManager; the answer arrives as a broadcast of
 * ACTION_USB_PERMISSION carrying UsbManager.EXTRA_PERMISSION_GRANTED.
 */
public class MultiCameraClient {
    public static final String ACTION_USB_PERMISSION = "com.jiangdg.ausbc.USB_PERMISSION";
    private static final int USB_CLASS_VIDEO = 14;
    private static final int USB_CLASS_MISC = 239;

    private final Context context;
    private final DeviceCallback callback;
    private final UsbManager usbManager;
    private boolean debug;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (debug) Log.d("MultiCameraClient", action + " " + device.getDeviceName());
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (isUvc(device, null)) callback.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                callback.onDetach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    callback.onConnect(device);
                } else {
                    callback.onCancel(device);
                }
            }
        }
    };

    public MultiCameraClient(Context context, DeviceCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        if (registered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    public void unRegister() {
        if (!registered) return;
        context.unregisterReceiver(receiver);
        registered = false;
    }

    public void openDebug(boolean debug) {
        this.debug = debug;
    }

    /** The attached UVC devices; extraClasses names further USB device classes to accept. */
    public List<UsbDevice> getDeviceList(List<Integer> extraClasses) {
        List<UsbDevice> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (isUvc(device, extraClasses)) result.add(device);
        }
        return result;
    }

    /** Connects at once when the permission is held, else asks the system for it. */
    public void requestPermission(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            callback.onConnect(device);
            return;
        }
        Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, device.getDeviceId(), answer,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            usbManager.requestPermission(device, pending);
        } catch (RuntimeException e) {
            // No USB service to show the dialog: the answer never comes, as when it is left open.
            Log.w("MultiCameraClient", "requestPermission: " + e);
        }
    }

    private static boolean isUvc(UsbDevice device, List<Integer> extraClasses) {
        int deviceClass = device.getDeviceClass();
        if (deviceClass == USB_CLASS_VIDEO || deviceClass == USB_CLASS_MISC) return true;
        if (extraClasses != null && extraClasses.contains(deviceClass)) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == USB_CLASS_VIDEO) return true;
        }
        return false;
    }

    /** What the client reports about devices: attach, detach, permission granted or refused. */
    public interface DeviceCallback {
        void onAttach(UsbDevice device);

        void onDetach(UsbDevice device);

        void onConnect(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    /** The result of a still or video capture. */
    public interface CaptureCallback {
        default void onBegin() {
        }

        void onError(String error);

        void onComplete(String path);
    }

    /** The size a camera is asked to preview at, and the share of the USB bandwidth it may take. */
    public static class CameraRequest {
        private final int previewWidth;
        private final int previewHeight;
        private final float bandwidthFactor;
        private boolean resolutionLocked;

        public CameraRequest(int previewWidth, int previewHeight, float bandwidthFactor) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.bandwidthFactor = Math.max(0.1f, Math.min(1.0f, bandwidthFactor));
        }

        public float getBandwidthFactor() {
            return bandwidthFactor;
        }

        public int getPreviewWidth() {
            return previewWidth;
        }

        public int getPreviewHeight() {
            return previewHeight;
        }

        public void setResolutionLocked(boolean locked) {
            resolutionLocked = locked;
        }
    }

    /** One opened camera. */
    public abstract static class ICamera {
        protected CameraRequest request;

        public CameraRequest getCameraRequest() {
            return request;
        }

        public abstract void setRenderSize(int width, int height);

        public abstract void captureImage(CaptureCallback callback, String path);
    }
}
