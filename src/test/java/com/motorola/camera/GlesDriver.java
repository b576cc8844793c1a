package com.motorola.camera;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GL driver of a phone, for the preview surface of the started program: it names the objects
 * the program creates, reports its shaders and programs as built and the external (camera)
 * texture extension the preview needs, and draws nothing.
 */
@Implements(GLES20.class)
public class GlesDriver {
    private static int sNextName;

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? "GL_OES_EGL_image_external" : "OpenGL ES 2.0";
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++sNextName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++sNextName;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        name(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        name(n, buffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        name(n, framebuffers, offset);
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    private static void name(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++sNextName;
        }
    }
}
