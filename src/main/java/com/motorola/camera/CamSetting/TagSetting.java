/*
 * Shows the tag settings screen: check boxes for automatic location tagging and custom keyword
 * tags, plus an entry that opens an external tag editor activity. Check-box changes are written to
 * the shared CamSetting object through one listener that tells the boxes apart by key. When
 * location tagging is on, either at creation or when it is switched on, the screen checks whether
 * GPS or network location is enabled and offers to open system location settings if neither is.
 * Tags go to the editor as an intent extra and come back through onActivityResult, replacing the
 * stored list; onResume rebuilds the summary from that list.
 */
package com.motorola.Camera.CamSetting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.List;

public class TagSetting extends PreferenceActivity {

    private final String TAG = "MotoTagSetting";
    /**
     * Request code matched in onActivityResult to recognise the tag editor's result.
     */
    private final int TAGEDITREQ = 0;
    /**
     * Used only for the remaining-count text: 2 stored tags show 3 remaining, and 5 or more show
     * 0.
     */
    private final int MAX_TAGS_NUM = 5;

    LocationManager mLocationManager;
    CheckBoxPreference locPref;
    CheckBoxPreference keywordPref;
    PreferenceScreen tagEditorPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialised CamSetting there is nothing to bind, so the activity closes
        // before loading preferences.
        if (!CamSetting.isCamSettingInit()) {
            finish();
            return;
        }

        mLocationManager = (LocationManager) 
            getSystemService(Context.LOCATION_SERVICE);
        // Load the preferences 
        addPreferencesFromResource(R.xml.camera_tag_setting_preference);

        // These keys must match the XML entries and the keys compared in mCheckBoxListener.
        tagEditorPref = (PreferenceScreen) findPreference("Active Custom Tags");
        if (tagEditorPref != null) {
            tagEditorPref.setOnPreferenceClickListener(mTagEditorPrefClickLisn);
        }

        // Get location check box
        locPref = (CheckBoxPreference) findPreference("Auto Location Tag");
        if (locPref != null) {
            // Set the current value
            locPref.setChecked(CamSetting.getCamSetting().isLocationOn());
            locPref.setOnPreferenceChangeListener(mCheckBoxListener);
        }

        // Get keyword tags check box
        keywordPref = (CheckBoxPreference) findPreference("Custom Tags");
        if (keywordPref != null) {
            // Set the current value
            keywordPref.setChecked(CamSetting.getCamSetting().isKeyWordTagsOn());
            keywordPref.setOnPreferenceChangeListener(mCheckBoxListener);
        }

