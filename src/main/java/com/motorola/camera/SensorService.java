/*
 * Keeps two hardware sensors registered while the service runs: a quick-draw sensor whose events
 * are passed to the app's analytics as a quick start time, and a stow sensor whose last reading is
 * kept in a static flag that other code reads through isStowed(). Each start command, and each
 * return of the user to the foreground, goes through handleIntent. handleIntent reloads the
 * quick-draw setting and the stowed-sensor feature flag, starts or stops each sensor, and adds or
 * drops a screen on/off receiver. The service stops itself once nothing is left to listen to.
 * Sensors are looked up by reflecting on Sensor field names, so a type the platform lacks is
 * simply marked unsupported.
 */
package com.motorola.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.motorola.camera.settings.QuickDrawSetting;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class SensorService extends Service {
    public static final String SENSOR_CAMERA_ACTIVATE = "TYPE_CAMERA_ACTIVATE";
    public static final String SENSOR_STOWED = "TYPE_STOWED";

    private static final String TAG = SensorService.class.getSimpleName();

    private static final int TYPE_NO_SENSOR = -1;
    /**
     * Minimum gap between quick-draw events that reach analytics; a later event is dropped until
     * more than this many milliseconds have passed since the last accepted one.
     */
    private static final long WAIT_BETWEEN_EVENTS = 3000; // milliseconds

    /**
     * Static so isStowed() can be read without a service instance; every path that stops the stow
     * sensor also resets it to false.
     */
    private static boolean sStowed = false;

    private CameraSensor mQuickDrawSensor;
    private CameraSensor mStowSensor;
    private boolean mReceiverRegistered = false;
    /**
     * Holds the time of the last accepted event only, so dropped events do not extend the wait.
     */
    private long mLastSensorEventTime = 0;

    private SensorEventListener mQuickDrawSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long systemTime = System.currentTimeMillis();
            // Example: events at T, T+2000 and T+3500 give T accepted, T+2000 dropped (2000 is not
            // over 3000) and T+3500 accepted. Starting from 0 lets the first event through.
            if (systemTime - mLastSensorEventTime > WAIT_BETWEEN_EVENTS) {
                mLastSensorEventTime = systemTime;
                // The second value of the event is cut to a whole number before it is recorded.
                CameraApp.getInstance().getAnalytics()
                        .setQuickStartTime(Float.valueOf(event.values[1]).longValue());
            }
        }
    };

    private SensorEventListener mStowedListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only a reading of exactly 1 counts as stowed; any other value clears the flag.
            sStowed = event.values[0] == 1;
        }
    };

    /**
     * Per-sensor bookkeeping: mRegistered guards against registering or unregistering twice, and
     * mSupported is cleared once no hardware sensor of mType is found.
     */
    private class CameraSensor {
        public String mType;
        public boolean mRegistered;
        public SensorEventListener mListener;
        public boolean mSupported = true;

        CameraSensor(String type, SensorEventListener sensorEventListener) {
            mType = type;
            mListener = sensorEventListener;
        }
    }

    /**
     * Registered only by handleIntent, while the stowed feature is on and the sensor is supported,
     * so the stow sensor runs only while the screen is on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                startSensor(mStowSensor);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopSensor(mStowSensor);
                sStowed = false;
            }
        }
    };

    private BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
                // handleIntent works from the stored setting and the feature flag rather than from
                // the intent, so a null intent is enough to restore both sensors for the returning
                // user.
                handleIntent(null);
            } else if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
                // Only the quick-draw sensor is dropped here; the stow sensor stays under the
                // screen receiver's control.
                stopSensor(mQuickDrawSensor);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mQuickDrawSensor = new CameraSensor(SENSOR_CAMERA_ACTIVATE, mQuickDrawSensorListener);
        mStowSensor = new CameraSensor(SENSOR_STOWED, mStowedListener);

        // An empty list covers both a Sensor field that does not exist and a device with no such
        // sensor.
        mQuickDrawSensor.mSupported = !getSensorsForType(mQuickDrawSensor.mType).isEmpty();
        mStowSensor.mSupported = !getSensorsForType(mStowSensor.mType).isEmpty();

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        // Registered for the whole life of the service and removed unconditionally in onDestroy.
        registerReceiver(mUserSwitchReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        handleIntent(intent);
        // Asks the system to recreate the service after it is killed; handleIntent does not read
        // its intent, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUserSwitchReceiver);
        // The flag mirrors whether mReceiver is registered, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            unregisterReceiver(mReceiver);
        }
        stopSensor(mQuickDrawSensor);
        stopSensor(mStowSensor);
        sStowed = false;
    }

    private void handleIntent(Intent intent) {

        QuickDrawSetting setting = CameraApp.getInstance().getSettings().getQuickDrawSetting();
        // Reloads the persisted value first so getValue() reflects the latest stored choice.
        setting.getPersistBehavior().performRead(setting);

        if (!setting.getValue()) {
            stopSensor(mQuickDrawSensor);
        } else {
            startSensor(mQuickDrawSensor);
        }

        //handle stowed sensor
        boolean stowEnabled = FeatureConfig
                .getBoolean(R.string.feature_stowed_sensor, R.bool.pref_camera_feature_stowed_sensor_default);
        if (stowEnabled) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // Matches the sensor to the current screen state, because the screen receiver only
            // reacts to later changes.
            if (pm.isScreenOn()) {
                startSensor(mStowSensor);
            } else {
                stopSensor(mStowSensor);
                sStowed = false;
            }

            // The flag keeps the receiver from being registered twice when handleIntent runs
            // again.
            if (mStowSensor.mSupported && !mReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mReceiverRegistered = true;
                registerReceiver(mReceiver, filter);
            }
        } else {
            if (mReceiverRegistered) {
                mReceiverRegistered = false;
                unregisterReceiver(mReceiver);
            }
            stopSensor(mStowSensor);
            sStowed = false;
        }

        // startSensor leaves mRegistered false for an unsupported sensor, so with the setting off,
        // or the sensor absent, and no screen receiver, nothing is left for the service to do.
        if (!mQuickDrawSensor.mRegistered && !mReceiverRegistered) {
            stopSelf();
        }
    }

    private void startSensor(CameraSensor sensor) {
        // Does nothing if the listener is already registered, so repeated start calls add no
        // duplicate listeners.
        if (!sensor.mRegistered) {
            List<Sensor> sensorList = getSensorsForType(sensor.mType);
            if (!sensorList.isEmpty()) {
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor s = sensorManager.getDefaultSensor(getSensorTypeInt(sensor.mType));
                // Only the platform's default sensor of the type is used, even when the list holds
                // several.
                sensorManager.registerListener(sensor.mListener, s, SensorManager.SENSOR_DELAY_UI);
                sensor.mRegistered = true;
            } else {
                sensor.mSupported = false;
            }
        }
    }

    private void stopSensor(CameraSensor sensor) {
        if (sensor.mRegistered) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Removes this listener from every sensor it was registered on.
            sensorManager.unregisterListener(sensor.mListener);
            sensor.mRegistered = false;
        }
    }

    /**
     * Reads a static int constant of the given name from Sensor; a missing name, or a field that
     * is not an int, leaves the result at TYPE_NO_SENSOR.
     */
    private static int getSensorTypeInt(String type) {
        int sensorType = TYPE_NO_SENSOR;
        try {
            Field field = Sensor.class.getDeclaredField(type);
            sensorType = field.getInt(null);
        } catch (IllegalArgumentException | NoSuchFieldException | IllegalAccessException ignored) {
        }
        return sensorType;
    }

    private static List<Sensor> getSensorsForType(String type) {
        List<Sensor> sensorList = Collections.emptyList();
        int sensorType = getSensorTypeInt(type);
        // Any type value from 0 up is queried; -1 yields an empty list without touching
        // SensorManager.
        if (sensorType > TYPE_NO_SENSOR) {
            // Uses the application instance rather than the service, which lets static callers
            // such as isSensorSupported run with no service alive.
            SensorManager sensorManager = (SensorManager) CameraApp.getInstance()
                    .getSystemService(SENSOR_SERVICE);
            sensorList = sensorManager.getSensorList(sensorType);
        }
        return sensorList;
    }

    /**
     * Returns the last stow reading; it is false while the screen is off, after the service is
     * destroyed, or when the feature is disabled.
     */
    public static boolean isStowed() {
        return sStowed;
    }

    public static boolean isSensorSupported(String sensor) {
        return !getSensorsForType(sensor).isEmpty();
    }
}
