package com.motorola.camera.ui.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.R;
import com.motorola.camera.SliderPreference;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v2.widgets.SliderBarWidget;

/**
 * This class generically handles sliders in the setting popup.
 */
public abstract class GenericSliderSettingPopup extends AbstractSettingPopup
    implements SliderBarWidget.OnSliderProgressListener {

  protected Listener mListener;
  protected SliderPreference mPreference;
  protected int mIndex;

  protected float mMax = 0;
  protected float mMin = 0;

  private float mScale = 0;
  private float mStep = 0;

  protected float mCurrentValue = 0;

  private SliderBarWidget mSlider;
  private View mDialogView;

  private static final String TAG = "GenericSliderSettingPopup";

  public interface Listener {
    /**
     * This is called whenever the setting value is changed.  It provides the
     * string key for identification along with the changed value.
     * @param key The preference key to identify which setting changed.
     * @param value The new changed value.
     */
    void onSettingValueChanged(String key, float value);
  }

  public GenericSliderSettingPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenericSliderSettingPopup, 0, 0);
    // The sliderLayout attribute is the layout resource for the slider; it is inflated into the
    // content area below.
    int sliderLayout = a.getResourceId(R.styleable.GenericSliderSettingPopup_sliderLayout, 0);
    a.recycle();
    if (Util.DEBUG) {
      Log.d(TAG, "sliderLayout id:" + sliderLayout);
    }

    // Inflate the main content.
    mDialogView = inflate(context, R.layout.generic_popup_layout, this);

    ViewGroup contentView = (ViewGroup) mDialogView.findViewById(R.id.content);

    // Inflate the include layout.
    inflate(context, sliderLayout, contentView);

    // The inflated slider layout must contain a view with id slider.
    mSlider = (SliderBarWidget) contentView.findViewById(R.id.slider);
    mSlider.setProgressChangeListener(this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public void reloadPreference() {
  }

  /**
   * The value callback fires before the slider is moved. progress is an offset from the minimum,
   * not the value itself.
   */
  public void setCurrent(int progress){
    onSliderProgressChanged(mSlider, progress);
    mSlider.setSliderPosition(progress);
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  /**
   * M: Initialize the generic slider setting popup
   */
  public void initialize(SliderPreference preference) {
    // This must run before any slider event, because onSliderProgressChanged reads mPreference and
    // mMin.
    mPreference = preference;

    mMax = mPreference.getMax();
    mMin = mPreference.getMin();
    // The slider runs from 0 to max - min, e.g. min -2 and max 2 give a slider max of 4, and
    // progress 0 maps to -2. A fractional range is truncated by the int cast.
    mScale = mMax - mMin;

    mTitle.setText(mPreference.getTitle());

    // M: initialize the slider
    mSlider.setSliderMax((int) mScale);
  }

  /**
   * Listen the slider bar value change event.
   */
  @Override
  public void onSliderProgressChanged(SliderBarWidget sliderBar,
      int Progress) {
    float value = Progress + mMin;
    // A value equal to the current one is ignored. mCurrentValue starts at 0, so a first progress
    // that maps to 0 fires no callback. The subclass hook runs while mCurrentValue still holds the
    // old value.
    if (value != mCurrentValue) {
      onSliderValueChanged(value);
      mCurrentValue = value;
      mPreference.setCurrentValue(mCurrentValue);
    }
  }

  @Override
  public void onSliderBarActivated(boolean active) {
  }

  protected abstract void onSliderValueChanged(float value);
}
