/*
 * Draws the live camera preview with OpenGL ES and runs the animations tied to it: a black blink
 * on capture, a slide and shrink of the captured frame, a flip on camera switch and a crossfade
 * when the preview aspect ratio changes. Camera state entry and exit callbacks, plus SHUTTER and
 * POSTVIEW notifier events, set bits in one shared BitSet and request renders. The render side
 * then copies the preview, or the postview YUV image, with white frames or a play icon into an off
 * screen framebuffer in onDrawFbo. After that copy, a handler message and the preview start states
 * each ask shouldAnimatePostCapture whether the post capture animation may start, and the
 * POST_CAPTURE_ANIMATED bit then turns later requests away. loadTextures must run before drawing
 * or rotation touches the textures, and most methods lock this instance so these callbacks do not
 * interleave with drawing.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.CameraFacingSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.CameraSwitchAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScissorAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.YuvTexture;

import java.util.BitSet;

/**
 * Camera preview component.
 */
public class CameraPreview extends iGlComponent {

    private static final String TAG = CameraPreview.class.getSimpleName();

    /**
     * Post capture anim duration
     */
    private static final long POST_CAPTURE_DURATION = 200;

    /**
     * Capture animation duration
     */
    private static final long CAPTURE_ANIM_DURATION = 200;

    /**
     * Image ratio animation duration
     */
    private static final long IMAGE_RATIO_ANIM_DURATION = 200;

    /**
     * Camera switch fade duration
     */
    private static final long CAMERA_SWITCH_FADE_DURATION = 750;

    /**
     * Post capture animated multiplier for translate animation
     */
    private static final float POST_CAPTURE_TRANSLATE_MULT = 1.07f;

    /**
     * Post capture animated scale when in Landscape mode
     */
    private static final float LANDSCAPE_POST_ZOOM = 0.8f;

    /**
     * Post capture animated scale when in Portrait mode
     */
    private static final float PORTRAIT_POST_ZOOM = 0.9f;

    /**
     * Number of frame textures post capture for MS mode
     */
    private static final int NUM_POST_CAPTURE_FRAMES = 3;

    /**
     * Camera view Alpha when engaged with debug ui / onboarding
     */
    private static final float CAMERA_DARKEN_PREVIEW_ALPHA = 0.37f;

    /**
     * Camera view Alpha when camera switch animation is executing
     */
    private static final float CAMERA_SWITCH_FADE_ALPHA = 0.33f;

    /**
     * Eye position for the view matrix
     */
    public static final float VIEW_EYE_Z = 20f;
    /**
     * Shared by every caller of getViewMatrixOrigin, which rewrites it in place and returns this
     * same array rather than a copy.
     */
    private static final float[] VIEW_MATRIX = new float[16];

    /**
     * Scale for off screen texture
     */
    private static final float OFF_SCREEN_SCALE = 0.5f;

    /**
     * Animate image ratio preview change threshold
     */
    private static final float PREVIEW_SIZE_ANIM_TOLERANCE = 0.1f;

    /**
     * Projection clip planes
     */
    public static final float PROJ_PERSP_NEAR_CLIP = 19.99f;
    public static final float PROJ_FAR_CLIP = 36f;
    /**
     * With the eye at z 20, the orthographic projections keep depths from 10 to their far plane;
     * the off screen projection uses VIEW_EYE_Z as far, so it keeps z from 10 down to 0.
     */
    public static final float PROJ_ORTHO_NEAR_CLIP = 10f;

    /**
     * Various active flags
     */
    private static final int SHUTTER_RX_IDX = 1;
    private static final int POSTVIEW_RX_IDX = 2;
    private static final int POST_CAPTURE_ANIMATED_IDX = 3;
    private static final int POST_CAPTURE_ACTIVE_IDX = 4;
    private static final int CAMERA_SWITCH_ACTIVE_IDX = 5;
    private static final int ANIMATE_FOR_IMAGE_RATIO_IDX = 6;
    private static final int SERVICE_MODE_IDX = 7;
    private static final int COPY_COMPLETE_IDX = 8;
    private static final int PREVIEW_STARTED_IDX = 9;
    private static final int PREVIEW_START_COMPLETE_IDX = 10;
    private static final int CAPTURE_ACTIVE_IDX = 11;

    /**
     * Animation ids
     */
    private static final int POST_CAPTURE_TRANSLATE_ANIM = 20;
    private static final int POST_CAPTURE_SCALE_ANIM = 21;
    private static final int CAMERA_SWITCH_ANIM = 10;
    private static final int IMAGE_RATIO_ANIM = 25;
    private static final int CAPTURE_BLACK_ANIM = 40;
    private static final int CAMERA_SWITCH_FADE_ANIM = 30;

    /**
     * Flag to activate updating and drawing whites frames
     */
    private static final boolean SHOW_WHITE_FRAMES = true;

    /**
     * Textures
     */
    private CameraPreviewTexture mCameraPreviewTex;
    /**
     * Index 2 is unrotated and shown for single and multi shot captures; indices 0 and 1 carry
     * small tilts and appear only for multi shot, giving a stacked look.
     */
    private FrameTexture[] mFrameTextures;
    private ResourceTexture mPlayTex;
    /**
     * Holds the copied frame at half resolution; onDraw draws it after the preview, and the post
     * capture and image ratio animations move, scale and fade it.
     */
    private OffScreenTexture mOffscreenTex;
    /**
     * Carries the postview image; it is drawn only inside copyFrame, into the off screen buffer,
     * never directly in onDraw.
     */
    private YuvTexture mYuvTex;

    /**
     * Flags, orientation etc
     */
    private BitSet mFlags;

    /**
     * Built with a callback and no Looper, so it runs on the thread that constructed this object;
     * copyFrame posts to it once a capture copy is finished.
     */
    private Handler mHandler;
    /**
     * Degrees as passed to onRotate; getPostCaptureAnimEndPos and the post capture scale only
     * distinguish 0, 90, 180 and 270.
     */
    private int mOrientation;

    /**
     * Current capture type, used to pick the post capture frames
     */
    private CaptureType mCaptureType = CaptureType.NONE;

    /**
     * Projection for off screen texture render
     */
    private float[] mOffScreenProj;

    /**
     * Scissors used to crop the preview or the off screen texture during the image ratio animation.
     */
    private ScissorAnimation mCameraPreviewScissor;
    /**
     * Only one of the two is assigned per image ratio change; onDraw drives it each frame until it
     * finishes, then draws without cropping.
     */
    private ScissorAnimation mOffScreenScissor;

