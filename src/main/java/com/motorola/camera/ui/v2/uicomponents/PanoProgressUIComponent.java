/*
 * Drives the guidance shown during a panorama capture: a start message, a progress bar that fills
 * as the phone pans, and a warning while panning too fast. Between registerListeners and
 * unregisterListeners the component observes the panorama manager, and update routes each Bundle
 * by its "data" type to the viewfinder or preparing handler. preCapture arms the views and sets
 * mCapturing, which gates every viewfinder update; postCapture, an abort or unregistering clears
 * it. Placement comes from the PanProgressParams table, keyed by device orientation and panning
 * axis, and PlaySound beeps at start and end when the shutter tone is on.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PanoramaManager;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.ui.v3.widgets.PanoProgressBar;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * mParentView, mMode and mOrientation used below are inherited; preCapture and postCapture do
 * nothing unless mMode is PANORAMA, while the observer handlers do not check the mode.
 */
public class PanoProgressUIComponent extends AbstractUIComponent implements Observer {
    private static final String TAG = PanoProgressUIComponent.class.getSimpleName();

    /**
     * Panning axis codes, used both as the direction argument of movePanProgressBar and as the low
     * digit of the PanProgressParams lookup key.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * Compared with the absolute panning rate on each axis separately; either one strictly above
     * 25 turns the warning on, so a rate of exactly 25 does not.
     */
    private static final float PANNING_SPEED_THRESHOLD = 25f;

    private final PanoProgressBar mProgressBar;
    private final RotateLayout mProgressLayout;
    private final RotateLayout mMessageLayout;
    private final RotateLayout mErrorLayout;
    private final TextView mMessageView;

    /**
     * True from preCapture until postCapture, an aborted viewfinder update or unregisterListeners;
     * viewfinder updates that arrive while it is false are dropped.
     */
    private boolean mCapturing;
    /**
     * Normal and too-fast indicator colours, read once from resources; showTooFastIndication and
     * hideTooFastIndication swap the bar between them.
     */
    private int mIndicatorColor;
    private int mIndicatorColorFast;

