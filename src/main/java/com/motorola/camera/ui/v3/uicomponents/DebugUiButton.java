package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.States;

/**
 * This class holds the debug ui button
 */
public class DebugUiButton extends AbstractComponent {

    /**
     * Instantiates a new debug ui button.
     *
     * @param parentView the parent view
     * @param moduleEventHandler the module event handler that is used to send events to
     *            be processed
     */
    public DebugUiButton(View parentView, EventListener moduleEventHandler) {
        super(parentView, moduleEventHandler);
    }

    // /////////////////////// Base Class Method Implementation ///////////////////////

    @Override
    public void init() {
        // Clicks only dispatch LAUNCH_DEBUG_UI; the button changes no state itself and leaves the
        // response to the event handler.
        mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventHandler.dispatchEvent(new Event(Event.ACTION.LAUNCH_DEBUG_UI));
            }
        });
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        // The button appears only on entering SETTINGS_OPENED. It hides when settings close, the
        // list or help opens, or the debug UI itself opens. Any other state keeps the current
        // visibility.
        switch (state) {
            case CLOSE:
            case ERROR:
            case SETTINGS_CLOSED:
            case SETTINGS_DRAG_CLOSING:
            case SETTINGS_LIST_OPENED:
            case SETTINGS_OPENED_HELP:
            case DEBUG_UI:
                animateHide();
                break;
            case SETTINGS_OPENED:
                animateShow();
                break;
            default:
                break;
        }
    }
}
