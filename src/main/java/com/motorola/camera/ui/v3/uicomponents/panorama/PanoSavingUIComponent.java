/*
 * Shows the panorama saving screen (a progress bar, a message, a cancel button and the captured
 * preview image) from a view stub that is inflated in the PANO_INIT camera state. Camera state
 * callbacks register and unregister this component with Notifier, show the UI when saving starts
 * and remove it on cleanup, close or error. Notifier updates feed in the pan direction, the
 * preview bitmap and the save percentage. On each layout refresh, the current orientation and
 * direction pick one entry from each of three static tables. applyLayoutParams copies that entry's
 * size and RelativeLayout rules onto the matching view, and its rotation goes to a RotateLayout.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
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
 * A ViewStub holding the Panorama saving UI (Progress and Review container)
 */
public class PanoSavingUIComponent extends AbstractComponent implements Notifier.Listener {

    /**
     * Log tag, the simple class name; verbose logging is gated on Util.VERBOSE.
     */
    private static final String TAG = PanoSavingUIComponent.class.getSimpleName();

    // Pano UI views
    private RotateLayout mProgressLayout;
    private RotateLayout mMessageLayout;
    private RotateLayout mPreviewImageLayout;
    private ImageView mCancelButton;
    /**
     * Receives the size and rules from the progress table, while mProgressLayout receives the
     * rotation from the same entry.
     */
    private RelativeLayout mProgressSubLayout;

    /**
     * Holds the mosaic bitmap delivered with PANO_PREVIEW; it is turned through
     * mPreviewImageLayout rather than rotated itself.
     */
    private ImageView mPreviewImage;
    private PanoProgressBar mProgressBar;

    /**
     * Recomputed on every PANO_PROGRESS update and, together with mOrientation, forms the key into
     * all three tables. It starts as HORIZONTAL, so a layout applied before any progress update
     * uses the HORIZONTAL entries.
     */
    private Direction mDirection = Direction.HORIZONTAL;

    /**
     * Static and shared by every instance, filled once in the static block with eight entries:
     * orientations 0, 90, 180 and 270, each with both directions. The entry for (o, VERTICAL)
     * equals the one for (o + 90 mod 360, HORIZONTAL). For example, (0, VERTICAL) and (90,
     * HORIZONTAL) are both WRAP_CONTENT by MATCH_PARENT, rotated 90 and aligned to the parent's
     * right.
     */
    private static final Map<ParamKey, CustomLayoutParams> mProgressBarParams =
            new HashMap<ParamKey, CustomLayoutParams>();

    /**
     * Places the message layout. For example, both directions at orientation 0 put it at the
     * parent's top, centred horizontally, with no rotation. (90, HORIZONTAL) rotates it 90 and
     * puts it on the left edge, centred vertically.
     */
    private static final Map<ParamKey, CustomLayoutParams> mMessageParams =
            new HashMap<ParamKey, CustomLayoutParams>();

    /**
     * Places the cancel button next to the view whose id is pano_saving_progress_bar_layout. Each
     * entry sets exactly one of RIGHT_OF, LEFT_OF, ABOVE or BELOW to that id and gives the other
     * three the value 0.
     */
    private static final Map<ParamKey, CustomLayoutParams> mCancelParams =
            new HashMap<ParamKey, CustomLayoutParams>();

    /**
     * Orientation the preview was captured at, read from the preview bundle; it stays 0 until the
     * first PANO_PREVIEW update arrives.
     */
    private int mCapturedOrientation;

    /**
     * States handed back through viewStubInflationStates; the list holds only PANO_INIT and is
     * wrapped as unmodifiable, so callers cannot change it.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> aList = new ArrayList<States>();
        aList.add(States.PANO_INIT);

        sInflationStates = Collections.unmodifiableList(aList);
    }

    static {
        // Progress Bar
        mProgressBarParams.put(
                new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));

        // Every rule array lists all four ALIGN_PARENT verbs, with 1 for the one wanted and 0 for
        // the rest. applyLayoutParams edits the view's existing params, so a 0 is what clears the
        // edge rule left behind by a previous orientation.
        mProgressBarParams.put(
                new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 90, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 1},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));

        mProgressBarParams.put(
                new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 90, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 1},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));

        mProgressBarParams.put(
                new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 180, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 1}}));

        mProgressBarParams.put(
                new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 180, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 1}}));

        mProgressBarParams.put(
                new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 270, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));

        mProgressBarParams.put(
                new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 270, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));

        mProgressBarParams.put(
                new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][] {
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}}));


        // Message Layout
        mMessageParams.put(
                new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0} }));

        // Lists the same six verbs as every message entry so that each call overwrites all of
        // them. At orientation 0 this entry matches the HORIZONTAL one, so direction does not move
        // the message there.
        mMessageParams.put(
                new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0} }));

        mMessageParams.put(
                new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 1},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}}));

        mMessageParams.put(
                new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}        }));

        mMessageParams.put(
                new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 180, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}        }));

        mMessageParams.put(
                new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 180, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}        }));

        mMessageParams.put(
                new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 270, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 1},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}        }));

        mMessageParams.put(
                new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 270, new int[][]{
                                {RelativeLayout.ALIGN_PARENT_TOP, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}        }));


        // Pano preview cancel button
        mCancelParams.put(
                new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][]{
                                {RelativeLayout.RIGHT_OF, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1},
                                {RelativeLayout.CENTER_HORIZONTAL, 0} }));

        // At orientation 0 the direction changes where the button goes: it sits to the right of
        // the progress layout and is centred vertically for HORIZONTAL, but below it and centred
        // horizontally for VERTICAL.
        mCancelParams.put(
                new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.CENTER_VERTICAL, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1} }));

        mCancelParams.put(
                new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1} }));

        mCancelParams.put(
                new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1},
                                {RelativeLayout.CENTER_HORIZONTAL, 0} }));

        mCancelParams.put(
                new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1},
                                {RelativeLayout.CENTER_HORIZONTAL, 0} }));

        mCancelParams.put(
                new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1} }));

        mCancelParams.put(
                new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.CENTER_VERTICAL, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1} }));

        mCancelParams.put(
                new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 90, new int[][]{
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.LEFT_OF, R.id.pano_saving_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1},
                                {RelativeLayout.CENTER_HORIZONTAL, 0} }));
    }

    /**
     * Constructor for PanoSavingUIComponent
     *
     * @param parentView The passed in parent view
     * @param eventHandler The event handler
     */
    public PanoSavingUIComponent(View parentView, EventListener eventHandler) {
        // Passes both arguments straight to AbstractComponent; views are looked up only later, in
        // inflateViewStub.
        super(parentView, eventHandler);
    }

