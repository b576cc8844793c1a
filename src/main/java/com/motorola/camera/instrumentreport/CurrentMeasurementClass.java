/*
 * Measures the battery charge used over a capture window and reports it with CPU and battery
 * readings. measureCurrent(true) and measureCurrent(false) queue startMeasuring and
 * finishMeasuring on one background thread. startMeasuring records the time and the sysfs charge
 * counter. finishMeasuring reads the CPU share of three processes from top, works out the average
 * current from the counter difference, adds battery temperature and level, and passes the filled
 * stats object to the listener. The start time, the start counter and the started flag are
 * instance state shared by the two calls, while the chosen sysfs path is static and shared by
 * every instance.
 */
package com.motorola.camera.instrumentreport;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 *
 * This is the current measure class. The sysfs file to be checked may be machine
 * dependent, and may require changing for different hardware.
 *
 *
 */
public class CurrentMeasurementClass {

    private static final String TAG = CurrentMeasurementClass.class.getSimpleName();

    /**
     * Set by startMeasuring and cleared by measureCurrentDrain or stop; it is only checked to log
     * out-of-order calls and never blocks a measurement.
     */
    private boolean mCurrentMeasurementStarted;
    private CurrentBatteryCpuStats mCurrentBatteryCpuStats;
    private long mDrainDuration;
    private long mChargeCounter;
    /**
     * Absolute counter value taken at start, so the sign the file reports does not affect the
     * difference computed at finish.
     */
    private long mChargeCounterStart;
    private long mChargeCounterEnd;
    private long mCurrentDrainStartTime;
    private double mCurrentDrain;
    private double mCurrentDrainHr;
    private String mMeasureTag;

    // Location of file where battery current info is kept.
    private static final String QCOM_BATT_CHARGE_COUNTER_FILE_XLINE = "/sys/class/power_supply/battery/charge_counter";
    private static final String QCOM_BATT_CHARGE_COUNTER_FILE_DVXLINE = "/sys/class/power_supply/bms/charge_counter_shadow";
    private static final String THERMAL_PATH = "/sys/class/power_supply/battery/temp";
    private static final String MOTOROLA_CAMERA = "com.motorola.camera";
    private static final String MEDIASERVER = "mediaserver";
    private static final String QCAM_DAEMON = "mm-qcamera-daemon";

    /**
     * Regex of one or more spaces, so the column padding in top output does not produce empty
     * tokens between columns.
     */
    private static final String TOKEN_SPLIT = " +";
    /**
     * Runs top once with no delay, giving a single snapshot of per-process CPU usage.
     */
    private static final String TOP = "top -d 0 -n 1 ";
    private static final String TOKEN_CHECK = "%";

    /**
     * Chosen once by getFileForPlatform and then reused by every instance; if no listed file
     * exists it stays null, every read fails, and the counter reads as 0.
     */
    private static String mFileToRead; // If not initialized, then platform not supported.
    /**
     * Candidate charge counter paths, checked in order; when several exist the later one wins.
     */
    public static final ArrayList<String> mFileNameList = new ArrayList<String>(); // List of all possible battery info files.

    /**
     * Created lazily by measureCurrent and replaced if it has been shut down.
     */
    private ExecutorService mExecutor;

    // interface from the app to get current measurement stats.
    CurrentMeasurementListener mCurrMeasurementCallback;

    /**
     * Called on the executor thread at the end of finishMeasuring, not on the thread that called
     * measureCurrent.
     */
    public interface CurrentMeasurementListener {

        /* This function is called when the current measurement is completed.
         * Input is object of the batterycpu stats object.
         */
        public void onFinishMeasurement(CurrentBatteryCpuStats batCpuStats);
    };

    static {
        mFileNameList.add(QCOM_BATT_CHARGE_COUNTER_FILE_XLINE);
        // getFileForPlatform does not stop at the first match, so this path is used whenever it
        // exists, even if the first one does too.
        mFileNameList.add(QCOM_BATT_CHARGE_COUNTER_FILE_DVXLINE); // Always after previous file.
    }

    /**
     * One object is held per measurer and overwritten on each finish, so fields not refreshed by a
     * run keep the values of earlier runs.
     */
    public class CurrentBatteryCpuStats {

        public String mMeasureTag;
        public Integer mCurrentdrain;
        public String mMediaserverUsage;
        public String mQcomDaemonUsage;
        public String mMotCameraUsage;
        public Float mBatteryTemp;
        public Float mBatteryLevel;
        public long mDrainDuration;

        CurrentBatteryCpuStats() {}