    /**
     * TsbOffset applied to the preview translation
     */
    private float mTsbOffset;

    /**
     * Camera preview starting dims for certain animations
     */
    private PreviewSize mStartPreviewSize;

    /**
     * Camera preview ending dims for certain animations
     */
    private PreviewSize mEndPreviewSize;

    /**
     * Class tracking animation of textures
     */
    private AnimationTracker mAnimationTracker;

    /**
     * Receives sizes from onSurfaceChanged while a camera switch runs; the flip animation applies
     * them at its CLOSING step.
     */
    private PreviewHolder mStoredPreviewHolder;

    /**
     * Copy the preview into the off screen texture on the next FBO draw
     */
    private volatile boolean mCopyFrame;

    /**
     * Clear the off screen texture on the next FBO draw
     */
    private volatile boolean mClearFrame;

    /**
     * Only objects that need no GL context are created here; GL textures come later in
     * loadTextures.
     */
    public CameraPreview(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mStoredPreviewHolder = new PreviewHolder();
        mAnimationTracker = new AnimationTracker();
        mCaptureType = CaptureType.NONE;
        mFlags = new BitSet(11);
        mCameraPreviewTex = new CameraPreviewTexture(renderer);
        mFrameTextures = new FrameTexture[NUM_POST_CAPTURE_FRAMES];
        // Any message runs the post capture check; copyFrame sends one after each capture copy, so
        // the animation starts as soon as the other required flags are also set.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (shouldAnimatePostCapture()) {
                    animatePostCapture();
                }
                return true;
            }
        });
    }

    @Override
    protected String getTag(){
        return TAG;
    }

    @Override
    public synchronized boolean loadTextures() {
        setViewMatrixOrigin();

        mCameraPreviewTex.setAlpha(1.0f);
        mCameraPreviewTex.setEnabled(true);
        mCameraPreviewTex.setPreRotation(null);

        enableFpsReporting();

        // Frame i gets a pre-rotation of -i degrees and is stored from the end of the array, so
        // index 2 has 0 degrees, index 1 has -1 and index 0 has -2; copyFrame draws them in index
        // order, most tilted first.
        for (int i = 0; i < NUM_POST_CAPTURE_FRAMES; i++) {
            FrameTexture frame = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, SHOW_WHITE_FRAMES) {
                private static final int BORDER_SIZE = 8;

                @Override
                public void setSizes(PreviewSize viewSize, PreviewSize previewSize) {
                    final boolean isPortrait
                            = CameraApp.getInstance().getResources().getConfiguration().orientation
                            != Configuration.ORIENTATION_LANDSCAPE;
                    final float viewRatio = viewSize.getAspectRatio();
                    final float previewRatio = previewSize.getAspectRatio();
                    float scale = 1.0f;
                    // For example in portrait with previewRatio 1.33 and viewRatio 1.78, 1.33 is
                    // below 1.75, so scale is about 0.75 and a 1920 high view gives a y pre-scale
                    // of 960 * 0.75 + 8, about 728.
                    if (isPortrait && previewRatio < viewRatio - 0.03f) {
                        scale = 1 / previewRatio;
                    }
                    float scaleX = 1.0f;
                    if (!isPortrait && previewRatio < viewRatio - 0.03f) {
                        scaleX = 1 / previewRatio;
                    }

                    setPreScale((viewSize.width / 2f) * scaleX + BORDER_SIZE,
                            (viewSize.height / 2f) * scale + BORDER_SIZE, 1f);
                }
            };
            frame.setPreRotation(-1f * i, 0, 0, 1);
            frame.setVisibility(false);
            mFrameTextures[NUM_POST_CAPTURE_FRAMES - i - 1] = frame;
        }

        mPlayTex = new ResourceTexture(mRenderer);
        mPlayTex.setVisibility(false);

        // The framebuffer allows 15 percent beyond the largest surface and is then halved; a 1080
        // x 1920 maximum gives roughly 1242 x 2208, then about 621 x 1104.
        Point maxSurfaceSize = mRenderer.getMaxSurfaceSize();
        int frameBufferMaxWidth = (int) (maxSurfaceSize.x * 1.15f);
        int frameBufferMaxHeight = (int) (maxSurfaceSize.y * 1.15f);
        int frameBufferWidth = (int) (frameBufferMaxWidth * OFF_SCREEN_SCALE);
        int frameBufferHeight = (int) (frameBufferMaxHeight * OFF_SCREEN_SCALE);

        final float orthoHalfWidth = frameBufferWidth / 2f;
        final float orthoHalfHeight = frameBufferHeight / 2f;

        mOffscreenTex = new OffScreenTexture(mRenderer, frameBufferWidth, frameBufferHeight);
        // Dividing by OFF_SCREEN_SCALE undoes the halving, so the half resolution texture is shown
        // at the full enlarged size, about 621 half width in the example above.
        mOffscreenTex.setPreScale(
                frameBufferWidth / 2f / OFF_SCREEN_SCALE,
                frameBufferHeight / 2f / OFF_SCREEN_SCALE,
                1f);
        mOffscreenTex.setVisibility(false);

        mOffScreenProj = new float[16];
        Matrix.setIdentityM(mOffScreenProj, 0);
        // Bounds match the halved buffer, and the far plane is VIEW_EYE_Z rather than
        // PROJ_FAR_CLIP.
        Matrix.orthoM(
                mOffScreenProj,
                0,
                -orthoHalfWidth,
                orthoHalfWidth,
                -orthoHalfHeight,
                orthoHalfHeight,
                PROJ_ORTHO_NEAR_CLIP,
                VIEW_EYE_Z);

        mYuvTex = new YuvTexture(mRenderer);
        mYuvTex.setVisibility(false);

        // Loading happens only after every texture is configured above.
        for (FrameTexture frame : mFrameTextures) {
            frame.loadTexture();
        }

        mCameraPreviewTex.loadTexture();
        mPlayTex.loadTexture();
        mOffscreenTex.loadTexture();
        mYuvTex.loadTexture();

        // Paired with the removals in unloadTextures; the same listener instance must be used for
        // both.
        Notifier.getInstance().addListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        Notifier.getInstance().addListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
        // Resetting here means a capture left unfinished in an earlier session cannot trigger
        // frames or animations.
        mCaptureType = CaptureType.NONE;
        mFlags.clear();
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Nothing was loaded or registered yet, so there is nothing to release.
        if (!isTexInitialized()) {
            return;
        }
        Notifier.getInstance().removeListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        Notifier.getInstance().removeListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
        for (FrameTexture frame : mFrameTextures) {
            frame.unloadTexture();
        }
        mCameraPreviewTex.unloadTexture();
        mPlayTex.unloadTexture();
        mOffscreenTex.unloadTexture();
        mYuvTex.unloadTexture();

        // Tracked animations are cleared, but the scissors are not in the tracker and must be
        // cancelled on their own.
        mAnimationTracker.clearAnimations();
        if ((mCameraPreviewScissor != null) && !mCameraPreviewScissor.isFinished()) {
            mCameraPreviewScissor.cancelAnimation();
        }

        if ((mOffScreenScissor != null) && !mOffScreenScissor.isFinished()) {
            mOffScreenScissor.cancelAnimation();
        }

        mFlags.clear();
    }

    @Override
    public boolean onPreDraw(float[] modelView, float[] projection, float[] depthOnly) {
        if (mCameraPreviewTex.mVisible) {
            mAnimationTracker.animationUpdate(modelView);
        }
        return !mCameraPreviewTex.mVisible ? mCopyFrame : true;
    }

    @Override
    public synchronized void onDrawFbo(float[] modelView, float[] projection, float[] depthOnly) {
        if (mCopyFrame) {
            copyFrame(modelView);
        }
        if (mClearFrame) {
            clearFrame();
        }
    }

    @Override
    public synchronized void onDraw(float[] modelView, float[] projection, float[] depthOnly) {
        /**
         * Animate surface attributes and draw the CameraPreviewTexture
         */
        if (mCameraPreviewScissor != null && !mCameraPreviewScissor.isFinished()) {
            mCameraPreviewScissor.animationUpdate(modelView);
            mCameraPreviewScissor.onPreCut();
            mCameraPreviewTex.draw(modelView, projection);
            mCameraPreviewScissor.onPostCut();
        } else {
            mCameraPreviewTex.draw(modelView, projection);
        }

        /**
         * Animate surface attributes and draw the OffScreenTexture
         */
        if (mOffScreenScissor != null && !mOffScreenScissor.isFinished()) {
            mOffScreenScissor.animationUpdate(modelView);
            mOffScreenScissor.onPreCut();
            mOffscreenTex.draw(modelView, projection);
            mOffScreenScissor.onPostCut();
        } else {
            mOffscreenTex.draw(modelView, projection);
        }
    }

    /**
     * Listen for shutter and postview callbacks to build the post capture frame.
     */
    Notifier.Listener mNotifierListener = new Notifier.Listener() {
        @Override
        public void onUpdate(Notifier.TYPE type, Object data) {
            if (Notifier.TYPE.SHUTTER == type) {
                if (Util.DEBUG) Log.d(TAG, "Rx shutter callback");

                // Recorded for every shutter event, whichever capture type is active.
                mFlags.set(SHUTTER_RX_IDX);

                /**
                 * Black out the preview on capture, except in MS mode or when
                 * both ZSL and background processing are on.
                 */
                if (CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK == CaptureComponent.getAnimationType()
                        && (!isBgProc() || !isZsl())
                        && CaptureType.MULTI != mCaptureType) {
                    animateCapture();
                }

                /**
                 * Enter here only if post capture frame has not yet been set
                 * (e.g. potential postview callback fires before this)
                 */
                if (!mFlags.get(POSTVIEW_RX_IDX)) {
                    createPostCaptureFrame(mCaptureType);
                    mCopyFrame = true;
                    mRenderer.requestRenderSurface();
                }
            } else if (Notifier.TYPE.POSTVIEW == type) {
                if (Util.DEBUG) Log.d(TAG, "Rx post view callback");

                /**
                 * Ignore postview unless a capture is active.
                 */
                if (!mFlags.get(CAPTURE_ACTIVE_IDX)) {
                    return;
                }
                mFlags.set(POSTVIEW_RX_IDX);

                final CameraApp app = CameraApp.getInstance();
                final PreviewSize previewSize = app.getSettings().getPreviewSizeSetting().getValue();
                final CameraFacingSetting cameraFacingSetting = app.getSettings().getCameraFacingSetting();

                // Making it visible only matters for copyFrame, which draws it in place of the
                // live preview once POSTVIEW_RX is set.
                mYuvTex.setVisibility(true);
                int cameraFacing = cameraFacingSetting.getValue();
                boolean isCameraFront = Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing;
                // The current post scale is saved before loading the image and reapplied with y
                // forced negative for the front camera and positive otherwise, flipping the front
                // camera image along y.
                Vector3F scale = mYuvTex.getPostScale();
                // The event data must be a Bundle holding the image bytes under "DATA", laid out
                // at the current preview width and height.
                mYuvTex.setYuvData(((Bundle) data).getByteArray("DATA"),
                        previewSize.width, previewSize.height,
                        SetDisplayOrientationCallable.getDisplayOrientation(app.getCameraInfo(cameraFacing)));
                mYuvTex.setPostScale(scale.x,
                        isCameraFront ? -Math.abs(scale.y) : Math.abs(scale.y),
                        scale.z);
                createPostCaptureFrame(mCaptureType);
                mCopyFrame = true;
                mRenderer.requestRenderSurface();
            }
        }
    };

    /**
     * Renders one snapshot into the off screen framebuffer; the model view is halved so full sized
     * content fits the half resolution buffer and its matching projection.
     */
    private void copyFrame(float[] result) {
        // Scale the model view down to the off screen buffer size.
        float[] viewMatrix = new float[16];
        System.arraycopy(result, 0, viewMatrix, 0, 16);
        Texture.scale(viewMatrix, OFF_SCREEN_SCALE, OFF_SCREEN_SCALE, 1f);

        // A transparent clear leaves everything outside the drawn content see-through when the off
        // screen texture is later shown over the preview.
        GLES20.glClearColor(0f, 0f, 0f, 0f);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffscreenTex.getFb());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mOffscreenTex.setViewPort();

        // A capture copy draws frames, the preview or postview, and the play icon and then signals
        // completion; an image ratio copy draws only the live preview.
        if (!mFlags.get(ANIMATE_FOR_IMAGE_RATIO_IDX)) {
            if (SHOW_WHITE_FRAMES) {
                for (FrameTexture frame : mFrameTextures) {
                    frame.draw(viewMatrix, mOffScreenProj);
                }
            }

            // The live preview is copied with no translation and full alpha, then both are
            // restored; alpha matters because a capture blink may have it near 0, and translation
            // is dropped because animatePostCapture later gives the off screen texture the
            // preview's translation, so the offset is not applied twice.
            if (!mFlags.get(POSTVIEW_RX_IDX)) {
                final Vector3F translate = mCameraPreviewTex.getPostTranslation();
                mCameraPreviewTex.setPostTranslation(0, 0, 0);
                float alpha = mCameraPreviewTex.getAlpha();
                mCameraPreviewTex.setAlpha(1.0f);
                mCameraPreviewTex.draw(viewMatrix, mOffScreenProj);
                mCameraPreviewTex.setAlpha(alpha);
                mCameraPreviewTex.setPostTranslation(translate);
            } else {
                mYuvTex.draw(viewMatrix, mOffScreenProj);
            }

            mPlayTex.draw(viewMatrix, mOffScreenProj);
            // COPY_COMPLETE is one of the inputs to shouldAnimatePostCapture, and the message
            // makes the handler run that check now.
            mFlags.set(COPY_COMPLETE_IDX);
            mHandler.sendEmptyMessage(1);
        } else {
            // No completion flag or message here; onSurfaceChanged starts the crossfade once the
            // new preview size arrives.
            mCameraPreviewTex.draw(viewMatrix, mOffScreenProj);
        }
        mCopyFrame = false;
    }

    /**
     * Wipes the off screen framebuffer to transparent so an old snapshot cannot reappear the next
     * time that texture is shown.
     */
    private void clearFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffscreenTex.getFb());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mClearFrame = false;
    }

    /**
     * On Rotate call
     */
    @Override
    public synchronized void onRotate(int orientation) {
        mOrientation = orientation;

        if (isTexInitialized()) {
            for (FrameTexture frame : mFrameTextures)
                frame.setDisplayOrientation(orientation);

            mCameraPreviewTex.setDisplayOrientation(orientation);
            mPlayTex.setDisplayOrientation(orientation);
        }
    }

    /**
     * On Camera State Entry
     */
    @Override
    public void onCameraStateEntry(States camState) {
        switch (camState) {
            case CLOSE: {
                mAnimationTracker.cancelAnimations();
                break;
            }
            case DEBUG_UI:
            case FIRST_USE:
            case SETTINGS_OPENED_HELP: {
                darkenPreview(true);
                break;
            }

            // Service mode is sampled once per preview start and kept in SERVICE_MODE, which
            // VID_STOP_CAPTURE and SS_START_PREVIEW exit read later.
            case INIT_START_PREVIEW: {
                mFlags.set(SERVICE_MODE_IDX, isServiceMode());

                /**
                 * Make camera visible and enabled
                 */
                setCameraView(true, true);

                if (mFlags.get(SERVICE_MODE_IDX)) {
                    mRenderer.requestRenderSurface();
                }
                break;
            }

            // The multi shot black blink plays at exposure lock, under the same animation type and
            // processing checks used for shutter events.
            case MS_LOCK_EXPOSURE: {
                if (CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK == CaptureComponent.getAnimationType()
                        && (!isBgProc() || !isZsl())) {
                    animateCapture();
                }
                break;
            }

            case MS_PRECAPTURE_SETUP: {
                // CAPTURE_ACTIVE here allows a postview event later in the multi shot cycle to be
                // accepted.
                setCaptureType(CaptureType.MULTI);
                /**
                 * Set flag if user attempts to capture during any point in MS cycle
                 */
                mFlags.set(CAPTURE_ACTIVE_IDX);
                break;
            }

            case PANO_STOP_PREVIEW: {
                setCameraView(false, false);
                mRenderer.requestRenderSurface();
                break;
            }

            case SS_CAPTURE: {
                /**
                 * Set flag if user attempts to capture during any point in SS cycle
                 */
                mFlags.set(CAPTURE_ACTIVE_IDX);
                break;
            }

            case MS_POSTCAPTURE_CLEANUP:
            // Only the capture bits are reset; the post capture animation bits are cleared by that
            // animation's end callback.
            case SS_POSTCAPTURE_CLEANUP: {
                setCaptureType(CaptureType.NONE);
                mFlags.clear(SHUTTER_RX_IDX);
                mFlags.clear(POSTVIEW_RX_IDX);
                mFlags.clear(CAPTURE_ACTIVE_IDX);
                break;
            }

            case SS_PRECAPTURE_SETUP: {
                setCaptureType(CaptureType.SINGLE);
                break;
            }

            case SS_START_PREVIEW: {
                // With background processing or ZSL on, this is the point at which the post
                // capture animation may start, provided the copy has already completed.
                mFlags.set(PREVIEW_STARTED_IDX);
                if (shouldAnimatePostCapture()) {
                    animatePostCapture();
                }
                break;
            }

            case SS_REVIEW:
            // Setting POST_CAPTURE_ANIMATED while hiding the preview makes
            // shouldAnimatePostCapture refuse to start the slide during review.
            case VID_REVIEW: {
                synchronized (this) {
                    mYuvTex.setVisibility(false);
                    mFlags.clear(POSTVIEW_RX_IDX);
                    mFlags.set(POST_CAPTURE_ANIMATED_IDX);
                    setCameraView(false, false);
                    mRenderer.requestRenderSurface();
                    break;
                }
            }

            case SETTINGS_LIST_OPENED:
            case VID_POSTCAPTURE_CLEANUP: {
                // The stored start size is compared on exit from SETTINGS_LIST_OPENED or
                // VID_POSTCAPTURE_CLEANUP to decide whether to crossfade.
                storePreviewSize();  // store old preview size for animation
                setCaptureType(CaptureType.NONE);
                break;
            }

            case SETTINGS_UPDATE_STOP_PREVIEW:
            case VID_POST_STOP_PREVIEW: {
                // Keeps the preview shown but disabled while the preview is stopped.
                setCameraView(true, false);
                break;
            }

            case VID_PAUSED_SNAPSHOT:
            case VID_SNAPSHOT: {
                if (CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK == CaptureComponent.getAnimationType()) {
                    animateCapture();
                }
                break;
            }

            case VID_PRECAPTURE_SETUP: {
                // The stored size is compared on exit from this same state by
                // checkPreviewSizeForAnim.
                setCaptureType(CaptureType.VIDEO);
                storePreviewSize();
                break;
            }

            // The three switch steps follow each other: darken on close, lock and go perspective
            // on preview start entry, flip on its exit.
            case SWITCH_CAMERA_CLOSE:
                cameraSwitchDarken();
                break;

            case SWITCH_START_PREVIEW:
                cameraSwitchLockTexture();
                break;
        }
    }

    /**
     * On Camera State Exit
     */
    @Override
    public void onCameraStateExit(States camState) {
        switch (camState) {
            case DEBUG_UI: {
                /*
                 * Re-enable HUD if necessary
                 */
                enableFpsReporting();
                darkenPreview(false);
                break;
            }

            case FIRST_USE:
            case SETTINGS_OPENED_HELP: {
                darkenPreview(false);
                break;
            }

            case PANO_START_PREVIEW: {
                setCameraView(true, true);
                break;
            }

            case CLOSE:
            case ERROR: {
                setCameraView(false, false);
                break;
            }

            case SETTINGS_UPDATE_START_PREVIEW:
            case VID_POST_START_PREVIEW:{
                setCameraView(true, true);
                mRenderer.requestRenderSurface();
                break;
            }

            // Builds the video frame with the play icon unless in service mode or the state data
            // marks a pause or an error; missing Bundle keys read as false, so a plain stop still
            // copies.
            case VID_STOP_CAPTURE: {
                if (!mFlags.get(SERVICE_MODE_IDX)) {
                    Bundle data = (Bundle) camState.getStateData();
                    if (data == null || (!data.getBoolean("pause") && !data.getBoolean("error"))) {
                        synchronized (this) {
                            createPostCaptureFrame(CaptureType.VIDEO);
                            mFlags.clear(POSTVIEW_RX_IDX);
                            mCopyFrame = true;
                        }
                    }
                }
                // Clear the state data once consumed
                camState.setStateData(null);
                break;
            }

            // Compares the size stored on entry with the current one and may queue an image ratio
            // copy.
            case VID_PRECAPTURE_SETUP:
            case VID_POSTCAPTURE_CLEANUP: {
                checkPreviewSizeForAnim();
                enableFpsReporting();
                break;
            }

            case VID_REVIEW_CANCELED: {
                setCameraView(true, true);
                break;
            }

            // Multi shot starts the slide directly, bypassing shouldAnimatePostCapture, unless it
            // already ran for this capture.
            case MS_CAPTURE_COMPLETE: {
                if (!mFlags.get(POST_CAPTURE_ANIMATED_IDX)) {
                    animatePostCapture();
                }
                break;
            }

            case SS_START_PREVIEW: {
                // PREVIEW_START_COMPLETE is what allows the post capture animation when neither
                // background processing nor ZSL is on.
                setCameraView(true, true);
                mFlags.set(PREVIEW_START_COMPLETE_IDX);
                if (mFlags.get(SERVICE_MODE_IDX)) {
                    mRenderer.requestRenderSurface();
                    break;
                }

                if (shouldAnimatePostCapture()) {
                    animatePostCapture();
                }
                break;
            }

            case SS_CAPTURE: {
                // Once single shot capture ends, later postview events are ignored.
                mFlags.clear(CAPTURE_ACTIVE_IDX);
                break;
            }

            case SWITCH_START_PREVIEW: {
                cameraSwitchFlip();
                enableFpsReporting();
                break;
            }

            case SETTINGS_LIST_OPENED: {
                checkPreviewSizeForAnim();
                enableFpsReporting();
                break;
            }
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        PreviewSize previewSize
                = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();

        if (null == mViewSize || null == previewSize || 0 == previewSize.height) {
            return;
        }

        /**
         * Don't let preview view change in capture mode.
         */
        if (mCaptureType == CaptureType.SINGLE || mCaptureType == CaptureType.MULTI) {
            return;
        }

        if (Util.DEBUG) {
            final float viewRatio = viewSize.getAspectRatio();
            final float previewRatio = previewSize.getAspectRatio();
            Log.d(TAG, "onPreviewStarted viewRatio: " + viewRatio + ", previewRatio: " + previewRatio);
        }

        // During a camera switch the new sizes are only stored, and the flip applies them at its
        // CLOSING step.
        if (!mFlags.get(CAMERA_SWITCH_ACTIVE_IDX)) {
            applyPreviewChange(new PreviewHolder(viewSize, previewSize));
            mTextureManager.setProjection(iTextureManager.Projection.ORTHO);
        } else {

            if (Util.DEBUG) Log.d(TAG, "surface changes deferred until camera switch");

            mStoredPreviewHolder.mViewSize.set(viewSize);
            mStoredPreviewHolder.mPreviewSize.set(previewSize);
        }

        // The flag was set by checkPreviewSizeForAnim after it asked for a copy of the old
        // preview, so the crossfade starts from that copy.
        if (mFlags.get(ANIMATE_FOR_IMAGE_RATIO_IDX)) {
            mFlags.clear(ANIMATE_FOR_IMAGE_RATIO_IDX);
            animateViewfinderChange();
        }
    }

    private void applyPreviewChange(PreviewHolder previewHolder) {
        // Half extents of the view become the projection bounds; a 1080 x 1920 view gives plus or
        // minus 540 by plus or minus 960.
        final float viewWidth = previewHolder.mViewSize.width / 2F;
        final float viewHeight = previewHolder.mViewSize.height / 2f;

        /**
         * Update TsbOffset to position the camera preview baseline.
         */
        mTsbOffset = mRenderer.getTsbOffsetIfNotWideScreen();

        /**
         * Update projection matrices for preview texture.
         */
        Matrices matrices = new Matrices();

        Matrix.frustumM(
                matrices.get(Matrices.Type.CAMERA_PERSPECTIVE),
                0,
                -viewWidth,
                viewWidth,
                -viewHeight,
                viewHeight,
                PROJ_PERSP_NEAR_CLIP,
                PROJ_FAR_CLIP);
        Matrix.orthoM(
                matrices.get(Matrices.Type.CAMERA_ORTHO),
                0,
                -viewWidth,
                viewWidth,
                -viewHeight,
                viewHeight,
                PROJ_ORTHO_NEAR_CLIP,
                PROJ_FAR_CLIP);
        Matrix.orthoM(
                matrices.get(Matrices.Type.HUD_PERSPECTIVE),
                0,
                -viewWidth,
                viewWidth,
                -viewHeight,
                viewHeight,
                PROJ_PERSP_NEAR_CLIP,
                PROJ_FAR_CLIP);
        Matrix.orthoM(
                matrices.get(Matrices.Type.HUD_ORTHO),
                0,
                -viewWidth,
                viewWidth,
                -viewHeight,
                viewHeight,
                PROJ_ORTHO_NEAR_CLIP,
                PROJ_FAR_CLIP);

        mTextureManager.setProjectionMatrices(matrices);

        /**
         * Scale textures.
         */
        mCameraPreviewTex.setPostTranslation(0, mTsbOffset, 0);

        for (FrameTexture frame : mFrameTextures) {
            frame.setSizes(previewHolder.mViewSize, previewHolder.mPreviewSize);
        }

        mCameraPreviewTex.setSizes(previewHolder.mViewSize, previewHolder.mPreviewSize);

        final Vector3F cameraPreviewScale = mCameraPreviewTex.getPostScale();

        // The postview texture gets the preview's scale so the two match when the copy is made;
        // the postview listener then fixes the y sign.
        mYuvTex.setPostScale(cameraPreviewScale.x, cameraPreviewScale.y, cameraPreviewScale.z);

        /**
         * Apply scaling to current preview rect.
         */
        Rect previewRect = new Rect(0, 0,
                (int) (cameraPreviewScale.x * 2), (int) (cameraPreviewScale.y * 2));

        // GL y points up while Rect y points down, so the offset is subtracted; a 1920 view with a
        // 720 half height preview and offset 100 gives a top of 240 - 100 = 140.
        previewRect.offsetTo(0,
                (int) ((previewHolder.mViewSize.height - previewRect.height()) / 2F - mTsbOffset));

        CameraApp.getInstance().setPreviewRect(previewRect);

        if (Util.DEBUG) {
            Log.d(TAG, "CameraPreviewTexture viewScale: "
                    + mCameraPreviewTex.getPostScale() + ", translation: "
                    + mCameraPreviewTex.getPostTranslation() + ", previewRect: " + previewRect);
        }
    }

    /**
     * used to set flag to turn on/off or enable capability of preview texture
     */
    public synchronized void setCameraView(boolean show, boolean enable) {
        mCameraPreviewTex.setVisibility(show);
        mCameraPreviewTex.setEnabled(enable);
    }

    /**
     * Darkens camera preview at the start of a camera switch
     */
    private synchronized void cameraSwitchDarken() {
        mFlags.set(CAMERA_SWITCH_ACTIVE_IDX);
        final FadeAnimation fadeAnimation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRenderer.requestRenderContinuesly(CameraPreview.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mCameraPreviewTex.setAlpha(CAMERA_SWITCH_FADE_ALPHA);
                        mRenderer.requestRenderSurface();
                        mRenderer.requestRenderWhenDirty(CameraPreview.this);
                    }
                },
                CAMERA_SWITCH_FADE_DURATION,
                1.0f,
                CAMERA_SWITCH_FADE_ALPHA,
                Animation.RepeatMode.RESTART, 0);

        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(fadeAnimation, CAMERA_SWITCH_FADE_ANIM);
    }

    /**
     * Locks the preview texture and switches to perspective projection for the camera switch animation
     */
    private synchronized void cameraSwitchLockTexture() {
        mAnimationTracker.cancelAnimation(CAMERA_SWITCH_FADE_ANIM);
        mCameraPreviewTex.setAlpha(CAMERA_SWITCH_FADE_ALPHA);
        mCameraPreviewTex.setEnabled(false);

        /**
         * turn on perspective
         */
        mTextureManager.setProjection(iTextureManager.Projection.PERSPECTIVE);
        mRenderer.requestRenderContinuesly(this);
    }

    /**
     * Rotate out the current camera preview.
     */
    private synchronized void cameraSwitchFlip() {
        if (Util.DEBUG) Log.d(TAG, "cameraSwitchFlip begin");
        final CameraSwitchAnimation animation = new CameraSwitchAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStep(Animation animation, int step) {
                if (CameraSwitchAnimation.ANIM_STEP.CLOSING.ordinal() == step) {
                    applyPreviewChange(mStoredPreviewHolder);
                    /**
                     * Re-enable camera texture for rendering
                     */
                    mCameraPreviewTex.setEnabled(true);
                    mCameraPreviewTex.setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Util.DEBUG) Log.d(TAG, "cameraSwitchFlip end");
                mFlags.clear(CAMERA_SWITCH_ACTIVE_IDX);
                mTextureManager.setProjection(iTextureManager.Projection.ORTHO);
                setViewMatrixOrigin();
                mRenderer.requestRenderWhenDirty(CameraPreview.this);
            }
        });

        animation.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(animation, CAMERA_SWITCH_ANIM);

        mRenderer.requestRenderContinuesly(this);
    }

    /**
     * Fade the preview in from black upon capture
     */
    private synchronized void animateCapture() {
        final FadeAnimation fadeAnimation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRenderer.requestRenderContinuesly(CameraPreview.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mCameraPreviewTex.setAlpha(1.0f);
                        mRenderer.requestRenderSurface();
                        mRenderer.requestRenderWhenDirty(CameraPreview.this);
                    }
                },
                CAPTURE_ANIM_DURATION,
                0f,
                1f,
                Animation.RepeatMode.RESTART, 0);

        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(fadeAnimation, CAPTURE_BLACK_ANIM);
    }

    /**
     * Post capture animation definition post MS capture complete or shutter callback.
     * It will handle, separately, the translating effect and the scale effect.
     */
    private synchronized void animatePostCapture() {
        if (Util.DEBUG) Log.d(TAG, "animatePostCapture begin");

        final TranslateAnimation translateAnim = new TranslateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                synchronized (CameraPreview.this) {
                    mFlags.set(POST_CAPTURE_ACTIVE_IDX);
                    // The snapshot was copied with zero translation, so giving it the preview's
                    // translation here lines it up with the live preview before it moves.
                    mOffscreenTex.setPostTranslation(mCameraPreviewTex.getPostTranslation());
                    mOffscreenTex.setVisibility(true);
                }
                mRenderer.requestRenderContinuesly(CameraPreview.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                synchronized (CameraPreview.this) {
                    // Hides and resets the snapshot, clears every post capture bit so the next
                    // capture can animate, and asks the next FBO pass to wipe the buffer.
                    mOffscreenTex.setVisibility(false);
                    mOffscreenTex.setPostTranslation(0f, mTsbOffset, 0f);
                    mFlags.clear(POST_CAPTURE_ACTIVE_IDX);
                    mFlags.clear(POST_CAPTURE_ANIMATED_IDX);
                    mFlags.clear(COPY_COMPLETE_IDX);
                    mFlags.clear(PREVIEW_STARTED_IDX);
                    mFlags.clear(PREVIEW_START_COMPLETE_IDX);
                    mClearFrame = true;
                    if (Util.DEBUG) Log.d(TAG, "animatePostCapture end");
                }

                mRenderer.requestRenderWhenDirty(CameraPreview.this);
            }
        },
                POST_CAPTURE_DURATION,
                mCameraPreviewTex.getPostTranslation(),
                getPostCaptureAnimEndPos(),
                Animation.RepeatMode.RESTART, 0);
        translateAnim.setInterpolator(new AccelerateInterpolator());


        final ScaleAnimation scaleAnim = new ScaleAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                synchronized (CameraPreview.this) {
                    mOffscreenTex.setPostScale(1f, 1f, 1f);
                }
            }
        },
                POST_CAPTURE_DURATION,
                1f,
                (mOrientation == 0 || mOrientation == 180)
                        ? PORTRAIT_POST_ZOOM : LANDSCAPE_POST_ZOOM,
                Animation.RepeatMode.RESTART, 0);
        scaleAnim.setInterpolator(new DecelerateInterpolator());

        translateAnim.startAnimation(new Texture[] {mOffscreenTex}, mOrientation);
        scaleAnim.startAnimation(new Texture[] {mOffscreenTex}, mOrientation);

        mAnimationTracker.addAnimation(translateAnim, POST_CAPTURE_TRANSLATE_ANIM);
        mAnimationTracker.addAnimation(scaleAnim, POST_CAPTURE_SCALE_ANIM);

        // Set at once, before the start callback runs, so later checks see the animation as
        // already started.
        mFlags.set(POST_CAPTURE_ANIMATED_IDX);
    }

    public void setPreviewAlpha(float alpha) {
        mCameraPreviewTex.setAlpha(alpha);
    }

    /**
     * Used for the debug, first use and help states; exit restores full alpha even if another fade
     * changed it meanwhile.
     */
    private void darkenPreview(boolean darken) {
        mCameraPreviewTex.setAlpha(darken ? CAMERA_DARKEN_PREVIEW_ALPHA : 1.0f);
    }

    /**
     * Set the view matrix to the origin eye position.
     */
    private void setViewMatrixOrigin() {
        mTextureManager.setViewMatrix(getViewMatrixOrigin());
    }

    /**
     * End point of the post capture slide; at orientation 90 with a 1920 high view it is y = 1920
     * * 1.07, about 2054, plus the offset, and any other orientation value leaves only the offset.
     */
    private Vector3F getPostCaptureAnimEndPos() {
        final Vector3F vector = new Vector3F();
        switch (mOrientation) {
            case 0: {
                vector.add(mViewSize.width * POST_CAPTURE_TRANSLATE_MULT, 0f, 0f);
                break;
            }
            case 90: {
                vector.add(0f, mViewSize.height * POST_CAPTURE_TRANSLATE_MULT, 0f);
                break;
            }
            case 180: {
                vector.add(mViewSize.width * -POST_CAPTURE_TRANSLATE_MULT, 0f, 0f);
                break;
            }
            case 270: {
                vector.add(0f, mViewSize.height * -POST_CAPTURE_TRANSLATE_MULT, 0f);
                break;
            }
        }

        /**
         * Add offset to take configurable preview render position into account.
         */
        vector.add(0, mRenderer.getTsbOffsetIfNotWideScreen(), 0);

        return vector;
    }

    /**
     * Eye at (0, 0, 20) looking at the origin with y up; recomputed into the shared static array
     * each call.
     */
    public static float[] getViewMatrixOrigin() {
        Matrix.setLookAtM(VIEW_MATRIX, 0, 0.0f, 0.0f, VIEW_EYE_Z, 0f, 0f, 0f, 0f, 1f, 0f);
        return VIEW_MATRIX;
    }

    private synchronized void createPostCaptureFrame(CaptureType captureType) {
        // MULTI shows all three frames, SINGLE only the untilted one, VIDEO none; VIDEO instead
        // shows the play icon.
        mFrameTextures[0].setVisibility(captureType == CaptureType.MULTI);
        mFrameTextures[1].setVisibility(captureType == CaptureType.MULTI);
        mFrameTextures[2].setVisibility(captureType == CaptureType.MULTI ||
                captureType == CaptureType.SINGLE);

        // Rotated by the current device orientation so the icon reads upright in the snapshot.
        mPlayTex.setPreRotation(mOrientation, 0f, 0f, 1f);
        mPlayTex.setVisibility(captureType == CaptureType.VIDEO);
        if (CaptureType.VIDEO == captureType) {
            mPlayTex.setResource(Sprites.BTN_PLAY);
        }
    }

    private synchronized void setCaptureType(CaptureType captureType) {
        mCaptureType = captureType;
    }

    private synchronized void storePreviewSize() {
        mStartPreviewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();
    }

    /**
     * Reads the current preview size and, if its aspect ratio moved beyond the tolerance from the
     * stored start size, shows the off screen texture untranslated and requests a render that
     * copies the current live preview.
     */
    private synchronized void checkPreviewSizeForAnim() {
        mEndPreviewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();

        final float startPreviewRatio = mStartPreviewSize.getAspectRatio();
        final float endPreviewRatio = mEndPreviewSize.getAspectRatio();

        if (endPreviewRatio < startPreviewRatio - PREVIEW_SIZE_ANIM_TOLERANCE
                || endPreviewRatio > startPreviewRatio + PREVIEW_SIZE_ANIM_TOLERANCE) {
            if (Util.DEBUG) Log.d(TAG, "Need to animate preview for image ratio change");

            mCopyFrame = true;
            mFlags.set(ANIMATE_FOR_IMAGE_RATIO_IDX);
            mOffscreenTex.setVisibility(true);
            mOffscreenTex.setPostTranslation(0, 0, 0);
            mRenderer.requestRenderSurface();
        }
    }

    /**
     * Crossfades from the old snapshot to the live preview over 200 ms while a scissor moves from
     * the old crop to the new one.
     */
    private void animateViewfinderChange() {
        if (Util.DEBUG) Log.d(TAG, "animateViewfinderChange");
        final GeneralAnimation imageRatioAnim = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void applyValue(Animation animation, float value) {
                        // value runs 0 to 1, so the snapshot alpha is 1 - value and the preview
                        // alpha is value; at 0.25 they are 0.75 and 0.25.
                        mOffscreenTex.setAlpha(1.f - value);
                        mCameraPreviewTex.setAlpha(value);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mOffscreenTex.setVisibility(true);
                        mOffscreenTex.setAlpha(1.f);
                        mRenderer.requestRenderContinuesly(CameraPreview.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mOffscreenTex.setVisibility(false);
                        mOffscreenTex.setAlpha(1.0f);
                        mFlags.clear(COPY_COMPLETE_IDX);
                        mRenderer.requestRenderWhenDirty(CameraPreview.this);

                        mClearFrame = true;
                    }
                }, IMAGE_RATIO_ANIM_DURATION, 0f, 1.0f, Animation.RepeatMode.RESTART, 0);

        final ScissorAnimation scissorAnim = new ScissorAnimation(null,
                IMAGE_RATIO_ANIM_DURATION,
                getScissorRect(mStartPreviewSize),
                getScissorRect(mEndPreviewSize));

        // Whichever size is larger by getSize is the one cropped: the old snapshot when shrinking,
        // the live preview otherwise.
        if (mStartPreviewSize.getSize() > mEndPreviewSize.getSize()) {
            mOffScreenScissor = scissorAnim;
        } else {
            mCameraPreviewScissor = scissorAnim;
        }

        imageRatioAnim.startAnimation(new Texture[] {mOffscreenTex, mCameraPreviewTex}, mOrientation);
        // Started without a texture because onDraw drives it and applies the cut itself; it is not
        // added to the tracker.
        scissorAnim.startAnimation((Texture) null, mOrientation);
        mAnimationTracker.addAnimation(imageRatioAnim, IMAGE_RATIO_ANIM);
    }

    /**
     * Calculate proper scissoring region.
     */
    private Rect getScissorRect(PreviewSize previewSize) {
        final float viewRatio = mViewSize.getAspectRatio();
        final float previewRatio = previewSize.getAspectRatio();
        final boolean isPortrait
                = CameraApp.getInstance().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        // In portrait with viewRatio 1.78 and previewRatio 1.33, heightRatio is about 0.75; a view
        // 1920 high gives newHeight 1440 and y 240, while width and x stay unchanged.
        final float heightRatio = isPortrait
                && previewRatio < viewRatio - 0.03f
                ? 1.0f / previewRatio : 1.0f;
        final float widthRatio = !isPortrait
                && previewRatio < viewRatio - 0.03f
                ? 1.0f / previewRatio : 1.0f;

        final int newWidth = (int) (mViewSize.width * widthRatio);
        final int newHeight = (int) (mViewSize.height * heightRatio);
        final int x = (mViewSize.width - newWidth) / 2;
        final int y = (mViewSize.height - newHeight) / 2;
        Rect r = new Rect(x, y, x + newWidth, y + newHeight);
        // The offset is looked up for this preview size, so the start and end rectangles each keep
        // their own baseline.
        r.offset(0, (int) mRenderer.getTsbOffsetIfNotWideScreen(previewSize));

        if (Util.DEBUG) Log.d(TAG, "getScissorRect for " + previewSize + " is " + r);
        return r;
    }

    private synchronized void enableFpsReporting() {
        if (mCameraPreviewTex == null) {
            return;
        }
        // HUD frame rate reporting follows a feature flag with a resource default; it is
        // re-applied on load and when leaving several states.
        mCameraPreviewTex.reportFps(FeatureConfig.getBoolean(
                R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default));
    }

    /**
     * Decide whether the post capture animation can run now
     */
    private synchronized boolean shouldAnimatePostCapture() {

        final boolean previewStarted = mFlags.get(PREVIEW_STARTED_IDX);
        final boolean previewStartComplete = mFlags.get(PREVIEW_START_COMPLETE_IDX);
        final boolean copyFrameComplete = mFlags.get(COPY_COMPLETE_IDX);
        final boolean postCaptureAnimated = mFlags.get(POST_CAPTURE_ANIMATED_IDX);

        if (Util.DEBUG) Log.d(TAG, "shouldAnimatePostCapture " +
                "previewStarted:" + (previewStarted)  + " " +
                "previewStartComplete:" + (previewStartComplete) + " " +
                "copyFrameComplete:" + (copyFrameComplete) + " " +
                "postCaptureAnimated: " + postCaptureAnimated);

        if (isServiceMode() || postCaptureAnimated) {
            return false;
        }

        if (CaptureType.VIDEO == mCaptureType && copyFrameComplete) {
            return true;
        }

        if (shouldAnimateAtStartPreview() && previewStarted && copyFrameComplete) {
            return true;
        } else if (shouldAnimateAtStartPreview()) {
            return false;
        }

        return previewStartComplete;
    }

    /**
     * Animate at preview start when background processing or ZSL is on, outside service mode.
     */
    private boolean shouldAnimateAtStartPreview() {
        final boolean animateAtStartPreview;
        if (isServiceMode()) {
            animateAtStartPreview = false;
        } else {
            animateAtStartPreview = isBgProc() || isZsl();
        }
        return animateAtStartPreview;
    }


    private boolean isZsl() {
        final String zslMode
                = CameraApp.getInstance().getSettings().getQcZslSetting().getValue();
        // A null setting value simply yields false because the literal is the receiver.
        return "on".equals(zslMode);
    }

    private boolean isBgProc() {
        // Reads the framework default value of the background processing setting, not the current
        // user value.
        final String bgProcMode
                = CameraApp.getInstance().getSettings().getBackgroundProcessingSetting()
                .getFrameworkDefaultValue();
        return "on".equals(bgProcMode);
    }

    private boolean isServiceMode() {
        return CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode();
    }

    /**
     * Class that holds a ViewSize and PreviewSize
     */
    private static final class PreviewHolder {

        private PreviewSize mViewSize;
        private PreviewSize mPreviewSize;

        public PreviewHolder() {
            mViewSize = new PreviewSize();
            mPreviewSize = new PreviewSize();
        }

        public PreviewHolder(PreviewSize viewSize, PreviewSize previewSize) {
            this();
            mViewSize.set(viewSize);
            mPreviewSize.set(previewSize);
        }
    }
}
