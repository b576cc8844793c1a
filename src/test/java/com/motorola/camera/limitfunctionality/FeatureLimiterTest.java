/*
 * Follows FeatureLimiter across power-save changes. While started in power-save mode, it limits
 * face detection and video stabilization, and it lifts the limit when the mode ends. After stop,
 * switching power save on leaves BRIGHTNESS unlimited. A new start then limits it at once, without
 * any further broadcast.
 */
package com.motorola.camera.limitfunctionality;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureLimiterTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Sets the shadow PowerManager's mode, broadcasts the mode-change intent, then idles the main
     * looper so registered receivers run before the next assert.
     */
    private void powerSaveModeChanged(boolean on) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsPowerSaveMode(on);
        mContext.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batterySaverLimitsFeaturesWhileTheLimiterRuns() {
        powerSaveModeChanged(true);
        // start is called after power save is already on, so the limits seen next come from start
        // reading the current mode.
        FeatureLimiter.start();
        assertTrue(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION));
        assertTrue(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION));
        // no handler covers JUST_SHOOT
        assertFalse(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.JUST_SHOOT));

        powerSaveModeChanged(false);
        assertFalse(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION));

        // stopped (an extra stop is harmless): mode changes are no longer followed
        FeatureLimiter.stop();
        // The second stop in a row must not throw.
        FeatureLimiter.stop();
        powerSaveModeChanged(true);
        assertFalse(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.BRIGHTNESS));

        // the next start applies the current mode at once
        FeatureLimiter.start();
        assertTrue(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.BRIGHTNESS));
        // Stopping at the end leaves the static limiter no longer following mode changes.
        FeatureLimiter.stop();
    }
}
