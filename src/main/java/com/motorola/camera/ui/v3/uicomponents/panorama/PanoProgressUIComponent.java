/*
 * Drives the panorama capture overlay: a progress bar, a too-fast warning, two direction arrows
 * and a start or preparing message, all inflated from a view stub and placed according to device
 * orientation. Camera state entry and exit show and hide these views and open or close the capture
 * window held in mCapturing. While the window is open, each PANO_PROGRESS notification passes
 * through onUpdate into handleMosaicViewFinderInfo. That method flags fast panning and picks the
 * sweep direction on the first real movement. It then lays out the bar and arrows from static rule
 * tables keyed by orientation and direction, and advances the bar. When progress reaches the
 * computed maximum sweep, a SINGLE_TAP_UP event is dispatched through the event handler; the
 * listener is added on PANO_INIT and removed on CLOSE, ERROR or PANO_CLEANUP.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.LEFT_OF;
import static android.widget.RelativeLayout.RIGHT_OF;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.uicomponents.AbstractComponent;
import com.motorola.camera.ui.v3.widgets.PanoProgressBar;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All view fields stay null until inflateViewStub runs, so every path that touches them must come
 * after inflation, which viewStubInflationStates requests for PANO_INIT.
 */
public class PanoProgressUIComponent extends AbstractComponent implements Notifier.Listener {
    private static final String TAG = PanoProgressUIComponent.class.getSimpleName();

    // Too fast indication thresholds
    private static final float PANNING_SPEED_THRESHOLD = 2.5f;

    // The nominal panning resolution
    private static final int NOM_SWEEP_RESOLUTION = 960;

    // The nominal sweep angle
    private static final int MAX_SWEEP_ANGLE = 160;

    // Data holder class for arrow visibility
    private static class ArrowVisibility {
        public final boolean mLeftVisible;
        public final boolean mRightVisible;
        public ArrowVisibility(boolean leftVisible, boolean rightVisible) {
            mLeftVisible = leftVisible;
            mRightVisible = rightVisible;
        }
    }

