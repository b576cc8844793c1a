package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Edge glow animation that drives the alpha of the affected textures.
 */
public class WheelEdgeGlowAnimation extends Animation<Texture> {
    private final static String TAG = WheelEdgeGlowAnimation.class.getSimpleName();

    /** Scales the absorb velocity into the target glow alpha */
    private static final int VELOCITY_GLOW_FACTOR = 16;

    private static final int MIN_VELOCITY = 100;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RECEDE = 3;
    private static final int STATE_PULL_DECAY = 4;

    /**
     * How much unstretched pull it costs to increase the glow alpha
     */
    private static final float PULL_DISTANCE_ALPHA_GLOW_FACTOR = 1.1f;

    /** Time in ms to ease in to an overscroll effect */
    private static final int PULL_TIME = 167;

    /** Time in ms to fully decay a released overscroll effect */
    private static final int PULL_DECAY_TIME = 1000;

    /** Time in ms to spring back from overscroll */
    private static final int RECEDE_TIME = 1000;

    private static final float MAX_ALPHA = 1.f;

    private static final float EPSILON = 0.001f;

    private long mStartTime;
    private float mDuration;

    private final Interpolator mInterpolator;

    private int mState = STATE_IDLE;

    private float mGlowAlpha;
    private float mGlowAlphaStart;
    private float mGlowAlphaFinish;

    public WheelEdgeGlowAnimation(AnimationCallback callBack) {
        super(callBack);

        mInterpolator = new DecelerateInterpolator();
    }

    /**
     * Reports if this effect's animation is finished.
     *
     * @return true if animation is finished, false if it should continue on the next frame.
     */
    public boolean isFinished() {
        return mState == STATE_IDLE;
    }

    /**
     * Immediately finish the current animation.
     */
    public void finish() {
        mState = STATE_IDLE;
    }

    /**
     * Call when content is pulled away from an edge by the user.
     * This will update the state of the current visual effect and its associated animation.
     *
     * @param deltaDistance Change in distance since the last call; only its magnitude is used.
     */
    public void onPull(float deltaDistance) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_PULL;

        mStartTime = now;
        mDuration = PULL_TIME;

        // Each pull adds to the current alpha, capped at 1: a delta of 0.2 adds 0.22. Start and
        // finish are equal, so alpha holds during PULL.
        final float gain = Math.abs(deltaDistance) * PULL_DISTANCE_ALPHA_GLOW_FACTOR;
        mGlowAlpha = mGlowAlphaStart = Math.min(MAX_ALPHA, mGlowAlpha + gain);
        mGlowAlphaFinish = mGlowAlpha;
    }

    /**
     * Call when the object is released after being pulled.
     * This will begin the recede phase of the effect; {@link #isFinished()}
     * will return true once the glow has faded out.
     */
    public void onRelease() {
        // Only a pull phase can be released. Calls during ABSORB, RECEDE or IDLE are ignored.
        if (mState != STATE_PULL && mState != STATE_PULL_DECAY) {
            return;
        }

        mState = STATE_RECEDE;
        mGlowAlphaStart = mGlowAlpha;
        mGlowAlphaFinish = 0.f;

        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mDuration = RECEDE_TIME;
    }

    /**
     * Call when the effect absorbs an impact at the given velocity.
     *
     * @param velocity Velocity at impact.
     */
    public void onAbsorb(int velocity) {
        mState = STATE_ABSORB;
        // Velocities below 100 in magnitude are raised to 100, so a tiny impact still glows.
        velocity = Math.max(MIN_VELOCITY, Math.abs(velocity));

        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Duration in ms: velocity 100 gives 3.1 ms, and velocity 1000 gives 30.1 ms.
        mDuration = 0.1f + (velocity * 0.03f);

        mGlowAlphaStart = 0.5f;
        // Target alpha is velocity × 16 × 0.00001, kept within 0.5 to 1. Velocity 100 gives 0.5,
        // and 6250 or more gives 1.
        mGlowAlphaFinish = Math.max(mGlowAlphaStart, Math.min(velocity * VELOCITY_GLOW_FACTOR * .00001f, 1.f));
    }

    @Override
    public boolean animationUpdate(float[] viewMatrix) {
        update();

        if (Util.VERBOSE) Log.v(TAG, "Setting glow state: " + mState + ", alpha: " + mGlowAlpha);

        for (Texture texture : getTextures()) {
            texture.setAlpha(mGlowAlpha);
        }

        // Alpha is written before this check, so the last frame before IDLE still shows the final
        // value.
        return (mState != STATE_IDLE);
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        setTextures(textures);
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        setTextures(new Texture[] {texture});
    }

    @Override
    public void cancelAnimation() {
        finish();
    }

    private void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        // t is clamped to 1, so a late frame lands exactly on the phase's finish alpha.
        final float t = Math.min((time - mStartTime) / mDuration, 1.f);

        final float interp = mInterpolator.getInterpolation(t);

        mGlowAlpha = mGlowAlphaStart + (mGlowAlphaFinish - mGlowAlphaStart) * interp;

        // The epsilon lets a phase end on a frame that falls just short of t reaching 1.
        if (t >= 1.f - EPSILON) {
            // Current phase is over, move on to the next state
            switch (mState) {
                case STATE_ABSORB:
                    mState = STATE_RECEDE;
                    mStartTime = AnimationUtils.currentAnimationTimeMillis();
                    mDuration = RECEDE_TIME;

                    mGlowAlphaStart = mGlowAlpha;
                    mGlowAlphaFinish = 0.f;
                    break;
                case STATE_PULL:
                    mState = STATE_PULL_DECAY;
                    mStartTime = AnimationUtils.currentAnimationTimeMillis();
                    mDuration = PULL_DECAY_TIME;

                    mGlowAlphaStart = mGlowAlpha;
                    mGlowAlphaFinish = 0.f;
                    break;
                // No new timing is set here, so t stays at 1 and RECEDE moves to IDLE on the
                // following frame.
                case STATE_PULL_DECAY:
                    mState = STATE_RECEDE;
                    break;
                case STATE_RECEDE:
                    mState = STATE_IDLE;
                    break;
            }
        }
    }
}
