/*
 * Gives every Robolectric test a fresh app and helpers that drive MainActivity and a simulated USB
 * camera. resetApp runs before each test. It wipes the saved settings, drops the CameraController
 * singleton and restores the camera's size list, so no test inherits another's state. Activities
 * opened through launch are recorded and taken down after the test. Each USB helper first updates
 * the shadow UsbManager, then sends the system broadcast, then runs the main looper. That way a
 * receiver that queries the manager sees the new state, and its posted work has run before the
 * helper returns.
 */
package com.fenlerix.ruilishi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.camera.CameraUVC;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import databinding.ActivityMainBinding;
import usbcamera.CameraController;

/** Shared set-up: clean settings and controller, a stand-in UVC device, the main looper's clock. */
public abstract class AppTestSupport {
    /**
     * Every controller opened by launch, in launch order; closeActivities walks it, and a test can
     * reach the first activity's controller through get(0).
     */
    protected final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void resetApp() {
        // The host's part: Android creates the manifest's providers at start, Robolectric on demand.
        Robolectric.buildContentProvider(UtilsFileProvider.class).create();
        // Passing true commits the wipe at once, before the activity launched next reads its
        // settings.
        SPUtils.getInstance().clear(true);
        // Set through reflection because the field is private and static; with it null, no
        // controller from an earlier test carries over.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        // A new mutable list every test, since a test may replace it. The 720/712 and 480/472
        // pairs are the sizes the direct/side switch alternates between.
        CameraUVC.deviceSizes = new ArrayList<>(Arrays.asList("1280x720", "1280x712", "640x480", "640x472", "320x240"));
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : launched) {
            // Controllers whose activity is already destroyed are skipped, so each one is taken
            // down at most once.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends android.app.Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller.get();
    }

    /** MainActivity after the privacy notice was accepted before, with the camera permission held. */
    protected MainActivity launchMain() {
        // With this flag stored, the privacy dialog is not shown, as PrivacyStartTest's second
        // launch checks.
        SPUtils.getInstance().put("private", true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        return launch(MainActivity.class);
    }

    protected static ActivityMainBinding views(MainActivity activity) {
        // The binding field is not declared as ActivityMainBinding, so it is cast here.
        return (ActivityMainBinding) activity.binding;
    }

    /** A UVC camera as the system's UsbManager lists it. */
    protected static UsbDevice uvcDevice() {
        try {
            // The serial-reader interface is hidden from the SDK, so it is looked up by name; the
            // proxy answers every call with null.
            Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
            Object noSerial = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                    (proxy, method, args) -> null);
            // Arguments are matched to the hidden constructor by type and order, so a wrong count
            // or type fails here at run time. The empty configuration array gives the device no
            // configurations.
            return ReflectionHelpers.callConstructor(UsbDevice.class,
                    ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                    ClassParameter.from(int.class, 0x0c45), ClassParameter.from(int.class, 0x6366),
                    ClassParameter.from(int.class, 239), ClassParameter.from(int.class, 2),
                    ClassParameter.from(int.class, 1),
                    ClassParameter.from(String.class, "Maker"), ClassParameter.from(String.class, "USB Camera"),
                    ClassParameter.from(String.class, "1.0"),
                    ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                    ClassParameter.from(serialReader, noSerial),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, true));
        } catch (ClassNotFoundException e) {
            // If the hidden interface is missing on the SDK under test, the test fails instead of
            // going on with no device.
            throw new AssertionError(e);
        }
    }

    /** Plugs the device in as the system does: listed by UsbManager, then the attach broadcast. */
    protected static UsbDevice plugIn(boolean usbPermission) {
        // A new device object on each call; keep the returned one to unplug it or answer its
        // permission later.
        UsbDevice device = uvcDevice();
        // The flag decides what UsbManager reports as this device's permission; false leaves the
        // app to ask for it.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, usbPermission);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Zero milliseconds runs only the tasks that are already due, such as the receiver's
        // reaction to the broadcast.
        idle(0);
        return device;
    }

    protected static void unplug(UsbDevice device) {
        // Done in the reverse order of plugIn: removed from the manager first, so a receiver that
        // queries finds it gone.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(0);
    }

    /** The system's answer to a USB permission request. */
    protected static void answerUsbPermission(UsbDevice device, boolean granted) {
        // The shadow permission is updated before the broadcast, so a hasPermission check inside
        // the receiver agrees with the extra.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
        // This is the broadcast the camera library's permission request waits on.
        app().sendBroadcast(new Intent(MultiCameraClient.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle(0);
    }

    /** Runs the main looper's clock forward. */
    protected static void idle(long millis) {
        // Moves the looper's clock forward and runs every task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work that a background thread posts to the main looper. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for the background thread, then runs 10 ms of
        // looper time. 500 rounds allow about 5 s of each.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // Checked again after the loop, because the last round may have been the one that met the
        // condition.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
