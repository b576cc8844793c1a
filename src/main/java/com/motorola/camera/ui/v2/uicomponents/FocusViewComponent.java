/*
 * Adapts a FocusView to the component interface by delegating listener registration to the view
 * itself; enableClick is overridden to do nothing.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.view.View;

import com.motorola.camera.ui.v2.FocusView;

public class FocusViewComponent extends AbstractUIComponent {
    private final String TAG = "FocusViewComponent";
    private FocusView mFocusView;

    public FocusViewComponent(View focusView, EventListener handler) {
        super(focusView, handler);
        mFocusView = (FocusView)focusView;
    }

    @Override
    public void enableClick() {
    }

    @Override
    public void registerListeners() {
        mFocusView.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        mFocusView.unregisterListeners();
    }
}
