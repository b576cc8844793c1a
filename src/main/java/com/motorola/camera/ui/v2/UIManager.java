/*
 * Builds and drives the camera control UI. On the first start it inflates the controls stub and
 * sizes the root and the controls from AppSettings. It then wraps each control region in a
 * component object and keeps them in a set, so click enabling and listener registration can be
 * applied to all of them at once. Camera state callbacks map each state to a small inner handler
 * that shows, hides, enables or reconfigures components for the capture mode held in mMode. Keys,
 * touches and notifier updates become controller events, popups or toasts, and rotation is applied
 * partly at once and partly through a delayed handler message.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.motorola.camera.AppSettings;
import com.motorola.camera.BlurCheckin;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.states.StateManager;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.v2.uicomponents.AbstractUIComponent;
import com.motorola.camera.ui.v2.uicomponents.CameraView;
import com.motorola.camera.ui.v2.uicomponents.Capture;
import com.motorola.camera.ui.v2.uicomponents.CaptureCluster;
import com.motorola.camera.ui.v2.uicomponents.FocusViewComponent;
import com.motorola.camera.ui.v2.uicomponents.InfoBar;
import com.motorola.camera.ui.v2.uicomponents.PanoProgressUIComponent;
import com.motorola.camera.ui.v2.uicomponents.PanoSavingUIComponent;
import com.motorola.camera.ui.v2.uicomponents.StorageProgressBarComponent;
import com.motorola.camera.ui.v2.uicomponents.Thumbnail;
import com.motorola.camera.ui.v2.uicomponents.TimerComponent;
import com.motorola.camera.ui.v2.uicomponents.ToolbarComponent;
import com.motorola.camera.ui.v2.uicomponents.UIComponentInterface;
import com.motorola.camera.ui.v2.uicomponents.ZoomComponent;

import java.util.HashSet;

/**
 * Each component is constructed with this instance as its event listener. The root view gets this
 * instance as its touch listener, and PopupNotifier gets it as its popup listener.
 */
public class UIManager implements View.OnTouchListener, Notifier.Listener, UI, PopupNotifier.PopupListener, AbstractUIComponent.EventListener {

	protected Controller mController;
	protected ViewGroup mRootView;

	/**
	 * Application context taken from CameraApp when the object is created; used for resources and
	 * passed to the thumbnail and info bar components.
	 */
	private Context mAppContext = CameraApp.getInstance();

	private AlertPopup mAlertPopup;
	private RotateTextToast mToast;
	private UIComponentInterface mThumbnail;
	private UIComponentInterface mFocusViewComponent;
	private UIComponentInterface mAutoTimer;
	private UIComponentInterface mInfoBar;
	private UIComponentInterface mToolbarComponent;
	private UIComponentInterface mCaptureButton;
	private UIComponentInterface mCaptureCluster;
	private UIComponentInterface mStorageProgressBarComponent;
	private UIComponentInterface mZoom;
	private CameraView mCameraView;
	private UIComponentInterface mPanProgressBar;
	private UIComponentInterface mPanSavingComponent;
	private AppSettings mSettings;
	private RotateLayout mPortraitView;
	/**
	 * Holds a Configuration orientation constant (portrait or landscape), not degrees. It is set
	 * in start and orientationChanged and read by onRotationChanged.
	 */
	private int mDeviceOrientation;

	/**
	 * Capture mode from the most recent onEntry or onExit call; restoreUI, removeUI, hideAll and
	 * the state handlers read it, and it is null until the first state callback.
	 */
	private AbstractMode.CAPTURE_MODE mMode;

	/**
	 * Ensures stub inflation and component creation happen only once; later start calls go through
	 * restoreUI instead.
	 */
	private boolean mInflated = false;
	private View mInflatedViewStub;

	private FrameLayout mSnapshotBorder;
	/**
	 * UI rotation in degrees computed by onRotationChanged, kept below 360 by the modulo there;
	 * passed to components, the alert popup and toasts.
	 */
	private int mOrientation;
	/**
	 * Milliseconds to wait before the deferred part of a rotation runs.
	 */
	private static final int ROTATE_LAYOUT_DELAY = 300;
	private static final int ROTATE_LAYOUT = 1;
	private static final String TAG = "MotoCameraPhoneUI";
	private MainHandler mHandler = new MainHandler();
	/**
	 * Every component created in start is added here. Iteration order of a HashSet is unspecified,
	 * so the bulk enable, disable and register loops must not depend on component order.
	 */
	private HashSet<UIComponentInterface> mUIComponentInterfaceSet = new HashSet<UIComponentInterface>();

