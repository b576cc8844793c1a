/*
 * Measures and lays out the first child with width and height swapped for 90 and 270 degrees. It
 * then turns the child through rotation and translation about its top left corner, so the child
 * fills the layout's own box. setOrientation only snaps the angle and requests a layout, so the
 * turn takes effect in the next onLayout. Children past the first are neither measured nor laid
 * out.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that shows its one child turned by a multiple of 90 degrees, so that it reads upright
 * whatever the device orientation.
 */
public class RotateLayout extends ViewGroup {

    private int mOrientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param orientation degrees, clockwise; taken modulo 360 and rounded to a multiple of 90
     */
    public void setOrientation(int orientation) {
        orientation = ((orientation % 360) + 360) % 360;
        // Rounds to the nearest quarter turn, halves upwards: 100 becomes 90, 44 becomes 0, and
        // 350 becomes 360, which wraps to 0.
        orientation = (orientation + 45) / 90 * 90 % 360;
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (mOrientation == 90 || mOrientation == 270) {
                // The specs are swapped so the child is measured against the space it will cover
                // once turned.
                measureChild(child, heightSpec, widthSpec);
                width = child.getMeasuredHeight();
                height = child.getMeasuredWidth();
            } else {
                measureChild(child, widthSpec, heightSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
        }
        // resolveSize fits the wanted size to the parent's spec; without a child the wanted sizes
        // are 0.
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int width = r - l;
        int height = b - t;
        boolean sideways = mOrientation == 90 || mOrientation == 270;
        int childWidth = sideways ? height : width;
        int childHeight = sideways ? width : height;
        // The child gets the swapped size at the origin; the turn comes from rotation, not from
        // the layout position.
        child.layout(0, 0, childWidth, childHeight);
        child.setPivotX(0);
        child.setPivotY(0);
        child.setRotation(-mOrientation);
        // Each translation moves the turned child back into the box. At 90, the child is rotated
        // -90 about its top left and spans y from -height to 0, so moving it down by height brings
        // it to 0..height.
        switch (mOrientation) {
            case 90:
                child.setTranslationX(0);
                child.setTranslationY(height);
                break;
            case 180:
                child.setTranslationX(width);
                child.setTranslationY(height);
                break;
            case 270:
                child.setTranslationX(width);
                child.setTranslationY(0);
                break;
            default:
                child.setTranslationX(0);
                child.setTranslationY(0);
                break;
        }
    }
}
