/*
 * Identifiers for the buttons a settings wheel can show, including next and previous paging
 * entries.
 */
package com.motorola.camera.ui.v3.widgets.settings;

public enum SettingsWheelButtonTypes {
    PANORAMA,
    FLASH,
    HDR,
    SLOWMO,
    SHOWNEXT,
    SHOWPREV,

    RESOLUTION_SETTING,
    FOCUS,

    SAVE_SETTING,
    GEOTAG_SETTING,
    QUICKDRAW_SETTING,
    SHUTTERTONE_SETTING,
}
