/*
 * Draws a horizontal two-color progress bar as an 8-vertex triangle strip inside a unit square
 * centered on the origin. Vertices 0-3 carry the start color and vertices 4-7 the end color.
 * setProgress moves the four middle vertices to the fill edge and marks the data dirty, and the
 * next onDraw re-uploads it into the VBO. loadTexture must run before onDraw because it creates
 * that VBO. Colors are passed as a client-side array on every draw rather than stored in the VBO.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Renders a progress bar
 */
public class ProgressTexture extends Texture {

    // ================== Vertices Constants =========================
    private static final int VERTICES_COUNT = 8;
    private static final int VERTICE_SIZE = 3; // 3 (XYZ) points p/vertice

    // =============== Color Constants ======================
    private static final int COLOR_POSITION_SIZE = 4; // 4 (RGBA) points p/vertice
    private static final int COLOR_DATA_LENGTH = COLOR_POSITION_SIZE * VERTICES_COUNT;

    // ============= Memory setup constants ===================
    private static final int VERTICES_DATA_POS_OFFSET = 0;
    private static final int VERTICES_DATA_STRIDE_BYTES = (VERTICE_SIZE * FLOAT_SIZE_BYTES); // bytes p/ float
    private static final int COLOR_DATA_STRIDE_BYTES = (COLOR_POSITION_SIZE * FLOAT_SIZE_BYTES); // bytes p/ float

    // ============== Rendering sizes and attributes ===========
    private float[] mVertices = {
         -.5f, .5f, 0,     -.5f, -.5f, 0,
        0, .5f, 0,           0, -.5f, 0,
        0, .5f, 0,           0, -.5f, 0,
        .5f,.5f, 0,         .5f, -.5f, 0,
    };

    /**
     * One RGBA entry per vertex, in the same order as mVertices.
     */
    private float[] mColors = new float[COLOR_DATA_LENGTH];

    // =============== Renderer Buffers =====================
    private int mVertexVbo;

    // ============== Internal States =======================
    private float mProgress;
    /**
     * Set under the lock in setProgress and cleared by onDraw after the upload.
     */
    private volatile boolean mDirty;

    public ProgressTexture(iRenderer renderer, int startColor, int endColor) {
        super(renderer);

        setColors(startColor, endColor);
    }

    public void setColors(int startColor, int endColor) {
        // Each channel is divided by 255 to map it into 0..1; for example 255 becomes 1.0 and 128
        // becomes about 0.502.
        for (int i = 0; i < 4; i++) {
            mColors[i*4] = Color.red(startColor)/255f;
            mColors[i*4+1] = Color.green(startColor)/255f;
            mColors[i*4+2] = Color.blue(startColor)/255f;
            mColors[i*4+3] =  Color.alpha(startColor)/255f;
        }
        for (int i = 4; i < 8; i++) {
            mColors[i*4] = Color.red(endColor)/255f;
            mColors[i*4+1] = Color.green(endColor)/255f;
            mColors[i*4+2] = Color.blue(endColor)/255f;
            mColors[i*4+3] =  Color.alpha(endColor)/255f;
        }
    }

    @Override
    synchronized public void loadTexture() {
        // Vertex buffer
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, mVertices);
    }

    @Override
    synchronized protected void onDraw(float[] projection, float[] view) {
        // Upload the updated vertices
        if (mDirty) {
            GlToolBox.setVboFloats(mVertexVbo, mVertices);
            mDirty = false;
        }

        // Render the texture on top of what's already on the frame buffer.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Get the shader we want and initialize with associated programHandle
        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2); // Shader with 3d vertex + 4d color
        shader.use();

        // Load vertices stripe
        shader.getProgramAttribute("a_Position").set(VERTICE_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);

        shader.getProgramAttribute("a_Color").set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false,
                COLOR_DATA_STRIDE_BYTES, mColors);


        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, projection, view);

        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_Opacity", mAlpha);
        shader.pushAttributes();

        // The 8 vertices make 6 triangles. The two built from vertices 2-5 have zero area because
        // 2/4 and 3/5 share positions, so the start-colored fill and the end-colored rest meet at
        // a hard edge.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTICES_COUNT);

        // Unbind the vbo
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Multiplies the x factors of the three scale slots, treating an empty slot as 1. The base
     * geometry is one unit wide, so slots of 2 and 300 give a width of 600.
     */
    @Override
    public float getScaledWidth() {
        float scale = 1;
        for (int i = 0; i < 3; i++) {
            scale *= mScales[i] == null ? 1 : mScales[i].x;
        }
        return scale;
    }

    @Override
    public float getScaledHeight() {
        float scale = 1;
        for (int i = 0; i < 3; i++) {
            scale *= mScales[i] == null ? 1 : mScales[i].y;
        }
        return scale;
    }

    synchronized public void setProgress(float value) {
        // Clamped to 0..1, so -0.2 becomes 0 and 1.5 becomes 1.
        value = Math.min(1, Math.max(0, value));
        mProgress = value;

        // These are the x values of vertices 2-5. At 0.25 they become -0.25, so the start color
        // fills from -0.5 to -0.25, a quarter of the bar.
        mVertices[6] = value - .5f;
        mVertices[9] = value - .5f;
        mVertices[12] = value - .5f;
        mVertices[15] = value - .5f;

        mDirty = true;
    }

    synchronized public float getProgress() {
        return mProgress;
    }
}
