package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.Iterator;

/**
 * This class provides a {@link Texture} rotation animation.
 */
public class RotateAnimation extends Animation<Texture> {

    /**
     * Tag used by logcat.
     */
    private static final String TAG = RotateAnimation.class.getSimpleName();

    /**
     * The initial angle of rotation in degrees.
     */
    protected float mStart;

    /**
     * The final angle of rotation in degrees.
     */
    protected float mEnd;

    /**
     * The duration of this animation in milliseconds.
     */
    protected long mDuration;

    /**
     * The delta between start and end values.
     */
    protected float mDelta;

    /**
     * The start time of the animation in milliseconds.
     */
    protected long mStartTime;

    /**
     * The texture rotation velocity.
     */
    protected final float mVelocity;

    /**
     * The rotation velocity modifier.
     */
    protected final float mDrag;

    /**
     * The rotation repeat mode.
     */
    protected final RepeatMode mRepeatMode;

    /**
     * The number of repeats.
     */
    protected final int mRepeatCount;

    /**
     * On RepeatMode.REVERSE, this boolean defines when the rotation is
     * increasing from mStart or decreasing from mEnd to mStart.
     */
    protected boolean mReverseUpdate;

    /**
     * Count of the times this animation was run.
     */
    protected int mCurrentCount;

    /**
     * The animation type.
     */
    protected final Type mType;

    /**
     * The rotation peak value.
     */
    protected float mPeakValue;

    /**
     * The cancel boolean.
     */
    protected boolean mCancel;

    /**
     * Constructor.
     * @param animationCallback {@link AnimationCallback}
     * @param duration the duration in milliseconds.
     * @param start initial angle of rotation in degrees.
     * @param end final angle of rotation in degrees.
     * @param repeatMode the repeat mode.
     * @param repeatCount number of repeats.
     */
    public RotateAnimation(AnimationCallback animationCallback, long duration, float start,
            float end, RepeatMode repeatMode, int repeatCount) {
        // Duration mode: each pass moves the angle linearly from start to end over duration ms.
        // Velocity and drag are zeroed because only velocity mode reads them. Example: start 0,
        // end 90 gives mDelta 90.
        super(animationCallback);
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDelta = mEnd - mStart;
        mVelocity = 0.0f;
        mDrag = 0.0f;
        mType = Type.DURATION;
        setInterpolator(new LinearInterpolator());
    }

    /**
     * Constructor.
     * @param animationCallback {@link AnimationCallback}
     * @param start initial angle of rotation in degrees.
     * @param end final angle of rotation in degrees.
     * @param velocity the rotation velocity.
     * @param drag the drag to be used to reduce the rotation velocity.
     */
    public RotateAnimation(AnimationCallback animationCallback, float start, float end,
            float velocity, float drag) {
        // Velocity mode: mDelta and mDuration are zeroed because only duration mode reads them.
        // The run ends when the angle peaks or crosses end. It never repeats, whatever repeat
        // values are set.
        super(animationCallback);
        mRepeatMode = RepeatMode.RESTART;
        mRepeatCount = 0;
        mStart = start;
        mEnd = end;
        mDuration = 0;
        mDelta = 0.0f;
        mVelocity = velocity;
        mDrag = drag;
        // velocity mode does not support reverse and repeat.
        mType = Type.VELOCITY;
        setInterpolator(new LinearInterpolator());
        if (Util.VERBOSE) {
            Log.v(TAG, "start: " + mStart + ", end: " + mEnd + ", velocity: " + mVelocity);
        }
    }

    @Override
    public boolean animationUpdate(float[] mvpMatrix) {
        if (Type.DURATION == mType) {
            return animationUpdateDuration(mvpMatrix);

        } else if (Type.VELOCITY == mType) {
            return animationUpdateVelocity(mvpMatrix);
        }
        return false;
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation");
        }

        // set the start time using the current system clock time.
        mStartTime = SystemClock.uptimeMillis();

