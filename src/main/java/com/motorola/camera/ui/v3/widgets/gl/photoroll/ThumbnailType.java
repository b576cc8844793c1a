/*
 * Tags what a thumbnail shows; ThumbnailManager assigns PHOTO or VIDEO to each decoded bitmap.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

public enum ThumbnailType {
    EMPTY,
    SECURE_LOCK,
    PHOTO,
    VIDEO,
    PLACE_HOLDER,
}
