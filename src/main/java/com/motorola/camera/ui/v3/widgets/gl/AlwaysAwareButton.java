/*
 * Shows a floating GL button that reports results from the scanning engine. While an object is
 * detected, it pulses a ring around a dimmed button. When a tidbit with actions arrives in IDLE,
 * it cuts a circular framed thumbnail from the result image, flies and shrinks it into the button,
 * and fades the button in. loadTexturesDeferred creates the textures (a batch plus a separate help
 * overlay) and registers the detector callback; unloadTextures removes both. Camera state entry
 * and exit drive visibility, with two flags carrying the button and result across the IDLE to
 * ALWAYS_AWARE_OVERLAY round trip, and texture access is mostly guarded by locking on this
 * instance.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.interpolator.HeartbeatInterpolator;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.BatchDrawTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.BitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.OverlayTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;

public class AlwaysAwareButton extends iGlComponent {
    private static final String TAG = AlwaysAwareButton.class.getSimpleName();
    /**
     * Slot keys for AnimationTracker: starting a new animation cancels the one in the same slot,
     * so the pulse and the fade-in (both ANIM_MAIN) replace each other, while the fly translate
     * and scale run side by side.
     */
    private static final int ANIM_MAIN = 1;
    private static final int ANIM_FLY = 2;
    private static final int ANIM_SCALE = 3;

    /**
     * Resolved once at class load through the application singleton, so the app instance must
     * exist before this class is first touched.
     */
    private static final int FRAME_COLOR = CameraApp.getInstance().getResources().getColor(R.color.app_accent);
    /**
     * Density-independent sizes, multiplied by mDensity where used; at density 2 this gives an 8
     * px border and a 32 px gap below the button.
     */
    private static final float FRAME_THICKNESS = 4.0f;
    /**
     * Handed to TranslateAnimation as a speed, so the fly time grows with the distance travelled.
     */
    private static final float SLIDE_VELOCITY = 2.0f;
    private static final long ROTATE_ANIM_DURATION = 300;
    private static final long FADE_DURATION = 500;
    private static final long HAPTIC_LENGTH = 75;
    private static final float PADDING = 16.0f;
    /**
     * Leaves one blank line between the detector description and the actions paragraph in the
     * overlay text.
     */
    private static final String TWO_LINE_SEPARATOR = "\n\n";

    // draw manager
    private BatchDraw mBatchDrawer = new BatchDraw();

    // textures used
    private ResourceTexture mButton;
    private ResourceTexture mButtonImg;
    private ResourceTexture mButtonRing;
    private AlwaysAwareOverlayTexture mOverlayTex;
    private BitmapTexture mThumb;

    // internal data
    private Paint mPaint;
    private float mDensity;
    private float mButtonRadius;
    private PointF mTsbOffset;
    /**
     * Latest tidbit; sent with the tap event and to analytics, and cleared when the button is
     * dismissed on leaving IDLE or the overlay.
     */
    private Tidbit mLastResult;
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * True from when a result is shown until the button is tapped; dismissButton logs the object
     * to analytics only while this is still true.
     */
    private boolean mNoActionTaken = true;
    /**
     * Set when a result arrives with the overlay setting on, so leaving IDLE for the overlay keeps
     * the button and result; reset when the overlay state exits.
     */
    private boolean mExitIdleToShowOverlay = false;
    /**
     * Set by a tap on the overlay's button, so leaving the overlay keeps the button and result;
     * reset on overlay exit.
     */
    private boolean mExitOverlayKeepButton = false;

    private ButtonTouchBehavior mTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        public void onSingleTap(PointF point) {
            // Acts when there is a result, or when the ring is hidden (the button came from a
            // fade-in, not a pulse); a pulse with no result dispatches nothing.
            if ((mLastResult != null) || !mButtonRing.isVisible()) {
                mNoActionTaken = false;
                mRenderer.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE, mLastResult));
            }
        }
    };

    private ButtonTouchBehavior mHelpOverlayTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        public void onSingleTap(PointF point) {
            // turn off always aware context overlay
            CameraApp.getInstance().getSettings().getAlwaysAwareContextOverlaySetting().setValue(
                    false);
            // Set before dispatching, because the overlay state's exit reads it to decide whether
            // to dismiss the button and drop the result.
            mExitOverlayKeepButton = true;
            mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
        }

        @Override
        protected void updateDrawableState() {
            // The overlay texture exists only after loadTexturesDeferred; this mirrors the pressed
            // state so its button draws pressed.
            if (mOverlayTex != null) {
                mOverlayTex.setButtonPressed(this.isPressed());
            }
        }
    };

    private States mState;

    /**
     * Registered with the scanning engine only while textures are loaded, so the callbacks can use
     * the textures directly.
     */
    private final ScanningEngine.DetectorCallback mDetectorCallback = new ScanningEngine.DetectorCallback() {
        @Override
        public void onObjectDetected() {
            super.onObjectDetected();
            // Pulses only when the button is hidden; once shown, whether dimmed by an earlier
            // pulse or by a result, later detections do not restart it.
            if (!mButton.isVisible()) {
                pulseRing();
            }
        }

        @Override
        public void onNewTidbit(Tidbit result) {
            super.onNewTidbit(result);

            // New results are taken only in IDLE while the button is hidden or only pulsing. A
            // shown result is not replaced by a later one.
            if ((States.IDLE != mState) || (mButton.isVisible() && !mButtonRing.isVisible())) {
                return;
            }

            // Stored before the action check, so even a tidbit without actions becomes the result
            // a tap would send.
            mLastResult = result;

            // Without actions nothing visual changes and any running pulse keeps going.
            if (result.getAllActions().size() < 1) {
                if (Util.DEBUG) Log.d(TAG, "no actions available " + result.toString());
                return;
            }
            // A visible button here is only pulsing and is hidden before the fade-in; otherwise
            // onRotate, seeing the button hidden, snaps button and icon to the current orientation
            // without animating.
            if (mButton.isVisible()) {
                showButton(false);
            } else {
                onRotate(mOrientation);
            }
            mRenderer.playHaptic(HapticFeedbackConstants.LONG_PRESS);
            mNoActionTaken = true;
            if (mLastResult.mImage != null)
                mThumb.setBitmap(addFrame(mLastResult.mImage, mLastResult
                        .getImageRect()));
            mButtonImg.setResource(getButtonResource(result.mSource));
            int cameraFacing = CameraApp.getInstance().getSettings()
                    .getCameraFacingSetting().getValue();
            // Orientation of the sensor image relative to device rotation 0; used as the
            // thumbnail's pre-rotation, about the opposite z axis to the button's, so the cropped
            // camera image is turned to match the screen.
            int deviceOrientation = Util.correctOrientationRelativeToSensor(0,
                    cameraFacing, CameraApp.getInstance().getCameraInfo(
                            cameraFacing).orientation);
            mThumb.setPreRotation(deviceOrientation, 0, 0, -1);
            // Positions the thumbnail over the detected region, then starts the fade-in and the
            // fly.
            showResult(mLastResult.getImageRect());

            // if the always aware context overlay is enabled, go there after
            // the button gets exited.
            if (CameraApp.getInstance().getSettings()
                    .getAlwaysAwareContextOverlaySetting().getValue()) {
                // Set before dispatching, so the IDLE exit that follows keeps the button instead
                // of dismissing it.
                mExitIdleToShowOverlay = true;

                mRenderer.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_OVERLAY, result));
            }

        }

        @Override
        public void onUpdatedTidbit(Tidbit result) {
            super.onUpdatedTidbit(result);
            // Updates only replace the stored result; the visuals stay, but a later tap or
            // analytics log uses the newest data.
            mLastResult = result;
        }

    };

    protected AlwaysAwareButton(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        // Reused by addFrame for every thumbnail.
        mPaint = new Paint();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // Density and the TSB offset are read first because the button placement below depends on
        // both.
        mDensity = mRenderer.getSurfaceDensity();
        ArrayList<BatchDrawTexture> drawList = new ArrayList<BatchDrawTexture>();
        mTsbOffset = mRenderer.getTsbOffsetBasedOnOrientation();

        mButton = new ResourceTexture(mRenderer, R.drawable.ic_always_aware_button);
        mButton.loadTexture();
        mButton.setVisibility(false);
        // Origin is the view centre, so -height/2 is the bottom edge; e.g. height 1920, button 144
        // high, TSB y 0, density 3: -960 + 72 + 0 + 48 = -840, the button centre 120 px above the
        // edge.
        final PointF offset = new PointF(mTsbOffset.x, -mViewSize.height / 2 +
                mButton.getLayoutSize().y / 2 + mTsbOffset.y + PADDING * mDensity);
        mButton.setPostTranslation(offset.x, offset.y, 0);
        drawList.add(mButton);

        mButtonImg = new ResourceTexture(mRenderer, R.drawable.ic_awareness_search);
        mButtonImg.loadTexture();
        mButtonImg.setVisibility(false);
        // Icon and ring use the button's translation so all three are drawn about the same centre.
        mButtonImg.setPostTranslation(mButton.getPostTranslation());
        drawList.add(mButtonImg);

        mButtonRing = new ResourceTexture(mRenderer, R.drawable.always_aware_button_ring);
        mButtonRing.loadTexture();
        mButtonRing.setVisibility(false);
        mButtonRing.setPostTranslation(mButton.getPostTranslation());
        // Half the ring's scaled height; passed with the button centre to the pull tabs' collision
        // checks.
        mButtonRadius = mButtonRing.getScaledHeight() / 2;
        drawList.add(mButtonRing);

        mThumb = new BitmapTexture(mRenderer);
        mThumb.loadTexture();
        mThumb.setVisibility(false);
        // No translation yet; showResult places the thumbnail for each result.
        drawList.add(mThumb);

        mTouchBehavior.setTexture(mButton);
        mTouchBehavior.setClickable(true);
        Resources resources = CameraApp.getInstance().getResources();

        // The description picks the message by whether the BCR detector is supported, then appends
        // the actions text after a blank line.
        mOverlayTex = new AlwaysAwareOverlayTexture(mRenderer,
                resources.getString(R.string.aware_overlay_title),
                resources.getString(CameraApp.getInstance().getSettings().getAlwaysAwareSupported()
                        .isSupported(Detector.TYPE_BCR_MITAVIK) ?
                                R.string.aware_popup_message : R.string.aware_popup_message_no_bcr)
                                + TWO_LINE_SEPARATOR
                                + resources.getString(R.string.aware_overlay_message_actions),
                resources.getString(R.string.dialog_got_it));
        mOverlayTex.loadTexture();
        mOverlayTex.setVisibility(false);
        // The overlay's touch behavior hits only the overlay's own button texture.
        mHelpOverlayTouchBehavior.setTexture(mOverlayTex.getButtonTexture());
        mHelpOverlayTouchBehavior.setClickable(true);

        mBatchDrawer.setDrawList(drawList);

        // Applies the current orientation to the new textures before their first draw.
        onRotate(mOrientation);

        // Registered last, so detector callbacks arrive only once every texture exists.
        ScanningEngine.getInstance().addCallback(mDetectorCallback);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Allows unload to be called when nothing was loaded.
        if (!isTexInitialized()) {
            return;
        }

        // Unregistered before unloading so no callback reaches textures being freed.
        ScanningEngine.getInstance().removeCallback(mDetectorCallback);

        for (BatchDrawTexture tex : mBatchDrawer.getDrawList()) {
            tex.unloadTexture();
        }
        // The overlay is not in the draw list and is unloaded separately.
        mOverlayTex.unloadTexture();
        mBatchDrawer.clearDrawList();
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean visible;
        // Only the visibility read is locked; touch handling runs outside the lock.
        synchronized (this) {
            visible = mButton.isVisible();
        }
        if (visible) {
            // The button's behavior gets the event first; only events it does not handle go to the
            // overlay, and neither is reached while the button is hidden.
            if (!mTouchBehavior.onTouch(event)) {
                return mHelpOverlayTouchBehavior.onTouch(event);
            }
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPreDraw(float[] parentMatrix, float[] view, float[] mvp) {
        // Animations advance on every pre-draw, even when the result is false because both button
        // and ring are hidden.
        mAnimationTracker.animationUpdate(parentMatrix);
        return mButton.isVisible() || mButtonRing.isVisible();
    }

    @Override
    public synchronized void onDraw(float[] projection, float[] view, float[] matrix) {
        // The overlay is drawn first, so the button textures land on top of it.
        mOverlayTex.draw(projection, matrix);
        mBatchDrawer.batchDraw(projection, matrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        mOverlayTex.setSizes(viewSize, viewSize);
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Stored before anything else, since onNewTidbit accepts results only while this is IDLE.
        mState = state;
        switch (state) {
            case ALWAYS_AWARE_OVERLAY:
                synchronized (this) {
                    showOverlay(true);
                }
                break;
            case ERROR:
            case CLOSE:
                synchronized (this) {
                    // Null checks because ERROR or CLOSE can arrive before textures are loaded.
                    if (mOverlayTex != null) {
                        showOverlay(false);
                    }
                    if (mButton != null) {
                        showButton(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {

        if (States.IDLE.equals(state)) {
            // Leaving IDLE for the overlay keeps the button and result; any other exit dismisses
            // them.
            if (!mExitIdleToShowOverlay) {
                // log analytics if the user is still in frame
                dismissButton();
                mLastResult = null;
            }
        } else if (States.ALWAYS_AWARE_OVERLAY.equals(state)) {
            if (!mExitOverlayKeepButton) {
                dismissButton();
                mLastResult = null;
            }

            // The overlay is hidden on every exit, and both flags are reset so the next IDLE cycle
            // starts from the defaults.
            synchronized (this) {
                showOverlay(false);
            }
            mExitOverlayKeepButton = false;
            mExitIdleToShowOverlay = false;
        }
    }

    private void dismissButton() {
        synchronized (this) {
            if (isTexInitialized()) {
                // Logs only if the button is shown and was never tapped; the button, icon,
                // thumbnail and ring are then all hidden.
                if (mButton.isVisible() && mNoActionTaken) {
                    CameraApp.getInstance().getAnalytics().logAlwaysAwareObject(mLastResult);
                }
                showButton(false);
                mThumb.setVisibility(false);
                mButtonRing.setVisibility(false);
            }
        }
    }

    @Override
    public synchronized void onRotate(int rotation) {
        super.onRotate(rotation);
        if (!isTexInitialized())
            return;
        mOverlayTex.onRotate(rotation);
        // A visible button turns the short way round with an animation; a hidden one snaps to the
        // new orientation.
        if (mButton.isVisible()) {
            updateCollision();
            applyRotationAnimation();
        } else {
            mButton.setPreRotation(rotation, 0, 0, 1);
            mButtonImg.setPreRotation(rotation, 0, 0, 1);
        }
    }

    /**
     * Maps the tidbit source to the icon drawn inside the button.
     */
    private int getButtonResource(@Tidbit.SOURCE int source) {
        switch (source) {
            case Tidbit.SOURCE_1D_CODE:
                return R.drawable.ic_awareness_qr;
            case Tidbit.SOURCE_BUSINESS_CARD:
                return R.drawable.ic_awareness_save;
            case Tidbit.SOURCE_2D_CODE:
                return R.drawable.ic_awareness_text;
            // Any other source gets the search icon.
            default:
                return R.drawable.ic_awareness_search;
        }
    }

    /*
     * Allows button to be visible If the button is shown, then collision
     * detection with other tabs will run to determine if the button needs to be
     * fade/ignore touches for bottom pull tab
     */
    private void showButton(boolean visible) {
        mButton.setVisibility(visible);
        mButtonImg.setVisibility(visible);
        // Runs the collision check only when showing; for a hidden button updateCollision returns
        // at once.
        updateCollision();
    }

    private void updateCollision() {
        if (!mButton.isVisible()) {
            return;
        }

        // Each pull tab present gets the button centre and radius to test against.
        final iGlComponent galleryTab = mTextureManager
                .getComponent(TextureManager.DrawOrder.GALLERY_PULL_TAB);
        final iGlComponent settingsTab = mTextureManager
                .getComponent(TextureManager.DrawOrder.SETTINGS_PULL_TAB);
        if (galleryTab != null) {
            galleryTab.onCollisionCheck(this, mButton.getPostTranslation(), mButtonRadius);
        }
        if (settingsTab != null) {
            settingsTab.onCollisionCheck(this, mButton.getPostTranslation(), mButtonRadius);
        }
    }

    /*
     * Shows the snippet that was found with a 3d view
     */
    private void showResult(Rect imageRect) {
        // blend icon into preview image
        if (imageRect != null) {
            // set the translate of the image
            // center of the image rect
            PointF transCenter = new PointF(imageRect.exactCenterX(),
                    imageRect.exactCenterY());

            // set the translate accounting for GLES20 rotation of 90 degrees
            // with x and y swaped
            mThumb.setPostTranslation(new Vector3F(mViewSize.width / 2 - transCenter.y,
                    mViewSize.height / 2 - transCenter.x, 0f));

            // fade in the button and fly the snippet into it
            fadeIn();
            // The view centre is the origin and x and y are swapped; e.g. view 1080x1920 and rect
            // centre (300, 400) give (540 - 400, 960 - 300) = (140, 660).
            fly(mButton.getPostTranslation());
        } else {
            // can't find image so just push it out
            mThumb.setPostTranslation(new Vector3F(0, 0, 0));
            // With no rect the thumbnail starts from the view centre.
            fadeIn();
            fly(mButton.getPostTranslation());
        }
    }

    /*
     * Flies the snippet & icon into the tsb button
     */
    private void fly(Vector3F endPoint) {
        // make sure previous animations are canceled in favor of new one
        mAnimationTracker.cancelAnimation(ANIM_FLY);
        // Both fly slots are cleared so a new result restarts the thumbnail from its new start
        // point.
        mAnimationTracker.cancelAnimation(ANIM_SCALE);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                new AnimationCallbackAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The thumbnail is visible only while the translation runs, with
                        // continuous rendering for that time.
                        mRenderer.requestRenderContinuesly(AlwaysAwareButton.this);
                        mThumb.setVisibility(true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(AlwaysAwareButton.this);
                        mThumb.setVisibility(false);
                    }

                }, SLIDE_VELOCITY, mThumb.getPostTranslation(), endPoint);

        // smaller bitmap is smaller so doesn't need as long scale of 1/2
        // distance
        int distance = (int) (mThumb.getPostTranslation().distance(endPoint) / 2);
        ScaleAnimation scaleAnimation = new ScaleAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(AlwaysAwareButton.this);
                mThumb.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(AlwaysAwareButton.this);
            }

        }, distance, 1.0f, mButton.getPreScale().y / mThumb.getPreScale().y,
                Animation.RepeatMode.RESTART, 0);

        // Translate accelerates into the button while the scale runs linearly.
        translateAnimation.startAnimation(mThumb, mOrientation);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.startAnimation(mThumb, mOrientation);
        scaleAnimation.setInterpolator(new LinearInterpolator());

        // Tracked under their slots so the next fly cancels them.
        mAnimationTracker.addAnimation(translateAnimation, ANIM_FLY);
        mAnimationTracker.addAnimation(scaleAnimation, ANIM_SCALE);
    }

    /* Pulses the ring around a dimmed button while an object is detected */
    private synchronized void pulseRing() {
        // Replaces a running fade-in or earlier pulse.
        mAnimationTracker.cancelAnimation(ANIM_MAIN);

        FadeAnimation createCircleAnim = new FadeAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(AlwaysAwareButton.this);
                // Button and icon are shown dimmed to 0.3 alpha; the ring starts transparent and
                // is faded by the animation.
                mButton.setAlpha(0.3f);
                mButtonImg.setAlpha(0.3f);
                showButton(true);
                mButtonRing.setVisibility(true);
                mButtonRing.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mButtonRing.setVisibility(false);
                mRenderer.requestRenderWhenDirty(AlwaysAwareButton.this);
            }
        }, 1400, 0.0f, 1.0f, Animation.RepeatMode.RESTART, Animation.INFINITE);
        // Repeats forever with a 1400 period shaped by the heartbeat curve, until another
        // ANIM_MAIN animation cancels it.
        createCircleAnim.setInterpolator(new HeartbeatInterpolator(0.4f));
        createCircleAnim.startAnimation(new Texture[] { mButtonRing }, mOrientation);
        mAnimationTracker.addAnimation(createCircleAnim, ANIM_MAIN);
    }

    /* Fades the button in */
    private synchronized void fadeIn() {
        // Replaces a running pulse; the start callback hides the ring.
        mAnimationTracker.cancelAnimation(ANIM_MAIN);

        FadeAnimation createCircleAnim = new FadeAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(AlwaysAwareButton.this);
                // Alpha starts at 0 so button and icon fade from 0 to 1 over FADE_DURATION.
                mButton.setAlpha(0);
                mButtonImg.setAlpha(0);
                mButtonRing.setVisibility(false);
                showButton(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(AlwaysAwareButton.this);
            }
        }, FADE_DURATION, 0.0f, 1.0f, Animation.RepeatMode.RESTART, 0);
        createCircleAnim.startAnimation(new Texture[] { mButton, mButtonImg }, mOrientation);
        mAnimationTracker.addAnimation(createCircleAnim, ANIM_MAIN);
    }

    /*
     * Rotates the button the shorter way around to the current orientation
     */
    private void applyRotationAnimation() {
        final float fromRot = mButton.getPreRotation().mRot;
        // Wraps the difference into the range 0 to 360, then takes the short way; e.g. 270 to 0
        // gives -270, +360 = 90, end 360; 0 to 270 gives 270, over 180 so -90, end -90.
        float toRot = mOrientation - fromRot;
        if (!(toRot >= 0)) {
            toRot += 360;
        }
        final float diff = (toRot) > 180 ? (toRot - 360) : toRot;
        toRot = fromRot + diff;
        RotateAnimation rotateAnimation = new RotateAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(AlwaysAwareButton.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(AlwaysAwareButton.this);
                // At the end both snap to mOrientation, bringing accumulated angles such as 360
                // back to the plain orientation.
                mButton.setPreRotation(mOrientation, 0, 0, 1);
                mButtonImg.setPreRotation(mOrientation, 0, 0, 1);
            }
        }, ROTATE_ANIM_DURATION, fromRot, toRot, Animation.RepeatMode.RESTART, 0);
        rotateAnimation.startAnimation(new Texture[] { mButton, mButtonImg },
                mOrientation);
        // Added under key 0, not one of the named slots.
        mAnimationTracker.addAnimation(rotateAnimation, 0);
    }

    /* Creates a frame for the bitmap and cuts the bitmap in a circular */
    private Bitmap addFrame(Bitmap src, Rect imageRect) {
        // E.g. density 2 gives border 8; a 200x150 rect gives shortside 150, diameter 166, radius
        // 83 and dst from 8 to 158.
        final int borderSize = (int) (FRAME_THICKNESS * mDensity);

        if (imageRect == null) {
            // With no rect the whole source bitmap is used.
            imageRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        }
        final int shortside = Math.min(imageRect.height(), imageRect
                .width());
        final int diameter = borderSize * 2 + shortside;
        final int radius = diameter / 2;
        Bitmap rounded = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        final Rect dst = new Rect(borderSize, borderSize,
                borderSize + shortside, borderSize + shortside);

        // Starts fully transparent so the corners outside the circle stay empty.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw mask
        mPaint.setAntiAlias(true);
        mPaint.setColor(FRAME_COLOR);
        // The shared paint was left in stroke style by the previous call, so fill is set again
        // here.
        mPaint.setStyle(Paint.Style.FILL);
        // Filled circle of radius 75 in the example; SRC_IN below keeps only image pixels inside
        // it.
        canvas.drawCircle(radius, radius, shortside / 2, mPaint);

        // make bitmap
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rect is scaled to fill the square dst, so a non-square crop is stretched to
        // the circle.
        canvas.drawBitmap(src, imageRect, dst, mPaint);
        // Cleared so the ring below draws normally over the image.
        mPaint.setXfermode(null);

        // stroke mask
        mPaint.setStrokeWidth(borderSize);
        mPaint.setStyle(Paint.Style.STROKE);
        // Radius (8 + 150) / 2 = 79 with width 8 in the example, covering 75 to 83, the gap
        // between image and bitmap edge.
        canvas.drawCircle(radius, radius, (borderSize + shortside) / 2,
                mPaint);

        return rounded;
    }

    private void showOverlay(boolean show) {
        mOverlayTex.setVisibility(show);
    }

    /**
     * Only in display orientation 90, moves header and description by half of diffPosition in y
     * and narrows their wrap width by diffPosition; e.g. height 1920, offset 0, button y -840,
     * height 144: 960 - 840 + 72 = 192, so +96 in y and 192 narrower.
     */
    class AlwaysAwareOverlayTexture extends OverlayTexture {
        public AlwaysAwareOverlayTexture(iRenderer renderer, String title, String description,
                String successButton) {
            super(renderer, title, description, successButton);
        }

        @Override
        protected void setComponentTranslations() {
            super.setComponentTranslations();
            if (mDisplayOrientation == 90) {
                final float diffPosition = AlwaysAwareButton.this.mViewSize.height / 2f - mTsbOffset
                        - Math.abs(AlwaysAwareButton.this.mButton.getPostTranslation().y)
                        + AlwaysAwareButton.this.mButton.getLayoutSize().y / 2;
                Vector3F temp = mHeaderTex.getPostTranslation();
                temp.add(0, diffPosition / 2f, 0);
                mHeaderTex.setPostTranslation(temp);

                temp = mDescriptionTex.getPostTranslation();
                temp.add(0, diffPosition / 2f, 0);
                mDescriptionTex.setPostTranslation(temp);

                mHeaderTex.setWordWrapWidth(mHeaderTex.getWordWrapWidth() - (int) diffPosition);
                mDescriptionTex
                        .setWordWrapWidth(mDescriptionTex.getWordWrapWidth() - (int) diffPosition);
            }
        }
    }
}
