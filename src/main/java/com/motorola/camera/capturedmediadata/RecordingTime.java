/*
 * Tracks a recording's start, end and paused intervals in milliseconds, along with a pause count
 * and a capture rate, to work out the recorded duration. Unset times hold -1. Each pause is added
 * to mPauseDuration when it closes, and getVideoDuration subtracts that total from the
 * start-to-end span.
 */
package com.motorola.camera.capturedmediadata;

public class RecordingTime {
    private final Long NOT_SET = new Long(-1);
    private long mStartTime;
    public double mCaptureRate;
    private long mPauseTime;
    private long mPauseDuration;
    private long mEndTime;
    private int mPauseCount;

    public RecordingTime() {
        mStartTime = NOT_SET;
        mPauseTime = NOT_SET;
        mPauseDuration = 0;
        mEndTime = NOT_SET;
    }

    public RecordingTime(RecordingTime recordingTime) {
        mStartTime = recordingTime.mStartTime;
        mCaptureRate = recordingTime.mCaptureRate;
        mPauseTime = recordingTime.mPauseTime;
        mPauseDuration = recordingTime.mPauseDuration;
        mEndTime = recordingTime.mEndTime;
        mPauseCount = recordingTime.mPauseCount;
    }

    public double getCaptureRate() {
        return mCaptureRate;
    }

    public long getPauseDuration() {
        return mPauseDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Long getVideoDuration() {
        Long result = 0L;
        // Zero is returned until both start and end are set. Example: start 1000, end 11000 and
        // total pauses 2000 give 8000.
        if (mEndTime != NOT_SET && mStartTime != NOT_SET) {
            result = mEndTime - mStartTime - mPauseDuration;
        }
        return result;
    }

    public int getPauseCount() {
        return mPauseCount;
    }

    public void setEndTime(Long timeInMiliSec) {
        mEndTime = timeInMiliSec;
        // A recording stopped while paused closes that pause at the end time. For example, paused
        // at 9000 and ended at 11000 adds 2000 to the pause total.
        if (mPauseTime != NOT_SET) {
            setResumeTime(timeInMiliSec);
        }
    }

    /**
     * Keep track of each time the video is paused and resumed so that we
     * know how long the video will be.
     * @param timeInMiliSec time when the video is paused.
     */
    public void setPauseTime(Long timeInMiliSec) {
        mPauseTime = timeInMiliSec;
        mPauseCount++;
    }

    public void setResumeTime(Long timeInMiliSec) {
        // Expects a preceding setPauseTime. Resetting mPauseTime marks that no pause is open.
        mPauseDuration += (timeInMiliSec - mPauseTime);
        mPauseTime = NOT_SET;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setCaptureRate(double captureRate) {
        mCaptureRate = captureRate;
    }

}
