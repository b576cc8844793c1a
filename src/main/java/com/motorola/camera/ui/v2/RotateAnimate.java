/*
 * Rotates one view to follow device orientation with a 300 ms animation that turns the shorter way
 * round, and keeps the last angle so show can restore it.
 */
package com.motorola.camera.ui.v2;

import android.view.View;
import android.view.animation.RotateAnimation;

public class RotateAnimate {

    private View mView;

    private int mOrientation;

    public RotateAnimate(View view) {
        mView = view;
    }

    public void rotate(int degree) {
        // Swaps 90 and 270 before normalising: 90 becomes 270, and 270 becomes 450, which the
        // modulo turns into 90.
        if (degree == 90 || degree == 270)
            degree += 180;
        degree %= 360;
        animate(degree, 300);
        mOrientation = degree;
    }

    private void animate(int degree, int duration) {
        if (mView.getVisibility() == View.VISIBLE) { // skip the animation
                                                     // when invisible
            int diff = degree - mOrientation;
            // Folds the difference into the range -180 to 180 so the turn is the shortest one. For
            // example, going from 0 to 270 gives a difference of 270, which becomes -90.
            if (diff < 0)
                diff += 360;
            if (diff > 180)
                diff -= 360;

            RotateAnimation animation = new RotateAnimation(mOrientation, mOrientation + diff,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            mView.clearAnimation();
            mView.startAnimation(animation);
        }
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
        // A zero-length animation from the stored angle to itself re-applies the rotation, and
        // fill-after keeps it.
        animate(mOrientation, 0);
    }

    public void hide() {
        mView.clearAnimation();
        mView.setVisibility(View.INVISIBLE);
    }

    public void remove() {
        mView.clearAnimation();
        mView.setVisibility(View.GONE);
    }

}
