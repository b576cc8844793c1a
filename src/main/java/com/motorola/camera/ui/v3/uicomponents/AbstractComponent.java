package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

import java.util.Collections;
import java.util.List;

/**
 * Base class for all components that are part of the UI
 */
public class AbstractComponent implements UIComponent, CameraStateListener {

    @SuppressWarnings("unused")
    private static final String TAG = AbstractComponent.class.getSimpleName();

    protected final EventListener mEventHandler;
    protected View mParentView;
    protected int mOrientation;

    /**
     * Set when the component is built on a ViewStub; the subclass inflates it in inflateViewStub()
     * and clears it, on entry to one of viewStubInflationStates().
     */
    protected ViewStub mViewStub;

    private static final long ANIMATION_DURATION = 300;

    /**
     * Creates an instance of an AbstractComponent
     *
     * @param view    the root view of this component
     * @param handler a class that implements the EventListener interface
     */
    protected AbstractComponent(View view, EventListener handler) {
        mParentView = view;
        mEventHandler = handler;
        if (view instanceof ViewStub) {
            mViewStub = (ViewStub) view;
        }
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

    /**
     * The activity is paused: the component stops its own work until resume().
     */
    public void pause() {

    }

    public void resume() {

    }

    @Override
    public void onCameraStateEntry(States state) {
        if (mViewStub != null && viewStubInflationStates().contains(state)) {
            inflateViewStub();
        }
    }

    @Override
    public void onCameraStateExit(States state) {

    }

    /**
     * States on whose entry the view stub is inflated; none unless a subclass names them.
     */
    protected List<States> viewStubInflationStates() {
        return Collections.emptyList();
    }

    /**
     * Subclasses with a view stub inflate it here (and set mViewStub to null).
     */
    protected void inflateViewStub() {

    }

    protected boolean isViewStubInflated() {
        return mViewStub == null;
    }

    /** Fades the view in. */
    public void animateShow() {
        if (mParentView.getVisibility() == View.VISIBLE) return;
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        mParentView.setVisibility(View.VISIBLE);
        mParentView.startAnimation(animation);
    }

    /** Fades the view out; it keeps its layout space as with hide(). */
    public void animateHide() {
        if (mParentView.getVisibility() != View.VISIBLE) return;
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(ANIMATION_DURATION);
        mParentView.startAnimation(animation);
        mParentView.setVisibility(View.INVISIBLE);
    }

    public static enum Type {CAMERA_SWITCH, RECORD_BUTTON, GL_CAMERA_PREVIEW, PICTURE_REVIEW, TOAST,
        DIALOG_POPUP, DEBUG_UI, DETECTED_ACTIONS_LIST, ALWAYS_AWARE_POPUP, MEDIA_CONTROL,
        SETTINGS_LIST_DIALOG}
}
