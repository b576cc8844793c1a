/*
 * Maps animation progress to one smooth pulse that rises from 0 to 1, falls back to 0, then stays
 * at 0.
 */
package com.motorola.camera.ui.v3.interpolator;

import android.view.animation.Interpolator;

public class HeartbeatInterpolator implements Interpolator {

    private float mCycles;

    public HeartbeatInterpolator(final float cycles) {
        // Two full cycles plus the fractional part of the requested count
        mCycles = cycles % 1.0f + 2.0f;
    }

    @Override
    public float getInterpolation(final float input) {
        float x;
        // A quarter-period phase shift makes the output start at 0 when input is 0.
        x = 1 / ( 2 *mCycles);
        // One period is 2/mCycles; for cycles 0.5, mCycles is 2.5 and the output is 0 past input
        // 0.8.
        if (input > 2/ mCycles)
            return 0;
        return 0.5f * (float) Math.sin(mCycles * Math.PI * (input - x)) + 0.5f;
    }
}
