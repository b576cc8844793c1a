/*
 * Queries EGL with the same colour, depth and ES 2 requirements, first adding one sample buffer
 * with 4 samples and then without them. It takes the first config that each query returns and
 * throws when both queries find none.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGBA8888 ES 2 config with 4x multisampling, or without it when none has it.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * The ES 2 renderable-type bit, which the EGL10 interface does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int SAMPLES = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Requests 8 bits per channel including alpha, a 16-bit depth buffer and multisampling.
        EGLConfig config = choose(egl, display, new int[] {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, SAMPLES,
                EGL10.EGL_NONE });
        if (config == null) {
            // The same request without the sample buffer attributes.
            config = choose(egl, display, new int[] {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE });
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config found");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attribs) {
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one config; a false result and zero matches both count as none.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, numConfigs) || numConfigs[0] <= 0) {
            return null;
        }
        return configs[0];
    }
}
