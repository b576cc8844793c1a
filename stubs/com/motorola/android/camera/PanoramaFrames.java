// Stand-in, with stubs/native/panorama_jni.c, for the phone's panorama library (libpanorama_jni):
// the library watches the camera's preview below the Java layer; here the frames come through the
// camera's preview callback, which this hands to the native engine it was made for.
package com.motorola.android.camera;

import android.hardware.Camera;

final class PanoramaFrames implements Camera.PreviewCallback {
    /** The engine's handle, as in Panorama.mNativeContext. */
    private final int mEngine;

    PanoramaFrames(int engine) {
        mEngine = engine;
    }

    public native void onPreviewFrame(byte[] data, Camera camera);
}
