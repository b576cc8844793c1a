/*
 * Wraps the preview view: it resizes the view to match preview size changes and turns touches into
 * touch-to-focus events. The click overrides leave clickability unchanged.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Event;

public class CameraView extends AbstractUIComponent implements AppSettings.PreviewSizeChangeListener {

    static private final String TAG = CameraView.class.getSimpleName();

    public CameraView(View view, AbstractUIComponent.EventListener handler) {
        super(view, handler);
    }

    @Override
    public void onPreviewSizeChanged(Point size) {
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        // The sizes are applied as pixels, and requestLayout makes the new params take effect.
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        mParentView.requestLayout();
    }

    @Override
    public void enableClick() {
    }

    @Override
    public void disableClick() {
    }

    @Override
    public int getWidth() {
        return mParentView.getWidth();
    }

    @Override
    public int getHeight() {
        return mParentView.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sends the view's left and top offsets along with the event, and always reports the touch
        // as handled.
        mEventHandler.dispatchEvent(new Event(Event.ACTION.TOUCH_TO_FOCUS, event,
               mParentView.getLeft(), mParentView.getTop()));
        return true;
    }

}
