/*
 * Holds three floats and changes them in place: every arithmetic method mutates this vector and
 * returns nothing. Callers that still need the old value copy it first, with the copy constructor
 * or set. length, length2 and distance only read the components.
 */
package com.motorola.camera.ui.v3.widgets.gl;

/**
 * A point or direction in GL space, with each component public and mutable.
 */
public class Vector3F {
        public float x;
        public float y;
        public float z;

        public Vector3F() {
        }

        public Vector3F(float x, float y, float z) {
                this.x = x;
                this.y = y;
                this.z = z;
        }

        /**
         * Copies the components, so later changes to either vector leave the other alone.
         */
        public Vector3F(Vector3F vector) {
                set(vector);
        }

        public void set(Vector3F vector) {
                x = vector.x;
                y = vector.y;
                z = vector.z;
        }

        public void set(float x, float y, float z) {
                this.x = x;
                this.y = y;
                this.z = z;
        }

        public void add(Vector3F vector) {
                add(vector.x, vector.y, vector.z);
        }

        public void add(float x, float y, float z) {
                this.x += x;
                this.y += y;
                this.z += z;
        }

        public void subtract(Vector3F vector) {
                x -= vector.x;
                y -= vector.y;
                z -= vector.z;
        }

        public void multiply(float factor) {
                x *= factor;
                y *= factor;
                z *= factor;
        }

        /**
         * Multiplies component by component.
         */
        public void multiply(Vector3F factors) {
                // (2, 3, 4) times (1, 0, -1) gives (2, 0, -4).
                x *= factors.x;
                y *= factors.y;
                z *= factors.z;
        }

        public float length() {
                return (float) Math.sqrt(length2());
        }

        /**
         * @return the squared length
         */
        public float length2() {
                // Avoids the square root; comparing squared lengths orders vectors the same way as
                // comparing lengths.
                return x * x + y * y + z * z;
        }

        /**
         * Scales to unit length; a zero vector stays zero.
         */
        public void normalize() {
                float length = length();
                if (length != 0) {
                        // (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
                        multiply(1 / length);
                }
        }

        public float distance(Vector3F vector) {
                float dx = x - vector.x;
                float dy = y - vector.y;
                float dz = z - vector.z;
                // Neither vector changes; the distance from (0, 0, 0) to (1, 2, 2) is 3.
                return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        @Override
        public String toString() {
                return "Vector3F(" + x + ", " + y + ", " + z + ")";
        }

        @Override
        public boolean equals(Object o) {
                if (o == this)
                        return true;
                // A subclass instance never equals a Vector3F, since the classes must match
                // exactly.
                if (o == null || o.getClass() != this.getClass()) {
                        return false;
                }
                Vector3F v = (Vector3F) o;
                // Exact float comparison: 0.0 and -0.0 count as equal, and a NaN component makes
                // the vector unequal to every object but itself, which matches only through the
                // identity check.
                return (x == v.x && y == v.y && z == v.z);
        }
}
