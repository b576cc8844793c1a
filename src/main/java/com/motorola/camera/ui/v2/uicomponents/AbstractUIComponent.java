/*
 * Base for UI components that each wrap one parent view. It takes over that view's touch listener
 * and loads fade-in and fade-out animations. It also gives no-op or simple defaults for the
 * UIComponentInterface lifecycle, capture and preference callbacks, so subclasses override only
 * what they use. Visibility, clickability and fades act directly on the parent view. Its touch
 * handling consumes a whole gesture when the first touch closes open popups.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Event;
import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.R;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v2.PopupNotifier;

public abstract class AbstractUIComponent implements View.OnTouchListener,
        AppSettings.OnPreferenceChangeListener, UIComponentInterface {

    /**
     * Receives the events that components raise, such as capture or touch-to-focus requests, and
     * returns whether it handled them.
     */
    public static interface EventListener {

        public boolean dispatchEvent(Event e);
    }

    protected View mParentView;

    protected EventListener mEventHandler;

    protected int mOrientation;

    protected AbstractMode.CAPTURE_MODE mMode;

    private Animation mFadeIn;

    private Animation mFadeOut;

    /**
     * Static, so every component shares one filter. Each constructor call replaces it with a new
     * filter built from the same disabled color.
     */
    public static PorterDuffColorFilter mDisabledFilter;

    private final String TAG = "AbstractUIComponent";

    /**
     * True while a gesture that dismissed popups is in progress. It is set on the touch that
     * closed them and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private volatile boolean mResult;

    public AbstractUIComponent(View parent, EventListener handler) {
        mParentView = parent;
        mEventHandler = handler;
        // Replaces any touch listener already set on the parent view.
        mParentView.setOnTouchListener(this);
        mFadeIn = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fade_out);
        mDisabledFilter = new PorterDuffColorFilter(
                parent.getContext().getResources().getColor(R.color.disabled),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show() {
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

    public void fadeIn() {
        mParentView.clearAnimation();
        mParentView.startAnimation(mFadeIn);
    }

    public void fadeOut() {
        mParentView.clearAnimation();
        mParentView.startAnimation(mFadeOut);
    }

    @Override
    public boolean toggleOpen() {
        return false;
    }

    @Override
    public void rotate(int degree) {
        mOrientation = degree;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void enableClick() {
        mParentView.setClickable(true);
    }

    @Override
    public void disableClick() {
        mParentView.setClickable(false);
    }

    @Override
    public boolean isClickable() {
        return mParentView.isClickable();
    }

    /**
     * Components that report a size must override these, because the defaults throw.
     */
    public int getWidth() {
        throw new UnsupportedOperationException("getWidth() not implemented");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("getHeight() not implemented");
    }

    @Override
    public void registerListeners() {
    }

    @Override
    public void unregisterListeners() {
    }

    @Override
    public void update() {
    }

    @Override
    public void setComponentParams(RelativeLayout.LayoutParams lParams) {
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public void setCaptureMode(AbstractMode.CAPTURE_MODE mode) {
        mMode = mode;
    }

    @Override
    public void onPreferenceGroupChanged(PreferenceGroup grp, String[] updatedKeys) {
    }

    @Override
    public void onPreferenceChanged(String key) {
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void preCapture() {
    }

    @Override
    public void postCapture() {
    }
    
    
    @Override
    public void postCaptureEntry() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        boolean result = true;
        // Example: a DOWN that closes a popup returns true and sets mResult. The following MOVE
        // and UP events also return true without asking the notifier again, and the UP resets the
        // flag for the next gesture.
        if (mResult) {
            if (action == MotionEvent.ACTION_UP) {
                mResult = false;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                mResult = false;
            }
        } else {
            // Null means no listener is skipped. When no popup reacted, false lets the parent view
            // handle the touch normally.
            result = PopupNotifier.getInstance(mParentView.getContext()).notifyShowPopup(null);
            if (result)
                mResult = true;
            Log.v(TAG, "result:" + result);
        }
        return result;
    }
}
