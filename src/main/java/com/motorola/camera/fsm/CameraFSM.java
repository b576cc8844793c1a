/*
 * Runs the camera's state machine: it wraps an EnumStateMachine that starts in States.RESET and
 * asks whichever state is current to handle each event. The first time a state is the target of
 * transition, its transition paths and the BaseActions object it requires are built and cached.
 * handleUIEvent translates UI Event actions into EVENTS values, with an optional payload, and
 * hands them to handleEvent. Entry and exit notifications go to a weakly held set of
 * CameraStateListener objects. The inner FsmData holds runtime data that actions and states share:
 * weak surface references, status flags, and a synchronized capture queue keyed by sequence id
 * that reports its size to Notifier.
 */
package com.motorola.camera.fsm;

import android.graphics.SurfaceTexture;
import android.hardware.Camera.Parameters;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.WeakHashMap;

import dratero.tools.esm.EnumStateMachine;
import dratero.tools.esm.StateMachineCallback;

public class CameraFSM {
    private static final String TAG = CameraFSM.class.getSimpleName();
    /**
     * Both getCurrentState and handleEvent cast the machine's current state, so every state added
     * to it must be a States constant that implements IState.
     */
    private EnumStateMachine mESM;
    private FsmData mFsmData;
    /**
     * Holds one actions object per concrete class, stored under actions.getClass() by loadActions.
     * It is filled lazily by loadActionsIfRequired, and nothing in this class removes entries.
     */
    private Map<Class<? extends BaseActions>, BaseActions> mActions = new HashMap<>();
    /**
     * The set is backed by a WeakHashMap, so registering does not keep a listener alive. A
     * listener that is garbage collected simply stops being notified, and adding the same listener
     * twice keeps one entry.
     */
    private final Set<CameraStateListener> mStateListeners = Collections.newSetFromMap(new WeakHashMap<CameraStateListener, Boolean>());
    /**
     * Records which states have had their paths loaded by loadTransitionPathsIfRequired. A missing
     * key and a false value both mean "not loaded yet".
     */
    private EnumMap<States, Boolean> mLoadedTransitionPathsMap = new EnumMap<>(States.class);

    /**
     * Order matters here: loadInitialTransitionPaths goes through addTransitions, which reads and
     * writes mESM, so the machine must exist before it runs.
     */
    public CameraFSM() {
        mFsmData = new FsmData();
        mESM = getStateMachine();
        loadInitialTransitionPaths();
    }

    /**
     * Paths and actions for the target are loaded before the machine moves. That way the target's
     * outgoing transitions and its BaseActions exist by the time it is entered and starts handling
     * events.
     */
    void transition(States stateToTransitionTo) {
        loadIfRequired(stateToTransitionTo);
        if (Util.DEBUG) Log.d(TAG, this + " transition from " + this.getCurrentState() + " to " + stateToTransitionTo);
        mESM.transition(stateToTransitionTo);
    }

    /**
     * Passing null for either callback installs the default CameraStateOnEntryCallback or
     * CameraStateOnExitCallback, built with this FSM and the given state.
     */
    public void addStateCallbacks(States stateToListenTo, StateMachineCallback onEntry, StateMachineCallback onExit) {
        if (onEntry != null) {
            mESM.onEntering(stateToListenTo, onEntry);
        } else {
            mESM.onEntering(stateToListenTo, new CameraStateOnEntryCallback(this, stateToListenTo));
        }
        if (onExit != null) {
            mESM.onExiting(stateToListenTo, onExit);
        } else {
            mESM.onExiting(stateToListenTo, new CameraStateOnExitCallback(this, stateToListenTo));
        }
    }

    /**
     * Only mLastError and the loading flag in FsmData are cleared before the machine resets.
     * Surfaces, preview and focus flags, and the capture queue keep their values.
     */
    public void reset() {
        if (Util.DEBUG) Log.d(TAG, this + " reset");
        mFsmData.reset();
        mESM.reset();
    }

