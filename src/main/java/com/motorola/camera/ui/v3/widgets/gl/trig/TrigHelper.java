/*
 * Converts an angle in degrees into points: either a polar offset from a source point, or a
 * rotation of a point about the origin.
 */
package com.motorola.camera.ui.v3.widgets.gl.trig;

import android.graphics.PointF;

public class TrigHelper {

    /**
     * @param source Source point.
     * @param distance Distance.
     * @param angle In degrees.
     * @return New position.
     */
    public static PointF getPosition(PointF source, float distance, float angle) {
        double rad = Math.toRadians(angle);
        PointF p = new PointF();
        p.set(source.x + (float) (distance * Math.cos(rad)),
                source.y - (float) (distance * Math.sin(rad)));
        return p;
    }

    /**
     * Rotates about the origin with the standard rotation matrix. For example, (1,0) at 90 degrees
     * becomes about (0,1).
     */
    public static PointF getPositionAfterRotation(PointF dest, float angle) {
        double radAngle = Math.toRadians(angle);
        float x = (float) (dest.x * Math.cos(radAngle) - dest.y * Math.sin(radAngle));
        float y = (float) (dest.y * Math.cos(radAngle) + dest.x * Math.sin(radAngle));
        return new PointF(x, y);
    }
}