        // Resets per-run state so one instance can be started again. mPeakValue must go back to 0,
        // or a restarted velocity run would end on its first frame against the old peak.
        setTextures(textures);
        mCurrentCount = 0;
        mReverseUpdate = false;
        mCancel = false;
        mPeakValue = 0;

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
        // Only sets a flag. In duration mode the next update clears the rotation and fires
        // onAnimationEnd. Velocity mode never reads the flag, so it keeps running until the peak
        // or the end angle.
        mCancel = true;
    }

    /**
     * Updates the animation using the specified duration.
     * Formula used: f = (t-t0) / d, where
     * f:  normalized time ( 0 <= f <= 1).
     * t:  current time in milliseconds.
     * t0: start time in milliseconds.
     * d:  duration in milliseconds.
     *
     * @param mvpMatrix the model view projection matrix to be updated by this
     * animation.
     *
     * @return True if the animation should continue.
     */
    private boolean animationUpdateDuration(float[] mvpMatrix) {

        if (mCancel) {
            // if the animation was canceled, reset the texture and finish the
            // animation.
            Iterator<Texture> textures = getTextures().iterator();
            while (textures.hasNext()) {
                Texture texture = textures.next();
                texture.clearRotation();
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
            // Example: with duration 400 ms, a frame 600 ms after mStartTime gives 1.5. The pass
            // is counted, the 200 ms overshoot is dropped, and the next pass starts from now at 0.
            if (normalizedTime > 1) {
                // Every pass counts, including each reverse leg. repeatCount 0 ends after one
                // pass, 2 after three passes, and -1 never ends.
                mCurrentCount ++;

                // If the repetition is not infinity (-1) and mCurrentCount is greater than the
                // specified repeat count, the animation has finished.
                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    Iterator<Texture> textures = getTextures().iterator();
                    while (textures.hasNext()) {
                        Texture texture = textures.next();

                        // reset the ModelMatrix to its original values (pre-rotation not applied).
                        texture.clearRotation();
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

                // RESTART clears the rotation before the next pass. Any other mode does not clear
                // or reverse. Only forward passes fire onAnimationRepeat here, and so do reverse
                // passes in the branch below.
                switch (mRepeatMode) {
                    case RESTART:
                        // reset the ModelMatrix to its original values (pre-rotation not
                        // applied).
                        Iterator<Texture> textures = getTextures().iterator();
                        while (textures.hasNext()) {
                            Texture texture = textures.next();

                            // reset the ModelMatrix to its original values (pre-rotation not
                            // applied).
                            texture.clearRotation();
                        }
                        break;

                    case REVERSE:
                        // reverse the increasing direction.
                        mReverseUpdate = true;
                        break;
                }

                // call repeat on the callback
                if (null != mAnimationCallback) {
                    mAnimationCallback.onAnimationRepeat(this);
                }

                // restart from the first frame rate.
                normalizedTime = 0;
            }
        } else {
            // Reached only under REVERSE, since mReverseUpdate is set true nowhere else. Ending
            // here also clears the rotation, so the texture returns to its unrotated state.
            if (normalizedTime > 1) {
                mCurrentCount ++;

                // If the repetition is not infinity (-1) and mCurrentCount is greater than the
                // specified repeat count, the animation has finished.
                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    Iterator<Texture> textures = getTextures().iterator();
                    while (textures.hasNext()) {
                        Texture texture = textures.next();

                        // reset the ModelMatrix to its original values (pre-rotation not applied).
                        texture.clearRotation();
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

                // call repeat on the callback
                if (null != mAnimationCallback) {
                    mAnimationCallback.onAnimationRepeat(this);
                }

                // restart from the first frame rate.
                normalizedTime = 0;
            }
        }

        // calculate the rotation from the current time (normalizedTime).
        float rotation;

        // Example: start 0, end 90, normalized time 0.25 gives 22.5 forward and 67.5 on a reverse
        // leg.
        if (mReverseUpdate) {
            // update the rotation having decreased the mDelta from the end to the beginning.
            rotation = mEnd - (mInterpolator.getInterpolation(normalizedTime) * mDelta);

        } else {
            // update the rotation having increased the mDelta from the beginning to the end.
            rotation = mStart + (mInterpolator.getInterpolation(normalizedTime) * mDelta);

        }

        if (Util.VERBOSE) {
            Log.v(TAG, "rotation: " + rotation);
        }

        // The angle turns around +z here, while velocity mode uses -z. The same angle value
        // therefore turns the opposite way in the two modes.
        Iterator<Texture> textures = getTextures().iterator();
        while (textures.hasNext()) {
            Texture texture = textures.next();

            // only preRotate the ModelMatrix with the angle around z axis.
            texture.setPreRotation(rotation, 0f, 0f, 1f);
        }

        return true;
    }

    /**
     * Updates the Matrix.
     * Formula used: s(t) = v.t - drag.t², where
     * s: rotation as a function of time.
     * v: velocity.
     * t: time.
     * drag: the velocity modifier.
     *
     * @return a boolean to indicate when the animation is finished.
     */
    private boolean animationUpdateVelocity(float[] mvpMatrix) {

        // Example: velocity 0.5 deg/ms and drag 0.0005. At t=100 this gives 50 - 5 = 45. The peak
        // is at t = v/(2*drag) = 500 with 125, and later frames fall below that.
        long now = SystemClock.uptimeMillis();
        long elapsedTime = now - mStartTime;
        // Only the speed is used here. The direction is applied after the peak check, so the check
        // always compares magnitudes.
        float rotation = (Math.abs(mVelocity) * elapsedTime) - (elapsedTime * elapsedTime * mDrag);
        // Past the peak the value drops below the last frame's, which ends the run without
        // touching the textures, so the last applied angle stays. Because mPeakValue starts at 0,
        // a negative first value also ends the run at once.
        if (mPeakValue > rotation) {
            // finish the animation when the acceleration causes the peak value.
            if (Util.VERBOSE) {
                Log.v(TAG, "peak reached: " + rotation);
            }

            if (null != mAnimationCallback) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        }
        // The peak is stored as a magnitude before the sign of mVelocity is applied. Example:
        // velocity -0.5 turns 45 into -45.
        mPeakValue = rotation;

        // ajust the rotation direction and the decreasing velocity.
        rotation *= Math.abs(mVelocity) / mVelocity;

        if (Util.VERBOSE) {
            Log.v(TAG, "rotation: " + rotation);
        }

        // Ends once mStart + rotation passes mEnd in the start-to-end direction, and snaps to
        // mEnd. When mStart equals mEnd the run ends on the first frame. Rotation moving away from
        // mEnd never meets this test and stops only at the peak.
        if ((mStart < mEnd && (mStart + rotation) > mEnd) ||
            (mStart > mEnd && (mStart + rotation) < mEnd) ||
            mStart == mEnd) {

            // if the rotation reaches its end, force it to the mEnd value and finish the animation.
            if (Util.VERBOSE) {
                Log.v(TAG, "End reached, setting rotation: " + mEnd);
            }

            Iterator<Texture> textures = getTextures().iterator();
            while (textures.hasNext()) {
                Texture texture = textures.next();

                // only preRotate the ModelMatrix with the final angle around z axis.
                texture.setPreRotation(mEnd, 0f, 0f, -1f);
            }

            if (null != mAnimationCallback) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        }

        // The offset is added to mStart, so the angle is absolute rather than accumulated across
        // frames.
        Iterator<Texture> textures = getTextures().iterator();
        while (textures.hasNext()) {
            Texture texture = textures.next();

            // only preRotate the ModelMatrix with the angle around z axis.
            texture.setPreRotation(mStart + rotation, 0f, 0f, -1f);
        }

        return true;
    }
}
