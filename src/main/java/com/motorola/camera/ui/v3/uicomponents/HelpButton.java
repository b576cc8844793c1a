package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.States;

/**
 * This class holds the help ui button
 */
public class HelpButton extends AbstractComponent {

    /**
     * Instantiates a new help button.
     *
     * @param parentView the parent view
     * @param moduleEventHandler the module event handler that is used to send events to
     *            be processed
     */
    public HelpButton(View parentView, EventListener moduleEventHandler) {
        super(parentView, moduleEventHandler);
    }

    // /////////////////////// Base Class Method Implementation ///////////////////////

    @Override
    public void init() {
        // Clicks only dispatch HELP; the button changes no state itself and leaves the response to
        // the event handler.
        mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventHandler.dispatchEvent(new Event(Event.ACTION.HELP));
            }
        });
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        // These show and hide states match DebugUiButton, so both buttons appear and disappear
        // together. Any state not listed keeps the current visibility.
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
