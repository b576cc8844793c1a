package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

/*
 * Base class for popups. A popup is a view that can be shown and hidden.
 */
public abstract class Popup extends RotateLayout {
    protected Animation mFadeIn;
    protected Animation mFadeOut;

    public Popup(Context context, AttributeSet attrs) {
        super(context, attrs);

        mFadeIn = AnimationUtils.loadAnimation(context, R.anim.setting_popup_grow_fade_in);
        mFadeOut = AnimationUtils.loadAnimation(context, R.anim.setting_popup_shrink_fade_out);
    }

    /**
     * Shows the popup.
     */
    public void showPopup(int orientation) {
        // The popup becomes visible before the fade-in starts.
        setVisibility(View.VISIBLE);
        setOrientation(orientation);
        // Any fade still running is stopped, so the new animation starts from its beginning.
        clearAnimation();
        startAnimation(mFadeIn);
        requestFocus();
    }

    /**
     * Shows the popup.
     */
    public void showPopup() {
        // Without an argument, orientation 0 is used.
        showPopup(0);
    }

    /**
     * Dismisses the popup.
     */
    public void dismissPopup() {
        clearAnimation();
        startAnimation(mFadeOut);
        setVisibility(View.GONE);
    }

    /**
     * Return the current visibility of the popup.
     */
    public boolean isShowing() {
        // Only VISIBLE counts as showing. INVISIBLE and GONE both read as hidden.
        return getVisibility() == View.VISIBLE;
    }

}
