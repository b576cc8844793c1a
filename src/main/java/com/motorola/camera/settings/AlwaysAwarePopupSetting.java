/*
 * Persisted integer setting limited to four fixed values: VALUE_DONE (-1), VALUE_SHOW (0), 1, and
 * VALUE_THIRD_LAUNCH (2). Its default is read from an integer resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlwaysAwarePopupSetting extends Setting<Integer> {

    public static final int VALUE_DONE = -1;
    public static final int VALUE_SHOW = 0;
    public static final int VALUE_THIRD_LAUNCH = 2;    
    /**
     * Built once in the static block and wrapped as unmodifiable, so code sharing this list cannot
     * change it.
     */
    public static final List<Integer> SUPPORTED_VALUES;
    static {
        List<Integer> supported = new ArrayList<Integer>(4);
        supported.add(VALUE_DONE);                
        supported.add(VALUE_SHOW);
        // The value 1 has no named constant; the list stays in ascending order -1, 0, 1, 2.
        supported.add(1);        
        supported.add(VALUE_THIRD_LAUNCH);
        SUPPORTED_VALUES = Collections.unmodifiableList(supported);
    }

    public AlwaysAwarePopupSetting(){
        super(AppSettings.SETTING.ALWAYS_AWARE_POPUP);
        setPersistBehavior(new PersistIntegerBehavior());
        setSupportedValues(SUPPORTED_VALUES);
    }

    @Override
    public Integer getDefaultValue() {
        return CameraApp.getInstance().getResources().getInteger(R.integer.pref_camera_aa_popup_default);
    }
}
