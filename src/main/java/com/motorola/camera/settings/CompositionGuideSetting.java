/*
 * Offers the integer guide choices 0 to 4, all supported and all allowed. The value is stored as
 * an integer and defaults to 0.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Persisted choice of the composition guide drawn over the preview: 0 none, 1 halves,
 * 2 thirds, 3 golden ratio, 4 quarters.
 */
public class CompositionGuideSetting extends Setting<Integer> {
    private static final List<Integer> sGuides;

    static {
        List<Integer> guides = new ArrayList<Integer>();
        for (int i = 0; i <= 4; i++) {
            guides.add(i);
        }
        // Shared by every instance and cannot be changed, so no caller can alter the choices.
        sGuides = Collections.unmodifiableList(guides);
    }

    public CompositionGuideSetting() {
        super(AppSettings.SETTING.COMPOSITION_GUIDE);
        setPersistBehavior(new PersistIntegerBehavior());
        setSupportedValues(sGuides);
        setAllowedValues(sGuides);
    }

    @Override
    public Integer getDefaultValue() {
        // 0 is the first entry of sGuides.
        return 0;
    }
}
