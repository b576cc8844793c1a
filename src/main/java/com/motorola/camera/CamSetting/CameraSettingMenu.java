/*
 * Builds the camera settings screen from a preference XML resource and binds its entries to the
 * shared object returned by CamSetting.getCamSetting(). onCreate sets checked states and summaries
 * from that object and attaches change listeners. The face-detect, ISO and review-time listeners
 * write back to it, and face detect also pushes the mode to the live preview through
 * CameraUtility; the resolution listener only refreshes summary text. onResume refreshes the
 * web-upload summary from a database count. Both entry points finish the activity when CamSetting
 * is not initialised, and onPause finishes it, so leaving the screen closes it.
 */
package com.motorola.Camera.CamSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.motorola.Camera.CameraUtility;
import com.motorola.Camera.R;
import com.motorola.Camera.View.IconListPreference;
import com.motorola.Camera.WebUpload.WebUploadDbAdapter;

/**
 * Each key constant is passed to findPreference, so it has to equal the key of an entry in the
 * loaded XML; a mismatch yields null and the matching setup block below is skipped.
 */
public class CameraSettingMenu extends PreferenceActivity {
    public static final String TAG = "MotoCameraSettingMenu";
    public static final String PICTURE_RESOL_KEY = "Picture Resolution";
    public static final String VIDEO_KEY = "Video Resolution";
    public static final String REVIEWTIME_KEY = "Review Time";
    public static final String WEBADDR_KEY = "Web Upload Address";
    public static final String WIDE_KEY = "16by9";
    public static final String FACEDETECT_KEY = "Face Detect";
    public static final String PANORAMA_KEY = "Panorama Resolution";
    public static final String ISO_KEY = "ISO";
    public static final String OPTIMG_KEY = "Optical Image Stabilization";

    /**
     * Preferences that initsettingvalues resets to fixed defaults.
     */
    private ListPreference picProportion;
    private IconListPreference picResPreference;
    private IconListPreference videoResPreference;
    private ListPreference ReviewTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialised CamSetting there is nothing to bind, so the activity closes
        // before loading any preferences.
        if (!CamSetting.isCamSettingInit()) {
            finish();
            return;
        }
        // Load the common preferences
        addPreferencesFromResource(R.xml.camera_prototype_preference);

        ReviewTime = (ListPreference) findPreference(REVIEWTIME_KEY);

        CommonCamSetting camsetting = CamSetting.getCamSetting();

        // If no setting object is available the preferences are shown with their XML defaults and
        // no listeners.
        if (camsetting != null) {

            // Get Face Detection check box
            CheckBoxPreference FaceDetect = (CheckBoxPreference) findPreference(FACEDETECT_KEY);
            if (FaceDetect != null) {
                // Set the current value
                FaceDetect.setChecked(camsetting.isFaceTrackingOn());

                // Set the Face Detect listener
                Preference.OnPreferenceChangeListener fdListener = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        Boolean bNewValue;
                        boolean on;
                        CheckBoxPreference p;

                        // A CheckBoxPreference delivers its new state as a Boolean, so this cast
                        // holds for this listener.
                        bNewValue = (Boolean) newValue;
                        p = (CheckBoxPreference) preference;

                        if (p != null) {
                            // Update the value
                            p.setChecked(bNewValue);
                            on = bNewValue.booleanValue();

                            // The value is stored first and then pushed to the preview so both
                            // agree; returning true lets the framework keep the new checked state
                            // as well.
                            CamSetting.getCamSetting().setFaceTracking(on);
                            // Update real time preview side
                            CameraUtility.getInstance().setFaceTrackingMode(on);

                            return true;
                        }

                        return false;
                    }
                };

