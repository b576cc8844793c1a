package com.motorola.camera;

import com.motorola.cameralib.SystemSetting;

/**
 * Container for all system properties related to the camera application.
 */
public class DeviceProperties {

    /**
     * Container for string based system property(s).
     */
    public enum DEV_PROP_STR {

        // Default storage location
        DEFAULT_STORAGE_LOC("ro.camera.storage.default"),

        // Rooted state of the device; empty when the property is absent
        ROOTED_DEVICE("ro.camera.rooted", ""),

        // Name of the device the build is for
        TARGET_DEVICE("ro.product.device", "");

        /**
         * Values are cached in the enum constants, so each one is shared by the whole process.
         */
        private final String mSystemProperty;

        private String mValue;

        private boolean mSet;

        /**
         * @param systemProperty
         *            is the property to be set for the system properties.
         */
        private DEV_PROP_STR(String systemProperty) {
            mSystemProperty = systemProperty;
            mValue = null;
            mSet = false;
        }

        /**
         * The value passed here is the fallback used by getString when the property is absent.
         * DEFAULT_STORAGE_LOC uses the one-argument form, so its fallback is null.
         */
        private DEV_PROP_STR(String systemProperty, String value) {
            mSystemProperty = systemProperty;
            mValue = value;
            mSet = false;
        }

        /**
         * Retrieves the property to be retrieved from the system properties.
         *
         * @return property is the system property to be used.
         */
        private String getProperty() {
            return mSystemProperty;
        }

        /**
         * Tells if the value has been set for the particular property or not.
         *
         * @return the value has been set for the particular property or not.
         */
        private boolean isSet() {
            return mSet;
        }

        /**
         * Gets the value for a particular property.
         *
         * @return value stores the value for the particular property.
         */
        private String getValue() {
            return mValue;
        }

        /**
         * Sets the value for a particular property.
         *
         * @param value stores the value for the particular property.
         */
        private void setValue(String value) {
            mValue = value;
            mSet = true;
        }
    }

    /**
     * Container for integer based system property(s).
     */
    public enum DEV_PROP_INT {

        // Short circuit expensive debug code.
        DEBUG("debug.mot.camera"),

        // Short circuit INFO level debug code.
        DEBUG_VERBOSE("debug.mot.camera.verbose"),

        // MMC encryption state
        MMC_ENCRYPTION("persist.sys.mot.encrypt.mmc"),

        // Determines if the sound is forced to be enabled always or not.
        SOUND_FORCED("ro.camera.sound.forced"),

        // UI version.
        UI_VERSION("mot.camera.ui.version"),

        // Secure (production) build of the platform
        SECURE_DEVICE("ro.secure");

        private final String mSystemProperty;

        private int mValue;

        private boolean mSet;

        /**
         * @param systemProperty
         *            is the property to be set for the system properties.
         */
        private DEV_PROP_INT(String systemProperty) {
            mSystemProperty = systemProperty;
            // -1 only marks "not yet read"; getInt passes 0 as the default, so an absent property
            // reads as 0.
            mValue = -1;
            mSet = false;
        }

        /**
         * Retrieves the property to be retrieved from the system
         * properties.
         *
         * @return property is the system property to be used.
         */
        private String getProperty() {
            return mSystemProperty;
        }

        /**
         * Tells if the value has been set for the particular property or not.
         *
         * @return the value has been set for the particular property or not.
         */
        private boolean isSet() {
            return mSet;
        }

        /**
         * Gets the value for a particular property
         *
         * @return value stores the value for the particular property
         */
        private int getValue() {
            return mValue;
        }

        /**
         * Sets the value for a particular property
         *
         * @param value stores the value for the particular property
         */
        private void setValue(int value) {
            mValue = value;
            mSet = true;
        }
    }

    private DeviceProperties() {
        // Do nothing in here.
    }

    /**
     * Retrieves a int based system property value.
     *
     * @param property
     *            is the property from the enum
     * @return the value of the property
     */
    public static int getInt(DEV_PROP_INT property) {

        // The property is read once; later changes to the system property are not seen by this
        // process.
        if (!property.isSet()) {
            property.setValue(SystemSetting.getInt(property.getProperty(), 0));
        }
        return property.getValue();
    }

    /**
     * Retrieves a string based system property value.
     *
     * @param property
     *            is the property from the enum
     * @return the value of the property
     */
    public static String getString(DEV_PROP_STR property) {

        if (!property.isSet()) {
            // The fallback is the constructor value. Whatever comes back, including null, is
            // cached and never read again.
            property.setValue(SystemSetting.getString(property.getProperty(),
                    property.getValue()));
        }
        return property.getValue();
    }

}
