package com.motorola.camera.fsm;

/**
 * Contract each fsm state implements. handleEvent is asked first: returning true stops the fsm
 * from processing the event itself, so a state that returns true for an event it does not act on
 * swallows that event entirely. loadTransitionPaths is given the fsm and sets the normal allowed
 * paths. loadTransitions takes no arguments and sets per-event transitions. Per the EVENTS doc,
 * any transition not explicitly ignored counts as a valid action, so error transitions that must
 * not fire have to be excluded.
 */
public interface IState {
	/**
	 * Handle additional state transitions not covered by the base state machine
	 * 
	 * @param cameraFsm
	 *            - fsm class
	 * @param event
	 *            - fsm event
	 * @param data
	 *            - passed with event
	 * 
	 * @return true if event handled and should not be processed by fsm.
	 *         Otherwise, false.
	 */
	public boolean handleEvent(CameraFSM cameraFsm, EVENTS event, Object data);

	/**
	 * Load all normal allowed state transitions. Called by the state machine.
	 */
	public void loadTransitionPaths(CameraFSM cameraFsm);

	/**
	 * Loads all event transitions. Transitions are valid for all unignored
	 * states unless explicitly specified.
	 */
	public void loadTransitions();

	/**
	 * Return the state's required actions class. This class should contains
	 * definitions for the required state handling methods.
	 * 
	 * @return class containing methods required by state
	 */
	public Class requiredActions();
	
	/**
	 * Indicates the return code of the event.
	 */
	public static final String EVENT_TAG = "EVENT";

	/**
	 * States define the axis from which transitions are made. An unignored
	 * state transition is a valid action (that is, non-null). Therefore, it's
	 * critical to ensure that any error transitions that should be ignored are
	 * explicitly excluded.
	 */
	static enum EVENTS {
		/**
		 * Used to indicate auto-advance is complete (video or snapshot review)
		 */
		AUTO_ADVANCE_COMPLETE,
		/**
		 * Used to indicate the activity orientation changed.
		 */
		ACTIVITY_ORIENTATION_CHANGE,
		/**
		 * Used to indicate activity is preparing to pause
		 */
		ACTIVITY_PAUSE,

		/**
		 * Used to start AlwaysAwareService
		 */
		ALWAYS_AWARE,

		/**
		 * Used to indicate that an AA loop is complete and PANO_VIEWER is ready
		 * for an updated panorama
		 */
		ALWAYS_AWARE_COMPLETE,

		/**
		 * Used to connect to Wifi from always aware
		 */
		ALWAYS_AWARE_CONNECT_WIFI,

		/**
		 * Used if AA was started from the lock screen and the UI needs to be
		 * shown over the lock screen
		 */
		ALWAYS_AWARE_OVERLAY,
		/**
		 * Back button was pressed.
		 */
		BACK_KEY,

		/**
		 * Battery level is low
		 */
		BATTERY_LOW,
		/**
		 * Used to indicate background processing has complete
		 */
		BG_PROC_COMPLETE,

		/**
		 * Used to indicate bounce processing has completed
		 */
		BOUNCE_COMPLETE,

		/**
		 * Used to bounce wheel to the right
		 */
		BOUNCE_GALLERY_TAB,

		/**
		 * Used to bounce wheel to the left
		 */
		BOUNCE_SETTING_TAB,

