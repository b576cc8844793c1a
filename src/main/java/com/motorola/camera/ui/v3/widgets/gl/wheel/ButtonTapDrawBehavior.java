/*
 * Overlay drawn over a button using that button's ButtonDrawBehavior geometry, plus the
 * selected-index and icon lookup for its setting.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.graphics.Canvas;

import com.motorola.camera.settings.AppSettings;

public interface ButtonTapDrawBehavior
{
    public void draw(Canvas canvas, ButtonDrawBehavior buttonDrawBehavior, boolean currentlyShowing,
            boolean isInnerArc);

    public int getSelectedIndex(boolean shouldShowSubarc, AppSettings.SETTING setting);

    public int getIcon(int index);
}
