/*
 * Draws the camera's side wheel of mode buttons in OpenGL: it renders the wheel disc, its buttons
 * and icons, two edge shades and a pull glow into an off-screen framebuffer, then draws that
 * framebuffer as a strip that slides in from a screen edge. The framebuffer is redrawn only when a
 * rotation or button change sets a dirty flag, or while the glow animation runs. Show, hide,
 * bounce, spin and first-time nudge animations are tracked in numbered slots of an
 * AnimationTracker that onPreDraw advances each frame. Positions depend on the display
 * orientation, screen size and wheel size, and loadTexture must run before most setters do
 * anything.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.WheelEdgeGlowAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Nearly every public method locks this object's monitor, so UI-thread calls and the GL-thread
 * draws in onDrawFbo and onDraw never run at the same time.
 */
public class WheelTexture extends Texture {
    private static final String TAG = WheelTexture.class.getSimpleName();

    /**
     * True on API 19 and later (greater than API 18); onDraw uses it to decide whether the
     * background fill is drawn before or after the navigation-bar scissor is set.
     */
    private static final boolean KITKAT = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;

    private static final boolean DEBUG_SHOW_SHADES = false;

    // the percentage of the wheel that should be dragged onto the screen
    public static final float WHEEL_DRAG_OUT_PERCENTAGE = 0.34f;

    // scales the color gradients that form the glow of the edge glow
    private static final float GLOW_VIEW_SCALE = 0.115f;

    // scales the gradients that form the shade shape of the current wheel
    // position
    private static final float SHADE_VIEW_SCALE_X = 0.057f;
    private static final float SHADE_VIEW_SCALE_Y = 0.4f;

    // the multiplier of the position that the shades that form the current
    // wheel position indicator are placed at
    private static final float SHADE_Y_OFFSET = 0.7f;

    private static final long BOUNCE_DURATION = 200;
    private static final float BOUNCE_OFFSET = 0.25f;

    // number of degrees the wheel is turned when forcing the user to do an
    // initial rotation
    private static final float FIRST_TIME_ROTATION = 8;

    // when forcing the user to do an initial wheel rotation in default shot
    // mode, this is how fast it should take to do it
    private static final long FIRST_TIME_ROT_DUR = 100;

    // basically a SSAA factor where a higher number would make the wheel look
    // smoother
    private static final float RESOLUTION_FACTOR = 1f;

    // the range in degrees over which the shades fade
    private static final float WHEEL_FADE_DEGREE_RANGE = 15;

    // window coordinates
    private Point mScreenSize = new Point();

    /**
     * Full wheel size in pixels, shared with WheelButtonFactory's static dimensions; x is the
     * width used for the drag-out strip and y is the height.
     */
    private Point mSize;
    private final int mNumButtons;

    public final Lock mDrawLock = new ReentrantLock();

    private AnimationTracker mAnimationTracker = new AnimationTracker();
    private BatchDraw mBatchDrawer = new BatchDraw();

    private OffScreenTexture mOffScreenTexture;
    private FrameTexture mBackgroundTexture;
    /**
     * Dirty flag for the framebuffer; set by rotation, button and spin-animation changes, cleared
     * at the end of onDrawFbo. It is volatile because WheelRotateAnimation sets it from inside the
     * tracker's update.
     */
    private volatile boolean mUpdateOffScreenTex;

    private WheelButtonGroupTexture mWheelButtonGroupTex;

    // the centre of the wheel. use this to figure out button locations
    private Vector3F mOffScreenOffset;
    /**
     * Translation by minus mOffScreenOffset, which moves the wheel centre left so that only its
     * right-hand strip falls inside the framebuffer's orthographic box.
     */
    private float[] mOffScreenOffsetMatrix = new float[16];

    /**
     * The last view matrix seen and the offset view derived from it, so the product is rebuilt
     * only when the view's contents change.
     */
    private float[] mCachedViewMatrix = new float[16];
    private float[] mCachedOffScreenViewMatrix = new float[16];
    /**
     * Orthographic projection for the framebuffer, built in loadTexture with near 10 and far 20.
     */
    private float[] mOffScreenProj;

    private GradientTexture mUpperShadeTex;
    private GradientTexture mLowerShadeTex;
    private GradientTexture mGlowTex;
    private WheelEdgeGlowAnimation mGlowAnimation;

    /**
     * Guards setters that touch sub-textures, because those sub-textures are created only in
     * loadTexture.
     */
    private boolean mTexturesLoaded;

    /**
     * Ordinals serve as slot keys for the animation tracker, both when adding and when canceling
     * animations.
     */
    private enum AnimationIdx {
        ANIMATE_SHOW,
        ANIMATE_HIDE,
        ANIMATE_SPIN,
        ANIMATE_BOUNCE_OUT,
        ANIMATE_BOUNCE_IN,
        ANIMATE_FIRST_TIME_1,
        ANIMATE_FIRST_TIME_1R,
        ANIMATE_FIRST_TIME_2,
        ANIMATE_FIRST_TIME_2R,
    }

