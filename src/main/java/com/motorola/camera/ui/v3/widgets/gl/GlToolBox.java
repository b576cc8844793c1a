package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the textures and components: object names, buffers, colours and the
 * mapping of touches into GL world coordinates.
 */
public class GlToolBox {
    private static final String TAG = GlToolBox.class.getSimpleName();
    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * RGBA colours, each channel 0..1.
     */
    public enum Color {
        BLACK(0f, 0f, 0f, 1f),
        WHITE(1f, 1f, 1f, 1f),
        TRANSPARENT_40_BLACK(0f, 0f, 0f, 0.4f),
        TRANSPARENT_50_BLACK(0f, 0f, 0f, 0.5f);

        public final float[] mValue;

        private Color(float r, float g, float b, float a) {
            mValue = new float[] { r, g, b, a };
        }
    }

    /**
     * Logs and throws if the last GL call failed.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Creates a texture bound to target with linear filtering and edge clamping.
     */
    public static int generateTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        checkGlError("glBindTexture");
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return textures[0];
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
    }

    public static int generateVbo() {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        checkGlError("glGenBuffers");
        return buffers[0];
    }

    public static void deleteVbo(int vbo) {
        GLES20.glDeleteBuffers(1, new int[] { vbo }, 0);
    }

    /**
     * Uploads data into the vertex buffer vbo.
     */
    public static void setVboFloats(int vbo, float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES, buffer,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        checkGlError("setVboFloats");
    }

    public static int generateFbo() {
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        checkGlError("glGenFramebuffers");
        return frameBuffers[0];
    }

    /**
     * Maps a view touch (origin top left, y down) to GL world coordinates (origin at the centre
     * of the surface, y up). The caller recycles the returned copy.
     */
    public static MotionEvent convertToGlWorldCoords(MotionEvent event, PreviewSize viewSize) {
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        matrix.postTranslate(-viewSize.width / 2.0f, viewSize.height / 2.0f);
        MotionEvent glEvent = MotionEvent.obtain(event);
        glEvent.transform(matrix);
        return glEvent;
    }

    /**
     * Maps a point in window coordinates (y down, z the depth 0..1) back into world coordinates
     * through the view and projection matrices.
     * @return x, y, z of the world point
     */
    public static float[] mapTouchToWorldCoords(float x, float y, float z, float[] viewMatrix,
            float[] projectionMatrix, int[] viewport) {
        float[] result = new float[4];
        // GL window coordinates run from the bottom of the viewport upwards
        GLU.gluUnProject(x, viewport[3] - y, z, viewMatrix, 0, projectionMatrix, 0, viewport, 0,
                result, 0);
        return new float[] { result[0] / result[3], result[1] / result[3], result[2] / result[3] };
    }

    /**
     * @return the soft nav bar's size on the GL surface along the axis it takes from the screen:
     *         y in portrait, x in landscape; (0, 0) without a soft nav bar
     */
    public static PointF softTsbOffset() {
        CameraApp app = CameraApp.getInstance();
        PointF offset = new PointF();
        if (!app.hasSoftTSB()) {
            return offset;
        }
        Point navBar = app.getNavBarSize();
        Point raw = app.getRealRawSize();
        Point surface = app.getSettings().getSurfaceSizeSetting().getValue();
        if (surface == null || raw.x == 0 || raw.y == 0) {
            return offset;
        }
        offset.set((float) surface.x / raw.x * navBar.x, (float) surface.y / raw.y * navBar.y);
        if (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            offset.x = 0;
        } else {
            offset.y = 0;
        }
        return offset;
    }
}
