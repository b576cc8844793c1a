package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;

/**
 * A {@link ButtonDrawBehavior} that defines how to draw a button with a anti-clockwise boundary
 * and without a clockwise boundary.
 */
public class AntiCWRegularBoundaryCWNoBoundaryButtonDrawBehavior extends RegularButtonDrawBehavior {

    protected final int GULF_WIDTH = 4;

    /**
     * Only sets up the clockwise boundary coordinates; no clockwise boundary
     * line is drawn.
     *
     * @param canvas where the boundary would be drawn
     */
    @Override
    protected void drawClockwiseBoundary(Canvas canvas) {
        // The clockwise corner coordinates are still computed because drawInside and drawShadow
        // read them. Skipping this call would leave the values from the previous draw.
        super.setupCWParams();
    }
}
