/*
 * Lets a screen reload its data when asked from outside.
 */
package com.motorola.camera.fragments;

public interface RequeryBehavior {
    public void reQuery();
}
