package com.motorola.camera.modes.panorama;

/**
 * A panorama JPEG and its size; an invalid one has no data.
 */
public class MosaicJpeg {
    public final boolean isValid;
    public final byte[] data;
    public final int width;
    public final int height;

    public MosaicJpeg(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.isValid = true;
    }

    public MosaicJpeg() {
        this.data = null;
        this.width = 0;
        this.height = 0;
        this.isValid = false;
    }
}
