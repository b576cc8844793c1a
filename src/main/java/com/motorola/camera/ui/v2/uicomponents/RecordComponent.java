/*
 * Shows the elapsed recording time while video is captured. preCapture stamps the start time,
 * picks the refresh interval, draws the first value and posts a RECORD_UPDATE message. The handler
 * then redraws and posts the message again every interval until postCapture or destroy removes the
 * pending messages.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.motorola.camera.AppSettings;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;

/**
 * Manages updating the video capture timer text.
 */
public class RecordComponent extends AbstractUIComponent {
    private static final int RECORD_UPDATE = 0;
    /**
     * Text view found under R.id.recordTime in the parent view.
     */
    private TextView mRecordTimeView;
    /**
     * Wall-clock start of the current recording, in milliseconds; set in preCapture.
     */
    private long mRecordTime = 0;

    /**
     * Delay between redraws in milliseconds: the time-lapse capture interval in time-lapse mode,
     * otherwise 1000.
     */
    private long mRecordDiff = 0;

    public RecordComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
        mRecordTimeView = (TextView) parentView.findViewById(R.id.recordTime);
    }

    @Override
    public void show() {
        mRecordTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mRecordTimeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void preCapture() {
        //check for time lapse mode, and set static time difference
        //default is 1000 msec interval
        long defaultTimerInterval = 1000;
        mRecordTime = System.currentTimeMillis();
        if(AppSettings.getInstance().isTimeLapseMode()) {
            mRecordDiff = AppSettings.getInstance().getTimeBetweenTimeLapseCaptureMS();
        } else {
            mRecordDiff = defaultTimerInterval;
        }

        // Drawing once before the first delayed message means the label never shows a stale value
        // from a previous recording.
        updateTime();
        mRecordTimeView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessageDelayed(RECORD_UPDATE, mRecordDiff);
    }

    private void updateTime() {
        // In TIMELAPSE mode the label shows the length of the resulting video, derived from
        // elapsed time, capture interval and fps. Otherwise it shows whole seconds of wall time,
        // e.g. 2500 ms becomes 2.
        long duration = System.currentTimeMillis() - mRecordTime;
        if(mMode.equals(AbstractMode.CAPTURE_MODE.TIMELAPSE)) {
            duration = Util.getTimeLapseVideoLength(duration,
                    AppSettings.getInstance().getTimeBetweenTimeLapseCaptureMS(),
                    AppSettings.getInstance().getCurrentfps());
            mRecordTimeView.setText(Util.millisecondToTimeString(duration, true));
        } else {
            duration /= 1000;
            mRecordTimeView.setText(Util.secondToTimeString(duration));
        }
    }

    @Override
    public void postCapture() {
        mRecordTimeView.setVisibility(View.GONE);
        // Removing pending messages ends the self-reposting update loop.
        mMainHandler.removeMessages(RECORD_UPDATE);
    }

    @Override
    public void destroy() {
        super.destroy();
        mMainHandler.removeMessages(RECORD_UPDATE);
    }

    /**
     * Handler built with no looper argument, so it runs on the looper of the thread that
     * constructed this component.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECORD_UPDATE: {
                    updateTime();
                    mMainHandler.sendEmptyMessageDelayed(RECORD_UPDATE, mRecordDiff);
                    break;
                }
            }
        }
    };
}
