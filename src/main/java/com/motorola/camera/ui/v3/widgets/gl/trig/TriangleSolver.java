/*
 * Solves the missing sides and angles of a triangle from three known parts, using the law of
 * sines, the law of cosines and the 180-degree angle sum. Side a lies opposite angle A, and
 * likewise for b and c. All angles are in degrees, and parts a method does not solve stay 0 in the
 * Result.
 */
package com.motorola.camera.ui.v3.widgets.gl.trig;

/**
 * Helper class to solve the unknown parts of triangles.
 */
public class TriangleSolver {

    /**
     * For angles A and B and side a, with A = 30, B = 60 and a = 1: C is 90, b = sin60 * (1 /
     * sin30) ≈ 1.732, and c = 1 / 0.5 = 2.
     */
    public static Result solveAngleAngleSide(double aA, double aB, double sA) {
        Result r = new Result();
        r.mAngleA = aA;
        r.mAngleB = aB;
        r.mSideA = sA;
        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        r.mSideB = Math.sin(Math.toRadians(r.mAngleB))
                * (r.mSideA / Math.sin(Math.toRadians(r.mAngleA)));
        r.mSideC = Math.sin(Math.toRadians(r.mAngleC))
                * (r.mSideA / Math.sin(Math.toRadians(r.mAngleA)));
        return r;
    }

    /**
     * Side c lies between angles A and B, and both other sides are scaled by c / sin C.
     */
    public static Result solveAngleSideAngle(double aA, double sC, double aB) {
        Result r = new Result();
        r.mAngleA = aA;
        r.mAngleB = aB;
        r.mSideC = sC;
        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        r.mSideB = Math.sin(Math.toRadians(r.mAngleB))
                * (r.mSideC / Math.sin(Math.toRadians(r.mAngleC)));
        r.mSideA = Math.sin(Math.toRadians(r.mAngleA))
                * (r.mSideC / Math.sin(Math.toRadians(r.mAngleC)));
        return r;
    }

    public static double solveSumOfAngles(double aA, double aB) {
        return (180.0 - aA - aB);
    }

    /**
     * Angles alone fix no lengths, so all three sides stay 0.
     */
    public static Result solveAngleAngleAngle(double aA, double aB) {
        Result r = new Result();
        r.mAngleA = aA;
        r.mAngleB = aB;
        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        return r;
    }

    /**
     * The law of cosines gives A and B. Lengths that do not form a triangle push the acos argument
     * outside [-1, 1] and yield NaN. For 3, 4, 5: A = acos(32/40) ≈ 36.87 and B = acos(18/30) ≈
     * 53.13, so C = 90.
     */
    public static Result solveSideSideSide(double sA, double sB, double sC) {
        Result r = new Result();
        r.mSideA = sA;
        r.mSideB = sB;
        r.mSideC = sC;
        r.mAngleA = Math
                .toDegrees(Math.acos((Math.pow(r.mSideB, 2) + Math.pow(r.mSideC, 2) - Math.pow(
                        r.mSideA, 2))
                        / (2 * r.mSideB * r.mSideC)));
        r.mAngleB = Math
                .toDegrees(Math.acos((Math.pow(r.mSideC, 2) + Math.pow(r.mSideA, 2) - Math.pow(
                        r.mSideB, 2))
                        / (2 * r.mSideC * r.mSideA)));
        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        return r;
    }

    /**
     * Helper class to store the triangle results.
     */
    public static class Result {
        public double mSideA;
        public double mSideB;
        public double mSideC;
        public double mAngleA;
        public double mAngleB;
        public double mAngleC;

        @Override
        public String toString() {
            return "Result{" + "mSideA=" + mSideA + ", mSideB=" + mSideB + ", mSideC=" + mSideC
                    + ", mAngleA=" + mAngleA + ", mAngleB=" + mAngleB + ", mAngleC=" + mAngleC + '}';
        }
    }

    /**
     * Sides a and c enclose angle B, and the law of cosines gives b.
     */
    public static Result solveSideAngleSide(double sC, double aB, double sA) {
        Result r = new Result();
        r.mSideC = sC;
        r.mAngleB = aB;
        r.mSideA = sA;

        r.mSideB = Math.sqrt(Math.pow(r.mSideA, 2) + Math.pow(r.mSideC, 2) - 2 * r.mSideA
                * r.mSideC * Math.cos(Math.toRadians(r.mAngleB)));

        // asin only returns angles up to 90, so it is applied to the angle opposite the shorter
        // side, which cannot be obtuse. The other angle comes from the sum. For a = 3, c = 4 and B
        // = 90: b = 5, A = asin(3/5) ≈ 36.87 and C ≈ 53.13.
        if (r.mSideA < r.mSideC) {
            r.mAngleA = Math.toDegrees(Math.asin((r.mSideA * Math.sin(Math.toRadians(r.mAngleB)))
                    / r.mSideB));
            r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        } else {
            r.mAngleC = Math.toDegrees(Math.asin((r.mSideC * Math.sin(Math.toRadians(r.mAngleB)))
                    / r.mSideB));
            r.mAngleA = solveSumOfAngles(r.mAngleC, r.mAngleB);
        }
        return r;
    }
}