    /**
     * setupDimensions must run before DIMENSIONS.mSize is read, because the wheel size depends on
     * the surface density.
     */
    public WheelTexture(iRenderer renderer,int numButtons) {
        super(renderer);
        WheelButtonFactory.setupDimensions(mRenderer.getSurfaceDensity());
        mSize = WheelButtonFactory.DIMENSIONS.mSize;
        mNumButtons = numButtons;
    }

    @Override
    public synchronized void loadTexture() {
        // With an example wheel width of 1000, fbWidth is 340 and orthoLeft is 170, so the box
        // spans -170..170 across and -fbHeight/2..fbHeight/2 down.
        int fbWidth = (int)(mSize.x * WHEEL_DRAG_OUT_PERCENTAGE);
        int fbHeight = mSize.y;
        float orthoLeft = fbWidth / 2f;
        float orthoRight = fbWidth / 2f;
        float orthoBottom = fbHeight / 2f;
        float orthoTop = fbHeight / 2f;

        List<BatchDrawTexture> drawList = new ArrayList<>();

        // the wheel does not deform so we can use an ortho projection for this
        mOffScreenTexture = new OffScreenTexture(mRenderer, fbWidth, fbHeight);
        mOffScreenTexture.loadTexture();
        mOffScreenTexture.setViewScale();
        mOffScreenTexture.setVisibility(false);
        mOffScreenTexture.setResolutionFactor(RESOLUTION_FACTOR);

        mOffScreenProj = new float[16];
        Matrix.setIdentityM(mOffScreenProj, 0);
        Matrix.orthoM(mOffScreenProj, 0, -orthoLeft, orthoRight, -orthoBottom, orthoTop, 10, 20);

        // set the centre of the wheel
        mOffScreenOffset = new Vector3F((mSize.x / 2f) - orthoLeft, 0, 0);
        Matrix.setIdentityM(mOffScreenOffsetMatrix, 0);
        // In that example mOffScreenOffset.x is 500 - 170 = 330. Shifting the wheel by -330 puts
        // its edges at -830 and 170, so the box shows the wheel's rightmost 340 pixels.
        translate(mOffScreenOffsetMatrix, -mOffScreenOffset.x, -mOffScreenOffset.y, -mOffScreenOffset.z);

        // background fill for when the button group is offscreen and doesn't
        // show up
        // black with alpha
        mBackgroundTexture = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_40_BLACK, false);
        // Starts hidden; setVisibility turns it on with the wheel, and setBackgroundOpacity sets
        // its alpha from how far the wheel has slid out.
        mBackgroundTexture.setVisibility(false);
        mBackgroundTexture.loadTexture();

        // wheel current position indicator
        mUpperShadeTex = new GradientTexture(mRenderer, GlToolBox.Color.BLACK, GradientTexture.DIRECTION.RIGHT) {
            // With GL_DST_ALPHA as the source factor, the shade is scaled by the alpha already in
            // the framebuffer. Because onDrawFbo clears to transparent, shading appears only over
            // wheel pixels drawn before it.
            @Override
            protected void setBlendFunc() {
                // shading is just normally applied
                GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };

        mUpperShadeTex.loadTexture();
        mUpperShadeTex.setPreScale(mSize.x * SHADE_VIEW_SCALE_X, mSize.y * SHADE_VIEW_SCALE_Y, 0f);
        // getShadeRelativePosition reads the upper shade's pre-scale for both shades, so that
        // pre-scale must be set before either call; the lower shade's scale is the same value.
        mUpperShadeTex.setPostTranslation(getShadeRelativePosition(true));
        mUpperShadeTex.setVisibility(true);
        drawList.add(mUpperShadeTex);

        mLowerShadeTex = new GradientTexture(mRenderer, GlToolBox.Color.BLACK, GradientTexture.DIRECTION.RIGHT) {
            @Override
            protected void setBlendFunc() {
                // shading is just normally applied
                GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };

        mLowerShadeTex.loadTexture();
        mLowerShadeTex.setPreScale(mSize.x * SHADE_VIEW_SCALE_X, mSize.y * SHADE_VIEW_SCALE_Y, 0f);
        mLowerShadeTex.setPostTranslation(getShadeRelativePosition(false));
        mLowerShadeTex.setVisibility(true);
        drawList.add(mLowerShadeTex);

        // the glow is theme specific
        mGlowTex = new GradientTexture(mRenderer, CameraApp.getInstance().getResources()
                .getColor(R.color.button_active_color),
                GradientTexture.DIRECTION.DOWN_RIGHT) {
            @Override
            protected void setBlendFunc() {
                // shading is normally applied
                GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        mGlowTex.loadTexture();
        mGlowTex.setPreScale(mSize.x * GLOW_VIEW_SCALE, mSize.y * GLOW_VIEW_SCALE, 0f);
        mGlowTex.setVisibility(false);
        drawList.add(mGlowTex);

        // The shades and glow are drawn in one batch after the button group, so their DST_ALPHA
        // blending sees the wheel already in the framebuffer.
        mBatchDrawer.setDrawList(drawList);

        // edge glow
        mGlowAnimation = new WheelEdgeGlowAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mGlowTex.setVisibility(false);
            }
        });
        // When the glow animation ends, its callback hides the glow texture. Once it is finished,
        // onDrawFbo can again skip redraws.
        mGlowAnimation.startAnimation(mGlowTex, mDisplayOrientation);

        mWheelButtonGroupTex = new WheelButtonGroupTexture(mRenderer,mNumButtons);
        mWheelButtonGroupTex.loadTexture();
        mWheelButtonGroupTex.setVisibility(true);

        // Set only after every sub-texture exists. The early returns elsewhere depend on this.
        mTexturesLoaded = true;
    }

