/*
 * Callback interface whose single no-argument method, performAction, runs an action.
 */
package dratero.tools.esm;

public interface StateMachineCallback {
    public void performAction();
}
