/*
 * Holds an angle value and three axis components that can be copied, printed and compared field by
 * field.
 */
package com.motorola.camera.ui.v3.widgets.gl;

public class Rotation {
        public float mRot;
        public float mX;
        public float mY;
        public float mZ;

        public Rotation() {
        }

        public Rotation(float rot, float x, float y, float z) {
                mRot = rot;
                mX = x;
                mY = y;
                mZ = z;
        }

        public Rotation(Rotation rotation) {
                mRot = rotation.mRot;
                mX = rotation.mX;
                mY = rotation.mY;
                mZ = rotation.mZ;
        }

        /**
         * Copies all four fields in place, so the caller can reuse this instance instead of
         * allocating a new one.
         */
        public void set(Rotation rotation) {
                mRot = rotation.mRot;
                mX = rotation.mX;
                mY = rotation.mY;
                mZ = rotation.mZ;
        }

        @Override
        public String toString() {
                return "Rotation: rot(" + mRot + ", " + mX + ", " + mY + ", " + mZ + ")";
        }

        @Override
        public boolean equals(Object o) {
                if (o == this)
                        return true;
                if (o == null || o.getClass() != this.getClass()) {
                        return false;
                }
                Rotation r = (Rotation) o;
                return (mRot == r.mRot && mX == r.mX && mY == r.mY && mZ == r.mZ);
        }
}
