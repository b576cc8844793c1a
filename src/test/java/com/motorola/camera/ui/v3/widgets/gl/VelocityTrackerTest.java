/*
 * Checks that the velocity tracker starts at zero and averages only its ten newest samples. The
 * early 1000 is pushed out, which leaves ten samples of 30 over 15, averaging 2.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VelocityTrackerTest {

    @Test
    public void averagesOnlyTheLastTenSamples() {
        VelocityTracker tracker = new VelocityTracker();
        assertEquals(0f, tracker.getAveragedVelocity(), 0f);
        tracker.addVelocity(1000f, 1);
        for (int i = 0; i < 10; i++) {
            tracker.addVelocity(30f, 15);
        }
        assertEquals(2f, tracker.getAveragedVelocity(), 1e-6f);
    }
}
