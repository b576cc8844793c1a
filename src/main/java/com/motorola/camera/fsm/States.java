/*
 * Drives the camera app through one enum of states, each constant being one step of a flow such as
 * startup, camera switching, single and multi shot capture, video recording, panorama, settings,
 * gallery, exposure and focus areas, or the always-aware overlay. The machine calls handleEvent on
 * the current constant. doHandleEvent takes any event whose target depends on a condition or on
 * data, and the rest go to the constant's event-to-state map, then to handleDefault for back,
 * folio, close and error. Before calling fsm.transition, a state often stores a Bundle, a flag or
 * a return state in the target constant's mData; the target or a later state reads it back. The
 * static block fills every map after all constants exist, and loadTransitionPaths and
 * requiredActions tell the machine which targets and which actions class belong to each state.
 */
package com.motorola.camera.fsm;

import android.graphics.PointF;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.TouchBorder;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.UserExitAppEvent;
import com.motorola.camera.fsm.actions.AlwaysAwareActions;
import com.motorola.camera.fsm.actions.CloseActions;
import com.motorola.camera.fsm.actions.DebugUiActions;
import com.motorola.camera.fsm.actions.DtfeActions;
import com.motorola.camera.fsm.actions.DtfeVideoActions;
import com.motorola.camera.fsm.actions.ErrorActions;
import com.motorola.camera.fsm.actions.ExitActions;
import com.motorola.camera.fsm.actions.ExposureActions;
import com.motorola.camera.fsm.actions.FirstUseActions;
import com.motorola.camera.fsm.actions.GalleryActions;
import com.motorola.camera.fsm.actions.IdleActions;
import com.motorola.camera.fsm.actions.InactivityTimeoutActions;
import com.motorola.camera.fsm.actions.InitActions;
import com.motorola.camera.fsm.actions.MultiShotActions;
import com.motorola.camera.fsm.actions.PanoramaActions;
import com.motorola.camera.fsm.actions.PermissionsActions;
import com.motorola.camera.fsm.actions.SettingsActions;
import com.motorola.camera.fsm.actions.SingleShotActions;
import com.motorola.camera.fsm.actions.SwitchCameraActions;
import com.motorola.camera.fsm.actions.TutorialFeedbackActions;
import com.motorola.camera.fsm.actions.VideoCameraActions;
import com.motorola.camera.fsm.actions.VideoZoomActions;
import com.motorola.camera.fsm.actions.ZoomActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ShutterToneSetting;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * Enumeration of available states.
 */
public enum States implements IState {
    /**
     * Initial state, waits for the INIT event
     */
    RESET {
        // RESET maps only INIT. Any other event it does not consume below goes to the default
        // handling.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INIT, INIT_OPEN_CAMERA);
        }