	/**
	 * Only stores the collaborators; no view is inflated and every component field stays null
	 * until start runs.
	 */
	public UIManager(Controller controller, ViewGroup rootView)
	{
		mController = controller;
		mRootView = rootView;
	}

	/**
	 * This UI has no view of its own to pause: the state changes drive it.
	 */
	public void pause()
	{
	}

	/**
	 * Empty like pause; state callbacks do all the UI work.
	 */
	public void resume()
	{
	}

	/**
	 * Creates the controls on the first call and restores them on later calls. Every path then
	 * disables clicks on all components, so buttons stay locked until the IDLE entry handler
	 * enables them. Listener registration comes last, after the components exist.
	 */
	public void start()
	{
		if (Util.DEBUG)
			Log.d(TAG, "ui starting");

		if (Util.DEBUG)
			CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.UI_START);
		mSettings = AppSettings.getInstance();

		if (!mInflated) {

			// inflate camera controls based on layout
			ViewStub viewStub = ((ViewStub) mRootView.findViewById(R.id.controls_stub));
			// The inflated view must be stored before updateView runs, because updateView resizes
			// it.
			mInflatedViewStub = viewStub.inflate();

			updateView();

			// ask for callbacks from rootView
			mRootView.setOnTouchListener(this);

			mPortraitView = (RotateLayout) mRootView.findViewById(R.id.rotate);
			// Stored as a Configuration constant so orientation changes and rotation events can
			// tell portrait from landscape.
			mDeviceOrientation = mAppContext.getResources().getConfiguration().orientation;

			/*
			 * landscape view has a portrait view in it. In order to keep uniform orientation events,
			 * if we are started in portrait, we rotate the portrait view(all other view elements will be
			 * rotated with it) such that they are sent 270 as if this were a portrait screen.
			 */
			if (mDeviceOrientation == Configuration.ORIENTATION_PORTRAIT)
				mPortraitView.setOrientation(270);

			// add all components

			mCaptureButton = new Capture(mRootView.findViewById(R.id.capture), this);
			// Adding the component to the set includes it in the bulk click toggling and listener
			// registration.
			mUIComponentInterfaceSet.add(mCaptureButton);

			// The cluster is told at construction whether the current settings mode is a
			// still-capture mode.
			mCaptureCluster = new CaptureCluster(mRootView.findViewById(R.id.capture_cluster), this, mSettings.getMode().isStillCapture());
			mUIComponentInterfaceSet.add(mCaptureCluster);

			mThumbnail = new Thumbnail(mAppContext, mRootView.findViewById(R.id.thumbnail), this);
			mUIComponentInterfaceSet.add(mThumbnail);

			mZoom = new ZoomComponent(mRootView.findViewById(R.id.icszoomslider_container), this);
			mUIComponentInterfaceSet.add(mZoom);

			mToolbarComponent = new ToolbarComponent(mRootView.findViewById(R.id.cameradrawer), this);
			mUIComponentInterfaceSet.add(mToolbarComponent);

			mInfoBar = new InfoBar(mAppContext, mRootView.findViewById(R.id.infobarContainer), this);
			mUIComponentInterfaceSet.add(mInfoBar);

			mCameraView = new CameraView(mRootView.findViewById(R.id.preview_window), this);
			mUIComponentInterfaceSet.add(mCameraView);

			mAutoTimer = new TimerComponent(mRootView.findViewById(R.id.autotimer_count), this);
			mUIComponentInterfaceSet.add(mAutoTimer);

			mFocusViewComponent = new FocusViewComponent(mRootView.findViewById(R.id.draw_focus_view), this);
			mUIComponentInterfaceSet.add(mFocusViewComponent);

			mStorageProgressBarComponent = new StorageProgressBarComponent(mRootView.findViewById(R.id.storage_progress_container_rotate), this);
			mUIComponentInterfaceSet.add(mStorageProgressBarComponent);
			
			mPanProgressBar =  new PanoProgressUIComponent(mRootView.findViewById(R.id.panorama_controls),this);
			mUIComponentInterfaceSet.add(mPanProgressBar);
			
			mPanSavingComponent = new PanoSavingUIComponent(mRootView.findViewById(R.id.pano_saving_layout),this);
			mUIComponentInterfaceSet.add(mPanSavingComponent);
			
			// Registers for popup callbacks (onOtherPopupShowed, onPopupDismissed,
			// onPopupDismissRequested).
			PopupNotifier.getInstance(mController.getContext()).setPopupListener(this);
			mSnapshotBorder = (FrameLayout) mRootView.findViewById(R.id.video_snapshot_border);

			if (Util.DEBUG)
				Log.d(TAG, "camera controls created");
			// Set only after every component exists, so a later start takes the restore path.
			mInflated = true;
		} else {
			// restore UI as if coming back from pause
			restoreUI();
		}
		// Locks every component; PhoneUIIdle.onEntry unlocks them.
		disableClick();

