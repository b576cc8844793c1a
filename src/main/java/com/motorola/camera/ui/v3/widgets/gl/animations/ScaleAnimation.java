package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.Iterator;

/**
 * This class provides a {@link Texture} scale animation.
 */
public class ScaleAnimation extends Animation<Texture> {

    /**
     * Tag used by logcat.
     */
    private static final String TAG = ScaleAnimation.class.getSimpleName();

    /**
     * The initial scale factor.
     */
    private final float mStart;

    /**
     * The final scale factor.
     */
    private final float mEnd;

    /**
     * The duration of this animation in milliseconds.
     */
    private final long mDuration;

    /**
     * The delta between start and end values.
     */
    private final float mDelta;

    /**
     * The start time of the animation in milliseconds.
     */
    private long mStartTime;

    /**
     * The scale repeat mode.
     */
    private final RepeatMode mRepeatMode;

    /**
     * The number of repeats.
     */
    private final int mRepeatCount;

    /**
     * On RepeatMode.REVERSE, this boolean defines when the scale is increasing
     * from mStart or decreasing from mEnd to mStart.
     */
    private boolean mReverseUpdate;

    /**
     * Count of the times this animation was run.
     */
    private int mCurrentCount;

    /**
     * The cancel boolean.
     */
    private boolean mCancel;

    /**
     * Constructor.
     * @param animationCallback {@link AnimationCallback}
     * @param duration the duration in milliseconds.
     * @param start initial scale factor.
     * @param end final scale factor.
     * @param repeatMode the repeat mode.
     * @param repeatCount number of repeats.
     */
    public ScaleAnimation(AnimationCallback animationCallback, long duration, float start, float end,
            RepeatMode repeatMode, int repeatCount) {
        // The factor moves linearly from start to end and is applied equally to x and y, with z
        // kept at 1. Example: start 1, end 2 gives mDelta 1.
        super(animationCallback);
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDelta = mEnd - mStart;
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(float[] mvpMatrix) {
        // Cancel snaps to the end scale even in the middle of a reverse leg. The texture does not
        // return to mStart.
        if (mCancel) {
            // if the animation was canceled, set the final scale and finish the
            // animation.
            Iterator<Texture> textures = getTextures().iterator();
            while (textures.hasNext()) {
                Texture texture = textures.next();
                texture.setPostScale(mEnd, mEnd, 1.0f);
            }

            // call end on the callback
            if (null != mAnimationCallback) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        }

        // get the current system clock time.
        long now = SystemClock.uptimeMillis();

        // calculate the normalized time (contained in the range [0.0, 1.0]).
        float normalizedTime = (float) (now - mStartTime) / mDuration;

        if (Util.VERBOSE) {
            Log.v(TAG, "fraction update: " + normalizedTime);
        }

        // since fraction is normalized, if we reach 1 (100%), the animation
        // reached the final state (last frame).
        if (!mReverseUpdate) {
            // Example: with duration 300 ms, a frame 450 ms after mStartTime gives 1.5. The pass
            // is counted, the 150 ms overshoot is dropped, and the next pass starts from now at 0.
            if (normalizedTime > 1) {
                // Every pass counts, including each reverse leg. repeatCount 0 ends after one
                // pass, 1 after two passes, and -1 never ends.
                mCurrentCount ++;

                // If the repetition is not infinity (-1) and mCurrentCount is greater than the
                // specified repeat count, the animation has finished.
                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    Iterator<Texture> textures = getTextures().iterator();
                    while (textures.hasNext()) {
                        Texture texture = textures.next();

                        // set the scale to its final value.
                        texture.setPostScale(mEnd, mEnd, 1.0f);
                    }

                    // call end on the callback
                    if (null != mAnimationCallback) {
                        mAnimationCallback.onAnimationEnd(this);
                    }

                    // the animation has finished, all frames were updated.
                    return false;
                }

                // reset the start time to start a new animation or reverse it.
                mStartTime = now;

                // No onAnimationRepeat is fired in this class, only start and end. RESTART sets
                // mEnd, which the next update replaces with mStart. Modes other than RESTART and
                // REVERSE change nothing here.
                switch (mRepeatMode) {
                    case RESTART:
                        // reset the scale to its target values.
                        Iterator<Texture> textures = getTextures().iterator();
                        while (textures.hasNext()) {
                            Texture texture = textures.next();
                            texture.setPostScale(mEnd, mEnd, 1.0f);
                        }
                        break;

                    case REVERSE:
                        // reverse the increasing direction.
                        mReverseUpdate = true;
                        break;
                }

                // restart from the first scale factor.
                normalizedTime = 0;
            }
        } else {
            // Reached only under REVERSE. A run that ends here leaves the scale at mStart, while
            // one ending on a forward pass leaves it at mEnd.
            if (normalizedTime > 1) {
                mCurrentCount ++;

                // If the repetition is not infinity (-1) and mCurrentCount is greater than the
                // specified repeat count, the animation has finished.
                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    Iterator<Texture> textures = getTextures().iterator();
                    while (textures.hasNext()) {
                        Texture texture = textures.next();

                        // set the scale to its initial value.
                        texture.setPostScale(mStart, mStart, 1.0f);
                    }

                    // call end on the callback
                    if (null != mAnimationCallback) {
                        mAnimationCallback.onAnimationEnd(this);
                    }

                    // the animation has finished, all frames were updated.
                    return false;
                }

                // reset the start time to start a new animation or reverse it.
                mStartTime = now;

                switch (mRepeatMode) {
                    case REVERSE:
                        // reverse the increasing direction.
                        mReverseUpdate = false;
                        break;
                }

                // restart from the first scale factor.
                normalizedTime = 0;
            }
        }

        // calculate the scaling factor from the current time (normalizedTime).
        float factor;

        // Example: start 1, end 2, normalized time 0.25 gives 1.25 forward and 1.75 on a reverse
        // leg.
        if (mReverseUpdate) {
            // update the scaling factor having decreased the mDelta from the end to the beginning.
            factor = mEnd - (mInterpolator.getInterpolation(normalizedTime) * mDelta);

        } else {
            // update the scaling factor having increased the mDelta from the beginning to the end.
            factor = mStart + (mInterpolator.getInterpolation(normalizedTime) * mDelta);
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "opacity: " + factor);
        }

        Iterator<Texture> textures = getTextures().iterator();
        while (textures.hasNext()) {
            Texture texture = textures.next();
            // postScale the ModelMatrix with the new factor.
            texture.setPostScale(factor, factor, 1.0f);
        }
        return true;
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation");
        }

        // set the start time using the current system clock time.
        mStartTime = SystemClock.uptimeMillis();

        // All per-run state is reset here so one instance can be started again after it ended or
        // was canceled.
        setTextures(textures);
        mCurrentCount = 0;
        mReverseUpdate = false;
        mCancel = false;

        // call start on the callback
        if (null != mAnimationCallback) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }

    @Override
    public void cancelAnimation() {
        // Only sets a flag. The end scale is applied and onAnimationEnd fires on the next
        // animationUpdate.
        mCancel = true;
    }
}
