/*
 * Completion listener whose successful result is a Long value.
 */
package com.motorola.camera.device.listeners;

public interface RecorderCallbackListener extends CallableListener<Long> {
}