		/**
		 * Used to indicate capture is cancelled before it has started
		 */
		CANCEL_CAPTURE,
		/**
		 * Used to indicate app is getting closed
		 */
		CLOSE_APP,
		/**
		 * Used when in the process of shutting down to indicate shutdown is
		 * complete.
		 */
		CLOSE_COMPLETE,
		/**
		 * Used to launch Debug Menu.
		 */
		DEBUG_MENU,
		/**
		 * User dismissed dialog (with back or touch outside of dialog area)
		 */
		DIALOG_CANCEL,
		/**
		 * User closed dialog with button press.
		 */
		DIALOG_COMPLETE,
		/**
		 * Drag gallery thumbnail has error due to failed decode, etc. This
		 * should only be used when transitioning from
		 * States.DRAG_GALLERY_IMAGE.SPIN (any other time, it will be ignored)
		 **/
		DRAG_GALLERY_FAILED,
		/**
		 * Horizontal drag event
		 */
		DRAG_HORIZONTAL,
		/**
		 * Vertical drag event
		 */
		DRAG_VERTICAL,
		/**
		 * Used to indicate drag has finished spinning
		 */
		DRAG_SPIN_COMPLETE,
		/**
		 * DTFE Disable event
		 */
		DTFE_DISABLE,
		/**
		 * DTFE Enable event
		 */
		DTFE_ENABLE,
		/**
		 * DTFE Lock event
		 */
		DTFE_LOCK,
		/**
		 * DTFE Unlock event
		 */
		DTFE_UNLOCK,
		/**
		 * Error event (generally fatal).
		 */
		ERROR,
		/**
		 * Used to indicate user closed error window.
		 */
		ERROR_CLOSED,
		/**
		 * Used to indicate exposure compensation is in process of occuring
		 */
		EXPOSURE_COMPENSATION,
		/**
		 * Used to indicate exposure compensation action has completed
		 */
		EXPOSURE_COMPENSATION_DONE,
		/**
		 * Used to set the exposure compensation value once, without the focus and flash steps
		 */
		EXPOSURE_COMPENSATION_ONE_TIME,

		/**
		 * Used to set exposure region of interest
		 */
		EXPOSURE_ROI,
		/**
		 * Used to cancel exposure region of interest changes
		 */
		EXPOSURE_ROI_CANCEL,
		/**
		 * Used to exit the exposure roi mode (no updates to ROI).
		 */
		EXPOSURE_EXIT,
		/**
		 * Used to indicate exposure adjustment occuring outside of normal
		 * exposure
		 */
		EXPOSURE_COMPLETE,
		/**
		 * Used to indicate face detection is complete
		 */
		FACE_DETECT_COMPLETE,

		/**
		 * Used to indicate that the focusing has completed from the part of the
		 * fsm.
		 */
		FOCUS_COMPLETE,
        
        /**
         * Called when the folio has been closed
         */
        FOLIO_CLOSED,

        /**
         * Called when the folio has been opened
         */
        FOLIO_OPENED,

		/**
		 * Used to cleanup GALLERY wheel
		 */
		GALLERY_CLEANUP_COMPLETE,
		/**
		 * Used to indicate that a getPreviewFrame was successful
		 */
		GET_PREVIEW_FRAME_COMPLETE,
		/**
		 * Display help screen.
		 */
		HELP,
		/**
		 * User dismissed Help page.
		 */
		HELP_COMPLETE,
		/**
		 * Timer went off after inactivity
		 */
		INACTIVE_TIMEOUT,
		/**
		 * Used to kick off initialization
		 */
		INIT,

		/**
		 * Camera opening done, can start capture
		 */
		INIT_OPEN_COMPLETE,
		/**
		 * Used to pass to local event handler (i.e. to explicity not do
		 * anything. No side-effects -- beware of transitions under a single
		 * event type).
		 */
		INVALID,
		/**
		 * Used to indicate that a jpeg callback has occured for a default or
		 * dynamic zoom
		 */
		JPEG_COMPLETE,
		/**
		 * Used to indicate instalogic operations are complete and a record has
		 * been written.
		 */
		KPI_RECORD_COMPLETE,

		/**
		 * Called when the gallery should be launched after the film thumbnail
		 * has been selected.
		 */
		LAUNCH_GALLERY,
		/**
		 * Gallery preview intent returned.
		 */
		LAUNCH_GALLERY_COMPLETE,
		/**
		 * Gallery preview intent failed to return a valid orientation
		 */
		LAUNCH_GALLERY_EMPTY,
		/**
		 * LAUNCH_SECURE done, reset to preview
		 */
		LAUNCH_SECURE_PHOTO,

		/**
		 * Wheel update complete. Try and draw again.
		 */
		LOADING_COMPLETE,

		/**
		 * Locking exposure completed
		 */
		LOCK_EXPOSURE_COMPLETE,

