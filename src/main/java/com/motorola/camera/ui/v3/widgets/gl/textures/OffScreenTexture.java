package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * This texture renders into its own frame buffer, whose color texture
 * can then be drawn to the screen.
 *
 * The color texture is bound on GLES20.GL_TEXTURE5, matching the u_Texture
 * uniform value used when drawing.
 */
public class OffScreenTexture extends Texture {

    private static final String TAG = OffScreenTexture.class.getSimpleName();

    private static final int POSITION_DATA_SIZE = 3;
    private static final int NORMAL_DATA_SIZE = 2;
    /**
     * 5 floats * 4 bytes = 20 byte stride; texture coords start at byte 12.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE) * FLOAT_SIZE_BYTES;
    private static final int VBO_POSITION_OFFSET = 0;
    private static final int VBO_NORMAL_OFFSET = POSITION_DATA_SIZE * FLOAT_SIZE_BYTES;

    /**
     * A Vertex buffer object to quickly draw to opengl
     */
    protected int mVbo;

    /**
     * Frame buffer, depth render buffer and color texture handles
     */
    private int mFb, mDepthRb, mRenderTex;

    private final int mWidth, mHeight;

    protected float mResolutionFactor = 1f;

    /**
     * Four corners of a -1..1 quad in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float[] VERTICES_DATA = {
        // X, Y, Z, U, V
        -1, -1, 0, 0, 0, 1, -1, 0, 1, 0, -1, 1, 0, 0, 1, 1, 1, 0, 1, 1
    };

    /**
     * Creates an offscreen texture with a given width and height
     * @param width
     * @param height
     */
    public OffScreenTexture(iRenderer renderer, int width, int height) {
        super(renderer);
        mWidth = width;
        mHeight = height;
        if (Util.DEBUG) Log.d(TAG, "Making off screen texture of size:" + width + "x" + height);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * @return Get the frame buffer
     */
    public int getFb() {
        return mFb;
    }

    /**
     * @return Gets the size of the drawable
     */
    public Point getSize() {
        return new Point(mWidth, mHeight);
    }

    /**
     * Set the resolution so we can draw quickly to the screen.
     * @param factor
     */
    public void setResolutionFactor(float factor) {
        // Needs mVbo, so call it only after loadTexture.
        mResolutionFactor = factor;
        float[] vertices = new float[VERTICES_DATA.length];
        System.arraycopy(VERTICES_DATA, 0, vertices, 0, VERTICES_DATA.length);
        // Scale the texture coordinates that are 1 in the base data
        vertices[19] = mResolutionFactor;
        vertices[18] = mResolutionFactor;
        vertices[14] = mResolutionFactor;
        vertices[8] = mResolutionFactor;
        GlToolBox.setVboFloats(mVbo, vertices);
    }

    /**
     * Sets the view port of the texture
     */
    public void setViewPort() {
        // Example: 1920x1080 at factor 0.5 renders into 960x540 of the texture.
        GLES20.glViewport(0, 0, (int) (getSize().x * mResolutionFactor),
                (int) (getSize().y * mResolutionFactor));
    }

    /**
     * Loads the texture and frame buffer to the gl
     */
    @Override
    public void loadTexture() {
        // Texture and depth buffer must exist before createFrameBuffer attaches them.
        createTexture();
        createDepthBuffer();
        createFrameBuffer();
    }

    /**
     * Draws the bitmap onto the renderer through shaders
     * @see Texture#onDraw()
     */
    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // GL_ONE source factor treats the rendered colors as already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Shader program = ShaderFactory.getShader(ShaderFactory.Shaders.BITMAP);
        program.use();

        // Texture unit 5 must match the u_Texture uniform value set below
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRenderTex);

        program.getProgramAttribute("a_Position")
                .set(POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                        VBO_POSITION_OFFSET, mVbo);
        program.getProgramAttribute("a_TextureCoord")
                .set(NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                        VBO_NORMAL_OFFSET, mVbo);
        program.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);

        program.setUniformValue("u_MVPMatrix", mMvpMatrix);
        program.setUniformValue("u_Opacity", mAlpha);
        program.setUniformValue("u_Mask", 0);
        // Matches the unit bound with glActiveTexture above.
        program.setUniformValue("u_Texture", 5);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (!Util.USER_BUILD) GlToolBox.checkGlError("glDrawArrays");
    }

    /**
     * @see Texture#setDisplayOrientation(int)
     */
    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
        setViewScale();
    }

    public void setViewScale() {
        // Scales the -1..1 quad to mWidth by mHeight units.
        setPreScale(mWidth / 2.0f, mHeight / 2.0f, 1.0f);
    }

    /**
     * Creates a texture on a frame buffer so we can render it quickly
     */
    private void createTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        mRenderTex = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        // A null pixel pointer allocates storage without initializing it; the contents come from
        // rendering into the framebuffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlToolBox.checkGlError("glTexParameter mRenderTex in " + TAG);

        mVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVbo, VERTICES_DATA);
    }

    /**
     * Create the depth buffer on the frame
     */
    private void createDepthBuffer() {
        final int[] depth = new int[1];
        GLES20.glGenRenderbuffers(1, depth, 0);
        mDepthRb = depth[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRb);
        // 16-bit depth, sized to the full texture regardless of mResolutionFactor.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mWidth,
                mHeight);
        GlToolBox.checkGlError("Creating depth buffer in " + TAG);
    }

    /**
     * Creates the frame buffer to draw to in opengl
     */
    private void createFrameBuffer() {
        mFb = GlToolBox.generateFbo();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFb);
        GlToolBox.checkGlError("Binding frame buffer in " + TAG);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mRenderTex, 0);
        GlToolBox.checkGlError("Attaching texture in " + TAG);

        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthRb);
        GlToolBox.checkGlError("Attaching depth buffer in " + TAG);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; mFb is kept and returned by getFb either way.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create FBO: " + status);
        } else if (Util.DEBUG) {
            Log.d(TAG, "Successfully created FBO");
        }

        // Rebinds the default framebuffer so later drawing goes to the screen until a caller binds
        // mFb.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
