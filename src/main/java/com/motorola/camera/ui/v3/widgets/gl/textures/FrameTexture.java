/*
 * Draws a quad spanning -1 to 1 on each axis as a triangle strip, with a separate color at each
 * corner, so the shader blends a gradient or, with one repeated color, a flat translucent fill.
 * The constructors fill a 16-float per-vertex RGBA array and can create a drop shadow. loadTexture
 * must run before drawing, because it uploads the positions to the VBO that onDraw binds. Each
 * draw combines the model, view and projection matrices, draws the shadow first when enabled, then
 * feeds positions from the VBO and colors from the array to the FRAME_2 shader.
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
 * This class is used to draw a customizable translucent backdrop.  It provides a single color constructor, as
 * well as gradient support.
 */
public class FrameTexture extends Texture {
    /**
     * Corners run bottom-left, bottom-right, top-left, top-right, which is the order colors are
     * assigned and the order a triangle strip needs to cover the square with two triangles.
     */
    private static final float[] VERTICES_DATA = new float[] {
            -1.0f, -1.0f, 0.0f,
             1.0f, -1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f,
             1.0f,  1.0f, 0.0f
    };

    // GL buffer constants (4 bytes per float)
    private static final int DATA_POSITION_SIZE = 3;
    private static final int COLOR_POSITION_SIZE = 4;

    /**
     * Four vertices times four RGBA components.
     */
    private static final int COLOR_DATA_LENGTH = 16;

    /**
     * Three floats per vertex, so 12 bytes with 4-byte floats; the color stride below is 16 bytes.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * FLOAT_SIZE_BYTES;
    private static final int COLOR_DATA_STRIDE_BYTES = COLOR_POSITION_SIZE * FLOAT_SIZE_BYTES;

    private static final int VERTICES_DATA_POS_OFFSET = 0;

    private int mVertexVbo;

    private float[] mColors;
    private boolean mHasDropShadow;
    private DropShadow mDropShadow;
    private float mDropShadowScale;

    public FrameTexture(iRenderer renderer, GlToolBox.Color[] colors, boolean hasDropShadow) {
        super(renderer);
        mColors = new float[COLOR_DATA_LENGTH];
        setColors(colors);
        init(hasDropShadow);
    }

    public FrameTexture(iRenderer renderer, int[] colors, boolean hasDropShadow) {
        super(renderer);
        mColors = new float[COLOR_DATA_LENGTH];
        setColors(colors);
        init(hasDropShadow);
    }

    public FrameTexture(iRenderer renderer, GlToolBox.Color color, boolean hasDropShadow) {
        // Repeats the one color at all four corners, giving a uniform fill.
        this(renderer, new GlToolBox.Color[] { color, color, color, color }, hasDropShadow);
    }

    private void init(boolean hasDropShadow) {
        setDropShadow(hasDropShadow);

        // Just set up an identity matrix.  We handle transforms ourselves.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    private void setColors(GlToolBox.Color[] colors) {
        // Functionality depends on colors being an array of four Colors.
        for (int i = 0; i < colors.length; i++) {
            // Entry i fills floats 4i to 4i+3, so the array can hold at most four colors; with
            // fewer, the remaining corners stay at zero from construction.
            mColors[i * 4] = colors[i].mValue[0];
            mColors[(i * 4) + 1] = colors[i].mValue[1];
            mColors[(i * 4) + 2] = colors[i].mValue[2];
            mColors[(i * 4) + 3] = colors[i].mValue[3];
        }
    }

    public synchronized void setColors(int[] colors) {
        // Functionality depends on colors being an array of four Colors.
        for (int i = 0; i < colors.length; i++) {
            // Converts packed ARGB to 0..1 floats; for 0x60000000 alpha is 0x60 = 96, so 96 / 255
            // ≈ 0.376, and red, green and blue are 0.
            mColors[i * 4] = Color.red(colors[i]) / 255.0f;
            mColors[(i * 4) + 1] = Color.green(colors[i]) / 255.0f;
            mColors[(i * 4) + 2] = Color.blue(colors[i]) / 255.0f;
            mColors[(i * 4) + 3] = Color.alpha(colors[i]) / 255.0f;
        }
    }

    private void setDropShadow(boolean hasDropShadow) {
        mHasDropShadow = hasDropShadow;
        if (mHasDropShadow) {
            mDropShadow = new DropShadow();
            // The shadow scale is computed once here and reused on every draw.
            mDropShadowScale = DropShadow.calculateScale(250.0f);
        }
    }

    @Override
    public void loadTexture() {
        // Send geometry data to GPU
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, VERTICES_DATA);
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {
        // Combine the model, view and projection matrices into the MVP matrix used by the shader.
        Matrix.setIdentityM(mMvpMatrix, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2);

        shader.use();

        shader.getProgramAttribute("a_Position").set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);

        multiplyMatrix(mMvpMatrix, mMMatrix, view, projection);
        if (mHasDropShadow) {
            // Uses the MVP computed just above, so this call must follow multiplyMatrix.
            mDropShadow.drawDropShadow(shader, mMvpMatrix, mDropShadowScale, mDropShadowScale);
        }

        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);

        shader.setUniformValue("u_Opacity", mAlpha);

        // Colors are passed from mColors on each draw rather than uploaded in loadTexture, so a
        // later setColors call takes effect on the next frame.
        shader.getProgramAttribute("a_Color").set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false,
                COLOR_DATA_STRIDE_BYTES, mColors);

        shader.pushAttributes();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves no array buffer bound for whatever draws next.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
