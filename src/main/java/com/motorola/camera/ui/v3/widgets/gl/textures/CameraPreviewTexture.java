/*
 * Streams camera preview frames into an external OES texture and draws them on a quad spanning
 * -1..1. loadTexture creates the texture and vertex buffer on the rendering thread. It then builds
 * a SurfaceTexture bound to that texture and hands it to the renderer; by default it builds it on
 * a helper looper thread. onFrameAvailable flags a new frame and asks the renderer to draw, and
 * onDraw latches that frame, reads its transform and draws the quad. setSizes rewrites the vertex
 * V coordinates and scale to fit the preview to the screen, and onDraw re-uploads the buffer
 * before drawing. The object's monitor guards state touched by the camera callback, helper and GL
 * threads.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.concurrent.CountDownLatch;

/**
 * @class CameraPreviewTexture
 * 
 * This class is able to retrieve and to draw the camera preview stored in an OpenGL texture.
 */
public class CameraPreviewTexture extends Texture
    implements SurfaceTexture.OnFrameAvailableListener
{
    //=================//
    // Debugging Flags //
    //=================//
    private static final String TAG = CameraPreviewTexture.class.getSimpleName();
    /**
     * Used as the helper thread's name.
     */
    private static final String THREAD_TAG = CameraUpdateThread.class.getSimpleName();

    //===================//
    // OpenGL Attributes //
    //===================//
    private static final int GL_TEXTURE_EXTERNAL_OES   = 0x8D65;
    /**
     * Vertex layout in the VBO: 3 position floats followed by 2 texture-coordinate floats per
     * vertex.
     */
    private static final int POSITION_DATA_SIZE        = 3;
    private static final int NORMAL_DATA_SIZE          = 2;
    private static final int VBO_POSITION_OFFSET       = 0;
    /**
     * Byte offset of the texture coordinates inside a vertex: 3 position floats of 4 bytes each.
     */
    private static final int VBO_NORMAL_OFFSET         = 12;
    private static final int VERTICES_DATA_STRIDE_BYTES = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE) * FLOAT_SIZE_BYTES;
    /**
     * Indexes into the flat vertex array of the V coordinate of vertex 1 (bottom right, 1*5+4) and
     * vertex 0 (bottom left, 4); setSizes writes both.
     */
    private static final int BOTTOM_RIGHT_V_IDX        = 9;
    private static final int BOTTOM_LEFT_V_IDX         = 4;

    //=======//
    // State //
    //=======//
    private float[]         mSTMatrix       = new float[16];
    private SurfaceTexture  mSurface        = null;
    /**
     * When false, onDraw keeps drawing the last latched frame and onFrameAvailable requests no
     * render.
     */
    private boolean         mEnabled        = true;
    /**
     * Frame counter and window start for the frame-rate report; both reset after each reported
     * window.
     */
    private int             mFrameCount     = 0;
    private long            mStartTime      = System.nanoTime();
    private int             mTextureID;
    private int             mVbo;
    /**
     * Set by the frame callback and cleared once onDraw latches the frame, so updateTexImage runs
     * at most once per new frame.
     */
    private boolean         mUpdateAvailable;
    private boolean         mUseCameraUpdateThread = true;
    private CameraUpdateThread mCameraUpdateThread;
    /**
     * Set when mVerticesData changes so onDraw re-uploads it to the VBO on the GL thread.
     */
    private boolean         mUpdateVbo;
    private boolean         mFrameTimeEnable;

    /**
     * Static, so every instance shares it; setSizes on one instance changes the data any instance
     * uploads.
     */
    private static float[] mVerticesData = {
        // X, Y, Z, U, V
        -1.0f, -1.0f, 0, 0.f, 0.f,   // 0 bottom left
        1.0f,  -1.0f, 0, 1.f, 0.f,   // 1 bottom right
        -1.0f, 1.0f, 0, 0.f, 1.f,    // 2 top left
        1.0f,  1.0f, 0, 1.f, 1.f,    // 3 top right
    };

    /**
     * Constructor
     * @param renderer a renderer instance
     */
    public CameraPreviewTexture(iRenderer renderer) {
        super(renderer);

        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * @param enabled whether or not this texture is enabled
     */
    public synchronized void setEnabled(boolean enabled) {
        if (Util.DEBUG) Log.d(TAG, "setEnabled: " + enabled);
        mEnabled = enabled;
    }

    public synchronized void reportFps(boolean enabled) {
        mFrameTimeEnable = enabled;
    }

    @Override
    public synchronized void setSizes(PreviewSize libre, PreviewSize phone) {
        // Example: aspectRatio 1.5 and screenRatio 2.0 give difference = 1 - 0.75 = 0.25, so the
        // bottom vertices sample V = 0.25 instead of 0; equal or wider camera ratios keep 0.
        final float aspectRatio = libre.getAspectRatio();
        final float screenRatio = phone.getAspectRatio();

        float difference = 0;
        // If the aspect ratio of the camera is less than the screen refactor to size camera
        // to best fit screen rect by chopping off top and bottom.
        if (aspectRatio < screenRatio) {
            difference = 1 - (aspectRatio / screenRatio);
        }
        // Else the aspect ratio of the camera is greater than or equal to the
        // screen fit to screen width.
        mVerticesData[BOTTOM_LEFT_V_IDX] = difference;
        mVerticesData[BOTTOM_RIGHT_V_IDX] = difference;
        mUpdateVbo = true;

        final boolean isLandscape = CameraApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // When the screen is narrower than the camera, shrink the width in landscape
        // and the height in portrait.
        float widthScaler = 1.0f;
        // The 0.03 margin ignores near-equal ratios. Example in landscape: aspectRatio 2.0 and
        // screenRatio 1.5 give widthScaler 0.75; in portrait the same values shrink the height
        // instead.
        if (isLandscape && screenRatio < aspectRatio - 0.03f) {
            widthScaler = screenRatio / aspectRatio;
        }
        float heightScaler = 1.0f;
        if (!isLandscape && screenRatio < aspectRatio - 0.03f) {
            heightScaler = screenRatio / aspectRatio;
        }
        // Halved because the quad spans 2 units (-1..1), so full scale makes it libre.width by
        // libre.height before the width or height factor.
        setPostScale(
                widthScaler * (libre.width / 2.f),
                heightScaler * (libre.height / 2.f),
                1);
    }

    /**
     * Looper thread that creates the SurfaceTexture; message 1 builds and installs the surface,
     * message -1 quits the loop.
     */
    class CameraUpdateThread extends Thread {
        public Handler mHandler;
        /**
         * Released once mHandler is assigned, so loadTexture knows it can post messages.
         */
        public CountDownLatch mLatch = new CountDownLatch(1);

        public CameraUpdateThread() {
            super(THREAD_TAG);
        }

        @Override
        public void run() {
            // Must precede the Handler creation, since a Handler built with no looper argument
            // binds to the current thread's looper.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 1:
                        synchronized (CameraPreviewTexture.this) {
                            // Created here so that, as Android does for a SurfaceTexture made on a
                            // looper thread, frame callbacks arrive on this thread. The lock makes
                            // this wait until loadTexture, which holds the monitor, has returned.
                            mSurface = new SurfaceTexture(mTextureID);
                            mSurface.setOnFrameAvailableListener(CameraPreviewTexture.this);
                            mRenderer.setSurface(mSurface);
                        }
                        break;
                    case -1:
                        // Ends Looper.loop, letting run return and the thread finish.
                        getLooper().quit();
                        break;
                    }
                }
            };
            mLatch.countDown();
            Looper.loop();
        }
    }

    /**
     * Load the camera preview texture into memory. Must be called in the
     * rendering thread.
     */
    @Override
    public synchronized void loadTexture() {
        // Started before the GL work so the thread's looper setup overlaps texture and VBO
        // creation.
        if (mUseCameraUpdateThread) {
            mCameraUpdateThread = new CameraUpdateThread();
            mCameraUpdateThread.start();
        }

        // Texture unit 1 matches the u_Texture value of 1 set in onDraw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        mTextureID = GlToolBox.generateTexture(GL_TEXTURE_EXTERNAL_OES);
        mVbo = GlToolBox.generateVbo();

        // Pass vertices data into OpenGL's hell.
        GlToolBox.setVboFloats(mVbo, mVerticesData);

        // Any previous surface is released before a new one is created for the new texture ID.
        releaseSurface();

        if (mUseCameraUpdateThread) {
            // Without this wait mHandler could still be null when the message is sent.
            try {
                // Wait for CameraUpdateThread to have its handler set
                mCameraUpdateThread.mLatch.await();
            } catch (InterruptedException e) {
            }
            // Sent only after mTextureID is assigned, so the helper thread builds the surface on
            // the new texture.
            mCameraUpdateThread.mHandler.sendEmptyMessage(1);
        } else {
            // Without the helper thread the surface is built on the calling thread and its
            // callbacks follow that thread's looper.
            mSurface = new SurfaceTexture(mTextureID);
            mSurface.setOnFrameAvailableListener(this);
            mRenderer.setSurface(mSurface);
        }
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();
        // The surface is released before the helper thread is told to quit.
        releaseSurface();

        if (mUseCameraUpdateThread) {
            mCameraUpdateThread.mHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // updateTexImage runs only for a flagged new frame and with a surface present; it must run
        // on the GL thread that owns the texture.
        if (mEnabled && mUpdateAvailable && mSurface != null) {
            mSurface.updateTexImage();
            mSurface.getTransformMatrix(mSTMatrix);

            if (mFrameTimeEnable) {
                mFrameCount++;
                long now = System.nanoTime();
                double elapsedSec = (now - mStartTime) / 1000000000.0;
                // Example: 30 frames over 1.0 s give 33.3 ms per frame and a reported rate of
                // round(1000/33.3) = 30.
                if (elapsedSec >= 1.0) {
                    double msPerFrame = elapsedSec * 1000 / mFrameCount;
                    if (Util.VERBOSE) {
                        Log.v(TAG, "ms / frame: " + msPerFrame + " - fps: " + 1000/msPerFrame);
                    }
                    Notifier.getInstance().notify(Notifier.TYPE.VIEWFINDER_FRAME_RATE, Math.round(1000.f/(float)msPerFrame));
                    mFrameCount = 0;
                    mStartTime = now;
                }
            }

            mUpdateAvailable = false;
        }

        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.CAMERA_PREVIEW);

        // Use current shader program
        shader.use();

        // Pass data into VBO for elements and pass VBO to shader.
        if (mUpdateVbo) {
            // Deferred re-upload after setSizes, since GL calls must happen on this thread.
            GlToolBox.setVboFloats(mVbo, mVerticesData);
            mUpdateVbo = false;
        }
        shader.getProgramAttribute("a_Position")
                .set(POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                        VBO_POSITION_OFFSET, mVbo);
        shader.getProgramAttribute("a_TextureCoord")
                .set(NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                        VBO_NORMAL_OFFSET, mVbo);
        shader.pushAttributes();

        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);

        // Set general shader variables.
        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_STMatrix", mSTMatrix);
        shader.setUniformValue("u_Alpha", mAlpha);
        shader.setUniformValue("u_Texture", 1);

        // Draw the triangle strands (2 triangles).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds the array buffer so later draws do not inherit this VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawArrays");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.SurfaceTexture.OnFrameAvailableListener#onFrameAvailable
     *      (android.graphics.SurfaceTexture)
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // The flag is set under the lock, but requestRenderSurface runs after the lock is
        // released, so the renderer is not called while holding this monitor. While disabled, the
        // flag still stays set so the next enabled draw latches a frame.
        boolean updated;
        synchronized (this) {
            mUpdateAvailable = true;
            updated = mEnabled;
        }

        if (updated) {
            mRenderer.requestRenderSurface();
        }
    }

    /**
     * Safely release the existing surface (if non-null).
     */
    private void releaseSurface() {
        // Called only from synchronized methods, which keeps mSurface consistent with the helper
        // thread's writes.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
