/*
 * Runs a countdown before a still capture. preCapture starts a one-second tick loop on a Handler,
 * which publishes the seconds left through Notifier and, after the last tick, reports
 * PRE_CAPTURE_COMPLETE. cancelCaptureRequest stops the loop.
 */
package com.motorola.camera.modes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Notifier;
import com.motorola.camera.states.StateModeInterfaceData;

/**
 * Class to implement Auto Timer feature
 */
public class AutoTimerMode extends StillMode {
    private static final String TAG = "AutoTimerMode";

    private static final int UPDATE = 0;
    private static final int CAPTURE = 1;

    private static final int UPDATE_TIME = 1000; // mSec

    /**
     * Seconds left, loaded from the auto-timer setting in preCapture and decremented on every
     * UPDATE.
     */
    private int mCurrentTime = 0;

    /**
     * One-second countdown. UPDATE ticks and publishes the remaining time. At zero it schedules
     * CAPTURE a second later, which reports PRE_CAPTURE_COMPLETE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    // With a setting of 3, ticks one second apart publish 3, 2 and 1. The fourth
                    // tick finds 0 and schedules CAPTURE, so pre-capture completes about four
                    // seconds after the start.
                    if (mCurrentTime == 0) {
                        mHandler.sendEmptyMessageDelayed(CAPTURE, UPDATE_TIME);
                    } else {
                        // Removing any pending UPDATE first keeps at most one tick queued.
                        mHandler.removeMessages(UPDATE);
                        mHandler.sendEmptyMessageDelayed(UPDATE, UPDATE_TIME);

                        Bundle data = new Bundle();
                        data.putInt("time", mCurrentTime);
                        Notifier.getInstance().notify(Notifier.TYPE.TIMER, data);
                    }
                    mCurrentTime--;
                    break;
                case CAPTURE:
                    // Both message kinds are cleared, so no stray tick or second completion
                    // follows.
                    mHandler.removeMessages(UPDATE);
                    mHandler.removeMessages(CAPTURE);
                    onPreCaptureComplete(StateModeInterfaceData.PRE_CAPTURE_COMPLETE);
                    break;
            }

        }
    };

    @Override
    public void preCapture() {
        super.preCapture();
        mHandler.sendEmptyMessage(UPDATE);
        mCurrentTime = AppSettings.getInstance().getAutoTimerSetting();
    }

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.TIMER;
    }

    @Override
    public void cancelCaptureRequest() {
        // Removing both messages stops the countdown wherever it has reached, so
        // PRE_CAPTURE_COMPLETE is not sent.
        if (mHandler.hasMessages(UPDATE)) {
            mHandler.removeMessages(UPDATE);
        }
        mHandler.removeMessages(CAPTURE);
        mCurrentTime = 0;
    }
}