    public PanoProgressUIComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);

        mProgressBar = (PanoProgressBar) parentView.findViewById(R.id.pano_pan_progress_bar);
        mProgressLayout =
                (RotateLayout) parentView.findViewById(R.id.pano_pan_progress_bar_layout);
        Resources res = CameraApp.getInstance().getApplicationContext().getResources();
        mIndicatorColor = res.getColor(R.color.pano_progress_indication);
        mIndicatorColorFast = res.getColor(R.color.pano_progress_indication_fast);
        // Only the normal indicator colour is applied now and the fast one is kept for later, so
        // the bar starts in the not-too-fast state.
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(res.getColor(R.color.pano_progress_done));
        mProgressBar.setIndicatorColor(mIndicatorColor);

        mMessageLayout =
                (RotateLayout) parentView.findViewById(R.id.pano_pan_start_msg_layout);
        mErrorLayout =
                (RotateLayout) parentView.findViewById(R.id.pano_pan_error_msg_layout);
        mMessageView = (TextView) parentView.findViewById(R.id.pano_pan_start_msg);
    }

    @Override
    public void preCapture() {
        if (Util.DEBUG) Log.v(TAG, "preCapture");
        // Outside PANORAMA mode nothing is shown and mCapturing is not set.
        if (mMode != AbstractMode.CAPTURE_MODE.PANORAMA) {
            return;
        }
        mParentView.setVisibility(View.VISIBLE);
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageView.setText(R.string.dialog_panorama_start_msg);
        // The bar is reset and rescaled before each capture, with an indicator width of 20 and a
        // maximum of 160. setProgress later receives the major-axis progress angle truncated to an
        // int, so this maximum is on that same scale.
        mProgressBar.reset();
        mProgressBar.setIndicatorWidth(20f);
        mProgressBar.setMaxProgress(160);
        // A fresh PlaySound is built for each beep because an instance releases its player once
        // playback completes.
        if (AppSettings.getInstance().isShutterToneEnabled()) {
            new PlaySound(CameraApp.getInstance(), R.raw.pan_beep).play();
        }
        mCapturing = true;
    }

    @Override
    public void postCapture() {
        if (Util.DEBUG) Log.v(TAG, "postCapture");
        if (mMode != AbstractMode.CAPTURE_MODE.PANORAMA) {
            return;
        }
        // Only the bar and warning are hidden here. The parent view and message layout stay as
        // they are, so the preparing message from handleMosaicPreparingPanorama can still appear,
        // and that handler hides the parent when preparation ends.
        mProgressBar.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        if (AppSettings.getInstance().isShutterToneEnabled()) {
            new PlaySound(CameraApp.getInstance(), R.raw.pan_beep).play();
        }
        mCapturing = false;
    }

    @Override
    public void rotate(int degree) {
        if (Util.DEBUG) Log.v(TAG, "rotate: " + degree);

        // Runs before movePanStartMessage, which positions the message from mOrientation rather
        // than from degree.
        super.rotate(degree);
        movePanStartMessage();
        // The warning only gets its rotation here; its position is set by movePanProgressBar when
        // the bar first appears.
        mErrorLayout.setOrientation(degree);
    }

    @Override
    public void unregisterListeners() {
        if (Util.DEBUG) Log.v(TAG, "unregisterListeners");

        super.unregisterListeners();

        // Observing stops first, then everything is hidden and mCapturing cleared, so a later
        // registration starts from a hidden, idle state.
        AppSettings.getInstance().getPanoramaManager().deleteObserver(this);

        mParentView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        mCapturing = false;
    }

    @Override
    public void registerListeners() {
        if (Util.DEBUG) Log.v(TAG, "registerListeners");
        super.registerListeners();

        // Viewfinder updates received after this still do nothing until preCapture sets
        // mCapturing.
        AppSettings.getInstance().getPanoramaManager().addObserver(this);
    }

    /**
     * Applies to the rotate layout holding the bar, not to mParentView; movePanProgressBar passes
     * its edited params back through here.
     */
    @Override
    public void setComponentParams(RelativeLayout.LayoutParams params) {
        mProgressLayout.setLayoutParams(params);
        mProgressLayout.requestLayout();
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        // Returns the layout's own params object, so rules added to it change the live layout's
        // params even before setComponentParams is called.
        return (RelativeLayout.LayoutParams) mProgressLayout.getLayoutParams();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // data must be a Bundle whose int "data" holds a PANORAMA_DATA ordinal. Any other type,
        // including the saving ones handled by PanoSavingUIComponent, falls through and is
        // ignored.
        Bundle newData = (Bundle) data;
        int type = newData.getInt("data");
        if (type == PanoramaManager.PANORAMA_DATA.MOSAIC_VIEWFINDER_INFO.ordinal()) {
            handleMosaicViewFinderInfo(newData);
        } else if (type == PanoramaManager.PANORAMA_DATA.MOSAIC_PREPARING_PANORAMA.ordinal()) {
            handleMosaicPreparingPanorama(newData);
        }
    }

    private void handleMosaicViewFinderInfo(Bundle data) {
        if (mCapturing) {
            if (Util.DEBUG) Log.v(TAG, "handleMosaicViewFinderInfo");
            boolean aborted = data.getBoolean("aborted");
            float panningRateXInDegree = data.getFloat("panningRateX");
            float panningRateYInDegree = data.getFloat("panningRateY");
            float progressHorizontalAngle = data.getFloat("progressX");
            float progressVerticalAngle = data.getFloat("progressY");

            // An abort hides every view and stops capturing, and later viewfinder updates are
            // dropped until the next preCapture.
            if (aborted) {
                mParentView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mCapturing = false;
            } else {
                // Example: panningRateX -30 and panningRateY 4 give |-30| = 30 > 25, so the
                // warning shows. Warning and colour are re-evaluated on every update, so slowing
                // down hides it again.
                if ((Math.abs(panningRateXInDegree) > PANNING_SPEED_THRESHOLD) ||
                        (Math.abs(panningRateYInDegree) > PANNING_SPEED_THRESHOLD)) {
                    showTooFastIndication();
                } else {
                    hideTooFastIndication();
                }

                // The axis with the larger absolute progress wins and keeps its sign, and a tie
                // goes to the vertical value. For progressX 12.7 and progressY -3.1 the result is
                // (int) 12.7 = 12.
                int angleInMajorDirection;
                if (Math.abs(progressHorizontalAngle) > Math.abs(progressVerticalAngle)) {
                    angleInMajorDirection = (int) progressHorizontalAngle;
                } else {
                    angleInMajorDirection = (int) progressVerticalAngle;
                }
                // The bar is placed once per capture, on the first update whose truncated major
                // angle exceeds 5 in magnitude. Because the int cast truncates toward zero, that
                // means at least 6. Once shown, isShown stays true and the placement is not
                // recomputed.
                if (!mProgressBar.isShown() && Math.abs(angleInMajorDirection) > 5) {
                    boolean isHorizontal;
                    // The screen axis swaps with device orientation: at 0 or 180 the bar is
                    // horizontal when X progress dominates, otherwise when Y dominates. Equal
                    // magnitudes give false in both branches, so a tie picks VERTICAL.
                    if (mOrientation == 0 || mOrientation == 180) {
                        isHorizontal =
                                Math.abs(progressHorizontalAngle) > Math.abs(progressVerticalAngle);
                    } else {
                        isHorizontal =
                                Math.abs(progressHorizontalAngle) < Math.abs(progressVerticalAngle);
                    }
                    movePanProgressBar(isHorizontal ? HORIZONTAL : VERTICAL);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The start message is hidden as the bar appears.
                    mMessageLayout.setVisibility(View.GONE);
                }

                // Progress is set on every non-aborted update, including those before the bar is
                // shown, and is passed with its sign.
                mProgressBar.setProgress(angleInMajorDirection);
            }
        }
    }

    /**
     * Runs regardless of mCapturing. True shows the preparing text in the message layout; false
     * hides both the message and the parent view, ending the component's display after a capture.
     */
    private void handleMosaicPreparingPanorama(Bundle data) {
        boolean preparing = data.getBoolean("preparing");
        if (preparing) {
            mMessageView.setText(R.string.dialog_panorama_preparing_panorama);
            mMessageLayout.setVisibility(View.VISIBLE);
        } else {
            mParentView.setVisibility(View.GONE);
            mMessageLayout.setVisibility(View.GONE);
        }
    }

    private void showTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColorFast);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColor);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * The params objects are reused rather than rebuilt. Each table therefore lists all six verbs,
     * with 0 for those not wanted, so rules left over from another orientation are cleared instead
     * of combined.
     */
    private void movePanProgressBar(int direction) {
        if (Util.DEBUG) {
            Log.v(TAG, "movePanProgressBar orientation: " + mOrientation
                    + " horizontal:" + (direction == HORIZONTAL));
        }
        // Set Progress Bar layout
        RelativeLayout.LayoutParams p = getLayoutParams();
        // direction is HORIZONTAL or VERTICAL, so the key is mOrientation * 1000 plus that code.
        // For example, 90 with VERTICAL gives key 90001 and selects ORIENT_90_VERTICAL.
        PanProgressParams rp =
                PanProgressParams.getPanProgressParam(mOrientation /* phoneOrientation */, direction);
        for (int[] lp : rp.getLayoutParams()) {
            if (lp[1] == 1) {
                p.addRule(lp[0]);
            } else {
                p.addRule(lp[0], lp[1]);
            }
        }
        setComponentParams(p);
        // The bar's rotation comes from the table, 0 or 270, not from the degree given to rotate.
        mProgressLayout.setOrientation(rp.getPanProgressOrientation());

        // Set error layout parameters
        RelativeLayout.LayoutParams errLp = (RelativeLayout.LayoutParams) mErrorLayout.getLayoutParams();
        // The warning rules anchor it to the bar's layout by id on the side facing the screen
        // centre: above a bottom bar, below a top bar, right of a left-edge bar.
        for (int[] lp : rp.getErrorLayoutParams()) {
            if (lp[1] == 1) {
                errLp.addRule(lp[0]);
            } else {
                errLp.addRule(lp[0], lp[1]);
            }
        }
        mErrorLayout.setLayoutParams(errLp);
        mErrorLayout.requestLayout();
    }

    /**
     * Places the start message with the HORIZONTAL-row bar rules for the current orientation:
     * bottom centre at 0, top centre at 180, and the left edge centred vertically at 90 and 270.
     */
    private void movePanStartMessage() {
        mMessageLayout.setOrientation(mOrientation);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mMessageLayout.getLayoutParams();
        PanProgressParams rp =
                PanProgressParams.getPanProgressParam(mOrientation /* phoneOrientation */, HORIZONTAL);
        for (int[] lp : rp.getLayoutParams()) {
            if (lp[1] == 1) {
                p.addRule(lp[0]);
            } else {
                p.addRule(lp[0], lp[1]);
            }
        }
        mMessageLayout.setLayoutParams(p);
        mMessageLayout.requestLayout();
    }

    // Each rule is { verb, subject }: subject 1 sets the rule, 0 clears it,
    // any other value is the id of the anchor view.
    private enum PanProgressParams {
        /**
         * Rows repeat by screen placement. 0_VERTICAL, 90_HORIZONTAL, 180_VERTICAL and
         * 270_HORIZONTAL put the bar on the left edge, rotated 270, with the warning to its right.
         * 0_HORIZONTAL and 90_VERTICAL put it at bottom centre with the warning above.
         * 180_HORIZONTAL and 270_VERTICAL put it at top centre with the warning below.
         */
        ORIENT_0_HORIZONTAL(0 /* phone orientation */, HORIZONTAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                0, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 } }),

        ORIENT_0_VERTICAL(0 /* phone orientation */, VERTICAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                270, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 } }),

        ORIENT_90_HORIZONTAL(90 /* phone orientation */, HORIZONTAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                270, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 } }),

        ORIENT_90_VERTICAL(90 /* phone orientation */, VERTICAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                0, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 } }),

        ORIENT_180_HORIZONTAL(180 /* phone orientation */, HORIZONTAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 1 } },
                0, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 } }),

        ORIENT_180_VERTICAL(180 /* phone orientation */, VERTICAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                270, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 } }),

        ORIENT_270_HORIZONTAL(270 /* phone orientation */, HORIZONTAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                270, /* progress bar orientation */
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, 0 },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.CENTER_HORIZONTAL, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 1 } }),

        ORIENT_270_VERTICAL(270 /* phone orientation */, VERTICAL /* panning direction */,
                new int[][] { // layout params
                    { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                    { RelativeLayout.CENTER_VERTICAL, 0 },
                    { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                    { RelativeLayout.ALIGN_PARENT_TOP, 1 } },
                0, // progress bar orientation
                new int[][] { // error layout rules
                    { RelativeLayout.ABOVE, 0 },
                    { RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout },
                    { RelativeLayout.LEFT_OF, 0 },
                    { RelativeLayout.RIGHT_OF, 0 },
                    { RelativeLayout.CENTER_HORIZONTAL, 1 },
                    { RelativeLayout.CENTER_VERTICAL, 0 } });

        /**
         * Keyed by phoneOrientation * 1000 + panDirection. Since the direction is only 0 or 1, the
         * eight rows get distinct keys 0, 1, 90000, 90001, 180000, 180001, 270000 and 270001.
         */
        private static final HashMap<Integer, PanProgressParams> mLookup =
                                                new HashMap<Integer, PanProgressParams>();
        static {
            for (PanProgressParams s : EnumSet.allOf(PanProgressParams.class)) {
                mLookup.put(s.getPhoneOrientation() * 1000 + s.getPanDirection(), s);
            }
        }

        // Values
        private final int mPhoneOrientation;
        private final int mPanDirection;
        /**
         * The rule arrays are returned as stored, so changing an entry through a getter would
         * change the table for every later lookup.
         */
        private final int[][] mLayoutParams;
        private final int mPanProgressOrientation;
        private final int[][] mErrorLayoutParams;

        PanProgressParams(int phoneOrientation, int panDirection, int[][] layoutParams,
                int panProgressOrientation, int[][] errorLayoutParams) {
            mPhoneOrientation = phoneOrientation;
            mPanDirection = panDirection;
            mLayoutParams = layoutParams;
            mPanProgressOrientation = panProgressOrientation;
            mErrorLayoutParams = errorLayoutParams;
        }

        public int[][] getLayoutParams() {
            return mLayoutParams;
        }

        public int getPanDirection() {
            return mPanDirection;
        }

        public int getPanProgressOrientation() {
            return mPanProgressOrientation;
        }

        public int getPhoneOrientation() {
            return mPhoneOrientation;
        }

        public int[][] getErrorLayoutParams() {
            return mErrorLayoutParams;
        }

        // Lookup table
        public static PanProgressParams getPanProgressParam(int orientation, int direction) {
            // An orientation outside 0, 90, 180 and 270, or a direction other than 0 or 1, finds
            // no key and returns null. Callers in this file use the result directly.
            return mLookup.get(orientation * 1000 + direction);
        }
    }

    /**
     * Owns one MediaPlayer and one descriptor for a raw resource. stop releases both and is called
     * by the completion listener, so after a completed play the instance cannot be reused.
     */
    static final class PlaySound {

        final AssetFileDescriptor mAfd;
        final MediaPlayer mMediaPlayer;

        public PlaySound(Context context, int soundId) {
            // The descriptor covers the resource's offset and length inside the package, which is
            // why setDataSource passes all three values rather than the descriptor alone.
            mAfd = CameraApp.getInstance().getResources().openRawResourceFd(soundId);
            mMediaPlayer = new MediaPlayer();
        }

        void play() {
            try {
                // The listener is attached before start, so a finished beep always reaches stop.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stop();
                        }
                    });
                mMediaPlayer.setDataSource(mAfd.getFileDescriptor(),
                                mAfd.getStartOffset(), mAfd.getLength());
                // Stream type is set before prepare, as MediaPlayer requires, so the beep follows
                // the system stream's volume.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException ioe) {
                Log.e(TAG, "PlaySound.play ioexception", ioe);
            }
        }

        void stop() {
            // Stops and releases the player, then closes the resource descriptor; neither can be
            // used again after this.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            try {
                if (mAfd != null) {
                    mAfd.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, "PlaySound.stop ioexception", ioe);
            }
        }
    }
}
