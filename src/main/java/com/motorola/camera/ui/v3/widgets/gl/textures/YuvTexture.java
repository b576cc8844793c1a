/*
 * Shows one camera frame in Y-plus-interleaved-UV layout as a textured quad in OpenGL ES 2.0, with
 * the two planes held as two textures that a YUV shader combines. setYuvData copies the frame,
 * sets size, rotation and scale, and marks the texture dirty. loadTexture creates the GL textures
 * and vertex buffer. The next onDraw uploads the planes and draws. unloadTexture only sets
 * mDeleteTex, and the GL objects are freed on the next draw, inside the render pass. The public
 * entry points and onDraw synchronize on this instance, so frame updates and drawing don't
 * interleave.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class YuvTexture extends Texture {
    private static final boolean LOCAL_LOGV = false;
    private static final String TAG = YuvTexture.class.getSimpleName();

    /**
     * A full-viewport quad drawn as a four-vertex triangle strip. V runs opposite to Y, so the top
     * edge (y = 1) samples v = 0 and the first image row shows at the top.
     */
    private static final float[] VERTICES_DATA = {
            // X, Y, U, V
            -1.0f, -1.0f, 0.f, 1.f,
            1.0f, -1.0f, 1.f, 1.f,
            -1.0f, 1.0f, 0.f, 0.f,
            1.0f, 1.0f, 1.f, 0.f,
            };

    protected static final int Y_IDX = 0;
    protected static final int UV_IDX = 1;

    private static final int POSITION_COMP_SIZE = 2;
    private static final int NORMAL_COMP_SIZE = 2;
    private static final int ROW_COMP_STRIDE = 4;

    private static final int VBO_POSITION_OFFSET = 0 * 2;
    private static final int VBO_NORMAL_OFFSET = POSITION_COMP_SIZE * FLOAT_SIZE_BYTES;
    /**
     * Bytes per vertex: (2 + 2) * 4 = 16, for four 4-byte floats per row of VERTICES_DATA.
     */
    private static final int DATA_STRIDE = (POSITION_COMP_SIZE + NORMAL_COMP_SIZE) * ROW_COMP_STRIDE;

    protected int[] mTextureID = new int[2];
    private int mVbo;
    private ByteBuffer mYBuffer;
    private ByteBuffer mUVBuffer;
    private byte[] mYData;
    private byte[] mUVData;
    private int mOrientationOffset;
    /**
     * Set by unloadTexture and cleared by deleteTexture once the GL objects are gone. While it is
     * set, draw always reaches onDraw so the deletion runs.
     */
    protected boolean mDeleteTex;
    /**
     * True while uploaded-to-be frame data waits in mYBuffer/mUVBuffer. loadYuvTex clears it after
     * uploading.
     */
    private boolean mDirty;

    public YuvTexture(iRenderer renderer) {
        super(renderer);
        Matrix.setIdentityM(mMMatrix, 0);

        mTextureID[Y_IDX] = INVALID_TEXTURE_ID;
        mTextureID[UV_IDX] = INVALID_TEXTURE_ID;
    }

    /**
     * data must hold width*height Y bytes followed by width*height/2 UV bytes, or arraycopy
     * throws. For 640x480, ySize is 307200 and uvSize is 153600, which is a 320x240 grid of 2-byte
     * UV pairs.
     */
    public synchronized void setYuvData(byte[] data, int width, int height, int orientationOffset) {
        // Converting data from Integer into Float.
        mScaledSize.set(width, height);
        mDirty = true;

        this.mOrientationOffset = orientationOffset;
        // Pre-rotates the quad by the frame's orientation about the -Z axis so the image appears
        // upright.
        setPreRotation(orientationOffset, 0, 0, -1);

        int ySize = (int) (mScaledSize.x * mScaledSize.y);
        int uvSize = ySize / 2;
        mYData = new byte[ySize];
        mUVData = new byte[uvSize];
        System.arraycopy(data, 0, mYData, 0, ySize);
        System.arraycopy(data, ySize, mUVData, 0, uvSize);
        mYBuffer = ByteBuffer.wrap(mYData, 0, ySize);
        mUVBuffer = ByteBuffer.wrap(mUVData, 0, uvSize);

        // Must run after mOrientationOffset and mScaledSize are set, because it reads both.
        setViewScale();
        mRenderer.requestRenderSurface();

        if (Util.DEBUG) Log.d(TAG, "setYuvData " + this);
    }

    @Override
    public synchronized PointF getLayoutSize() {
        PointF layoutSize = super.getLayoutSize();
        // Any offset other than 0 or 180 is treated as a quarter turn, so width and height are
        // swapped.
        if (mOrientationOffset == 0 || mOrientationOffset == 180) {
            return layoutSize;
        } else {
            return new PointF(layoutSize.y, layoutSize.x);
        }
    }

    @Override
    public synchronized void loadTexture() {
        // Release objects still flagged by a previous unload before generating new ones.
        deleteTexture();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        mTextureID[Y_IDX] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        mTextureID[UV_IDX] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        // The Y texture uses unit 3 and the UV texture uses unit 4. onDraw and loadYuvTex bind the
        // same units.
        mVbo = GlToolBox.generateVbo();

        GlToolBox.setVboFloats(mVbo, VERTICES_DATA);

        if (Util.VERBOSE) if (LOCAL_LOGV) Log.v(TAG, "Load texture " + this);

        // Frame data set before this load has not been uploaded to the new textures, so it is
        // queued for the next onDraw.
        if (mYData != null) {
            // just a reload, so mark as dirty
            mDirty = true;
        } else {
            if (Util.DEBUG) if (LOCAL_LOGV) Log.d(TAG, "Will not play loadYuvTex since its data is null " + this);
        }
    }

    @Override
    public synchronized void unloadTexture() {
        if (Util.VERBOSE) if (LOCAL_LOGV) Log.v(TAG, "Unload texture " + this);

        super.unloadTexture();

        // Deletion is only queued when textures exist, so unloading twice or before any load frees
        // nothing.
        if (mTextureID[Y_IDX] != INVALID_TEXTURE_ID) {
            mDeleteTex = true;
        }
        // Any pending frame is discarded, so after a reload nothing is drawn until setYuvData
        // supplies a new one.
        mYData = null;
        mUVData = null;
        mYBuffer = null;
        mUVBuffer = null;
        mDirty = false;
    }

    @Override
    public void draw(float[] mvMatrix, float[] mvpMatrix) {
        if (mDeleteTex) {
            // Always draw deletes so they get cleaned up properly.
            onDraw(mvMatrix, mvpMatrix);
        } else {
            super.draw(mvMatrix, mvpMatrix);
        }

    }

    @Override
    protected synchronized void onDraw(float[] mvMatrix, float[] mvpMatrix) {
        if (Util.VERBOSE) if (LOCAL_LOGV) Log.v(TAG, "onDraw");

        // Draws nothing until loadTexture has run, or after deleteTexture has reset the IDs.
        if (mTextureID[Y_IDX] == INVALID_TEXTURE_ID) {
            return;
        }

        // A queued deletion wins over drawing, so the frame unloaded on this pass is not shown.
        if (mDeleteTex) {
            deleteTexture();
            return;
        }

        if (mDirty) {
            loadYuvTex();
        }

        // Resets the scratch matrix before multiplyMatrix fills it from the model and view
        // matrices.
        Matrix.setIdentityM(mMvpMatrix, 0);

        setBlendFunc();

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.YUV);
        shader.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[Y_IDX]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[UV_IDX]);

        shader.getProgramAttribute("a_Position")
                .set(POSITION_COMP_SIZE, DATA_STRIDE, VBO_POSITION_OFFSET, mVbo);
        shader.getProgramAttribute("a_TextureCoord").set(
                POSITION_COMP_SIZE, DATA_STRIDE, VBO_NORMAL_OFFSET, mVbo);

        shader.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, mvMatrix, mvpMatrix);

        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);

        // Texture units 3 and 4 hold the Y and UV planes
        shader.setUniformValue("u_Y_texture", Y_IDX + 3);
        shader.setUniformValue("u_UV_texture", UV_IDX + 3);

        // Draws the two triangles of the quad from the VBO's four vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (Util.DEBUG) {
            GlToolBox.checkGlError("glDrawArrays");
        }

        // Unbinds the VBO so later client-side vertex arrays from other drawables are not read as
        // buffer offsets.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Blends as premultiplied alpha: the source is added whole and the destination is scaled by (1
     * - source alpha). It is protected so subclasses can blend differently.
     */
    protected void setBlendFunc() {
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    protected void loadYuvTex() {
        if (Util.VERBOSE) if (LOCAL_LOGV) Log.v(TAG, "loadYuvTex");

        // Y rows are width bytes long and UV rows width bytes long too, neither necessarily a
        // multiple of 4. Alignment 1 keeps GL from expecting padded rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[Y_IDX]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, (int) mScaledSize.x,
                (int) mScaledSize.y, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mYBuffer);
        if (Util.DEBUG) {
            GlToolBox.checkGlError("texImage2D");
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[UV_IDX]);
        // The UV plane is half size in each direction, with 2 bytes per texel in luminance and
        // alpha, which carry the two chroma bytes of each pair.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, (int) mScaledSize.x
                / 2, (int) mScaledSize.y / 2, 0, GLES20.GL_LUMINANCE_ALPHA,
                GLES20.GL_UNSIGNED_BYTE, mUVBuffer);
        if (Util.DEBUG) {
            GlToolBox.checkGlError("texImage2D");
        }

        // Drops the CPU copies once uploaded. A later loadTexture with no new frame therefore
        // leaves the textures empty rather than re-uploading.
        mYBuffer = null;
        mUVBuffer = null;
        mYData = null;
        mUVData = null;
        mDirty = false;
    }

    protected synchronized void deleteTexture() {
        if (Util.VERBOSE) {
            if (LOCAL_LOGV) Log.d(TAG, "deleteTexture mTextureID=" + Arrays.toString(mTextureID));
        }

        // Does nothing unless a deletion is queued. This lets loadTexture call it unconditionally.
        if (mDeleteTex) {
            GlToolBox.deleteTexture(mTextureID[Y_IDX]);
            GlToolBox.deleteTexture(mTextureID[UV_IDX]);
            mTextureID[Y_IDX] = INVALID_TEXTURE_ID;
            mTextureID[UV_IDX] = INVALID_TEXTURE_ID;

            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;

            mDeleteTex = false;
        }
    }

    /**
     * Scales the unit quad (which spans 2 units) to half the layout size in each axis, swapping
     * for the frame's rotation and again for the display's. For example, a 1920x1080 layout with
     * offset 90 becomes 1080x1920, and display orientation 0 gives a post-scale of 540 by 960.
     */
    protected void setViewScale() {
        PointF layoutSize = super.getLayoutSize();
        if (!(mOrientationOffset == 0 || mOrientationOffset == 180)) {
            layoutSize = new PointF(layoutSize.y, layoutSize.x);
        }

        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            setPostScale(layoutSize.x / 2, layoutSize.y / 2, 1.0f);
        } else {
            setPostScale(layoutSize.y / 2, layoutSize.x / 2, 1.0f);
        }
    }

    public float getOrientationOffset() {
        return mOrientationOffset;
    }

    @Override
    public String toString() {
        return super.toString() + ", mTextureID=" + Arrays.toString(mTextureID) + ", mVbo="
                + mVbo + ", mOrientationOffset=" + mOrientationOffset + ", mDeleteTex="
                + mDeleteTex + ", mDirty=" + mDirty + ", mYBuffer=" + mYBuffer + ", mUVBuffer="
                + mUVBuffer;
    }
}