    public void registerStateListener(CameraStateListener stateListener) {
        mStateListeners.add(stateListener);
    }

    public void unregisterStateListener(CameraStateListener stateListener) {
        mStateListeners.remove(stateListener);
    }

    /**
     * Return data the FSM is tracking
     * @return the FSM data
     */
    public FsmData getFsmData() {
        return mFsmData;
    }

    /**
     * Calls onCameraStateEntry on each registered listener in turn. The fan-out is timed only when
     * VERBOSE is set; otherwise startTime stays 0 and is never read.
     */
    void notifyEntry(States state) {
        long startTime = 0;

        if (Util.VERBOSE) {
            startTime = SystemClock.elapsedRealtime();
        }

        for (CameraStateListener stateListener : mStateListeners) {
            stateListener.onCameraStateEntry(state);
        }

        if (Util.VERBOSE) {
            long deltaTimeInMs = SystemClock.elapsedRealtime() - startTime;
            Log.v(TAG, "notifyEntry for " + state.name() + " took " + deltaTimeInMs + " ms");
        }
    }

    /**
     * Mirrors notifyEntry, calling onCameraStateExit on each listener, with the same VERBOSE-only
     * timing.
     */
    void notifyExit(States state) {
        long startTime = 0;

        if (Util.VERBOSE) {
            startTime = SystemClock.elapsedRealtime();
        }

        for (CameraStateListener stateListener : mStateListeners) {
            stateListener.onCameraStateExit(state);
        }

        if (Util.VERBOSE) {
            long deltaTimeInMs = SystemClock.elapsedRealtime() - startTime;
            Log.v(TAG, "notifyExit for " + state.name() + " took " + deltaTimeInMs + " ms");
        }
    }

    /**
     * For the duration of the add, the current state is made the machine's initial state, and the
     * saved initial state is restored afterwards. For example, if the machine is in some later
     * state with RESET as its initial state, the library sees that later state as initial while
     * the transitions are added, then RESET again.
     */
    void addTransitions(States fromState, States ... toStates) {
        Enum<?> savedInitialState = mESM.initialState();
        mESM.setInitialState(mESM.currentState());
        mESM.addTransitions(fromState, toStates);
        mESM.setInitialState(savedInitialState);
    }

    /**
     * Transition paths load before actions, so the state's transitions are registered even when
     * building its actions fails.
     */
    void loadIfRequired(States state) {
        loadTransitionPathsIfRequired(state);
        loadActionsIfRequired(state);
    }

    /**
     * A one-shot callback registered through isCaptureQueueEmpty. It runs inside
     * removeCaptureRecord while the capture map's lock is held.
     */
    public interface CaptureQueueListener {
        /**
         * This is called when capture queue empty
         */
        void onEmpty();
    }

