/*
 * Event listener whose callback delivers a Boolean value alongside the event id.
 */
package com.motorola.camera.device.listeners;

public interface CAFMovementCallbackListener extends CallableEventListener<Boolean> {
}
