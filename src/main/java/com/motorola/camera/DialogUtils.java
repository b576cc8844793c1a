/*
 * Static helpers that load an animation resource, give it an accelerating interpolator, a start
 * time of now, a fixed duration and bottom z-order, then attach it to a view and return it so
 * callers can add listeners. Most use 200 ms; the two post-shot thumbnail helpers use 950 and 850
 * ms. Some only attach the animation with setAnimation, so it plays when the view next draws,
 * while the others call startAnimation to begin it at once.
 */
package com.motorola.Camera;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class DialogUtils 
{
	/**
	 * Overrides any duration set in the animation resource for every helper except the two
	 * post-shot ones.
	 */
	private static final int ANIMATION_DURATION = 200;
	private static String TAG = "DialogUtils";
	
	// Map parent view with landscape open animation
	public static Animation setViewAnimationLand(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		// AnimationUtils throws if the resource cannot be loaded as an animation, before any view
		// is touched.
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationland);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		// setAnimation needs a start time already set, so the animation runs from now once the
		// view is redrawn.
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// There is no null check, so childView must be non-null; the animation plays only when the
		// view or its parent is next invalidated.
		childView.setAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	
	// Map parent view with landscape fade in animation
	public static Animation setViewAnimationLandFadeIn(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationlandfadein);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		// Same setup as the landscape open helper but with the fade-in resource, and childView
		// must again be non-null.
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		childView.setAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	
	// Map parent view with landscape close animation
	public static Animation setViewAnimationLandClose(View childView, Context context)
	{
		Animation animationMenuOutAnimation;
		animationMenuOutAnimation = AnimationUtils.loadAnimation(context, R.layout.animationlandclose);
		animationMenuOutAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuOutAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuOutAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuOutAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// A null view is allowed; the animation is still built and returned for the caller to
		// apply.
		if (childView != null)
			childView.setAnimation(animationMenuOutAnimation);
		
		return animationMenuOutAnimation;
	}
	/**
	 * Fade-out variant of the landscape close helper.
	 */
	public static Animation setViewAnimationLandCloseFadeOut(View childView, Context context)
	{
		Animation animationMenuOutAnimation;
		animationMenuOutAnimation = AnimationUtils.loadAnimation(context, R.layout.animationlandfadeclose);
		animationMenuOutAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuOutAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuOutAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuOutAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// startAnimation replaces the start time set above with the first frame and invalidates
		// the view, so this one plays right away.
		if (childView != null)
			childView.startAnimation(animationMenuOutAnimation);
		
		return animationMenuOutAnimation;
	}


	// Map parent view with thumbnail close animation
	public static Animation setViewAnimationThumbClose(View childView, Context context)
	{
		Animation animationMenuOutAnimation;
		animationMenuOutAnimation = AnimationUtils.loadAnimation(context, R.layout.animationthumbclose);
		animationMenuOutAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuOutAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuOutAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuOutAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// Attached but not started, as with the landscape close helper; null views are skipped.
		if (childView != null)
			childView.setAnimation(animationMenuOutAnimation);
		
		return animationMenuOutAnimation;
	}
	
	// Map parent view with fade out animation
	public static Animation setViewAnimationThumbFadeOut(View childView, Context context)
	{
		Animation animationMenuOutAnimation;
		animationMenuOutAnimation = AnimationUtils.loadAnimation(context, R.layout.animationthumbfadeout);
		animationMenuOutAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuOutAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuOutAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuOutAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// A null view just gets the fade-out animation back, unapplied.
		if (childView != null)
			childView.setAnimation(animationMenuOutAnimation);
		
		return animationMenuOutAnimation;
	}
	

	// Map parent view with thumbnail open animation
	public static Animation setViewAnimationThumbOpen(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationthumbopen);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// Attached without starting, so the caller's next invalidate decides when it plays.
		if (childView != null)
			childView.setAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	
		
	// Map parent view with fade in animation
	public static Animation setViewAnimationThumbFadeIn(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationthumbfadein);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// Null views skip attachment; the returned animation can still be started by the caller.
		if (childView != null)
			childView.setAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	

	// Map parent view with post-shot thumbnail animation
	public static Animation setViewAnimationThumbPostShot(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationthumbpostshot);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		// At 950 ms this is longer than the 200 ms of the menu helpers, and it replaces the
		// resource duration.
		animationMenuInAnimation.setDuration(950);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		Log.v(TAG,"childView:"+childView);
		// Started immediately rather than merely attached; a null view is only logged, and the
		// animation is returned.
		if(childView != null)
			childView.startAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}

	// Map parent view with post-shot wide thumbnail animation
	public static Animation setViewAnimationWideThumbPostShot(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationwidethumbpostshot);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		// At 850 ms, the wide variant is 100 ms shorter than the regular post-shot animation.
		animationMenuInAnimation.setDuration(850);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		Log.v(TAG,"childView:"+childView);
		if(childView != null)
			childView.startAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	
	// Map parent view with open animation for portrait mode
	public static Animation setViewAnimationPort(View childView, Context context)
	{
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationport);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);		
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		// Requires a non-null childView, like the landscape open helper.
		childView.setAnimation(animationMenuInAnimation);
		
		return animationMenuInAnimation;
	}
	
	// Map parent view with fadein animation for transparent dialog
	public static Animation setViewAnimationTransitionFadeIn(View childView, Context context) {
		Animation animationMenuInAnimation;
		animationMenuInAnimation = AnimationUtils.loadAnimation(context, R.layout.animationtransdialogfadein);
		animationMenuInAnimation.setInterpolator(new AccelerateInterpolator());
		animationMenuInAnimation.setStartTime(SystemClock.uptimeMillis());
		animationMenuInAnimation.setDuration(ANIMATION_DURATION);
		animationMenuInAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);

		// Starts right away on a non-null view; a null view gets the animation back unstarted.
		if (childView != null)
			childView.startAnimation(animationMenuInAnimation);

		return animationMenuInAnimation;
	}
	
}
