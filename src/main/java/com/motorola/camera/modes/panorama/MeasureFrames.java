package com.motorola.camera.modes.panorama;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 *  This class is used to measure the time taken to preview frames. It logs the
 *  frame rate together with a moving average and the maximum of the frame times.
 */
public class MeasureFrames {

    public static final boolean MEASURE_FPS = true;

    /**
     * A frame time is reported as the average of the last 60 frame deltas, whatever the reporting
     * interval.
     */
    private static final int ROLLING_AVERAGE_SAMPLE_CNT = 60;
    // Interval in ms between two frame rate reports
    private static final int MEASURE_REPORTING_INTERVAL = 1000;
    // Frame rate calculation
    private long mLastFpsTime = 0;
    private long mLastMeasuredFpsTime = 0;
    private int mFrameCounter = 0;
    private long mCurrent = 0;
    private long mDeltaToMeasure = 0;
    private long mDeltaToLast = 0;
    private double mFps = 0;
    private MovingAverage mRollingAverage;
    private long mMaxTime = 0;

    /**
     * MeasureFrames Constructor
     */
    public MeasureFrames() {
        mRollingAverage = new MovingAverage(ROLLING_AVERAGE_SAMPLE_CNT);
        mLastFpsTime = System.currentTimeMillis();
        mLastMeasuredFpsTime = mLastFpsTime;
    }

    /**
     * take measurement of time taken to preview frames
     * @param tag // the tag string identifier ,phase calling this method
     */
    public void measure(String tag) {
        // The counter covers only frames since the last report. For example, 61 frames over 1016
        // ms gives about 60.04 FPS.
        ++mFrameCounter;
        mCurrent = System.currentTimeMillis();
        mDeltaToMeasure = mCurrent - mLastMeasuredFpsTime;
        mDeltaToLast = mCurrent - mLastFpsTime;

        mLastFpsTime = mCurrent;
        mRollingAverage.add(mDeltaToLast);
        mMaxTime = mDeltaToLast > mMaxTime ? mDeltaToLast : mMaxTime;

        // The report fires only when more than 1000 ms have passed. The maximum is reset after
        // each report, but the rolling average is not.
        if (mDeltaToMeasure > MEASURE_REPORTING_INTERVAL) {
            mFps = mFrameCounter / (double)mDeltaToMeasure * 1000.0d;
            mFrameCounter = 0;
            mLastMeasuredFpsTime = System.currentTimeMillis();

            Log.i(tag, "FPS: " + mFps + ", frame time(ms) avg:"
                    + mRollingAverage.getAverage() + ", max:" + mMaxTime);
            mMaxTime = 0;
        }
    }

    /**
     * This class keeps a moving average over the most recent values.
     */
    private class MovingAverage {

        /**
         * The sum is kept incrementally, so add and getAverage take constant time. For example,
         * with period 3, adding 10, 20, 30 and 40 drops the 10 and leaves sum 90 and average 30.
         */
        private final Queue<Double> window = new LinkedList<Double>();
        // an integer value specifying the width of the moving average
        // window.
        private final int period;
        // It is used to supply the current value of the sum
        private double sum;

        /**
         * MovingAverage Constructor
         * @param period // an integer value specifying the width of the moving
         *            average window.
         */
        public MovingAverage(int period) {
            // This is checked only when Java assertions are enabled.
            assert period > 0 : "Period must be a positive integer";
            this.period = period;
        }

        /**
         * The add method is used to add a double value to the moving average
         * queue
         * @param newNum //supplied double value
         */
        public void add(double newNum) {
            sum += newNum;
            window.add(newNum);
            if (window.size() > period) {
                sum -= window.remove();
            }
        }

        /**
         * Returns the current value of the average over the data points
         * currently in the series.
         * @return //return the average over the data points
         */
        public double getAverage() {
            if (window.isEmpty())
                return 0;
            return sum / window.size();
        }
    }

}
