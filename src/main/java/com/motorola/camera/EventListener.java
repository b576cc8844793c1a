package com.motorola.camera;

public interface EventListener {

    /**
     * Each Event carries one ACTION. An implementation should read only the payload that matches
     * that action.
     */
    public boolean dispatchEvent(Event event);

}