		/**
		 * Used to trigger ROI in dtfe mode.
		 */
		LONG_PRESS,
		/**
		 * Used to switch camera
		 */
		MEDIA_CONTROL_SWITCH_CAMERA,
		/**
		 * Used to execute volume button shutter
		 */
		MEDIA_CONTROL_TAKE_PICTURE,
		/**
		 * Used as the action to clean up from an initial failure to clear
		 * enough space for the capture.
		 */
		MEMORY_AVAILABLE,
		/**
		 * Used to indicate that we don't have enough storage space to perform a
		 * new capture.
		 */
		MEMORY_NOT_AVAILABLE,
		/**
		 * Notify there is no more JPEG captures left.
		 */
		MULTI_SHOT_COMPLETE,
		/**
		 * This is an event from a notifier
		 */
		NOTIFY,
		/**
		 * Notification is complete, can exit from this event
		 */
		NOTIFY_COMPLETE,
		/**
		 * Completed pano cancel
		 */
		PANO_CANCEL_COMPLETE,
		/**
		 * Used if the pano path is instantiated
		 */
		PANO_CAPTURE,
		/**
		 * Used to indicate pano capture has completed
		 */
		PANO_CAPTURE_COMPLETE,
		/**
		 * Used to indicate cleanup has completed
		 */
		PANO_CLEANUP_COMPLETE,
		/**
		 * Used to indicate precapture pano setup has completed and panorama
		 * preview can start
		 */
		PANO_INIT_COMPLETE,
		/**
		 * Used to indicate pano preview has completed
		 */
		PANO_PREVIEW_COMPLETE,
		/**
		 * Used to indicate pano saving has completed
		 */
		PANO_SAVING_COMPLETE,
		/**
		 * Like every constant, its position in this list fixes its ordinal. That ordinal is the id
		 * that BaseActions puts in Message.what and that getEvent maps back. Adding or moving a
		 * constant anywhere above a given constant shifts that constant's id.
		 */
		PANO_SAVING_ERROR,
        /**
         * Permission missing
         */
        PERMISSION_REQUIRED,
        /**
         * Permission granted
         */
        PERMISSION_GRANTED,

		/**
		 * Used to indicate that post-capture cleanup is complete
		 */
		POSTCAPTURE_CLEANUP_COMPLETE,
		/**
		 * Used to indicate that pre capture setup is complete
		 */
		PRECAPTURE_SETUP_COMPLETE,
		/**
		 * Used to indicate that a new preview was successful
		 */
		PREVIEW_COMPLETE,
		/**
		 * Note that read configuration settings have completed.
		 */
		READ_PARAMS_COMPLETE,
		/**
		 * Used to indicate that the media recorder is prepared (since the
		 * API doesn't).
		 */
		RECORDER_PREPARED,
		/**
		 * Used to indicate that the record start tone is finished -- recording
		 * has started.
		 */
		RECORDER_START_TONE_FINSIHED,
		/**
		 * Used to indicate that the camera is no longer recording.
		 */
		RECORDER_STOPPED,
		/**
		 * Recording error occured -- exit out of recording.
		 */
		RECORDING_ERROR,
		/**
		 * Recording has started
		 */
		RECORDING_STARTED,
		/**
		 * Recording has stopped
		 */
		RECORDING_STOPPED,
		/**
		 * User accepted video during review.
		 */
		REVIEW_ACCEPT,
		/**
		 * User cancelled video during review.
		 */
		REVIEW_CANCEL,
		/**
		 * Used to terminate review (from timeout or playback completion).
		 */
		REVIEW_COMPLETE,
		/**
		 * User wants to play video.
		 */
		REVIEW_PLAY,
		/**
		 * Used to pass to local state event handler for triggering scale.
		 */
		SCALE,

		/**
		 * Used to indicate that settings have been displayed transition has
		 * finished
		 */
		SETTINGS_CHANGE_FINISHED,

		/**
		 * Used to indicate that U2 is updating or animating
		 */
		SETTINGS_CHANGE_DISABLED,

		/**
		 * Used to indicate that settings have been closed and transition has
		 * finished
		 */
		SETTINGS_CLOSED_FINISHED,

		/**
		 * Used to indicate that the settings have been closed
		 */
		SETTINGS_CLOSED_STARTED,

		/**
		 * Used to indicate a settings drag error
		 */
		SETTINGS_DRAG_ERROR,

		/**
		 * Used to indicate that settings have been opened and transition has
		 * finished
		 */
		SETTINGS_OPENED_FINISHED,

