package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.EventListener;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

/**
 * Class for rotate ui component
 */
public class RotateUiComponent extends AbstractComponent {

    /**
     * RotateUiComponent constructor
     *
     * @param parentView   RotateLayout view of this component
     * @param eventHandler EventHandler for UI component
     */
    public RotateUiComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
    }

    @Override
    public void rotate(int value) {
        // The parent view must be a RotateLayout. Any other view throws ClassCastException, and a
        // null view throws NullPointerException.
        super.rotate(value);
        ((RotateLayout)mParentView).setOrientation(value);
    }

    /**
     * Doesn't do anything because this is a background component that must not be interacted with.
     */
    @Override
    public void enableClick() {
    }
}
