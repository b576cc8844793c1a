/*
 * Abstract base for time-driven texture animations. A caller starts an animation on one or more
 * textures, then calls animationUpdate once per frame until it returns false. The animation
 * reports progress through the AnimationCallback it was built with. Subclasses share the texture
 * list, the interpolator and the callback held here.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.view.animation.Interpolator;

import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Animation<T extends Texture> {

	/**
	 * A repeat count equal to this value means repeat without end; subclasses test for it before
	 * finishing.
	 */
	public static final int INFINITE = -1;

	public static enum RepeatMode {
		REVERSE, RESTART
	}

	public interface AnimationCallback {
		void onAnimationStart(Animation animation);

		void onAnimationEnd(Animation animation);

		void onAnimationStep(Animation animation, int step);

		void onAnimationRepeat(Animation animation);

		void onAnimationCancel(Animation animation);
	}

	protected enum Type {
		DURATION,
		VELOCITY
	}

	protected List<T> mTextures = new ArrayList<T>();
	protected Interpolator mInterpolator;
	protected AnimationCallback mAnimationCallback;

	public Animation(AnimationCallback callback) {
		mAnimationCallback = callback;
	}

	/**
	 * Called once per frame: returns true while the animation should keep running and false once
	 * it has ended or been cancelled. Implementations may overwrite viewMatrix.
	 */
	public abstract boolean animationUpdate(float[] viewMatrix);

	public abstract void startAnimation(T texture, int orientation);

	public abstract void startAnimation(T[] texture, int orientation);

	public abstract void cancelAnimation();

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it affect the running
	 * animation.
	 */
	public List<T> getTextures() {
		return mTextures;
	}

	/**
	 * Replaces the list contents, so textures from an earlier start are dropped.
	 */
	protected void setTextures(T[] textures) {
		mTextures.clear();
		Collections.addAll(mTextures, textures);
	}
}