    /**
     * Class to hold varies states which we would need for functional purposes
     */
    public class FsmData {
        /**
         * Surfaces are held weakly, so the getters can return null once the owner releases them;
         * hasSurface reports that.
         */
        private WeakReference<SurfaceTexture> mSurfaceTexture = new WeakReference<>(null);
        private WeakReference<SurfaceHolder>  mSurfaceHolder = new WeakReference<>(null);
        /**
         * Public and written directly by other code; reset clears it to null.
         */
        public Object mLastError;
        private boolean mLoadingComplete;
        private boolean mPreviewStarted;
        /**
         * The synchronized map makes single calls atomic. Compound steps, such as put followed by
         * size, or check, remove and empty test, also lock the map explicitly so they stay
         * consistent.
         */
        private final Map<Integer, CaptureRecord> mCaptureMap = Collections.synchronizedMap(new HashMap<Integer, CaptureRecord>());
        private boolean mCloseDuringOpening;
        private boolean mFocusLocked;
        /**
         * Cleared back to an empty reference as soon as the queue drains, so each registration
         * fires at most once.
         */
        private WeakReference<CaptureQueueListener> mCaptureQueueListener = new WeakReference<>(null);

        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture.get();
        }

        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder.get();
        }

        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            mSurfaceTexture = new WeakReference<>(surfaceTexture);
        }

        public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = new WeakReference<>(surfaceHolder);
        }

        /**
         * Keeps at most one surface kind and drops the other. Any other object, including null,
         * leaves both references unchanged.
         */
        public void setSurface(Object surface) {
            if (surface instanceof SurfaceTexture) {
                setSurfaceTexture((SurfaceTexture)surface);
                setSurfaceHolder(null);
            } else if (surface instanceof SurfaceHolder) {
                setSurfaceHolder((SurfaceHolder)surface);
                setSurfaceTexture(null);
            }
        }

        public void setLoadingComplete(boolean complete) {
            mLoadingComplete = complete;
        }

        public boolean isLoadingComplete() {
            return mLoadingComplete;
        }

        public void setPreviewStarted(boolean started) {
            mPreviewStarted = started;
        }

        public boolean isPreviewStarted() {
            return mPreviewStarted;
        }

        /**
         * Depends only on the global settings, not on FsmData state: true when the focus-mode
         * setting supports Parameters.FOCUS_MODE_AUTO.
         */
        public boolean needsAutoFocus() {
            return CameraApp.getInstance().getSettings().getFocusModeSetting().getSupportedValues().contains(Parameters.FOCUS_MODE_AUTO);
        }

        public boolean hasSurface() {
            return ((mSurfaceTexture.get() != null) || (mSurfaceHolder.get() != null));
        }

        /**
         * Resets only the error and loading flag; the other fields are untouched (see
         * CameraFSM.reset).
         */
        public void reset() {
            mLastError = null;
            mLoadingComplete = false;
        }

        /** Capture Queue */
        public void addCaptureRecord(CaptureRecord cr) {
            // A record with an existing mSeqId replaces the earlier one, leaving the size
            // unchanged. The size is posted while the lock is held, so the notified count matches
            // the map.
            synchronized (mCaptureMap) {
                mCaptureMap.put(cr.mSeqId, cr);
                Notifier.getInstance().notify(Notifier.TYPE.CAPTURE_QUEUE, mCaptureMap.size());
            }
        }

        /**
         * Throws NoSuchElementException for an unknown seqId rather than returning null, so
         * callers must expect that exception.
         */
        public CaptureRecord getCaptureRecord(int seqId) throws NoSuchElementException {
            CaptureRecord cr = mCaptureMap.get(seqId);
            if (cr == null) {
                throw new NoSuchElementException(CaptureRecord.class.getSimpleName() + " not found for seqId:" + seqId);
            }

            return cr;
        }

        /**
         * Throws when seqId is absent, before anything changes. When the removal empties the map,
         * the pending listener's onEmpty runs and the listener is dropped before the size is
         * posted. Example: with records 5 and 7 queued, removing 5 posts 1; removing 7 calls
         * onEmpty, clears the listener, then posts 0.
         */
        public void removeCaptureRecord(int seqId) throws NoSuchElementException {
            synchronized(mCaptureMap) {
                if (!mCaptureMap.containsKey(seqId)) {
                    throw new NoSuchElementException(CaptureRecord.class.getSimpleName() + " not found!");
                }
                mCaptureMap.remove(seqId);
                if (mCaptureMap.isEmpty()) {
                    CaptureQueueListener l = mCaptureQueueListener.get();
                    if (l != null) {
                        l.onEmpty();
                    }
                    mCaptureQueueListener = new WeakReference<>(null);
                }
                Notifier.getInstance().notify(Notifier.TYPE.CAPTURE_QUEUE, mCaptureMap.size());
            }
        }

        /**
         * The listener is stored only when the queue is not empty, so it is called later, when
         * removeCaptureRecord drains the queue. If the queue is already empty, the method returns
         * true and does not keep l. A later call with another listener replaces the pending one.
         */
        public boolean isCaptureQueueEmpty(CaptureQueueListener l) {
            synchronized(mCaptureMap) {
                boolean empty = mCaptureMap.isEmpty();
                if (!empty && l != null) {
                    mCaptureQueueListener = new WeakReference<>(l);
                }

                return empty;
            }
        }

        public int captureRecordSize() {
            return mCaptureMap.size();
        }

        /**
         * Returns the map's live key view, which changes as records are added or removed.
         */
        public Set<Integer> getOutstandingCaptureRecords() {
            return mCaptureMap.keySet();
        }

        /**
         * Logs nothing unless DEBUG is set. Iteration holds the map lock so the keys cannot change
         * mid-loop.
         */
        public void dumpCaptureQueue() {
            if (!Util.DEBUG) {
                return;
            }

            Log.d(TAG, CameraFSM.this + " Outstanding Capture Queue:" + captureRecordSize());
            synchronized (mCaptureMap) {
                for (int seqId : mCaptureMap.keySet()) {
                    Log.d(TAG, mCaptureMap.get(seqId).toString());
                }
            }
        }

        /**
         * Sets mExitBeforeDone on every record queued at the time of the call. Records added later
         * are not marked.
         */
        public void markExitBeforeDone() {
            synchronized (mCaptureMap) {
                for (CaptureRecord cr : mCaptureMap.values()) {
                    cr.mExitBeforeDone = true;
                }
            }
        }

        public boolean isClosedDuringOpening() {
            return mCloseDuringOpening;
        }

        public void setCloseDuringOpening(boolean value) {
            mCloseDuringOpening = value;
        }

        public void setFocusLocked(boolean value) {
            mFocusLocked = value;
        }

        public boolean isFocusLocked() {
            return mFocusLocked;
        }
    }

    /**
     * RESET is the machine's starting state, so its paths, plus the defaults, are loaded at
     * construction time rather than on a first transition.
     */
    private void loadInitialTransitionPaths() {
        States.RESET.loadTransitionPaths(this);
        States.addDefaultTransitionPaths(this, States.RESET);
    }

    /**
     * Loads the state's own paths plus the shared defaults, then marks the state so later
     * transitions skip this work.
     */
    private void loadTransitionPathsIfRequired(States state) {
        if ((!mLoadedTransitionPathsMap.containsKey(state)) || (mLoadedTransitionPathsMap.get(state) == false)) {
            if (Util.VERBOSE) {
                Log.v(TAG, "loading transition paths: " + state);
            }
            state.loadTransitionPaths(this);
            States.addDefaultTransitionPaths(this, state);
            mLoadedTransitionPathsMap.put(state, true);
        }
    }

    /**
     * A null requiredActions means the state needs no actions. Otherwise the class is built
     * through its (CameraFSM) constructor. A reflection failure is only logged and nothing is
     * cached, so the next transition to any state needing that class tries again.
     */
    private void loadActionsIfRequired(States state) {
        Class<? extends BaseActions> actionsClass = state.requiredActions();
        if (actionsClass != null && getActions(actionsClass) == null) {
            if (Util.VERBOSE) {
                Log.v(TAG, "loading actions: " + state);
            }
            try {
                BaseActions actions = actionsClass.getDeclaredConstructor(CameraFSM.class).newInstance(this);
                loadActions(actions);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                Log.e(TAG, "error: ", e);
            }
        }
    }

    private EnumStateMachine getStateMachine() {
        return new EnumStateMachine(States.RESET);
    }

    /**
     * Logs the event when DEBUG is set. Its result is whatever the current state's handleEvent
     * returns for this FSM, event and payload.
     */
    public boolean handleEvent(EVENTS event, Object arg) {
        if (Util.DEBUG) Log.d(TAG, this + " event " + event.name() + " data " + arg);

        return (((IState)mESM.currentState()).handleEvent(this, event, arg));
    }

    /**
     * Returns null until some state requiring that class has been transitioned to and its
     * construction succeeded.
     */
    public BaseActions getActions(Class<? extends BaseActions> actions) {
        return mActions.get(actions);
    }

    States getCurrentState() {
        return ((States)mESM.currentState());
    }

    /**
     * The identity hash code in braces is prefixed to this class's log lines so that separate FSM
     * instances can be told apart.
     */
    @Override
    public String toString() {
        return "{" + this.hashCode() + "}";
    }

    /**
     * Most actions map to the EVENTS constant of the same name. Some carry event.getData() or
     * event.getBundle() as the payload, and the rest pass null. Actions not listed fall to
     * default, so INVALID with null data is still passed to handleEvent, where the current state
     * decides.
     */
    public boolean handleUIEvent(Event event) {
        EVENTS fsmEvent = EVENTS.INVALID;
        Object data = null;
        switch (event.getAction()) {
            case ACTIVITY_ORIENTATION_CHANGE:
                fsmEvent = EVENTS.ACTIVITY_ORIENTATION_CHANGE;
                break;
            case ALWAYS_AWARE:
                fsmEvent = EVENTS.ALWAYS_AWARE;
                data = event.getData();
                break;
            case ALWAYS_AWARE_COMPLETE:
                fsmEvent = EVENTS.ALWAYS_AWARE_COMPLETE;
                break;
            case ALWAYS_AWARE_CONNECT_WIFI:
                fsmEvent = EVENTS.ALWAYS_AWARE_CONNECT_WIFI;
                data = event.getData();
                break;
            case ALWAYS_AWARE_OVERLAY:
                fsmEvent = EVENTS.ALWAYS_AWARE_OVERLAY;
                break;
            case BACK_KEY:
                fsmEvent = EVENTS.BACK_KEY;
                break;
            case BATTERY_LOW:
                fsmEvent = EVENTS.BATTERY_LOW;
                break;
            case BOUNCE_COMPLETE:
                fsmEvent = EVENTS.BOUNCE_COMPLETE;
                break;
            case BOUNCE_GALLERY_TAB:
                fsmEvent = EVENTS.BOUNCE_GALLERY_TAB;
                break;
            case BOUNCE_SETTING_TAB:
                fsmEvent = EVENTS.BOUNCE_SETTING_TAB;
                break;
            case CANCEL_CAPTURE:
                fsmEvent = EVENTS.CANCEL_CAPTURE;
                break;
            case DEBUG_MENU:
                fsmEvent = EVENTS.DEBUG_MENU;
                break;
            case DIALOG_CANCEL:
                fsmEvent = EVENTS.DIALOG_CANCEL;
                break;
            case DIALOG_COMPLETE:
                fsmEvent = EVENTS.DIALOG_COMPLETE;
                break;
            case DRAG_GALLERY_FAILED:
                fsmEvent = EVENTS.DRAG_GALLERY_FAILED;
                break;
            case DRAG_HORIZONTAL:
                fsmEvent = EVENTS.DRAG_HORIZONTAL;
                data = event.getBundle();
                break;
            case DRAG_SPIN_COMPLETE:
                fsmEvent = EVENTS.DRAG_SPIN_COMPLETE;
                break;
            case DRAG_VERTICAL:
                fsmEvent = EVENTS.DRAG_VERTICAL;
                data = event.getBundle();
                break;
            case DTFE_DISABLE:
                fsmEvent = EVENTS.DTFE_DISABLE;
                data = event.getBundle();
                break;
            case DTFE_ENABLE:
                fsmEvent = EVENTS.DTFE_ENABLE;
                data = event.getBundle();
                break;
            case DTFE_LOCK:
                fsmEvent = EVENTS.DTFE_LOCK;
                data = event.getBundle();
                break;
            case DTFE_UNLOCK:
                fsmEvent = EVENTS.DTFE_UNLOCK;
                data = event.getBundle();
                break;
            case ERROR:
                fsmEvent = EVENTS.ERROR;
                break;
            case EXPOSURE_COMPENSATION:
                fsmEvent = EVENTS.EXPOSURE_COMPENSATION;
                break;
            case EXPOSURE_COMPENSATION_DONE:
                fsmEvent = EVENTS.EXPOSURE_COMPENSATION_DONE;
                break;
            case EXPOSURE_EXIT:
                fsmEvent = EVENTS.EXPOSURE_EXIT;
                data = event.getBundle();
                break;
            case EXPOSURE_ROI:
                fsmEvent = EVENTS.EXPOSURE_ROI;
                data = event.getBundle();
                break;
            case EXPOSURE_ROI_CANCEL:
                fsmEvent = EVENTS.EXPOSURE_ROI_CANCEL;
                break;
            // Two inputs share one event: a left fling is treated the same as an explicit gallery
            // launch.
            case LAUNCH_GALLERY:
            case FLING_LEFT:
                fsmEvent = EVENTS.LAUNCH_GALLERY;
                break;
            // A right fling starts opening settings, using the same event a settings-open would
            // raise.
            case FLING_RIGHT:
                fsmEvent = EVENTS.SETTINGS_OPENED_STARTED;
                break;
            case FOLIO_CLOSED:
                fsmEvent = EVENTS.FOLIO_CLOSED;
                break;
            case FOLIO_OPENED:
                fsmEvent = EVENTS.FOLIO_OPENED;
                break;
            // The front/back switch is delivered as SWITCH_CAMERA, with its bundle as the payload.
            case FRONT_BACK_SWITCH:
                fsmEvent = EVENTS.SWITCH_CAMERA;
                data = event.getBundle();
                break;
            case HELP:
                fsmEvent = EVENTS.HELP;
                break;
            case HELP_COMPLETE:
                fsmEvent = EVENTS.HELP_COMPLETE;
                break;
            case INACTIVITY_TIMEOUT:
                fsmEvent = EVENTS.INACTIVE_TIMEOUT;
                break;
            // An incoming call is reported as a generic system interruption rather than an event
            // of its own.
            case INCOMING_CALL:
                fsmEvent = EVENTS.SYSTEM_INTERUPTION;
                break;
            case LAUNCH_GALLERY_COMPLETE:
                fsmEvent = EVENTS.LAUNCH_GALLERY_COMPLETE;
                break;
            case LAUNCH_GALLERY_EMPTY:
                fsmEvent = EVENTS.LAUNCH_GALLERY_EMPTY;
                break;
            case LAUNCH_SECURE_PHOTO:
                fsmEvent = EVENTS.LAUNCH_SECURE_PHOTO;
                break;
            case LOADING_COMPLETE:
                fsmEvent = EVENTS.LOADING_COMPLETE;
                break;
            case LONG_PRESS:
                fsmEvent = EVENTS.LONG_PRESS;
                data = event.getBundle();
                break;
            case MEDIA_CONTROL_SWITCH_CAMERA:
                fsmEvent = EVENTS.MEDIA_CONTROL_SWITCH_CAMERA;
                data = event.getBundle();
                break;
            case MEDIA_CONTROL_TAKE_PICTURE:
                fsmEvent = EVENTS.MEDIA_CONTROL_TAKE_PICTURE;
                data = event.getBundle();
                break;
            case PERMISSION_GRANTED:
                fsmEvent = EVENTS.PERMISSION_GRANTED;
                break;
            case PERMISSION_REQUIRED:
                fsmEvent = EVENTS.PERMISSION_REQUIRED;
                data = event.getBundle();
                break;
            case REVIEW_ACCEPT:
                fsmEvent = EVENTS.REVIEW_ACCEPT;
                break;
            case REVIEW_CANCEL:
                fsmEvent = EVENTS.REVIEW_CANCEL;
                break;
            case REVIEW_PLAY:
                fsmEvent = EVENTS.REVIEW_PLAY;
                break;
            case SCALE:
                fsmEvent = EVENTS.SCALE;
                data = event.getBundle();
                break;
            case SETTINGS_CHANGE_DISABLED:
                fsmEvent = EVENTS.SETTINGS_CHANGE_DISABLED;
                break;
            case SETTINGS_CHANGE_FINISHED_ACTION:
                fsmEvent = EVENTS.SETTINGS_CHANGE_FINISHED;
                break;
            case SETTINGS_CLOSED_FINISHED_ACTION:
                fsmEvent = EVENTS.SETTINGS_CLOSED_FINISHED;
                break;
            case SETTINGS_CLOSED_STARTED_ACTION:
                fsmEvent = EVENTS.SETTINGS_CLOSED_STARTED;
                break;
            case SETTINGS_DRAG_ERROR:
                fsmEvent = EVENTS.SETTINGS_DRAG_ERROR;
                break;
            case SETTINGS_OPENED_FINISHED_ACTION:
                fsmEvent = EVENTS.SETTINGS_OPENED_FINISHED;
                break;
            case SETTINGS_SHOW_DIALOG:
                fsmEvent = EVENTS.SETTINGS_SHOW_DIALOG;
                break;
            case SETTINGS_WHEEL_DRAW_FINISHED_ACTION:
                fsmEvent = EVENTS.SETTINGS_WHEEL_DRAW_FINISHED;
                break;
            case SETTINGS_WHEEL_LIST_CLOSED_ACTION:
                fsmEvent = EVENTS.SETTINGS_WHEEL_LIST_CLOSED;
                break;
            case SETTINGS_WHEEL_LIST_OPENED_ACTION:
                fsmEvent = EVENTS.SETTINGS_WHEEL_LIST_OPENED;
                data = event.getBundle();
                break;
            case SETTINGS_WHEEL_LIST_SELECTED_ACTION:
                fsmEvent = EVENTS.SETTINGS_WHEEL_LIST_SELECTED;
                data = event.getData();
                break;
            case SETTINGS_WHEEL_UPDATE_PARAMS:
                fsmEvent = EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS;
                data = event.getData();
                break;
            case SETTINGS_WHEEL_UPDATE_PARAMS_RESTART:
                fsmEvent = EVENTS.SETTINGS_WHEEL_UPDATE_PARAMS_RESTART;
                break;
            case SET_SURFACE:
                fsmEvent = EVENTS.SET_SURFACE;
                data = event.getData();
                break;
            case SINGLE_TAP_UP:
                fsmEvent = EVENTS.SINGLE_TAP_UP;
                data = event.getBundle();
                break;
            case STORAGE:
                fsmEvent = EVENTS.STORAGE;
                data = event.getBundle();
                break;
            case TIMER_COMPLETE:
                fsmEvent = EVENTS.TIMER_COMPLETE;
                break;
            case VIDEO_CAPTURE:
                fsmEvent = EVENTS.VIDEO_CAPTURE;
                break;
            case VIDEO_PAUSE:
                fsmEvent = EVENTS.VIDEO_PAUSE;
                break;
            case VIDEO_RESUME:
                fsmEvent = EVENTS.VIDEO_RESUME;
                break;
            case WIFI_CONNECTING:
                fsmEvent = EVENTS.WIFI_CONNECTING;
                break;
            // Unlisted actions leave fsmEvent as INVALID and data as null.
            default:
                break;
        }
        return (handleEvent(fsmEvent, data));
    }

    /**
     * actions.loadActions() runs before the object is stored. If it throws, nothing is cached, and
     * the exception is not caught by loadActionsIfRequired's catch list.
     */
    private void loadActions(BaseActions actions) {
        actions.loadActions();
        mActions.put(actions.getClass(), actions);
    }
}
