/*
 * Draws the ROI indicator, built from a sprite, a curved exposure slider around it and a lock
 * icon, all drawn through this texture's own model matrix. Touches go first to the slider while it
 * is visible and otherwise to a button behaviour, which reports taps, long presses and drags to a
 * weakly held RoiCallback; while dragging, the indicator follows the finger, kept inside the
 * preview area. Moving the slider turns its progress into an exposure compensation index and posts
 * events to the renderer through a Handler. loadTexture creates the sprite and lock children, so
 * it must run before drawing or before setFocusExposeLocked; rotation and enable changes animate
 * through an AnimationTracker that advances in onPreDraw.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.ButtonTouchBehavior;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.trig.TrigHelper;

import java.lang.ref.WeakReference;

/**
 * Display the ROI configuration object
 */
public class RoiTexture extends Texture implements CurvedSliderTexture.SliderCallback {
    private static final String TAG = RoiTexture.class.getSimpleName();
    protected ResourceTexture mRoiTex, mLockTex;
    private iGlComponent mGlComponent;
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    protected RectWrapper mRect;
    private boolean mLocked;
    protected CurvedSliderTexture mExposureTex;
    /**
     * Taps and long presses are ignored while a drag is in progress, so lifting a finger after
     * dragging is not also reported as a tap.
     */
    protected ButtonTouchBehavior mRoiTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        protected void onSingleTap(PointF pos) {
            if (mActiveDrag) {
                return;
            }
            RoiCallback cb = mRoiCallback.get();
            if (cb != null) {
                cb.onSingleTap(pos);
            }
        }

        @Override
        protected void onLongPress(boolean longPress, PointF pos) {
            if (mActiveDrag) {
                return;
            }
            mLongPress = longPress;
            RoiCallback cb = mRoiCallback.get();
            if (cb != null) {
                cb.onLongPress(longPress, pos);
            }
        }

        protected RectWrapper mBoundaryRect;

        // The first drag move while the ROI is inactive starts the enable animation with dragOnly
        // set, so it scales the indicator without moving it. The dragged rect uses this texture's
        // layout size, which is the slider's, centred on the finger, with top above bottom because
        // y points up.
        @Override
        protected void onDrag(boolean drag, PointF startPos, PointF lastPos, Vector3F pos) {
            if (drag && !mActiveDrag && !mRoiActive) {
                // when in active drag, allow ROI to follow finger without animation
                animateEnable(true, true);
            }
            RectWrapper rect;
            if (drag) {
                PointF layoutSize = RoiTexture.this.getLayoutSize();
                float rectWidth = layoutSize.x / 2;
                float rectHeight = layoutSize.y / 2;

                rect = new RectWrapper(pos.x - rectWidth,
                         pos.y + rectHeight,
                         pos.x + rectWidth,
                         pos.y - rectHeight);

                limitRectToBoundary(rect);

                setRoiRect(rect);

                mActiveDrag = true;
            } else {
                // On release the current rect is reported and the cached boundary is dropped, so
                // the next drag recomputes it.
                rect = RoiTexture.this.getRect();
                mBoundaryRect = null;
            }
            // The callback fires on every move and once more on the release that ends an active
            // drag; the radius is half the larger scaled side of the ROI sprite, and assigning
            // drag clears mActiveDrag on release.
            if (drag || mActiveDrag) {
                RoiCallback cb = mRoiCallback.get();
                if (cb != null) {
                    cb.onDrag(drag, new Vector3F(rect.centerX(), rect.centerY(), 0),
                            Math.max(mRoiTex.getScaledWidth(), mRoiTex.getScaledHeight()) / 2f);
                }
                mActiveDrag = drag;
            }
        }

        // Shrinks the preview area by ADDITIONAL_BOUNDARY_INSET times the surface density so the
        // indicator stays clear of the edges.
        private RectWrapper getBoundaryRect() {
            RectWrapper boundary = getPreviewDisplayRect();
            boundary.inset(mRenderer.getSurfaceDensity() * ADDITIONAL_BOUNDARY_INSET,
                    mRenderer.getSurfaceDensity() * ADDITIONAL_BOUNDARY_INSET);
            if (Util.VERBOSE) Log.v(RoiTexture.TAG, "boundary rect:" + boundary);
            return boundary;
        }

