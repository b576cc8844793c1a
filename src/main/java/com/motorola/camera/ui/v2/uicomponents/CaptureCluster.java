/*
 * Wires the capture screen's mute, video-snapshot, camera/camcorder switch and front/back buttons
 * to click and touch handlers that turn user actions into Events sent through mEventHandler. A
 * control counts as enabled when it is clickable and has no mDisabledFilter tint; enableClick,
 * disableClick and the show/hide methods flip both together. The camera/camcorder cluster stays
 * disabled whenever mMode is in service mode. setCaptureMode syncs the switch without echoing an
 * event back. Touches on the front/back button, the cluster and the switch pass through onTouch
 * first, where PopupNotifier can swallow a whole gesture.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Event;
import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.R;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v2.PopupNotifier;
import com.motorola.camera.ui.v2.RotateAnimate;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

public class CaptureCluster extends AbstractUIComponent  implements View.OnClickListener,View.OnTouchListener {
    private final String TAG = "CaptureCluster";

    // Views
    private ImageView mVideoSnapshot;
    private RotateImageView mMuteButton;
    private RotateAnimate mCameraCamcorderWrapper;
    private Switch mCameraCamcorderSwitch;
    private ImageView mIcCamera;
    private ImageView mIcVideo;
    private RotateImageView mFrontBackButton;
    private RelativeLayout mCameraCamcorderCluster;
    /**
     * Set once in the constructor from the camera count, and checked again in enableClick so the
     * front/back button is never re-enabled on a single-camera device.
     */
    private boolean mIsToggleAllowed = false;
    /**
     * Latched true once PopupNotifier has handled a touch, so the rest of that gesture is consumed
     * too; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private volatile boolean mResult;

    public CaptureCluster(View parent, EventListener handler, boolean fullScreen) {
        super(parent, handler);

        // Get controls
        mVideoSnapshot = (ImageView)parent.findViewById(R.id.video_snapshot);
        mVideoSnapshot.setOnClickListener(this);

        mMuteButton = (RotateImageView)parent.findViewById(R.id.mute);
        mMuteButton.setOnClickListener(this);
        // Selected means audio is on: onClick sends mute=false while the button is selected, so
        // the initial state is unmuted.
        mMuteButton.setSelected(true);

        mIcCamera = (ImageView)parent.findViewById(R.id.switch_ic_camera);
        mIcVideo = (ImageView)parent.findViewById(R.id.switch_ic_video);

        mCameraCamcorderSwitch = (Switch)parent.findViewById(R.id.switch_button);
        // Checked means camcorder (see mListener), so a full-screen start begins unchecked; the
        // listener is attached afterwards, so this initial state dispatches no event.
        mCameraCamcorderSwitch.setChecked(!fullScreen);
        mCameraCamcorderSwitch.setOnCheckedChangeListener(mListener);

        mCameraCamcorderCluster = (RelativeLayout)parent.findViewById(R.id.switch_camera_camcorder);
        // The icons must already be looked up here, because disabling tints both of them;
        // enableClick re-enables the cluster later.
        enableCameraCamcorderCluster(false);
        mCameraCamcorderCluster.setOnClickListener(this);
        // Clicks on the parent also reach onClick, where an id outside the four cases falls to the
        // default branch.
        parent.setOnClickListener(this);

        mCameraCamcorderWrapper = new RotateAnimate(mCameraCamcorderCluster);

        mFrontBackButton = (RotateImageView)parent.findViewById(R.id.switch_front_back);
        mFrontBackButton.setActivated(true);
        mFrontBackButton.setOnClickListener(this);

        // With zero or one camera the front/back button is made unclickable and tinted for the
        // component's lifetime.
        int numOfCameras = AppSettings.getInstance().getNumOfCameras();
        if (numOfCameras <= 1) {
            mIsToggleAllowed = false;
        } else {
            mIsToggleAllowed = true;
        }

        if (mIsToggleAllowed == false) {
            mFrontBackButton.setClickable(false);
            mFrontBackButton.setColorFilter(mDisabledFilter);
        }
        mFrontBackButton.setOnTouchListener(this);
        mCameraCamcorderCluster.setOnTouchListener(this);
        mCameraCamcorderSwitch.setOnTouchListener(this);
    }

    /**
     * Re-enables the snapshot button and shows it in place of the front/back button;
     * hideVideoSnapshotUI only swaps visibility back and leaves enablement as is.
     */
    public void showVideoSnapshotUI() {
        enableVideoSnapshotUI();
        mVideoSnapshot.setVisibility(View.VISIBLE);
        mFrontBackButton.setVisibility(View.INVISIBLE);
    }

    public void hideVideoSnapshotUI() {
        mVideoSnapshot.setVisibility(View.INVISIBLE);
        mFrontBackButton.setVisibility(View.VISIBLE);
    }

    public void showMuteUI() {
        mMuteButton.setVisibility(View.VISIBLE);
        mMuteButton.setSelected(true);
        // The mute button takes the place of the camera/camcorder cluster, which is hidden through
        // its RotateAnimate wrapper.
        mCameraCamcorderWrapper.hide();
    }

    public void hideMuteUI() {
        mMuteButton.setVisibility(View.INVISIBLE);

        mCameraCamcorderWrapper.show();
        if(!mMode.isServiceMode()) {
            // In case, the intent is not service mode, disable the clicking camera camcorder
            // cluster.
            enableCameraCamcorderCluster(false);
        }
    }

    public void disableMuteUI() {
        mMuteButton.setClickable(false);
        mMuteButton.setSelected(false);
        mMuteButton.setColorFilter(mDisabledFilter);
    }

    public void enableMuteUI() {
        mMuteButton.setClickable(true);
        mMuteButton.setSelected(true);
        mMuteButton.setColorFilter(null);
    }

    public void disableVideoSnapshotUI() {
        mVideoSnapshot.setClickable(false);
        mVideoSnapshot.setColorFilter(mDisabledFilter);
    }

    public void enableVideoSnapshotUI() {
        mVideoSnapshot.setClickable(true);
        mVideoSnapshot.setColorFilter(null);
    }

    /**
     * Greys the inactive side: checked (camcorder) tints the camera icon, unchecked tints the
     * video icon.
     */
    private void updateSwitchIcons(boolean isChecked) {
        mIcCamera.setColorFilter((isChecked) ? mDisabledFilter : null);
        mIcVideo.setColorFilter((isChecked) ? null : mDisabledFilter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.mute:
            // Selection is flipped first and the mute flag is derived from it, e.g. selected true
            // → click → false → setAudioMute(true).
            mMuteButton.setSelected(!mMuteButton.isSelected());
            setAudioMute(mMuteButton.isSelected() ? false : true );
            break;
        case R.id.switch_camera_camcorder:
            // toggle() fires mListener, so clicking the cluster has the same effect as tapping the
            // switch.
            mCameraCamcorderSwitch.toggle();
            break;
        case R.id.switch_front_back:
            mEventHandler.dispatchEvent(new Event(Event.ACTION.FRONT_BACK_SWITCH));
            break;
        case R.id.video_snapshot:
            mEventHandler.dispatchEvent(new Event(Event.ACTION.CAPTURE_VIDEO_SNAPSHOT));
            break;
        default:
            break;
        }
    }

    /* Sets Audio Mute on/off
     * @param flag
     */
    private void setAudioMute(boolean flag) {
        // The flag travels under the "value" key; true requests mute.
        Bundle bundle = new Bundle();
        bundle.putBoolean("value", flag);
        mEventHandler.dispatchEvent(new Event(Event.ACTION.MUTE_TOGGLE, bundle));
    }

    /**
     * Enabling restores icon tints to match the switch state; disabling greys both icons whatever
     * the switch shows.
     */
    private void enableCameraCamcorderCluster(boolean enable) {
        if (enable) {
            mCameraCamcorderCluster.setClickable(true);
            mCameraCamcorderSwitch.setClickable(true);
            updateSwitchIcons(mCameraCamcorderSwitch.isChecked());
        } else {
            mCameraCamcorderCluster.setClickable(false);
            mCameraCamcorderSwitch.setClickable(false);
            mIcCamera.setColorFilter(mDisabledFilter);
            mIcVideo.setColorFilter(mDisabledFilter);
        }
    }

    @Override
    public void rotate(int orientation) {
        // rotate all relevant components
        if (mMuteButton != null) {
            mMuteButton.setOrientation(orientation);
        }
        mFrontBackButton.setOrientation(orientation);
        mCameraCamcorderWrapper.rotate(orientation);
    }

    @Override
    public void enableClick() {
        // The cluster is enabled only outside service mode, and the front/back button only when
        // more than one camera exists.
        enableCameraCamcorderCluster(!mMode.isServiceMode());
        if(mIsToggleAllowed == true) {
            mFrontBackButton.setClickable(true);
            mFrontBackButton.setColorFilter(null);
        }
    }

    @Override
    public void disableClick() {
        enableCameraCamcorderCluster(false);
        mFrontBackButton.setClickable(false);
        mFrontBackButton.setColorFilter(mDisabledFilter);
    }

    /**
     * Updates the icons, then maps checked to CAMCORDER and unchecked to SINGLESHOT.
     */
    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSwitchIcons(isChecked);
            if (isChecked) {
                mEventHandler.dispatchEvent(new Event(Event.ACTION.CAMERA_CAMCORDER_SWITCH, AbstractMode.CAPTURE_MODE.CAMCORDER));
            } else {
               mEventHandler.dispatchEvent(new Event(Event.ACTION.CAMERA_CAMCORDER_SWITCH, AbstractMode.CAPTURE_MODE.SINGLESHOT));
            }
        }
    };

    @Override
    public void setCaptureMode(AbstractMode.CAPTURE_MODE mode) {
        super.setCaptureMode(mode);
        // The listener is detached so this programmatic change does not dispatch
        // CAMERA_CAMCORDER_SWITCH back; still capture ends up unchecked, video checked, and the
        // icon tints are left unchanged.
        mCameraCamcorderSwitch.setOnCheckedChangeListener(null);
        mCameraCamcorderSwitch.setChecked(!mMode.isStillCapture());
        mCameraCamcorderSwitch.setOnCheckedChangeListener(mListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event. For example, DOWN with the popup shown gives true and
        // latches mResult, MOVE is consumed, and UP is consumed and clears the latch; with no
        // popup, false lets the view handle the touch normally.
        int action = event.getAction();
        boolean result;
        if (mResult == false) {
            result = PopupNotifier.getInstance(mParentView.getContext()).notifyShowPopup(null);
            if (result) {
                mResult = true;
            }
        } else {
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                mResult = false;
            }
            result = true;
        }
        return result;
    }

    @Override
    public void registerListeners() {
        // Registration makes onPreferenceGroupChanged run on preference changes until
        // unregisterListeners.
        AppSettings.getInstance().addOnPreferenceChangeListener(this);
    }

    @Override
    public void unregisterListeners() {
        AppSettings.getInstance().removeOnPreferenceChangeListener(this);
    }

    @Override
    public void onPreferenceGroupChanged(PreferenceGroup prefGroup, String[] keys) {
        // The changed keys are ignored; with more than one camera the front camera deactivates the
        // button and any other facing activates it, the same as the constructor's default.
        int numOfCameras = AppSettings.getInstance().getNumOfCameras();
        int cameraFacing = AppSettings.getInstance().getCameraFacing();
        if (numOfCameras <= 1) {
            return;
        }
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mFrontBackButton.setActivated(false);
        } else {
            mFrontBackButton.setActivated(true);
        }
    }
}