    // Used for maps keys
    private static class ArrowKey {
        public final boolean mPositiveAngle;
        public final int mOrientation;
        public final Direction mDirection;
        /**
         * Key for mArrowVisibilityMap: whether the first progress was positive, the device
         * orientation in degrees, and the chosen sweep direction.
         */
        ArrowKey(boolean positiveAngle, int orientation, Direction direction) {
            mPositiveAngle = positiveAngle;
            mOrientation = orientation;
            mDirection = direction;
        }
        /**
         * Compares all three fields by value, so a key freshly built in handleMosaicViewFinderInfo
         * finds the entry stored by the static block.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ArrowKey arrowKey = (ArrowKey) o;

            return mOrientation == arrowKey.mOrientation && mPositiveAngle == arrowKey.mPositiveAngle &&
                    mDirection == arrowKey.mDirection;

        }
        @Override
        public int hashCode() {
            // Mixes the same three fields that equals compares, so equal keys hash alike; a null
            // direction contributes 0.
            int result = (mPositiveAngle ? 1 :0);
            result = 31 * result + mOrientation;
            result = 31 * result + (mDirection != null ? mDirection.hashCode() : 0);
            return result;
        }
    }

    // Params for progress bar
    private static final Map<ParamKey, CustomLayoutParams> mProgressBarParams = new HashMap<ParamKey, CustomLayoutParams>();
    // Params for error message
    private static final Map<ParamKey, CustomLayoutParams> mErrorParams = new HashMap<ParamKey, CustomLayoutParams>();
    // Params for left arrow
    private static final Map<ParamKey, CustomLayoutParams> mLeftArrowParams = new HashMap<ParamKey, CustomLayoutParams>();
    // Params for right arrow
    private static final Map<ParamKey, CustomLayoutParams> mRightArrowParams = new HashMap<ParamKey, CustomLayoutParams>();
    // Params for start message
    private static final Map<ParamKey, CustomLayoutParams> mStartMessageParams = new HashMap<ParamKey, CustomLayoutParams>();

    // Arrow visibility during first movement
    private static final Map<ArrowKey, ArrowVisibility> mArrowVisibilityMap = new HashMap<ArrowKey, ArrowVisibility>();

    /**
     * Returned by viewStubInflationStates; it holds only PANO_INIT and is wrapped unmodifiable, so
     * callers cannot alter the shared list.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> list = new ArrayList<States>();
        list.add(States.PANO_INIT);
        sInflationStates = Collections.unmodifiableList(list);

        // Progress bar layout rules; a value of 1 adds the verb alone, any other value is its anchor
        mProgressBarParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 1},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0}}));
        // Each entry gives width, height, a rotation angle for the bar's RotateLayout, and the
        // rules. Full-width entries use angle 180 and full-height entries use 270. Each key pins
        // exactly one parent edge with 1 and lists the other three with 0, so rules left by a
        // previous key are cleared. 90/HORIZONTAL repeats the 0/VERTICAL placement against the
        // right edge.
        mProgressBarParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 1}, {ALIGN_PARENT_TOP, 0}}));
        mProgressBarParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 1}, {ALIGN_PARENT_TOP, 0}}));
        mProgressBarParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 1}}));
        mProgressBarParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 1}}));
        mProgressBarParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][]{{ALIGN_PARENT_LEFT, 1}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0}}));
        mProgressBarParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][]{{ALIGN_PARENT_LEFT, 1}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0}}));
        mProgressBarParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 1},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0}}));

        // Error message layout rules
        mErrorParams.put(new ParamKey(0, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, R.id.pano_progress_sub_layout },
                            { BELOW, 0 },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        // The warning sits next to pano_progress_sub_layout on the side away from the edge the bar
        // is pinned to, and is centred on the other axis. For example, bar at the bottom gives
        // ABOVE, bar at the right gives LEFT_OF. The stored angle of 0 is never applied; the error
        // view's rotation comes from rotate and inflateViewStub.
        mErrorParams.put(new ParamKey(0, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, 0 },
                            { LEFT_OF, R.id.pano_progress_sub_layout },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mErrorParams.put(new ParamKey(90, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, 0 },
                            { LEFT_OF, R.id.pano_progress_sub_layout },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mErrorParams.put(new ParamKey(90, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, R.id.pano_progress_sub_layout },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mErrorParams.put(new ParamKey(180, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, R.id.pano_progress_sub_layout },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mErrorParams.put(new ParamKey(180, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, 0 },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_progress_sub_layout },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mErrorParams.put(new ParamKey(270, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, 0 },
                            { BELOW, 0 },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_progress_sub_layout },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mErrorParams.put(new ParamKey(270, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ ABOVE, R.id.pano_progress_sub_layout },
                            { BELOW, 0 },
                            { LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));

        // Left arrow layout rules
        mLeftArrowParams.put(new ParamKey(0, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ LEFT_OF, R.id.pano_pan_progress_bar_layout },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        // For the same key, the two arrow tables always anchor to opposite sides of
        // pano_pan_progress_bar_layout and share one angle. movePanProgressBar applies that angle
        // to each arrow's RotateLayout.
        mLeftArrowParams.put(new ParamKey(0, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, R.id.pano_pan_progress_bar_layout },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mLeftArrowParams.put(new ParamKey(90, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, R.id.pano_pan_progress_bar_layout },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mLeftArrowParams.put(new ParamKey(90, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mLeftArrowParams.put(new ParamKey(180, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mLeftArrowParams.put(new ParamKey(180, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, R.id.pano_pan_progress_bar_layout },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mLeftArrowParams.put(new ParamKey(270, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, R.id.pano_pan_progress_bar_layout },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mLeftArrowParams.put(new ParamKey(270, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ LEFT_OF, R.id.pano_pan_progress_bar_layout },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));

        // Right arrow layout rules
        mRightArrowParams.put(new ParamKey(0, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mRightArrowParams.put(new ParamKey(0, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, R.id.pano_pan_progress_bar_layout },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mRightArrowParams.put(new ParamKey(90, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, R.id.pano_pan_progress_bar_layout },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mRightArrowParams.put(new ParamKey(90, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                new int[][]{{ LEFT_OF, R.id.pano_pan_progress_bar_layout },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mRightArrowParams.put(new ParamKey(180, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                new int[][]{{ LEFT_OF, R.id.pano_pan_progress_bar_layout },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));
        mRightArrowParams.put(new ParamKey(180, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, R.id.pano_pan_progress_bar_layout },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mRightArrowParams.put(new ParamKey(270, Direction.HORIZONTAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, 0 },
                            { ABOVE, 0 },
                            { BELOW, R.id.pano_pan_progress_bar_layout },
                            { CENTER_HORIZONTAL, 1 },
                            { CENTER_VERTICAL, 0 } }));
        mRightArrowParams.put(new ParamKey(270, Direction.VERTICAL), new CustomLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                new int[][]{{ LEFT_OF, 0 },
                            { RIGHT_OF, R.id.pano_pan_progress_bar_layout },
                            { ABOVE, 0 },
                            { BELOW, 0 },
                            { CENTER_HORIZONTAL, 0 },
                            { CENTER_VERTICAL, 1 } }));

        // Start message layout rules
        mStartMessageParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 1},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0},
                                     {CENTER_HORIZONTAL, 1}, {CENTER_VERTICAL, 0}}));
        // Only HORIZONTAL keys exist because moveStartMessage always looks up with
        // Direction.HORIZONTAL. The message pins to the bottom, right, top or left parent edge for
        // 0, 90, 180 or 270 and is centred along that edge.
        mStartMessageParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 1}, {ALIGN_PARENT_TOP, 0},
                                     {CENTER_HORIZONTAL, 0}, {CENTER_VERTICAL, 1}}));
        mStartMessageParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][]{{ALIGN_PARENT_LEFT, 0}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 1},
                                     {CENTER_HORIZONTAL, 1}, {CENTER_VERTICAL, 0}}));
        mStartMessageParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                        new int[][]{{ALIGN_PARENT_LEFT, 1}, {ALIGN_PARENT_BOTTOM, 0},
                                     {ALIGN_PARENT_RIGHT, 0}, {ALIGN_PARENT_TOP, 0},
                                     {CENTER_HORIZONTAL, 0}, {CENTER_VERTICAL, 1}}));

        // Arrow visibility during first movement
        mArrowVisibilityMap.put(new ArrowKey(true, 0, Direction.HORIZONTAL), new ArrowVisibility(true, false));
        // Every entry shows exactly one arrow. At orientation 0 a positive first progress shows
        // only the left arrow and a negative one only the right. The pairing flips for
        // 90/VERTICAL, both 180 keys and 270/HORIZONTAL.
        mArrowVisibilityMap.put(new ArrowKey(false, 0, Direction.HORIZONTAL), new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(true, 0, Direction.VERTICAL) ,new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 0, Direction.VERTICAL), new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(true, 90, Direction.HORIZONTAL) ,new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 90, Direction.HORIZONTAL), new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(true, 90, Direction.VERTICAL) ,new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 90, Direction.VERTICAL), new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(true, 180, Direction.HORIZONTAL) ,new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 180, Direction.HORIZONTAL), new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(true, 180, Direction.VERTICAL) ,new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 180, Direction.VERTICAL), new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(true, 270, Direction.HORIZONTAL) ,new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 270, Direction.HORIZONTAL), new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(true, 270, Direction.VERTICAL) ,new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 270, Direction.VERTICAL), new ArrowVisibility(false, true));
    }

    // Main views
    private RotateLayout mProgressLayout;
    /**
     * Too-fast warning container, visible only while either panning rate exceeds
     * PANNING_SPEED_THRESHOLD.
     */
    private RotateLayout mErrorLayout;
    private RotateLayout mLeftArrowLayout;
    private RotateLayout mRightArrowLayout;
    private RotateLayout mMessageLayout;
    private PanoProgressBar mProgressBar;
    /**
     * Receives the progress-bar placement rules; the error layout anchors to this view's id.
     */
    private RelativeLayout mProgressSubLayout;