		// Service mode removes the thumbnail after the normal setup.
		if (AppSettings.getInstance().getMode().isServiceMode()) {
			// in sevice mode there is no thumbnail in UI
			disableForServiceMode();
		}
		// Mirrored by deregisterForEvents, which PhoneUIClose.onEntry calls.
		registerForEvents();
		if (Util.DEBUG)
			CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.UI_START);
		if (Util.DEBUG)
			Log.d(TAG, "registered for events");
	}

	/**
	 * Forwards the event to the controller and returns false whatever the controller does.
	 */
	public boolean dispatchEvent(Event event) {
		mController.dispatchEvent(event);
		return false;
	}

	/**
	 * VIDEO_SNAP is not registered here; the capture handler adds it only for video capture. The
	 * camera view's preview-size listener is removed in destroy, not in deregisterForEvents.
	 */
	private void registerForEvents() {
		Notifier.getInstance().addListener(Notifier.TYPE.SYSTEM_POPUP, this);
		Notifier.getInstance().addListener(Notifier.TYPE.LOCATION_SETTINGS, this);
		Notifier.getInstance().addListener(Notifier.TYPE.SHOW_TOAST, this);

		AppSettings.getInstance().registerPreviewSizeChangeListener(mCameraView);
		mController.registerForRotationEvents(this);
		for (UIComponentInterface componentInterface : mUIComponentInterfaceSet) {
			componentInterface.registerListeners();
		}
	}

	private void deregisterForEvents() {
		Notifier.getInstance().removeListener(Notifier.TYPE.SYSTEM_POPUP, this);
		Notifier.getInstance().removeListener(Notifier.TYPE.LOCATION_SETTINGS, this);
		Notifier.getInstance().removeListener(Notifier.TYPE.SHOW_TOAST, this);

		mController.deregisterForRotationEvents(this);
		for (UIComponentInterface componentInterface : mUIComponentInterfaceSet) {
			componentInterface.unregisterListeners();
		}
	}

	private void enableClick() {
		for (UIComponentInterface componentInterface : mUIComponentInterfaceSet) {
			componentInterface.enableClick();
		}
	}

	private void disableClick() {
		for (UIComponentInterface componentInterface : mUIComponentInterfaceSet) {
			componentInterface.disableClick();
		}
	}

	/**
	 * Re-shows the standard controls for mMode. Non-still modes first get the info bar's
	 * post-capture step. Service mode removes the thumbnail instead of showing it, and zoom gets
	 * its current layout params applied again.
	 */
	private void restoreUI() {
		if (!mMode.isStillCapture()) {
			mInfoBar.postCapture();
		}
		if (!mMode.isServiceMode()) {
			// in sevice mode there is no thumbnail in UI
			mThumbnail.show();
			mZoom.setComponentParams(mZoom.getLayoutParams());
		} else {
			mThumbnail.remove();
		}
		mToolbarComponent.show();
		mCaptureCluster.show();
		mInfoBar.setCaptureMode(mMode);
		mInfoBar.show();
		mCaptureButton.show();
	}

	/**
	 * Only non-still modes change anything: thumbnail removed, zoom params reapplied, toolbar
	 * hidden. Still modes leave the UI as it is.
	 */
	private void removeUI() {
		if (!mMode.isStillCapture()) {
			mThumbnail.remove();
			mZoom.setComponentParams(mZoom.getLayoutParams());
			mToolbarComponent.hide();
		}
	}

	private void disableForServiceMode() {
		mThumbnail.remove();

	}

	/**
	 * FIXME: This does not look like a class that implements just UI. This
	 * looks like a top level state maintainer
	 */

	public void onEntry(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {
		// Stored before the switch so the handler created below sees the new mode.
		mMode = mode;
		if (Util.DEBUG)
			Log.d(TAG, "received event " + state.toString() + ".onEntry for " + mode.toString());

		// A new handler object is created per call; the handlers hold no state of their own and
		// read UIManager's fields.
		AbstractPhoneUI phoneUi = null;

		switch (state) {
		case INIT:
			phoneUi = new PhoneUIInit();
			break;
		case IDLE:
			phoneUi = new PhoneUIIdle();
			break;
		case PRE_CAPTURE:
			phoneUi = new PhoneUIPreCapture();
			break;
		case CAPTURING:
			phoneUi = new PhoneUICapture();
			break;
		case POST_CAPTURE:
			phoneUi = new PhoneUIPostCapture();
			break;
		case CLOSE:
			phoneUi = new PhoneUIClose();
			break;
		// Any state other than the six listed throws instead of being ignored.
		default:
			// FIXME add meta data
			throw new UnsupportedOperationException("Recieved onExit for default state.");
		}

		if(phoneUi != null)
		{
			phoneUi.onEntry();
		}
	}

	public void onExit(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {
		// As in onEntry, the mode is stored before the exit handler runs.
		mMode = mode;
		if (Util.DEBUG)
			Log.d(TAG, "received event " + state.toString() + ".onExit for " + mode.toString());

		AbstractPhoneUI phoneUi = null;

		switch (state) {
		case INIT:
			phoneUi = new PhoneUIInit();
			break;
		case IDLE:
			phoneUi = new PhoneUIIdle();
			break;
		case PRE_CAPTURE:
			phoneUi = new PhoneUIPreCapture();
			break;
		case CAPTURING:
			phoneUi = new PhoneUICapture();
			break;
		case POST_CAPTURE:
			phoneUi = new PhoneUIPostCapture();
			break;
		case CLOSE:
			phoneUi = new PhoneUIClose();
			break;
		default:
			// FIXME add meta data
			throw new UnsupportedOperationException("Recieved onExit for default state.");
		}

		if (phoneUi != null) {
			phoneUi.onExit();
		}

	}

	/**
	 * Portrait starts add 90 to match the 270-degree preset of the rotate layout. Example:
	 * portrait, rotation 0, display_rotation 90 gives (0+90+90)%360 = 180; landscape, rotation
	 * 270, display_rotation 180 gives (270+180)%360 = 90.
	 */
	public synchronized void onRotationChanged(int rotation, int display_rotation) {

		int orientation = (mDeviceOrientation ==Configuration.ORIENTATION_PORTRAIT)? (rotation + 90):rotation;
		mOrientation = (orientation + display_rotation) % 360;

		if (Util.DEBUG)
			Log.d(TAG, "received rotatation event: " + mOrientation);

		rotateUI();

	}

	/**
	 * Zoom and info bar fade out only when they are clickable and no popup is showing; they are
	 * rotated and faded back in later by MainHandler. The other components listed here are rotated
	 * immediately.
	 */
	public void rotateUI() {

		if (!isAnyPopupShowing()) {
			if (mZoom.isClickable())
				mZoom.fadeOut();
			if (mInfoBar.isClickable())
				mInfoBar.fadeOut();
		}
		mCaptureCluster.rotate(mOrientation);
		mThumbnail.rotate(mOrientation);
		mToolbarComponent.rotate(mOrientation);
		mAutoTimer.rotate(mOrientation);
		// this needs to be handled in alert popup itself
		if (mAlertPopup != null && mAlertPopup.isShowing()) {
			mAlertPopup.dismissPopup();
			mAlertPopup.setOrientation(mOrientation);
			mAlertPopup.showPopup(mOrientation);
		}

		// Only the latest toast is kept in mToast, so only that one is reoriented.
		if (mToast != null) {
			mToast.setOrientation(mOrientation);
		}

		mPanProgressBar.rotate(mOrientation);
		
		mPanSavingComponent.rotate(mOrientation);
		// these two things needs to be moved when the device is rotating 90 or 270

		mHandler.removeMessages(ROTATE_LAYOUT);
		Message message = new Message();
		message.what = ROTATE_LAYOUT;
		message.arg1 = mOrientation;
		mHandler.sendMessageDelayed(message, ROTATE_LAYOUT_DELAY);

	}

	/**
	 * Created at field initialisation with the no-argument Handler constructor, so it is bound to
	 * the looper of the thread that constructs UIManager.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ROTATE_LAYOUT:

				// The orientation travels in arg1 rather than being read from mOrientation when
				// the message runs.
				mInfoBar.rotate(msg.arg1);
				mZoom.rotate(msg.arg1);
				mStorageProgressBarComponent.rotate(msg.arg1);

				// move infobar and zoom
				// if the device is in 360, 0 they should be in default position
				// if it is in 90 or 270 they should be in other position

				moveRequiredElements(msg.arg1);
				// Same condition as the fade-out in rotateUI, so controls hidden for a popup stay
				// hidden.
				if (!UIManager.this.isAnyPopupShowing()) {
					if (mZoom.isClickable())
						mZoom.fadeIn();
					if (mInfoBar.isClickable())
						mInfoBar.fadeIn();
				}

				break;
			}
		}

	}

	/**
	 * 0 and 180 get the landscape placement, 90 and 270 the portrait placement; any other value
	 * matches no case and nothing moves.
	 */
	private void moveRequiredElements(int orientation) {

		orientation = orientation % 360;
		// move infobar
		switch (orientation) {
		case 0:
		case 180:
			moveInfobar(false);
			moveZoom(false);
			break;
		case 90:
		case 270:
			moveInfobar(true);
			moveZoom(true);
			break;
		}
	}

	/**
	 * In RelativeLayout an anchor of 0 clears a rule. Landscape puts the info bar right of the
	 * thumbnail, portrait puts it below, and each branch clears the other rule.
	 */
	private void moveInfobar(boolean isPortrait) {
		RelativeLayout.LayoutParams infoBarParams = mInfoBar.getLayoutParams();
		if (!isPortrait) {
			infoBarParams.addRule(RelativeLayout.RIGHT_OF, mThumbnail.getContainerId());
			infoBarParams.addRule(RelativeLayout.BELOW, 0);
		} else {
			infoBarParams.addRule(RelativeLayout.RIGHT_OF, 0);
			infoBarParams.addRule(RelativeLayout.BELOW, mThumbnail.getContainerId());
		}
		mInfoBar.setComponentParams(infoBarParams);

	}

	/**
	 * Landscape places zoom between the thumbnail and the toolbar; portrait pins it to the top,
	 * centred horizontally. The one-argument addRule turns a rule on, and anchor 0 turns it off.
	 */
	private void moveZoom(boolean isPortrait) {
		RelativeLayout.LayoutParams zoomParams = mZoom.getLayoutParams();
		if (!isPortrait) {
			zoomParams.addRule(RelativeLayout.BELOW, mThumbnail.getContainerId());
			zoomParams.addRule(RelativeLayout.ABOVE, mToolbarComponent.getContainerId());
			zoomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

		} else {
			zoomParams.addRule(RelativeLayout.BELOW, 0);
			zoomParams.addRule(RelativeLayout.ABOVE, 0);
			zoomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}
		mZoom.setComponentParams(zoomParams);
	}
	/**
	 * Each handled key first calls notifyShowPopup with null on PopupNotifier. Focus and capture
	 * act only when the repeat count is 0, so holding the key does not repeat them. Volume keys
	 * return true even when zoom is off or unsupported, because handled is not cleared there.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = true;
		if (Util.DEBUG)
			Log.d(TAG, "key down: " + event.getKeyCode());
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_FOCUS:
			if (event.getRepeatCount() == 0) {
				PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
				dispatchEvent(new Event(Event.ACTION.FOCUS));
			}
			break;

		case KeyEvent.KEYCODE_MENU:
			PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
			handled = mToolbarComponent.toggleOpen();
			break;
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (event.getRepeatCount() == 0) {
				PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
				dispatchEvent(new Event(Event.ACTION.CAPTURE));
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			// Zoom is sent as a ZOOM event whose bundle key "direction" is "in" for volume up and
			// "out" for volume down.
			if (AppSettings.getInstance().isVolumeKeyZoom() && ZoomManager.getInstance().isZoomSupported()) {
				PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
				Bundle b = new Bundle();
				b.putString("direction", "in");
				dispatchEvent(new Event(Event.ACTION.ZOOM, b));
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (AppSettings.getInstance().isVolumeKeyZoom() && ZoomManager.getInstance().isZoomSupported()) {
				PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
				Bundle b = new Bundle();
				b.putString("direction", "out");
				dispatchEvent(new Event(Event.ACTION.ZOOM, b));
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * When volume-key zoom is off, releasing a volume key triggers a capture. The check-in records
	 * volume key use whatever that setting is. Back returns the toolbar's answer, and other keys
	 * return false.
	 */
	public boolean onKeyUp(int keycode, KeyEvent event) {
		if (Util.DEBUG)
			Log.d(TAG, "key up: " + event.getKeyCode());
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			BlurCheckin.getInstance().setVolumeKeyUsed();
			if (!AppSettings.getInstance().isVolumeKeyZoom()) {
				PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);
				dispatchEvent(new Event(Event.ACTION.CAPTURE));
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			handled = mToolbarComponent.onBackKeyPressed();

			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Entry stops all listeners and destroys the info bar and toolbar; the thumbnail and timer are
	 * destroyed separately in destroy.
	 */
	private class PhoneUIClose extends AbstractPhoneUI {
		void onEntry() {
			deregisterForEvents();
			mInfoBar.destroy();
			mToolbarComponent.destroy();

		}

		void onExit() {

		}
	}

	/**
	 * Entry finishes the panorama progress bar and, in non-still modes, the info bar. Exit removes
	 * the storage progress bar.
	 */
	private class PhoneUIPostCapture extends AbstractPhoneUI {
		void onEntry() {
			mPanProgressBar.postCapture();

			if (!mMode.isStillCapture()) {
				mInfoBar.postCapture();

			}
		}

		void onExit() {
			mStorageProgressBarComponent.remove();
		}
	}

	/**
	 * In panorama the capture button stays visible, because the capture handler enables it right
	 * after calling this.
	 */
	private void hideAll() {

		mThumbnail.hide();
		mToolbarComponent.hide();
		mCaptureCluster.hide();
		if (mMode != AbstractMode.CAPTURE_MODE.PANORAMA)
			mCaptureButton.hide();
		mZoom.hide();
		mInfoBar.hide();
	}

	/**
	 * removeUI runs first for every mode. Panorama hides everything but the capture button and
	 * starts pano progress. Other non-still modes enable capture, zoom and info bar, show snapshot
	 * and mute controls, and listen for VIDEO_SNAP. Any other still mode gets only removeUI.
	 */
	private class PhoneUICapture extends AbstractPhoneUI {
		void onEntry() {
			removeUI();
			if (mMode == AbstractMode.CAPTURE_MODE.PANORAMA) {				
				//disable ui
				hideAll();
				mCaptureButton.preCapture();
				mCaptureButton.enableClick();
				
				mPanProgressBar.preCapture();
			} else if (!mMode.isStillCapture()) {
				mCaptureButton.preCapture();
				mCaptureButton.enableClick();
				mZoom.enableClick();
				mInfoBar.enableClick();
				// in video capture, enable video snapshot and mute buttons
				if (AppSettings.getInstance().isVideoSnapshotSupported()) {
					((CaptureCluster) mCaptureCluster).showVideoSnapshotUI();

				}
				((CaptureCluster) mCaptureCluster).showMuteUI();
				// Time-lapse shows the mute control but keeps it disabled.
				if (mMode == AbstractMode.CAPTURE_MODE.TIMELAPSE)
					((CaptureCluster) mCaptureCluster).disableMuteUI();
				else
					((CaptureCluster) mCaptureCluster).enableMuteUI();
				Notifier.getInstance().addListener(Notifier.TYPE.VIDEO_SNAP, UIManager.this);
			}
		}

		/**
		 * Locks every component, then hides the snapshot and mute controls and the snapshot border
		 * for every mode. The cluster cast holds because start always builds mCaptureCluster as a
		 * CaptureCluster.
		 */
		void onExit() {
			disableClick();

			((CaptureCluster) mCaptureCluster).hideVideoSnapshotUI();
			((CaptureCluster) mCaptureCluster).hideMuteUI();
			mSnapshotBorder.setVisibility(View.GONE);
			mCaptureButton.postCapture();

			// remove video snapshot listener
			Notifier.getInstance().removeListener(Notifier.TYPE.VIDEO_SNAP, null);

		}
	}

	/**
	 * Timer mode hides the controls and shows the countdown while the state lasts. On exit the
	 * countdown is hidden, and non-still modes run the info bar's pre-capture step.
	 */
	private class PhoneUIPreCapture extends AbstractPhoneUI {
		void onEntry() {
			if (mMode == AbstractMode.CAPTURE_MODE.TIMER) {
				// hide all ui and show timer
				hideAll();
				mAutoTimer.show();
			}
		}

		void onExit() {
			if (mMode == AbstractMode.CAPTURE_MODE.TIMER) {
				mAutoTimer.hide();
			}
			if (!mMode.isStillCapture()) {
				mInfoBar.preCapture();
			}
		}
	}

	/**
	 * The only state handler that enables clicks on every component.
	 */
	private class PhoneUIIdle extends AbstractPhoneUI {

		void onEntry() {
			// post entry state - unlock the buttons
			enableClick();
		}

		void onExit() {
			// pre exit state - disable the buttons
			disableClick();
		}
	}

	private class PhoneUIInit extends AbstractPhoneUI {

		/**
		 * Restoring shows components, so clicks are disabled again right after.
		 */
		void onEntry() {

			restoreUI();
			// pre entry - disable buttons
			disableClick();
		}

		void onExit() {
			if (Util.DEBUG)
				Log.d(TAG, " PhoneUIInit: onExit() setting capture modes: " + mSettings.getMode());

			// The capture mode comes from the settings, not mMode. The listener check below also
			// uses the settings mode, while the thumbnail show/remove check uses mMode.
			AbstractMode.CAPTURE_MODE captureMode = mSettings.getMode();
			// UI is inflated - now we can setup capture modes
			mCaptureButton.setCaptureMode(captureMode);
			mCaptureCluster.setCaptureMode(captureMode);
			mInfoBar.setCaptureMode(captureMode);
			mPanProgressBar.setCaptureMode(captureMode);
			// then initialize for that capture mode
			mInfoBar.init();

			mZoom.show();

			// check app settings
			if (!AppSettings.getInstance().getMode().isServiceMode()) {
				// in sevice mode there is no thumbnail in UI
				((Thumbnail) mThumbnail).registerListener();
			}
			// init ui for thumbnail
			if (!mMode.isServiceMode())
				mThumbnail.show();
			else
				mThumbnail.remove();

		}
	}

	/**
	 * Each camera state gets a subclass with entry and exit actions, chosen in onEntry and onExit.
	 */
	private abstract class AbstractPhoneUI {

		abstract void onEntry();
		abstract void onExit();

	}

	/**
	 * LOCATION_SETTINGS opens the system location settings screen. SHOW_TOAST runs on the UI
	 * thread and accepts a String or an Integer; other payloads show nothing. SYSTEM_POPUP builds
	 * a new alert popup from the AlertPopupData payload and replaces mAlertPopup. VIDEO_SNAP reads
	 * the boolean "enabled".
	 */
	public void onUpdate(Notifier.TYPE type, Object bundle) {
		if (Util.DEBUG)
			Log.d(TAG, " onNotification type:" + type);

		switch (type) {
		case LOCATION_SETTINGS: {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			mController.getContext().startActivity(intent);
		}
			break;
		case SHOW_TOAST:
			mController.getContext().runOnUiThread(new Runnable() {

				public void run() {

					if (bundle instanceof String) {
						showToast((String) bundle);
					}
					if (bundle instanceof Integer) {
						showToast((Integer) bundle);
					}

				}
			});
			break;

		case SYSTEM_POPUP:

			// TODO move dialog class handling to dialogmaker
			// FIXME: fix dialog, it is is not using builder pattern properly

			AlertPopup.Builder alertBox = new AlertPopup.Builder(mController.getContext(), (ViewGroup) mRootView.findViewById(R.id.controls));
			alertBox.setAlertPopupData((AlertPopup.AlertPopupData) bundle);
			mAlertPopup = alertBox.create();
			mAlertPopup.showPopup(mOrientation);

			break;
		case VIDEO_SNAP:
			// While a snapshot is enabled the snapshot button is disabled and the border shown.
			// Otherwise the button is re-enabled if snapshots are supported, and the border
			// hidden.
			boolean enabled = ((Bundle) bundle).getBoolean("enabled");
			if (enabled) {

				((CaptureCluster) mCaptureCluster).disableVideoSnapshotUI();
				mSnapshotBorder.setVisibility(View.VISIBLE);

			} else {
				if (AppSettings.getInstance().isVideoSnapshotSupported())
					((CaptureCluster) mCaptureCluster).enableVideoSnapshotUI();
				mSnapshotBorder.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Each toast replaces mToast and starts at the current mOrientation.
	 */
	private void showToast(int message)
	{
		mToast = new RotateTextToast(mController.getContext(), (ViewGroup) mRootView.findViewById(R.id.controls), message, mOrientation);
		mToast.show();
	}
	private void showToast(String message)
	{
		mToast = new RotateTextToast(mController.getContext(), (ViewGroup) mRootView.findViewById(R.id.controls), message, mOrientation);
		mToast.show();
	}
	/**
	 * If any popup is showing, zoom, info bar and thumbnail are hidden. It then cancels this
	 * class's alert popup and returns true only if one was showing.
	 */
	public boolean onOtherPopupShowed() {
		if (isAnyPopupShowing()) {
			popupShown();
		}
		return dismissAlertPopup();

	}

	private boolean isAnyPopupShowing() {
		return PopupNotifier.getInstance(mController.getContext()).isAnyPopupShowing();
	}

	/**
	 * Controls come back only when no popup remains, so closing one of two popups changes nothing.
	 */
	public void onPopupDismissed() {
		if (!isAnyPopupShowing())
			popupDismissed();
	}

	public boolean onPopupDismissRequested() {
		return dismissAlertPopup();
	}

	/**
	 * Checks only this class's alert popup, unlike isAnyPopupShowing, which asks PopupNotifier.
	 */
	public boolean isPopupShowing() {
		boolean handled = false;
		if (mAlertPopup != null && mAlertPopup.isShowing())
			handled = true;
		return handled;
	}

	private boolean dismissAlertPopup() {
		boolean handled = false;
		if (mAlertPopup != null && mAlertPopup.isShowing()) {
			mAlertPopup.cancel();
			handled = true;
		}
		return handled;
	}

	/**
	 * In service mode the thumbnail is left alone, since it has been removed there.
	 */
	private void popupShown() {
		mZoom.hide();
		mInfoBar.hide();
		if (!AppSettings.getInstance().getMode().isServiceMode()) {

			mThumbnail.hide();
		}
	}

	private void popupDismissed() {

		mZoom.show();
		mInfoBar.show();
		if (!AppSettings.getInstance().getMode().isServiceMode()) {

			mThumbnail.show();
		}
	}

	/**
	 * destroy views and release resources
	 */
	public void destroy() {
		mThumbnail.destroy();
		mAutoTimer.destroy();
		AppSettings.getInstance().unregisterPreviewSizeChangeListener(mCameraView);
	}

	/**
	 * Before start the rotate layout is null, so the call is ignored. Landscape sets the rotate
	 * layout to 0 and anything else to 270, matching the preset in start; the views are then
	 * resized.
	 */
	public void orientationChanged(int device_orientation)
	{
		if(mPortraitView != null)
		{
			mDeviceOrientation = device_orientation;
			mPortraitView.setOrientation((device_orientation==Configuration.ORIENTATION_LANDSCAPE)?0:270);
			updateView();
		}

	}

	// on touch listener
	public boolean onTouch(View v, MotionEvent event) {

		// PopupNotifier gets the touch first; the camera view sees it only when that call returns
		// false.
		boolean handled = PopupNotifier.getInstance(mController.getContext()).notifyShowPopup(null);

		if(!handled)
			handled = mCameraView.dispatchTouchEvent(event);
		return handled;

	}

	/**
	 * The root is sized to the raw size and the inflated controls to the display size, both from
	 * AppSettings; mInflatedViewStub must already be set.
	 */
	private void updateView()
	{
		ViewGroup.LayoutParams layoutParam = mRootView.getLayoutParams();
		layoutParam.width = AppSettings.getInstance().getRawSize().x;
		layoutParam.height = AppSettings.getInstance().getRawSize().y;
		mRootView.requestLayout();

		ViewGroup.LayoutParams viewParam = mInflatedViewStub.getLayoutParams();
		viewParam.width = AppSettings.getInstance().getDisplaySize().x;
		viewParam.height = AppSettings.getInstance().getDisplaySize().y;
		mInflatedViewStub.requestLayout();
	}

	/**
	 * Refreshes the thumbnail when the window regains focus.
	 */
	public void windowHasFocus()
	{
		mThumbnail.update();
	}

}