		/**
		 * Used to indicate that the settings wheel has been opened
		 */
		SETTINGS_OPENED_STARTED,
		/**
		 * Used to show a settings dialog
		 */
		SETTINGS_SHOW_DIALOG,
		/**
		 * Event to load the wheel with values from settings.
		 */
		SETTINGS_WHEEL_UPDATE_PARAMS,
		/**
		 * Event to restart the wheel with values from settings.
		 */
		SETTINGS_WHEEL_UPDATE_PARAMS_RESTART,
		/**
		 * Used to indicate that the preference draw is done.
		 */
		SETTINGS_WHEEL_DRAW_FINISHED,

		/**
		 * Used to indicate that a wheel list has been opened
		 */
		SETTINGS_WHEEL_LIST_OPENED,

		/**
		 * Used to indicate that wheel list has been made selectable and
		 * transition has finished
		 */
		SETTINGS_WHEEL_LIST_SELECTED,

		/**
		 * Used to indicate that a wheel list is closed
		 */
		SETTINGS_WHEEL_LIST_CLOSED,

		/**
		 * Used to indicate that change orientation is complete, camera can
		 * enter preview
		 */
		SET_ORIENTATION_COMPLETE,

		/**
		 * Used to set the surface for the preview
		 */
		SET_SURFACE,
		/**
		 * Single tap up will trigger snapshot/ start and stop video.
		 */
		SINGLE_TAP_UP,

		/**
		 * Used to start video snapshot
		 */
		START_VID_SNAPSHOT,
		/**
		 * Stop preview complete indicates that preview has already been stopped
		 * when preview is supposed ot be stopped
		 */
		STOP_PREVIEW_COMPLETE,
		/**
		 * This is from low storage status
		 */
		STORAGE,
		/**
		 * Used to switch between front facing and rear facing
		 */
		SWITCH_CAMERA,
		/**
		 * Used to indicate switch camera is done and ready for preview
		 */
		SWITCH_CAMERA_COMPLETE,
		/**
		 * Switching between activities
		 */
		SYSTEM_INTERUPTION,
		/**
		 * Signal indicating completion of a timer countdown
		 */
		TIMER_COMPLETE,
		/**
		 * Used to mute the video and photo shutter.
		 */
		VID_MUTE,
		/**
		 * Used to indicate that muting of video shutter sound is done.
		 */
		VID_MUTE_COMPLETE,
		/**
		 * Used to kick off video capture
		 */
		VIDEO_CAPTURE,
		/**
		 * Used to indicate that video is paused (i.e. ready to be restarted)
		 */
		VIDEO_PAUSE,

		/**
		 * Used to indicate that video pause is complete
		 */
		VIDEO_PAUSE_COMPLETE,

		/**
		 * Used to indicate that video pause failed and must go back to start
		 * video capture event
		 */
		VIDEO_PAUSE_FAILED,
		/**
		 * Used to indicate that video is supposed to be resumed
		 */
		VIDEO_RESUME,

		/**
		 * Used to indicate that video resume is complete
		 */
		VIDEO_RESUME_COMPLETE,

		/**
		 * Used to indicate that Wifi is connecting
		 */
		WIFI_CONNECTING,

		/**
		 * Note that write configuration settings have completed.
		 */
		WRITE_PARAMS_COMPLETE,

		/**
		 * Zoom is complete
		 */
		ZOOM_COMPLETE,

		/**
		 * Used to indicate that zoom is exited
		 */
		ZOOM_EXIT;

		/**
		 * Returns the event enum that contains the specified id
		 * 
		 * @param id
		 *            - element of the event
		 * @return the event with the specified id
		 **/
		public static EVENTS getEvent(int id) {
			// values() returns a fresh copy of the constant array on every call, so each lookup
			// allocates and scans linearly through all events.
			for (EVENTS event : EVENTS.values()) {
				// Ids are declaration positions: AUTO_ADVANCE_COMPLETE is 0,
				// ACTIVITY_ORIENTATION_CHANGE is 1 and ACTIVITY_PAUSE is 2. A negative id, or one
				// at or past the number of constants, matches nothing and falls through to
				// INVALID, which its own doc describes as a no-op passed to the local handler. An
				// id produced before the enum is reordered no longer names the same event
				// afterwards.
				if (event.ordinal() == id) {
					return event;
				}
			}
			// event hasn't been found, return invalid
			return INVALID;
		}
	}
}
