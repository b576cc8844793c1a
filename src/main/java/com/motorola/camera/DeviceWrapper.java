/*
 * Lazily creates one shared Device on first request, guarded by the class lock.
 */
package com.motorola.camera;

public class DeviceWrapper {

    private static Device sDevice;

    public static synchronized Device getDevice() {
        if (sDevice == null) {
            sDevice = new Device();
        }
        return sDevice;
    }
}
