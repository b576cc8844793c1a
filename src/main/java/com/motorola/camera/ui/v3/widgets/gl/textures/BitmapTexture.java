package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.Arrays;

/**
 * An OpenGL ES 2.0 Texture for Bitmap on screen.
 */
public class BitmapTexture extends BatchDrawTexture {
    private static final boolean LOCAL_LOGV = false;
    private static final String TAG = BitmapTexture.class.getSimpleName();

    /**
     * Dimension of the position data in VERTICES_DATA
     */
    private static final int POSITION_DATA_SIZE = 3;

    /**
     * Dimension of the normal data in VERTICES_DATA
     */
    private static final int NORMAL_DATA_SIZE = 2;

    /**
     * Size of VERTICES_DATA in number of data fields
     */
    public static final int VERTICES_DATA_SIZE = 20;

    /**
     * Stride for VERTICES_DATA in the given number of data fields
     */
    private static final int VERTICES_DATA_STRIDE = NORMAL_DATA_SIZE
            + POSITION_DATA_SIZE;

    /**
     * Stride for VERTICES_DATA in the given number of bytes
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = 20;

    /**
     * Offset for position data in VERTICES_DATA (in bytes)
     */
    private static final int VBO_POSITION_OFFSET = 0;

    /**
     * Offset for normal data in VERTICES_DATA (in bytes)
     */
    private static final int VBO_NORMAL_OFFSET = 12;

    /**
     * Vertex data for this texture, used for the VBO.
     */
    static final float[] VERTICES_DATA = {
    // X, Y, Z, U, V
            -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 0.0f,
                1.0f,  1.0f, 0.0f, 1.0f, 0.0f, };

    /**
     * Transparent black is written to u_ColorBackground after drawing, so a background color does
     * not carry over to the next draw that uses the shared shader.
     */
    private static final float[] CLEAR_COLOR = {
        0.0f, 0.0f, 0.0f, 0.0f
    };

    /** Texture ID provided by OpenGL after it's been generated */
    protected int mTextureID = INVALID_TEXTURE_ID;

    /** Background color to use when drawing this bitmap. */
    protected float[] mBackgroundColor;

    /** Bitmap to use when drawing this bitmap. */
    protected Bitmap mBitmap;

    /** Internal object used to hold the verticies data */
    protected float[] mVerticesData = new float[VERTICES_DATA_SIZE];

    /** Internal object used to hold the Vertex Buffer Object data */
    protected int mVbo;

    /**
     * If true, the bitmap is recycled once it has been uploaded to the texture
     * or when the texture is unloaded.
     */
    protected boolean mRecycle;

    /**
     * Flag if this drawable needs it's bitmap uploaded. Will be set when
     * calling setBitmap.
     */
    protected boolean mDirty = false;

    /**
     * Flag used to check if the texture should be deleted on the next draw.
     */
    protected boolean mDeleteTex;

    /**
     * Flag used to determine whether to call glTexImage2D or
     * glTexSubImage2D.
     */
    protected boolean mHasCalledTexImage2D;
    /**
     * This holds the size of the last upload. It starts at (0, 0), which forces the first upload
     * to allocate storage with texImage2D.
     */
    protected PointF mOldScaledSize = new PointF();

    /**
     * Flag if the vertices VBO needs updating.
     */
    protected boolean mUpdateVertices;

    /** Value for u_Mask */
    protected int mMask;

    /**
     * Base constructor for a bitmap texture object. This will not do anything
     * graphics related until it's handed a Bitmap and drawn. This default
     * texture uses the default texture program.
     *
     * @param renderer Renderer hosting this texture object
     */
    public BitmapTexture(iRenderer renderer) {
        super(renderer);

        // Each texture copies the shared vertex data, so setVerticesData changes only this
        // instance.
        Matrix.setIdentityM(mMMatrix, 0);
        System.arraycopy(VERTICES_DATA, 0, mVerticesData, 0, VERTICES_DATA.length);
    }

