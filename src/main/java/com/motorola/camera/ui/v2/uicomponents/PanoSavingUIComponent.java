/*
 * Shows the panorama saving screen: a progress bar, a message and a preview image inside one
 * layout that appears while the panorama manager reports saving progress. Between
 * registerListeners and unregisterListeners the component observes that manager, and update routes
 * each Bundle by its "data" type. Progress reports drive a show, update and hide cycle, errors
 * post a failure toast through Notifier, and preview images go to the image view. rotate
 * repositions the bar and message for the device orientation using the RotationLayoutParams table.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PanoramaManager;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.ui.v3.widgets.PanoProgressBar;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class PanoSavingUIComponent extends AbstractUIComponent implements Observer {
    private static final String TAG = PanoSavingUIComponent.class.getSimpleName();

    private final RelativeLayout mSavingLayout;
    private final PanoProgressBar mProgressBar;
    private final RotateLayout mProgressLayout;
    private final RotateLayout mMessageLayout;
    private final ImageView mPreviewImage;
    private int mIndicatorColor;

    public PanoSavingUIComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);

        mSavingLayout = (RelativeLayout) parentView.findViewById(R.id.pano_saving_layout);
        mProgressBar = (PanoProgressBar) parentView.findViewById(R.id.pano_saving_progress_bar);
        mProgressLayout = (RotateLayout) parentView.findViewById(R.id.pano_saving_progress_bar_layout);
        mMessageLayout = (RotateLayout) parentView.findViewById(R.id.pano_saving_msg_layout);
        mPreviewImage = (ImageView) parentView.findViewById(R.id.pano_saving_preview_image);

        Resources res = CameraApp.getInstance().getApplicationContext().getResources();
        mIndicatorColor = res.getColor(R.color.pano_progress_indication);
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(res.getColor(R.color.pano_progress_done));
        mProgressBar.setIndicatorColor(mIndicatorColor);
        // The scale is set once here with a maximum of 100; later code only calls reset and
        // setProgress, so savingProgress values are drawn on that scale.
        mProgressBar.setIndicatorWidth(20f);
        mProgressBar.setMaxProgress(100);
    }

    @Override
    public void rotate(int degree) {
        if (Util.DEBUG) Log.v(TAG, "rotate: " + degree);

        super.rotate(degree);
        // The lookup uses mOrientation after super.rotate, but both layouts are rotated by degree.
        // Any orientation other than 0, 90, 180 or 270 yields null from the lookup.
        RotationLayoutParams rp = RotationLayoutParams.getRotationParams(mOrientation);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mProgressLayout.getLayoutParams();
        // Each table lists all six verbs, with 0 for the unwanted ones, because the params object
        // is reused across rotations and stale rules from a previous orientation would otherwise
        // remain.
        for (int[] lp : rp.getProgressLayoutParams()) {
            if (lp[1] == 1) {
                progressParams.addRule(lp[0]);
            } else {
                progressParams.addRule(lp[0], lp[1]);
            }
        }
        mProgressLayout.setLayoutParams(progressParams);
        mProgressLayout.setOrientation(degree);
        mProgressLayout.requestLayout();

        RelativeLayout.LayoutParams messageParams =
                (RelativeLayout.LayoutParams) mMessageLayout.getLayoutParams();
        // The message is anchored to the bar's layout by id on the side toward the screen centre:
        // above at 0, left of at 90, below at 180, right of at 270.
        for (int[] lp : rp.getMessageLayoutParams()) {
            if (lp[1] == 1) {
                messageParams.addRule(lp[0]);
            } else {
                messageParams.addRule(lp[0], lp[1]);
            }
        }
        mMessageLayout.setLayoutParams(messageParams);
        mMessageLayout.setOrientation(degree);
        mMessageLayout.requestLayout();
    }

    @Override
    public void unregisterListeners() {
        if (Util.DEBUG) Log.v(TAG, "unregisterListeners");

        super.unregisterListeners();
        // Stops observing, then hides the saving layout and resets the bar so the next save starts
        // from a hidden, empty state.
        AppSettings.getInstance().getPanoramaManager().deleteObserver(this);

        mSavingLayout.setVisibility(View.GONE);
        mProgressBar.reset();
    }

    @Override
    public void registerListeners() {
        if (Util.DEBUG) Log.v(TAG, "registerListeners");
        super.registerListeners();
        AppSettings.getInstance().getPanoramaManager().addObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        Bundle newData = (Bundle) data;
        // Types other than the three saving ones, such as the viewfinder data handled by
        // PanoProgressUIComponent, are ignored.
        int type = newData.getInt("data");
        if (type == PanoramaManager.PANORAMA_DATA.MOSAIC_SAVING_PROGRESS.ordinal()) {
            handleMosaicSavingProgress(newData);
        } else if (type == PanoramaManager.PANORAMA_DATA.MOSAIC_SAVING_ERROR.ordinal()) {
            // An error only posts a toast; the saving layout's visibility is left as it is.
            Notifier.getInstance().notify(
                            Notifier.TYPE.SHOW_TOAST, Integer.valueOf(R.string.dailog_panorama_failed));
        } else if (type == PanoramaManager.PANORAMA_DATA.MOSAIC_PREVIEW_IMAGE.ordinal()) {
            handleMosaicPreviewImage(newData);
        }
    }

    private void handleMosaicSavingProgress(Bundle data) {
        int progress = data.getInt("savingProgress");
        boolean done = data.getBoolean("done");

        // The layout's visibility is the only state here, and together with done and progress it
        // picks one of three transitions. Other combinations change nothing, such as a done report
        // while hidden, or a progress of 0 or less before done.
        boolean visible = (mSavingLayout.getVisibility() == View.VISIBLE);
        if (Util.DEBUG) {
            Log.v(TAG, "handleMosaicSavingProgress -> progress:" + progress
                    + ", done:" + done);
        }
        // Example: reports of (10, false), (55, false), (100, true) show the layout with the bar
        // at 10, move it to 55, then hide and reset it without drawing 100.
        if (!visible && !done && progress > 0) {
            mProgressBar.reset();
            mSavingLayout.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);
        } else if (visible && done) {
            mSavingLayout.setVisibility(View.GONE);
            mProgressBar.reset();
        } else if (visible && !done && progress > 0) {
            mProgressBar.setProgress(progress);
        }
    }

    private void handleMosaicPreviewImage(Bundle data) {
        // The bitmap is shown as delivered; this handler does not check visibility, so the image
        // can be set before the layout appears.
        Bitmap bitmap = (Bitmap) data.getParcelable("imagePreview");
        mPreviewImage.setImageBitmap(bitmap);
    }

    // Each rule is { verb, subject }: subject 1 sets the rule, 0 clears it,
    // any other value is the id of the anchor view.
    private enum RotationLayoutParams {
        /**
         * Bar placement per orientation is bottom centre at 0, right edge centred vertically at
         * 90, top centre at 180, and left edge centred vertically at 270.
         */
        ORIENT_0(0 /* phone orientation */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 }
                },
                new int[][] { // message layout rules
                    { RelativeLayout.ABOVE, R.id.pano_saving_progress_bar_layout },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 }
                }),

        ORIENT_90(90 /* phone orientation */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 1 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                new int[][] { // message layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, R.id.pano_saving_progress_bar_layout },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 }
                }),

        ORIENT_180(180 /* phone orientation */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 1 }
                },
                new int[][] { // message layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, R.id.pano_saving_progress_bar_layout },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 }
                }),

        ORIENT_270(270 /* phone orientation */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                new int[][] { // message layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, R.id.pano_saving_progress_bar_layout },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 }
                });


        /**
         * Keyed by phone orientation alone, giving the four keys 0, 90, 180 and 270.
         */
        private static final HashMap<Integer, RotationLayoutParams> mLookup =
                                            new HashMap<Integer, RotationLayoutParams>();
        static {
            for (RotationLayoutParams s : EnumSet.allOf(RotationLayoutParams.class)) {
                mLookup.put(s.getPhoneOrientation(), s);
            }
        }

        // Values
        private final int mPhoneOrientation;
        private final int[][] mProgressLayoutParams;
        private final int[][] mMessageLayoutParams;

        RotationLayoutParams(int phoneOrientation, int[][] layoutParams, int[][] messageLayoutParams) {
            mPhoneOrientation = phoneOrientation;
            mProgressLayoutParams = layoutParams;
            mMessageLayoutParams = messageLayoutParams;
        }

        public int[][] getProgressLayoutParams() {
            return mProgressLayoutParams;
        }

        public int getPhoneOrientation() {
            return mPhoneOrientation;
        }

        public int[][] getMessageLayoutParams() {
            return mMessageLayoutParams;
        }

        // Lookup table
        public static RotationLayoutParams getRotationParams(int orientation) {
            // Returns null for any orientation that is not one of those four keys.
            return mLookup.get(orientation);
        }
    }
}
