/*
 * Wraps the capture button. A click raises a CAPTURE event through the handler, and enabling or
 * disabling toggles clickability, the enabled state and the shared disabled tint. The capture mode
 * is also passed on to the button. The parent view must be a CaptureButton, since the constructor
 * casts it.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.Event;
import com.motorola.camera.R;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v2.CaptureButton;
import com.motorola.camera.ui.v2.PopupNotifier;

public class Capture extends AbstractUIComponent {

    private static String TAG = "Capture";

    private CaptureButton mCaptureButton;

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEventHandler.dispatchEvent(new Event(Event.ACTION.CAPTURE));
        }
    };

    public Capture(View parent, AbstractUIComponent.EventListener handler) {
        super(parent, handler);
        mCaptureButton = (CaptureButton) parent;
        mCaptureButton.setOnClickListener(mListener);
    }

    @Override
    public void rotate(int degree) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void enableClick() {
        mCaptureButton.setClickable(true);
        mCaptureButton.setEnabled(true);
        mCaptureButton.setColorFilter(null);
    }

    @Override
    public void disableClick() {
        mCaptureButton.setClickable(false);
        mCaptureButton.setEnabled(false);
        // mDisabledFilter is the static filter from the base class, so the tint matches other
        // disabled components.
        mCaptureButton.setColorFilter(mDisabledFilter);        
    }

    @Override
    public void setCaptureMode(AbstractMode.CAPTURE_MODE mode) {
        super.setCaptureMode(mode);
        mCaptureButton.setCaptureMode(mMode);
    }

    @Override
    public void preCapture() {
        // postCapture leaves the stop icon in place.
        mCaptureButton.setImageResource(R.drawable.ic_cam_stop);
    }

    @Override
    public void postCapture() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Unlike the base class, this never consumes the touch, so a tap that closes popups still
        // reaches the click listener and starts a capture.
        PopupNotifier.getInstance(mParentView.getContext()).notifyShowPopup(null);
        return false;
    }

}