        // CLOSE_APP and ERROR are taken here and nothing is done with them, so handleDefault never
        // moves a reset machine to CLOSE or ERROR. This matches addDefaultTransitionPaths, which
        // gives RESET neither of those paths. Every other event goes through the map.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            // By default we will handle the CLOSE_APP and the ERROR events
            return (EVENTS.CLOSE_APP == event) || (EVENTS.ERROR == event) || handleTransition(fsm, this, event, data);
        }

        // RESET runs no actions, so no actions class is named; the enum-wide default also returns
        // null.
        @Override
        public Class<?> requiredActions() {
            return null;
        }

        // INIT_OPEN_CAMERA is the only declared target. Together with the defaults, RESET can
        // reach only it and EXIT.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_OPEN_CAMERA);
        }
    },
    /**
     * Open the camera
     */
    INIT_OPEN_CAMERA {
        // Once the camera is open, INIT_OPEN_COMPLETE continues startup by reading the camera
        // parameters.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INIT_OPEN_COMPLETE, INIT_READ_PARAMS);
        }

        // The preview surface can arrive during any startup step. It is only stored in the shared
        // FSM data here, and INIT_ENABLE_BG_PROC later checks hasSurface to choose between
        // starting the preview and waiting for it. retVal starts false, but every explicit case
        // sets it to true.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = false;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    retVal = true;
                    break;
                // The request data goes to PERMISSIONS before the transition because PERMISSIONS
                // reads it back as a Bundle with "perm_request_code" to decide where to go once
                // the permission is granted.
                case PERMISSION_REQUIRED:
                    PERMISSIONS.setStateData(data);
                    fsm.transition(PERMISSIONS);
                    retVal = true;
                    break;
                default:
                    // Every other event, INIT_OPEN_COMPLETE included, goes through this state's
                    // map and then the default handling.
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        // Every INIT_ state returns InitActions, so one actions class covers the whole startup
        // chain.
        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // PERMISSIONS is declared even though the map does not name it, because doHandleEvent
        // moves there directly.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_READ_PARAMS, PERMISSIONS);
        }
    },
    /**
     * Read the camera parameters
     */
    INIT_READ_PARAMS {
        // When the parameters have been read, they are written back in the next step.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, INIT_WRITE_PARAMS);
        }

        // The same surface capture as while the camera opens. A permission request is no longer
        // expected at this point, so there is no case for it.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = false;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    retVal = true;
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // The read step leads only to the write step.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_WRITE_PARAMS);
        }
    },
    /**
     * Write the camera parameters
     */
    INIT_WRITE_PARAMS {
        // An orientation change during the write goes to INIT_SET_ORIENTATION. That state returns
        // to INIT_ENABLE_BG_PROC, so the write is not repeated after the detour.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_SET_ORIENTATION);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, INIT_ENABLE_BG_PROC);
        }

        // As in the earlier startup states, a surface arriving now is stored and reported as
        // handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = false;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    retVal = true;
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // Both the normal next step and the orientation detour are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_ENABLE_BG_PROC, INIT_SET_ORIENTATION);
        }
    },
    /**
     * Enable the background processing thread
     */
    INIT_ENABLE_BG_PROC {
        // Only the orientation detour is in the map. BG_PROC_COMPLETE is handled in doHandleEvent
        // because its target depends on whether a surface is already stored.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_SET_ORIENTATION);
        }

        // retVal starts true here, so SET_SURFACE and BG_PROC_COMPLETE both count as handled. Only
        // the default branch can report an event as unhandled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = true;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    break;
                // Example: if SET_SURFACE arrived during an earlier step, hasSurface is true and
                // the preview starts now; if not, the machine waits in INIT_WAIT_FOR_SURFACE for
                // the surface.
                case BG_PROC_COMPLETE:
                    if (fsm.getFsmData().hasSurface()) {
                        fsm.transition(INIT_START_PREVIEW);
                    } else {
                        fsm.transition(INIT_WAIT_FOR_SURFACE);
                    }
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // Three targets are declared: the preview, the surface wait and the orientation detour.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_PREVIEW, INIT_SET_ORIENTATION, INIT_WAIT_FOR_SURFACE);
        }
    },
    /**
     * Wait for the surface to be available
     */
    INIT_WAIT_FOR_SURFACE {
        // An orientation change can come while waiting for the surface, so the detour is mapped
        // here too.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_SET_ORIENTATION);
        }

        // hasSurface is checked after the data is stored. A SET_SURFACE that still leaves no
        // surface keeps the machine here, but the event is still reported as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = false;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    if (fsm.getFsmData().hasSurface()) {
                        fsm.transition(INIT_START_PREVIEW);
                    }
                    retVal = true;
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // The surface wait leads to the preview or to the orientation detour.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_PREVIEW, INIT_SET_ORIENTATION);
        }
    },
    /**
     * Start the preview
     */
    INIT_START_PREVIEW {
        // The preview start finishes with PREVIEW_COMPLETE, and the machine then waits for the
        // loading animation.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_WAIT_FOR_LOAD_COMPLETE);
        }

        // If the loading animation ends while the preview is still starting, the folio resize flag
        // is cleared and the loading is recorded as complete in the FSM data. There is no
        // transition, so the state keeps waiting for PREVIEW_COMPLETE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            // The boolean to return defines if the event has been handled or no.
            boolean retValue = true;

            // Handle the event that we are interested in.
            switch(event) {
                case LOADING_COMPLETE:
                    CameraApp.getInstance().getSettings().getFolioSetting().setResizeRequired(false);
                    fsm.getFsmData().setLoadingComplete(true);
                    break;
                default:
                    retValue = handleTransition(fsm, this, event, data);
                    break;
            }
            return retValue;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // The only way forward is to wait for the loading animation.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_WAIT_FOR_LOAD_COMPLETE);
        }
    },
    /**
     * Wait for the loading animation complete.
     */
    INIT_WAIT_FOR_LOAD_COMPLETE {
        // The preview is already running at this point, so an orientation change goes through
        // INIT_STOP_PREVIEW. That state resets the orientation and restarts the preview through
        // the startup loop.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
        }

        // On LOADING_COMPLETE the first screen is chosen by testing, in order, first use, the
        // tutorial flag and a video service launch from the video player. Any other case continues
        // with face detection.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            // The boolean to return defines if the event has been handled or no.
            boolean retValue = true;

            // Handle the event that we are interested in.
            switch(event) {
                case LOADING_COMPLETE:
                    // Whichever branch is taken, the tutorial flag is cleared afterwards, so the
                    // feedback screen appears only once each time the flag is set.
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    // First use needs the first-time setting true and the folio setting false.
                    // With folio true, the check moves on to the tutorial flag even on first use.
                    if ((settings.getFirstTimeUseSetting().getValue().booleanValue()) &&
                            (!settings.getFolioSetting().getValue().booleanValue())) {
                        fsm.transition(FIRST_USE);
                    } else if (settings.getActionsQdTutorialSetting().getValue()) {
                        fsm.transition(TUTORIAL_FEEDBACK);
                    } else if (settings.getCaptureIntentSetting().isVideoServiceMode() &&
                            CameraApp.getInstance().getActivityRequestCode() ==
                                    Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.VIDEO_PLAYER) {
                        fsm.transition(VID_REVIEW);
                    } else {
                        // A normal start continues the startup chain at face detection.
                        fsm.transition(INIT_START_FACE_DETECTION);
                    }
                    // Reset the ActionsQdTutorial setting
                    CameraApp.getInstance().getSettings().getActionsQdTutorialSetting().setValue(false);
                    break;
                default:
                    retValue = handleTransition(fsm, this, event, data);
                    break;
            }
            return retValue;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // Each possible first screen and the orientation detour are declared as targets.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_FACE_DETECTION, INIT_STOP_PREVIEW, FIRST_USE, TUTORIAL_FEEDBACK,
                               VID_REVIEW);
        }
    },
    /**
     * Begin the face detection
     */
    INIT_START_FACE_DETECTION {
        // The startup, camera switch, pano, tutorial, first-use and video post-preview paths all
        // join here, and every one of them then goes through INIT_SET_ROI and its folio rule.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, INIT_SET_ROI);
        }

        // With no doHandleEvent override, the base version returns false and handleEvent uses only
        // the map and the default handling.
        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_SET_ROI);
        }
    },
    /**
     * Stop the preview
     */
    INIT_STOP_PREVIEW {
        // INIT_STOP_PREVIEW rebuilds the preview. After the stop completes, the loop runs
        // INIT_SET_ORIENTATION, INIT_ENABLE_BG_PROC and INIT_START_PREVIEW again, the same way as
        // after an orientation change, a folio resize or opening the folio.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, INIT_SET_ORIENTATION);
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_SET_ORIENTATION);
        }
    },
    /**
     * Set the orientation while the camera is starting.
     */
    INIT_SET_ORIENTATION {
        // When the new orientation is set, startup resumes at the background processing step,
        // which then starts the preview or waits for a surface.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SET_ORIENTATION_COMPLETE, INIT_ENABLE_BG_PROC);
        }

        // A surface can still arrive during this step, so it is stored here like in the other
        // startup states.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = false;
            switch(event) {
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    retVal = true;
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_ENABLE_BG_PROC);
        }
    },
    /**
     * Update the ROI settings
     */
    INIT_SET_ROI {
        // INIT_SET_ROI does not override loadTransitions, so its map stays empty. Only
        // WRITE_PARAMS_COMPLETE, handled here, and the default handling can move it on.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = true;

            switch (event) {
                case WRITE_PARAMS_COMPLETE:
                    FolioSetting folioSetting =
                            CameraApp.getInstance().getSettings().getFolioSetting();
                    // The folio rule used after captures and startup is: folio closed goes to
                    // IDLE_FOLIO, a pending resize rebuilds the preview through INIT_STOP_PREVIEW,
                    // and otherwise the machine goes to IDLE through INIT_END.
                    if (folioSetting.getValue().booleanValue()) {
                        fsm.transition(IDLE_FOLIO);
                    } else if (folioSetting.getResizeRequired()) {
                        fsm.transition(INIT_STOP_PREVIEW);
                    } else {
                        fsm.transition(INIT_END);
                    }
                    break;
                // No other event is mapped here, so they all fall to handleDefault.
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }

            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        // All three targets of the folio rule are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_END, IDLE_FOLIO, INIT_STOP_PREVIEW);
        }
    },
    /**
     * End of the initialization
     */
    INIT_END {
        // Startup ends in IDLE only when AUTO_ADVANCE_COMPLETE arrives.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return InitActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Wait for the user to answer a permissions request
     */
    PERMISSIONS {
        // PERMISSIONS has no map of its own, so every event it does not handle here goes to the
        // default handling. retVal starts true, so both explicit cases count as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean retVal = true;
            switch(event) {
                // A permission request can interrupt startup before the surface exists, so the
                // surface is kept here too.
                case SET_SURFACE:
                    fsm.getFsmData().setSurface(data);
                    break;
                case PERMISSION_GRANTED:
                    // The start-up request opens the camera again; the record-audio request
                    // came from a recording started in IDLE and returns there.
                    Bundle bundle = (Bundle) getStateData();
                    // The Bundle is the data that INIT_OPEN_CAMERA or VID_WAIT_FOR_MEMORY stored
                    // before moving here. Example: with PERM_REQ_START_UP the camera opens again;
                    // with any other code, or with no Bundle at all, the machine returns to IDLE.
                    if ((bundle != null) && (bundle.getInt("perm_request_code") == PermissionsManager.PERM_REQ_START_UP)) {
                        fsm.transition(INIT_OPEN_CAMERA);
                    } else {
                        fsm.transition(IDLE);
                    }
                    break;
                default:
                    retVal = handleTransition(fsm, this, event, data);
                    break;
            }
            return retVal;
        }

        @Override
        public Class<?> requiredActions() {
            return PermissionsActions.class;
        }

        // Both possible targets after the permission is granted are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_OPEN_CAMERA, IDLE);
        }
    },
    /**
     * Display the first time user experience
     */
    FIRST_USE {

        // Finishing the help goes back into the startup chain at face detection. Inactivity leaves
        // through INACTIVE_TIMEOUT.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, INIT_START_FACE_DETECTION);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // BACK_KEY does not reach the default handling, which would tag the exit as BACK and
        // report the event unhandled. Instead the event itself becomes FIRST_USE's data and the
        // state is entered again, so the data tells the re-entered state that back was pressed.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case BACK_KEY:
                    FIRST_USE.setStateData(event);
                    fsm.transition(FIRST_USE);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return FirstUseActions.class;
        }

        // FIRST_USE lists itself because the back key enters it again.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, INIT_START_FACE_DETECTION, FIRST_USE);
        }
    },
    /**
     * Display the first time user experience for dtfe
     */
    FIRST_USE_DTFE_HELP {

        // The settings-driven DTFE help ends in IDLE, not in the startup chain, because the camera
        // is already running when it appears.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // The back key is handled the same way as in FIRST_USE: the event becomes the state's data
        // and the state is entered again, so the default handling never tags an exit.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case BACK_KEY:
                    FIRST_USE_DTFE_HELP.setStateData(event);
                    fsm.transition(FIRST_USE_DTFE_HELP);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return FirstUseActions.class;
        }

        // The state lists itself for the back-key re-entry, plus its two exits.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, IDLE, FIRST_USE_DTFE_HELP);
        }
    },
    /**
     * Display the Actions QuickDraw tutorial feedback UI
     */
    TUTORIAL_FEEDBACK {

        // Confirming the dialog and pressing back both continue startup at face detection. Because
        // BACK_KEY is mapped, the default handling never tags it as an exit here.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.DIALOG_COMPLETE, INIT_START_FACE_DETECTION);
            mTransitionMap.put(EVENTS.BACK_KEY, INIT_START_FACE_DETECTION);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // Only the media-control switch is accepted here; a plain SWITCH_CAMERA is left to the map
        // and the default handling. The switch data goes to SWITCH_CAMERA_CLOSE, the state that
        // starts the switch.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;

            switch (event) {
                case MEDIA_CONTROL_SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(data);
                    fsm.transition(SWITCH_CAMERA_CLOSE);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return TutorialFeedbackActions.class;
        }

        // The camera switch is declared because doHandleEvent reaches it directly.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, INIT_START_FACE_DETECTION, SWITCH_CAMERA_CLOSE);
        }
    },
    /**
     * Wait for the user
     */
    IDLE {
        // IDLE maps only the events whose target needs no data or condition. Gestures and
        // captures, which depend on settings and Bundle contents, are handled in doHandleEvent.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.BOUNCE_GALLERY_TAB, BOUNCE_GALLERY_TAB);
            mTransitionMap.put(EVENTS.BOUNCE_SETTING_TAB, BOUNCE_SETTING_TAB);
            // An orientation change while idle rebuilds the preview through the INIT_STOP_PREVIEW
            // loop.
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.EXPOSURE_ROI_CANCEL, EXPOSURE_CANCEL);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION, EXPOSURE_COMP_DISABLE_FLASH);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_ONE_TIME, EXPOSURE_COMP_ONE_TIME_SET);
            mTransitionMap.put(EVENTS.DTFE_LOCK, DTFE_LOCK_ROI);
            mTransitionMap.put(EVENTS.ALWAYS_AWARE_OVERLAY, ALWAYS_AWARE_OVERLAY);
            // A right fling opens the settings.
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_STARTED, SETTINGS_OPENING);
        }

        // Each gesture case reads its Bundle keys, applies the service-mode and settings checks,
        // stores the Bundle in whichever later state will read it, and then transitions. result
        // starts true, so a case that quietly drops a gesture still counts as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            // The settings object is fetched once and used by every case below.
            AppSettings settings = CameraApp.getInstance().getSettings();
            switch (event) {
                // The hardware and media-control switch events both pass their data to
                // SWITCH_CAMERA_CLOSE.
                case SWITCH_CAMERA:
                case MEDIA_CONTROL_SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(data);
                    fsm.transition(SWITCH_CAMERA_CLOSE);
                    break;
                // The tap Bundle has "location" as a PointF, "capture_trigger" as a TriggerType
                // and an optional "timer" that defaults to 0. The tests run in order, so video
                // service mode drops a tap before the border check or the panorama check can act
                // on it.
                case SINGLE_TAP_UP:
                    PointF touch = ((Bundle) data).getParcelable("location");
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) data).getSerializable("capture_trigger");
                    int timerVal = ((Bundle) data).getInt("timer", 0);
                    if (settings.getCaptureIntentSetting().isVideoServiceMode()) {
                        // Ignore tap for video service mode.
                        result = false;
                    } else if (!tapAllowed(touch) && Event.TriggerType.TOUCH.equals(trigger)) {
                        result = false;
                    } else if (settings.getPanoramaSetting().getValue().booleanValue()) {
                        // Capture pano if tapped when in pano mode.
                        PANO_WAIT_FOR_MEMORY.setStateData(data);
                        fsm.transition(PANO_WAIT_FOR_MEMORY);
                    } else if (timerVal != 0) {
                        SS_PRECAPTURE_SETUP.setStateData(data);
                        CAPTURE_TIMER.setStateData(data);
                        fsm.transition(CAPTURE_TIMER);
                    } else {
                        SS_PRECAPTURE_SETUP.setStateData(data);
                        fsm.transition(SS_PRE_KPI);
                    }
                    break;
                // Pinch and vertical drag both zoom. The zoom actions are loaded for ZOOM_START
                // before they are fetched, so setStartZoomRatio records the ratio at the start of
                // the gesture. The gesture Bundle goes to ZOOM, the state that applies it. Without
                // zoom support the gesture is consumed and nothing happens.
                case SCALE:
                case DRAG_VERTICAL:
                    if (settings.getZoomSetting().isZoomSupported()) {
                        fsm.loadIfRequired(ZOOM_START);
                        ((ZoomActions) fsm.getActions(ZoomActions.class)).setStartZoomRatio();
                        ZOOM.setStateData(data);
                        fsm.transition(ZOOM_START);
                    }
                    break;
                // "direction" holds a DragDirection ordinal. A RIGHT drag gives its Bundle to both
                // settings states so the list follows the finger. A LEFT drag opens the gallery,
                // except in service mode. Any other direction is consumed with no effect.
                case DRAG_HORIZONTAL:
                    int direction = ((Bundle) data).getInt("direction");
                    if (Event.DragDirection.RIGHT.ordinal() == direction) {
                        fsm.loadIfRequired(SETTINGS_DRAG_OPENING);
                        SETTINGS_DRAG_OPENING_START.setStateData(data);
                        SETTINGS_DRAG_OPENING.setStateData(data);
                        fsm.transition(SETTINGS_DRAG_OPENING_START);
                    } else if (Event.DragDirection.LEFT.ordinal() == direction &&
                            !settings.getCaptureIntentSetting().isServiceMode()) {
                        fsm.loadIfRequired(DRAG_GALLERY);
                        DRAG_GALLERY.setStateData(data);
                        fsm.transition(DRAG_GALLERY);
                    }
                    break;
                // In service mode long presses are refused. A Bundle with "longPress" false, or
                // none, is also refused. Otherwise the touch border applies as for taps, and
                // multi-shot starts at MS_CHECK_PRECONDITIONS after the Bundle is stored for the
                // precapture setup and for MS_START_PREVIEW, which uses it to decide whether to
                // take another shot.
                case LONG_PRESS:
                    if (settings.getCaptureIntentSetting().isServiceMode()) {
                        result = false;
                    } else if (((Bundle) data).getBoolean("longPress", false)) {
                        touch = ((Bundle) data).getParcelable("location");
                        trigger = (Event.TriggerType) ((Bundle) data).getSerializable("capture_trigger");
                        if (!tapAllowed(touch) && Event.TriggerType.TOUCH.equals(trigger)) {
                            result = false;
                        } else {
                            fsm.loadIfRequired(MS_START_PREVIEW);
                            MS_PRECAPTURE_SETUP.setStateData(data);
                            MS_START_PREVIEW.setStateData(data);
                            fsm.transition(MS_CHECK_PRECONDITIONS);
                        }
                    } else {
                        result = false;
                    }
                    break;
                // The ROI data goes to EXPOSURE, the state that applies it, while the chain begins
                // at EXPOSURE_START. EXPOSURE's actions are loaded first because it is not the
                // state entered next.
                case EXPOSURE_ROI:
                    fsm.loadIfRequired(EXPOSURE);
                    EXPOSURE.setStateData(data);
                    fsm.transition(EXPOSURE_START);
                    break;
                // Recording starts with the memory check, which can also ask for a permission
                // before any recording step.
                case VIDEO_CAPTURE:
                    VID_WAIT_FOR_MEMORY.setStateData(data);
                    fsm.transition(VID_WAIT_FOR_MEMORY);
                    break;
                case DTFE_ENABLE:
                    // Face detection stops before the touched area is assigned.
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(data);
                    fsm.transition(DTFE_ENABLE_ROI_STOP_FACE_DETECT);
                    break;
                // The touched area data goes to the step that clears the metering and focus areas.
                case DTFE_DISABLE:
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(data);
                    fsm.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    break;
                case DTFE_UNLOCK:
                    // A tap on a locked ROI carries its bundle, a long press carries none.
                    DTFE_UNLOCK_ROI.setStateData(data);
                    fsm.transition(DTFE_UNLOCK_ROI);
                    break;
                // The detected-object data is handed over before the always-aware state is shown.
                case ALWAYS_AWARE:
                    ALWAYS_AWARE.setStateData(data);
                    fsm.transition(ALWAYS_AWARE);
                    break;
                // Unlike a tap, a media-control capture always goes through CAPTURE_TIMER, with
                // the same Bundle stored for the precapture setup. Video service mode refuses it.
                case MEDIA_CONTROL_TAKE_PICTURE:
                    if (settings.getCaptureIntentSetting().isVideoServiceMode()) {
                        result = false;
                    } else {
                        SS_PRECAPTURE_SETUP.setStateData(data);
                        CAPTURE_TIMER.setStateData(data);
                        fsm.transition(CAPTURE_TIMER);
                    }
                    break;
                // The mapped events, and everything else, go through this state's map and then
                // handleDefault.
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return IdleActions.class;
        }

        // IDLE declares every state its map and its switch can reach. EXIT also appears here, in
        // addition to the default paths.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXIT, SWITCH_CAMERA_CLOSE, VID_WAIT_FOR_MEMORY, PANO_WAIT_FOR_MEMORY,
                               SS_PRE_KPI, ZOOM_START, SETTINGS_DRAG_OPENING_START, DRAG_GALLERY,
                               MS_CHECK_PRECONDITIONS, BOUNCE_GALLERY_TAB, BOUNCE_SETTING_TAB,
                               INIT_STOP_PREVIEW, EXPOSURE_START, EXPOSURE_CANCEL, CAPTURE_TIMER,
                               INACTIVE_TIMEOUT, EXPOSURE_COMP_DISABLE_FLASH, EXPOSURE_COMP_ONE_TIME_SET,
                               DTFE_ENABLE_ROI_STOP_FACE_DETECT, DTFE_DISABLE_ROI_CLEAR_AREAS, DTFE_LOCK_ROI,
                               DTFE_UNLOCK_ROI, ALWAYS_AWARE, ALWAYS_AWARE_OVERLAY, SETTINGS_OPENING);
        }

        // A missing location counts as not allowed, so TOUCH taps without a point are dropped.
        // IDLE_FOLIO and VID_CAPTURING each keep their own copy of this check.
        private boolean tapAllowed(PointF point) {
            return ((point != null) && TouchBorder.isTouchAllowed(point.x, point.y));
        }
    },
    /**
     * Wait for the capture timer before capturing a picture.
     */
    CAPTURE_TIMER {
        // The countdown has no map of its own. Back and cancel use the same folio rule as after a
        // capture, and TIMER_COMPLETE starts the capture with the Bundle that the idle state
        // already stored in SS_PRECAPTURE_SETUP.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;

            switch (event) {
                case BACK_KEY:
                case CANCEL_CAPTURE:
                    FolioSetting folioSetting = CameraApp.getInstance().getSettings().getFolioSetting();
                    if (folioSetting.getValue().booleanValue()) {
                        fsm.transition(IDLE_FOLIO);
                    } else if (folioSetting.getResizeRequired()) {
                        fsm.transition(INIT_STOP_PREVIEW);
                    } else {
                        fsm.transition(IDLE);
                    }
                    break;
                case TIMER_COMPLETE:
                    fsm.transition(SS_PRE_KPI);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            // The countdown uses the same IdleActions as the two idle states that start it.
            return IdleActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            // The declared targets are the three exits of the folio rule plus the capture start.
            fsm.addTransitions(this, IDLE, IDLE_FOLIO, INIT_STOP_PREVIEW, SS_PRE_KPI);
        }
    },
    /**
     * Wait for the user with the preview closed.
     */
    IDLE_FOLIO {
        // With the preview closed, fewer gestures are accepted. Taps skip the panorama and timer
        // checks and go straight to a capture, and there is no zoom or settings drag. result
        // starts true, so dropped gestures still count as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            switch (event) {
                case SWITCH_CAMERA:
                case MEDIA_CONTROL_SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(data);
                    fsm.transition(SWITCH_CAMERA_CLOSE);
                    break;
                case SINGLE_TAP_UP:
                    PointF touch = ((Bundle) data).getParcelable("location");
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) data).getSerializable("capture_trigger");
                    // The border check matches IDLE's: TOUCH taps outside the allowed area or
                    // without a location are refused, and other triggers go through.
                    if (!tapAllowed(touch) && Event.TriggerType.TOUCH.equals(trigger)) {
                        //Ignore the event do nothing if the user has tapped within a boundary on the screen.
                        result = false;
                    } else {
                        SS_PRECAPTURE_SETUP.setStateData(data);
                        fsm.transition(SS_PRE_KPI);
                    }
                    break;
                // Only a LEFT drag does anything here, and only outside service mode. Every other
                // drag is consumed quietly.
                case DRAG_HORIZONTAL:
                    int direction = ((Bundle) data).getInt("direction");
                    if (Event.DragDirection.LEFT.ordinal() == direction) {
                        if (!CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode()) {
                            fsm.loadIfRequired(DRAG_GALLERY);
                            DRAG_GALLERY.setStateData(data);
                            fsm.transition(DRAG_GALLERY);
                        }
                    }
                    break;
                // A media-control capture goes through the countdown, as it does in IDLE.
                case MEDIA_CONTROL_TAKE_PICTURE:
                    SS_PRECAPTURE_SETUP.setStateData(data);
                    CAPTURE_TIMER.setStateData(data);
                    fsm.transition(CAPTURE_TIMER);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // TIMER_COMPLETE is mapped here so a countdown that ends in this state still captures.
        // Opening the folio rebuilds the preview through INIT_STOP_PREVIEW.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.TIMER_COMPLETE, SS_PRE_KPI);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.FOLIO_OPENED, INIT_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return IdleActions.class;
        }

        // Each target of the switch and the map is declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, INIT_STOP_PREVIEW, SS_PRE_KPI, CAPTURE_TIMER, DRAG_GALLERY,
                               SWITCH_CAMERA_CLOSE);
        }

        // This is IDLE_FOLIO's own copy of the border check; a null point is refused.
        private boolean tapAllowed(PointF point) {
            return ((point != null) && TouchBorder.isTouchAllowed(point.x, point.y));
        } ;
    },
    /**
     * Prepare the zoom, then advance to zoom
     */
    ZOOM_START {
        // ZOOM_START only prepares. AUTO_ADVANCE_COMPLETE then moves to ZOOM, which applies the
        // gesture.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, ZOOM);
        }

        // Gestures during the preparation only replace ZOOM's Bundle and cause no transition, so
        // ZOOM starts with the latest one.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;

            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    ZOOM.setStateData(data);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return ZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, ZOOM);
        }
    },
    /**
     * Update the current zoom ratio
     */
    ZOOM {

        // When the ratio update is done, the machine waits in ZOOM_IDLE for another gesture or the
        // end of the zoom.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_COMPLETE, ZOOM_IDLE);
        }

        // A new gesture while an update is still running replaces ZOOM's Bundle and goes to
        // ZOOM_CANCEL. That state waits for ZOOM_COMPLETE and then either applies the new Bundle
        // or ends the zoom.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;

            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    setStateData(data);
                    fsm.transition(ZOOM_CANCEL);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return ZoomActions.class;
        }

        // ZOOM lists itself among its targets, along with the idle and cancel states it reaches.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, ZOOM, ZOOM_IDLE, ZOOM_CANCEL);
        }
    },
    /**
     * Wait for an update to the zoom ratio or for the zoom to end
     */
    ZOOM_IDLE {
        // Each new gesture starts ZOOM again with fresh data. ZOOM_EXIT, through the map, ends the
        // zoom.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    ZOOM.setStateData(data);
                    fsm.transition(ZOOM);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_EXIT, ZOOM_END);
        }

        @Override
        public Class<?> requiredActions() {
            return ZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, ZOOM_END, ZOOM);
        }
    },
    /**
     * Cancel the in progress update to the zoom ratio
     */
    ZOOM_CANCEL {
        // ZOOM_EXIT during a cancel ends the zoom at once.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_EXIT, ZOOM_END);
        }

        // Gestures during the cancel only replace ZOOM's Bundle. When ZOOM_COMPLETE comes, its
        // "enable" flag decides: false ends the zoom, true applies the newest gesture. ZOOM's data
        // must be a Bundle by then.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    ZOOM.setStateData(data);
                    break;
                case ZOOM_COMPLETE:
                    if (!((Bundle) ZOOM.getStateData()).getBoolean("enable")) {
                        fsm.transition(ZOOM_END);
                    } else {
                        fsm.transition(ZOOM);
                    }
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return ZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, ZOOM_END, ZOOM);
        }
    },
    /**
     * Write the new parameters
     */
    ZOOM_END {
        // After the final parameters are written, the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return ZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Close the application
     */
    CLOSE {
        // The map stays empty; CLOSE's only transition is in doHandleEvent.
        @Override
        public void loadTransitions() {
        }

        // CLOSE reports every event as handled, so neither the map nor handleDefault ever runs
        // while closing, and back, error and close events are ignored. Only CLOSE_COMPLETE moves
        // on, to RESET, where INIT can start everything again.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            if (EVENTS.CLOSE_COMPLETE == event) {
                fsm.transition(RESET);
            }
            // we will handle all events
            return true;
        }

        @Override
        public Class<?> requiredActions() {
            return CloseActions.class;
        }

        // RESET is the only target. addDefaultTransitionPaths adds nothing for CLOSE.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, RESET);
        }
    },
    /**
     * Close the camera
     */
    SWITCH_CAMERA_CLOSE {
        // The camera switch closes the camera first. Its data, set by IDLE, IDLE_FOLIO or
        // TUTORIAL_FEEDBACK, is held here.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.CLOSE_COMPLETE, SWITCH_CAMERA_OPEN);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SWITCH_CAMERA_OPEN);
        }
    },
    /**
     * Open the camera
     */
    SWITCH_CAMERA_OPEN {
        // Reopening follows the startup order but has no surface, permission or orientation
        // handling.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INIT_OPEN_COMPLETE, SWITCH_READ_PARAMS);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SWITCH_READ_PARAMS);
        }
    },
    /**
     * Read the camera parameters
     */
    SWITCH_READ_PARAMS {
        // After reading, the parameters are written as in startup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, SWITCH_WRITE_PARAMS);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SWITCH_WRITE_PARAMS);
        }
    },
    /**
     * Write the camera parameters
     */
    SWITCH_WRITE_PARAMS {
        // The write goes straight on to background processing, without the orientation detour that
        // startup has.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SWITCH_ENABLE_BG_PROC);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SWITCH_ENABLE_BG_PROC);
        }
    },
    /**
     * Enable the background processing thread
     */
    SWITCH_ENABLE_BG_PROC {
        // The surface is assumed to exist after a switch, so BG_PROC_COMPLETE starts the preview
        // with no surface check.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BG_PROC_COMPLETE, SWITCH_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SWITCH_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    SWITCH_START_PREVIEW {
        // The switch joins startup at face detection, so the ROI setup and the folio rule apply
        // after a switch too.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_START_FACE_DETECTION);
        }

        @Override
        public Class<?> requiredActions() {
            return SwitchCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_FACE_DETECTION);
        }
    },
    /**
     * Record the KPI before the capture
     */
    SS_PRE_KPI {
        // Single-shot capture starts by recording the KPI, then checks memory.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.KPI_RECORD_COMPLETE, SS_WAIT_FOR_MEMORY);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_WAIT_FOR_MEMORY);
        }
    },
    /**
     * Wait for memory availability
     */
    SS_WAIT_FOR_MEMORY {
        // Without memory, the capture is dropped and the machine goes to IDLE, without applying
        // the folio rule.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, SS_PRECAPTURE_SETUP);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_PRECAPTURE_SETUP, IDLE);
        }
    },
    /**
     * Perform precapture processing
     */
    SS_PRECAPTURE_SETUP {
        // The map is empty. PRECAPTURE_SETUP_COMPLETE picks auto focus or a direct capture from
        // needsAutoFocus in the shared FSM data.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case PRECAPTURE_SETUP_COMPLETE:
                    if (fsm.getFsmData().needsAutoFocus()) {
                        fsm.transition(SS_AUTO_FOCUS);
                    } else {
                        fsm.transition(SS_CAPTURE);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // No events are mapped; everything besides the branch above goes to the default handling.
        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_AUTO_FOCUS, SS_CAPTURE);
        }
    },
    /**
     * Set the parameters that need to be set before the capture
     */
    SS_PRE_UPDATE_PARAMS {

        // This step makes the same focus choice as SS_PRECAPTURE_SETUP, but after
        // WRITE_PARAMS_COMPLETE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case WRITE_PARAMS_COMPLETE:
                    if (fsm.getFsmData().needsAutoFocus()) {
                        fsm.transition(SS_AUTO_FOCUS);
                    } else {
                        fsm.transition(SS_CAPTURE);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_AUTO_FOCUS, SS_CAPTURE);
        }
    },
    /**
     * Perform auto focus
     */
    SS_AUTO_FOCUS {

        // The capture waits for the focus to finish.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, SS_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_CAPTURE);
        }
    },
    /**
     * Capture an image
     */
    SS_CAPTURE {
        // When the JPEG is ready, an image service mode request goes to the review screen. Any
        // other capture restarts the preview for the next shot.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case JPEG_COMPLETE:
                    if (CameraApp.getInstance().getSettings().getCaptureIntentSetting().isImageServiceMode()) {
                        fsm.transition(SS_REVIEW);
                    } else {
                        fsm.transition(SS_START_PREVIEW);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        // Both possible JPEG outcomes are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_REVIEW, SS_START_PREVIEW);
        }
    },
    /**
     * Wait for the user to accept the captured image
     */
    SS_REVIEW {
        // An inactivity timeout counts as accepting the image. Back counts as cancelling, which
        // restarts the preview. Because BACK_KEY is mapped, the default handling never tags it as
        // an exit.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, SS_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_ACCEPT, SS_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, SS_START_PREVIEW);
            mTransitionMap.put(EVENTS.BACK_KEY, SS_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_REVIEW_APPROVED, SS_START_PREVIEW);
        }
    },
    /**
     * The user approved the image
     */
    SS_REVIEW_APPROVED {
        // Once the approved image is handed back, the app exits.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, EXIT);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXIT);
        }
    },
    /**
     * Start the Preview
     */
    SS_START_PREVIEW {
        // Preview is restored after the shot. needsAutoFocus is tested again: if it is true, the
        // focus is cancelled before cleanup; if not, cleanup starts right away.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case PREVIEW_COMPLETE:
                    if (fsm.getFsmData().needsAutoFocus()) {
                        fsm.transition(SS_CANCEL_AUTO_FOCUS);
                    } else {
                        fsm.transition(SS_POSTCAPTURE_CLEANUP);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_POSTCAPTURE_CLEANUP, SS_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Cleanup after the capture state
     */
    SS_POSTCAPTURE_CLEANUP {
        // After cleanup, face detection restarts, then the ROI is restored and the KPI recorded.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE, SS_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_START_FACE_DETECT);
        }
    },
    /**
     * Cancel the auto focus operation
     */
    SS_CANCEL_AUTO_FOCUS {
        // Once the focus is cancelled, the normal cleanup step follows.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, SS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_POSTCAPTURE_CLEANUP);
        }
    },
    /**
     * Perform face detection
     */
    SS_START_FACE_DETECT {
        // Restarting face detection leads to restoring the ROI.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SS_RESTORE_ROI);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_RESTORE_ROI);
        }
    },
    /**
     * Restore the ROI
     */
    SS_RESTORE_ROI {
        // The restored ROI is written, then the capture is closed with the post KPI.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SS_POST_KPI);
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SS_POST_KPI);
        }
    },
    /**
     * Record the KPI after the capture
     */
    SS_POST_KPI {
        // After the post-capture KPI, the destination follows the same folio rule as startup. The
        // one difference is that the normal case goes straight to IDLE, not through INIT_END.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case KPI_RECORD_COMPLETE:
                    FolioSetting folioSetting = CameraApp.getInstance().getSettings().getFolioSetting();
                    if (folioSetting.getValue().booleanValue()) {
                        fsm.transition(IDLE_FOLIO);
                    } else if (folioSetting.getResizeRequired()) {
                        fsm.transition(INIT_STOP_PREVIEW);
                    } else {
                        fsm.transition(IDLE);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return SingleShotActions.class;
        }

        // All three exits of the folio rule are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, IDLE_FOLIO, INIT_STOP_PREVIEW);
        }
    },
    /**
     * Check for preconditions
     */
    MS_CHECK_PRECONDITIONS {
        // Every multi-shot state up to MS_CAPTURE stores the newest LONG_PRESS Bundle in
        // MS_START_PREVIEW. That is how releasing the press ("longPress" false) reaches the state
        // that decides whether to take another shot.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // The memory check comes first. Without memory the burst never starts and the machine
        // returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, MS_STOP_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, MS_STOP_FACE_DETECT);
        }
    },
    /**
     * Stop the face detection
     */
    MS_STOP_FACE_DETECT {
        // A press update that arrives while face detection stops is stored for MS_START_PREVIEW as
        // well.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Once face detection has stopped, the preview is stopped for the burst setup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, MS_PRE_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_PRE_STOP_PREVIEW);
        }
    },
    /**
     * Stop the preview
     */
    MS_PRE_STOP_PREVIEW {
        // Press updates keep arriving while the preview stops, and they are kept in
        // MS_START_PREVIEW's data.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // The burst setup runs with the preview stopped.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, MS_PRECAPTURE_SETUP);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_PRECAPTURE_SETUP);
        }
    },
    /**
     * Perform precapture processing
     */
    MS_PRECAPTURE_SETUP {
        // Press updates during setup are recorded for the repeat decision.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // After setup, the preview restarts, then focus and exposure are locked.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PRECAPTURE_SETUP_COMPLETE, MS_PRE_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_PRE_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    MS_PRE_START_PREVIEW {
        // Press updates while the preview restarts are stored like the others.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Auto focus runs once the preview is back.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_AUTO_FOCUS);
        }
    },
    /**
     * Perform auto focus
     */
    MS_AUTO_FOCUS {
        // A press update during focusing is still caught for MS_START_PREVIEW.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Exposure is locked after focusing, so every shot of the burst uses the same settings.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, MS_LOCK_EXPOSURE);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_LOCK_EXPOSURE);
        }
    },
    /**
     * Lock the exposure
     */
    MS_LOCK_EXPOSURE {
        // Press updates during the exposure lock are stored the same way.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Each shot of the burst goes through the memory check, which starts here.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LOCK_EXPOSURE_COMPLETE, MS_WAIT_FOR_MEMORY);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_WAIT_FOR_MEMORY);
        }
    },
    /**
     * Wait for memory availability
     */
    MS_WAIT_FOR_MEMORY {
        // Press updates while memory is checked are stored for the repeat decision.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Without memory, the burst ends after the preview is restored, not after another shot.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, MS_CAPTURE);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, MS_START_PREVIEW_NO_MEMORY);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_CAPTURE, MS_START_PREVIEW_NO_MEMORY);
        }
    },
    /**
     * Capture an image
     */
    MS_CAPTURE {
        // The press state can change while the shot is taken; the newest Bundle is kept.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case LONG_PRESS:
                    MS_START_PREVIEW.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Each JPEG leads to a preview restart, which decides whether the burst goes on.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, MS_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_START_PREVIEW);
        }
    },
    /**
     * Start the Preview
     */
    MS_START_PREVIEW {
        // MS_START_PREVIEW keeps its own LONG_PRESS Bundle. On PREVIEW_COMPLETE, "longPress" true
        // loops back to the memory check for another shot, and false ends the burst. Example:
        // while the press is held, the states cycle through MS_WAIT_FOR_MEMORY, MS_CAPTURE and
        // MS_START_PREVIEW. The data must be a Bundle, which IDLE stores before the burst starts.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;

            switch (event) {
                case LONG_PRESS:
                    setStateData(data);
                    break;
                case PREVIEW_COMPLETE:
                    if (((Bundle) getStateData()).getBoolean("longPress", false)) {
                        fsm.transition(MS_WAIT_FOR_MEMORY);
                    } else {
                        fsm.transition(MS_CAPTURE_COMPLETE);
                    }
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // The map is empty; the loop decision above is the only transition.
        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_WAIT_FOR_MEMORY, MS_CAPTURE_COMPLETE);
        }
    },
    /**
     * Start the Preview without memory
     */
    MS_START_PREVIEW_NO_MEMORY {
        // The preview is back without another shot, and the burst is marked complete.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_CAPTURE_COMPLETE);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_CAPTURE_COMPLETE);
        }
    },
    /**
     * Mark the end of the Multi Shot capture
     */
    MS_CAPTURE_COMPLETE {
        // MULTI_SHOT_COMPLETE begins the teardown by cancelling the focus.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MULTI_SHOT_COMPLETE, MS_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Cancel the auto focus operation
     */
    MS_CANCEL_AUTO_FOCUS {
        // With focus cancelled, the preview stops for cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, MS_POST_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_POST_STOP_PREVIEW);
        }
    },
    /**
     * Stop the preview
     */
    MS_POST_STOP_PREVIEW {
        // The stopped preview allows the post-capture cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, MS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_POSTCAPTURE_CLEANUP);
        }
    },
    /**
     * Cleanup after the capture state
     */
    MS_POSTCAPTURE_CLEANUP {
        // After cleanup the preview restarts for normal use.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE, MS_POST_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_POST_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    MS_POST_START_PREVIEW {
        // Face detection comes back after the preview.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_START_FACE_DETECT);
        }
    },
    /**
     * Perform face detection
     */
    MS_START_FACE_DETECT {
        // The ROI is restored once face detection runs again.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, MS_RESTORE_ROI);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, MS_RESTORE_ROI);
        }
    },
    /**
     * Restore the ROI using setting
     */
    MS_RESTORE_ROI {

        // Multi-shot ends in IDLE once the restored ROI is written, without applying the folio
        // rule.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return MultiShotActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Wait for memory availability
     */
    VID_WAIT_FOR_MEMORY {
        // Recording starts only with memory available. Without it the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, VID_PRE_UNLOCK_ROI);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
        }

        // Before the memory result, a PERMISSION_REQUIRED event hands its data to PERMISSIONS.
        // PERMISSION_GRANTED there returns to IDLE, because the request code is not the startup
        // one.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            // Recording needs the record-audio permission first.
            if (EVENTS.PERMISSION_REQUIRED == event) {
                PERMISSIONS.setStateData(data);
                fsm.transition(PERMISSIONS);
            } else {
                handled = handleTransition(fsm, this, event, data);
            }
            return handled;
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        // PERMISSIONS is declared because doHandleEvent moves there directly.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PRE_UNLOCK_ROI, IDLE, PERMISSIONS);
        }
    },
    /**
     * Unlock the ROI before recording
     */
    VID_PRE_UNLOCK_ROI {
        // Unlocking the ROI ends with FOCUS_COMPLETE, and the preview then stops to set up the
        // recorder.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_PRE_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PRE_STOP_PREVIEW);
        }
    },
    /**
     * Clear ROI
     */
    VID_CLEAR_ROI {

        // After the ROI is cleared and written, recording setup continues by stopping the preview.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_PRE_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PRE_STOP_PREVIEW);
        }
    },
    /**
     * Stop the preview
     */
    VID_PRE_STOP_PREVIEW {
        // The recorder setup runs with the preview stopped.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, VID_PRECAPTURE_SETUP);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PRECAPTURE_SETUP);
        }
    },
    /**
     * Perform precapture processing
     */
    VID_PRECAPTURE_SETUP {

        // After setup, the zoom is reset if needed before the preview restarts.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PRECAPTURE_SETUP_COMPLETE, VID_RESET_ZOOM_IF_REQUIRED);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_RESET_ZOOM_IF_REQUIRED);
        }
    },
    /**
     * Reset the zoom if required
     */
    VID_RESET_ZOOM_IF_REQUIRED {

        // The zoom reset ends with a parameter write, after which the preview restarts.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_PRE_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PRE_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    VID_PRE_START_PREVIEW {
        // Once the preview is running, the recorder is prepared.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, VID_PREPARE_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_PREPARE_CAPTURE);
        }
    },
    /**
     * Prepare the recorder, waiting for the start tone if required
     */
    VID_PREPARE_CAPTURE {
        // The start-tone flag is read from VID_WAIT_FOR_START_TONE's data on every event, so that
        // data must already be a Boolean when the machine enters here; a null would fail to unbox.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            boolean startToneFinished = (Boolean) VID_WAIT_FOR_START_TONE.getStateData();
            switch (event) {
                case RECORDER_PREPARED:
                    ShutterToneSetting setting = CameraApp.getInstance().getSettings().getShutterToneSetting();
                    // Example: with the shutter tone on and the tone not finished, the machine
                    // waits for RECORDER_START_TONE_FINSIHED. With the tone off, or already
                    // finished, recording starts at once.
                    if (setting.getValue().booleanValue() && startToneFinished == false) {
                        fsm.transition(VID_WAIT_FOR_START_TONE);
                    } else {
                        // Recorder is prepared, and the start tone is not required or already finished.
                        fsm.transition(VID_START_CAPTURE);
                    }
                    break;
                case STORAGE:
                    // Only an unmount of the current storage stops the recording. Any other
                    // STORAGE event is consumed with no effect.
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        // The unmount is recorded on the VideoCameraActions before moving to
                        // VID_STOP_CAPTURE, the same step every recording state uses.
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        fsm.transition(VID_STOP_CAPTURE);
                    }
                    break;
                // RECORDING_ERROR goes through the map; other events reach the default handling.
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        @Override
        public void loadTransitions() {
            // A recording error goes directly to VID_STOP_CAPTURE.
            mTransitionMap.put(EVENTS.RECORDING_ERROR, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.STORAGE, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_WAIT_FOR_START_TONE, VID_START_CAPTURE,
                               VID_STOP_CAPTURE);
        }
    },
    /**
     * Wait for start tone to finish playing.
     */
    VID_WAIT_FOR_START_TONE {
        // While the tone plays, only an unmount of the current storage stops the recording. Any
        // other STORAGE event is consumed with no effect.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case STORAGE:
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        fsm.transition(VID_STOP_CAPTURE);
                    }
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        // Recording starts once the tone has finished.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDER_START_TONE_FINSIHED, VID_START_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_START_CAPTURE, VID_STOP_CAPTURE);
        }
    },
    /**
     * Start capture the video
     */
    VID_START_CAPTURE {
        // During the start call, an unmount of the current storage stops the recording the same
        // way as in the preparing states.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case STORAGE:
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        fsm.transition(VID_STOP_CAPTURE);
                    }
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        // When recording has started, the parameters are read; a start error goes to the stop
        // step.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDING_STARTED, VID_START_CAPTURE_READ_PARAMS);
            mTransitionMap.put(EVENTS.RECORDING_ERROR, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_START_CAPTURE_READ_PARAMS, VID_STOP_CAPTURE);
        }
    },
    /**
     * Read parameters after starting
     */
    VID_START_CAPTURE_READ_PARAMS {
        // Pausing the app while the parameters are read stops the recording with a one-entry
        // Bundle marking "pause", so VID_STOP_CAPTURE's data tells it the app is being paused.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;

            if (EVENTS.ACTIVITY_PAUSE.equals(event)) {
                Bundle bundle = new Bundle(1);
                bundle.putBoolean("pause", true);
                VID_STOP_CAPTURE.setStateData(bundle);
                fsm.transition(VID_STOP_CAPTURE);
            } else {
                handled = handleTransition(fsm, this, event, data);
            }

            return handled;
        }

        // In this short state, back, low battery, an external stop, a system interruption or
        // pressing record again all end the recording. Low battery goes to its own notice step
        // first.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, VID_CAPTURING);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);

        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_STOP_CAPTURE, VID_LOW_BATTERY);
        }
    },
    /**
     * Record video
     */
    VID_CAPTURING {

        // VID_CAPTURING handles every recording-time event that needs data or a check. handled
        // stays true in every explicit case, so events dropped by a failed check, such as a
        // refused tap, are still reported as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                // A tap takes a snapshot only when video snapshots are on and the tap is inside
                // the touch border. Unlike IDLE, the trigger type is not checked.
                case SINGLE_TAP_UP:
                    PointF touch = ((Bundle) data).getParcelable("location");
                    if (CameraApp.getInstance().getSettings().mVideoSnapshotSetting.getValue() &&
                            tapAllowed(touch)) {
                        fsm.transition(VID_SNAPSHOT);
                    }
                    break;
                // Zooming while recording uses the video zoom states. VID_ZOOM_END is given this
                // state as its data so the zoom returns to recording, and the gesture Bundle goes
                // to VID_ZOOM.
                case SCALE:
                case DRAG_VERTICAL:
                    if (CameraApp.getInstance().getSettings().getZoomSetting().isZoomSupported()) {
                        fsm.loadIfRequired(VID_ZOOM_START);
                        ((VideoZoomActions) fsm.getActions(VideoZoomActions.class)).setStartZoomRatio();
                        VID_ZOOM.setStateData(data);
                        VID_ZOOM_END.setStateData(this);
                        fsm.transition(VID_ZOOM_START);
                    }
                    break;
                // Only an unmount of the current storage stops recording here. Any other STORAGE
                // event is consumed.
                case STORAGE:
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        fsm.transition(VID_STOP_CAPTURE);
                    }
                    break;
                // An app pause stops the recording with a "pause" Bundle, as in
                // VID_START_CAPTURE_READ_PARAMS.
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
                // A closed folio adds an "EXITTYP" of FOLIO to CLOSE's Bundle, creating one if
                // needed, before saving and exiting. This way the close step can report how the
                // app was left.
                case FOLIO_CLOSED:
                    bundle = (Bundle) CLOSE.getStateData();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.FOLIO.toString());
                    CLOSE.setStateData(bundle);
                    fsm.transition(VID_SAVE_AND_EXIT);
                    break;
                // Focus-area and exposure events during recording use startVideoRoiChange with
                // this state as the return point, so each change comes back to recording when it
                // is done.
                case DTFE_ENABLE:
                case DTFE_DISABLE:
                case DTFE_LOCK:
                case DTFE_UNLOCK:
                case EXPOSURE_ROI:
                case EXPOSURE_ROI_CANCEL:
                case EXPOSURE_COMPENSATION:
                    startVideoRoiChange(fsm, this, event, data);
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        // Stop events end the recording, VIDEO_PAUSE starts a pause, and a closed folio saves and
        // exits.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_PAUSE, VID_PAUSE_CAPTURE);
            mTransitionMap.put(EVENTS.FOLIO_CLOSED, VID_SAVE_AND_EXIT);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        // This is VID_CAPTURING's own copy of the border check; a tap without a location is
        // refused.
        private boolean tapAllowed(PointF point) {
            return ((point != null) && TouchBorder.isTouchAllowed(point.x, point.y));
        } ;

        // Every video ROI and exposure entry state is declared, because startVideoRoiChange moves
        // to them on this state's behalf.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM_START, VID_SNAPSHOT,
                                VID_PAUSE_CAPTURE, VID_SAVE_AND_EXIT, VID_DTFE_ENABLE_ROI_ASSIGN_AREAS,
                                VID_DTFE_DISABLE_ROI_CLEAR_AREAS, VID_DTFE_LOCK_ROI, VID_DTFE_UNLOCK_ROI,
                                VID_EXPOSURE_START, VID_EXPOSURE_CANCEL, VID_EXPOSURE_COMP_AUTO_FOCUS);
        }
    },
    /**
     * Prepare to zoom during recording
     */
    VID_ZOOM_START {

        // Gestures during the video zoom preparation only replace VID_ZOOM's Bundle, as in
        // ZOOM_START.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    VID_ZOOM.setStateData(data);
                    break;
                case STORAGE:
                    // Any STORAGE event, not only an unmount, clears VID_ZOOM_END's return state.
                    // That makes the zoom end in VID_STOP_CAPTURE instead of going back to
                    // recording. The event then falls through to the map and the default handling.
                    VID_ZOOM_END.setStateData(null);
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    // fall through now that we have configured the action
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
                // ACTIVITY_PAUSE comes after default in the switch, but Java matches cases by
                // label, so a pause during the zoom still stops the recording with a "pause"
                // Bundle.
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
            } ;
            return handled;
        }

        // Battery and stop events during the zoom behave as in recording. AUTO_ADVANCE_COMPLETE
        // moves on to applying the zoom.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, VID_ZOOM);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_LOW_BATTERY, VID_STOP_CAPTURE, VID_ZOOM);
        }
    },
    /**
     * Update zoom ratio during recording
     */
    VID_ZOOM {

        // A new gesture during an update goes to VID_ZOOM_CANCEL, which later applies the newest
        // gesture or ends the zoom.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    setStateData(data);
                    fsm.transition(VID_ZOOM_CANCEL);
                    break;
                case STORAGE:
                    // As in VID_ZOOM_START, a storage event clears the return state so the zoom
                    // ends in VID_STOP_CAPTURE.
                    VID_ZOOM_END.setStateData(null);
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    // fall through now that we have configured the action
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
                // A pause during a zoom update stops the recording, with the "pause" marker for
                // VID_STOP_CAPTURE.
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
            }
            return handled;
        }

        // A finished update waits in VID_ZOOM_IDLE; the stop events match the other video zoom
        // states.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_COMPLETE, VID_ZOOM_IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM_IDLE, VID_ZOOM_CANCEL);
        }
    },
    /**
     * Wait for a zoom update or exit zoom during recording
     */
    VID_ZOOM_IDLE {

        // Each new gesture starts VID_ZOOM again with fresh data.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    VID_ZOOM.setStateData(data);
                    fsm.transition(VID_ZOOM);
                    break;
                case STORAGE:
                    // A storage event here also clears the return state before falling through to
                    // the default handling.
                    VID_ZOOM_END.setStateData(null);
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    // fall through now that we have configured the action
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
                // A pause while idle in the zoom stops the recording as in the other video zoom
                // states.
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
            }
            return handled;
        }

        // ZOOM_EXIT ends the zoom through VID_ZOOM_END, which then goes back to the saved
        // recording state.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_EXIT, VID_ZOOM_END);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING, VID_ZOOM, VID_ZOOM_END);
        }
    },
    /**
     * Cancel zoom
     */
    VID_ZOOM_CANCEL {

        // This mirrors ZOOM_CANCEL for video. Gestures only replace VID_ZOOM's Bundle, and on
        // ZOOM_COMPLETE "enable" decides between ending the zoom and applying the newest gesture.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    VID_ZOOM.setStateData(data);
                    break;
                case ZOOM_COMPLETE:
                    if (!((Bundle) VID_ZOOM.getStateData()).getBoolean("enable")) {
                        fsm.transition(VID_ZOOM_END);
                    } else {
                        fsm.transition(VID_ZOOM);
                    }
                    break;
                case STORAGE:
                    // Clearing the return state sends the finished zoom to VID_STOP_CAPTURE.
                    VID_ZOOM_END.setStateData(null);
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    // fall through now that we have configured the action
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
                // A pause during the cancel stops the recording with a "pause" Bundle.
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
            }
            return handled;
        }

        // ZOOM_EXIT during the cancel ends the zoom right away.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_EXIT, VID_ZOOM_END);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoZoomActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM, VID_ZOOM_END);
        }
    },
    /**
     * Reset the parameters after a zoom change during recording.
     */
    VID_ZOOM_END {

        // VID_ZOOM_END has no map. After the write, it goes to the state stored as its data, which
        // is VID_CAPTURING or VID_PAUSED when the zoom started there. A storage event during the
        // zoom clears that data, and a null falls back to VID_STOP_CAPTURE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case WRITE_PARAMS_COMPLETE:
                    // if the zoom end state was set, then perform the corresponding transition
                    States state = (States) getStateData();
                    if (state == null) {
                        state = VID_STOP_CAPTURE;
                    }
                    fsm.transition(state);
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        @Override
        public Class<?> requiredActions() {
            return VideoZoomActions.class;
        }

        // The three possible end targets are declared: both recording states and the stop step.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    },
    /**
     * Capture a still image while recording video.
     */
    VID_SNAPSHOT {
        // During a snapshot, an app pause stops the recording with a "pause" Bundle.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case ACTIVITY_PAUSE:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(bundle);
                    fsm.transition(VID_STOP_CAPTURE);
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        // Recording resumes once the snapshot JPEG is done; the stop events match recording.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, VID_CAPTURING);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_LOW_BATTERY, VID_STOP_CAPTURE);
        }
    },
    /**
     * Pause the recording
     */
    VID_PAUSE_CAPTURE {
        // The pause request can end three ways: stopped by an external event, paused, or failed
        // and back to recording. Here ACTIVITY_PAUSE moves through the map, without storing a
        // "pause" Bundle.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            // If pause works, go to paused setup
            mTransitionMap.put(EVENTS.VIDEO_PAUSE_COMPLETE, VID_PAUSED_SETUP);
            // Go back to capture if pause does not work
            mTransitionMap.put(EVENTS.VIDEO_PAUSE_FAILED, VID_CAPTURING);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING, VID_PAUSED_SETUP);
        }
    },
    /**
     * Paused state setup.
     */
    VID_PAUSED_SETUP {
        // Once the paused-state parameters are written, the machine enters VID_PAUSED.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_PAUSED);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED);
        }
    },
    /**
     * In paused state
     */
    VID_PAUSED {

        // handled starts false here. A tap with snapshots off, or a gesture without zoom support,
        // is reported as unhandled, so handleEvent then tries this state's map and the default
        // handling.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = false;
            switch (event) {
                case SINGLE_TAP_UP:
                    // A paused snapshot needs only the snapshot setting; there is no touch-border
                    // check, unlike during recording.
                    if (CameraApp.getInstance().getSettings().mVideoSnapshotSetting.getValue()) {
                        handled = true;
                        fsm.transition(VID_PAUSED_SNAPSHOT);
                    }
                    break;
                case SCALE:
                case DRAG_VERTICAL:
                    // Zooming while paused uses the same video zoom states, with this state as the
                    // return point.
                    if (CameraApp.getInstance().getSettings().getZoomSetting().isZoomSupported()) {
                        fsm.loadIfRequired(VID_ZOOM_START);
                        ((VideoZoomActions) fsm.getActions(VideoZoomActions.class)).setStartZoomRatio();
                        VID_ZOOM.setStateData(data);
                        VID_ZOOM_END.setStateData(this);
                        fsm.transition(VID_ZOOM_START);
                    }
                    break;
                // Focus-area and exposure changes while paused come back here when they finish.
                case DTFE_ENABLE:
                case DTFE_DISABLE:
                case DTFE_LOCK:
                case DTFE_UNLOCK:
                case EXPOSURE_ROI:
                case EXPOSURE_ROI_CANCEL:
                case EXPOSURE_COMPENSATION:
                    handled = true;
                    startVideoRoiChange(fsm, this, event, data);
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        // Inactivity while paused saves the recording and exits. Back, record and the stop events
        // stop it. VIDEO_RESUME starts the resume cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, VID_SAVE_AND_EXIT);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_RESUME, VID_PAUSED_CLEANUP);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED_CLEANUP, VID_PAUSED_SNAPSHOT,
                               VID_ZOOM_START, VID_SAVE_AND_EXIT, VID_DTFE_ENABLE_ROI_ASSIGN_AREAS,
                               VID_DTFE_DISABLE_ROI_CLEAR_AREAS, VID_DTFE_LOCK_ROI, VID_DTFE_UNLOCK_ROI,
                               VID_EXPOSURE_START, VID_EXPOSURE_CANCEL, VID_EXPOSURE_COMP_AUTO_FOCUS);
        }
    },
    /**
     * Paused state take snapshot
     */
    VID_PAUSED_SNAPSHOT {
        // The paused snapshot returns to VID_PAUSED once its JPEG is done.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, VID_PAUSED);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED);
        }
    },
    /**
     * Video paused state cleanup before resuming the recording.
     */
    VID_PAUSED_CLEANUP {
        // The cleanup parameters are written before recording resumes.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_RESUME_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_RESUME_CAPTURE);
        }
    },
    /**
     * Resume the recording
     */
    VID_RESUME_CAPTURE {
        // Once the resume is confirmed, the machine is back in VID_CAPTURING.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_RESUME_COMPLETE, VID_CAPTURING);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING);
        }
    },
    /**
     * Battery low notification
     */
    VID_LOW_BATTERY {
        // After the low-battery notice, the recording stops.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.NOTIFY_COMPLETE, VID_STOP_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE);
        }
    },
    /**
     * Stop capture.
     */
    VID_STOP_CAPTURE {
        // VID_STOP_CAPTURE has no map, so the recorder's outcome events, handled here, are its
        // only way forward. A STORAGE event only records an unmount on the actions, and the state
        // keeps waiting for that outcome.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                // Both outcomes unlock the ROI, then read the parameters. The stored event lets
                // VID_POSTCAPTURE_CLEANUP skip the review after an error.
                case RECORDING_ERROR:
                case RECORDING_STOPPED:
                    // store the event type data so that we can process in cleanup
                    VID_POSTCAPTURE_CLEANUP.setStateData(event);
                    fsm.transition(VID_POST_UNLOCK_ROI);
                    break;
                case STORAGE:
                    if (((Bundle) data).getBoolean("current_unmounted", false)) {
                        VideoCameraActions action =
                                (VideoCameraActions) fsm.getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_POST_UNLOCK_ROI);
        }
    },
    /**
     * Unlock the ROI after recording
     */
    VID_POST_UNLOCK_ROI {
        // With the ROI unlocked, the parameters are read again.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_STOP_CAPTURE_READ_PARAMS);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_STOP_CAPTURE_READ_PARAMS);
        }
    },
    /**
     * Read parameters after stopping
     */
    VID_STOP_CAPTURE_READ_PARAMS {
        // The read parameters lead to stopping the preview for cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, VID_POST_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_POST_STOP_PREVIEW, VID_REVIEW);
        }
    },
    /**
     * Review the recorded video.
     */
    VID_REVIEW {

        // Inactivity counts as accepting the video, and back counts as cancelling. Because
        // BACK_KEY is mapped, the default handling never tags it as an exit.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, VID_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_ACCEPT, VID_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, VID_REVIEW_CANCELED);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_REVIEW_CANCELED);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_REVIEW_APPROVED, VID_REVIEW_CANCELED);
        }
    },
    /**
     * Cancel the recorded video file.
     */
    VID_REVIEW_CANCELED {
        // A cancelled video brings the preview back, and face detection and the normal flow
        // restart.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, VID_POST_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_POST_START_PREVIEW);
        }
    },
    /**
     * Approve the recorded video file.
     */
    VID_REVIEW_APPROVED {
        // An approved video leaves the app through EXIT once the review is done.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, EXIT);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXIT);
        }
    },
    /**
     * Post stop preview processing
     */
    VID_POST_STOP_PREVIEW {
        // Cleanup runs with the preview stopped.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, VID_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_POSTCAPTURE_CLEANUP);
        }
    },
    /**
     * Post start preview processing
     */
    VID_POST_START_PREVIEW {
        // When the preview has restarted and this state's data is a Bundle with
        // VideoCameraActions.SETROI true, the areas are restored first. Otherwise the map goes
        // straight to face detection.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            Bundle bundle = (Bundle) getStateData();
            // The areas saved when recording stopped are put back first when asked for.
            if ((EVENTS.PREVIEW_COMPLETE == event) && (bundle != null)
                    && bundle.getBoolean(VideoCameraActions.SETROI, false)) {
                fsm.transition(VID_RESTORE_ROI);
            } else {
                handled = handleTransition(fsm, this, event, data);
            }
            return handled;
        }

        // By default the preview restart joins the shared face-detection entry.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_START_FACE_DETECTION);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_FACE_DETECTION, VID_RESTORE_ROI);
        }
    },
    /**
     * Restore the ROI saved when recording stopped
     */
    VID_RESTORE_ROI {
        // After the restored areas are written, the normal face-detection entry follows.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, INIT_START_FACE_DETECTION);
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_FACE_DETECTION);
        }
    },
    /**
     * Cleanup after the capture state
     */
    VID_POSTCAPTURE_CLEANUP {
        // After cleanup, a recording in video service mode goes to review unless it ended with
        // RECORDING_ERROR. Example: service mode with RECORDING_STOPPED leads to VID_REVIEW;
        // service mode with RECORDING_ERROR, or any normal recording, leads to
        // VID_POST_START_PREVIEW.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean handled = true;
            switch (event) {
                case POSTCAPTURE_CLEANUP_COMPLETE:
                    if (CameraApp.getInstance().getSettings().getCaptureIntentSetting().isVideoServiceMode() &&
                            EVENTS.RECORDING_ERROR != getStateData()) {
                        fsm.transition(VID_REVIEW);
                    } else {
                        fsm.transition(VID_POST_START_PREVIEW);
                    }
                    break;
                default:
                    handled = handleTransition(fsm, this, event, data);
                    break;
            }
            return handled;
        }

        @Override
        public Class<?> requiredActions() {
            return VideoCameraActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_POST_START_PREVIEW, VID_REVIEW);
        }
    },
    /**
     * Save the content and exit the in progress recording.
     */
    VID_SAVE_AND_EXIT {
        // Save and exit waits only for the recorder's outcome. Either a stop or an error leaves
        // the app through EXIT.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDING_STOPPED, EXIT);
            mTransitionMap.put(EVENTS.RECORDING_ERROR, EXIT);
        }

        @Override
        public Class<?> requiredActions() {
            return ErrorActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXIT);
        }
    },
    /**
     * Display an error message.
     */
    ERROR {
        // A close request and closing the error message both go to CLOSE. New ERROR events while
        // here are ignored by the check in handleDefault, so the first error kept in mLastError
        // stays.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.CLOSE_APP, CLOSE);
            mTransitionMap.put(EVENTS.ERROR_CLOSED, CLOSE);
        }

        @Override
        public Class<?> requiredActions() {
            return ErrorActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, CLOSE);
        }
    },
    /**
     * Exit the app.
     */
    EXIT {
        // EXIT's only mapped way out is CLOSE_APP.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.CLOSE_APP, CLOSE);
        }

        @Override
        public Class<?> requiredActions() {
            return ExitActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, CLOSE);
        }
    },
    /**
     * Close the app after the inactivity timeout expires
     */
    INACTIVE_TIMEOUT {
        // The timeout step closes the app through EXIT once its auto advance completes.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, EXIT);
        }

        @Override
        public Class<?> requiredActions() {
            return InactivityTimeoutActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXIT);
        }
    },
    /**
     * Settings list is sliding open
     */
    SETTINGS_OPENING {
        // The settings list, opened by a fling from IDLE, finishes opening or closes on back.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, SETTINGS_CLOSED);
        }
    },
    /**
     * Begin opening the settings list from a drag gesture
     */
    SETTINGS_DRAG_OPENING_START {
        // Drag updates during the start only replace SETTINGS_DRAG_OPENING's Bundle. That state
        // takes over after AUTO_ADVANCE_COMPLETE, with the newest position.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    SETTINGS_DRAG_OPENING.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, SETTINGS_DRAG_OPENING);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_DRAG_OPENING);
        }
    },
    /**
     * Open the settings while following a drag gesture
     */
    SETTINGS_DRAG_OPENING {
        // Each drag update enters SETTINGS_DRAG_OPENING again with the new Bundle, so the list
        // follows the finger one step at a time.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    SETTINGS_DRAG_OPENING.setStateData(data);
                    fsm.transition(SETTINGS_DRAG_OPENING);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // Letting go can end open or closed. A drag error returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_CLOSED_FINISHED, IDLE);
            mTransitionMap.put(EVENTS.SETTINGS_DRAG_ERROR, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, IDLE, SETTINGS_DRAG_OPENING);
        }
    },
    /**
     * Begin closing the settings list from a drag gesture
     */
    SETTINGS_DRAG_CLOSING_START {
        // While closing starts, drag updates only replace SETTINGS_DRAG_CLOSING's Bundle.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    SETTINGS_DRAG_CLOSING.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, SETTINGS_DRAG_CLOSING);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_DRAG_CLOSING);
        }
    },
    /**
     * Close the settings list while following a drag gesture
     */
    SETTINGS_DRAG_CLOSING {
        // Each drag update enters the closing state again with the new position.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    SETTINGS_DRAG_CLOSING.setStateData(data);
                    fsm.transition(SETTINGS_DRAG_CLOSING);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // A drag error while closing leaves the list open, where the same error while opening
        // returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_CLOSED_FINISHED, IDLE);
            mTransitionMap.put(EVENTS.SETTINGS_DRAG_ERROR, SETTINGS_OPENED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, IDLE, SETTINGS_DRAG_CLOSING);
        }
    },
    /**
     * Settings list is currently open
     */
    SETTINGS_OPENED {
        // A LEFT drag starts closing, and both closing states get its Bundle. Other horizontal
        // drags go to the map, which has no entry for them, and then to the default handling.
        // Vertical drags spin the list, and taps start changing a setting.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    int direction =  ((Bundle) data).getInt("direction");
                    if (Event.DragDirection.LEFT.ordinal() == direction) {
                        SETTINGS_DRAG_CLOSING_START.setStateData(data);
                        SETTINGS_DRAG_CLOSING.setStateData(data);
                        fsm.transition(SETTINGS_DRAG_CLOSING_START);
                        result = true;
                    } else {
                        result = handleTransition(fsm, this, event, data);
                    }
                    break;
                case DRAG_VERTICAL:
                    SETTINGS_DRAG_SPIN.setStateData(data);
                    fsm.transition(SETTINGS_DRAG_SPIN);
                    result = true;
                    break;
                case SINGLE_TAP_UP:
                    SETTINGS_CHANGING.setStateData(data);
                    fsm.transition(SETTINGS_CHANGING);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // Back and long press close the list. A STORAGE event refreshes the setting buttons
        // through SETTINGS_CHANGING_UPDATE_BUTTONS.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.LONG_PRESS, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.HELP, SETTINGS_OPENED_HELP);
            mTransitionMap.put(EVENTS.DEBUG_MENU, DEBUG_UI);
            mTransitionMap.put(EVENTS.STORAGE, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, SETTINGS_CLOSED, SETTINGS_DRAG_CLOSING_START, SETTINGS_DRAG_SPIN,
                               SETTINGS_CHANGING, SETTINGS_OPENED_HELP, DEBUG_UI, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }
    },
    /**
     * Display the help UI
     */
    SETTINGS_OPENED_HELP {
        // Back enters the help state again with the BACK_KEY event as its data, so it is never
        // treated as an app exit.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case BACK_KEY:
                    SETTINGS_OPENED_HELP.setStateData(event);
                    fsm.transition(SETTINGS_OPENED_HELP);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // Finishing the help returns to the open list.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, SETTINGS_OPENED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, SETTINGS_OPENED_HELP);
        }
    },
    /**
     * Spin the settings list in response to a drag gesture
     */
    SETTINGS_DRAG_SPIN {
        // Each vertical drag enters the spin again with its new Bundle, the same way the drag open
        // and close states follow the finger.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_VERTICAL:
                    SETTINGS_DRAG_SPIN.setStateData(data);
                    fsm.transition(SETTINGS_DRAG_SPIN);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // The spin ends back in the open list; back closes the settings.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.DRAG_SPIN_COMPLETE, SETTINGS_OPENED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_OPENED, SETTINGS_DRAG_SPIN);
        }
    },
    /**
     * Start changing a setting
     */
    SETTINGS_CHANGING {
        // SETTINGS_CHANGING stores the update type in its own data, where SETTINGS_UPDATE_PARAMS
        // and SETTINGS_CHANGING_UPDATE_BUTTONS read it later. The data must be an
        // ISetting.UpdateType; a null would fail in the switch. Example: PARAM_ROI_AND_CLOSE
        // writes the parameters, redoes the ROI and face detection, updates the buttons, and then
        // closes the settings.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            if (EVENTS.SETTINGS_WHEEL_LIST_OPENED == event) {
                SETTINGS_LIST_OPENED.setStateData(data);
                fsm.transition(SETTINGS_LIST_OPENED);
                result = true;
            } else if (EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS == event) {
                this.setStateData(data);
                switch ((ISetting.UpdateType) getStateData()) {
                    case PARAM:
                    case PARAM_AND_ROI:
                    case PARAM_ROI_AND_CLOSE:
                        fsm.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        // A restart update stops the preview first. The write, preview restart,
                        // face detection and ROI then follow before the buttons update.
                        fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // A setting that needs a dialog opens it; a disabled setting returns to the open list.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_OPENED_DIALOG);
            mTransitionMap.put(EVENTS.SETTINGS_CHANGE_DISABLED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_OPENED, SETTINGS_OPENED_DIALOG, SETTINGS_UPDATE_PARAMS,
                               SETTINGS_UPDATE_STOP_PREVIEW, SETTINGS_LIST_OPENED,
                               SETTINGS_CHANGING_UPDATE_BUTTONS);
        }
    },
    /**
     * Write updated parameters
     */
    SETTINGS_UPDATE_PARAMS {
        // The update type from SETTINGS_CHANGING decides what follows the write: ROI updates clear
        // and rebuild the ROI, restart updates restart the preview, and plain parameter updates go
        // straight to the buttons.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            if (EVENTS.WRITE_PARAMS_COMPLETE == event) {
                switch ((ISetting.UpdateType) SETTINGS_CHANGING.getStateData()) {
                    case PARAM_AND_ROI:
                    case PARAM_ROI_AND_CLOSE:
                        fsm.transition(SETTINGS_UPDATE_CLEAR_ROI);
                        break;
                    case PARAM_AND_RESTART:
                        fsm.transition(SETTINGS_UPDATE_START_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else if (EVENTS.BACK_KEY == event) {
                // Ignoring this event
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        // Each target the update type can pick is declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CHANGING_UPDATE_BUTTONS, SETTINGS_UPDATE_START_PREVIEW,
                               SETTINGS_UPDATE_CLEAR_ROI);
        }
    },
    /**
     * Stop the preview to update a setting
     */
    SETTINGS_UPDATE_STOP_PREVIEW {
        // Back is swallowed while the preview stops for a restart update.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            if (EVENTS.BACK_KEY == event) {
                // Ignoring this event
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // With the preview stopped, the parameters are written.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, SETTINGS_UPDATE_PARAMS);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_UPDATE_PARAMS);
        }
    },
    /**
     * Start the preview after a parameter update
     */
    SETTINGS_UPDATE_START_PREVIEW {
        // Back is also swallowed while the preview restarts.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            if (EVENTS.BACK_KEY == event) {
                // Ignoring this event
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // A restarted preview resumes face detection; the ROI clear and face-detection stop steps
        // are skipped.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_UPDATE_START_FACE_DETECT);
        }
    },
    /**
     * Clear the ROI for setting updates that require the camera parameters to be applied.
     */
    SETTINGS_UPDATE_CLEAR_ROI {
        // From here on, back closes the settings during the ROI update. After the clear is
        // written, the focus is cancelled.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Release the ROI lock and cancel the focus
     */
    SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS {
        // With the focus cancelled, face detection stops.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, SETTINGS_UPDATE_STOP_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_STOP_FACE_DETECT);
        }
    },
    /**
     * Stop the face detection
     */
    SETTINGS_UPDATE_STOP_FACE_DETECT {
        // Face detection is restarted after it stops, so it runs with the new parameters.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_START_FACE_DETECT);
        }
    },
    /**
     * Start the face detection
     */
    SETTINGS_UPDATE_START_FACE_DETECT {
        // Once face detection is running, the ROI is set for the new setting.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SETTINGS_UPDATE_SET_ROI);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_SET_ROI);
        }
    },
    /**
     * Update the ROI to handle any FD Setting updates.
     */
    SETTINGS_UPDATE_SET_ROI {
        // After the ROI write, the buttons update.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_CLOSED, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }
    },
    /**
     * Transplant buttons for single state changes
     */
    SETTINGS_CHANGING_UPDATE_BUTTONS {
        // When the wheel has been redrawn, a PARAM_ROI_AND_CLOSE update closes the settings and
        // anything else returns to the open list. The test is an identity comparison, so a null or
        // stale SETTINGS_CHANGING value, for example after a STORAGE refresh, leads back to the
        // open list.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case SETTINGS_WHEEL_DRAW_FINISHED:
                    if (ISetting.UpdateType.PARAM_ROI_AND_CLOSE == SETTINGS_CHANGING.getStateData()) {
                        fsm.transition(SETTINGS_CLOSED);
                    } else {
                        fsm.transition(SETTINGS_OPENED);
                    }
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Back during the redraw closes the settings.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, SETTINGS_CLOSED);
        }
    },
    /**
     * Setting dialog is open
     */
    SETTINGS_OPENED_DIALOG {
        // Inside the dialog, PARAM_ROI_AND_CLOSE is not listed, so it takes the default branch and
        // goes straight to the buttons. Like SETTINGS_CHANGING, the type is stored there for later
        // steps.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if (EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS == event) {
                SETTINGS_CHANGING.setStateData(data);
                switch ((ISetting.UpdateType) SETTINGS_CHANGING.getStateData()) {
                    case PARAM:
                    case PARAM_AND_ROI:
                        fsm.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // Back or a cancelled dialog returns to the open list.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.DIALOG_CANCEL, SETTINGS_OPENED);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_OPENED, SETTINGS_UPDATE_PARAMS, SETTINGS_CHANGING_UPDATE_BUTTONS,
                               SETTINGS_UPDATE_STOP_PREVIEW);
        }
    },
    /**
     * Handle a list setting value change
     */
    SETTINGS_LIST_OPENED {
        // A tap inside the opened list starts changing the entry. An update or selection stores
        // its type in SETTINGS_CHANGING and picks the same next step as the dialog does.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if (EVENTS.SINGLE_TAP_UP == event) {
                SETTINGS_LIST_OPENED_CHANGING.setStateData(data);
                fsm.transition(SETTINGS_LIST_OPENED_CHANGING);
                result = true;
            } else if ((EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS == event) ||
                       (EVENTS.SETTINGS_WHEEL_LIST_SELECTED == event)) {
                SETTINGS_CHANGING.setStateData(data);
                switch ((ISetting.UpdateType) SETTINGS_CHANGING.getStateData()) {
                    case PARAM:
                    case PARAM_AND_ROI:
                        fsm.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // Closing the list or pressing back returns to the open settings. STORAGE refreshes the
        // buttons, as it does in SETTINGS_OPENED.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_WHEEL_LIST_CLOSED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_LIST_DIALOG);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.STORAGE, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, SETTINGS_OPENED, SETTINGS_UPDATE_PARAMS,
                               SETTINGS_LIST_OPENED_CHANGING, SETTINGS_CHANGING_UPDATE_BUTTONS,
                               SETTINGS_UPDATE_STOP_PREVIEW, SETTINGS_LIST_DIALOG);
        }
    },
    /**
     * Handle a list setting changing value
     */
    SETTINGS_LIST_OPENED_CHANGING {
        // Reopening the list stores its data back into SETTINGS_LIST_OPENED. Updates and
        // selections use the same update-type switch as the other settings states.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if (EVENTS.SETTINGS_WHEEL_LIST_OPENED == event) {
                SETTINGS_LIST_OPENED.setStateData(data);
                fsm.transition(SETTINGS_LIST_OPENED);
                result = true;
            } else if ((EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS == event) ||
                       (EVENTS.SETTINGS_WHEEL_LIST_SELECTED == event)) {
                SETTINGS_CHANGING.setStateData(data);
                switch ((ISetting.UpdateType) SETTINGS_CHANGING.getStateData()) {
                    case PARAM:
                    case PARAM_AND_ROI:
                        fsm.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // A disabled change, a closed list or back returns to the open settings; a setting with a
        // dialog opens it.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_WHEEL_LIST_CLOSED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_CHANGE_DISABLED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_OPENED_DIALOG);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, SETTINGS_OPENED, SETTINGS_UPDATE_PARAMS,
                               SETTINGS_LIST_OPENED, SETTINGS_CHANGING_UPDATE_BUTTONS,
                               SETTINGS_UPDATE_STOP_PREVIEW, SETTINGS_OPENED_DIALOG);
        }
    },
    /**
     * List setting open as a dialog
     */
    SETTINGS_LIST_DIALOG {
        // The list dialog routes updates and selections the same way as the list itself.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if ((EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS == event) ||
                (EVENTS.SETTINGS_WHEEL_LIST_SELECTED == event)) {
                SETTINGS_CHANGING.setStateData(data);
                switch ((ISetting.UpdateType) SETTINGS_CHANGING.getStateData()) {
                    case PARAM:
                    case PARAM_AND_ROI:
                        fsm.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    default:
                        // Queue the label and button transplant
                        fsm.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // Back or a cancelled dialog returns to the list, not to the open settings.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_LIST_OPENED);
            mTransitionMap.put(EVENTS.DIALOG_CANCEL, SETTINGS_LIST_OPENED);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INACTIVE_TIMEOUT, SETTINGS_LIST_OPENED, SETTINGS_UPDATE_PARAMS,
                               SETTINGS_UPDATE_STOP_PREVIEW, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }
    },
    /**
     * The settings are currently closed
     */
    SETTINGS_CLOSED {
        // When closing ends, the DTFE help shows if touch to focus and the first-time DTFE flag
        // are both on. Otherwise the machine returns to IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            AppSettings settings = CameraApp.getInstance().getSettings();
            if (EVENTS.SETTINGS_CLOSED_FINISHED == event) {
                if (settings.getTouchToFocusSetting().getValue() &&
                    settings.getFirstTimeDtfeSetting().getValue()) {
                    fsm.transition(FIRST_USE_DTFE_HELP);
                } else {
                    fsm.transition(IDLE);
                }
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, FIRST_USE_DTFE_HELP);
        }
    },
    /**
     * Drag the gallery view into visibility or back off the screen
     */
    DRAG_GALLERY {
        // Each horizontal drag enters DRAG_GALLERY again with the new Bundle, so the gallery
        // follows the finger.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if (EVENTS.DRAG_HORIZONTAL == event) {
                // continue to drag the gallery
                setStateData(data);
                fsm.transition(DRAG_GALLERY);
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // The drag ends in cleanup if it fails, or opens the gallery or a secure photo.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.DRAG_GALLERY_FAILED, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY, GALLERY);
            mTransitionMap.put(EVENTS.LAUNCH_SECURE_PHOTO, GALLERY_SECURE_PHOTO);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, GALLERY, GALLERY_SECURE_PHOTO);
        }
    },
    /**
     * allows the gallery to be dragged off the screen in order to delete the current item
     */
    DRAG_GALLERY_DELETE {
        // Each vertical drag enters the delete drag again with the new position.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            if (EVENTS.DRAG_VERTICAL == event) {
                // continue to drag the gallery
                setStateData(data);
                fsm.transition(DRAG_GALLERY_DELETE);
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }

            return result;
        }

        // The only mapped exit is back to the secure photo view.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_SECURE_PHOTO, GALLERY_SECURE_PHOTO);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, DRAG_GALLERY_DELETE, GALLERY_CLEANUP, GALLERY_SECURE_PHOTO);
        }
    },
    /**
     * Display the Gallery
     */
    GALLERY {
        // Launching the gallery ends in cleanup, or in the empty view when there is nothing to
        // show.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY_COMPLETE, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY_EMPTY, GALLERY_EMPTY);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, GALLERY_CLEANUP, GALLERY_EMPTY);
        }
    },
    /**
     * Display the empty gallery
     */
    GALLERY_EMPTY {
        // Dragging on the empty gallery hands the Bundle to DRAG_GALLERY so the drag goes on from
        // here.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case DRAG_HORIZONTAL:
                    // continue to drag the gallery
                    DRAG_GALLERY.setStateData(data);
                    fsm.transition(DRAG_GALLERY);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // Back or opening the folio cleans up the empty gallery.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.FOLIO_OPENED, GALLERY_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, INACTIVE_TIMEOUT);
        }
    },
    /**
     * Cleanup all data from the gallery.
     */
    GALLERY_CLEANUP {
        // After cleanup, the folio setting picks IDLE_FOLIO or IDLE. Both branches report the
        // event as handled.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case GALLERY_CLEANUP_COMPLETE:
                    if (CameraApp.getInstance().getSettings().getFolioSetting().getValue().booleanValue()) {
                        fsm.transition(IDLE_FOLIO);
                        result = true;
                    } else {
                        fsm.transition(IDLE);
                        result = true;
                    }
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, IDLE_FOLIO);
        }
    },
    /**
     * Display the Secure Photo in the Gallery
     */
    GALLERY_SECURE_PHOTO {
        // Tests run in order. A horizontal drag moves the gallery, a vertical drag starts the
        // delete drag, and a tap outside folio mode or opening the folio launches the full gallery
        // with this event's data.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            if (event == EVENTS.DRAG_HORIZONTAL) {
                // continue to drag the gallery
                DRAG_GALLERY.setStateData(data);
                fsm.transition(DRAG_GALLERY);
                result = true;
            } else if (event == EVENTS.DRAG_VERTICAL) {
                // A vertical drag takes the photo off the roll to delete it.
                DRAG_GALLERY_DELETE.setStateData(data);
                fsm.transition(DRAG_GALLERY_DELETE);
                result = true;
            } else if ((event == EVENTS.SINGLE_TAP_UP && !CameraApp.getInstance().getSettings().getFolioSetting().getValue().booleanValue()) ||
                       event == EVENTS.FOLIO_OPENED) {
                // Launch the gallery on a tap outside folio mode or when the folio is opened
                GALLERY.setStateData(data);
                fsm.transition(GALLERY);
                result = true;
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // A failed drag or back cleans up the secure photo view.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.DRAG_GALLERY_FAILED, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.BACK_KEY, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, DRAG_GALLERY_DELETE, GALLERY, INACTIVE_TIMEOUT);
        }
    },
    /**
     * Display an animation that the Gallery tab is present.
     */
    BOUNCE_GALLERY_TAB {
        // The gallery tab bounce ends back in IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BOUNCE_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return GalleryActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Display an animation that the settings tab is present
     */
    BOUNCE_SETTING_TAB {
        // The settings tab bounce also returns to IDLE when its animation ends.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BOUNCE_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return SettingsActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Wait for memory availability
     */
    PANO_WAIT_FOR_MEMORY {
        // A panorama starts only with memory available; otherwise the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, PANO_INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_INIT, PANO_INIT_STOP_PREVIEW, IDLE);
        }
    },
    /**
     * Stops preview
     */
    PANO_INIT_STOP_PREVIEW {
        // The preview stops so the panorama parameters can be written.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, PANO_INIT_CAMERA);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_INIT_CAMERA);
        }
    },
    /**
     * Set the camera parameters required for panoramas
     */
    PANO_INIT_CAMERA {
        // Once the panorama parameters are written, the preview restarts.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, PANO_INIT_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_INIT_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    PANO_INIT_START_PREVIEW {
        // With the preview running, the panorama is initialised.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, PANO_INIT);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_INIT);
        }
    },
    /**
     * Initialize panorama capture.
     */
    PANO_INIT {
        // After initialisation, exposure is locked for the sweep.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_INIT_COMPLETE, PANO_LOCK_EXPOSURE);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_LOCK_EXPOSURE);
        }
    },
    /**
     * Lock exposure.
     */
    PANO_LOCK_EXPOSURE {
        // Capture starts once exposure is locked.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LOCK_EXPOSURE_COMPLETE, PANO_CAPTURE);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_CAPTURE);
        }
    },
    /**
     * Capture the panorama until it completes or is stopped.
     */
    PANO_CAPTURE {
        // Back, the record button, a tap or the end of the sweep all stop the preview and go on to
        // post-processing.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, PANO_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, PANO_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.SINGLE_TAP_UP, PANO_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.PANO_CAPTURE_COMPLETE, PANO_STOP_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_STOP_PREVIEW);
        }
    },
    /**
     * Stop the preview.
     */
    PANO_STOP_PREVIEW {
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, PANO_GET_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_GET_PREVIEW);
        }
    },
    /**
     * Post processing for the panorama capture.
     */
    PANO_GET_PREVIEW {
        // On a folio close, a saving error or a close request, "error" and "cancel" flags are
        // written into this state's Bundle before the normal routing. Example: PANO_SAVING_ERROR
        // sets error true and cancel false, then goes to PANO_CLEANUP. FOLIO_CLOSED sets cancel
        // true and then reaches the default move to EXIT. The Bundle is reused, so each event
        // overwrites both flags.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case FOLIO_CLOSED:
                case PANO_SAVING_ERROR:
                case CLOSE_APP:
                    Bundle bundle = (Bundle) getStateData();
                    if (bundle == null) {
                        bundle = new Bundle(2);
                    }
                    boolean error = (EVENTS.PANO_SAVING_ERROR == event);
                    boolean cancel = (EVENTS.REVIEW_CANCEL == event || EVENTS.CLOSE_APP == event || EVENTS.FOLIO_CLOSED == event);
                    bundle.putBoolean("error", error);
                    bundle.putBoolean("cancel", cancel);
                    setStateData(bundle);
                    result = handleTransition(fsm, this, event, data);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // A ready preview leads to saving; a saving error goes to cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_PREVIEW_COMPLETE, PANO_SAVING);
            mTransitionMap.put(EVENTS.PANO_SAVING_ERROR, PANO_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_SAVING, PANO_CLEANUP);
        }
    },
    /**
     * Save data from panoramic capture.
     */
    PANO_SAVING {
        // Saving writes the same "error" and "cancel" flags into its own Bundle. REVIEW_CANCEL is
        // included here and counts as a cancel.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case PANO_SAVING_ERROR:
                case REVIEW_CANCEL:
                case FOLIO_CLOSED:
                case CLOSE_APP:
                    Bundle bundle = (Bundle) getStateData();
                    if (bundle == null) {
                        bundle = new Bundle(2);
                    }
                    boolean error = (EVENTS.PANO_SAVING_ERROR == event);
                    boolean cancel = (EVENTS.REVIEW_CANCEL == event || EVENTS.CLOSE_APP == event || EVENTS.FOLIO_CLOSED == event);
                    bundle.putBoolean("error", error);
                    bundle.putBoolean("cancel", cancel);
                    setStateData(bundle);
                    result = handleTransition(fsm, this, event, data);
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Whether saving finishes, fails or is cancelled, the next step is cleanup.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_SAVING_ERROR, PANO_CLEANUP);
            mTransitionMap.put(EVENTS.PANO_SAVING_COMPLETE, PANO_CLEANUP);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, PANO_CLEANUP);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_CLEANUP);
        }
    },
    /**
     * Clean up parameters to return to normal operation.
     */
    PANO_CLEANUP {
        // After cleanup, the normal camera parameters are restored.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_CLEANUP_COMPLETE, PANO_RESET_CAMERA);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_RESET_CAMERA);
        }
    },
    /**
     * Restore normal camera parameters.
     */
    PANO_RESET_CAMERA {
        // The restored parameters lead to a preview restart.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, PANO_START_PREVIEW);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, PANO_START_PREVIEW);
        }
    },
    /**
     * Start the preview
     */
    PANO_START_PREVIEW {
        // The panorama ends at the shared face-detection entry, so the ROI and the folio rule
        // apply.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_START_FACE_DETECTION);
        }

        @Override
        public Class<?> requiredActions() {
            return PanoramaActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, INIT_START_FACE_DETECTION);
        }
    },
    /**
     * Display the Debug UI
     */
    DEBUG_UI {
        // Back leaves the debug UI through a full restart update. SETTINGS_CHANGING is set to
        // PARAM_AND_RESTART, so the chain stops the preview, writes, restarts, redoes face
        // detection and ROI, updates the buttons and returns to the open settings.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;

            switch (event) {
                case BACK_KEY:
                    SETTINGS_CHANGING.setStateData(ISetting.UpdateType.PARAM_AND_RESTART);
                    fsm.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }
            return result;
        }

        // Inactivity closes the app from the debug UI too.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return DebugUiActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, SETTINGS_UPDATE_STOP_PREVIEW, INACTIVE_TIMEOUT);
        }
    },
    /**
     * Start multiple exposure sequence.
     */
    EXPOSURE_START {
        // During the exposure setup steps, EXPOSURE_EXIT and EXPOSURE_ROI only replace EXPOSURE's
        // data, so EXPOSURE starts with the newest request.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Setup runs in order: flash off, face detection stopped, touch focus, then the exposure
        // itself.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, EXPOSURE_DISABLE_FLASH);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_DISABLE_FLASH);
        }
    },
    /**
     * Disable flash.
     */
    EXPOSURE_DISABLE_FLASH {
        // Requests during the flash step are kept for EXPOSURE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Face detection stops once the flash mode is written.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_STOP_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_STOP_FACE_DETECT);
        }
    },
    /**
     * Stop Face Detect.
     */
    EXPOSURE_STOP_FACE_DETECT {
        // Requests during the face-detection stop are kept for EXPOSURE as well.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, EXPOSURE_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_AUTO_FOCUS);
        }
    },
    /**
     * Perform touch auto focus.
     */
    EXPOSURE_AUTO_FOCUS {
        // Requests during the touch focus are stored the same way.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // EXPOSURE follows once the focus completes.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE);
        }
    },
    /**
     * Perform multiple exposure.
     */
    EXPOSURE {
        // EXPOSURE keeps the newest request as its own data and waits for EXPOSURE_COMPLETE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPLETE, EXPOSURE_IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_IDLE, EXPOSURE_END);
        }
    },
    /**
     * Wait for user input to exit multiple exposure.
     */
    EXPOSURE_IDLE {
        // A new ROI in the idle step runs EXPOSURE again with it; EXPOSURE_EXIT starts the
        // teardown.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(data);
                    fsm.transition(EXPOSURE);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_EXIT, EXPOSURE_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_CANCEL_AUTO_FOCUS, EXPOSURE);
        }
    },
    /**
     * Cancel auto focus.
     */
    EXPOSURE_CANCEL_AUTO_FOCUS {
        // The teardown cancels the focus, resets the focus ROI and ends.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_SET_FOCUS_ROI);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_SET_FOCUS_ROI);
        }
    },
    /**
     * Set AF ROI.
     */
    EXPOSURE_SET_FOCUS_ROI {
        // Once the focus ROI is written, the sequence ends.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_END);
        }
    },
    /**
     * Exit multiple exposure.
     */
    EXPOSURE_END {
        // The exposure sequence ends in IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Cancel multiple exposure.
     */
    EXPOSURE_CANCEL {
        // A cancel writes the parameters, then restarts face detection before IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_START_FACE_DETECT);
        }
    },
    /**
     * Restart face detection after cancelling multiple exposure.
     */
    EXPOSURE_START_FACE_DETECT {
        // Face detection is back, so the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Exposure Compensation: Change Flash mode to OFF.
     */
    EXPOSURE_COMP_DISABLE_FLASH {
        // Exposure compensation turns the flash off first. A DONE arriving now skips the focus
        // steps and goes straight to restoring the flash.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_COMP_AUTO_FOCUS);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_RESTORE_FLASH);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_COMP_AUTO_FOCUS, EXPOSURE_COMP_RESTORE_FLASH);
        }
    },
    /**
     * Exposure Compensation: Perform touch auto focus.
     */
    EXPOSURE_COMP_AUTO_FOCUS {
        // After the focus, the value is set. A DONE during the focus cancels it first.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_COMP_SET, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Exposure Compensation: Set EC value.
     */
    EXPOSURE_COMP_SET {
        // Each write of the value ends in the idle step. DONE cancels the focus and ends.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_COMP_IDLE);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_COMP_IDLE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Exposure Compensation:  wait for user change EC slider and then set EC value.
     */
    EXPOSURE_COMP_IDLE {
        // Each slider move sets the value again; DONE starts the teardown.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION, EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_COMP_SET, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Exposure Compensation: Cancel auto focus.
     */
    EXPOSURE_COMP_CANCEL_AUTO_FOCUS {
        // After the focus is cancelled, the flash mode is restored.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_COMP_RESTORE_FLASH);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, EXPOSURE_COMP_RESTORE_FLASH);
        }
    },
    /**
     * Exposure Compensation: Restore Flash mode.
     */
    EXPOSURE_COMP_RESTORE_FLASH {
        // The restored flash ends compensation in IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Exposure Compensation: Set EC value once.
     */
    EXPOSURE_COMP_ONE_TIME_SET {
        // A one-time value, set with ExposureActions, goes back to IDLE after a single write.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return ExposureActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * DTFE: stop the face detection before assigning the ROI.
     */
    DTFE_ENABLE_ROI_STOP_FACE_DETECT {
        // The areas are assigned only after face detection has stopped.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, DTFE_ENABLE_ROI_ASSIGN_AREAS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, DTFE_ENABLE_ROI_ASSIGN_AREAS);
        }
    },
    /**
     * DTFE: assign the touched metering and focus areas.
     */
    DTFE_ENABLE_ROI_ASSIGN_AREAS {
        // Once the assigned areas are written, the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * DTFE: clear the metering and focus areas.
     */
    DTFE_DISABLE_ROI_CLEAR_AREAS {
        // Clearing the areas is followed by restarting face detection.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, DTFE_DISABLE_ROI_START_FACE_DETECT);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, DTFE_DISABLE_ROI_START_FACE_DETECT);
        }
    },
    /**
     * DTFE: restart the face detection once the ROI is cleared.
     */
    DTFE_DISABLE_ROI_START_FACE_DETECT {
        // Face detection is back and the machine returns to IDLE.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * DTFE: lock exposure and focus on the ROI.
     */
    DTFE_LOCK_ROI {
        // The lock ends in IDLE once its parameters are written.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * DTFE: unlock exposure and focus.
     */
    DTFE_UNLOCK_ROI {
        // If the unlock carries a Bundle, FOCUS_COMPLETE uses its "enable" flag: true assigns new
        // areas with the same Bundle, and false clears them. Without a Bundle, the map returns to
        // IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            Bundle bundle = (Bundle) getStateData();
            if ((EVENTS.FOCUS_COMPLETE == event) && (bundle != null)) {
                // The tap that unlocked the ROI then moves or clears it.
                if (bundle.getBoolean("enable", false)) {
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(bundle);
                    fsm.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                } else {
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(bundle);
                    fsm.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                }
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // This map entry is used only when no Bundle is present, because doHandleEvent handles
        // FOCUS_COMPLETE first when one is.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, DTFE_ENABLE_ROI_ASSIGN_AREAS, DTFE_DISABLE_ROI_CLEAR_AREAS);
        }
    },
    /**
     * Always aware: show the actions for the detected object.
     */
    ALWAYS_AWARE {
        // Connecting to Wi-Fi hands the event data to the connecting state; other events use the
        // map.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            if (EVENTS.ALWAYS_AWARE_CONNECT_WIFI == event) {
                ALWAYS_AWARE_CONNECTING_WIFI.setStateData(data);
                fsm.transition(ALWAYS_AWARE_CONNECTING_WIFI);
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // Completion or back returns to IDLE, and inactivity closes the app.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ALWAYS_AWARE_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.BACK_KEY, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return AlwaysAwareActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, INACTIVE_TIMEOUT, ALWAYS_AWARE_CONNECTING_WIFI);
        }
    },
    /**
     * Always aware: connect to the detected Wi-Fi network.
     */
    ALWAYS_AWARE_CONNECTING_WIFI {
        // The existing comment explains why WIFI_CONNECTING returns straight to IDLE.
        @Override
        public void loadTransitions() {
            // The connection goes on in the background; only toasts report it.
            mTransitionMap.put(EVENTS.WIFI_CONNECTING, IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return AlwaysAwareActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE);
        }
    },
    /**
     * Always aware: the context overlay over the detected object.
     */
    ALWAYS_AWARE_OVERLAY {
        // An ALWAYS_AWARE event on the overlay hands its data over and shows the actions for the
        // object.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result = true;
            if (EVENTS.ALWAYS_AWARE == event) {
                ALWAYS_AWARE.setStateData(data);
                fsm.transition(ALWAYS_AWARE);
            } else {
                result = handleTransition(fsm, this, event, data);
            }
            return result;
        }

        // Back also closes the overlay, and inactivity closes the app.
        @Override
        public void loadTransitions() {
            // The overlay's own button turns it off with HELP_COMPLETE.
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.BACK_KEY, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public Class<?> requiredActions() {
            return AlwaysAwareActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, IDLE, INACTIVE_TIMEOUT, ALWAYS_AWARE);
        }
    },
    /**
     * Video exposure: start.
     */
    VID_EXPOSURE_START {
        // The video exposure setup steps keep the newest request in VID_EXPOSURE's data.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    VID_EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
            // Recording has no flash or face detection to stop; only the exposure lock is released.
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, VID_EXPOSURE_UNLOCK);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_UNLOCK);
        }
    },
    /**
     * Video exposure: release the exposure lock.
     */
    VID_EXPOSURE_UNLOCK {
        // Requests during the unlock step are kept for VID_EXPOSURE.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    VID_EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // After the unlock write, touch focus runs.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_EXPOSURE_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_AUTO_FOCUS);
        }
    },
    /**
     * Video exposure: perform touch auto focus.
     */
    VID_EXPOSURE_AUTO_FOCUS {
        // Requests during focusing are stored the same way.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    VID_EXPOSURE.setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // The exposure is applied once the focus completes.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_EXPOSURE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE);
        }
    },
    /**
     * Video exposure: set the exposure ROI.
     */
    VID_EXPOSURE {
        // VID_EXPOSURE keeps the newest request as its own data, as EXPOSURE does.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    setStateData(data);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        // Once the exposure is applied, the machine waits in the idle step.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPLETE, VID_EXPOSURE_IDLE);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_IDLE, VID_EXPOSURE_END);
        }
    },
    /**
     * Video exposure: wait for the user.
     */
    VID_EXPOSURE_IDLE {
        // A new ROI applies the exposure again; EXPOSURE_EXIT starts the teardown.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            boolean result;
            switch (event) {
                case EXPOSURE_ROI:
                    VID_EXPOSURE.setStateData(data);
                    fsm.transition(VID_EXPOSURE);
                    result = true;
                    break;
                default:
                    result = handleTransition(fsm, this, event, data);
                    break;
            }

            return result;
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_EXIT, VID_EXPOSURE_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_CANCEL_AUTO_FOCUS, VID_EXPOSURE);
        }
    },
    /**
     * Video exposure: cancel auto focus.
     */
    VID_EXPOSURE_CANCEL_AUTO_FOCUS {
        // After the focus is cancelled, the focus ROI is reset.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_EXPOSURE_SET_FOCUS_ROI);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_SET_FOCUS_ROI);
        }
    },
    /**
     * Video exposure: set AF ROI.
     */
    VID_EXPOSURE_SET_FOCUS_ROI {
        // Once the focus ROI is written, the video exposure ends.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_EXPOSURE_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_END);
        }
    },
    /**
     * Video exposure: return to the recording state it started from.
     */
    VID_EXPOSURE_END {
        // The end step goes back to the recording state that startVideoRoiChange stored.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            return handleVideoRoiEnd(fsm, this, event, data);
        }

        // The map is empty; handleVideoRoiEnd takes AUTO_ADVANCE_COMPLETE, and every other event
        // uses the default handling.
        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        // All three possible return targets are declared.
        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    },
    /**
     * Video exposure: cancel.
     */
    VID_EXPOSURE_CANCEL {
        // A cancel writes its parameters and ends at the shared end step.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_EXPOSURE_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_END);
        }
    },
    /**
     * Video exposure compensation: perform touch auto focus.
     */
    VID_EXPOSURE_COMP_AUTO_FOCUS {
        // Compensation during recording starts with touch focus; DONE cancels it.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_COMP_SET, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Video exposure compensation: set EC value.
     */
    VID_EXPOSURE_COMP_SET {
        // Each write of the value ends in the idle step, and DONE cancels the focus.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_EXPOSURE_COMP_IDLE);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_COMP_IDLE, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Video exposure compensation: wait for the EC slider.
     */
    VID_EXPOSURE_COMP_IDLE {
        // Each slider move sets the value again, and DONE starts the teardown.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION, VID_EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_COMP_SET, VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }
    },
    /**
     * Video exposure compensation: cancel auto focus.
     */
    VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS {
        @Override
        public void loadTransitions() {
            // There is no flash to restore while recording.
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_EXPOSURE_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_EXPOSURE_END);
        }
    },
    /**
     * Video DTFE: assign the touched metering and focus areas.
     */
    VID_DTFE_ENABLE_ROI_ASSIGN_AREAS {
        // After the assigned areas are written, the end step returns to recording.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_DTFE_ENABLE_ROI_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_DTFE_ENABLE_ROI_END);
        }
    },
    /**
     * Video DTFE: return to the recording state.
     */
    VID_DTFE_ENABLE_ROI_END {
        // The end step returns to the recording state stored when the change started.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            return handleVideoRoiEnd(fsm, this, event, data);
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    },
    /**
     * Video DTFE: clear the metering and focus areas.
     */
    VID_DTFE_DISABLE_ROI_CLEAR_AREAS {
        // After the cleared areas are written, the end step follows.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_DTFE_DISABLE_ROI_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_DTFE_DISABLE_ROI_END);
        }
    },
    /**
     * Video DTFE: return to the recording state.
     */
    VID_DTFE_DISABLE_ROI_END {
        // The return works the same way as the other video ROI end steps.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            return handleVideoRoiEnd(fsm, this, event, data);
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    },
    /**
     * Video DTFE: lock exposure and focus on the ROI.
     */
    VID_DTFE_LOCK_ROI {
        // After the lock is written, the end step follows.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_DTFE_LOCK_ROI_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_DTFE_LOCK_ROI_END);
        }
    },
    /**
     * Video DTFE: return to the recording state.
     */
    VID_DTFE_LOCK_ROI_END {
        // The lock end returns to recording or to pause.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            return handleVideoRoiEnd(fsm, this, event, data);
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    },
    /**
     * Video DTFE: unlock exposure and focus.
     */
    VID_DTFE_UNLOCK_ROI {
        // Once the focus is released, the end step follows.
        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_DTFE_UNLOCK_ROI_END);
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_DTFE_UNLOCK_ROI_END);
        }
    },
    /**
     * Video DTFE: return to the recording state.
     */
    VID_DTFE_UNLOCK_ROI_END {
        // The unlock end returns to the stored recording state.
        @Override
        public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
            return handleVideoRoiEnd(fsm, this, event, data);
        }

        @Override
        public void loadTransitions() {
        }

        @Override
        public Class<?> requiredActions() {
            return DtfeVideoActions.class;
        }

        @Override
        public void loadTransitionPaths(CameraFSM fsm) {
            fsm.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE);
        }
    };

    /**
     * Each constant has its own map from event to next state, filled once by loadTransitions in
     * the static block. A second put for the same event would replace the first. States that never
     * override loadTransitions keep an empty map.
     */
    EnumMap<IState.EVENTS, States> mTransitionMap = new EnumMap<EVENTS, States>(IState.EVENTS.class);

    /**
     * Each constant has one untyped slot for the whole process, because enum constants are single
     * instances. Readers cast it to a Bundle, Boolean, States, EVENTS or UpdateType depending on
     * the state. Nothing in this enum clears it, so a value stays until it is replaced.
     */
    private Object mData;

    /**
     * Producers call this on the target state before fsm.transition, so the value is in place when
     * the target runs.
     */
    public void setStateData(Object data) {
        mData = data;
    }

    /**
     * Returns whatever was stored last, which may be null or left over from an earlier pass
     * through the state.
     */
    public Object getStateData() {
        return mData;
    }

    /**
     * Loads the transitions of every state.
     */
    static {
        // The maps are filled here, after every constant has been built. By then forward
        // references such as RESET to INIT_OPEN_CAMERA point at existing constants, and none of
        // them is null.
        for (States state : EnumSet.allOf(States.class)) {
            state.loadTransitions();
        }
    }

    /**
     * The override runs first. If it reports the event as unhandled, the map lookup and the
     * default handling run, again when the override had already called handleTransition.
     */
    @Override
    public boolean handleEvent(CameraFSM fsm, IState.EVENTS event, Object data) {
        return doHandleEvent(fsm, event, data) || handleTransition(fsm, this, event, data);
    }

    /**
     * By default a constant maps no events, so only doHandleEvent and handleDefault can handle its
     * events.
     */
    @Override
    public void loadTransitions() {
    }

    @Override
    public void loadTransitionPaths(CameraFSM fsm) {
    }

    /**
     * Constants that run no actions return null here.
     */
    @Override
    public Class requiredActions() {
        return null;
    }

    /**
     * The map is looked up first, and a found state always counts as handled. Only when no entry
     * exists do the shared back, folio, close and error rules decide.
     */
    private static boolean handleTransition(CameraFSM fsm, States currentState, IState.EVENTS evt,
            Object data) {
        boolean eventHandled = false;
        States nextState = currentState.mTransitionMap.get(evt);
        if (nextState != null) {
            eventHandled = true;
            fsm.transition(nextState);
        } else {
            eventHandled = handleDefault(fsm, evt, data);
        }

        return eventHandled;
    }

    /**
     * Returns false by default, so handleEvent goes straight to the map for constants that do not
     * override it.
     */
    public boolean doHandleEvent(CameraFSM fsm, IState.EVENTS evt, Object data) {
        return false;
    }

    /**
     * Starts a ROI or exposure change while recording. The change ends in an END state that
     * returns to returnState.
     */
    private static void startVideoRoiChange(CameraFSM fsm, States returnState, IState.EVENTS evt,
            Object data) {
        // Each branch stores the return state in the matching end step and, when the change uses
        // the event Bundle, stores that Bundle in its first step. Example: DTFE_LOCK while in
        // VID_PAUSED stores VID_PAUSED in VID_DTFE_LOCK_ROI_END; after the lock is written, the
        // end step goes back to VID_PAUSED. Lock, unlock and the two cancel paths carry no event
        // data.
        switch (evt) {
            case DTFE_ENABLE:
                VID_DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(data);
                VID_DTFE_ENABLE_ROI_END.setStateData(returnState);
                fsm.transition(VID_DTFE_ENABLE_ROI_ASSIGN_AREAS);
                break;
            case DTFE_DISABLE:
                VID_DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(data);
                VID_DTFE_DISABLE_ROI_END.setStateData(returnState);
                fsm.transition(VID_DTFE_DISABLE_ROI_CLEAR_AREAS);
                break;
            case DTFE_LOCK:
                VID_DTFE_LOCK_ROI_END.setStateData(returnState);
                fsm.transition(VID_DTFE_LOCK_ROI);
                break;
            case DTFE_UNLOCK:
                VID_DTFE_UNLOCK_ROI_END.setStateData(returnState);
                fsm.transition(VID_DTFE_UNLOCK_ROI);
                break;
            case EXPOSURE_ROI:
                VID_EXPOSURE.setStateData(data);
                VID_EXPOSURE_END.setStateData(returnState);
                fsm.transition(VID_EXPOSURE_START);
                break;
            case EXPOSURE_ROI_CANCEL:
                VID_EXPOSURE_END.setStateData(returnState);
                fsm.transition(VID_EXPOSURE_CANCEL);
                break;
            // The callers pass only the seven listed events, so EXPOSURE_COMPENSATION is the only
            // one that reaches this branch.
            default:
                // EXPOSURE_COMPENSATION
                VID_EXPOSURE_END.setStateData(returnState);
                fsm.transition(VID_EXPOSURE_COMP_AUTO_FOCUS);
                break;
        }
    }

    /**
     * The END states of the recording ROI changes go back to the recording state they started
     * from, like VID_ZOOM_END.
     */
    private static boolean handleVideoRoiEnd(CameraFSM fsm, States endState, IState.EVENTS evt,
            Object data) {
        // Only AUTO_ADVANCE_COMPLETE returns to the stored state; a missing return state stops the
        // recording. Every other event goes to the map, which is empty for the end steps, and then
        // to the default handling.
        if (EVENTS.AUTO_ADVANCE_COMPLETE == evt) {
            States state = (States) endState.getStateData();
            if (state == null) {
                state = VID_STOP_CAPTURE;
            }
            fsm.transition(state);
            return true;
        }
        return handleTransition(fsm, endState, evt, data);
    }

    /**
     * These rules are shared by every state and apply only to events that a state neither handled
     * itself nor mapped.
     */
    private static boolean handleDefault(CameraFSM fsm, IState.EVENTS evt, Object data) {
        boolean eventHandled = true;
        Bundle bundle;
        switch (evt) {
            // Back tags CLOSE's Bundle with the BACK exit type, creating the Bundle if needed, but
            // reports the event as unhandled so the caller of handleEvent can decide what back
            // does.
            case BACK_KEY:
                bundle = (Bundle) CLOSE.getStateData();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("EXITTYP",
                        UserExitAppEvent.APP_EXIT_TYPE.BACK.toString());
                CLOSE.setStateData(bundle);
                eventHandled = false;
                break;
            // A closed folio exits the app. The FOLIO exit type is written into CLOSE's Bundle
            // after the transition call.
            case FOLIO_CLOSED:
                fsm.transition(EXIT);
                bundle = (Bundle) CLOSE.getStateData();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("EXITTYP",
                        UserExitAppEvent.APP_EXIT_TYPE.FOLIO.toString());
                CLOSE.setStateData(bundle);
                break;
            case CLOSE_APP:
                fsm.transition(CLOSE);
                break;
            // The first error is stored in mLastError and moves the machine to ERROR. While the
            // machine is already in ERROR, later errors are consumed and do not overwrite it.
            case ERROR:
                if (fsm.getCurrentState() != ERROR) {
                    fsm.getFsmData().mLastError = data;
                    fsm.transition(ERROR);
                }
                break;
            // Any other event is reported as unhandled.
            default:
                eventHandled = false;
                break;
        }

        return eventHandled;
    }

    /**
     * Adds the default transition paths to CLOSE, EXIT and ERROR. Since these
     * events are common for all states, they are not added as transitions for
     * states, but as default pathways added to the FSM.
     */
    public static void addDefaultTransitionPaths(CameraFSM fsm, States iState) {
        // Example of the results: CLOSE gets no default paths; RESET gets only EXIT; EXIT gets
        // CLOSE and ERROR; ERROR gets CLOSE and EXIT; every other state gets all three.
        if ((iState != CLOSE) && (iState != RESET)) {
            fsm.addTransitions(iState, CLOSE);
        }
        if ((iState != CLOSE) && (iState != EXIT)) {
            fsm.addTransitions(iState, EXIT);
        }
        if ((iState != CLOSE) && (iState != RESET) && (iState != ERROR)) {
            fsm.addTransitions(iState, ERROR);
        }
    }
}
