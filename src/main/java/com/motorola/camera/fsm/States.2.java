package com.motorola.camera.fsm;

import android.os.Bundle;
import com.motorola.camera.analytics.UserExitAppEvent;

import java.util.EnumMap;
import java.util.EnumSet;

public enum States implements IState {
    ;

    private Object mData;

    public void setStateData(Object data) {
        mData = data;
    }

    public Object getStateData() {
        return mData;
    }

    /**
     * Maps events to the states they transition to.
     */
    EnumMap<IState.EVENTS, States> mTransitionMap = new EnumMap<IState.EVENTS, States>(
            IState.EVENTS.class);

    /**
     * Loads the transitions of every state.
     */
    static {
        // This block runs after every constant exists, so loadTransitions may map events to states
        // declared later in the enum.
        for (States state : EnumSet.allOf(States.class)) {
            state.loadTransitions();
        }
    }

    @Override
    public boolean handleEvent(CameraFSM fsm, IState.EVENTS event, Object data) {
        // The transition map and defaults are consulted only when doHandleEvent returns false.
        return doHandleEvent(fsm, event, data) || handleTransition(fsm, this, event, data);
    }

    @Override
    public void loadTransitions() {
    }

    @Override
    public void loadTransitionPaths(CameraFSM fsm) {
    }

    @Override
    public Class requiredActions() {
        return null;
    }

    private static boolean handleTransition(CameraFSM fsm, States currentState, IState.EVENTS evt,
            Object data) {
        boolean eventHandled = false;
        // Events with no entry here fall back to the shared defaults below.
        States nextState = currentState.mTransitionMap.get(evt);
        if (nextState != null) {
            eventHandled = true;
            fsm.transition(nextState);
        } else {
            eventHandled = handleDefault(fsm, evt, data);
        }

        return eventHandled;
    }

    public boolean doHandleEvent(CameraFSM fsm, IState.EVENTS evt, Object data) {
        return false;
    }

    private static boolean handleDefault(CameraFSM fsm, IState.EVENTS evt, Object data) {
        boolean eventHandled = true;
        Bundle bundle;
        switch (evt) {
            case BACK_KEY:
                // The existing bundle is reused so other keys stored on CLOSE are kept and only
                // the exit type is replaced.
                bundle = (Bundle) CLOSE.getStateData();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("EXITTYP",
                        UserExitAppEvent.APP_EXIT_TYPE.BACK.toString());
                CLOSE.setStateData(bundle);
                // This returns false so the caller still processes the back key after the exit
                // type is recorded.
                eventHandled = false;
                break;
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
            case ERROR:
                // Without this check, a second error while in ERROR would overwrite the first
                // recorded error.
                if (fsm.getCurrentState() != ERROR) {
                    fsm.getFsmData().mLastError = data;
                    fsm.transition(ERROR);
                }
                break;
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
        // CLOSE gets no default paths, and RESET can reach EXIT but not CLOSE or ERROR.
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
