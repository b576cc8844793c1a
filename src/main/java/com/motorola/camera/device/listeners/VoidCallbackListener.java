/*
 * Event listener for events identified only by their id, with no value attached.
 */
package com.motorola.camera.device.listeners;

public interface VoidCallbackListener extends CallableEventListener<Void> {
}
