/*
 * Draws a rectangle outline in one color as a GL_LINE_LOOP over four corner vertices written by
 * setRect. The index buffer visits them in order and the loop closes back to the first. No GPU
 * buffer is created, so loadTexture does nothing and the vertex array is passed directly on each
 * draw. Each instance starts hidden, with an identity model matrix.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class RectangleTexture extends Texture{
    // ================== Size Constants ==========================
    private static final int VERTICES_LENGTH = 12;
    private static final int DATA_POSITION_SIZE = 3; // 3 (XYZ) points p/vertice
    // ============= Memory setup constants ===================
    private static final int VERTICES_DATA_STRIDE_BYTES = (DATA_POSITION_SIZE * FLOAT_SIZE_BYTES); // bytes p/ float
    private static final int SHORT_SIZE_BYTES = 2;

    /**
     * Visits the corners in the order setRect writes them: left-top, left-bottom, right-bottom,
     * right-top.
     */
    private static final short[] DRAW_ORDER = {0, 1, 2, 3};

    private float[] mVertices = new float[VERTICES_LENGTH];
    private float[] mColor = new float[4];
    private float mLineWidth = 1.0f;
    private RectWrapper mRect;
    private ShortBuffer mDrawOrder;

    public RectangleTexture(iRenderer renderer, int color) {
        super(renderer);
        // GL reads indices from a direct buffer in native byte order; position(0) rewinds it after
        // the put so drawing starts at the first index.
        mDrawOrder = ByteBuffer.allocateDirect(DRAW_ORDER.length * SHORT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asShortBuffer();
        mDrawOrder.put(DRAW_ORDER).position(0);
        setColor(color);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public RectangleTexture(iRenderer renderer, GlToolBox.Color color) {
        super(renderer);
        mDrawOrder = ByteBuffer.allocateDirect(DRAW_ORDER.length * SHORT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asShortBuffer();
        mDrawOrder.put(DRAW_ORDER).position(0);
        setColor(color);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    synchronized public void setColor(GlToolBox.Color color) {
        // Copies the four components, so later edits to the given color do not reach this texture.
        mColor[0] = color.mValue[0];
        mColor[1] = color.mValue[1];
        mColor[2] = color.mValue[2];
        mColor[3] = color.mValue[3];
    }

    synchronized public void setColor(int color) {
        mColor[0] = Color.red(color)/255f;
        mColor[1] = Color.green(color)/255f;
        mColor[2] = Color.blue(color)/255f;
        mColor[3] =  Color.alpha(color)/255f;
    }

    synchronized public void setLineWidth(float width) {
        mLineWidth = width;
    }

    synchronized public void setRect(RectWrapper rect) {
        // Writes only x and y of each corner; z stays 0 from the array's initial zeros. Vertex 0
        // is (left, top), 1 is (left, bottom), 2 is (right, bottom) and 3 is (right, top).
        mRect = rect;
        mVertices[0] = mVertices[3] = rect.mRectF.left;
        mVertices[10] = mVertices[1] = rect.mRectF.top;
        mVertices[7] = mVertices[4] = rect.mRectF.bottom;
        mVertices[9] = mVertices[6] = rect.mRectF.right;
    }

    @Override
    synchronized public RectWrapper getRect() {
        return mRect;
    }

    @Override
    synchronized public void loadTexture() {
     // no-op
    }

    @Override
    synchronized protected void onDraw(float[] projection, float[] view) {
        // The model matrix is set to identity once in the constructor, and this resets the MVP
        // before multiplyMatrix fills it.
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Blend func by the alpha
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL errors are checked only in non-user builds.
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glBlendFunc");
        }

        // Get the shader we want for this texture
        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);
        shader.use();

        shader.getProgramAttribute("a_Position").set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, mVertices);

        shader.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, projection, view);

        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_Opacity", mAlpha);
        shader.setUniformValue("u_Color", mColor);

        // The line width is GL state, so it is set here on each draw before the loop is drawn.
        GLES20.glLineWidth(mLineWidth);
        GLES20.glDrawElements(GLES20.GL_LINE_LOOP, DRAW_ORDER.length,
                GLES20.GL_UNSIGNED_SHORT, mDrawOrder);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawElements");
        }
    }
}
