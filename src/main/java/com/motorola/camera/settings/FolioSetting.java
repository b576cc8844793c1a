/*
 * Boolean folio state with no camera behavior, plus a folio size rect and a resize-required flag
 * kept as plain get and set fields.
 */
package com.motorola.camera.settings;

import android.graphics.Rect;

public class FolioSetting extends Setting<Boolean> {

    private Rect mFolioSize;
    private boolean mResizeRequired;
    public FolioSetting() {
        super(AppSettings.SETTING.FOLIO);
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
        mFolioSize = new Rect();
        mResizeRequired = false;
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }

    public void setFolioSize(Rect folioSize){
        // Stores the caller's rect reference, so later changes the caller makes to it show through
        // getFolioSize.
        mFolioSize = folioSize;
    }

    public Rect getFolioSize(){
        return mFolioSize;
    }

    public void setResizeRequired(boolean required){
        mResizeRequired = required;
    }

    public boolean getResizeRequired(){
        return mResizeRequired;
    }
}
