/*
 * Event listener whose callback delivers an Integer value with each event id.
 */
package com.motorola.camera.device.listeners;

public interface EnvCallbackListener extends CallableEventListener<Integer> {
}
