package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.motorola.camera.settings.AppSettings;

/**
 * Draws a segment of a button along an arc based upon the setting icon(s) and state.
 */
public interface ButtonTapDrawBehavior {

    /**
     * Draws the segment; 'selectedPosition' selects the state of a
     * multi-selection button.
     */
    void draw(Canvas canvas, Drawable rotateDrawable,
              ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
              boolean buttonState, boolean buttonEnableState,
              int selectedPosition);

    /**
     * Returns the resource id of the setting icon to be displayed. selectedPosition designates
     * which position in a multi-selection state button should be shown.
     */
    int getIcon(int selectedPosition);

    /**
     * Retrieve the index at which selection should be made based on the current state of the
     * button.
     */
    int getSelectedIndex(boolean isOn, AppSettings.SETTING setting);

    /**
     * Called after changes to the setting's icon set.
     */
    void updateIcons();
}
