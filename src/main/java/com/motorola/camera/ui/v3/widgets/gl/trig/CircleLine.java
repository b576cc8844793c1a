package com.motorola.camera.ui.v3.widgets.gl.trig;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a line meets a circle.
 */
public class CircleLine {

    /**
     * @param pointA a point on the line
     * @param pointB another point on the line
     * @param center centre of the circle
     * @param radius radius of the circle
     * @return the points where the line through A and B crosses the circle: none, one (tangent)
     *         or two
     */
    public static List<PointF> getCircleLineIntersectionPoint(PointF pointA, PointF pointB,
            PointF center, float radius) {
        float baX = pointB.x - pointA.x;
        float baY = pointB.y - pointA.y;
        float caX = center.x - pointA.x;
        float caY = center.y - pointA.y;

        // Points on the line are A + t * (B - A); put them in the circle's equation and solve
        // a * t^2 - 2 * bBy2 * t + c = 0.
        float a = baX * baX + baY * baY;
        float bBy2 = baX * caX + baY * caY;
        float c = caX * caX + caY * caY - radius * radius;

        float pBy2 = bBy2 / a;
        float q = c / a;

        float disc = pBy2 * pBy2 - q;
        List<PointF> result = new ArrayList<PointF>(2);
        if (disc < 0) {
            return result;
        }
        float tmpSqrt = (float) Math.sqrt(disc);
        float abScalingFactor1 = -pBy2 + tmpSqrt;
        float abScalingFactor2 = -pBy2 - tmpSqrt;

        result.add(new PointF(pointA.x - baX * abScalingFactor1, pointA.y - baY * abScalingFactor1));
        if (disc == 0) {
            return result;
        }
        result.add(new PointF(pointA.x - baX * abScalingFactor2, pointA.y - baY * abScalingFactor2));
        return result;
    }

    /**
     * @return the intersection nearest to reference, null if there is none
     */
    public static PointF chooseClosestIntersection(List<PointF> intersections, PointF reference) {
        PointF closest = null;
        float closestDistance = Float.MAX_VALUE;
        for (PointF point : intersections) {
            float d = distance(point, reference);
            if (d < closestDistance) {
                closestDistance = d;
                closest = point;
            }
        }
        return closest;
    }

    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