    // Sub-Views
    private ImageView mLeftArrow;
    /**
     * Arrow images are enabled only while the too-fast warning is showing, and disabled again when
     * it hides.
     */
    private ImageView mRightArrow;
    private TextView mMessageView;

    /**
     * Normal indicator colour and the colour used while panning too fast, both read once in
     * inflateViewStub.
     */
    private int mIndicatorColor;
    private int mIndicatorColorFast;

    /**
     * Progress magnitude that completes the capture. Recomputed by setMaxSweepAngle on
     * PANO_CAPTURE entry and again when the first movement fixes the direction; never above
     * MAX_SWEEP_ANGLE.
     */
    private int mMaxSweepAngle;
    /**
     * Gate for progress notifications. True only from PANO_CAPTURE entry until its exit or a
     * cleanup state, so updates outside capture are dropped.
     */
    private boolean mCapturing;

    public PanoProgressUIComponent(View viewStub, EventListener handler) {
        super(viewStub, handler);
    }

    // State changes
    @Override
    public void onCameraStateEntry(States newState) {
        super.onCameraStateEntry(newState);
        switch (newState) {
        case CLOSE:
        case ERROR:
        case PANO_CLEANUP:
            // The listener is removed even if the stub was never inflated. The visibility changes
            // are guarded because the view fields are still null before inflation.
            Notifier.getInstance().removeListener(Notifier.TYPE.PANO_PROGRESS, this);
            if (isViewStubInflated()) {
                mParentView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mLeftArrowLayout.setVisibility(View.GONE);
                mRightArrowLayout.setVisibility(View.GONE);
                mMessageLayout.setVisibility(View.GONE);
                mCapturing = false;
            }
            break;
        case PANO_INIT:
            // Registered in the same state that triggers inflation, so updates can arrive before
            // capture starts; mCapturing keeps them ignored until PANO_CAPTURE.
            Notifier.getInstance().addListener(Notifier.TYPE.PANO_PROGRESS, this);
            break;
        case PANO_GET_PREVIEW:
            // Reuses the start-message view for the preparing text and relies on the views having
            // been inflated at PANO_INIT.
            mMessageView.setText(R.string.dialog_panorama_preparing_panorama);
            mMessageLayout.setVisibility(View.VISIBLE);
            break;
        case PANO_CAPTURE: {
                // Resets to the waiting layout: message visible, bar and arrows hidden until
                // handleMosaicViewFinderInfo sees the first movement.
                mParentView.setVisibility(View.VISIBLE);
                mMessageLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mLeftArrowLayout.setVisibility(View.GONE);
                mRightArrowLayout.setVisibility(View.GONE);
                mMessageView.setText(R.string.dialog_panorama_start_msg);
                mProgressBar.reset();
                mProgressBar.setIndicatorWidth(20);
                // Provisional maximum that assumes a HORIZONTAL sweep; handleMosaicViewFinderInfo
                // recomputes it once the real direction is known.
                setMaxSweepAngle(Direction.HORIZONTAL);
                mProgressBar.setMaxProgress(mMaxSweepAngle);
                // Opens the capture window only after the bar has been reset and given its
                // maximum.
                mCapturing = true;
            }
            break;
        default:
            // nothing to be done
        }
    }

