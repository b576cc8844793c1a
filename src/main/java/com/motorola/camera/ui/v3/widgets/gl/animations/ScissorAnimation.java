package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * This class provides a scissor animation. Use this animation for smooth
 * complementary rectangle cuts on {@link Texture} animations. In practice,
 * use it to expose any of quadrangle sub regions.
 */
public class ScissorAnimation extends Animation<Texture> {

    /**
     * Tag used by logcat.
     */
    private static final String TAG = ScissorAnimation.class.getSimpleName();

    /**
     * Represents the uninitialized state.
     */
    public static int STATE_UNINITIALIZED = 0;

    /**
     * Represents the running animation state.
     */
    public static int STATE_RUNNING = 1;

    /**
     * The initial scissor rectangle.
     */
    private final Rect mBeginRect;

    /**
     * The final scissor rectangle.
     */
    private final Rect mEndRect;

    /**
     * The duration of this animation in milliseconds.
     */
    private final float mDuration;

    /**
     * Start time for this animation.
     */
    private long mStartTime;

    /**
     * The current state.
     */
    private int mState;

    /**
     * The current scissor cut rectangle.
     */
    private Rect mCutRect;

    /**
     * Constructor.
     * @param animationCallback {@link AnimationCallback}
     * @param duration the duration in milliseconds.
     * @param beginRect initial scissor rectangle.
     * @param endRect final scissor rectangle.
     */
    public ScissorAnimation(AnimationCallback animationCallback, float duration, Rect beginRect,
            Rect endRect) {
        // The four edges move linearly with fraction; mInterpolator is not applied. No callback is
        // invoked at any point in this class.
        super(animationCallback);
        mState = STATE_UNINITIALIZED;
        mDuration = duration;
        mBeginRect = beginRect;
        mEndRect = endRect;
    }

    @Override
    public void startAnimation(Texture[] texture, int orientation) {
        // The textures are ignored. Starting only records the time and switches to running, and
        // both overloads do the same.
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_RUNNING;
        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation from " + mBeginRect + " to " + mEndRect);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_RUNNING;
        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation from " + mBeginRect + " to " + mEndRect);
        }
    }

    @Override
    public void cancelAnimation() {
        // Cancel just switches state. No final rect is applied and no callback fires.
        finish();
    }

    @Override
    public boolean animationUpdate(float[] mvpMatrix) {
        if (isFinished()) {
            return false;
        }

        // Example: with duration 300 ms, 150 ms elapsed gives 0.5. A left edge going from 0 to 100
        // is then at 50.
        float fraction = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / mDuration;
        // The end rect itself is never produced. The last frame with fraction below 1 holds the
        // final cut.
        if (fraction >= 1) {
            mState = STATE_UNINITIALIZED;
            return false;
        }

        // The cast truncates toward zero, so edges step by whole pixels and may stop one short of
        // the exact value.
        int left = mBeginRect.left + (int) ((mEndRect.left - mBeginRect.left) * fraction);
        int top = mBeginRect.top + (int) ((mEndRect.top - mBeginRect.top) * fraction);
        int right = mBeginRect.right + (int) ((mEndRect.right - mBeginRect.right) * fraction);
        int bottom = mBeginRect.bottom + (int) ((mEndRect.bottom - mBeginRect.bottom) * fraction);

        mCutRect = new Rect(left, top, right, bottom);
        if (Util.VERBOSE) {
            Log.v(TAG, "animationUpdate mCurRect: " + mCutRect);
        }

        return true;
    }

    /**
     * Determines if the animation was finished.
     *
     * @return true if all frames were updated, false otherwise.
     */
    public boolean isFinished() {
        return mState == STATE_UNINITIALIZED;
    }

    /**
     * Immediately stops this animation and make it finished.
     */
    public void finish() {
        mState = STATE_UNINITIALIZED;
    }

    /**
     * Event that performs all the steps needed prior the scissor is applied.
     */
    public void onPreCut() {
        if (isFinished()) {
            return;
        }

        // mCutRect is set only by animationUpdate, so call this only after an update has returned
        // true since start. glScissor takes a corner plus width and height, not two corners.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(mCutRect.left, mCutRect.top, mCutRect.width(), mCutRect.height());
    }

    /**
     * Event that performs all the steps needed after the scissor is applied.
     */
    public void onPostCut() {
        if (isFinished()) {
            return;
        }

        // Pair this with onPreCut in the same frame, before the next animationUpdate, so both
        // calls see the same state.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
