package com.motorola.camera.fsm.actions;

/**
 * Implementations register entry and exit callbacks for their own states in loadActions.
 */
public interface IActions {
    /**
     * Adds all the state callbacks for the state models.
     */
    public void loadActions();
}
