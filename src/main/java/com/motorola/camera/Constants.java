package com.motorola.camera;

/**
 * Application global constants.
 */
public class Constants {

    /**
     * Flag which indicate if DEBUG mode should be displayed. Set to false for releases!
     */
    public static final boolean DEBUG = false;

    /**
     * Private constructor to prevent instantiation of utility class.
     */
    private Constants() {
    }
}