        /**
         * Copies each field; the boxed numbers and strings are immutable, so the copy is a
         * snapshot that later measurements will not change.
         */
        public CurrentBatteryCpuStats(CurrentBatteryCpuStats stats) {
            mMeasureTag = stats.mMeasureTag;
            mCurrentdrain = stats.mCurrentdrain;
            mMediaserverUsage = stats.mMediaserverUsage;
            mQcomDaemonUsage = stats.mQcomDaemonUsage;
            mMotCameraUsage = stats.mMotCameraUsage;
            mBatteryTemp = stats.mBatteryTemp;
            mBatteryLevel = stats.mBatteryLevel;
            mDrainDuration = stats.mDrainDuration;
        }

    }

    /**
     * The stats object must exist before the tag is written into it, which
     * setCurrentBatteryCpuStats does in the same call.
     */
    public CurrentMeasurementClass(String measureTag, CurrentMeasurementListener callback) {
        setCurrentBatteryCpuStats(new CurrentBatteryCpuStats(), measureTag);
        mCurrMeasurementCallback = callback;
        setMeasureTag(measureTag);
    }

    /**
     * Function must be called before capture process starts for the measurement
     */
    public void startMeasuring() {
        // A second start only logs; the start time and counter are overwritten, so the earlier
        // start is lost.
        if (mCurrentMeasurementStarted) {
            if (Util.DEBUG) {
                Log.d(TAG, "State error in current mesaure class " +
                            getMeasureTag() + ". New measure started before previous was finished");
            }
        }
        mCurrentMeasurementStarted = true;

        mCurrentDrainStartTime = System.currentTimeMillis();
        // This read does file I/O and may run the one-time file lookup, which is one reason it
        // runs on the executor thread.
        mChargeCounterStart = Math.abs(getBatteryValueFromSysfs());

    }

    /**
     * Function must be called just after capture process is finished
     */
    public void finishMeasuring() {
        // CPU usage is sampled first; the charge counter is read next, so the time spent running
        // top is included in the drain duration.
        getCpuStats();
        measureCurrentDrain();
        getThermalStats();
        getBatteryLevel();
        mCurrMeasurementCallback.onFinishMeasurement(getCurrentBatteryCpuStats());
    }

    /**
     * Measures capture process current drain
     */
    private void measureCurrentDrain() {

        // Finishing without a start still goes on, using whatever start time and counter remain
        // from before or zero.
        if (!mCurrentMeasurementStarted) {
            if (Util.DEBUG) {
                Log.d(TAG, "State error in current mesaure class " +
                        getMeasureTag() + ". Measure stopped without being started");
            }
        }

        mCurrentMeasurementStarted = false;

        // Elapsed wall-clock time in ms, for example 6000 ms, which becomes 6.0 s below.
        mDrainDuration = System.currentTimeMillis() - mCurrentDrainStartTime;
        // mDrainDuration in millisec is converted to sec for calculations
        double drainDurationSec = mDrainDuration/1000.0;

        mChargeCounterEnd = Math.abs(getBatteryValueFromSysfs());
        // Takes the absolute difference, so it does not matter whether the counter rises or falls
        // during the capture.
        if (mChargeCounterEnd > mChargeCounterStart) {
            mChargeCounter = mChargeCounterEnd - mChargeCounterStart;

        } else {
            mChargeCounter = mChargeCounterStart - mChargeCounterEnd;
        }

        // Charge divided by hours gives the average current: 900 uAh over 6 s is 900 / (6/3600) =
        // 540000, and dividing by 1000 gives 540.
        mCurrentDrain = (double)mChargeCounter/(drainDurationSec/3600);
        // current value is read in uAh so to get mAh, divide by 1000
        mCurrentDrain = mCurrentDrain/1000;
        // Capturing current used per minute. Not used in report currently.
        mCurrentDrainHr = (drainDurationSec/60)*(mCurrentDrain/60);
        // Rounded to the nearest whole number before storing, so 540.4 is stored as 540.
        getCurrentBatteryCpuStats().mCurrentdrain = (int) Math.round(mCurrentDrain);
        if (Util.VERBOSE) {
            Log.v(TAG, "CD:" + getCurrentBatteryCpuStats().mCurrentdrain);
        }
        getCurrentBatteryCpuStats().mDrainDuration = mDrainDuration;
    }

    /**
     * resets the measurement values.
     */
    public void stop(){
        mCurrentDrainHr = 0;
        mCurrentDrain = 0;
        mDrainDuration = 0;
        mChargeCounter = 0;
        mCurrentMeasurementStarted = false;
    }

