/*
 * Checks the triangle solver's four cases against known triangles and the law of sines, and checks
 * the trig helper's screen-space moves. A 3-4-5 right triangle, a 30-60-90 triangle and an obtuse
 * side-angle-side case each pin down exact angles or side ratios.
 */
package com.motorola.camera.ui.v3.widgets.gl.trig;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriangleSolverTest {

    @Test
    public void sideSideSideGivesTheAnglesOfARightTriangle() {
        TriangleSolver.Result r = TriangleSolver.solveSideSideSide(3, 4, 5);
        // For sides 3, 4 and 5, asin(3/5) is 36.87 degrees and asin(4/5) is 53.13, which leaves 90
        // for the angle opposite the longest side.
        assertEquals(36.87, r.mAngleA, 0.01);
        assertEquals(53.13, r.mAngleB, 0.01);
        assertEquals(90, r.mAngleC, 1e-9);
    }

    @Test
    public void sideAngleSideSolvesTheObtuseAngleFromTheAngleSum() {
        // c is much longer than a, so C is obtuse; asin alone would give its acute twin
        TriangleSolver.Result r = TriangleSolver.solveSideAngleSide(10, 20, 3);
        // Law of cosines with sides 10 and 3 around the 20 degree angle: the third side squared is
        // 100 + 9 - 2·10·3·cos 20.
        double b = Math.sqrt(9 + 100 - 60 * Math.cos(Math.toRadians(20)));
        assertEquals(b, r.mSideB, 1e-9);
        assertEquals(180, r.mAngleA + r.mAngleB + r.mAngleC, 1e-9);
        // Each side over the sine of its opposite angle must give the same ratio. Sine cannot tell
        // an angle from its supplement, so the angle sum above is what rules out the acute twin.
        double ratio = r.mSideB / Math.sin(Math.toRadians(r.mAngleB));
        assertEquals(ratio, r.mSideC / Math.sin(Math.toRadians(r.mAngleC)), 1e-6);
        assertEquals(ratio, r.mSideA / Math.sin(Math.toRadians(r.mAngleA)), 1e-6);
    }

    @Test
    public void angleAngleSideAndAngleSideAngleUseTheLawOfSines() {
        // Angles 30 and 60 with side 1 give the 1 : √3 : 2 triangle, so C is 90, b is √3 and c is
        // 2.
        TriangleSolver.Result aas = TriangleSolver.solveAngleAngleSide(30, 60, 1);
        assertEquals(90, aas.mAngleC, 1e-9);
        assertEquals(Math.sqrt(3), aas.mSideB, 1e-9);
        assertEquals(2, aas.mSideC, 1e-9);
        // With 30 and 60 degrees and the included side 2, that side is opposite the right angle,
        // so a is 1 and b is √3.
        TriangleSolver.Result asa = TriangleSolver.solveAngleSideAngle(30, 2, 60);
        assertEquals(1, asa.mSideA, 1e-9);
        assertEquals(Math.sqrt(3), asa.mSideB, 1e-9);
    }

    @Test
    public void trigHelperMovesUpOnAYDownScreenAndRotatesCounterclockwise() {
        // Moving 5 at 90 degrees from (10, 10) reaches (10, 5): y shrinks, because screen y grows
        // downward.
        PointF p = TrigHelper.getPosition(new PointF(10, 10), 5, 90);
        assertEquals(10, p.x, 1e-5);
        assertEquals(5, p.y, 1e-5);
        PointF r = TrigHelper.getPositionAfterRotation(new PointF(1, 0), 90);
        assertEquals(0, r.x, 1e-6);
        assertEquals(1, r.y, 1e-6);
    }
}
