/*
 * Shows a location-recording checkbox row whose summary line follows the location lookup state.
 * When unchecked it shows the default summary; when checked it picks text from the status and
 * address held by AppSettings. The summary is worked out again after the parent handles a check
 * change and after a preference reload, so both paths end with the same text.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.LocationManager;
import com.motorola.camera.R;
import com.motorola.camera.Util;

public class LocationSettingItem extends InLineSettingCheckbox {

    @SuppressWarnings("unused")
    private static final String TAG = "LocationSettingItem";

    String mLocationDefaultText;

    /**
     * These labels are read from resources once in the constructor, so updateLocationText only
     * picks among fixed strings.
     */
    private final String EnableLocation;
    private final String LocationFound;
    private final String LocationSearch;
    private final String DefaultSummary;

    public LocationSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        EnableLocation = context.getResources().getString(R.string.location_enable);
        LocationFound = context.getResources().getString(R.string.location_found);
        LocationSearch = context.getResources().getString(R.string.location_search);
        DefaultSummary = context.getResources().getString(R.string.pref_record_location_summary);
    }

    @Override
    protected void checkedChanged(boolean isChecked) {
        super.checkedChanged(isChecked);

        // The summary is chosen from mCheckbox's state, not from isChecked, after the parent has
        // handled the change.
        updateLocationText();
    }

    /**
     * Status values other than LOC_SEARCHING, LOC_RETRIEVING_NAME, LOC_NOT_ENABLED and LOC_FOUND
     * leave the summary text as it was. So does LOC_FOUND when the address is null.
     */
    private void updateLocationText() {
        // The unchecked case ignores location status entirely, so a stale search or address label
        // never shows while recording is off.
        if (!mCheckbox.isChecked()) {
            mSummary.setText(DefaultSummary);
        } else {
            int status = AppSettings.getInstance()
                        .getLocationStatus();
            // The address is read for every status but used only for LOC_FOUND.
            final String location = AppSettings.getInstance()
                .getLocationAddress();
            if (Util.DEBUG) {
                Log.d(TAG, "location status change: "+ status);
            }
            switch (status) {
                case LocationManager.LOC_SEARCHING:
                    mSummary.setText(LocationSearch);
                    break;
                case LocationManager.LOC_RETRIEVING_NAME:
                    mSummary.setText(LocationFound);
                    break;
                case LocationManager.LOC_NOT_ENABLED:
                    mSummary.setText(EnableLocation);
                    break;
                case LocationManager.LOC_FOUND:
                    // A null address keeps whatever summary was already shown, such as the
                    // searching label, instead of blanking it.
                    if (location != null) {
                        mSummary.setText(location);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void reloadPreference() {
        super.reloadPreference();

        // The summary is worked out again from the reloaded check state and the current location
        // status.
        updateLocationText();
    }
}
