/*
 * Decides from sensors whether the phone is in a pocket when an activity is about to launch. If it
 * is not, the given intent is started, with a vibration first when one is set; if it is, the
 * launch is recorded as skipped. detect registers a sensor found by its exact name, or else the
 * proximity sensor, and adds the light sensor only after proximity reads near. Readings set
 * acquired and data flags, which the listener turns into a DETECT_COMPLETE message. Timeouts,
 * setDelay and the no-sensor cases all resolve through MainHandler, which unregisters the sensors
 * and drops every queued message, so the first message handled decides the result.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class InPocketDetector {

    private static final String TAG = "InPocket";

    /**
     * A reading at or below this many lux counts as dark.
     */
    private static final float LIGHT_DARK_THRESHOLD = 10.0f;

    /**
     * A proximity reading strictly below this many cm counts as near.
     */
    private static final float PROX_NEAR_THRESHOLD = 5.0f;

    /**
     * Handler message codes. DETECT_COMPLETE takes its result from the sensor flags;
     * DETECT_TIMEOUT takes it from the message's Boolean, or else from mDefaultAction.
     */
    private static final int DETECT_COMPLETE = 1;

    private static final int DETECT_TIMEOUT = 2;

    private SensorManager mSensorManager = null;

    private Sensor mProxSensor = null;

    private Sensor mLightSensor = null;

    private Sensor mInPocketSensor = null;

    /**
     * Type reported by the named sensor, matched against each event's type in the listener. It is
     * 0 until that sensor is found.
     */
    private int mInPocketSensorType = 0;

    /**
     * The Acquired flags record that a sensor has reported, and the Data flags that its reading
     * pointed to being in a pocket. detect resets all four.
     */
    private boolean mLightAcquired = false;

    private boolean mLightData = false;

    private boolean mProxAcquired = false;

    private boolean mProxData = false;

    /**
     * Result used when a timeout message carries no Boolean.
     */
    private boolean mDefaultAction = false;

    /**
     * Set by detect and cleared by performAction. A null context makes performAction skip the
     * launch.
     */
    private Context mContext = null;

    private Intent mIntent = null;

    private Vibrator mVibrator = null;

    /**
     * Passed to Vibrator.vibrate as a length in milliseconds.
     */
    private int mVibratorLength = 0;

    private Handler mHandler = new MainHandler();

    public interface Callback {
        public void onDetection(boolean inPocket);
    }

    private boolean isClose(float value) {
        return value < PROX_NEAR_THRESHOLD;
    }

    private boolean isDark(float value) {
        return value <= LIGHT_DARK_THRESHOLD;
    }

    /**
     * Launches mIntent only when the phone is not in a pocket and a context is still held;
     * otherwise the launch is recorded as skipped. In both cases the result is reported and
     * mContext is cleared.
     */
    private void performAction(boolean inPocket) {
        if (Util.DEBUG) {
            Log.d(TAG, "sensor data received: " + inPocket);
        }

        if (inPocket || mContext == null) {
            BlurCheckin.getInstance().setCameraNotLaunched(mIntent);
        } else {
            if (mVibrator != null) {
                mVibrator.vibrate(mVibratorLength);
            }
            mContext.startActivity(mIntent);
        }
        mContext = null;
        BlurCheckin.getInstance().setInPocketDetected(inPocket);
    }

    /**
     * Starts one detection. When no usable sensor or sensor manager exists, it queues an immediate
     * timeout so the handler still resolves the request.
     */
    public void detect(Context context, Intent intent) {
        if (Util.DEBUG) {
            Log.d(TAG, "detection started");
        }

        mContext = context;
        mIntent = intent;
        mLightAcquired = false;
        mLightData = false;
        mProxAcquired = false;
        mProxData = false;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            Iterator<Sensor> deviceSensorsIter = deviceSensors.iterator();
            while (deviceSensorsIter.hasNext()) {
                Sensor curr = deviceSensorsIter.next();
                // The first sensor with this exact name wins, and the proximity and light path is
                // then skipped.
                if ("CT406 In Pocket sensor".equals(curr.getName())) {
                    mInPocketSensor = curr;
                    mInPocketSensorType = curr.getType();

                    mSensorManager.registerListener(
                            mSensorEventListener, mInPocketSensor, SensorManager.SENSOR_DELAY_UI);
                    if (Util.VERBOSE) {
                        Log.v(TAG, "in pocket sensor registered");
                    }
                    break;
                }
            }

            if (mInPocketSensor == null) {
                List<Sensor> proxSensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
                if (!proxSensors.isEmpty()) {
                    mProxSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
                List<Sensor> lightSensors = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
                if (!lightSensors.isEmpty()) {
                    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                }

                // Only proximity is registered here. Light is registered from the listener once
                // proximity reads near, and a positive result needs readings from both.
                if (mProxSensor != null && mLightSensor != null) {
                    mSensorManager.registerListener(
                            mSensorEventListener, mProxSensor, SensorManager.SENSOR_DELAY_UI);
                    if (Util.VERBOSE) {
                        Log.v(TAG, "prox sensor registered");
                    }
                } else {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "sensors not available");
                    }

                    // An empty timeout message resolves to mDefaultAction.
                    mHandler.sendEmptyMessage(DETECT_TIMEOUT);
                }
            }
        } else {
            if (Util.VERBOSE) {
                Log.d(TAG, "sensor manager not available");
            }

            mHandler.sendEmptyMessage(DETECT_TIMEOUT);
        }
    }

    /**
     * mDefaultAction is set before detect runs, so an immediate no-sensor timeout from detect also
     * resolves to deflt. The delayed message then supplies deflt if the sensors have not answered
     * within timeout ms. deflt is unboxed, so it must not be null.
     */
    public void detect(Context context, Intent intent, int timeout, Boolean deflt) {
        mDefaultAction = deflt;
        detect(context, intent);
        Message message = Message.obtain();
        message.what = DETECT_TIMEOUT;
        message.obj = deflt;
        mHandler.sendMessageDelayed(message, timeout);
    }

    SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            int eventType = event.sensor.getType();
            if (Util.VERBOSE) {
                Log.v(TAG, "sensor event: " + event.sensor.getName() + ": " + eventType
                        + ": " + event.values[0] + ", " + event.values[1] + ", "
                        + event.values[2]);
            }

            if (eventType == Sensor.TYPE_LIGHT) {
                // A bright reading resolves at once as not in a pocket, because mLightData stays
                // false. A second complete message sent below is harmless, since the handler
                // removes queued messages.
                if (isDark(event.values[0])) {
                    mLightData = true;
                } else {
                    mHandler.sendEmptyMessage(DETECT_COMPLETE);
                }
                mLightAcquired = true;
            } else if (eventType == Sensor.TYPE_PROXIMITY) {
                // Only the first proximity reading counts. A far reading resolves at once as not
                // in a pocket; a near reading brings in the light sensor.
                if (!mProxAcquired) {
                    if (isClose(event.values[0])) {
                        mProxData = true;
                        mSensorManager.registerListener(mSensorEventListener,
                                mLightSensor, SensorManager.SENSOR_DELAY_UI);
                    } else {
                        mHandler.sendEmptyMessage(DETECT_COMPLETE);
                    }
                    mProxAcquired = true;
                }
            } else if (eventType == mInPocketSensorType) {
                // The named sensor answers both questions in one event: a first value of 1 means
                // in a pocket, and any other value means not.
                if (event.values[0] == 1) {
                    mProxData = true;
                    mLightData = true;
                }
                mLightAcquired = true;
                mProxAcquired = true;
            }

            // Example: proximity 0 (near) followed by light 3 lux (dark) sets both data flags, so
            // the handler gets true and the intent is not launched.
            if (mLightAcquired && mProxAcquired) {
                mHandler.sendEmptyMessage(DETECT_COMPLETE);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Unregisters whatever is registered and nulls the sensor fields so the next detect
            // starts fresh. It then drops queued messages so that a later timeout or a duplicate
            // complete cannot act a second time.
            if (mLightSensor != null) {
                mSensorManager.unregisterListener(mSensorEventListener, mLightSensor);
                mLightSensor = null;
            }
            if (mProxSensor != null) {
                mSensorManager.unregisterListener(mSensorEventListener, mProxSensor);
                mProxSensor = null;
            }
            if (mInPocketSensor != null) {
                mSensorManager.unregisterListener(
                        mSensorEventListener, mInPocketSensor);
                mInPocketSensor = null;
            }

            mHandler.removeMessages(DETECT_COMPLETE);
            mHandler.removeMessages(DETECT_TIMEOUT);

            switch (msg.what) {
                case DETECT_TIMEOUT:
                    // Empty timeout messages carry no result; fall back to the default
                    performAction(msg.obj != null ? (Boolean) msg.obj : mDefaultAction);
                    break;
                // DETECT_COMPLETE reports in a pocket only when both dark and near were seen.
                default:
                    performAction(mLightData && mProxData);
                    break;
            }
        }
    };

    public void setDelay(int delay) {
        // Forces a result from the current flags after delay ms. Flags not yet set read as not in
        // a pocket.
        mHandler.sendEmptyMessageDelayed(DETECT_COMPLETE, delay);
    }

    public void setVibration(Context context, int duration) {
        // Makes every later launch vibrate for duration ms first.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mVibratorLength = duration;
    }

}
