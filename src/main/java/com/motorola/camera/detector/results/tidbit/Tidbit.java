/*
 * Records one detection: an integer key, the elapsed-realtime moment it was created, the image it
 * was found in (whole or cropped, with rotation) and its typed data. getAllActions forwards to the
 * data object and returns an empty list when none is attached. mTimesMerged starts at 0 in the
 * constructor and is otherwise left to callers.
 */
package com.motorola.camera.detector.results.tidbit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.IntDef;

import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Tidbit contains information about a "detection": a key and time stamp,
 * the image containing the "detection" and the data about it.
 */
public class Tidbit {

    /**
     * Holds one of the SOURCE_* constants below; the IntDef annotation is checked only by tools at
     * source level, not at run time.
     */
    @SOURCE
    public int mSource;
    private int mKey;
    public Bitmap mImage;
    public boolean mIsCropped;
    /**
     * Set only by setCroppedImage.
     */
    public Rect mImageRect; /* null unless cropped */
    public int mImageRotation;
    public ITidbitData mData;

    public long mTimestamp;
    public AlwaysAwareData mAlwaysAwareData;
    public int mTimesMerged;

    public Tidbit(int key) {
        mKey = key;
        // Uses elapsedRealtime, which counts since boot and keeps running in sleep, so it suits
        // intervals but not wall-clock time.
        mTimestamp = SystemClock.elapsedRealtime();
        mAlwaysAwareData = new AlwaysAwareData();
        mTimesMerged = 0;
    }

    /**
     * Copies the data's actions into a new list, so callers may modify the result without
     * affecting mData's list.
     */
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        if (mData != null) {
            List<TidbitAction> dataActions = mData.getAllActions();
            if (dataActions != null && dataActions.size() > 0) {
                actions.addAll(dataActions);
            }
        }
        return actions;
    }

    public int getKey() {
        return mKey;
    }

    /**
     * Does not reset mIsCropped or mImageRect, so calling this after setCroppedImage leaves the
     * object still marked as cropped.
     */
    public void setImage(Bitmap image, int rotation) {
        mImage = image;
        mImageRotation = rotation;
    }

    public void setCroppedImage(Bitmap image, Rect rect, int rotation) {
        mImage = image;
        mIsCropped = true;
        mImageRect = rect;
        mImageRotation = rotation;
    }

    public boolean isImageCropped() {
        return mIsCropped;
    }

    public Rect getImageRect() {
        return mImageRect;
    }

    @Override
    public String toString() {
        return "Tidbit{" +
                "mKey=" + mKey +
                ", mImage=" + mImage +
                ", mIsCropped=" + mIsCropped +
                ", mImageRect=" + mImageRect +
                ", mData=" + mData +
                ", mTimestamp=" + mTimestamp +
                '}';
    }

    public static final int SOURCE_1D_CODE = 0;
    public static final int SOURCE_BUSINESS_CARD = 1;
    public static final int SOURCE_2D_CODE = 2;

    @IntDef({
            SOURCE_1D_CODE,
            SOURCE_BUSINESS_CARD,
            SOURCE_2D_CODE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOURCE {
    }
}
