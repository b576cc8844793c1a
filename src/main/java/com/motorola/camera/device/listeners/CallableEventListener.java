/*
 * Generic callback contract in which each event arrives as an integer id plus a typed value.
 */
package com.motorola.camera.device.listeners;

public interface CallableEventListener<T> {

    void onEventCallback(int id, T value);

}