                FaceDetect.setOnPreferenceChangeListener(fdListener);
            }

            // Get the Picture Resolution preference
            IconListPreference listpref;

            listpref = (IconListPreference) findPreference(PICTURE_RESOL_KEY);

            if (listpref != null) {

                // The IconListPreference gets the R.array.picResolution texts, while the summary
                // comes from a separate array indexed by the position of the stored value.
                listpref.setSummaryText(getResources().getStringArray(
                        R.array.picResolution));

                // Precondition: the stored resolution must be one of the entry values, because
                // findIndexOfValue returns -1 otherwise and indexing picResSummary with -1 throws.
                int index = listpref.findIndexOfValue(camsetting
                        .getPicResolution());

                listpref.setSummary(getResources().getStringArray(
                        R.array.picResSummary)[index]);

                // The shared listener only updates the summary; it does not write the chosen
                // resolution back to camsetting.
                listpref.setOnPreferenceChangeListener(listener);
            }

            // Get it and use it.
            ListPreference curListpref = (ListPreference) findPreference(ISO_KEY);

            if (curListpref != null) {

                // One index drives both the selected value and the summary, so the ISO entry
                // values and R.array.ISO must line up position by position.
                int index = curListpref.findIndexOfValue(camsetting
                        .getcurrentISO());

                // map value to summary name.
                curListpref.setValueIndex(index);

                curListpref.setSummary(getResources().getStringArray(
                        R.array.ISO)[index]);

                Preference.OnPreferenceChangeListener isolistener = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {

                        String newValueString;
                        ListPreference p;

                        newValueString = (String) newValue;
                        p = (ListPreference) preference;

                        // A null or empty value returns false, which tells the framework to keep
                        // the old ISO value.
                        if (newValueString != null
                                && newValueString.length() != 0) {

                            int index = p.findIndexOfValue(newValueString);
                            // map the new value.
                            p.setSummary(p.getEntries()[index]);

                            CamSetting.getCamSetting().setCurrentIsoValue(
                                    newValueString);
                            return true;
                        }

                        return false;
                    }
                };

                curListpref.setOnPreferenceChangeListener(isolistener);
            }

            // Get it and use it.
            listpref = (IconListPreference) findPreference(PANORAMA_KEY);

            if (listpref != null) {

                listpref.setSummaryText(getResources().getStringArray(
                        R.array.panoramaResolution));

                // Same pattern as picture resolution: the stored panorama value must be among the
                // entry values or the summary lookup throws.
                int index = listpref.findIndexOfValue(camsetting
                        .getPanoramaResolutionValue());

                listpref.setSummary(getResources().getStringArray(
                        R.array.panoramaResSummary)[index]);

                listpref.setOnPreferenceChangeListener(listener);

            }

            listpref = (IconListPreference) findPreference(VIDEO_KEY);
            if (listpref != null) {
                listpref.setSummaryText(getResources().getStringArray(
                        R.array.vidoResolution));

                // Same precondition for the video resolution value and R.array.videoResSummary.
                int index = listpref.findIndexOfValue(camsetting
                        .getVideoResolution());

                listpref.setSummary(getResources().getStringArray(
                        R.array.videoResSummary)[index]);
                listpref.setOnPreferenceChangeListener(listener);
            }

            ListPreference timepref = (ListPreference) findPreference(REVIEWTIME_KEY);
            if (timepref != null) {
                int index = timepref.findIndexOfValue(CamSetting
                        .getCamSetting().getReviewTime());

                // Unlike the other lists, a stored review time that is not an entry value (index
                // -1) is tolerated and the summary falls back to element 3 of R.array.reviewTime.
                if (index < 0) {
                    timepref.setSummary(getResources().getStringArray(
                            R.array.reviewTime)[3]);
                } else {
                    timepref.setSummary(getResources().getStringArray(
                            R.array.reviewTime)[index]);
                }
                timepref.setOnPreferenceChangeListener(reviewTimeListener);
            }

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!CamSetting.isCamSettingInit()) {
            finish();
            return;
        }

        String summaryText = null;

        // Recomputed on every resume so the summary matches the current database contents; e.g. 0
        // gives the no-address text, 1 the single-address text, 3 gives "3 " followed by the
        // plural text.
        int count = getWebUploadAddrsNum();
        if (count == 0) {
            summaryText = getResources().getString(
                    R.string.no_webupload_address);
        } else if (count == 1) {
            summaryText = getResources().getString(
                    R.string.one_active_webaddress);
        } else if (count > 1) {
            summaryText = count
                    + " "
                    + getResources().getString(
                            R.string.more_active_webaddresses);
        }

        PreferenceScreen uploadPref = (PreferenceScreen) findPreference(WEBADDR_KEY);

        if (uploadPref != null) {
            uploadPref.setSummary(summaryText);
        }
    }

    // Get the number of web upload addresses
    public int getWebUploadAddrsNum() {
        // Takes the row count from fetchAllWebAddrs minus one and clamps it at zero, e.g. 4 rows
        // give 3 while 1 or 0 rows give 0; an SQLiteException on open is logged and reported as 0.
        WebUploadDbAdapter WebUploadDbHelper = new WebUploadDbAdapter(
                getApplicationContext());
        try {
            WebUploadDbHelper.open();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
        Cursor WebUploadCursor = WebUploadDbHelper.fetchAllWebAddrs();
        WebUploadCursor.moveToFirst();
        int num = WebUploadCursor.getCount() - 1;
        if (WebUploadCursor != null) {
            WebUploadCursor.close();
        }
        // The cursor is closed before the database helper that produced it.
        WebUploadDbHelper.close();
        return (num > 0 ? num : 0);
    }

    @Override
    public void onPause() {
        // Calling finish() here closes the screen whenever it loses the foreground, so each visit
        // runs onCreate and its CamSetting check again.
        finish();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search consumes the search key on this screen.
        return true;
    }

    /**
     * Stores the new review time in the shared setting before updating the summary, and rejects
     * null or empty values like the ISO listener.
     */
    Preference.OnPreferenceChangeListener reviewTimeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {

            String newValueString;
            ListPreference p;
            boolean isUpdate = false;
            newValueString = (String) newValue;
            p = (ListPreference) preference;

            if (newValueString != null && newValueString.length() != 0) {
                CamSetting.getCamSetting().setReviewTime(newValueString);

                // The chosen value comes from this preference's own entry values, so the index is
                // valid for getEntries().
                int index = p.findIndexOfValue(newValueString);
                p.setSummary(p.getEntries()[index]);
                isUpdate = true;
            }

            return isUpdate;
        }
    };

    /**
     * Shared by the picture, panorama and video resolution lists; it only mirrors the chosen entry
     * into the summary.
     */
    Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {

            String newValueString;
            ListPreference p;
            boolean isUpdate = false;
            newValueString = (String) newValue;
            p = (ListPreference) preference;

            if (newValueString != null && newValueString.length() != 0) {

                int index = p.findIndexOfValue(newValueString);
                p.setSummary(p.getEntries()[index]);
                isUpdate = true;
            }

            return isUpdate;
        }
    };

    /**
     * Positive-button handler for the reset dialog; it restores the four preferences to fixed
     * defaults.
     */
    public void onClick(DialogInterface dialog, int which) {

        initsettingvalues();

    }

    /**
     * Each value is written only when it differs from the default, leaving unchanged preferences
     * untouched.
     */
    protected void initsettingvalues() {

        if (!picProportion.getValue().equals(WIDE_KEY)) {
            picProportion.setValue(WIDE_KEY);
        }

        if (!picResPreference.getValue().equals("HDMP")) {
            picResPreference.setValue("HDMP");
        }

        if (!videoResPreference.getValue().equals("D1")) {
            videoResPreference.setValue("D1");
        }

        if (!ReviewTime.getValue().equals("2")) {
            ReviewTime.setValue("2");
        }
    }

    /**
     * Builds and immediately shows the reset confirmation; the No button has no listener, so it
     * only dismisses the dialog.
     */
    protected Dialog onCreateDialog() {

        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_resetSetting))
                .setMessage(
                        getResources().getString(
                                R.string.setting_resetSettingdialog))
                .setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) this)
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Only defers to the superclass; the preferences built in onCreate stay as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

}