    @Override
    public synchronized void unloadTexture() {
        // mTexturesLoaded is left as it is, so the sub-texture objects remain referenced after
        // their GL resources are released.
        mOffScreenTexture.unloadTexture();
        mBackgroundTexture.unloadTexture();
        mUpperShadeTex.unloadTexture();
        mLowerShadeTex.unloadTexture();
        mGlowTex.unloadTexture();

        mWheelButtonGroupTex.unloadTexture();
        mBatchDrawer.clearDrawList();
    }

    @Override
    public synchronized void onPreDraw(float[] view, float[] proj) {
        // Advances every tracked animation once per frame before drawing. Translate animations
        // move this texture and spin animations rotate the button group.
        mAnimationTracker.animationUpdate(view);
    }

    @Override
    protected synchronized void onDrawFbo(float[] view, float[] proj) {
        // Skips the framebuffer pass entirely when nothing is dirty and no glow is animating; the
        // last rendered strip is reused.
        if (!mUpdateOffScreenTex) {
            if (mGlowAnimation.isFinished()) {
                return;
            }
        }
        // Shade alphas follow the current wheel rotation, so they are recomputed on every redraw.
        setWheelShadeOpacity();

        // clear the FBO
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // Clear color is transparent black, so the alpha outside the wheel is zero, which the
        // DST_ALPHA blends of the shades and glow rely on.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenTexture.getFb());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mOffScreenTexture.setViewPort();
        // The view is offset by the wheel-centre translation so that the button group, glow and
        // shades share the framebuffer's coordinates.
        float[] offscreenViewMatrix = getOffScreenOffsetViewMatrix(view);

        mWheelButtonGroupTex.draw(offscreenViewMatrix, mOffScreenProj);
        if (!mGlowAnimation.isFinished()) {
            mGlowAnimation.animationUpdate(offscreenViewMatrix);
        }
        mBatchDrawer.batchDraw(offscreenViewMatrix, mOffScreenProj);

        // Cleared last, so a flag raised while this method runs is still cleared here as well.
        mUpdateOffScreenTex = false;
    }

