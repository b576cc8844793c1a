/*
 * Draws a unit quad from (0,0) to (1,1), so its model matrix places and sizes it from its
 * lower-left corner, shaded by the GRADIENT shader with one RGBA color and direction flags. It
 * works through the batch hooks. onProgramSetup sets blending, activates the shader and binds
 * positions from the VBO created in loadTexture. onRender then only computes the MVP, sets
 * uniforms and draws four vertices, so it relies on that setup having run.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class GradientTexture extends BatchDrawTexture {
    private static final float[] VERTICES_DATA = new float[] {
            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    // GL buffer constants (4 bytes per float)
    private static final int DATA_POSITION_SIZE = 3;

    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * FLOAT_SIZE_BYTES;

    private static final int VERTICES_DATA_POS_OFFSET = 0;

    /**
     * Each direction maps to flags sent to the shader as 0 or 1. The four diagonals set mDiagonal,
     * while the straight ones instead set mXFactor (LEFT, RIGHT) or mYFactor (UP, DOWN). mInvertX
     * follows a rightward component and mInvertY an upward one, so UP_RIGHT sets both.
     */
    public static enum DIRECTION {
        DOWN_RIGHT(true, true, false, false, false),
        DOWN(false, false, false, false, true),
        DOWN_LEFT(true, false, false, false, false),
        LEFT(false, false, false, true, false),
        UP_LEFT(true, false, true, false, false),
        UP(false, false, true, false, true),
        UP_RIGHT(true, true, true, false, false),
        RIGHT(false, true, false, true, false);

        boolean mDiagonal;
        boolean mInvertX;
        boolean mInvertY;
        boolean mXFactor;
        boolean mYFactor;

        private DIRECTION(boolean diagonal, boolean invertX, boolean invertY, boolean xFactor, boolean yFactor) {
            mDiagonal = diagonal;
            mInvertX = invertX;
            mInvertY = invertY;
            mXFactor = xFactor;
            mYFactor = yFactor;
        }
    }

    private int mVertexVbo;

    /**
     * Holds RGBA in 0..1, filled by either setColor overload.
     */
    private float[] mColor = new float[4];
    private DIRECTION mDirection;

    public GradientTexture(iRenderer renderer, GlToolBox.Color color, DIRECTION direction) {
        super(renderer);
        setColor(color);
        mDirection = direction;
    }

    public GradientTexture(iRenderer renderer, int color, DIRECTION direction) {
        super(renderer);
        setColor(color);
        mDirection = direction;
    }

    private void setColor(GlToolBox.Color color) {
        // Copies the four components, so later changes to the passed Color object do not reach
        // this texture.
        System.arraycopy(color.mValue, 0, mColor, 0, 4);
    }

    private void setColor(int color) {
        // Same packed-ARGB conversion as elsewhere: 0x26000000 gives alpha 38 / 255 ≈ 0.149 and
        // zero color channels.
        mColor[0] = Color.red(color) / 255.0f;
        mColor[1] = Color.green(color) / 255.0f;
        mColor[2] = Color.blue(color) / 255.0f;
        mColor[3] = Color.alpha(color) / 255.0f;
    }

    @Override
    public void loadTexture() {
        // Send geometry data to GPU
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, VERTICES_DATA);
    }

    /**
     * Protected, so a subclass can replace the blend mode; it is called at the start of program
     * setup.
     */
    protected void setBlendFunc() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public boolean onPreDraw() {
        // Always lets the draw proceed.
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        setBlendFunc();

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.GRADIENT);

        shader.use();

        shader.getProgramAttribute("a_Position").set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);

        return shader;
    }

    @Override
    public void onRender(Shader program, float[] view, float[] projection) {
        Matrix.setIdentityM(mMvpMatrix, 0);

        multiplyMatrix(mMvpMatrix, mMMatrix, view, projection);

        program.setUniformValue("u_MVPMatrix", mMvpMatrix);
        program.setUniformValue("u_Opacity", mAlpha);
        // Color and direction go in as uniforms, so the quad geometry never changes with them.
        program.setUniformValue("u_Color", mColor);
        program.setUniformValue("u_Diagonal", mDirection.mDiagonal ? 1.0f : 0.0f);
        program.setUniformValue("u_Invert", new float[] { mDirection.mInvertX ? 1.0f : 0.0f,
                mDirection.mInvertY ? 1.0f : 0.0f });
        program.setUniformValue("u_Factor", new float[] { mDirection.mXFactor ? 1.0f : 0.0f,
                mDirection.mYFactor ? 1.0f : 0.0f });

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onPostDraw(Shader program) {
        // Clears the array-buffer binding left by the position attribute.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
