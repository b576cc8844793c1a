/*
 * Checks what CameraButtonIntentReceiver starts for the camera key broadcast, the start action and
 * the instant-on key broadcast. receive calls onReceive directly, runs the main looper, and
 * returns the next started activity, or null when none was started. instantOnWithReadings first
 * registers proximity and light sensors, then feeds one reading of each after the broadcast, so
 * the receiver's pocket check decides.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CameraButtonIntentReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private Intent receive(Intent intent) {
        new CameraButtonIntentReceiver().onReceive(mApp, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means the receiver started nothing.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void cameraKeyAndGestureStartCamera() {
        Intent started = receive(new Intent(Intent.ACTION_CAMERA_BUTTON));
        assertEquals("com.motorola.camera.Camera", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(started.hasCategory(CameraButtonIntentReceiver.CATEGORY_QUICK_LAUNCH));
        // assertEquals on the whole flag set means no flag other than NEW_TASK and CLEAR_TOP may
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                started.getFlags());
        // Receiving the camera key also records in the preferences that instant-on is available.
        assertTrue(new PreferenceSettings(mApp).getBoolean("pref_instant_on_available_key", false));

        started = receive(new Intent("motorola.camera.intent.action.START"));
        assertEquals("com.motorola.camera.Camera", started.getComponent().getClassName());
        // Unlike the camera key, the start action carries the quick-launch category.
        assertTrue(started.hasCategory(CameraButtonIntentReceiver.CATEGORY_QUICK_LAUNCH));
    }

    private Intent instantOn() {
        return new Intent("android.intent.action.CAMERA_BUTTON_INSTANT_ON").putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
    }

    private Intent instantOnWithReadings(float proximity, float light) {
        SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSm = shadowOf(sm);
        Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensors are added before onReceive, so the receiver finds them when it registers its
        // listeners.
        shadowSm.addSensor(prox);
        shadowSm.addSensor(lightSensor);

        new CameraButtonIntentReceiver().onReceive(mApp, instantOn());
        // light is only listened to once proximity reads near
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(prox).setValues(new float[] {proximity, 0, 0}).build(), prox);
        // Light is sent after proximity because of the order noted above; sent first, the light
        // reading would be lost.
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lightSensor).setValues(new float[] {light, 0, 0}).build(), lightSensor);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void instantOnInPocketHoldsTheCameraBack() {
        // near and dark: in a pocket
        assertNull(instantOnWithReadings(0f, 10f));
    }

    @Test
    public void instantOnOutOfPocketStartsCamera() {
        // 5 cm is not near
        Intent started = instantOnWithReadings(5f, 0f);
        assertTrue(started.hasCategory(CameraButtonIntentReceiver.CATEGORY_QUICK_LAUNCH));
    }

    @Test
    public void instantOnWithoutSensorsStartsAndDisabledKeyDoesNot() {
        // This test adds no sensors, and each Robolectric test starts with fresh system services,
        // so instant-on starts the camera at once.
        assertTrue(receive(instantOn()).hasCategory(CameraButtonIntentReceiver.CATEGORY_QUICK_LAUNCH));

        // commit writes synchronously, so the very next receive already reads the key as disabled
        // and starts nothing.
        new PreferenceSettings(mApp).getGlobal().edit().putString("pref_instant_on_key", "disabled")
                .commit();
        assertNull(receive(instantOn()));
    }
}