    /**
     * Calls the base rotate first, then refreshes the layout only when inflated, since mViewStub
     * becomes null after inflation. Before that the views are still null; inflateViewStub calls
     * updateLayout itself, so the orientation is applied then.
     */
    @Override
    public void rotate(int orientation) {
        if (Util.VERBOSE) Log.v(TAG, "rotate: " + orientation);

        super.rotate(orientation);
        if (mViewStub != null) {
            return;
        }
        updateLayout();
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        switch (state) {
        case PANO_INIT:
            // These three registrations are undone together in the PANO_CLEANUP, CLOSE and ERROR
            // case, which keeps additions and removals paired.
            Notifier.getInstance().addListener(Notifier.TYPE.PANO_PREVIEW, this);
            Notifier.getInstance().addListener(Notifier.TYPE.PANO_PROGRESS, this);
            Notifier.getInstance().addListener(Notifier.TYPE.PANO_SAVING_PROGRESS, this);
            break;
        case PANO_SAVING:
            // Resets the bar before showing it so the fill does not start from a value left by an
            // earlier save. mProgressBar is assigned only in inflateViewStub, so the stub must
            // already be inflated when this state is entered.
            mProgressBar.reset();
            show();
            break;
        // remove the saving UI if it is already inflated
        case PANO_CLEANUP:
        case CLOSE:
        case ERROR:
            // Unregisters whether or not the stub was inflated, so no later update reaches views
            // that have been removed.
            Notifier.getInstance().removeListener(Notifier.TYPE.PANO_PREVIEW, this);
            Notifier.getInstance().removeListener(Notifier.TYPE.PANO_PROGRESS, this);
            Notifier.getInstance().removeListener(Notifier.TYPE.PANO_SAVING_PROGRESS, this);

            // Removal and the bar reset happen only when inflated, because mProgressBar is null
            // before inflation.
            if (isViewStubInflated()) {
                remove();

                mProgressBar.reset();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);

        switch (state) {
        // Leaving PANO_START_PREVIEW takes the saving UI down.
        case PANO_START_PREVIEW:
            remove();
            break;
        default:
            break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        switch (type) {
        case PANO_PROGRESS:
            {
                // The bundle carries "progressX" and "progressY" floats. Only mDirection changes
                // here; the new direction takes effect at the next updateLayout, triggered by a
                // preview update or a rotation.
                Bundle extras = (Bundle) data;
                float dx = extras.getFloat("progressX");
                float dy = extras.getFloat("progressY");
                // The comparison flips between the two orientation groups. For example, with dx =
                // 5 and dy = 1, orientation 0 gives |5| > |1|, so VERTICAL, while orientation 90
                // gives |5| < |1| as false, so HORIZONTAL.
                if(mOrientation == 0 || mOrientation == 180) {
                    mDirection = Math.abs(dx) > Math.abs(dy) ? Direction.VERTICAL
                            : Direction.HORIZONTAL;
                } else {
                    mDirection = Math.abs(dx) < Math.abs(dy) ? Direction.VERTICAL
                            : Direction.HORIZONTAL;
                }
            }
            break;
        case PANO_PREVIEW:
            // Stores the new captured orientation and bitmap first, so that updateLayout places
            // everything using them and the latest mDirection.
            handleMosaicPreviewImage((Bundle) data);
            updateLayout();
            break;
        case PANO_SAVING_PROGRESS:
            // The value is an Integer percentage, measured against the maximum of 100 set when the
            // bar was inflated.
            mProgressBar.setProgress((Integer)data);
            break;
        default:
            break;
        }
    }

    @Override
    protected void inflateViewStub() {
        // The inflated view replaces mParentView, so the findViewById calls below search it.
        // Clearing mViewStub is the inflated marker that rotate checks.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        // Setup Progress UI
        mProgressBar = (PanoProgressBar)mParentView.findViewById(R.id.pano_saving_progress_bar);
        mProgressLayout = (RotateLayout)mParentView.findViewById(
                R.id.pano_saving_progress_bar_layout);
        mProgressSubLayout = (RelativeLayout)mParentView.findViewById(
                R.id.pano_saving_sub_layout);

        mMessageLayout = (RotateLayout)mParentView.findViewById(R.id.pano_saving_msg_layout);
        mPreviewImageLayout = (RotateLayout)mParentView.findViewById(
                R.id.pano_saving_image_rotate_layout);
        mPreviewImage = (ImageView) mParentView.findViewById(R.id.pano_saving_preview_image);
        mCancelButton = (ImageView) mParentView.findViewById(R.id.pano_review_cancel_button);
        // Tapping cancel dispatches REVIEW_CANCEL to the component's event handler; this method
        // handles no other action for the button.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventHandler.dispatchEvent(
                        new Event(Event.ACTION.REVIEW_CANCEL));
            }
        });

        // Colours come from the application's resources. The maximum of 100 matches the
        // percentages delivered by PANO_SAVING_PROGRESS, and the indicator is 20 wide.
        Resources res = CameraApp.getInstance().getResources();
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(res.getColor(R.color.pano_progress_done));
        mProgressBar.setIndicatorColor(res.getColor(R.color.pano_progress_indication));
        mProgressBar.setIndicatorWidth(20);
        mProgressBar.setMaxProgress(100);

        // Applies the current orientation and direction right away, since rotate calls made before
        // inflation returned without touching any view.
        updateLayout();
    }

    @Override
    protected List<States> viewStubInflationStates() {
        // Returns the shared unmodifiable list built in the static block.
        return sInflationStates;
    }

    /**
     * Reads the int "orientation" and the parcelable "preview" from the bundle; the bitmap is
     * shown as is.
     */
    private void handleMosaicPreviewImage(Bundle data) {
        mCapturedOrientation = data.getInt("orientation");

        if (Util.VERBOSE) Log.v(TAG, "mOrientation: " + mOrientation + ", captured orientation: " + mCapturedOrientation);

        mPreviewImage.setImageBitmap(data.getParcelable("preview"));

        // Turns the image by the current orientation plus the part of a full turn the capture
        // orientation leaves. For example, current 90 with captured 270 gives 90 + 90 = 180, and
        // current 0 with captured 0 gives 360.
        mPreviewImageLayout.setOrientation(mOrientation + (360 - mCapturedOrientation));
    }

    /**
     * Update the layout (View Group) of progress, message and cancel button.
     */
    public void updateLayout() {
        // Builds fresh keys on every call, so a lookup finds an entry only if ParamKey compares by
        // its orientation and direction. mOrientation must be 0, 90, 180 or 270, the only
        // orientations with entries.
        CustomLayoutParams progressParams =
                mProgressBarParams.get(new ParamKey(mOrientation, mDirection));
        CustomLayoutParams messageParams =
                mMessageParams.get(new ParamKey(mOrientation, mDirection));
        CustomLayoutParams cancelParams =
                mCancelParams.get(new ParamKey(mOrientation, mDirection));

        // The size and rules go to the sub layout, while the rotation from the same entry goes to
        // the enclosing RotateLayout.
        applyLayoutParams(mProgressSubLayout, progressParams);
        mProgressLayout.setOrientation(progressParams.mOrientation);

        applyLayoutParams(mMessageLayout, messageParams);
        // The message layout takes both the size and rules and its own rotation from the message
        // entry.
        mMessageLayout.setOrientation(messageParams.mOrientation);

        // The cancel button takes only size and rules; its anchor rules refer to the progress
        // layout positioned just above.
        applyLayoutParams(mCancelButton, cancelParams);

        // Repeats the preview rotation formula so that a device rotation after the preview arrives
        // keeps the image turned consistently with mCapturedOrientation.
        mPreviewImageLayout.setOrientation(mOrientation + (360 - mCapturedOrientation));
    }

    /**
     * Edits the view's current params in place rather than building new ones, which is why every
     * rule table has to zero the verbs it does not want. The cast requires the view to sit in a
     * RelativeLayout. setLayoutParams at the end makes the parent lay out again.
     */
    private static void applyLayoutParams(View view, CustomLayoutParams layoutParams) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)view.getLayoutParams();

        params.width = layoutParams.mWidth;
        params.height = layoutParams.mHeight;
        // a subject of 1 sets the rule as a boolean, anything else uses it as anchor/value
        for(int[] rule : layoutParams.mRules) {
            // A value of 0 passed to addRule leaves the verb unset in RelativeLayout, which is how
            // each table clears a rule kept from an earlier call.
            if(rule[1] == 1) {
                params.addRule(rule[0]);
            } else {
                params.addRule(rule[0], rule[1]);
            }
        }
        view.setLayoutParams(params);
    }
}
