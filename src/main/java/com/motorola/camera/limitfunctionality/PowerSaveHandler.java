/*
 * Limits features while Android battery saver is on. start registers a receiver for power-save
 * mode changes on the application context. On start and on each broadcast, processEvent reads
 * PowerManager.isPowerSaveMode and passes the result to FeatureLimiter.limitFeatures under this
 * handler's name, which in turn sets this handler's flag. While battery saver is on, the five
 * features in FEATURES are reported as limited.
 */
package com.motorola.camera.limitfunctionality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.EnumSet;

public class PowerSaveHandler extends LimiterHandler {
    /** Used by the Log Cat utility soo that the user can filter logs generate by this class. */
    private static final String TAG = PowerSaveHandler.class.getSimpleName();

    /**
     * JUST_SHOOT is left out of this set, so this handler never limits it.
     */
    private static final EnumSet<FeatureLimiter.FeatureType> FEATURES = EnumSet.of(
            FeatureLimiter.FeatureType.VIDEO_STABILIZATION,
            FeatureLimiter.FeatureType.BRIGHTNESS,
            FeatureLimiter.FeatureType.ALWAYS_AWARE,
            FeatureLimiter.FeatureType.FACE_DETECTION,
            FeatureLimiter.FeatureType.MULTI_SHOT_RATE
    );

    /**
     * This field is read when the object is constructed, so CameraApp's instance must already
     * exist before the FeatureLimiter singleton is first created.
     */
    private PowerManager mPowerManager = (PowerManager) CameraApp.getInstance()
            .getSystemService(Context.POWER_SERVICE);

    private BatterySaverReceiver mBatterySaverReceiver = null;

    public class BatterySaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Util.VERBOSE) Log.v(TAG, "power save mode changed to " + mPowerManager.isPowerSaveMode());

            processEvent();
        }
    }

    @Override
    void start() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        mBatterySaverReceiver = new BatterySaverReceiver();
        CameraApp.getInstance().registerReceiver(mBatterySaverReceiver, intentFilter);

        // The broadcast fires only when the mode changes, so the current state is read right after
        // registering in order to start with the correct flag.
        processEvent();
    }

    @Override
    void stop() {
        // The null check makes repeated stop calls harmless. Without it, a second
        // unregisterReceiver with the same receiver would throw IllegalArgumentException.
        if (mBatterySaverReceiver != null) {
            CameraApp.getInstance().unregisterReceiver(mBatterySaverReceiver);
            mBatterySaverReceiver = null;
        }
    }

    @Override
    public void processEvent() {
        if(Util.VERBOSE) Log.v(TAG, "power save mode is " + mPowerManager.isPowerSaveMode());
        FeatureLimiter.limitFeatures(getName(), mPowerManager.isPowerSaveMode());
    }

    @Override
    String getName() {
        // This must return the same key that FeatureLimiter's constructor stored, so that
        // limitFeatures(getName(), ...) reaches this handler.
        return TAG;
    }

    @Override
    EnumSet<FeatureLimiter.FeatureType> getFeatures() {
        return FEATURES;
    }
}
