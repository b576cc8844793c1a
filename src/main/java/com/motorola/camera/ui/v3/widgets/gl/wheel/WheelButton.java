/*
 * Pairs a shape-drawing behavior picked from the button's position with a tap-state drawing
 * behavior picked from its type, and forwards sizing and drawing to them. addDrawBehavior has to
 * be called first, because setDimensions, getSize, getOriginOffset and draw all call through the
 * shape behavior, which stays unset until then.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.motorola.camera.settings.AppSettings;

/**
 * Combines the drawing behavior of a shape and how to draw a tap status.
 */
public class WheelButton {

    private WheelButtonFactory.WHEEL_BUTTON mWheelButton;

    private ButtonDrawBehavior mButtonDrawBehavior;
    private ButtonTapDrawBehavior mButtonTapDrawBehavior;

    public void addDrawBehavior(WheelButtonFactory.WHEEL_BUTTON wheelButton, AppSettings.SETTING setting) {
        mWheelButton = wheelButton;

        // START and END share one behavior class and differ only in the boolean flag passed to it;
        // MID gets its own class.
        switch (wheelButton.mPosition) {
            case START:
                mButtonDrawBehavior = new EndButtonDrawBehavior(true);
                break;
            case MID:
                mButtonDrawBehavior = new RegularButtonDrawBehavior();
                break;
            case END:
                mButtonDrawBehavior = new EndButtonDrawBehavior(false);
                break;
        }

        // The same setting is handed to whichever tap behavior is built, so the tap layer draws
        // for that setting.
        switch (wheelButton.mType) {
            case LIST:
                mButtonTapDrawBehavior = new ShowOptionsTapDrawBehavior(setting);
                break;
            case TOGGLE:
                mButtonTapDrawBehavior = new OnOffButtonTapDrawBehavior(setting);
                break;
        }
    }

    public void setDimensions(float innerStartAngle, float outerStartAngle,
            float innerArcAngleLength, float outerArcAngleLength, float innerRadius,
            float outerRadius, float offset, float originXOffset) {
        mButtonDrawBehavior.setOffset(offset);
        mButtonDrawBehavior.setDimensions(innerStartAngle, outerStartAngle, innerArcAngleLength,
                outerArcAngleLength, innerRadius, outerRadius,
                originXOffset);
    }

    public Point getSize() {
        return mButtonDrawBehavior.getSize();
    }

    public PointF getOriginOffset() {
        return mButtonDrawBehavior.getOriginOffset();
    }

    public WheelButtonFactory.WHEEL_BUTTON getWheelButton() {
        return mWheelButton;
    }

    /**
     * Draws the shape first so the tap-state layer paints over it; that layer is given the shape
     * behavior and the on flag, and without a tap behavior only the shape appears.
     */
    public void draw(Canvas canvas, boolean on) {
        mButtonDrawBehavior.draw(canvas);

        if (mButtonTapDrawBehavior != null) {
            mButtonTapDrawBehavior.draw(canvas, mButtonDrawBehavior, on, false);
        }
    }
}
