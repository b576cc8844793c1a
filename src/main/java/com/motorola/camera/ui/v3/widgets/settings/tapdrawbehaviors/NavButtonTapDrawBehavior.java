/*
 * Draws a navigation segment as just an icon, picked by position from the drawable ids given at
 * construction. super.draw stores the geometry and runs the empty drawButton hook, then drawIcon
 * draws the icon at selectedPosition. With no setting, a position outside the list draws nothing.
 */
package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NavButtonTapDrawBehavior extends BaseButtonTapDrawBehavior {

    public NavButtonTapDrawBehavior(int[] drawableId){
        super(drawableId);
    }

    @Override
    public void draw(Canvas canvas, Drawable rotateDrawable,
            ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
            boolean buttonState,
            boolean buttonEnableState,
            int selectedPosition) {

        super.draw(canvas, rotateDrawable, buttonTapDrawParamsHolder, buttonState, buttonEnableState, selectedPosition);
        super.drawIcon(canvas, buttonTapDrawParamsHolder, selectedPosition, buttonEnableState);
    }
}
