package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;

/**
 * Button draw behavior with a regular clockwise border
 * and without any anticlockwise borders
 *
 */
public class AntiCWNoBoundaryCWRegularBoundaryButtonDrawBehavior extends RegularButtonDrawBehavior {
    protected final int GULF_WIDTH = 4;

    public AntiCWNoBoundaryCWRegularBoundaryButtonDrawBehavior() {
    }

    @Override
    protected void drawAntiClockwiseBoundary(Canvas canvas) {
        //no boundary drawn, only compute the anti-clockwise positions
        super.setupAntiCWParams();
    }
}
