package com.motorola.camera.modes.panorama;

import android.os.AsyncTask;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.PanoramaManager;

/**
 * Asynchronous task class used to report the panorama saving progress.
 * 
 * This task polls the progress from the mosaic frame processor and reports it
 * to the PanoramaManager.
 */
public class ReportProgressTask extends AsyncTask<Void, Integer, Void> {

    private final PanoramaManager mPanoramaManager;

    // Lock object used for waiting between progress polls
    private final Object mWaitObject = new Object();

    /**
     * ReportProgressTask constructor
     * @param panoramaManager instance of PanoramaManager
     */
    public ReportProgressTask(PanoramaManager panoramaManager) {
        this.mPanoramaManager = panoramaManager;
    }

    @Override
    protected void onPreExecute() {
        // Progress starts at 0 before any polling.
        mPanoramaManager.savingInfo(0, false);
    }

    @Override
    protected Void doInBackground(Void... data) {

        // report progress
        while (!isCancelled())
        {
            // Cancellation is read again here, so a cancel that lands after the loop check still
            // reaches the processor.
            Integer progress = MosaicFrameProcessor.getInstance().reportProgress(true,
                    isCancelled());

            // Publish the integer in background
            publishProgress(progress);

            // Wait before polling again
            try
            {
                synchronized (mWaitObject) {
                    // Only this class holds the lock object, so the wait acts as a 50 ms sleep
                    // between polls.
                    mWaitObject.wait(50);
                }
            } catch (InterruptedException e)
            {
                throw new RuntimeException("Panorama reportProgress failed", e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // Both completion and cancellation report 100 and done, so the UI always leaves the saving
        // state.
        mPanoramaManager.savingInfo(100, true);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Update UI with the progess
        mPanoramaManager.savingInfo(progress[0], false);
    }

    @Override
    protected void onCancelled() {
        mPanoramaManager.savingInfo(100, true);
    }
}