    /*
     * Check if the file used for current reading exists for this platform or not.
     */
    private static void getFileForPlatform() {

        // The lookup runs only until a path is found; after that the file system is not checked
        // again.
        if(mFileToRead == null) {
            for(String file : mFileNameList) {
                if(file != null) {
                    try {
                        // The loop continues after a match instead of breaking, which is why the
                        // last existing entry in the list is kept.
                        if(new File(file).isFile()) {
                            mFileToRead = file;
                        }
                    } catch (NullPointerException e) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Error getting file:"+e);
                        }
                    } catch (SecurityException e) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Error getting file:"+e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads level and scale from the sticky battery-changed broadcast, which registerReceiver
     * returns when the receiver is null.
     */
    private void getBatteryLevel() {
        CameraApp app = CameraApp.getInstance();
        Intent batteryIntent = app.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent
                .getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent
                .getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras or a zero scale give 0 rather than dividing by zero; otherwise level 45
        // with scale 100 gives 45.0.
        if (level == -1 || scale == -1 || scale == 0) {
            getCurrentBatteryCpuStats().mBatteryLevel = (float) 0.0;
        } else {
            getCurrentBatteryCpuStats().mBatteryLevel= ((float) level / (float) scale) * 100.0f;
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "BATTERY LEVEL:" +
                    getCurrentBatteryCpuStats().mBatteryLevel);
        }
    }

    /**
     * Reads sysfs file for battery current drain information
     */
    private long getBatteryValueFromSysfs() {

        long batteryValue = 0;
        BufferedReader reader = null;
        // Runs on every read but does real work only until a path has been found.
        getFileForPlatform(); // see if correct file is found for this system/platform.
        long start = System.currentTimeMillis();
        try {
            // A null path or a missing or unreadable file throws here, and the general catch below
            // turns that into 0.
            reader = new BufferedReader(new FileReader(mFileToRead), 128);
            String line = reader.readLine();
            if (line != null) {
                try {
                    // Parsed as an int, so a line that is not a whole number in int range is
                    // logged and read as 0.
                    batteryValue = Integer.valueOf(line);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NFE while reading from " + mFileToRead +
                            " : " + e.getMessage(), e);
                    // reset to 0
                    batteryValue = 0;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error reading from file " + mFileToRead +
                    " : " + e.getMessage(), e);
            batteryValue = 0;

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing reader for " +
                            "CPCAP battery info file: " + e.getMessage(), e);
                }
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "sysfs took "
                    + (System.currentTimeMillis() - start));
        }
        return batteryValue;
    }


    private String getMeasureTag() {
        return mMeasureTag;
    }

    private void setMeasureTag(String tag) {
        mMeasureTag = tag;
    }

    private void getThermalStats() {
        BufferedReader reader = null;
        // Defaults to 0 when the file is missing, empty or not a number.
        Float batteryTemp = (float) 0.0;
        try {
            reader = new BufferedReader(new FileReader(THERMAL_PATH), 128);
            String line = reader.readLine();
            if (line != null) {
                try { //values are in 10ths of degree
                    // The file holds tenths of a degree, so 312 becomes 31.2.
                    batteryTemp = Float.valueOf(line)/10;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NFE while reading from " + THERMAL_PATH + " : " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            Log.e("IO exception", e.toString());
        } finally {
            if (reader != null) {
                Util.closeSilently(reader);
            }
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "getThermalStats end");
        }
        getCurrentBatteryCpuStats().mBatteryTemp = batteryTemp;
        if (Util.VERBOSE) {
            Log.v(TAG, "BATTERYTEMP:" + getCurrentBatteryCpuStats().mBatteryTemp);
        }
    }

    /**
     * Reads process stat information for relevant processes.
     */
    private void getCpuStats() {
        InputStreamReader ins = null;
        BufferedReader reader = null;
        Process p = null;
        try {
            // Starts a separate top process and reads its standard output line by line until it
            // ends.
            p = Runtime.getRuntime().exec(TOP);
            ins = new InputStreamReader(p.getInputStream());
            reader = new BufferedReader(ins);
            String line = reader.readLine();
            while (line != null) {

                int cntr;
                // The checks are exclusive and run in this order, so a line matching more than one
                // name fills only the first matching field; when several lines match, the last one
                // read wins.
                if (line.contains(MEDIASERVER)) { //check for lable
                    String tokens[] = line.split(TOKEN_SPLIT);
                    for (cntr = 0; cntr < tokens.length; cntr++) {
                        // Stores the first token that contains a percent sign, taken as that
                        // process's CPU column; a process that does not appear leaves its field
                        // unchanged.
                        if (tokens[cntr].contains(TOKEN_CHECK)) { //find the % in linw
                            getCurrentBatteryCpuStats().mMediaserverUsage = tokens[cntr];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "MEDIASERVER:"
                                        + getCurrentBatteryCpuStats().mMediaserverUsage);
                            }
                            break;
                        }
                    }
                } else if (line.contains(QCAM_DAEMON)) {
                    String tokens[] = line.split(TOKEN_SPLIT);
                    for (cntr = 0; cntr < tokens.length; cntr++) {
                        if (tokens[cntr].contains(TOKEN_CHECK)) {
                            getCurrentBatteryCpuStats().mQcomDaemonUsage = tokens[cntr];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "QCAM_DAEMON:"
                                        + getCurrentBatteryCpuStats().mQcomDaemonUsage);
                            }
                            break;
                        }
                    }
                } else if (line.contains(MOTOROLA_CAMERA)) {
                    String tokens[] = line.split(TOKEN_SPLIT);
                    for (cntr = 0; cntr < tokens.length; cntr++) {
                        if (tokens[cntr].contains(TOKEN_CHECK)) {
                            getCurrentBatteryCpuStats().mMotCameraUsage = tokens[cntr];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "MOTOROLA_CAMERA:"
                                        + getCurrentBatteryCpuStats().mMotCameraUsage);
                            }
                            break;
                        }
                    }
                }
                line = reader.readLine(); //get next line
            }
        } catch (IOException e) {
            Log.e("IO exception", e.toString());
        } finally {
            if (reader != null) {
                Util.closeSilently(reader);
            }
            if (ins != null) {
                Util.closeSilently(ins);
            }
            if (p != null) {
                // Destroyed after reading so the top process does not outlive the sample if its
                // output ended early or reading failed.
                p.destroy();
            }
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "getCpuStats done");
        }
    }

    /**
     * Each call queues one start or finish task, so calling this with true before false makes the
     * start run first on the single worker thread.
     */
    public void measureCurrent(boolean start) {
        CurrentMeasurementRunnable current =
                new CurrentMeasurementRunnable(this, start);
        // Creates a new single-thread executor when none exists or the previous one was shut down
        // through getExecutor, so later calls still run.
        if(mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new CurrentMeasureThreadFactory());
        }
        try {
            mExecutor.execute(current);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Error executing current measure runnable:"+e+" - "+getMeasureTag());
        } catch (java.lang.NullPointerException e) {
            Log.e(TAG, "Error executing current measure runnable:"+e+" - "+getMeasureTag());
        }
    }

    /**
     * Runs the chosen phase on the worker thread; it holds the outer object explicitly although,
     * being an inner class, it could also reach it directly.
     */
    private class CurrentMeasurementRunnable implements Runnable {

        CurrentMeasurementClass mCurrentMeasurementObject;
        boolean mStart;

        public CurrentMeasurementRunnable(CurrentMeasurementClass obj, boolean start){
            mCurrentMeasurementObject = obj;
            mStart = start;
        }

        @Override
        public void run() {
            if (Util.DEBUG) {
                Log.v(TAG, "Thread started running for event:"+mCurrentMeasurementObject.getMeasureTag());
            }
            if (mStart) {
                mCurrentMeasurementObject.startMeasuring();
            } else {
                mCurrentMeasurementObject.finishMeasuring();
            }
            if (Util.DEBUG) {
                Log.v(TAG, "Thread finished running for event:"+mCurrentMeasurementObject.getMeasureTag());
            }
        }

    }

    /**
     * Names each worker thread with the class's simple name so its work can be identified in
     * thread dumps.
     */
    private static class CurrentMeasureThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG);
        }
    }

    private CurrentBatteryCpuStats getCurrentBatteryCpuStats() {
        return mCurrentBatteryCpuStats;
    }

    /**
     * Replaces the object the next finish fills and sends to the listener, and writes the tag into
     * it; a null stats argument throws here.
     */
    public void setCurrentBatteryCpuStats(
            CurrentBatteryCpuStats stats, String tag) {
        this.mCurrentBatteryCpuStats = stats;
        this.mCurrentBatteryCpuStats.mMeasureTag = tag;
    }

    /**
     * Exposes the current executor, possibly null before the first measureCurrent call, so its
     * owner can shut it down; the next measureCurrent then creates a fresh one.
     */
    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
