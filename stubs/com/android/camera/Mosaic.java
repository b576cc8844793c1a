// Stand-in for the native helper of the phone's panorama library (AOSP com.android.camera.Mosaic):
// only the colour conversion the detectors call, NV21 to packed ARGB.
package com.android.camera;

public class Mosaic {

    public Mosaic() {
    }

    public int[] yuvToRgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int yy = (nv21[y * width + x] & 0xff) - 16;
                if (yy < 0) yy = 0;
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * yy;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[y * width + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 262143 ? 262143 : c);
    }
}
