/*
 * Forwards the USB client's four device events to CameraController. Attach registers the device
 * and requests it unless a camera is already open. Connect and detach go to connect and
 * disconnect, and a refused permission sets state 4.
 */
package usbcamera;

import android.hardware.usb.UsbDevice;

import com.jiangdg.ausbc.MultiCameraClient;

/** Hands the USB client's device events to the controller. */
public final class DeviceConnectCallback implements MultiCameraClient.DeviceCallback {
    private final CameraController controller;

    public DeviceConnectCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onAttach(UsbDevice device) {
        controller.hasDevice = true;
        if (!controller.cameraMap.containsKey(device.getDeviceId())) controller.registerDevice(device);
        // A second device plugged in while one is open is only registered, not requested.
        if (controller.isConnected()) return;
        controller.setState(1);
        controller.requestDevice(device);
    }

    @Override
    public void onDetach(UsbDevice device) {
        controller.disconnect(device);
    }

    @Override
    public void onConnect(UsbDevice device) {
        controller.connect(device);
    }

    @Override
    public void onCancel(UsbDevice device) {
        controller.log("USB permission refused: " + device.getDeviceName());
        controller.setState(4);
    }
}
