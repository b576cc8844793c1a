/*
 * Broadcasts panorama events to java.util.Observable observers as Bundles. Each event method
 * stores the event kind as a PANORAMA_DATA ordinal under the data key, adds its own extras, marks
 * the observable changed and notifies. setChanged is required, because notifyObservers does
 * nothing without it. Observers run synchronously on the calling thread and tell events apart by
 * that integer before reading the matching extras.
 */
package com.motorola.camera;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Observable;

/**
 * Panorama Manager is an observable class. Its observers are notified of
 * panorama related events, such as saving progress and preparing panorama.
 */
public class PanoramaManager extends Observable {
    private final static String TAG = PanoramaManager.class.getSimpleName();

    public static final int DEFAULT_SWEEP_ANGLE = 160;

    public static final String IMAGE_PREVIEW_EXTRA = "imagePreview";
    public static final String DATA_EXTRA = "data";
    public static final String DONE_EXTRA = "done";
    public static final String SAVING_PROGRESS_EXTRA = "savingProgress";
    public static final String PREPARING_EXTRA = "preparing";
    public static final String PANNING_RATE_X_EXTRA = "panningRateX";
    public static final String PANNING_RATE_Y_EXTRA = "panningRateY";
    public static final String PROGRESS_X_EXTRA = "progressX";
    public static final String PROGRESS_Y_EXTRA = "progressY";
    public static final String ABORTED_EXTRA = "aborted";

    /**
     * Observers receive the ordinal, so reordering these constants changes the integers they
     * compare against.
     */
    public enum PANORAMA_DATA {
        MOSAIC_VIEWFINDER_INFO,
        MOSAIC_SAVING_ERROR,
        MOSAIC_SAVING_PROGRESS,
        MOSAIC_PREVIEW_IMAGE,
        MOSAIC_PREPARING_PANORAMA
    };

    public PanoramaManager() {
    }

    public void reset(){
    }

    /**
     * Tags the caller's own Bundle and passes that same object on, so any extras the caller placed
     * in it reach observers unchanged.
     */
    public void viewFinderInfo(Bundle data) {
        data.putInt(DATA_EXTRA, PANORAMA_DATA.MOSAIC_VIEWFINDER_INFO.ordinal());
        setChanged();
        notifyObservers(data);
    }

    public void savingError() {
        Bundle data = new Bundle();
        data.putInt(DATA_EXTRA, PANORAMA_DATA.MOSAIC_SAVING_ERROR.ordinal());
        setChanged();
        notifyObservers(data);
    }

    /**
     * Sends the progress under the saving-progress key and the completion flag under the done key
     * in one event.
     */
    public void savingInfo(int progress, boolean done) {
        Bundle data = new Bundle();
        data.putInt(DATA_EXTRA, PANORAMA_DATA.MOSAIC_SAVING_PROGRESS.ordinal());
        data.putInt(SAVING_PROGRESS_EXTRA, progress);
        data.putBoolean(DONE_EXTRA, done);
        setChanged();
        notifyObservers(data);
    }

    public void imagePreview(Bitmap bitmapPicture) {
        Bundle data = new Bundle();
        data.putInt(DATA_EXTRA, PANORAMA_DATA.MOSAIC_PREVIEW_IMAGE.ordinal());
        data.putParcelable(IMAGE_PREVIEW_EXTRA, bitmapPicture);
        setChanged();
        notifyObservers(data);
    }

    public void preparingPanorama(boolean preparing) {
        Bundle data = new Bundle();
        data.putInt(DATA_EXTRA, PANORAMA_DATA.MOSAIC_PREPARING_PANORAMA.ordinal());
        data.putBoolean(PREPARING_EXTRA, preparing);
        setChanged();
        notifyObservers(data);
    }
}
