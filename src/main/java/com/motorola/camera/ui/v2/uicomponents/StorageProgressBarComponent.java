/*
 * Shows how far a multi-chunk file store has progressed. onUpdate receives the remaining chunk
 * count, keeps the largest count seen as the batch total, and posts a UI change. The bar is shown
 * while progress is below 100 percent and hidden once it reaches 100. The total resets when the
 * remaining count reaches zero, so the next batch starts from its own size.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

public class StorageProgressBarComponent extends AbstractUIComponent implements
        Notifier.Listener {

    private final String TAG = "StorageProgressBarComponent";
    private RotateLayout mView;
    private RotateLayout mStorageProgressContainerRotate;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private Handler mHandler = new Handler();
    /**
     * Written by onUpdate and read later by the posted runnable; volatile because the two may run
     * on different threads.
     */
    private volatile int mProgressStatus = 0;

    private volatile int mTotalChunks, mChunksRemaining;

    public StorageProgressBarComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
        mView = (RotateLayout) parentView;
        mProgressBar = (ProgressBar)parentView.findViewById(R.id.storage_progress);
        mStorageProgressContainerRotate = (RotateLayout) parentView.findViewById(
                R.id.storage_progress_container_rotate);
        mTextView = (TextView)parentView.findViewById(R.id.storage_progress_text);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object object) {
        Bundle bundle = (Bundle) object;

        // The total only grows within a batch: the first count reported, or any larger one,
        // becomes the denominator.
        if (bundle.getInt(AbstractMode.mFileStoreTag) > mTotalChunks) {
            mTotalChunks = bundle.getInt(AbstractMode.mFileStoreTag);
        }

        if (Util.DEBUG) Log.d(TAG, "mTotalChunks: " + mTotalChunks);
        mChunksRemaining = bundle.getInt(AbstractMode.mFileStoreTag);
        if (Util.DEBUG) Log.d(TAG, "mChunksRemaining: " + mChunksRemaining);

        // Skipping when the total is zero avoids a division by zero.
        if (mTotalChunks != 0) {
            // Example: total 8, remaining 2 gives (6 * 100) / 8 = 75.
            mProgressStatus = ((mTotalChunks - mChunksRemaining) * 100) / mTotalChunks;

            // The runnable reads mProgressStatus when it runs, not when it is posted, so a later
            // update may already have replaced the value.
            mHandler.post(new Runnable() {
                public void run() {
                    if (mProgressStatus < 100) {
                        mProgressBar.setProgress(mProgressStatus);
                        mView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Clearing the total here lets the next store set a fresh maximum.
        if (mChunksRemaining == 0) {
            mTotalChunks = 0;
        }
    }

    @Override
    public void registerListeners() {
        Notifier.getInstance().addListener(Notifier.TYPE.STORE_PROGRESS, this);
    }

    @Override
    public void unregisterListeners() {
        Notifier.getInstance().removeListener(Notifier.TYPE.STORE_PROGRESS, this);
    }

    @Override
    public void enableClick() {
    }

    @Override
    public void rotate(int degree) {
        // The outer view is rotated by the superclass, and the inner progress container is rotated
        // separately when present.
        super.rotate(degree);
        if (mStorageProgressContainerRotate != null) {
            mStorageProgressContainerRotate.setOrientation(degree);
        }
    }
}
