package com.motorola.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The toolbar drawer: its handle (first child) stays visible, its content (the other children)
 * opens and closes; every change is reported through notifyDrawerStatus.
 */
public class CustomSlidingDrawer extends LinearLayout {
    private DialogCallbackInterface mCallback;
    private boolean mRestoreOpen = false;
    private boolean mClosed = true;

    public CustomSlidingDrawer(Context context) {
        super(context);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackInterface(DialogCallbackInterface callback) {
        mCallback = callback;
    }

    /** Whether the drawer should come back open (true) or closed. */
    public void setSliderRestoreState(boolean open) {
        mRestoreOpen = open;
    }

    /** Shows the drawer in its restore state at once. */
    public void drawWithoutAnimation() {
        setOpen(mRestoreOpen, false);
    }

    public void animateOpen(boolean animate) {
        setOpen(true, animate);
    }

    public void animateClose(boolean animate) {
        setOpen(false, animate);
    }

    private void setOpen(boolean open, boolean animate) {
        for (int i = 1; i < getChildCount(); i++) {
            View content = getChildAt(i);
            content.setVisibility(open ? View.VISIBLE : View.GONE);
            if (animate) {
                if (open)
                    DialogUtils.setViewAnimationThumbFadeIn(content, getContext());
                else
                    DialogUtils.setViewAnimationThumbFadeOut(content, getContext());
            }
        }
        mClosed = !open;
        if (mCallback != null) {
            mCallback.notifyDrawerStatus(mClosed);
        }
    }

    /** Width and height with the content open. */
    public int getCompleteWidth() {
        measureOpen();
        return getMeasuredWidth();
    }

    public int getCompleteHeight() {
        measureOpen();
        return getMeasuredHeight();
    }

    private void measureOpen() {
        int count = getChildCount();
        int[] visibility = new int[count];
        for (int i = 1; i < count; i++) {
            visibility[i] = getChildAt(i).getVisibility();
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        for (int i = 1; i < count; i++) {
            getChildAt(i).setVisibility(visibility[i]);
        }
    }
}
