/*
 * Gives every AnimationCallback method an empty body, so listeners override only the events they
 * need; GeneralAnimation's callback type builds on it.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

public class AnimationCallbackAdapter implements Animation.AnimationCallback {

	@Override
	public void onAnimationStart(Animation animation) {
		//empty
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//empty
	}

	@Override
	public void onAnimationStep(Animation animation, int step) {
		//empty
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		//empty
	}

	@Override
	public void onAnimationCancel(Animation animation) {
		//empty
	}

}
