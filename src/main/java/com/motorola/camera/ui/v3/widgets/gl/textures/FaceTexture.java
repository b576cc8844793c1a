package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Rectangle representing a face seen by the recognition system.
 */
public class FaceTexture extends Texture {

    private static final String TAG = FaceTexture.class.getSimpleName();

    private static final int DATA_POSITION_SIZE = 3;
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * FLOAT_SIZE_BYTES;
    private static final short[] DRAW_ORDER = {0, 1, 2, 3};
    private static final int SHORT_SIZE_BYTES = 2;

    private ShortBuffer mDrawOrder;
    private float[] mFaceMatrix;
    private GlToolBox.Color mColor;
    private float[] mVertices;
    private float mLineWidth = 1.0f;

    /**
     * CTOR.
     * @param renderer the renderer instance.
     * @param primary the rectangle color.
     */
    public FaceTexture(iRenderer renderer, GlToolBox.Color primary) {
        super(renderer);
        // Holds 4 vertices of x, y, z. The z entries are never written and stay 0.
        mVertices = new float[DATA_POSITION_SIZE*4];
        mFaceMatrix = new float[16];
        // glDrawElements reads this client-side index buffer directly, so it is a direct buffer in
        // native byte order.
        mDrawOrder = ByteBuffer.allocateDirect(DRAW_ORDER.length * SHORT_SIZE_BYTES).
                order(ByteOrder.nativeOrder()).asShortBuffer();
        // The position is reset after put so drawing reads the indices from the start.
        mDrawOrder.put(DRAW_ORDER).position(0);
        setColor(primary);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * Sets the color used to draw the rectangle
     * @param color the color
     */
    public synchronized void setColor(GlToolBox.Color color) {
        mColor = color;
    }

    /**
     * Sets the thickness of the lines with which to draw the rectangle
     * @param lineWidth line width
     */
    public synchronized void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /**
     * Specifies the rectangular area of the screen the face will be drawn in
     * @param visible whether the face should be deemed visible
     * @param boundaries the boundaries
     * @param diff only logged
     * @param total only logged
     */
    public synchronized void setFace(boolean visible, RectF boundaries, int diff, int total) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setFace: "+visible+", "+boundaries+", "+diff+", "+total);
        }
        setVisibility(visible);
        // The vertices run left-top, left-bottom, right-bottom, right-top, tracing the rectangle's
        // edge in order. A hidden face keeps its last rectangle.
        if (visible) {
            mVertices[0] = mVertices[3] = boundaries.left;
            mVertices[1] = mVertices[10] = boundaries.top;
            mVertices[4] = mVertices[7] = boundaries.bottom;
            mVertices[6] = mVertices[9] = boundaries.right;
        }
        // visible faces are drawn in front
        setPostTranslation(0.0f, 0.0f, visible ? 1 : 50);
    }

    public synchronized void setFaceMatrix(float[] matrix){
        // Copies matrix.length values. A source longer than 16 throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the trailing entries as they
        // were.
        System.arraycopy(matrix, 0, mFaceMatrix, 0, matrix.length);
    }

    @Override
    public synchronized void loadTexture() {
        // nothing to load
    }

    @Override
    protected synchronized void onDraw(float[] vpMatrix, float[] scaleAndCropMatrix) {
        // Alpha blending is set on every draw so that u_Opacity takes effect whatever blend state
        // an earlier draw left.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glBlendFunc");
        }
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);
        shader.use();
        shader.getProgramAttribute("a_Position")
                .set(DATA_POSITION_SIZE,GLES20.GL_FLOAT,
                        false,VERTICES_DATA_STRIDE_BYTES,mVertices);
        shader.pushAttributes();
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mFaceMatrix, mMMatrix, vpMatrix, scaleAndCropMatrix);
        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_Opacity", mAlpha);
        shader.setUniformValue("u_Color", mColor.mValue);
        GLES20.glLineWidth(mLineWidth);
        // GL_LINE_LOOP joins the last vertex back to the first, closing the outline with only 4
        // indices.
        GLES20.glDrawElements(GLES20.GL_LINE_LOOP, DRAW_ORDER.length,
                GLES20.GL_UNSIGNED_SHORT, mDrawOrder);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawElements");
        }
    }

}
