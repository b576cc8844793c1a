/*
 * Gives each camera activity an inactivity timer that sends the task to the back. The delay is
 * read once in onCreate. onPostResume and each user interaction cancel any pending timeout message
 * and post a new one, onPause cancels it, and a delay of 0 posts nothing. The message is handled
 * by MainHandler on the UI thread, which calls the overridable inactivityTimeoutExpired.
 */
package com.motorola.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Base class for all activities in the Camera App.
 *
 */
public abstract class ActivityBase extends Activity {
    /**
     * The message code of the timeout on mHandler, and the only case MainHandler handles.
     */
    private static final int INACTIVITY_TIMEOUT = 0;

    // Handler used to process posted messages on the UI thread
    protected MainHandler mHandler = new MainHandler(this);

    private int mInactivityDelay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInactivityDelay = getInactivityDelay();
    }

    /**
     * Delay of this activity's own inactivity timer; 0 turns the timer off.
     */
    protected int getInactivityDelay() {
        return getResources().getInteger(R.integer.setting_inactivity_timeout_value);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeMessages(INACTIVITY_TIMEOUT);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        restartInactivityTimer();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        restartInactivityTimer();
    }

    protected final void restartInactivityTimer() {
        mHandler.removeMessages(INACTIVITY_TIMEOUT);
        // With a delay of 0 the timer stays off, but the removal above still cancels any pending
        // message.
        if (mInactivityDelay != 0) {
            mHandler.sendEmptyMessageDelayed(INACTIVITY_TIMEOUT, mInactivityDelay);
        }
    }

    protected void inactivityTimeoutExpired() {
        moveTaskToBack(true);
    }

    /**
     * A custom handler used to process posted messages on the UI thread
     *
     */
    protected static class MainHandler extends Handler {
        /**
         * Held weakly so a queued delayed message does not keep a finished activity reachable;
         * once it is collected, the timeout is dropped.
         */
        private final WeakReference<ActivityBase> mActivity;

        MainHandler(ActivityBase activity) {
            mActivity = new WeakReference<ActivityBase>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityBase activity = mActivity.get();
            super.handleMessage(msg);
            switch(msg.what) {
                case INACTIVITY_TIMEOUT: {
                    if (activity != null) {
                        activity.inactivityTimeoutExpired();
                    }
                }

            }
        }
    }
}
