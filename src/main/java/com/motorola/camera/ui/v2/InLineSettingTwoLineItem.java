/*
 * A settings row that shows the preference title and, on a second line, its summary, both set once
 * in setTitle; the reloadPreference and updateView overrides do nothing, so later preference
 * changes are not shown.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.motorola.camera.ListPreference;
import com.motorola.camera.R;

public class InLineSettingTwoLineItem extends InLineSettingItem {

  public InLineSettingTwoLineItem(Context context, AttributeSet attrs) {
	super(context, attrs);
  }

  @Override
  protected void setTitle(ListPreference pref) {
	super.setTitle(pref);
	
	TextView text = (TextView) findViewById(R.id.summary);
	text.setText(pref.getSummary());
  }

  @Override
  public void reloadPreference() {
  }

  @Override
  protected void updateView() {
  }
}
