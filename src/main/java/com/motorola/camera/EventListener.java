package com.motorola.camera;

public interface EventListener {

    /**
     * Each Event carries one ACTION. An implementation should read only the payload that matches
     * that action.
     */
    public boolean dispatchEvent(Event event);

    /**
     * Starts the activity the request names, on behalf of the UI.
     */
    public void startActivity(Util.ActivityLaunchRequestInfo info);

    /**
     * Asks for the runtime permissions a feature of the given mode needs.
     */
    public void checkPermission(int mode);

}
