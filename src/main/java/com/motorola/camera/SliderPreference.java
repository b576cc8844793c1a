package com.motorola.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A preference holding a value on a range, moved by a slider in steps (e.g. the exposure
 * compensation). The range and step come from the preference XML or from the camera.
 */
public class SliderPreference extends CameraPreference {
    private final String mKey;
    private float mMin;
    private float mMax;
    private final float mDefaultValue;
    private float mStep;
    private float mScale;
    private float mCurrentValue;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference, 0, 0);
        mKey = ar.getString(0);
        mMin = ar.getFloat(1, 0);
        mMax = ar.getFloat(2, 0);
        mDefaultValue = ar.getFloat(3, 0);
        mStep = ar.getFloat(4, 1);
        mScale = ar.getFloat(5, 1);
        ar.recycle();
        mCurrentValue = mDefaultValue;
    }

    public SliderPreference(SliderPreference pref) {
        super(pref);
        mKey = pref.mKey;
        mMin = pref.mMin;
        mMax = pref.mMax;
        mDefaultValue = pref.mDefaultValue;
        mStep = pref.mStep;
        mScale = pref.mScale;
        mCurrentValue = pref.mCurrentValue;
    }

    public String getKey() {
        return mKey;
    }

    public float getMin() {
        return mMin;
    }

    public void setMin(float min) {
        mMin = min;
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max;
    }

    public void setStep(float step) {
        mStep = step;
    }

    public void setScaleValue(float scale) {
        mScale = scale;
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    public void setCurrentValue(float value) {
        mCurrentValue = value;
    }

    /**
     * The value lives only in this preference: the camera reads it back through AppSettings.
     */
    @Override
    public void reloadValue() {
    }
}
