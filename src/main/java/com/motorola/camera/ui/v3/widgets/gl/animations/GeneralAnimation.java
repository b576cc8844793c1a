/*
 * Uses the same timing and repeat logic as the alpha fade, but passes each computed value to
 * GeneralAnimationCallback.applyValue instead of writing to textures, so any property can be
 * driven. A cancel applies the end value and then fires onAnimationCancel followed by
 * onAnimationEnd. The call* helpers skip notification when no callback was given.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class GeneralAnimation extends Animation<Texture> {

	private static final String TAG = GeneralAnimation.class.getSimpleName();

	private int mCurrentCount;
	private boolean mReverseUpdate;
	private boolean mCancel;
	private long mStartTime;

	private final RepeatMode mRepeatMode;
	private final int mRepeatCount;
	private final long mDuration;
	private final float mStart;
	private final float mEnd;
	private final float mDelta;

	/**
	 * Duration is in milliseconds, start and end bound the value range, and repeatCount is the
	 * number of extra cycles or INFINITE. The constructor accepts only a GeneralAnimationCallback,
	 * which the cast in callApplyValue relies on.
	 */
	public GeneralAnimation(GeneralAnimationCallback callback, long duration, float start, float end,
			RepeatMode repeatMode, int repeatCount) {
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
			callApplyValue(mEnd);
			callAnimationCancel();
			callAnimationEnd();
			return false;
		}

		long time = SystemClock.uptimeMillis();
		// Example: with a duration of 200 ms, start 0 and end 10, 50 ms after start gives a
		// fraction of 0.25 and a value of 2.5.
		float fraction = (float) (time - mStartTime) / mDuration;
		if (Util.VERBOSE) {
			Log.v(TAG, "fraction update: " + fraction);
		}
		if (!mReverseUpdate) {
			if (fraction > 1) {
				mCurrentCount++;
				// The run ends once the count exceeds repeatCount; repeatCount 1 therefore gives
				// two cycles.
				if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
					callApplyValue(mEnd);
					callAnimationEnd();
					return false;
				}

				mStartTime = time;
				switch (mRepeatMode) {
				case RESTART:
					callApplyValue(mEnd);
					break;
				case REVERSE:
					mReverseUpdate = true;
					break;
				}

				// Only the forward branch reports a repeat; a finished reverse cycle moves on
				// without calling onAnimationRepeat.
				callAnimationRepeat();

				fraction = 0.0f;
			}
		} else {
			if (fraction > 1) {
				mCurrentCount++;
				if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
					callApplyValue(mStart);
					callAnimationEnd();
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

		float value;
		if (mReverseUpdate) {
			// On a reverse cycle the value goes from end to start: with the example numbers,
			// fraction 0.25 gives 10 − 2.5 = 7.5.
			value = mEnd - mDelta * mInterpolator.getInterpolation(fraction);
		} else {
			value = mStart + mDelta * mInterpolator.getInterpolation(fraction);
		}

		if (Util.VERBOSE) {
			Log.v(TAG, "mStart:" + mStart + " mEnd:" + mEnd + "value: " + value);
		}

		callApplyValue(value);

		return true;
	}

	@Override
	public void startAnimation(Texture[] textures, int orientation) {
		if (Util.VERBOSE) {
			Log.v(TAG, "startAnimation");
		}
		mStartTime = SystemClock.uptimeMillis();
		setTextures(textures);
		mCurrentCount = 0;
		mReverseUpdate = false;
		mCancel = false;

		callAnimationStart();
	}

	@Override
	public void startAnimation(Texture texture, int orientation) {
		startAnimation(new Texture[] { texture }, orientation);
	}

	@Override
	public void cancelAnimation() {
		mCancel = true;
	}

	protected void callAnimationStart() {
		if (mAnimationCallback != null) {
			mAnimationCallback.onAnimationStart(this);
		}
	}

	protected void callAnimationEnd() {
		if (mAnimationCallback != null) {
			mAnimationCallback.onAnimationEnd(this);
		}
	}

	protected void callAnimationCancel() {
		if (mAnimationCallback != null) {
			mAnimationCallback.onAnimationCancel(this);
		}
	}

	protected void callAnimationRepeat() {
		if (mAnimationCallback != null) {
			mAnimationCallback.onAnimationRepeat(this);
		}
	}

	/**
	 * Delivers each computed value, including the final one on end or cancel.
	 */
	protected void callApplyValue(float value) {
		if (mAnimationCallback != null) {
			((GeneralAnimationCallback) mAnimationCallback).applyValue(this, value);
		}
	}

	/**
	 * A callback that also receives each value; applyValue does nothing unless it is overridden.
	 */
	public static class GeneralAnimationCallback extends AnimationCallbackAdapter {
		public void applyValue(Animation animation, float value) {
			//empty
		};
	}

}
