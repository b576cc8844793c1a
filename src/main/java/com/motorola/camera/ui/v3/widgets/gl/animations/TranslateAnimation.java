/*
 * Moves one or more textures in a straight line by setting each texture's post-translation every
 * frame, either at a fixed speed until the end point is reached or over a fixed duration with
 * optional repeats. The constructor picks the mode and precomputes the distance and unit
 * direction. startAnimation then records the start time, resets the repeat state and binds the
 * textures, and it must run before the first animationUpdate. animationUpdate is called once per
 * frame and returns false once the motion is over. cancelAnimation only sets a flag, so the cancel
 * work happens on the next update. In offset mode each texture keeps the origin captured at start,
 * and the motion is added to it.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.List;

public class TranslateAnimation extends Animation<Texture> {
    private final static String TAG = TranslateAnimation.class.getSimpleName();

    private final Vector3F mStart;
    private final Vector3F mEnd;
    /**
     * Straight-line length from start to end; with start (0,0,0) and end (3,4,0) it is 5. It caps
     * the velocity mode and scales the duration mode.
     */
    private final float mDistance;
    /**
     * Unit vector from start to end, (0.6, 0.8, 0) in the example above; every position is a base
     * point plus this vector times a distance.
     */
    private final Vector3F mDirection;

    /**
     * Set by cancelAnimation and cleared by startAnimation; checked first in each update.
     */
    private boolean mCancel;

    // Velocity animation
    private final float mVelocity;
    /**
     * Uptime of the current pass's start; the duration mode resets it on every repeat.
     */
    private long mStartTime;

    // Duration animation
    private final long mDuration;
    private final RepeatMode mRepeatMode;
    /**
     * True while a REVERSE pass runs from the end back to the start.
     */
    private boolean mReverseUpdate;
    private final int mRepeatCount;
    /**
     * Passes completed so far; the motion ends once this exceeds mRepeatCount, so a repeat count
     * of 0 plays one pass and 1 plays two.
     */
    private int mCurrentCount;
    private final boolean mUpdateAsOffset;
    /**
     * Post-translation of each texture at start, kept in the same order as mTextures so that index
     * i matches texture i in the duration update.
     */
    private List<Vector3F> mStartOrigins = new ArrayList<Vector3F>();

    private Type mType;
    /**
     * Velocity mode: velocity is in position units per millisecond, because it is multiplied by an
     * uptime difference in milliseconds.
     */
    public TranslateAnimation(AnimationCallback callBack, float velocity, Vector3F start, Vector3F end) {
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
        mUpdateAsOffset = false;
        mType = Type.VELOCITY;

        if (Util.VERBOSE) {
            Log.v(TAG, "mStart: " + mStart + ", mEnd: " + mEnd + ", mDirection: " + mDirection);
            Log.v(TAG, "Distance: " + mDistance);
        }

        setInterpolator(new LinearInterpolator());
    }

    // Duration animation.
    public TranslateAnimation(AnimationCallback callBack, long duration, Vector3F start, Vector3F end,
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
        mUpdateAsOffset = false;
        mType = Type.DURATION;

        setInterpolator(new LinearInterpolator());
    }


    /**
     * Duration animation with an offset instead of an end point
     */
    public TranslateAnimation(AnimationCallback callBack, long duration, Vector3F offset,
                              RepeatMode repeatMode, int repeatCount) {
        super(callBack);

        mDuration = duration;
        // Offset mode runs from zero to the offset. Positions are these added to each texture's
        // captured origin.
        mStart = new Vector3F();
        mEnd = offset;
        mDistance = offset.length();
        mVelocity = 0;
        mDirection = new Vector3F(offset);
        mDirection.normalize();
        mRepeatMode= repeatMode;
        mRepeatCount = repeatCount;
        mUpdateAsOffset = true;
        mType = Type.DURATION;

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
        // Cancel leaves the textures where the last frame put them and reports both cancel and end
        // before stopping.
        if (mCancel) {
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationCancel(this);
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        }

        final long currentTime = SystemClock.uptimeMillis();
        // Elapsed share of the current pass; 250 ms into a 500 ms duration gives 0.5.
        float fractionUpdate = (float) (currentTime - mStartTime) / mDuration;

        if (Util.VERBOSE) Log.v(TAG, "fraction update: " + fractionUpdate);

        if (!mReverseUpdate) {
            // A pass has ended, so it is counted and the motion either finishes or restarts the
            // clock at fraction 0; REVERSE flips the direction for the next pass, while RESTART
            // jumps back to the start.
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

                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            }
        } else { // Reverse repeat mode
            // Same pass counting as the forward branch, except that REVERSE flips back to forward
            // motion.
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

                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            }
        }

        // With the linear interpolator this is fraction times distance, e.g. 0.5 × 5 = 2.5.
        final float interpolatedDistance =
                        mDistance * mInterpolator.getInterpolation(fractionUpdate);

        final Vector3F direction = new Vector3F(mDirection);

        // Reverse passes start from mEnd and move along the negated direction, so fraction 0.5
        // gives (3,4,0) − 2.5·(0.6,0.8,0) = (1.5,2,0).
        if (mReverseUpdate) {
            direction.multiply(-1);
        }

        direction.multiply(interpolatedDistance);
        final Vector3F newPosition = new Vector3F(mReverseUpdate ? mEnd : mStart);
        newPosition.add(direction);

        // This animation can affect different sets of textures and need to behave differently
        for (int i = 0; i < mTextures.size(); i++) {
            // Offset mode adds the moved amount to a new vector built from each texture's captured
            // origin, so the stored origin itself is not modified.
            if (mUpdateAsOffset) {
                Vector3F startOrigin = new Vector3F(mStartOrigins.get(i));
                startOrigin.add(newPosition);

                mTextures.get(i).setPostTranslation(startOrigin);
            } else {
                // Without offsets, every texture gets the same absolute position.
                mTextures.get(i).setPostTranslation(newPosition);
            }
        }

        return true;
    }

    private boolean animationUpdateVelocity(float[] viewMatrix) {
        if (mCancel) {
            // Cancelling a velocity animation snaps every texture to the end point before
            // reporting the end.
            for (final Texture texture : getTextures()) {
                texture.setPostTranslation(mEnd);
            }

            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        }

        // Each frame's position comes from elapsed time alone, never from the previous frame; with
        // velocity 0.01 and 300 ms elapsed it lies 3 units along the direction.
        final long timeDiff = SystemClock.uptimeMillis() - mStartTime;
        boolean updateAgain = true;

        for (final Texture texture : mTextures) {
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

            texture.setPostTranslation(newPosition);

            if (Util.VERBOSE) {
                Log.v(TAG, "animationUpdate: " + newPosition + ", distance: " +
                        newDistance + " timeDiff: " + timeDiff);
            }
        }

        // The end callback fires in the same frame that writes the final position.
        if (!updateAgain && mAnimationCallback != null) {
            mAnimationCallback.onAnimationEnd(this);
        }

        return updateAgain;
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE) Log.v(TAG, "startAnimation");

        // Timing, repeat and cancel state are reset so the same instance can be started again.
        mStartTime = SystemClock.uptimeMillis();
        mCurrentCount = 0;
        mReverseUpdate = false;
        setTextures(textures);

        mCancel = false;

        // Captures each texture's current post-translation as its origin; this needs setTextures
        // to have filled mTextures just above.
        if (mUpdateAsOffset) {
            mStartOrigins.clear();
            for (Texture texture : mTextures) {
                mStartOrigins.add(texture.getPostTranslation());
            }
        }

        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        // Wraps the single texture so both overloads share one start path.
        startAnimation(new Texture[] { texture }, orientation);
    }

    @Override
    public void cancelAnimation() {
        // Only flags the cancel; the next animationUpdate runs the callbacks and returns false.
        mCancel = true;
    }
}
