/*
 * Popup that shows a feedback title and message taken from an IconListPreference, with a positive
 * button that applies the preference's feedback value and an optional help button. onFinishInflate
 * binds the views, so initialize must come after inflation. initialize fills in the text, decides
 * whether the help button appears and ties the checkbox to a global boolean setting. A positive
 * click turns the feedback value into an index and reports it through the setting-change listener.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.motorola.camera.BlurCheckin;
import com.motorola.camera.IconListPreference;
import com.motorola.camera.PreferenceSettings;
import com.motorola.camera.R;

public class UserFeedbackPopup extends AbstractSettingPopup implements View.OnClickListener {

    private TextView mTitleView;
    private TextView mTextView;
    private CheckBox mCheckBox;
    private Button mLearnButton;
    private String mFeedbackValue;
    private IconListPreference mPreference;

    protected GridSettingPopup.OnSettingChangeListener mListener;

    public UserFeedbackPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.title);
        mTextView = (TextView) findViewById(R.id.text);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        Button posButton = (Button) findViewById(R.id.positiveButton);
        posButton.setOnClickListener(this);
        // The help button is only given a click handler and made visible later, in initialize.
        mLearnButton = (Button) findViewById(R.id.negativeButton);
    }

    public void initialize(IconListPreference pref) {
        mPreference = pref;
        mFeedbackValue = mPreference.getFeedbackPref();
        CharSequence title = mPreference.getFeedbackTitle();
        CharSequence text = mPreference.getFeedbackMessage();
        final CharSequence topickey = mPreference.getFeedbackTopicId();

        mTitleView.setText(title);
        mTextView.setText(text);
        // The help button becomes visible only when some activity resolves the help intent and the
        // preference has a topic id. Otherwise its visibility stays as inflated.
        if (isGuideMePackageAvailable() && topickey != null) {
            mLearnButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent("com.motorola.genie.EXTERNAL_APP_HELP");
                    intent.putExtra("external_app_launch", true);
                    intent.putExtra("topic_key", mPreference.getFeedbackTopicId()
                            .toString());
                    getContext().startActivity(intent);
                }
            });
            mLearnButton.setVisibility(View.VISIBLE);
        }
        PreferenceSettings prefSettings = new PreferenceSettings(getContext());
        // The checkbox starts from the stored global value, false when it was never set. Each
        // change is written back with apply, which saves asynchronously.
        mCheckBox.setChecked(prefSettings.getGlobal().getBoolean(
                "pref_feedback_hdr_dismissed", false));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceSettings prefSettings = new PreferenceSettings(getContext());
                prefSettings.getGlobal().edit()
                        .putBoolean("pref_feedback_hdr_dismissed", isChecked).apply();
            }
        });
    }

    private boolean isGuideMePackageAvailable() {
        final Intent intent = new Intent("com.motorola.genie.EXTERNAL_APP_HELP");
        // resolveActivity returns null when no installed activity handles the action.
        return (intent.resolveActivity(getContext().getPackageManager()) != null);
    }

    @Override
    public void reloadPreference() {
    }

    public void setOnSettingChangeListener(GridSettingPopup.OnSettingChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton: {
                // findIndexOfValue gives the position of the feedback value in the preference's
                // entries. That index is passed to the listener with the preference key and 0.
                int index = mPreference.findIndexOfValue(mFeedbackValue);
                BlurCheckin.getInstance().setUserFeedbackPopupClicked();
                // Without a listener, the click is only recorded through BlurCheckin.
                if (mListener != null) {
                    mListener.onSettingChanged(mPreference.getKey(), index, 0);
                }
                break;
            }
        }
    }

}
