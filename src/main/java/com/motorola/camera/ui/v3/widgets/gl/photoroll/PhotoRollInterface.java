/*
 * Declares a single callback, requestRelayout, which implementers receive when a relayout is
 * requested.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

public interface PhotoRollInterface {

    void requestRelayout();

}