    @Override
    public void onCameraStateExit(States oldState) {
        super.onCameraStateExit(oldState);
        switch (oldState) {
        // Leaving capture hides the bar, warning and arrows and closes the window; the parent and
        // message layout keep their current visibility.
        case PANO_CAPTURE:
            mProgressBar.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.GONE);
            mLeftArrowLayout.setVisibility(View.GONE);
            mRightArrowLayout.setVisibility(View.GONE);
            mCapturing = false;
            break;
        case PANO_GET_PREVIEW:
            // Hides the whole overlay after the preparing message; PANO_CAPTURE entry makes the
            // parent visible again.
            mParentView.setVisibility(View.GONE);
            mMessageLayout.setVisibility(View.GONE);
            break;
        default:
            // nothing to be done
        }
    }

    // Rotation
    @Override
    public void rotate(int orientation) {
        if (Util.VERBOSE) {
            Log.v(TAG, "rotate: " + orientation);
        }
        super.rotate(orientation);
        // mViewStub is non-null until inflateViewStub clears it, so here the views do not exist
        // yet. inflateViewStub applies mOrientation itself later.
        if(mViewStub != null) {
            return;
        }
        // Only the start message, error and message layouts follow rotation here; the bar and
        // arrows keep the placement chosen at the first movement.
        moveStartMessage();
        mErrorLayout.setOrientation(orientation);
        mMessageLayout.setOrientation(orientation);
    }

