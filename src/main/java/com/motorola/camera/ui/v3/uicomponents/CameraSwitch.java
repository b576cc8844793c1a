/*
 * Front/back switch button: a click on its view sends a FRONT_BACK_SWITCH event to the handler,
 * and rotation turns the view to the given degree.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

public class CameraSwitch extends AbstractComponent implements UIComponent {

    public CameraSwitch(View view, EventListener handler) {
        super(view, handler);
    }

    /**
     * Called from the base constructor once mParentView and mEventHandler are set.
     */
    public void init() {
        mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventHandler.dispatchEvent(new Event(Event.ACTION.FRONT_BACK_SWITCH));
            }
        });
    }

    @Override
    public void rotate(int degree) {
        super.rotate(degree);
        ((RotateImageView) mParentView).setOrientation(degree);
    }
}
