/*
 * Shadows android.hardware.Camera by extending Robolectric's ShadowCamera and adds a fixed set of
 * driver parameters to what getParameters returns.
 */
package com.motorola.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera driver of a phone on top of Robolectric's camera: its parameters also report what a
 * driver always reports and Robolectric's leave out (thumbnail, zoom, focus, flash, white
 * balance, scene, locks, areas, view angles, video sizes, high frame rate).
 */
@Implements(Camera.class)
public class CameraDriver extends ShadowCamera {

    /**
     * Flat key/value pairs: even indexes hold keys and the odd index after each holds its value,
     * so the array length must stay even.
     */
    private static final String[] DRIVER_PARAMS = {
        "jpeg-thumbnail-width", "320",
        "jpeg-thumbnail-height", "240",
        "jpeg-thumbnail-size-values", "320x240,0x0",
        "jpeg-quality", "95",
        "horizontal-view-angle", "60.0",
        "vertical-view-angle", "45.0",
        "focal-length", "4.0",
        "zoom-supported", "true",
        "smooth-zoom-supported", "false",
        "zoom", "0",
        "max-zoom", "3",
        "zoom-ratios", "100,200,300,400",
        "focus-mode", "auto",
        "focus-mode-values", "auto,infinity,continuous-picture,continuous-video",
        "flash-mode", "off",
        "flash-mode-values", "off,on,auto",
        "whitebalance", "auto",
        "whitebalance-values", "auto,daylight,cloudy-daylight",
        "scene-mode", "auto",
        "scene-mode-values", "auto,hdr,night",
        "auto-exposure-lock-supported", "true",
        "auto-exposure-lock", "false",
        "auto-whitebalance-lock-supported", "true",
        "auto-whitebalance-lock", "false",
        "max-num-focus-areas", "1",
        "max-num-metering-areas", "1",
        "video-size-values", "640x480,1280x720",
        "video-stabilization-supported", "false",
        "video-snapshot-supported", "true",
        "video-hfr", "off",
        "video-hfr-values", "off",
    };

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // The fill runs only when the first key is missing; a parameters object that already holds
        // it keeps its values as they are.
        if (parameters.get("jpeg-thumbnail-width") == null) {
            for (int i = 0; i < DRIVER_PARAMS.length; i += 2) {
                parameters.set(DRIVER_PARAMS[i], DRIVER_PARAMS[i + 1]);
            }
        }
        return parameters;
    }
}