    @Override
    protected synchronized void onDraw(float[] view, float[] proj) {
        // On API 19 and later the background is drawn before the scissor, so it also covers the
        // navigation-bar area; on older versions it is clipped with the wheel.
        if (KITKAT) {
            mBackgroundTexture.draw(view, proj);
        }
        boolean hasSoftTsb = CameraApp.getInstance().hasSoftTSB();
        if (hasSoftTsb) {
            // keep the wheel out of the navigation bar area
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // The GL scissor origin is the bottom-left, so starting at bottomOffset excludes a
            // strip the height of the navigation bar. For example, a 1920-high screen and a
            // 144-high bar give a 1776-high box from y = 144.
            int bottomOffset = (int)mRenderer.getNavBarSize().y;
            int width = mScreenSize.x;
            int height = mScreenSize.y - bottomOffset;
            GLES20.glScissor(0, bottomOffset, width, height);
        }
        if (!KITKAT) {
            mBackgroundTexture.draw(view, proj);
        }
        // The framebuffer strip is drawn at its own post-translation, which setPostTranslation
        // keeps offset by the wheel-centre shift.
        mOffScreenTexture.draw(view, proj);
        if (hasSoftTsb) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }

    }

    @Override
    public synchronized void setVisibility(boolean isVisible) {
        super.setVisibility(isVisible);
        // The base visibility is stored even before loading, but the strip and background follow
        // it only once they exist.
        if (!mTexturesLoaded) return;

        mOffScreenTexture.setVisibility(isVisible);
        mBackgroundTexture.setVisibility(isVisible);
    }

    @Override
    public synchronized void setPostTranslation(Vector3F post) {
        // Ignored until loaded. This also makes the float overload and onRotate do nothing before
        // then.
        if (!mTexturesLoaded) return;

        super.setPostTranslation(post);

        // offset the offscreen texture too, and the background fill
        Vector3F offScreenTexOffset = new Vector3F(post);
        // The strip is positioned at the wheel position plus the centre shift rotated into the
        // display orientation (getOffScreenFbOffset). This keeps the visible slice aligned with
        // where the full wheel would be.
        offScreenTexOffset.add(getOffScreenFbOffset());
        mOffScreenTexture.setPostTranslation(offScreenTexOffset);
        // Each move updates the background alpha, so translate animations fade it in step with the
        // slide.
        setBackgroundOpacity();
    }

    @Override
    public synchronized void setPostTranslation(float x, float y, float z) {
        if (!mTexturesLoaded) return;

        setPostTranslation(new Vector3F(x, y, z));
    }

    /**
     * Handles orientation change
     * 
     * @param orientation Modeview orientation
     */
    synchronized public void onRotate(int orientation) {
        if (!mTexturesLoaded) return;

        super.setDisplayOrientation(orientation);
        // Spins the strip about z by the orientation, then places it at the on- or off-screen spot
        // computed for the new orientation.
        mOffScreenTexture.setPostRotation(orientation, 0.0f, 0.0f, 1.0f);
        setPostTranslation(isVisible() ? getWheelOnScreenPosition() : getWheelOffScreenPosition());
    }

    synchronized public Rotation getWheelRotation() {
        return mWheelButtonGroupTex.getPreRotation();
    }

    synchronized public void setWheelRotation(Rotation rot) {
        if (!mTexturesLoaded) return;
        // An equal rotation leaves the dirty flag untouched, which avoids a framebuffer redraw.
        if (mWheelButtonGroupTex.getPreRotation().equals(rot))
            return;

        mWheelButtonGroupTex.setPreRotation(rot);
        mUpdateOffScreenTex = true;
    }

    synchronized public void setWheelButtons(List<ButtonData> list) {
        // Not guarded by mTexturesLoaded; the group itself returns early when its lists are empty.
        mWheelButtonGroupTex.setWheelButtons(list);
        mUpdateOffScreenTex = true;
    }

    public synchronized void animateShow(float velocity, Animation.AnimationCallback listener) {
        setVisibility(true);
        // Slides from the current translation, not from a fixed origin, so a show that interrupts
        // a hide continues from where the wheel is.
        Animation anim = new TranslateAnimation(listener, velocity, getPostTranslation(), getWheelOnScreenPosition());
        anim.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, AnimationIdx.ANIMATE_SHOW.ordinal());
    }

    public synchronized void animateHide(float velocity, Animation.AnimationCallback listener) {
        setVisibility(true);
        Animation anim = new TranslateAnimation(listener, velocity, getPostTranslation(), getWheelOffScreenPosition());
        anim.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, AnimationIdx.ANIMATE_HIDE.ordinal());
    }

    public synchronized void animateSpin(float start, float end, float velocity, float drag,
            Animation.AnimationCallback listener) {
        // Rotates the button group rather than this texture. Each update sets the dirty flag
        // through WheelRotateAnimation.animationUpdate.
        Animation anim = new WheelRotateAnimation(listener, start, end, velocity, drag);
        anim.startAnimation(mWheelButtonGroupTex, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, AnimationIdx.ANIMATE_SPIN.ordinal());
    }

    public synchronized void animateBounce(Animation.AnimationCallback listener) {
        setVisibility(true);

        // go over the intended distance and then back
        Vector3F postTranslate = getWheelOnScreenPosition();
        Vector3F origin = getWheelOffScreenPosition();
        // In the 1000-wide example on a 1080-wide screen at orientation 0, the off-screen x is
        // -1040 and the on-screen x is -700, so magnitude is 340 and the target below sits 85
        // pixels out at -955.
        final float magnitude = postTranslate.distance(origin);
        postTranslate.subtract(origin);
        postTranslate.normalize();
        postTranslate.multiply(magnitude * BOUNCE_OFFSET);
        postTranslate.add(origin);

        Animation anim = new TranslateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Runs at the single repeat, when REVERSE mode heads back toward the start. It
                // swaps the outbound deceleration for acceleration.
                animation.setInterpolator(new AccelerateInterpolator());
            }
        }, BOUNCE_DURATION, getWheelOffScreenPosition(), postTranslate, Animation.RepeatMode.REVERSE, 1);

        anim.setInterpolator(new DecelerateInterpolator());
        anim.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, AnimationIdx.ANIMATE_BOUNCE_OUT.ordinal());
    }

    /**
     * Set by cancelRotateBounce so that the end callback of a canceled nudge neither resets the
     * rotation nor notifies the caller.
     */
    private boolean mCancelRotateBounce;

    public synchronized void animateRotateBounce(final AnimationCallbackAdapter adapter) {
        mCancelRotateBounce = false;
        // A 100 ms nudge from 0 to 8 degrees in REVERSE mode with 3 repeats, reshaped at each
        // repeat by the callback below.
        Animation anim = new WheelRotateAnimation(new AnimationCallbackAdapter() {
            int mRepeatCount;

            @Override
            public void onAnimationStart(Animation animation) {
                adapter.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a cancel, the rotation is left where the nudge stopped and the adapter is
                // not told.
                if (mCancelRotateBounce)
                    return;
                mWheelButtonGroupTex.setPreRotation(0f, 0f, 0f, 1f);
                adapter.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mRepeatCount++;
                // Repeat 1 pins 8 degrees and eases back. Repeat 2 restarts a smaller swing, 0 to
                // 8 / 3.5 ≈ 2.29 degrees in 50 ms. Repeat 3 pins 2.29 and eases back.
                switch (mRepeatCount) {
                    case 1:
                        mWheelButtonGroupTex.setPreRotation(FIRST_TIME_ROTATION, 0f, 0f, 1f);
                        animation.setInterpolator(new AccelerateInterpolator());
                        break;
                    case 2:
                        mWheelButtonGroupTex.setPreRotation(0f, 0f, 0f, 1f);
                        WheelRotateAnimation rotAnimation = (WheelRotateAnimation)animation;
                        // The cast holds because this callback is attached only to the
                        // WheelRotateAnimation built here.
                        rotAnimation.setStartEnd(0, FIRST_TIME_ROTATION / 3.5f);
                        rotAnimation.setDuration(FIRST_TIME_ROT_DUR / 2);
                        animation.setInterpolator(new DecelerateInterpolator());
                        break;
                    case 3:
                        mWheelButtonGroupTex.setPreRotation(FIRST_TIME_ROTATION / 3.5f, 0f, 0f, 1f);
                        animation.setInterpolator(new AccelerateInterpolator());
                        break;
                }
            }
        }, FIRST_TIME_ROT_DUR, 0f, FIRST_TIME_ROTATION, Animation.RepeatMode.REVERSE, 3);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.startAnimation(mWheelButtonGroupTex, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, AnimationIdx.ANIMATE_FIRST_TIME_1.ordinal());
    }

    synchronized public void cancelRotateBounce() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancelRotateBounce");
        }
        // The flag is set before canceling, so any end callback fired by a cancel already sees it.
        mCancelRotateBounce = true;
        mAnimationTracker.cancelAnimation(AnimationIdx.ANIMATE_FIRST_TIME_1.ordinal());
        mAnimationTracker.cancelAnimation(AnimationIdx.ANIMATE_FIRST_TIME_1R.ordinal());
        mAnimationTracker.cancelAnimation(AnimationIdx.ANIMATE_FIRST_TIME_2.ordinal());
        mAnimationTracker.cancelAnimation(AnimationIdx.ANIMATE_FIRST_TIME_2R.ordinal());
    }

    synchronized public boolean checkFirstTimeRotation() {
        // True once the wheel has been turned more than 8 degrees either way, past the nudge's
        // reach.
        float rot = Math.abs(getWheelRotation().mRot);
        return rot > FIRST_TIME_ROTATION;
    }

    synchronized public void showWheelGlow(boolean isSpin, boolean isTop, float value) {
        // While a glow is still running, a non-spin call releases it. Otherwise the glow is placed
        // at the top or bottom edge and pulled by value.
        if (!mGlowAnimation.isFinished() && !isSpin) {
            mGlowAnimation.onRelease();
        } else {
            mGlowTex.setPostTranslation(getGlowRelativePosition(isTop));
            // A y scale of -1 mirrors the down-right gradient for the bottom edge.
            mGlowTex.setPostScale(1f, isTop ? 1 : -1, 1f);
            mGlowTex.setVisibility(true);
            mGlowAnimation.onPull(value);
        }
    }

    public synchronized Vector3F getWheelOffScreenPosition() {
        if (!mTexturesLoaded) return new Vector3F();

        Vector3F position = new Vector3F();

        // Each case places the wheel centre half a wheel width beyond the screen edge.
        // Orientations other than 0, 90, 180 and 270 leave the zero vector. The divisions are
        // integer divisions, so odd sizes round toward zero.
        switch (mDisplayOrientation) {
            case 0:
                position.set(-(mScreenSize.x / 2) - (mSize.x / 2), 0f, 0f);
                break;
            case 90:
                // Only the 90-degree case adds the TSB offset from the renderer.
                position.set(0f, -(mScreenSize.y / 2) - (mSize.x / 2)
                        + mRenderer.getTsbOffsetBasedOnOrientation().y, 0f);
                break;
            case 180:
                position.set((mScreenSize.x / 2) + (mSize.x / 2), 0f, 0f);
                break;
            case 270:
                position.set(0f, (mScreenSize.y / 2) + (mSize.x / 2), 0f);
                break;
        }

        return position;
    }

    public Vector3F getWheelOnScreenPosition() {
        synchronized (this) {
            if (!mTexturesLoaded) return new Vector3F();
        }

        // The on-screen position is the off-screen position moved inward by 34% of the wheel
        // width. In the example it goes from -1040 to -700, and with the 330 centre shift the
        // strip spans -540..-200, flush with the screen's left edge.
        Vector3F onScreenPos = getWheelOffScreenPosition();
        Vector3F offset = new Vector3F();

        switch (mDisplayOrientation) {
            case 0:
                offset.set(WHEEL_DRAG_OUT_PERCENTAGE * mSize.x, 0f, 0f);
                break;
            case 90:
                offset.set(0f, WHEEL_DRAG_OUT_PERCENTAGE * mSize.x, 0f);
                break;
            case 180:
                offset.set(-WHEEL_DRAG_OUT_PERCENTAGE * mSize.x, 0f, 0f);
                break;
            case 270:
                offset.set(0f, -WHEEL_DRAG_OUT_PERCENTAGE * mSize.x, 0f);
                break;
        }
        onScreenPos.add(offset);

        return onScreenPos;
    }

    /**
     * Rotates the wheel-centre shift (mOffScreenOffset.x, 330 in the example) into the display
     * orientation so that it is added along the axis the wheel slides on.
     */
    private Vector3F getOffScreenFbOffset() {
        Vector3F offset = new Vector3F();
        float fbOffset = mOffScreenOffset.x;

        switch (mDisplayOrientation) {
            case 0:
                offset.set(fbOffset, 0f, 0f);
                break;
            case 90:
                offset.set(0f, fbOffset, 0f);
                break;
            case 180:
                offset.set(-fbOffset, 0f, 0f);
                break;
            case 270:
                offset.set(0f, -fbOffset, 0f);
                break;
        }

        return offset;
    }

    private float[] getOffScreenOffsetViewMatrix(float[] view) {
        // Compares contents rather than references, so a caller that reuses one array still gets a
        // fresh product after changing it.
        if (Arrays.equals(view, mCachedViewMatrix)) {
            return mCachedOffScreenViewMatrix;
        }

        float[] offsetViewMatrix = new float[16];
        Matrix.setIdentityM(offsetViewMatrix, 0);
        multiplyMatrix(offsetViewMatrix, mOffScreenOffsetMatrix, view);
        // The cached view is copied, so later changes to the caller's array cannot make a stale
        // result look current.
        System.arraycopy(view, 0, mCachedViewMatrix, 0, view.length);
        mCachedOffScreenViewMatrix = offsetViewMatrix;
        return offsetViewMatrix;
    }

    // singe tap works based on the offscreen offset
    private float[] getOffScreenOffsetViewMatrixForSingleTap(float[] view) {
        float[] offsetViewMatrix = new float[16];
        Matrix.setIdentityM(offsetViewMatrix, 0);

        // mOffScreenOffset has zero y and z, so this picks a translation along x or y for each
        // orientation, with the sign flipped for 180 and 270. The result differs from the
        // draw-time offset, which ignores orientation.
        switch (getDisplayOrientation()) {
            case 0:
                translate(offsetViewMatrix, -mOffScreenOffset.x, -mOffScreenOffset.y,
                        -mOffScreenOffset.z);
                break;
            case 90:
                translate(offsetViewMatrix, -mOffScreenOffset.y, -mOffScreenOffset.x,
                        -mOffScreenOffset.z);
                break;
            case 180:
                translate(offsetViewMatrix, mOffScreenOffset.x, -mOffScreenOffset.y,
                        -mOffScreenOffset.z);
                break;
            case 270:
                translate(offsetViewMatrix, -mOffScreenOffset.y, mOffScreenOffset.x,
                        -mOffScreenOffset.z);
                break;
        }

        float[] finalViewMatrix = new float[16];
        // The argument order is reversed from getOffScreenOffsetViewMatrix, which puts the offset
        // first.
        multiplyMatrix(finalViewMatrix, view, offsetViewMatrix);
        return finalViewMatrix;
    }

    private Vector3F getShadeRelativePosition(boolean isTop) {
        PointF texture0Scale = new PointF(mUpperShadeTex.getPreScale().x,
                mUpperShadeTex.getPreScale().y);
        // In the 1000-wide example, x is 660 - 500 + 57 = 217, which is 57 pixels right of the
        // visible strip's left edge at 160. The y value is ±0.35 of the wheel height.
        Vector3F shadeTranslate = new Vector3F();
        shadeTranslate.set(
                ((1f - WHEEL_DRAG_OUT_PERCENTAGE) * mSize.x)
                        - (mSize.x / 2f) + (texture0Scale.x),
                (isTop ? mSize.y : -mSize.y) / 2f * SHADE_Y_OFFSET, 0);

        return shadeTranslate;
    }

    public Vector3F getGlowRelativePosition(boolean isTop) {
        PointF textureScale;
        synchronized (this) {
            // Returns zero before loading because mGlowTex does not exist yet. The same formula
            // with the 0.115 scale gives x = 275 in the example.
            if (!mTexturesLoaded) return new Vector3F();
            textureScale = new PointF(mGlowTex.getPreScale().x, mGlowTex.getPreScale().y);
        }
        Vector3F shadeTranslate = new Vector3F();
        shadeTranslate.set(
                ((1f - WHEEL_DRAG_OUT_PERCENTAGE) * mSize.x) - (mSize.x / 2f) + (textureScale.x),
                (isTop ? mSize.y : -mSize.y) / 2f * SHADE_Y_OFFSET, 0);

        return shadeTranslate;
    }

    public Vector3F singleTap(PointF singleTap, float[] view, float[] proj, int[] viewport) {
        Vector3F modelCoords;
        Point textureSize;
        synchronized (this) {
            // The touch is unprojected through the strip's texture using the orientation-aware
            // offset view from getOffScreenOffsetViewMatrixForSingleTap.
            modelCoords = mOffScreenTexture.mapTouchToModelCoords(singleTap.x, singleTap.y, 0f,
                    getOffScreenOffsetViewMatrixForSingleTap(view), proj, viewport);
            textureSize = mOffScreenTexture.getSize();
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "Touch: " + modelCoords + ", wheel size: " + textureSize);
        }
        // Scales model units by half the texture size, so a model x of 1 becomes textureSize.x / 2
        // pixels from the centre.
        modelCoords.multiply(new Vector3F(textureSize.x / 2f, textureSize.y / 2f, 0f));

        if (Util.VERBOSE) {
            Log.v(TAG, "Bitmap point: " + modelCoords);
        }

        return modelCoords;
    }

    // since the wheel model is circular and centered around 0,0
    public float getDistanceOfTouchFromCenter(Vector3F touch) {
        // Distance from the origin, which is the wheel centre in the coordinates returned by
        // singleTap.
        Vector3F center = new Vector3F();
        return center.distance(new Vector3F(touch));
    }

    // in degrees with 0 being to the right of the wheel
    public float getAngleOfTouch(Vector3F touch) {
        // atan2 gives -180..180 degrees; for example, a touch at (0, 1) returns 90 and one at (-1,
        // 0) returns 180.
        return (float)(((float)Math.atan2(touch.y, touch.x) * 180f / Math.PI));
    }

    // max rotation in degrees
    synchronized public float getMaxWheelRotation() {
        // Returns 0 before loadTexture creates the group.
        return mWheelButtonGroupTex != null ? mWheelButtonGroupTex
                .getMaxWheelRotation()
                : 0f;
    }

    private void setWheelShadeOpacity() {
        float currRot = Math.abs(getWheelRotation().mRot);

        // Example: a 6-degree rotation gives an upper alpha of 6 / 15 = 0.4, and from 15 degrees
        // on the upper shade is fully opaque.
        mUpperShadeTex.setAlpha(Math.min(currRot, WHEEL_FADE_DEGREE_RANGE)
                / WHEEL_FADE_DEGREE_RANGE);

        // The lower shade fades as the rotation nears the maximum. With a maximum of 90 and a
        // rotation of 6, it gets min(84, 15) / 15 = 1, and at 80 degrees it gets 10 / 15.
        mLowerShadeTex.setAlpha(Math.min(Math.abs(getMaxWheelRotation()) - currRot,
                WHEEL_FADE_DEGREE_RANGE) / WHEEL_FADE_DEGREE_RANGE);
    }

    private void setBackgroundOpacity() {
        Vector3F offscreen = getWheelOffScreenPosition();
        float dist = getWheelOnScreenPosition().distance(offscreen);
        float curr = offscreen.distance(getPostTranslation());
        // Alpha is the fraction of the slide covered: 0 off-screen and 1 on-screen, for example
        // 170 / 340 = 0.5 halfway. Positions past on-screen, as in a bounce overshoot, give more
        // than 1.
        mBackgroundTexture.setAlpha(curr / dist);
    }

    /**
     * Needs loadTexture first, since it scales the background texture. The background is scaled by
     * half extents to cover the screen.
     */
    synchronized public void setScreenSize(PreviewSize screenSize) {
        mScreenSize = new Point(screenSize.width, screenSize.height);
        mBackgroundTexture.setPostScale(mScreenSize.x / 2f, mScreenSize.y / 2f, 1f);
    }

    /**
     * Per-button layout read by setWheelButtons. The position is the button's pre-translation, the
     * rotation offset is its spin about -z, and a disabled button's icon is drawn at half alpha.
     */
    public static class ButtonData {
        public Vector3F mButtonPosition;
        public Vector3F mIconPosition;
        public float mRotationOffset;
        public WheelButtonFactory.WHEEL_BUTTON mWheelButton;
        public int mResource;
        public boolean mEnabled;

        public ButtonData(Vector3F buttonPosition, float rot, WheelButtonFactory.WHEEL_BUTTON button,
                int resouce, Vector3F iconPosition, boolean isEnabled) {
            mButtonPosition = buttonPosition;
            mRotationOffset = rot;
            mWheelButton = button;
            mResource = resouce;
            mIconPosition = iconPosition;
            mEnabled = isEnabled;
        }

        @Override
        public String toString() {
            return "ButtonData{" +
                    "mButtonPosition=" + mButtonPosition +
                    ", mIconPosition=" + mIconPosition +
                    ", mRotationOffset=" + mRotationOffset +
                    ", mWheelButton=" + mWheelButton +
                    ", mResource=" + mResource +
                    ", mEnabled=" + mEnabled +
                    "}";
        }
    }

    // contains the actual wheel bg and the buttons/icons of the wheel to be
    // offscreen rendered
    public static class WheelButtonGroupTexture extends Texture {
        /**
         * Index i of this list and index i of mIconTexList belong to the same ButtonData entry.
         */
        private List<WheelButtonTexture> mButtonList = new ArrayList<WheelButtonTexture>();
        private List<ResourceTexture> mIconTexList = new ArrayList<ResourceTexture>();
        private BatchDraw mBatchDrawer = new BatchDraw();
        /**
         * Stored as the negated sum of the first and last rotation offsets; see setWheelButtons.
         */
        private float mMaxWheelRot;
        private final int mNumButtons;

        public WheelButtonGroupTexture(iRenderer renderer,int numButtons) {
            super(renderer);
            mNumButtons = numButtons;
        }

        @Override
        public void loadTexture() {
            // Creates one button and one icon texture per slot. None of them is drawn until
            // setWheelButtons puts it on the draw list.
            for (int i = 0; i < mNumButtons; i++) {
                mButtonList.add(new WheelButtonTexture(mRenderer));
                mIconTexList.add(new ResourceTexture(mRenderer));
            }

            for (WheelButtonTexture texture : mButtonList) {
                texture.loadTexture();
                texture.setPostTranslation(0, 0, 0f);
                texture.setPostScale(1f, 1f, 1f);
                texture.setVisibility(true);
            }

            for (ResourceTexture texture : mIconTexList) {
                texture.loadTexture();
                texture.setPostTranslation(0, 0, 0f);
                texture.setPostScale(1f, 1f, 1f);
                texture.setVisibility(true);
            }
        }

        @Override
        public void unloadTexture() {
            Iterator<WheelButtonTexture> buttonIterator = mButtonList.iterator();
            while (buttonIterator.hasNext()) {
                buttonIterator.next().unloadTexture();
            }

            Iterator<ResourceTexture> iconIterator = mIconTexList.iterator();
            while (iconIterator.hasNext()) {
                iconIterator.next().unloadTexture();
            }

            // Clearing the lists makes a later setWheelButtons return early until loadTexture runs
            // again.
            mButtonList.clear();
            mIconTexList.clear();
            mBatchDrawer.clearDrawList();
        }

        @Override
        protected void onDraw(float[] view, float[] proj) {
            // Combines this group's model matrix, which holds the wheel rotation, with the view,
            // so every button and icon turns with the group.
            Matrix.setIdentityM(mMvpMatrix, 0);
            multiplyMatrix(mMvpMatrix, mMMatrix, view);

            mBatchDrawer.batchDraw(mMvpMatrix, proj);
        }

        @Override
        public void setPreRotation(Rotation rot) {
            super.setPreRotation(rot);
            for (ResourceTexture texture : mIconTexList) {
                // Icons are counter-rotated by the wheel's rotation, from a base of the display
                // orientation, negated for 90 and 270. For example, at orientation 90 with the
                // wheel turned 20 degrees, an icon gets -110.
                float angle = mDisplayOrientation == 0 || mDisplayOrientation == 180 ? mDisplayOrientation
                        : -mDisplayOrientation;
                angle -= rot.mRot;
                texture.setPreRotation(angle, rot.mX, rot.mY, rot.mZ);
            }
        }

        @Override
        public void setPreRotation(float rot, float x, float y, float z) {
            setPreRotation(new Rotation(rot, x, y, z));
        }

        public void setWheelButtons(List<ButtonData> list) {
            // Returns if loadTexture has not run or unloadTexture has run. The list must have no
            // more entries than numButtons, or get(i) throws.
            if (mButtonList.isEmpty() || mIconTexList.isEmpty()) {
                return;
            }

            if (Util.DEBUG) {
                Log.d(TAG, "setWheelButtons buttons:" + list);
            }
            List<BatchDrawTexture> drawList = new ArrayList<>();
            drawList.clear();
            float firstAngle = 0f;
            float lastAngle = 0f;
            for (int i = 0; i < list.size(); i++) {
                ButtonData data = list.get(i);
                // wheel buttons
                WheelButtonTexture buttonTex = mButtonList.get(i);
                // Only the first list.size() slots are reassigned and put in the new draw list;
                // the extra slots are not drawn.
                buttonTex.setWheelButton(data.mWheelButton);
                buttonTex.setPreTranslation(data.mButtonPosition);
                buttonTex.setPostRotation(data.mRotationOffset, 0f, 0f, -1f);

                drawList.add(buttonTex);

                // The first entry's offset goes to firstAngle, and every later entry overwrites
                // lastAngle, so lastAngle ends as the final entry's offset.
                if (i == 0) {
                    firstAngle = data.mRotationOffset;
                } else {
                    lastAngle = data.mRotationOffset;
                }

                // wheel icons
                ResourceTexture iconTex = mIconTexList.get(i);
                iconTex.setResource(data.mResource);
                iconTex.setAlpha(data.mEnabled ? 1f : 0.5f);
                iconTex.setPreTranslation(data.mIconPosition);
                drawList.add(iconTex);
            }
            mBatchDrawer.setDrawList(drawList);

            // A one-entry list, or a final offset of 0, keeps the previous maximum. For example,
            // offsets of -10 and -80 give a maximum of 90.
            if (lastAngle != 0f) {
                setMaxRotation(-(lastAngle + firstAngle));
            }
        }

        public void setMaxRotation(float rot) {
            mMaxWheelRot = rot;
        }

        public float getMaxWheelRotation() {
            return this.mMaxWheelRot;
        }
    }

    /**
     * An inner, non-static class so that each update can mark the outer wheel's framebuffer dirty.
     */
    private class WheelRotateAnimation extends RotateAnimation {
        public WheelRotateAnimation(Animation.AnimationCallback listener, long duration,
                float start,
                float end, Animation.RepeatMode mode, int repeatCount) {
            super(listener, duration, start, end, mode, repeatCount);
        }

        public WheelRotateAnimation(Animation.AnimationCallback listener, float start,
                float end,
                float velocity,
                float drag) {
            super(listener, start, end, velocity, drag);
        }

        /**
         * Recomputes mDelta with the endpoints. Setting 0 and 2.29 gives a delta of 2.29.
         */
        public void setStartEnd(float start, float end) {
            mStart = start;
            mEnd = end;
            mDelta = mEnd - mStart;
        }

        public void setDuration(long duration) {
            mDuration = duration;
        }

        /**
         * Marking the framebuffer dirty before the superclass applies the new angle makes the next
         * onDrawFbo redraw it.
         */
        @Override
        public boolean animationUpdate(float[] view) {
            // make sure the FBO is redrawn when we animate this
            mUpdateOffScreenTex = true;
            return super.animationUpdate(view);
        }

    }
}
