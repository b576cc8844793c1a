/*
 * Extends CameraListener with two no-argument hooks, onPreReadSettings and onPostReadSettings.
 */
package com.motorola.camera.device.listeners;

public interface ReadParametersListener extends CameraListener {

    void onPreReadSettings();

    void onPostReadSettings();

}
