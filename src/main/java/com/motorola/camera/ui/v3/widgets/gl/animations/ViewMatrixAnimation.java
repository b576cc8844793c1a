/*
 * Moves the renderer's view by rewriting the view matrix each frame. A position along the line
 * from start to end is applied as a translation to the matrix from
 * CameraPreview.getViewMatrixOrigin, and the result is copied into the array passed to
 * animationUpdate. One constructor runs over a fixed duration with repeats; the other moves at a
 * fixed speed until it reaches the end point. startAnimation resets the clock and repeat state and
 * must come before the first update; it does not store the textures passed to it. cancelAnimation
 * only sets a flag, and the next update acts on it by reporting the end.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.CameraPreview;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * View matrix animation to use with the view matrix in the renderer
 */
public class ViewMatrixAnimation  extends Animation<Texture> {
    private final static String TAG = ViewMatrixAnimation.class.getSimpleName();

    private final Vector3F mStart;
    private final Vector3F mEnd;
    /**
     * Start-to-end length; it caps the velocity mode and scales the duration mode.
     */
    private final float mDistance;
    /**
     * Unit vector from start to end; positions are mStart plus this vector times a distance.
     */
    private final Vector3F mDirection;

    private boolean mCancel;

    // Velocity animation
    private final float mVelocity;
    private long mStartTime;

    // Duration animation
    private final long mDuration;
    private final RepeatMode mRepeatMode;
    /**
     * True during a REVERSE pass; the fraction is mirrored instead of swapping the base point.
     */
    private boolean mReverseUpdate;
    private final int mRepeatCount;
    /**
     * Completed passes; the motion ends once this exceeds mRepeatCount, so 0 gives a single pass.
     */
    private int mCurrentCount;

    private Type mType;
    /**
     * Duration mode: duration is the length of one pass in milliseconds, and repeatMode and
     * repeatCount control the passes after the first.
     */
    public ViewMatrixAnimation(AnimationCallback callBack, long duration, Vector3F start, Vector3F end,
                               RepeatMode repeatMode, int repeatCount) {
        super(callBack);

        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDistance = mStart.distance(mEnd);
        mVelocity = 0;
        mDirection = new Vector3F(mEnd);
        mDirection.subtract(mStart);
        mDirection.normalize();
        mRepeatMode= repeatMode;
        mRepeatCount = repeatCount;
        mType = Type.DURATION;

        setInterpolator(new LinearInterpolator());
    }

