package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.motorola.camera.R;

// A rotatable popup that fades in when shown and out when dismissed.
public abstract class Popup extends RotateLayout
{

   protected Animation mFadeIn;
   protected Animation mFadeOut;

   public Popup(final Context context, final AttributeSet attrs)
   {
      super(context, attrs);

      mFadeIn =
            AnimationUtils.loadAnimation(context, R.anim.setting_popup_grow_fade_in);

      mFadeOut =
            AnimationUtils.loadAnimation(context,
                  R.anim.setting_popup_shrink_fade_out);

   }

   // show the popup window with specified orientation.
   public void showPopup(final int orientation)
   {
      setVisibility(VISIBLE);
      // The orientation is applied before the fade-in starts, so the popup appears already
      // rotated.
      setOrientation(orientation);
      // Cancels any running fade so the new one starts from the beginning.
      clearAnimation();
      startAnimation(mFadeIn);
      requestFocus();
   }

   // show the popup window with 0 degree orientation.
   public void showPopup()
   {
      showPopup(0);
   }

   // dismiss the popup window.
   public void dismissPopup()
   {
      clearAnimation();
      startAnimation(mFadeOut);
      setVisibility(GONE);
   }

   public boolean isShowing()
   {
      // Reflects visibility only; a fade-out still playing does not count as showing.
      return getVisibility() == VISIBLE;
   }
}
