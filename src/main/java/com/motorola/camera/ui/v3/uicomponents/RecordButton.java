/*
 * Button component whose view turns with each rotation; its click listener does nothing, though
 * setting it still makes the view clickable.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.EventListener;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

public class RecordButton extends AbstractComponent implements UIComponent {
    public RecordButton(View view, EventListener handler) {
        super(view, handler);
    }

    public void init() {
        mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The view must be a RotateImageView, or the cast throws.
     */
    @Override
    public void rotate(int degree) {
        super.rotate(degree);
        ((RotateImageView) mParentView).setOrientation(degree);
    }
}