    /**
     * Velocity mode: velocity is in units per millisecond, and there are no repeats.
     */
    public ViewMatrixAnimation(AnimationCallback callBack, float velocity, Vector3F start, Vector3F end) {
        super(callBack);

        mVelocity = velocity;
        mStart = start;
        mEnd = end;
        mDistance = mStart.distance(mEnd);
        mDirection = new Vector3F(mEnd);
        mDirection.subtract(mStart);
        mDirection.normalize();
        mRepeatCount = 0; // do not repeat
        mDuration = 0;
        mRepeatMode= RepeatMode.RESTART; // one shot update
        mType = Type.VELOCITY;

        if (Util.VERBOSE) {
            Log.v(TAG, "mStart: " + mStart + ", mEnd: " + mEnd + ", mDirection: " + mDirection);
            Log.v(TAG, "Distance: " + mDistance + ", mVelocity: " + mVelocity);
        }

        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(float[] viewMatrix) {
        if (Type.DURATION == mType) {
            return animationUpdateDuration(viewMatrix);
        } else if (Type.VELOCITY == mType) {
            return animationUpdateVelocity(viewMatrix);
        }

        return false;
    }

    private boolean animationUpdateDuration(float[] viewMatrix) {
        // Cancel reports only the end, with no cancel callback, and leaves the view matrix as it
        // was last written.
        if (mCancel) {
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        }

        final long currentTime = SystemClock.uptimeMillis();
        // Share of the current pass that has elapsed; 250 ms of 500 ms gives 0.5.
        float fractionUpdate = (float) (currentTime - mStartTime) / mDuration;

        if (Util.VERBOSE) Log.v(TAG, "fraction update: " + fractionUpdate);

        if (!mReverseUpdate) {
            // A finished pass is counted; past the repeat count the motion ends, otherwise the
            // clock restarts and REVERSE flips the direction. No repeat callback is sent.
            if (fractionUpdate > 1) {
                mCurrentCount += 1;

                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationEnd(this);
                    }

                    return false;
                } else {
                    mStartTime = currentTime;
                    fractionUpdate = 0;

                    switch(mRepeatMode) {
                        case REVERSE:
                            mReverseUpdate = true;
                            break;
                    }
                }
            }
        } else { // Reverse repeat mode
            // Mirror of the forward branch, flipping back to forward motion in REVERSE mode.
            if (fractionUpdate > 1) {
                mCurrentCount += 1;

                if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationEnd(this);
                    }

                    return false;
                } else {
                    mStartTime = currentTime;
                    fractionUpdate = 0;

                    switch (mRepeatMode) {
                        case REVERSE:
                            mReverseUpdate = false;
                            break;
                    }
                }
            }
        }

        // Mirroring the fraction makes reverse passes run from end to start while positions stay
        // measured from mStart; 0.2 into a reverse pass becomes 0.8 of the way.
        if (mReverseUpdate) {
            fractionUpdate = 1 - fractionUpdate;
        }

        final float interpolatedDistance =
                        mDistance * mInterpolator.getInterpolation(fractionUpdate);

        final Vector3F direction = new Vector3F(mDirection);
        direction.multiply(interpolatedDistance);
        final Vector3F newPosition = new Vector3F(mStart);
        newPosition.add(direction);

        // Write the translation into the view matrix
        float[] viewMatrixOrigin = CameraPreview.getViewMatrixOrigin();
        // The origin matrix is translated by the new position, and then the whole array overwrites
        // the caller's view matrix.
        Texture.translate(viewMatrixOrigin, newPosition.x, newPosition.y, newPosition.z);
        System.arraycopy(viewMatrixOrigin, 0, viewMatrix, 0, viewMatrixOrigin.length);

        return true;
    }

    private boolean animationUpdateVelocity(float[] viewMatrix) {
        if (mCancel) {
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        }

        final long timeDiff = SystemClock.uptimeMillis() - mStartTime;
        boolean updateAgain = true;

        // Position is computed from elapsed time alone; velocity 0.02 over 100 ms moves 2 units
        // from mStart.
        final Vector3F newPosition = new Vector3F(mStart);
        final Vector3F displacement = new Vector3F(mDirection);
        displacement.multiply(mVelocity);
        displacement.multiply(timeDiff);
        newPosition.add(displacement);
        final float newDistance = mStart.distance(newPosition);

        // End the animation
        if (newDistance >= mDistance) {
            updateAgain = false;
            newPosition.set(mEnd);
        }

        // Write the translation into the view matrix
        float[] viewMatrixOrigin = CameraPreview.getViewMatrixOrigin();
        Texture.translate(viewMatrixOrigin, newPosition.x, newPosition.y, newPosition.z);
        System.arraycopy(viewMatrixOrigin, 0, viewMatrix, 0, viewMatrixOrigin.length);

        if (Util.VERBOSE) {
            Log.v(TAG, "animationUpdate: " + newPosition + ", distance: " +
                    newDistance + " timeDiff: " + timeDiff);
        }

        if (!updateAgain && mAnimationCallback != null) {
            mAnimationCallback.onAnimationEnd(this);
        }

        return updateAgain;
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE) Log.v(TAG, "startAnimation");

        // State is reset so the instance can be restarted; the textures argument plays no part
        // here.
        mStartTime = SystemClock.uptimeMillis();
        mCancel = false;
        mCurrentCount = 0;
        mReverseUpdate = false;

        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        // The single-texture overload funnels into the array version.
        startAnimation(new Texture[] { texture }, orientation);
    }

    @Override
    public void cancelAnimation() {
        // Deferred: the next update reports the end and returns false.
        mCancel = true;
    }
}