        // Warns on opening when location tagging is on but no location provider is enabled.
        checkGolbalLocationSetting();

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!CamSetting.isCamSettingInit()) {
            finish();
            return;
        }

        // Built here rather than in onCreate because onActivityResult runs before onResume, so
        // tags returned by the editor are already stored and appear in the summary.
        loadCustomTags();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Location counts as available when either the GPS or the network provider is enabled; the
     * dialog appears only when location tags are wanted and both providers are off.
     */
    private void checkGolbalLocationSetting() {
        // determine whether the global location setting is On or not
        boolean isLocationOn = mLocationManager.isProviderEnabled
                (LocationManager.GPS_PROVIDER) || mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (CamSetting.getCamSetting().isLocationOn() && !isLocationOn) {
            OnClickListener okButtonListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK opens the system location settings so the user can enable a provider.
                    Intent locationSettingIntent =
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(locationSettingIntent);
                }
            };

            OnClickListener cancelButtonListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the dialog; location tagging stays on.
                    return;
                }
            };

            // The two buttons use fixed English labels rather than string resources.
            AlertDialog alertDlg = new AlertDialog.Builder(this).create();
            alertDlg.setTitle(getString(R.string.Title_location_setting));
            alertDlg.setMessage(getString(R.string.Message_location_setting));
            alertDlg.setButton("OK", okButtonListener);
            alertDlg.setButton2("Cancel", cancelButtonListener);
            alertDlg.show();
        }

    }

    private void loadCustomTags() {

        String TagsSummary = null;
        // Joins the tags with commas, e.g. [a, b] gives "a,b"; a null or empty list leaves the
        // summary null so the hint string is used.
        List<String> tags = CamSetting.getCamSetting().getAllTags();
        int i;
        if (tags != null) {
            for (i = 0; i < tags.size(); i++) {

                if (tags != null) {
                    if (i == 0) {
                        TagsSummary = tags.get(i);
                    } else {
                        TagsSummary = TagsSummary + "," + tags.get(i);

                    }
                }
            }
        }


        if (TagsSummary == null) {
            TagsSummary = getString(R.string.tagEditor_hint);
        }

        if (tags != null) {
            // With tags [a, b] the summary becomes "a,b (3 " plus the remain text and ")"; an
            // empty list gives the hint followed by "(5 ...)". A null list gets no count.
            int remainNum = Math.max(MAX_TAGS_NUM - tags.size(), 0);
            TagsSummary = TagsSummary + " (" + remainNum + " "
                + getString(R.string.Text_tag_remain) + ")";
        }

        if (tagEditorPref != null) {
            tagEditorPref.setSummary(TagsSummary);
        }
    }

    /**
     * One listener serves both check boxes; it stores the new state, tells the boxes apart by
     * case-insensitive key, and always returns true for a non-null preference.
     */
    Preference.OnPreferenceChangeListener mCheckBoxListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {

                    Boolean bNewValue;
                    boolean bChecked;
                    CheckBoxPreference p;

                    bNewValue = (Boolean) newValue;
                    p = (CheckBoxPreference) preference;

                    if (p == null) {
                        return false;
                    }

                    String strkey = p.getKey();
                    bChecked = bNewValue.booleanValue();
                    p.setChecked(bChecked);

                    if (strkey.equalsIgnoreCase("Auto Location Tag")) {
                        CamSetting.getCamSetting().setLocationOn(bChecked);
                        // The provider check runs only when switching on, so the dialog appears
                        // when the user enables location tags with both providers off.
                        if (bChecked) {
                            checkGolbalLocationSetting();
                        }
                    } else if (strkey.equalsIgnoreCase("Custom Tags")) {
                        CamSetting.getCamSetting().setKeyWordsTagsOn(bChecked);
                    }

                    return true;
                }
            };

    Preference.OnPreferenceClickListener mTagEditorPrefClickLisn =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens the tag editor by explicit package and class name with "onlyInput" set
                    // to true.
                    Intent innerIntent = new Intent();
                    innerIntent.setClassName("com.motorola.gallery",
                            "com.motorola.gallery.TagEdit");
                    innerIntent.putExtra("onlyInput", true);
                    ArrayList<String> list = new ArrayList<String>();
                    List<String> tags = CamSetting.getCamSetting().getAllTags();
                    // An empty tag list is sent as a null "Tags" extra rather than as an empty
                    // list.
                    if (tags.size() == 0) {
                        list = null;
                    } else {
                        for (int i = 0; i < tags.size(); i++) {
                            list.add(tags.get(i));
                        }
                    }
                    Log.v(TAG, "CustomTag Click, tags send to gallery:"
                            + tags.toString());
                    innerIntent.putExtra("Tags", list);

                    // If no activity matches, the exception is only logged and the click still
                    // counts as handled.
                    try {
                        startActivityForResult(innerIntent, TAGEDITREQ);
                    } catch (ActivityNotFoundException e) {

                        e.printStackTrace();
                    }

                    return true;
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_CANCELED is treated as accepted.
        if (requestCode == TAGEDITREQ && resultCode != RESULT_CANCELED) {
            Bundle extra = data != null ? data.getExtras() : null;
            if (data != null && extra != null) {
                // The "Tags" extra is expected to be an ArrayList of strings; a value of another
                // type would fail this cast.
                ArrayList<String> list = (ArrayList<String>) extra.get("Tags");
                if (list == null) {
                    Log.e(TAG, "No tags found in data!");
                } else {
                    // replace the stored tags with the returned ones
                    CamSetting.getCamSetting().clearTags();
                    for (int i = 0; i <= list.size() - 1; i++) {
                        Log.e("TAG", "onActivityResult: get item ="+list.get(i)); 
                        CamSetting.getCamSetting().addNewTag(list.get(i));
                    }
                }
            } else {
                Log.e(TAG, "no data found after activity return!");
            }
        }
    }

    /**
     * Warns on back press when custom tags are on but no usable tag is set.
     * 
     * @param keyCode
     *            Code of the pressed key.
     * @param event
     *            Key event object.
     * @return boolean Whether the key press was consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, so the tag list is read on each key press.
        List<String> tag = CamSetting.getCamSetting().getAllTags();
        Log.v(TAG, "onKeyDown, tag =" + tag);
        boolean ret;
        boolean checkEmptyTag = false;
        int tagSize = tag.size();
        int emptyTagNum = 0;

        for (int i=0;i<tagSize;i++) {
            // A tag counts as empty only when it is exactly one space.
            if (tag.get(i).compareTo(" ") == 0) {
                emptyTagNum++;
            }
        }

        // This also holds for an empty list, since 0 empty tags equals 0 tags.
        if (emptyTagNum == tagSize) {
            checkEmptyTag = true;
        }
        
        // Normal key handling applies unless back is pressed while custom tags are on and the list
        // is empty or holds only single-space tags; e.g. [" ", " "] with custom tags on shows the
        // warning.
        if ((keyCode != KeyEvent.KEYCODE_BACK) || !CamSetting.getCamSetting().isKeyWordTagsOn()
                || (tag != null && tag.size()!=0 && !checkEmptyTag)) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            // pop a warn dialog
            OnClickListener okButtonListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming turns custom tags off in both the check box and the shared
                    // setting, then closes the screen.
                    keywordPref.setChecked(false);
                    CamSetting.getCamSetting().setKeyWordsTagsOn(false);
                    finish();
                }
            };

            OnClickListener cancelButtonListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses, leaving the screen open so the user can add a tag.
                    return;
                }
            };

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.stat_sys_warning);
            alert.setTitle(getResources().getString(R.string.warnning));
            alert.setMessage(getResources().getString(R.string.Text_customtag_warning));

            alert.setNeutralButton(
                    getResources().getString(R.string.setting_negativeText),
                    cancelButtonListener);

            alert.setPositiveButton(
                    getResources().getString(R.string.setting_positiveText),
                    okButtonListener);

            alert.show();
            // Returning true consumes the back press, so the activity stays open until the user
            // answers the dialog.
            ret = true;
        }
        return ret;

    }

}
