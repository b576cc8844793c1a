package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.motorola.camera.ListPreference;
import com.motorola.camera.R;

/**
 * M: This class is used to deal with a checkbox setting item with a summary line.
 */
public class InLineSettingCheckbox extends InLineSettingItem {

  protected CheckBox mCheckbox;
  protected TextView mSummary;

  public InLineSettingCheckbox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void updateView() {
	// Only the exact string "true" checks the box.
	if (mPreference.getValue().equals("true")) {
	  mCheckbox.setChecked(true);
	} else {
	  mCheckbox.setChecked(false);
	}
  }
  
  @Override
  protected void setTitle(ListPreference pref) {
    super.setTitle(pref);
    // The summary is set from the preference together with the title; updateView does not refresh
    // it.
    mSummary = (TextView) findViewById(R.id.summary);
    mSummary.setText(pref.getSummary());
  }

  /**
   * M: initialize the setting
   */
  @Override
  public void initialize(ListPreference pref) {
    super.initialize(pref);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    mCheckbox = (CheckBox) findViewById(R.id.checkbox);
    View parent = findViewById(R.id.setting_item);
    // M: when click the parent view, the checkbox click event will be trigger.
    parent.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	    // performClick toggles the box and fires its checked-change listener, so a row click and a
	    // box click share one path.
	    mCheckbox.performClick();
	  }
    });
    mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  @Override
	  public void onCheckedChanged(CompoundButton button, boolean checked) {
	    // M: when the check box state change, change the preference value.
	    checkedChanged(checked);
	  }
    });
  }

  protected void checkedChanged(boolean checked) {
    // The preference's entry values must include "true" and "false" for this lookup to find an
    // index.
    changeIndex(mPreference.findIndexOfValue(String.valueOf(checked)));
  }
}
