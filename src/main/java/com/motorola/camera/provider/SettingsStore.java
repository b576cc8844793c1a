/*
 * Holds the constants shared by the settings provider and its clients: the authority, the settings
 * path and the two column keys.
 */
package com.motorola.camera.provider;

import android.net.Uri;

public class SettingsStore {

    public static final String AUTHORITY = "com.motorola.camera";
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * Settings path.
     */
    static final String SETTINGS = "settings";

    public static final Uri CONTENT_URI = Uri.parse( CONTENT_AUTHORITY_SLASH + SETTINGS);
    public static final String GEO_TAG = "geo_tag";
    public static final String QUICK_CAPTURE = "quick_capture";
}
