/*
 * Indicator button whose popup is a slider built from a SliderPreference and a layout chosen by
 * the caller. setPreference must run before the popup is first initialized, because
 * initializePopup inflates mLayoutId and hands mPreference and mListener to the new popup.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.motorola.camera.R;
import com.motorola.camera.SliderPreference;

public class SliderIndicatorButton extends AbstractIndicatorButton {

    private SliderPreference mPreference;

    private int mLayoutId;

    private GenericSliderSettingPopup.Listener mListener;

    public SliderIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreference(SliderPreference preference, int sliderLayoutId) {
        mPreference = preference;
        mLayoutId = sliderLayoutId;

        // Dropping the existing popups makes the next initializePopup inflate again with the new
        // layout and preference.
        if (mPopups.size() > 0) { // close popups to reload for changed preference.
            dismissAllPopup();
            mPopups.clear();
        }
    }

    public void setListener(GenericSliderSettingPopup.Listener listener) {
        mListener = listener;
    }

    @Override
    public void overrideSettings(String... keyvalues) {
        // no-op
    }

    @Override
    protected void initializePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.controls);
        // Inflated with the controls container as parent for layout params but not attached, then
        // added explicitly and tracked in mPopups.
        GenericSliderSettingPopup popup = (GenericSliderSettingPopup) inflater.inflate(mLayoutId,
                root, false);
        popup.initialize(mPreference);
        popup.setListener(mListener);
        root.addView(popup);
        mPopups.add(popup);
    }

    @Override
    protected void initializeFeedbackPopup() {
    }

    /**
     * For example, a preference whose min and max are both 0 keeps the button disabled even when
     * enabled is true.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // disabled without a preference or when the slider has no range
        super.setEnabled((mPreference == null ||
                (mPreference.getMax() == 0 && mPreference.getMin() == 0)) ? false : enabled);
    }
}
