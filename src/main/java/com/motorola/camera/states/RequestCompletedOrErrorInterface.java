package com.motorola.camera.states;

/**
 *
 * The interface provides the state manager call back.
 *
 */

public interface RequestCompletedOrErrorInterface {

    /**
     * Called when status request completed.
     *
     * @param msgId the message id
     * @param arg1 the arg1 value
     * @param arg2 the arg2 value
     * @param obj the object contains the detailed information
     */
    public void requestCompletedOrError(int msgId, int arg1, int arg2, Object obj);

}
