/*
 * Draws a progress arc as a flat 8-vertex triangle strip; the arc's shape and fill are computed by
 * the CURVED_PROGRESS shader from uniforms. loadTexture uploads the fixed vertex positions to a
 * VBO on the GL thread. onDraw binds them and passes colors, radii, angles, opacity and the
 * progress fraction as uniforms before drawing. Changing the progress, colors or arc attributes
 * only changes uniform values, so the geometry is never rebuilt.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * @class CurvedProgressTexture
 * 
 * This is used for a texture that is draw as a curve progress texture.
 */
public  class CurvedProgressTexture extends Texture {
    //===================//
    // OpenGL Attributes //
    //===================//
    private static final int VERTICES_COUNT            = 8;
    /**
     * Positions only: 3 floats per vertex, packed with no other data.
     */
    private static final int VERTICES_DATA_POS_OFFSET  = 0;
    private static final int VERTICE_SIZE              = 3;
    private static final int VERTICES_DATA_STRIDE_BYTES = VERTICE_SIZE * FLOAT_SIZE_BYTES;

    /**
     * When set, onDraw re-uploads mVertices before drawing.
     */
    private volatile boolean mDirty;

    // Float Buffers
    private float[] mForegroundColor;
    private float[] mBackgroundColor;
    /**
     * Two radius values and two angles, start and end in degrees, read by the shader; defaults are
     * 0.25/0.5 and 0/180.
     */
    private float[] mRadii;
    private float[] mAngles;
    /**
     * Fill fraction passed as u_Factor.
     */
    private float mProgress;

    private int mVertexVbo;

    // Vertices
    private float[] mVertices = {
        // X, Y, Z
        -0.5f, 0.5f, 0.f,
        -0.5f, -0.5f, 0.f,
        0.f, 0.5f, 0.f,
        0.f, -0.5f, 0.f,
        0.f, 0.5f, 0.f,
        0.f, -0.5f, 0.f,
        0.5f, 0.5f, 0.f,
        0.5f, -0.5f, 0.f
    };

    /**
     * Constructor
     * 
     * @param renderer renderer instance
     * @param fgColor color foreground
     * @param bgColor color background
     */
    public CurvedProgressTexture(iRenderer renderer, int fgColor, int bgColor) {
        super(renderer);
        mForegroundColor = new float[4];
        mBackgroundColor = new float[4];
        mRadii = new float[2];
        mAngles = new float[2];

        setColors(fgColor, bgColor);

        mRadii[0] = 0.25f;
        mRadii[1] = 0.5f;
        mAngles[0] = 0.0f;
        mAngles[1] = 180.0f;
    }

    /**
     * Converts each 0-255 channel to 0..1, e.g. 0xFF gives 1.0 and 0x80 gives about 0.502.
     */
    public void setColors(int fgColor, int bgColor) {
        // Set forground color as floats 0.f-1.f.
        mForegroundColor[0] = Color.red(fgColor) / 255.0f;
        mForegroundColor[1] = Color.green(fgColor) / 255.0f;
        mForegroundColor[2] = Color.blue(fgColor) / 255.0f;
        mForegroundColor[3] = Color.alpha(fgColor) / 255.0f;

        // Set background color as floats 0.f-1.f.
        mBackgroundColor[0] = Color.red(bgColor) / 255.0f;
        mBackgroundColor[1] = Color.green(bgColor) / 255.0f;
        mBackgroundColor[2] = Color.blue(bgColor) / 255.0f;
        mBackgroundColor[3] = Color.alpha(bgColor) / 255.0f;
    }

    @Override
    public synchronized void loadTexture() {
        // Setup vertex array object for holding our vertices.
        mVertexVbo = GlToolBox.generateVbo();

        // Pass vertices data into OpenGL's hell.
        GlToolBox.setVboFloats(mVertexVbo, mVertices);

        // Error check runs only on non-user builds.
        if (!Util.USER_BUILD) GlToolBox.checkGlError("setVboFloats");
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        if (mDirty) {
            GlToolBox.setVboFloats(mVertexVbo, mVertices);
            mDirty = false;
        }

        // Standard alpha blending so the arc's alpha and u_Opacity blend it over earlier draws.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.CURVED_PROGRESS);

        // Use current shader program
        shader.use();

        // Pass vertex data into vertex attribute shader variable.
        shader.getProgramAttribute("a_Position")
                .set(VERTICE_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                        VERTICES_DATA_POS_OFFSET, mVertexVbo);

        // Reset so multiplyMatrix starts from identity each frame.
        Matrix.setIdentityM(mMvpMatrix, 0);

        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);

        // Shader uniform variables.
        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_Opacity", mAlpha);
        shader.setUniformValue("u_ColorForeground", mForegroundColor);
        shader.setUniformValue("u_ColorBackground", mBackgroundColor);
        shader.setUniformValue("u_Radii", mRadii);
        shader.setUniformValue("u_Angles", mAngles);
        shader.setUniformValue("u_Factor", mProgress);
        shader.pushAttributes();

        // Draw triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTICES_COUNT);

        // Unbinds the array buffer so the next drawer starts with no VBO bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (!Util.USER_BUILD) GlToolBox.checkGlError("glDrawArrays");
    }

    @Override
    public float getScaledWidth() {
        // Product of the x components of the three scale slots, with an empty slot counting as 1;
        // e.g. pre-scale 200 and no others give 200.
        float w = 1;
        for (int i = 0; i < 3; i++) {
            w *= mScales[i] != null ? mScales[i].x : 1;
        }

        return w;
    }

    @Override
    public float getScaledHeight() {
        float h = 1;
        for (int i = 0; i < 3; i++) {
            h *= mScales[i] != null ? mScales[i].y : 1;
        }

        return h;
    }

    @Override
    public PointF getLayoutSize() {
        // The layout size is the scaled width and height of the unit quad.
        return new PointF(getScaledWidth(), getScaledHeight());
    }

    public synchronized void setProgress(float progress) {
        mProgress = progress;
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    /**
     * Copies the first two elements of each array, so each array needs at least two entries or
     * arraycopy throws.
     */
    public synchronized void setProgressAttr(float[] angles, float[] radii) {
        System.arraycopy(angles, 0, mAngles, 0, 2);
        System.arraycopy(radii, 0, mRadii, 0, 2);
    }

    /**
     * Returns a copy so callers cannot change the arc angles without the lock.
     */
    public synchronized float[] getAngles() {
        float[] angles = new float[2];
        System.arraycopy(mAngles, 0, angles, 0, 2);
        return angles;
    }

    public synchronized float[] getRadii() {
        float[] radii = new float[2];
        System.arraycopy(mRadii, 0, radii, 0, 2);
        return radii;
    }
}