        // Shifts the rect back inside the cached boundary without resizing it: with a boundary
        // from -500 to 500 and a 200-wide rect, a left of -560 becomes -500, and a right of 560
        // gives a left of 500-200 = 300; the top is clamped the same way, and the boundary is
        // computed once per drag.
        private void limitRectToBoundary(RectWrapper rect) {
            mBoundaryRect = mBoundaryRect == null ? getBoundaryRect() : mBoundaryRect;

            float newLeft;
            float newTop;

            newLeft = mBoundaryRect.mRectF.left > rect.mRectF.left ? mBoundaryRect.mRectF.left :
                      mBoundaryRect.mRectF.right < rect.mRectF.right ? mBoundaryRect.mRectF.right - rect.width() :
                      rect.mRectF.left;
            newTop = mBoundaryRect.mRectF.top < rect.mRectF.top ? mBoundaryRect.mRectF.top :
                      mBoundaryRect.mRectF.bottom > rect.mRectF.bottom ?
                      mBoundaryRect.mRectF.bottom + rect.height() : rect.mRectF.top;
            rect.offsetTo(newLeft, newTop);
        }
    };
    /**
     * Set from the last long-press event and read through isLongPress.
     */
    private boolean mLongPress;
    /**
     * True from the first drag move until the release that follows it.
     */
    private boolean mActiveDrag;
    private boolean mRoiActive;
    private boolean mSupportsExposureComp;

    protected PreviewSize mViewSize;

    /**
     * Message codes for mHandler; the code also picks which exposure event is dispatched.
     */
    private static final int EXPOSURE_SET_MSG = 1;
    private static final int EXPOSURE_DONE_MSG = 3;

    private static final float TOUCH_SLOP = 8;
    private static final int LONG_PRESS_TIMEOUT = 1000;

    private static final long ROTATE_ANIM_DURATION = 300;
    private static final long ENABLE_ANIM_DURATION = 150;
    private static final float PROGRESS_SCALE_X = 110.5f;
    private static final float PROGRESS_SCALE_Y = 110.5f;
    private static final float LOCK_POS_OFFSET = -7f;
    private static final int ROTATE_ANIM_IDX = 0;
    private static final int SCALE_ANIM_IDX = 1;
    private static final int PROGRESS_FG = 0xe6cbdb29;
    private static final int PROGRESS_BG = 0x99000000;
    private static final float ADDITIONAL_BOUNDARY_INSET = 8;

    // Position offsets for the slider button and its background
    private static final Vector3F BUTTON_OFFSET = new Vector3F(0,0,0);
    private static final Vector3F BUTTON_BG_OFFSET = new Vector3F(0,16,0);

    /**
     * An inactive indicator is drawn at 70% of its full size; the enable animation scales by
     * .3*val + .7, from .7 up to 1.
     */
    public static final float DISABLE_SCALE= .7f;
    public static final float ENABLE_SCALE = 1;

    public RoiTexture(iRenderer renderer, RoiCallback callback, iGlComponent glComponent) {
        super(renderer);
        // Held weakly so this texture does not keep the callback alive; every use checks the
        // reference for null first.
        mRoiCallback = new WeakReference<RoiCallback>(callback);
        // Created here rather than in loadTexture, so setExposure and supportsExposureCompensation
        // already work before loading.
        mExposureTex = new CurvedSliderTexture(mRenderer, ResourceTexture.INVALID_RES, Sprites.HANDLE, ResourceTexture.INVALID_RES, 0, this);
        mGlComponent = glComponent;
    }

    /**
     * The position lives only in the post-translation, which getRect reads back as the rect's
     * centre.
     */
    public synchronized void setRoiRect(RectWrapper rect) {
        mRect = rect;
        setPostTranslation(mRect.centerX(), mRect.centerY(), 0);
    }

    public synchronized RectWrapper getRoiRect() {
        return mRect;
    }

    private WeakReference<RoiCallback> mRoiCallback = new WeakReference<RoiCallback>(null);

    public interface RoiCallback {
        public void onLongPress(final boolean longPress, final PointF position);

        public void onSingleTap(PointF pos);

        public void onDrag(boolean drag, Vector3F center, float radius);
    }

    /**
     * Creates the ROI and lock sprites and sets up the slider rotated by 225 degrees with its
     * progress at the midpoint, .5; long press is enabled only when the DTFE_UX_FULL feature is
     * supported.
     */
    @Override
    public void loadTexture() {
        // texture atlas sprite ids
        mRoiTex = new ResourceTexture(mRenderer, Sprites.BTN_EXPOSE_NORMAL);
        mRoiTex.loadTexture();

        mExposureTex.loadTexture();
        mExposureTex.setVisibility(true);
        mExposureTex.setDisplayOrientation(mDisplayOrientation);
        mExposureTex.setPostRotation(225, 0, 0, 1);
        mExposureTex.setButtonAttr(BUTTON_OFFSET, BUTTON_BG_OFFSET);

        mExposureTex.setProgressAttr(PROGRESS_FG, PROGRESS_BG, PROGRESS_SCALE_X, PROGRESS_SCALE_Y,
                new float[] {0,180}, new float[] {.444f,.490f});
        mExposureTex.setProgress(.5f);
        mExposureTex.setButtonTouchSlop(TOUCH_SLOP);
        mExposureTex.setResources(ResourceTexture.INVALID_RES,
                Sprites.HANDLE, ResourceTexture.INVALID_RES);
        mExposureTex.setPostTranslation(.5f, 0, 0);

        mLockTex = new ResourceTexture(mRenderer, Sprites.IC_FOCUS_LOCK_GREEN);
        mLockTex.loadTexture();
        mLockTex.setVisibility(false);
        // place lock texture along the slider arc at 225 degrees
        PointF pos = (TrigHelper.getPosition(new PointF(0,0),
                mExposureTex.getLayoutSize().x /2 + LOCK_POS_OFFSET*mRenderer.getSurfaceDensity(),
                225));
        // The lock sits at 225 degrees on a circle of radius half the slider width plus
        // LOCK_POS_OFFSET times the density, so it lies slightly inside the slider's arc.
        mLockTex.setPostTranslation(pos.x, pos.y, 0);

        mRoiTouchBehavior.setTexture(this);
        mRoiTouchBehavior.setDraggable(true);
        mRoiTouchBehavior.setClickable(true);

        if (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL)) {
            mRoiTouchBehavior.setLongClickable(true);
            // set long click timeout
            mRoiTouchBehavior.setLongPressTimeout(LONG_PRESS_TIMEOUT);
        }
    }

    @Override
    public void unloadTexture() {
        if (mRoiTex != null) {
            mRoiTex.unloadTexture();
        }
        if (mExposureTex != null) {
            mExposureTex.unloadTexture();
        }
        if (mLockTex != null) {
            mLockTex.unloadTexture();
        }
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Advances the running rotation and enable animations before the frame is drawn.
        mAnimationTracker.animationUpdate(viewMatrix);
    }

    @Override
    protected void onDrawFbo(float[] viewMatrix, float[] projectionMatrix) {
        // unused
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // The children are drawn with this texture's model matrix times the view matrix, so they
        // share its translation, scale and rotation.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mRoiTex.draw(mMvpMatrix, projectionMatrix);
        mExposureTex.draw(mMvpMatrix, projectionMatrix);
        mLockTex.draw(mMvpMatrix, projectionMatrix);
    }

    /**
     * Width and height swap for any pre-rotation other than 0 or 180: a 100x60 sprite rotated by
     * 90 gives a half-width of 30 and a half-height of 50.
     */
    @Override
    public RectWrapper getRect() {
        Vector3F pos = getPostTranslation();
        Rotation rot = getPreRotation();
        PointF layoutSize = mRoiTex.getLayoutSize();

        float rectWidth = (rot.mRot == 0 || rot.mRot == 180 ?
                layoutSize.x : layoutSize.y)/2;
        float rectHeight = (rot.mRot == 0 || rot.mRot == 180 ?
                layoutSize.y : layoutSize.x)/2;

        return new RectWrapper(
                pos.x - rectWidth,
                pos.y + rectHeight,
                pos.x + rectWidth,
                pos.y - rectHeight);
    }


    /**
     * Exposure is applied at once; only the newest pending set message is kept, and a done message
     * follows once the slide ends.
     */
    @Override
    public void onSlide(float progress, boolean drag) {
        if (Util.DEBUG) Log.d(TAG, "onSlide: " + progress + " active:" + drag);
        adjustExposure(progress);
        mHandler.removeMessages(EXPOSURE_SET_MSG);
        mHandler.sendMessage(mHandler.obtainMessage(EXPOSURE_SET_MSG, drag));
        if (!drag) {
            mHandler.sendEmptyMessage(EXPOSURE_DONE_MSG);
        }
    }

    @Override
    public PointF getLayoutSize() {
        return mExposureTex.getLayoutSize();
    }

    /**
     * Runs on the looper of the thread that created this texture; a message with EXPOSURE_SET_MSG
     * becomes EXPOSURE_COMPENSATION and any other becomes EXPOSURE_COMPENSATION_DONE, and msg.obj
     * is not read.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mRenderer.dispatchEvent(new Event(EXPOSURE_SET_MSG == msg.what ? Event.ACTION.EXPOSURE_COMPENSATION :
                Event.ACTION.EXPOSURE_COMPENSATION_DONE));
            return true;
        }
    });

    public void updateScreenSize(PreviewSize previewSize) {
        mViewSize = previewSize;
    }

    public void setDraggable (boolean draggable) {
        if (mRoiTouchBehavior == null) {
            return;
        }
        mRoiTouchBehavior.setDraggable(draggable);
    }

    public void cancelTouch () {
        if (mRoiTouchBehavior == null) {
            return;
        }
        mRoiTouchBehavior.cancel();
    }

    /**
     * The slider receives the event with this texture's transforms undone, so its coordinates are
     * in the slider's frame; an event the slider consumes never reaches the ROI behaviour.
     */
    public boolean onTouch(MotionEvent event) {
        if (mExposureTex != null && mExposureTex.isVisible()) {
            MotionEvent exposureEvent = undoMotionEventTransforms(event);
            boolean consumedBySlider = mExposureTex.onTouch(exposureEvent);
            if (consumedBySlider) {
                return true;
            }
        }

        return mRoiTouchBehavior != null ? mRoiTouchBehavior.onTouch(event) : false;
    }

    public boolean isLongPress(){
        return mLongPress;
    }

    public boolean isRoiActive() {
        return mRoiActive;
    }

    public void setLensMoving(boolean moving) {
        if (mRoiTex == null) {
            return;
        }
        // setResource ignores an id that is already set, so repeating the same lens state does no
        // work.
        mRoiTex.setResource(moving ? Sprites.BTN_EXPOSE_ACTIVE : Sprites.BTN_EXPOSE_NORMAL);
    }

    public void setExposure(float val) {
        if (Util.VERBOSE) Log.v(TAG, "setExpsoure:" + val);
        mExposureTex.setProgress(val);
    }

    public void resetExposureComp() {
        // Progress .5 is the middle of the slider, which adjustExposure maps to the middle of the
        // range.
        setExposure(0.5f);
    }

    public void supportsExposureCompensation(boolean supported) {
        mSupportsExposureComp = supported;
        // exposure slider is shown only when supported and the ROI is active
        mExposureTex.setVisibility(mSupportsExposureComp ? mRoiActive : false);
    }

    /**
     * Sets the scale at once, without animation; animateEnable calls this when its animation ends.
     */
    public void setRoiActive(boolean active) {
        // handle state
        mRoiActive = active;
        // if active and supports exposure, show comp
        if (mRoiActive) {
            if (mSupportsExposureComp) {
                mExposureTex.setVisibility(true);
            }
            setPostScale(ENABLE_SCALE, ENABLE_SCALE, 1);
        } else {
            mExposureTex.setVisibility(false);
            setPostScale(DISABLE_SCALE, DISABLE_SCALE, 1);
        }
    }

    public void setFocusExposeLocked(boolean locked) {
        mLocked = locked;
        mLockTex.setVisibility(mLocked);
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Maps progress from 0 to 1 linearly onto the setting's range: with a min of -6 and a max of
     * 6, progress .75 gives -6 + round(.75*12) = 3.
     */
    private void adjustExposure(float val) {
        ExposureCompSetting comp = CameraApp.getInstance().getSettings().getExposureCompSetting();
        int idx = comp.getMinValue().intValue();
        idx += Math.round(val*(comp.getMaxValue().intValue() - idx));
        comp.setValue(idx);
    }

    /**
     * Turns the preview rect from screen pixels, with y down and the origin at the top left, into
     * centred coordinates with y up. mViewSize must already be set by updateScreenSize. On a
     * 1080x1920 view, a preview top of 0 becomes 960 and a bottom of 1440 becomes -480.
     */
    private RectWrapper getPreviewDisplayRect() {
        final RectF screen = new RectF(CameraApp.getInstance().getPreviewRect());
        final PointF origin = new PointF(mViewSize.width, mViewSize.height);

        RectWrapper boundary = new RectWrapper(
                screen.left - origin.x/2,
                origin.y - screen.top - origin.y/2,
                screen.right - origin.x/2,
                origin.y - screen.bottom - origin.y/2);

        PreviewSize previewSize = new PreviewSize((int)screen.width(), (int)screen.height());

        if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
            // For HD widescreen previews the bottom edge moves by the renderer's orientation-based
            // offset.
            boundary.mRectF.bottom += mRenderer.getTsbOffsetBasedOnOrientation().y;
        }
        return boundary;
    }

    /**
     * Turns the short way round: from 270 to 0 the delta of -270 becomes 90, ending at 360; from 0
     * to 270 the delta of 270 becomes -90. When the animation ends the rotation snaps to
     * mDisplayOrientation, so 360 becomes 0 again.
     */
    public void applyRotationAnimation() {
        Rotation pre = getPreRotation();
        float end = mDisplayOrientation;
        float start = pre.mRot;
        float delta = end - start;
        float rot = start;

        delta = delta >= 0? delta : delta + 360;
        rot += delta > 180? delta - 360 : delta;

        RotateAnimation rotate = new RotateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation anim) {
                mRenderer.requestRenderContinuesly(mGlComponent);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                mRenderer.requestRenderWhenDirty(mGlComponent);
                setPreRotation(mDisplayOrientation, 0, 0, 1);
            }
        }, ROTATE_ANIM_DURATION, start, rot, Animation.RepeatMode.RESTART, 0);

        rotate.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(rotate, ROTATE_ANIM_IDX);
    }

    /**
     * val runs from 0 to 1 when enabling and from 1 to 0 when disabling; scale and slider alpha
     * follow val, and unless dragOnly is set the translation runs from endPos at 0 to startPos at
     * 1. Clicks are blocked while it runs, setRoiActive(enable) settles the state at the end, and
     * continuous rendering stays on if a drag is still active.
     */
    public void animateEnable(final boolean enable, boolean dragOnly) {
        if (Util.DEBUG) Log.d(TAG, "animateEnable:" + enable);
        final boolean drag = dragOnly;
        final Vector3F startPos = getPostTranslation();
        final Vector3F endPos = new Vector3F(0, mRenderer.getTsbOffsetIfNotWideScreen(), 0);

        GeneralAnimation scaleAnim = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        mRenderer.requestRenderContinuesly(mGlComponent);
                        mRoiTouchBehavior.setClickable(false);
                        if (enable) {
                            mExposureTex.setVisibility(mSupportsExposureComp);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        if (!mActiveDrag) {
                            mRenderer.requestRenderWhenDirty(mGlComponent);
                        }
                        mRoiTouchBehavior.setClickable(true);
                        mExposureTex.setAlpha(1f);
                        setRoiActive(enable);
                    }

                    @Override
                    public void applyValue(Animation anim, float val) {
                        // default scale is .7 of enabled scale
                        float scale = .3f * val + DISABLE_SCALE;
                        setPostScale(scale, scale, 1);
                        if (mSupportsExposureComp) {
                            mExposureTex.setAlpha(val);
                        }
                        if (!drag) {
                            setPostTranslation(((startPos.x - endPos.x)*val)+endPos.x,
                                    ((startPos.y - endPos.y)*val)+endPos.y,
                                    0);
                        }
                    }
                }, ENABLE_ANIM_DURATION, enable? 0 : 1, enable? 1 : 0, Animation.RepeatMode.REVERSE, 0);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(scaleAnim, SCALE_ANIM_IDX);
    }

    public void cancelAnimation() {
        // Stops both animations and restores the slider's alpha; mRoiActive and the scale are left
        // as they were at that moment.
        mAnimationTracker.clearAnimations();
        mExposureTex.setAlpha(1);
    }
}
