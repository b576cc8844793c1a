/*
 * Keeps the allowed moves as a map from each state to a set of targets, plus per-state lists of
 * entry and exit callbacks. transition is the only method that moves between states: it checks the
 * current state's targets, runs the old state's exit list, switches, then runs the new state's
 * entry list.
 */
package dratero.tools.esm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A state machine over enum constants: it moves only along the transitions it was given and runs
 * the exit callbacks of the state it leaves, then the entry callbacks of the state it enters.
 * Adding a new transition resets the machine to its initial state.
 */
public class EnumStateMachine {
    private final Map<Enum<?>, Set<Enum<?>>> mTransitions = new HashMap<>();
    private final Map<Enum<?>, List<StateMachineCallback>> mOnEntering = new HashMap<>();
    private final Map<Enum<?>, List<StateMachineCallback>> mOnExiting = new HashMap<>();
    private Enum<?> mInitialState;
    private Enum<?> mCurrentState;

    public EnumStateMachine(Enum<?> initialState) {
        mInitialState = initialState;
        mCurrentState = initialState;
    }

    /**
     * Returns true only when at least one target was new, and only then resets; adding targets
     * already known leaves the current state alone. With no targets, it still stores an empty set
     * for from and returns false.
     */
    public boolean addTransitions(Enum<?> from, Enum<?>... to) {
        Set<Enum<?>> targets = mTransitions.get(from);
        if (targets == null) {
            targets = new HashSet<>();
            mTransitions.put(from, targets);
        }
        boolean added = false;
        for (Enum<?> state : to) {
            added |= targets.add(state);
        }
        if (added) {
            reset();
        }
        return added;
    }

    /**
     * The check runs before any callback, so a refused move changes nothing. If an exit callback
     * throws, the state stays at the previous one; if an entry callback throws, the state is
     * already next.
     */
    public void transition(Enum<?> next) {
        Set<Enum<?>> targets = mTransitions.get(mCurrentState);
        if (targets == null || !targets.contains(next)) {
            throw new TransitionException("No transition from " + mCurrentState + " to " + next);
        }
        Enum<?> previous = mCurrentState;
        run(mOnExiting.get(previous));
        mCurrentState = next;
        run(mOnEntering.get(next));
    }

    public void onEntering(Enum<?> state, StateMachineCallback callback) {
        add(mOnEntering, state, callback);
    }

    public void onExiting(Enum<?> state, StateMachineCallback callback) {
        add(mOnExiting, state, callback);
    }

    public void reset() {
        mCurrentState = mInitialState;
    }

    public Enum<?> initialState() {
        return mInitialState;
    }

    /**
     * The current state stays where it is; the new value takes effect only at the next reset.
     */
    public void setInitialState(Enum<?> state) {
        mInitialState = state;
    }

    public Enum<?> currentState() {
        return mCurrentState;
    }

    private static void add(Map<Enum<?>, List<StateMachineCallback>> map, Enum<?> state,
            StateMachineCallback callback) {
        List<StateMachineCallback> callbacks = map.get(state);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            map.put(state, callbacks);
        }
        callbacks.add(callback);
    }

    private static void run(List<StateMachineCallback> callbacks) {
        if (callbacks != null) {
            // The loop runs over a copy, so a callback that registers more callbacks for this
            // state does not disturb it; those new ones run the next time.
            for (StateMachineCallback callback : new ArrayList<>(callbacks)) {
                callback.performAction();
            }
        }
    }
}
