/*
 * Builds a TimerComponent inside a Robolectric activity on a RotateImageView that carries the
 * timer count id, then destroys it. SoundPool releases are counted through a custom shadow that
 * @Config installs for this class. Exactly one release is expected.
 */
package com.motorola.camera.ui.v2.uicomponents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.SoundPool;

import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The timer's sounds are let go when the UI that made it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimerComponentTest.CountingSoundPool.class)
public class TimerComponentTest {

    @Implements(SoundPool.class)
    public static class CountingSoundPool extends ShadowSoundPool {
        /**
         * Static because each SoundPool gets its own shadow instance, and the test reads the total
         * across all of them.
         */
        static int sReleased;

        @Implementation
        public void release() {
            // Only counts the call. The parent release is not called.
            sReleased++;
        }
    }

    @Test
    public void destroyReleasesTheSoundPool() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RotateImageView count = new RotateImageView(activity);
        count.setId(R.id.autotimer_count);
        TimerComponent timer = new TimerComponent(count, event -> true);

        timer.destroy();

        assertEquals(1, CountingSoundPool.sReleased);
    }
}
