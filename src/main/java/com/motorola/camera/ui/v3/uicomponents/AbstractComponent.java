package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.EventListener;

/**
 * Base class for all components that are part of the UI
 */
public class AbstractComponent implements UIComponent {

    @SuppressWarnings("unused")
    private static final String TAG = AbstractComponent.class.getSimpleName();

    protected final EventListener mEventHandler;
    protected final View mParentView;
    protected int mOrientation;

    /**
     * Creates an instance of an AbstractComponent
     *
     * @param view    the root view of this component
     * @param handler a class that implements the EventListener interface
     */
    protected AbstractComponent(View view, EventListener handler) {
        mParentView = view;
        mEventHandler = handler;
        // init() runs inside the base constructor, before any subclass field initialisers or
        // constructor body. Overrides may rely only on mParentView and mEventHandler.
        init();
    }

    @Override
    public void init() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void update() {

    }

    @Override
    public void show() {
        // hide() keeps the view's layout space (INVISIBLE); remove() frees it (GONE).
        if (mParentView.getVisibility() != View.VISIBLE) {
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        mParentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void remove() {
        mParentView.setVisibility(View.GONE);
    }

    @Override
    public void rotate(int degree) {
        // Only records the angle; subclasses turn their own view.
        mOrientation = degree;
    }

    @Override
    public void enableClick() {
        mParentView.setClickable(true);
    }

    @Override
    public void disableClick() {
        mParentView.setClickable(false);
    }

    public static enum Type {CAMERA_SWITCH, RECORD_BUTTON}
}
