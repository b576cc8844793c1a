/*
 * Animates texture alpha between a start and an end value over a fixed duration, with optional
 * repeats. Each animationUpdate turns elapsed time into a fraction. When the fraction passes 1,
 * one cycle is counted and the animation either ends or begins a new cycle. In REVERSE mode the
 * new cycle runs from end back to start. On finishing or cancelling, every texture is left at a
 * final alpha and onAnimationEnd fires; a null callback is allowed.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class FadeAnimation extends Animation<Texture> {

	private static final String TAG = FadeAnimation.class.getSimpleName();

	/**
	 * Counts the cycles finished since start, so a run lasts repeatCount + 1 cycles unless the
	 * count is INFINITE.
	 */
	private int mCurrentCount;
	/**
	 * True while the current cycle runs from the end value back to the start value.
	 */
	private boolean mReverseUpdate;
	private boolean mCancel;
	private long mStartTime;

	private final RepeatMode mRepeatMode;
	private final int mRepeatCount;
	private final long mDuration;
	private final float mStart;
	private final float mEnd;
	private final float mDelta;

	public FadeAnimation(AnimationCallback callback, long duration, float start, float end, RepeatMode repeatMode,
			int repeatCount) {
		super(callback);
		mRepeatMode = repeatMode;
		mRepeatCount = repeatCount;
		mDuration = duration;
		mStart = start;
		mEnd = end;
		mDelta = mEnd - mStart;
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public boolean animationUpdate(float[] viewMatrix) {
		if (mCancel) {
			for (Texture texture : getTextures()) {
				texture.setAlpha(mEnd);
			}
			if (mAnimationCallback != null) {
				mAnimationCallback.onAnimationEnd(this);
			}
			return false;
		}

		long time = SystemClock.uptimeMillis();
		// Example: with a duration of 400 ms, 100 ms after start gives a fraction of 0.25.
		float fraction = (float) (time - mStartTime) / mDuration;
		if (Util.VERBOSE) {
			Log.v(TAG, "fraction update: " + fraction);
		}
		if (!mReverseUpdate) {
			if (fraction > 1) {
				mCurrentCount++;
				// With repeatCount 0, the first finished cycle makes the count 1, which is greater
				// than 0, so the animation stops after a single pass.
				if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
					for (Texture texture : getTextures()) {
						texture.setAlpha(mEnd);
					}
					if (mAnimationCallback != null) {
						mAnimationCallback.onAnimationEnd(this);
					}
					return false;
				}

				// The clock restarts at the current frame, and the fraction is forced to 0 below
				// so this frame draws the first value of the new cycle.
				mStartTime = time;
				switch (mRepeatMode) {
				case RESTART:
					for (Texture texture : getTextures()) {
						texture.setAlpha(mEnd);
					}
					break;
				case REVERSE:
					mReverseUpdate = true;
					break;
				}

				if (mAnimationCallback != null) {
					mAnimationCallback.onAnimationRepeat(this);
				}

				fraction = 0.0f;
			}
		} else {
			// A reverse cycle that finishes leaves the alpha at the start value rather than the
			// end value.
			if (fraction > 1) {
				mCurrentCount++;
				if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
					for (Texture texture : getTextures()) {
						texture.setAlpha(mStart);
					}
					if (mAnimationCallback != null) {
						mAnimationCallback.onAnimationEnd(this);
					}
					return false;
				}

				mStartTime = time;
				switch (mRepeatMode) {
				case REVERSE:
					mReverseUpdate = false;
					break;
				}

				fraction = 0.0f;
			}
		}

		float opacity;
		if (mReverseUpdate) {
			// Reverse mirrors the forward formula: with start 0, end 1 and fraction 0.25, the
			// opacity is 0.75 here instead of 0.25.
			opacity = mEnd - mDelta * mInterpolator.getInterpolation(fraction);
		} else {
			opacity = mStart + mDelta * mInterpolator.getInterpolation(fraction);
		}

		if (Util.VERBOSE) {
			Log.v(TAG, "opacity: " + opacity);
		}

		for (Texture texture : getTextures()) {
			texture.setAlpha(opacity);
		}

		return true;
	}

	@Override
	public void startAnimation(Texture[] textures, int orientation) {
		if (Util.VERBOSE) {
			Log.v(TAG, "startAnimation");
		}
		// Resets all per-run state, so the same instance can be started again after it has ended
		// or been cancelled.
		mStartTime = SystemClock.uptimeMillis();
		setTextures(textures);
		mCurrentCount = 0;
		mReverseUpdate = false;
		mCancel = false;

		if (mAnimationCallback != null) {
			mAnimationCallback.onAnimationStart(this);
		}
	}

	@Override
	public void startAnimation(Texture texture, int orientation) {
		startAnimation(new Texture[] { texture }, orientation);
	}

	@Override
	public void cancelAnimation() {
		// Takes effect on the next animationUpdate, which sets the end alpha, reports the end and
		// returns false.
		mCancel = true;
	}

}
