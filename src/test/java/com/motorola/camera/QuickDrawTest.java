/*
 * Robolectric test that both gesture services give up on a platform without the sensor they need.
 * Each service is created and sent one start command, and then its shadow reports whether it
 * called stopSelf.
 */
package com.motorola.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickDrawTest {

    private static boolean stopsItself(Class<? extends Service> serviceClass) {
        // Flags 0 and start id 1 stand for the first start of the service.
        Service service = Robolectric.buildService(serviceClass).create().startCommand(0, 1).get();
        return shadowOf(service).isStoppedBySelf();
    }

    @Test
    public void gestureServicesStopWithoutAGestureSensor() {
        // the platform has no camera-activate (or stowed) sensor type: nothing is listened to
        assertFalse(QuickDraw.isGestureAvailable(CameraApp.getInstance()));
        assertTrue(stopsItself(QuickDraw.class));
        assertTrue(stopsItself(SensorService.class));
        assertFalse(SensorService.isStowed());
    }
}
