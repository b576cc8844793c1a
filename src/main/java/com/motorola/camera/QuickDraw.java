/*
 * Runs as a started, sticky service that listens to a device camera-activation sensor, found by
 * reflecting on a Sensor constant name. The sensor is used only while the quick draw setting is on
 * and the platform's own camera-launch gesture is not configured. Each start command re-reads
 * settings, migrates to the platform gesture the first time it appears, and starts or stops the
 * sensor; if the sensor ends up unregistered, the service stops itself. User foreground and
 * background broadcasts rerun that check or stop the sensor. Static helpers report whether either
 * gesture exists and read or write the platform gesture's secure setting, where 0 means enabled.
 * The sensor listener only logs.
 */
package com.motorola.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.settings.QuickDrawImplSetting;
import com.motorola.camera.settings.QuickDrawSetting;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class QuickDraw extends Service {
    private static final String TAG = QuickDraw.class.getSimpleName();

    public static final String SENSOR_CAMERA_ACTIVATE = "TYPE_CAMERA_ACTIVATE";

    /**
     * A preference key read directly in checkUpgradeToAndroidGesture(), defaulting to true when
     * absent.
     */
    private static final String SETTING_QUICK_DRAW = "com.motorola.camera.settings.QuickDrawSetting";

    /**
     * -1 marks both an unresolved sensor constant and an unset framework gesture config.
     */
    private static final int TYPE_NO_SENSOR = -1;

    /**
     * These three name a framework integer resource looked up in the "android" package.
     */
    private static final String FW_WIGGLE_SENSOR                  = "config_cameraLaunchGestureSensorType";
    private static final String FW_WIGGLE_SENSOR_TYPE             = "integer";
    private static final String FW_WIGGLES_SENSOR_PKG             = "android";
    public static final String SETTING_CAMERA_GESTURE = "camera_gesture_disabled";

    private CameraSensor mQuickDrawSensor;

    @Override
    public void onCreate() {
        super.onCreate();
        mQuickDrawSensor = new CameraSensor(SENSOR_CAMERA_ACTIVATE, mQuickDrawSensorListener);
        // Records whether the device has any sensor of the reflected type.
        mQuickDrawSensor.mSupported = !getSensorsForType(mQuickDrawSensor.mType).isEmpty();

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        // Registered here and unregistered in onDestroy(); the two calls must stay paired.
        registerReceiver(mUserSwitchReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Util.VERBOSE) {
            Log.v(TAG, "starting service");
        }
        updateService();
        // START_STICKY asks the system to restart the service after it is killed, which runs
        // updateService() again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Util.VERBOSE) {
            Log.v(TAG, "stopping service");
        }
        unregisterReceiver(mUserSwitchReceiver);
        stopSensor(mQuickDrawSensor);
    }

    private void updateService() {
        CameraApp instance = CameraApp.getInstance();
        QuickDrawSetting quickDrawSetting = instance.getSettings().getQuickDrawSetting();

        // Refresh quickdraw setting value from preferences
        quickDrawSetting.getPersistBehavior().performRead(quickDrawSetting);
        checkUpgradeToAndroidGesture();
        /* The Moto sensor is only used when the setting is on and android's own wiggle gesture
           is not available; otherwise it is stopped. */
        if (!isAndroidGestureAvailable(instance) && quickDrawSetting.getValue()) {
            startSensor(mQuickDrawSensor);
        } else {
            stopSensor(mQuickDrawSensor);
        }

        // Reached with nothing registered when the setting is off, the platform gesture exists, or
        // no sensor was found; the service then has no work and stops.
        if (!mQuickDrawSensor.mRegistered) {
            stopSelf();
        }
    }

    private void checkUpgradeToAndroidGesture() {
        CameraApp instance = CameraApp.getInstance();
        QuickDrawImplSetting quickDrawImplSetting = instance.getSettings().getQuickDrawImplSetting();
        quickDrawImplSetting.getPersistBehavior().performRead(quickDrawImplSetting);
        // Reads the raw stored preference; an absent value counts as quick draw on, so nothing is
        // disabled.
        Boolean quickDrawPref = CameraApp.getInstance().getPreferences().getBoolean(SETTING_QUICK_DRAW,
                true);

        // Runs once, the first time android's wiggle gesture is found available
        if (!quickDrawImplSetting.getValue() && isAndroidGestureAvailable(instance)) {
            if (Util.DEBUG) {
                Log.d(TAG, "Android wiggle gesture is now available");
            }
            quickDrawImplSetting.setValue(true);

            // Carry an "off" quick draw preference over to android's gesture
            if (!quickDrawPref && isAndroidGestureEnabled(instance)) {
                if (Util.DEBUG) {
                    Log.d(TAG, "disabling android's wiggle Gesture");
                }
                // Writes 1 to the platform's gesture setting, which turns that gesture off.
                setAndroidGesture(instance, false);
            }
        }
    }

    private void startSensor(CameraSensor sensor) {
        // Returns early so the same listener is never registered twice.
        if (sensor.mRegistered) {
            return;
        }
        if (!getSensorsForType(sensor.mType).isEmpty()) {
            if (Util.VERBOSE) {
                Log.v(TAG, "registering listener for " + sensor.mType);
            }
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor internalSensor = sm.getDefaultSensor(getSensorTypeInt(sensor.mType));
            sm.registerListener(sensor.mListener, internalSensor, SensorManager.SENSOR_DELAY_UI);
            sensor.mRegistered = true;
        } else {
            // With no sensor found, mRegistered stays false, so updateService() goes on to stop
            // the service.
            sensor.mSupported = false;
        }
    }

    private void stopSensor(CameraSensor sensor) {
        if (sensor.mRegistered) {
            if (Util.VERBOSE) {
                Log.v(TAG, "unregister listener for " + sensor.mType);
            }
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensor.mListener);
            sensor.mRegistered = false;
        }
    }

    private static int getSensorTypeInt(String type) {
        int sensorType = TYPE_NO_SENSOR;

        try {
            Field field = Sensor.class.getDeclaredField(type);
            // Reads the static int constant of that name from Sensor; if the field does not exist,
            // the method falls through to return -1.
            sensorType = field.getInt(null);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", illegal argument");
            }
        } catch (NoSuchFieldException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", does not exist");
            }
        } catch (IllegalAccessException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", illegal access");
            }
        }

        return sensorType;
    }

    private static List<Sensor> getSensorsForType(String type) {
        List<Sensor> sensors = Collections.emptyList();
        int sensorType = getSensorTypeInt(type);

        // An unresolved type returns the empty list without querying the SensorManager.
        if (sensorType > TYPE_NO_SENSOR) {
            CameraApp instance = CameraApp.getInstance();
            SensorManager sm = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
            sensors = sm.getSensorList(sensorType);
        }

        return sensors;
    }

    public static boolean isGestureAvailable(Context context) {
        return (isAndroidGestureAvailable(context) || isMotGestureAvailable(SENSOR_CAMERA_ACTIVATE));
    }

    public static boolean isMotGestureAvailable(String sensorName) {
        return !getSensorsForType(sensorName).isEmpty();
    }

    public static boolean isAndroidGestureAvailable(Context context) {
        int gestureEvent = TYPE_NO_SENSOR;
        Resources resources = context.getResources();
        // getIdentifier() returns 0 when the resource does not exist, which leaves the result as
        // not available.
        int sensorTypeResId = resources.getIdentifier(FW_WIGGLE_SENSOR, FW_WIGGLE_SENSOR_TYPE,
                FW_WIGGLES_SENSOR_PKG);
        if (sensorTypeResId != 0) {
            gestureEvent = resources.getInteger(sensorTypeResId);
            if (Util.DEBUG) {
                Log.d(TAG, FW_WIGGLE_SENSOR + ": " + gestureEvent);
            }
        }
        // Available only when the resource exists and its value is not -1.
        return (gestureEvent != TYPE_NO_SENSOR);
    }

    public static boolean isAndroidGestureEnabled(Context context) {
        // A missing setting defaults to 0, which counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), SETTING_CAMERA_GESTURE, 0) == 0;
    }

    public static void setAndroidGesture(Context context, boolean enabled) {
        if (!isAndroidGestureAvailable(context)) {
            return;
        }
        // Maps enabled to 0 and disabled to 1; on devices without the platform gesture this writes
        // nothing.
        Settings.Secure.putInt(context.getContentResolver(), SETTING_CAMERA_GESTURE, enabled ? 0 : 1);
    }

    // Internal system sensor observation
    private class CameraSensor {
        public String mType;
        public SensorEventListener mListener;
        /**
         * Lets startSensor() and stopSensor() be called repeatedly without double registering or
         * unregistering.
         */
        public boolean mRegistered;
        public boolean mSupported = true;

        CameraSensor(String type, SensorEventListener listener) {
            mType = type;
            mListener = listener;
        }
    }

    // Camera sensor data source
    private SensorEventListener mQuickDrawSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Util.DEBUG) {
                Log.d(TAG, "sensor changed: " + event.sensor.getName() + ", completed: " + event.values[0]
                        + ", duration: " + event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // ignore.
        }
    };

    private BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, which matches neither branch and is ignored.
            String action = (intent == null) ? null : intent.getAction();
            if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
                // Coming to the foreground reruns the full check, which may register the sensor
                // again or stop the service.
                updateService();
            } else if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
                // Going to the background only drops the sensor; the service keeps running until
                // the next update.
                stopSensor(mQuickDrawSensor);
            }
        }
    };
}
