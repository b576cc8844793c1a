/*
 * Plays a two-phase flip on textures. The closing phase rotates them from 0 to 90 degrees while
 * pushing the view back. The opening phase then rotates from 270 to 360 while bringing the view
 * forward again. animationUpdate measures time since mStartTime, switches phase and restarts the
 * clock when closing runs out, and reports each finished phase through onAnimationStep with that
 * phase's ordinal. startAnimation must run before the first update, because it sets the step,
 * start time and interpolator.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class CameraSwitchAnimation extends Animation<Texture> {

	private static final String TAG = CameraSwitchAnimation.class.getSimpleName();

	/**
	 * Each phase holds a start and end angle in degrees and a duration in milliseconds; mDelta is
	 * end minus start, which is 90 for both phases.
	 */
	public enum ANIM_STEP {

		CLOSING(0, 90, 150), //
		OPENING(270, 360, 150);

		long mDuration;
		private float mStart;
		private float mEnd;
		private float mDelta;

		private ANIM_STEP(float start, float end, long duration) {
			mStart = start;
			mEnd = end;
			mDelta = mEnd - mStart;
			mDuration = duration;
		}

	}

	private ANIM_STEP mCurrentStep;
	private boolean mCancel;
	private long mStartTime;
	private int mOrientation;

	public CameraSwitchAnimation(AnimationCallback callback) {
		super(callback);
	}

	@Override
	public void cancelAnimation() {
		mCancel = true;
	}

	@Override
	public boolean animationUpdate(float[] viewMatrix) {
		if (mCancel) {
			mAnimationCallback.onAnimationEnd(this);
			return false;
		}

		long diff = SystemClock.uptimeMillis() - mStartTime;
		// A phase changes only on the first frame past its duration, and that frame returns
		// without drawing.
		if (diff > mCurrentStep.mDuration) {
			if (ANIM_STEP.OPENING == mCurrentStep) {
				if (Util.VERBOSE) {
					Log.v(TAG, "OPENING completed");
				}
				for (Texture texture : getTextures()) {
					texture.clearRotation();
				}
				mAnimationCallback.onAnimationStep(this, ANIM_STEP.OPENING.ordinal());
				mAnimationCallback.onAnimationEnd(this);
				return false;
			} else if (ANIM_STEP.CLOSING == mCurrentStep) {
				if (Util.VERBOSE) {
					Log.v(TAG, "CLOSING completed");
				}
				mAnimationCallback.onAnimationStep(this, ANIM_STEP.CLOSING.ordinal());
				// Restarting the clock makes the opening phase measure its own 150 ms rather than
				// continue from the closing phase's time.
				mStartTime = SystemClock.uptimeMillis();
				mCurrentStep = ANIM_STEP.OPENING;
				return true;
			}
		}

		// Example: 75 ms into closing gives fraction 0.5, which yields rotation 0 + 90 × 0.5 = 45
		// and a z offset of -1.
		float fraction = (float) diff / mCurrentStep.mDuration;
		if (Util.VERBOSE) {
			Log.v(TAG, "fraction update: " + fraction);
		}
		float roation = mCurrentStep.mStart + mCurrentStep.mDelta * mInterpolator.getInterpolation(fraction);
		for (Texture texture : getTextures()) {
			// Orientation 0 or 180 rotates about the y axis (0,1,0); any other orientation rotates
			// about the x axis (1,0,0).
			texture.setPreRotation(roation, mOrientation == 0 || mOrientation == 180 ? 0 : 1, mOrientation == 0
					|| mOrientation == 180 ? 1 : 0, 0);
		}
		// The view matrix is reset to a camera at z=20 looking at the origin before translating,
		// so offsets do not build up across frames.
		setViewMatrixOrigin(viewMatrix);
		if (ANIM_STEP.CLOSING == mCurrentStep) {
			// Closing moves the view from z 0 to -2; opening moves it from -2 back to 0, so the
			// two phases meet at -2.
			Texture.translate(viewMatrix, 0, 0, fraction * -2);
		} else {
			Texture.translate(viewMatrix, 0, 0, -2 + fraction * 2);
		}

		return true;
	}

	@Override
	public void startAnimation(Texture[] textures, int orientation) {
		if (Util.VERBOSE) {
			Log.v(TAG, "startAnimation");
		}
		mStartTime = SystemClock.uptimeMillis();
		setTextures(textures);
		mOrientation = orientation;
		setInterpolator(new LinearInterpolator());
		mCurrentStep = ANIM_STEP.CLOSING;
		mCancel = false;
	}

	@Override
	public void startAnimation(Texture texture, int orientation) {
		startAnimation(new Texture[] { texture }, orientation);
	}

	private void setViewMatrixOrigin(float[] viewMatrix) {
		Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 20f, 0f, 0f, 0f, 0f, 1f, 0f);
	}

}
