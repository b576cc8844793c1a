package com.motorola.camera.ui.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The drawer holding the toolbar buttons, opened and closed by its handle.
 */
public class ToolbarWidget extends SlidingDrawer {

    public ToolbarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the drawer closed at once, with no animation.
     */
    public void drawWithoutAnimation() {
        close();
    }
}
