/*
 * Carries access point details in a Bundle as a WIFI_AP action shown with the WIFI resource; the
 * constants are the Bundle keys readers must use.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.os.Bundle;

public class WiFiAction extends TidbitAction<Bundle> {
    public static final String WIFI_SSID = "ssid";
    public static final String WIFI_NW_ENCRYPTION = "enctype";
    public static final String WIFI_PASSWORD = "password";
    public static final String WIFI_HIDDEN = "hidden";

    public WiFiAction(Bundle data) {
        super(Type.WIFI_AP, Resource.WIFI, data);
    }
}
