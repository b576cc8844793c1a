/*
 * A settings row that shows the preference's current entry, plus a sub-summary line only when the
 * preference has a summary. Clicking the row builds a DialogSettingPopup on first use, adds it to
 * the root view's controls group and hands it to the optional new-popup listener. The popup
 * reports the chosen index back through onSettingChanged, which passes it to changeIndex. Rotation
 * reaches the popup only after it exists.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.camera.ListPreference;
import com.motorola.camera.R;

public class InLineSettingSpinner extends InLineSettingItem
  implements DialogSettingPopup.Listener {
  private TextView mSummary;
  private TextView mSubSummary;
  private PopupNotifier.OnNewPopupListener mListener;

  private AbstractSettingPopup mPopup;

  public InLineSettingSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void setTitle(ListPreference pref) {
    super.setTitle(pref);
  }

  @Override
  protected void updateView() {
	// mSummary and mSubSummary are looked up in onFinishInflate, so this needs inflation to have
	// finished first.
	mSummary.setText(mPreference.getEntry());
	if (mPreference.getSummary() != null) {
	  mSubSummary.setText(mPreference.getSummary());
	  mSubSummary.setVisibility(VISIBLE);
	} else {
	  mSubSummary.setVisibility(GONE);
	}
  }

  /**
   * M: Initialize the popup
   * Due to the popup is not exist when inflate this layout, it need be inflate
   * dynamic when it was click.
   */
  private void initializeDialog() {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // M: Change to controls layout
    ViewGroup controls = ((ViewGroup) getRootView().findViewById(R.id.controls));
    // Passing controls with attachToRoot false gives the popup layout params from that parent,
    // while the explicit addView happens only after initialize and the listener are set.
    DialogSettingPopup settingPopup = (DialogSettingPopup) inflater.inflate(
        R.layout.dialog_setting_popup, controls, false);

    settingPopup.initialize(mPreference);
    settingPopup.setSettingChangedListener(this);

    mPopup = settingPopup;

    // M: Add the popup to controls list
    controls.addView(mPopup);
  }

  /**
   * M: Show the dialog when click the item
   */
  private void showDialog() {
	setPressed(true);
	// The popup is built once, on the first click, and the same instance is shown on every later
	// click.
	if (mPopup == null) {
	  initializeDialog();
	}
	if (mListener != null) {
	  mListener.onNewPopup(mPopup);
	}
	mPopup.requestFocus();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    View parent = findViewById(R.id.setting_item);

    mSummary = (TextView) findViewById(R.id.summary);
    mSubSummary = (TextView) findViewById(R.id.subSummary);

    parent.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	    showDialog();
	  }
    });
  }

  @Override
  public void onSettingChanged(int index) {
    changeIndex(index);
  }

  @Override
  public void rotateChild(int orientation) {
    // Before the first click there is no popup, so this orientation is dropped and not applied to
    // the popup built later.
    if (mPopup != null) {
      mPopup.setOrientation(orientation);
    }
  }

  public void setPopupAddedListener(PopupNotifier.OnNewPopupListener listener) {
    mListener = listener;
  }
}