    /**
     * Setter for the bitmap that tells this class that we want to use a bitmap
     * as the underlying data structure of the drawable. The bitmap will be
     * recycled by this texture.
     *
     * @param bitmap New bitmap for this texture
     */
    public synchronized void setBitmap(final Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    /**
     * Setter for the bitmap that tells this class that we want to use a bitmap
     * as the underlying data structure of the drawable. Specifies if the bitmap
     * should be recycled by this texture.
     *
     * @param bitmap New bitmap for this texture
     * @param recycle True if the bitmap should be recycled when removed from
     *            the texture, false if it will be reused
     */
    public synchronized void setBitmap(Bitmap bitmap, boolean recycle) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setBitmap with a bitmap");
        }
        mBitmap = bitmap;
        // The bitmap must be non-null. Its pixel size drives both the scale and the upload path.
        mScaledSize.set(mBitmap.getWidth(), mBitmap.getHeight());
        setViewScale();
        // The upload is deferred to the next onPreDraw, which runs on the renderer thread.
        mDirty = true;
        mRecycle = recycle;
    }

    /**
     * Set the background color to use when drawing the bitmap.
     *
     * @param color Background color to set (in ARGB format)
     */
    public synchronized void setBackgroundColor(int color) {
        if (mBackgroundColor == null) {
            mBackgroundColor = new float[4];
        }
        // ARGB channels are scaled to the 0..1 range; for example 0x80FF0000 becomes {1, 0, 0,
        // about 0.502}.
        mBackgroundColor[0] = android.graphics.Color.red(color)
            / (float) 255.0;
        mBackgroundColor[1] = android.graphics.Color.green(color)
            / (float) 255.0;
        mBackgroundColor[2] = android.graphics.Color.blue(color)
            / (float) 255.0;
        mBackgroundColor[3] = android.graphics.Color.alpha(color)
            / (float) 255.0;
    }

    /**
     * Clear a previously set background color.
     */
    public synchronized void clearBackgroundColor() {
        mBackgroundColor = null;
    }

    /**
     * Set the mask for this texture.
     *
     * @param isMask If true, draw only affects the illuminance buffer. If
     *            false, draw inserts color values into the illuminated buffer.
     */
    public void setMask(boolean isMask) {
        // The shader receives the mask as an int uniform, 1 or 0.
        mMask = isMask ? 1 : 0;
    }

    /**
     * This call will allocate a texture ID to be used by a shader. This is
     * called from {@link #onPreDraw} call if {@link #mTextureID} hasn't been
     * set yet.
     */
    @Override
    public synchronized void loadTexture() {
        if (Util.VERBOSE) {
        }
        // A new texture and VBO are created each time this runs. A still-held bitmap is marked
        // dirty so its pixels go into the new texture.
        generateTexture();
        mVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVbo, mVerticesData);
        if (mBitmap != null) {
            mDirty = true;
        } else {
            if (Util.DEBUG) {
            }
        }
        mDeleteTex = false;
        // A new texture ID has no storage yet, so the next upload must use texImage2D.
        mHasCalledTexImage2D = false;
        mUpdateVertices = false;
    }

    /**
     * This can be used to manually unload previously loaded textures or images.
     * Unloading the texture also releases the underlying bitmap.
     */
    @Override
    public synchronized void unloadTexture() {
        if (Util.VERBOSE) {
        }
        super.unloadTexture();
        // GL objects are only flagged here. They are freed in deleteTexture(), which onPreDraw or
        // the owner calls on the renderer thread.
        if (mTextureID != INVALID_TEXTURE_ID) {
            mDeleteTex = true;
        }
        if (mBitmap != null) {
            if (mRecycle) {
                mBitmap.recycle();
            }
            mBitmap = null;
            // Clearing the dirty flag keeps onPreDraw from reloading a texture for a bitmap that
            // is gone.
            mDirty = false;
        }
    }

    /**
     * Sets the orientation of this component's drawable and updates the view
     * scale.
     *
     * @param displayOrientation Orientation in degrees that the image is
     *            currently set to
     */
    @Override
    public void setDisplayOrientation(int displayOrientation) {
        super.setDisplayOrientation(displayOrientation);
        setViewScale();
    }

    /**
     * String representation of this iDrawable object.
     *
     * @return String representation of this object
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("texId:").append(mTextureID).append(" bmp:").append(mBitmap)
            .append(" dirty:").append(mDirty).append(" recycle:").append(mRecycle)
            .append(" delete:").append(mDeleteTex)
            .append(Util.VERBOSE ? " vertices:" + Arrays.toString(mVerticesData)
                    + " scaling:" + Arrays.toString(mScales) + " rotations:"
                    + Arrays.toString(mRotations) + " tranlations:"
                    + Arrays.toString(mTranslations) : "");

        return builder.toString();
    }

    /**
     * Deletes the GL texture and VBO if {@link #mDeleteTex} is set, then
     * clears {@link #mDeleteTex}.
     */
    public synchronized void deleteTexture() {
        if (Util.VERBOSE) {
        }
        if (mDeleteTex) {
            GlToolBox.deleteTexture(mTextureID);
            mTextureID = INVALID_TEXTURE_ID;

            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;

            mDeleteTex = false;
        }
    }

    /**
     * The pre-draw call for this texture. This is called before
     * {@link BatchDrawTexture#onProgramSetup()} and
     * {@link BatchDrawTexture#onRender(Shader, float[], float[])} Before
     * adding anything here make sure that the code doesn't have to be done
     * every frame.
     *
     */
    @Override
    public synchronized boolean onPreDraw() {
        // With no texture and nothing to upload, drawing is skipped. The texture is created lazily
        // once a bitmap is set.
        if (mTextureID == INVALID_TEXTURE_ID) {
            if (!mDirty) {
                return false;
            }
            loadTexture();
        }
        // A pending delete takes priority over drawing. Note that loadTexture() just above clears
        // this flag.
        if (mDeleteTex) {
            deleteTexture();
            return false;
        }
        // After upload the bitmap is dropped, so a texture recreated later stays empty until
        // setBitmap() is called again.
        if (mDirty) {
            setBitmapPriv();
        }

        if (mUpdateVertices) {
            updateVerticesVbo();
        }
        return true;
    }

    /**
     * The setup for the DrawingProgramSetup. This is called between
     * {@link BatchDrawTexture#onPreDraw()} and
     * {@link BatchDrawTexture#onRender(Shader, float[], float[])}
     *
     * @return Program used for render step
     */
    @Override
    public synchronized Shader onProgramSetup() {
        setBlendFunc();
        Shader program = ShaderFactory.getShader(ShaderFactory.Shaders.BITMAP);
        program.use();
        // Position is read from offset 0 with a 20-byte stride, which is 5 floats of 4 bytes each.
        program.getProgramAttribute("a_Position").set(
                POSITION_DATA_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VBO_POSITION_OFFSET, mVbo);
        program.pushAttributes();
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("onProgramSetup");
        }
        return program;
    }

    /**
     * Render step to draw this texture
     *
     * @param program Program used for render step
     * @param viewMatrix View matrix for the current frame
     * @param projectionMatrix Projection matrix for the current frame
     */
    @Override
    public synchronized void onRender(Shader program,float[] viewMatrix,
            float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The view matrix passed in may already include a parent's transform, as it does for
        // frames of an animated texture.
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);
        program.setUniformValue("u_MVPMatrix", mMvpMatrix);
        program.setUniformValue("u_Opacity", mAlpha);
        // Sampler uniforms take a texture unit index, not the GL enum, so GL_TEXTURE0 maps to 0.
        program.setUniformValue("u_Texture",
            getActiveTexture() - GLES20.GL_TEXTURE0);
        program.setUniformValue("u_Mask", mMask);
        if (mBackgroundColor != null) {
            program.setUniformValue("u_ColorBackground", mBackgroundColor);
        }
        if (shouldBindTexture()) {
            GLES20.glActiveTexture(getActiveTexture());
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        }
        // Texture coordinates start 12 bytes into each vertex, after the three position floats.
        program.getProgramAttribute("a_TextureCoord").set(
                NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VBO_NORMAL_OFFSET, mVbo);
        program.pushAttributes();
        // Each vertex has five floats, so the default 20 floats give 4 vertices, which form two
        // triangles in the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesData.length / VERTICES_DATA_STRIDE);
        if (mBackgroundColor != null) {
            program.setUniformValue("u_ColorBackground", CLEAR_COLOR);
        }

        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("onRender - draw arrays");
        }
    }

    /**
     * Post-draw cleanup for this texture
     *
     * @param program Program used for render step and should be cleaned up
     */
    @Override
    public void onPostDraw(Shader program) {
        // Unbinding the array buffer keeps later draws that use client-side arrays from reading
        // this VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        resetBlendFunc();
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("onPostDraw");
        }
    }

    /**
     * Sets the texture vertices
     *
     * @param vertices Array of vertices used by this texture
     */
    synchronized void setVerticesData(float[] vertices) {
        // The input is copied, so the caller may reuse its array. The length should be a multiple
        // of 5, and the VBO is updated on the next onPreDraw.
        mVerticesData = new float[vertices.length];
        System.arraycopy(vertices, 0, mVerticesData, 0, vertices.length);
        mUpdateVertices = true;
    }

    /** Helper method for any blending required before draw */
    protected void setBlendFunc() {
        // do nothing by default
    }

    /** Helper method for any blending required after draw */
    protected void resetBlendFunc() {
        // do nothing by default
    }

    /**
     * Returns GLES20.GL_TEXTURE0 by default. Subclasses should override this
     * method to return the active texture that they would like to have set.
     *
     * @return GL Texture parameter
     */
    protected int getActiveTexture() {
        return GLES20.GL_TEXTURE0;
    }

    /**
     * Returns true if this texture should be bound every frame in onRender().
     *
     * @return True if this texture should be bound
     */
    protected boolean shouldBindTexture() {
        return true;
    }

    /**
     * Uploads the bitmap's data into the GL texture object, then recycles the
     * bitmap (if requested) and releases it.
     */
    protected void setBitmapPriv() {
        if (Util.VERBOSE) {
        }
        GLES20.glActiveTexture(getActiveTexture());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        GlToolBox.checkGlError("glBindTexture mTextureID");

        // texSubImage2D cannot resize storage. It is used only when storage exists and the bitmap
        // matches the last uploaded size, which is never (0, 0).
        if (mHasCalledTexImage2D
                && !mOldScaledSize.equals(0.0f, 0.0f)
                && mOldScaledSize.equals(mScaledSize.x, mScaledSize.y)) {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
            GlToolBox.checkGlError("texSubImage2D");
        } else {
            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            GlToolBox.checkGlError("texImage2D");
            mHasCalledTexImage2D = true;
        }

        // The size is recorded so the next upload can choose between texSubImage2D and texImage2D.
        mOldScaledSize.set(mScaledSize.x, mScaledSize.y);

        // GL now holds its own copy of the pixels, so the bitmap is no longer needed.
        if (mRecycle) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mDirty = false;
    }

    /** Helper for setting texture orientation and scaling */
    protected void setViewScale() {
        // The quad spans -1..1, which is 2 units, so half the pixel size gives a full-size draw. A
        // 200x100 bitmap scales by 100x50.
        setPreScale(mScaledSize.x / 2, mScaledSize.y / 2, 1);
    }

    /** Helper for generating the parent texture */
    protected void generateTexture() {
        // The texture unit the subclass chose is selected before the texture is generated.
        GLES20.glActiveTexture(getActiveTexture());
        mTextureID = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        if (Util.VERBOSE) {
        }
    }

    /** Helper for updating VBO with dynamic vertices */
    protected void updateVerticesVbo() {
        GlToolBox.setVboFloats(mVbo, mVerticesData);
        mUpdateVertices = false;
    }
}