    // Listener for pano progress
    @Override
    public void onUpdate(Notifier.TYPE source, Object data) {
        // The cast happens before the source check, so every notification delivered to this
        // listener must carry a Bundle.
        final Bundle bundle = (Bundle) data;
        if (source == Notifier.TYPE.PANO_PROGRESS) {
            handleMosaicViewFinderInfo(bundle);
        }
    }

    @Override
    protected void inflateViewStub() {
        mParentView = mViewStub.inflate();
        // Clearing the stub reference is how rotate tells that the views now exist.
        mViewStub = null;
        mProgressBar = (PanoProgressBar) mParentView.findViewById(R.id.pano_pan_progress_bar);
        mProgressLayout = (RotateLayout) mParentView.findViewById(R.id.pano_pan_progress_bar_layout);
        mProgressSubLayout = (RelativeLayout) mParentView.findViewById(R.id.pano_progress_sub_layout);
        Resources res = CameraApp.getInstance().getApplicationContext().getResources();
        mIndicatorColor = res.getColor(R.color.pano_progress_indication);
        mIndicatorColorFast = res.getColor(R.color.pano_progress_indication_fast);
        // Empty, done and normal indicator colours are set once; only the indicator colour changes
        // later, in the too-fast handlers.
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(res.getColor(R.color.pano_progress_done));
        mProgressBar.setIndicatorColor(mIndicatorColor);
        mMessageLayout = (RotateLayout) mParentView.findViewById(R.id.pano_pan_start_msg_layout);
        mErrorLayout = (RotateLayout) mParentView.findViewById(R.id.pano_pan_error_msg_layout);
        mMessageView = (TextView) mParentView.findViewById(R.id.pano_pan_start_msg);
        mLeftArrowLayout = (RotateLayout) mParentView.findViewById(R.id.pano_progress_left_arrow_layout);
        mRightArrowLayout = (RotateLayout) mParentView.findViewById(R.id.pano_progress_right_arrow_layout);
        mLeftArrow = (ImageView) mParentView.findViewById(R.id.pano_progress_left_arrow);
        mRightArrow = (ImageView) mParentView.findViewById(R.id.pano_progress_right_arrow);
        // Applies the current orientation to the start message, error and message layouts,
        // covering rotations that arrived before inflation.
        moveStartMessage();
        mErrorLayout.setOrientation(mOrientation);
        mMessageLayout.setOrientation(mOrientation);
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    private void handleMosaicViewFinderInfo(Bundle data) {

        // Don't process the panorama info if we are not capturing
        if (!mCapturing) {
            return;
        }

        if (Util.VERBOSE) {
            Log.v(TAG,"handleMosaicViewFinderInfo");
        }
        // A missing key reads as 0.0f through Bundle.getFloat, which counts as no movement and no
        // panning speed.
        float panningRateX = data.getFloat("panningRateX");
        float panningRateY = data.getFloat("panningRateY");
        float progressX    = data.getFloat("progressX");
        float progressY    = data.getFloat("progressY");
        if (Util.VERBOSE) {
            Log.v(TAG,"onProgress  panningRateX:"+panningRateX+", panningRateY:"+panningRateY+", progressX:"+progressX+", progressY:"+progressY);
        }

        // Magnitude on either axis is checked, so movement in either direction counts. For
        // example, panningRateX of -3.0 shows the warning, while exactly 2.5 does not.
        if (Math.abs(panningRateX) > PANNING_SPEED_THRESHOLD || Math.abs(panningRateY) > PANNING_SPEED_THRESHOLD) {
            showTooFastIndication();
        } else {
            hideTooFastIndication();
        }

        // Progress follows the dominant axis
        int progress;
        // Ties go to progressY. The float is truncated toward zero, so -12.7 becomes -12.
        if (Math.abs(progressX) > Math.abs(progressY)) {
            progress = (int) progressX;
        } else {
            progress = (int) progressY;
        }

        // Handle UI on first progress event
        if (!mProgressBar.isShown() && Math.abs(progress) > 5) {
            Direction direction;
            // At 0 and 180 a dominant X maps to VERTICAL; at 90 and 270 it maps to HORIZONTAL;
            // equal magnitudes give HORIZONTAL in every orientation. For example, orientation 0,
            // progressX -12.4, progressY 3.0 gives progress -12, VERTICAL, key (false, 0,
            // VERTICAL), and only the right arrow shown.
            if (mOrientation == 0 || mOrientation == 180) {
                direction = (Math.abs(progressX) > Math.abs(progressY)) ? Direction.VERTICAL : Direction.HORIZONTAL;
            } else {
                direction = (Math.abs(progressX) < Math.abs(progressY)) ? Direction.VERTICAL : Direction.HORIZONTAL;
            }

            ArrowVisibility visibility = mArrowVisibilityMap.get(new ArrowKey(progress > 0, mOrientation, direction));
            // Layout and the direction-specific maximum are set before the bar becomes visible.
            // Once it is shown, this block is skipped on later updates.
            movePanProgressBar(direction);
            setMaxSweepAngle(direction);
            mProgressBar.setMaxProgress(mMaxSweepAngle);
            mProgressBar.setVisibility(View.VISIBLE);
            mMessageLayout.setVisibility(View.GONE);
            mLeftArrowLayout.setVisibility(visibility.mLeftVisible ? View.VISIBLE : View.GONE);
            mRightArrowLayout.setVisibility(visibility.mRightVisible ? View.VISIBLE : View.GONE);
        }
        // Runs on every accepted update, including the first, with the signed value.
        mProgressBar.setProgress(progress);

        // Complete the capture on enough progress
        if (Math.abs(progress) >= mMaxSweepAngle) {
            mEventHandler.dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP));
        }
    }

    /**
     * Switches the indicator colour, shows the warning and enables both arrow images, whichever
     * arrow layouts are currently visible.
     */
    private void showTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColorFast);
        mErrorLayout.setVisibility(View.VISIBLE);
        mLeftArrow.setEnabled(true);
        mRightArrow.setEnabled(true);
    }

    /**
     * Exact reverse of showTooFastIndication; called on every accepted update that is not too
     * fast.
     */
    private void hideTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColor);
        mErrorLayout.setVisibility(View.GONE);
        mLeftArrow.setEnabled(false);
        mRightArrow.setEnabled(false);
    }

    private void movePanProgressBar(Direction direction) {
        if (Util.DEBUG) {
            Log.d(TAG, "movePanProgressBar orientation: " + mOrientation + " horizontal:" +
                    (direction == Direction.HORIZONTAL));
        }
        // The lookups need ParamKey to compare by value. mOrientation must be one of the four
        // table angles or the params come back null.
        ParamKey key = new ParamKey(mOrientation, direction);
        CustomLayoutParams progressParams = mProgressBarParams.get(key);
        CustomLayoutParams errorParams = mErrorParams.get(key);
        CustomLayoutParams leftArrowParams = mLeftArrowParams.get(key);
        CustomLayoutParams rightArrowParams = mRightArrowParams.get(key);

        // All four views get their new rules before requestLayout at the end, so one layout pass
        // positions them together.
        applyLayoutParams(mErrorLayout, errorParams);
        applyLayoutParams(mLeftArrowLayout, leftArrowParams);
        applyLayoutParams(mRightArrowLayout, rightArrowParams);

        // Move the camera progress bar
        applyLayoutParams(mProgressSubLayout, progressParams);
        // Table angles rotate the bar and the arrows; the error layout's angle is not applied
        // here, since its rotation follows the device through rotate.
        mProgressLayout.setOrientation(progressParams.mOrientation);
        mLeftArrowLayout.setOrientation(leftArrowParams.mOrientation);
        mRightArrowLayout.setOrientation(rightArrowParams.mOrientation);

        mProgressSubLayout.requestLayout();
    }

    private void moveStartMessage() {
        // Always uses the HORIZONTAL entry, the only kind the start-message table holds.
        CustomLayoutParams params = mStartMessageParams.get(new ParamKey(mOrientation, Direction.HORIZONTAL));
        applyLayoutParams(mMessageLayout, params);
        mMessageLayout.setOrientation(params.mOrientation);
    }

    private static void applyLayoutParams(View view, CustomLayoutParams params) {
        // Requires the view's parent to be a RelativeLayout. The existing params object is changed
        // in place and set back on the view.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layout.width = params.mWidth;
        layout.height = params.mHeight;

        // Each rule is {verb, value}; value 1 adds the verb alone, otherwise the value is the anchor
        for (int[] rule : params.mRules) {
            // addRule(verb) stores RelativeLayout.TRUE, and addRule(verb, 0) removes the rule.
            // That is why the tables list unused verbs with 0: it clears rules left from an
            // earlier orientation or direction.
            if (rule[1] == 1) {
                layout.addRule(rule[0]);
            } else {
                layout.addRule(rule[0], rule[1]);
            }
        }
        // Setting the params again makes the view lay out with the changed rules.
        view.setLayoutParams(layout);
    }

    private void setMaxSweepAngle(Direction direction) {
        // Find max sweep angle based on resolution
        PreviewSize previewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();
        int maxSweepAngle;
        // At 0 and 180 a HORIZONTAL sweep uses the preview height and a VERTICAL sweep the width;
        // at 90 and 270 the roles swap.
        if (mOrientation == 0 || mOrientation == 180) {
            maxSweepAngle = (Direction.HORIZONTAL == direction) ? previewSize.height : previewSize.width;
        } else {
            maxSweepAngle = (Direction.HORIZONTAL == direction) ? previewSize.width : previewSize.height;
        }
        // Scales 160 by 960 over the chosen dimension and caps the result at 160. For example, 720
        // gives 213, capped to 160, and 1280 gives 120. A zero dimension yields Infinity, which
        // casts to Integer.MAX_VALUE and is also capped to 160.
        maxSweepAngle = Math.min((int)(NOM_SWEEP_RESOLUTION / (float) maxSweepAngle * MAX_SWEEP_ANGLE), MAX_SWEEP_ANGLE);
        if (Util.VERBOSE) {
            Log.v(TAG, "Max sweep angle: " + maxSweepAngle);
        }
        mMaxSweepAngle = maxSweepAngle;
    }
}
