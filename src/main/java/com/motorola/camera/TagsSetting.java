/*
 * Settings screen for photo tags. A two-row checklist toggles location tagging and custom keyword
 * tags, and the keyword editor views open an external tag editor. Each toggle writes straight to
 * the CamSetting singleton, and turning keyword tags off disables the footer and editor views. The
 * editor receives the stored tags and its result replaces them; onResume then reloads the tag text
 * and remaining count from CamSetting. Pressing Back with keyword tags on but no tag text asks for
 * confirmation before closing.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CamSetting;

import java.util.ArrayList;
import java.util.List;

public class TagsSetting extends Activity {
    /**
     * Row order fixes the meaning of each position: 0 is location and 1 is custom keywords. Both
     * onCreate and the item click listener rely on this order.
     */
    private List<String> TAGSETTINGS = new ArrayList<String>();
    private ArrayAdapter<String> mTagSettingAdapter;
    private final String TAG = "TagsSetting";
    /**
     * Upper bound used only to compute how many more tags can be added.
     */
    private final int MAX_TAGS_NUM = 5;
    /**
     * Request code that onActivityResult checks to accept results from the tag editor.
     */
    private final int TAGEDITREQ = 0;

    private boolean mIsKeyWordOn = true;
    private boolean mIsLocationOn = true;
    private TextView mTextView;
    TextView mTagsEditText;
    View mtagEditorSet;
    TextView mRemainText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags);
        TAGSETTINGS.add(getResources().getString(R.string.Text_location_tag));
        TAGSETTINGS.add(getResources().getString(R.string.Text_custom_tag));
        ListView tagSetting = (ListView) findViewById(R.id.tagsSetting);
        // Add the footer view and make it clickable
        mTextView = new TextView(this);
        mTextView.setText(getString(R.string.Text_activeKeywordTags));
        // The footer is added before setAdapter because ListView on older platforms rejects
        // addFooterView once an adapter is set.
        tagSetting.addFooterView(mTextView);
        mTextView.setOnClickListener(remainClickListener);
        mTextView.setPadding(8, 10, 0, 5);
        mTextView.setTextSize(23);
        mTagSettingAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, TAGSETTINGS);
        tagSetting.setAdapter(mTagSettingAdapter);
        tagSetting.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagSetting.setOnItemClickListener(mOnItemClickListener);
        // Check states are loaded from CamSetting, so the screen shows the saved values rather
        // than the fields' true defaults.
        mIsKeyWordOn = CamSetting.getCamSetting().isKeyWordTagsOn();
        mIsLocationOn = CamSetting.getCamSetting().isLocationOn();
        tagSetting.setItemChecked(0, mIsLocationOn);
        tagSetting.setItemChecked(1, mIsKeyWordOn);

        this.mtagEditorSet = findViewById(R.id.tagEditorSet);
        mtagEditorSet.setOnClickListener(remainClickListener);

        this.mTagsEditText = (TextView) findViewById(R.id.cusTagsText);
        mTagsEditText.setHint(R.string.tagEditor_hint);
        mTagsEditText.setOnClickListener(remainClickListener);
        this.mRemainText = (TextView) findViewById(R.id.remCusTagsText);

        mRemainText.setOnClickListener(remainClickListener);

        // All four editor views share one enabled state. The same four calls are repeated in the
        // item click listener, and the two places must stay in sync.
        mTextView.setEnabled(mIsKeyWordOn);
        mtagEditorSet.setEnabled(mIsKeyWordOn);
        mTagsEditText.setEnabled(mIsKeyWordOn);
        mRemainText.setEnabled(mIsKeyWordOn);

    }

    /**
     * By the time this runs, ListView has already toggled the row's check state, so isItemChecked
     * reads the new value. Any position other than 0 is handled as the keyword row.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView tagSetting = (ListView) findViewById(R.id.tagsSetting);
            if (position == 0) {
                mIsLocationOn = tagSetting.isItemChecked(position);
                CamSetting.getCamSetting().setLocationOn(mIsLocationOn);
            } else {
                mIsKeyWordOn = tagSetting.isItemChecked(position);
                CamSetting.getCamSetting().setKeyWordsTagsOn(mIsKeyWordOn);
                mTextView.setEnabled(mIsKeyWordOn);
                mtagEditorSet.setEnabled(mIsKeyWordOn);
                mTagsEditText.setEnabled(mIsKeyWordOn);
                mRemainText.setEnabled(mIsKeyWordOn);
            }
        }
    };

    /**
     * Shared by the footer, the editor row, the tag text and the remaining-count view. It sends a
     * copy of the current tags in the "Tags" extra, or null when there are none, with "onlyInput"
     * set. If no activity matches the explicit component, the exception is printed and nothing
     * else happens.
     */
    View.OnClickListener remainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent innerIntent = new Intent();
            innerIntent.setClassName("com.motorola.gallery", "com.motorola.gallery.TagEdit");
            innerIntent.putExtra("onlyInput", true);
            ArrayList<String> allTags = new ArrayList<String>();
            List<String> allTagsList = CamSetting.getCamSetting().getAllTags();
            if (allTagsList.size() == 0) {
                allTags = null;
            } else {
                for (int i = 0; i < allTagsList.size(); i++) {
                    allTags.add(allTagsList.get(i));
                }
            }

            Log.v(TAG, "CustomTag Click, tags send to gallery:" + allTagsList.toString());
            innerIntent.putExtra("Tags", allTags);
            try {
                startActivityForResult(innerIntent, TAGEDITREQ);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that tags returned through onActivityResult, which runs
        // before onResume, appear on screen.
        loadCustomTags();

    }

    /**
     * Joins the stored tags with commas and shows 5 minus the tag count as remaining. For example,
     * tags a and b give "a,b" and 3 remaining. With no tags, customTags stays null and the text is
     * cleared.
     */
    private void loadCustomTags() {
        String customTags = null;
        List<String> allTags = CamSetting.getCamSetting().getAllTags();

        if (allTags != null) {
            for (int i = 0; i < allTags.size(); i++) {
                if (null != allTags) {
                    if (0 == i) {
                        customTags = allTags.get(i);
                    } else {
                        customTags = customTags + "," + allTags.get(i);
                    }
                }
            }
        }
        mTagsEditText.setText(customTags);
        mRemainText.setText((MAX_TAGS_NUM - allTags.size()) + " "
                + getString(R.string.Text_tag_remain));

    }

    /**
     * Back is intercepted only when keyword tags are on and the tag text is empty or a single
     * space. Returning true keeps the activity open until the dialog's positive button calls
     * finish. The neutral button's empty listener just lets the dialog close.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String tagText = mTagsEditText.getText().toString();
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (mIsKeyWordOn)
                && ((tagText == null) || (tagText.length() == 0) || (tagText.equals(" ")))) {
            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };

            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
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
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is accepted. Stored tags are cleared before the
        // returned list is added, so a result without a "Tags" extra leaves no tags. If the intent
        // carries no extras at all, the stored tags are left unchanged.
        if ((requestCode == TAGEDITREQ) && (resultCode != RESULT_CANCELED)) {
            if (data == null) {
                Log.e(TAG, "no data found after activity return!");
            } else {
                Bundle bundleExtras = data.getExtras();
                if (bundleExtras != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> theCustomTags = (ArrayList<String>) bundleExtras
                            .get("Tags");
                    CamSetting.getCamSetting().clearTags();
                    if (theCustomTags != null) {
                        for (int i = 0; i <= theCustomTags.size() - 1; i++) {
                            Log.e("TAG", "onActivityResult: get item =" + theCustomTags.get(i));
                            CamSetting.getCamSetting().addNewTag(theCustomTags.get(i));
                        }
                    }
                }
            }
        }
    }

}
