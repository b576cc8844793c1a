package com.motorola.camera.settings;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance of a string setting handling storage selection
 */
public class StorageSetting extends Setting<String> {
    protected static final List<String> sSupportedList;

    public static final String PARAM_INTERNAL_VALUE = "internal";
    public static final String PARAM_EXTERNAL_VALUE = "external";

    static {
        List<String> list = new ArrayList<String>();
        list.add(PARAM_INTERNAL_VALUE);
        list.add(PARAM_EXTERNAL_VALUE);
        sSupportedList = Collections.unmodifiableList(list);
    }

    /**
     * Bytes available per storage directory. A directory with no entry reads as 0 until
     * updateAvailableStorage sets it.
     */
    Map<String, Long> mAvailableStorageMap = new HashMap<String, Long>();

    public StorageSetting() {
        super(AppSettings.SETTING.STORAGE);

        // populate entries
        setSettingName(R.string.setting_storage_location);

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                // This applies the persisted value if Storage currently lists it. Otherwise it
                // applies the default if that is listed. Otherwise the current value is left as it
                // is.
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // No need to clear stored values here, as the supported values could be updated later wrt the list of current allowed ones
                final String defaultValue = setting.getDefaultValue();
                mPersistedValue = prefs.getString(getKey(setting), defaultValue);

                // This checks Storage's list, because getAllowedSupportedValues is overridden
                // below; sSupportedList is not consulted here.
                if ((setting.getAllowedSupportedValues()).contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                } else if ((setting.getAllowedSupportedValues()).contains(defaultValue)) {
                    // we use setValueWithoutBehavior in order to avoid triggering the behaviors
                    // for a value that may not be consistent
                    setting.setValueWithoutBehavior(defaultValue);
                }

            }
        });

        // Any value passed here is overwritten on every getSupportedValues call.
        setSupportedValues(Storage.getSupportedStorageDirectories());
        setAllowedValues(sSupportedList);
        setSettingDialogTitle(R.string.setting_storage_dialog_title);

        addValueToResourceEntry(PARAM_INTERNAL_VALUE, R.string.storage_location_internal);
        addValueToResourceEntry(PARAM_EXTERNAL_VALUE, R.string.storage_location_external);

        addValueToIconEntry(PARAM_INTERNAL_VALUE, Sprites.IC_STORAGE);
        addValueToIconEntry(PARAM_EXTERNAL_VALUE, Sprites.IC_STORAGE);

        setDefaultIcon(Sprites.IC_STORAGE);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_storage_location_default);
    }

    /**
     * Allowed supported values for StorageSetting are provided by {@link Storage}.
     *
     * @return list of allowed AND supported values for this setting
     */
    @Override
    public List<String> getAllowedSupportedValues() {
        // This replaces the base intersection entirely, so the allowed list set in the constructor
        // does not filter the result.
        return Storage.getAllowedSupportedStorageDirectories();
    }

    /**
     * Update the list of supported storage directories BEFORE returning the regular list.
     *
     * @return list of supported storage directories.
     */
    @Override
    public List<String> getSupportedValues() {
        // Each call refreshes the list from Storage, so it tracks the storage that is currently
        // present, including calls made from toString.
        setSupportedValues(Storage.getSupportedStorageDirectories());
        return super.getSupportedValues();
    }

    /**
     * If the provided new value has no associated available storage, request
     * an asynchronous update of the storage for that directory.
     *
     * @param value Setting new value to be set.
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // The value is stored and persisted before the asynchronous update, so getAvailableStorage
        // reports 0 until that update arrives. A key already present, even a stale one, triggers
        // no update.
        if (!mAvailableStorageMap.containsKey(value)) {
            CameraApp.getInstance().getSaveHelper().asyncUpdateStorage(value);
        }
    }

    /**
     * Get the available bytes storage for given directory.
     *
     * @param directory Storage Directory to retrieve the available bytes.
     * @return Available bytes for given Directory.
     */
    public long getAvailableStorage(String directory) {
        Long bytes = mAvailableStorageMap.get(directory);

        // An unknown directory reports 0 bytes, the same as a full one.
        if (bytes == null) bytes = 0l;
        return bytes;
    }

    /**
     * Returns the available storage bytes remaining for the current
     * saving directory.
     *
     * @return Number of available bytes remaining for the current saving directory.
     */
    public long getAvailableStorage() {
        Long bytes = mAvailableStorageMap.get(getValue());

        if (bytes == null) bytes = 0l;
        return bytes;
    }

    /**
     * Update the available storage bytes for given directory.
     *
     * @param dest Directory to update the available bytes.
     * @param available Available remaining bytes for the given directory.
     */
    public void updateAvailableStorage(String dest, long available) {
        mAvailableStorageMap.put(dest, available);
    }

    /**
     * Forces a read from shared preferences for the current directory, if present
     * in the allowed supported values.
     */
    public void updateAllowedSupported() {
        // This re-runs the preference read, so the persisted choice is re-applied once Storage
        // lists it again.
        getPersistBehavior().performRead(this);
    }
}
