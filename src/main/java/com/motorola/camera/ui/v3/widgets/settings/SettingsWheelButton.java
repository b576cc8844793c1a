/*
 * Ties one setting to a slot on the settings wheel. The constructor picks a list or boolean
 * params-and-prefs behavior from the type. getButtonIconData records the slot's inner arc and
 * returns the icon's placement and state, and tapped later hit-tests an angle against that
 * recorded arc. Until getButtonIconData has run the arc is zero-width at 0, so only an angle of
 * exactly 0 counts as a hit.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory;
import com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior.BooleanParamsAndPrefsBehavior;
import com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior.ListParamsAndPrefsBehavior;
import com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior.ParamsAndPrefsBehavior;

public class SettingsWheelButton {
    private static final String TAG = SettingsWheelButton.class.getSimpleName();

    private AppSettings.SETTING mSetting;
    private float mInnerStartAngle;
    private float mInnerArcAngleLength;

    private final WheelButtonFactory.TYPE mType;

    private ParamsAndPrefsBehavior mParamsAndPrefsBehavior;

    public SettingsWheelButton(AppSettings.SETTING setting, WheelButtonFactory.TYPE type) {
        mSetting = setting;

        mType = type;
        // add the behavior
        switch (type) {
            case LIST:
                mParamsAndPrefsBehavior = new ListParamsAndPrefsBehavior(setting);
                break;
            case TOGGLE:
                mParamsAndPrefsBehavior = new BooleanParamsAndPrefsBehavior(setting);
                break;
        }
    }

    public void updateParam() {
        if (mParamsAndPrefsBehavior != null) {
            mParamsAndPrefsBehavior.refreshSettings();
        }
    }

    public boolean isFiltered() {
        if (mParamsAndPrefsBehavior != null) {
            return mParamsAndPrefsBehavior.isFiltered();
        } else {
            return false;
        }
    }

    public AppSettings.SETTING getSetting() {
        return mSetting;
    }

    public WheelButtonFactory.TYPE getType() {
        return mType;
    }

    /**
     * Both arc ends are inclusive, so an angle on the boundary between neighbouring slots matches
     * both. No wrap-around is applied, so the angle must share the range of the recorded start
     * angle. A hit forwards the tap to the behavior; a miss closes this button's list dialog.
     */
    protected boolean tapped(EventListener listener, float angle) {
        float innerArcMax = mInnerStartAngle + mInnerArcAngleLength;
        // is in inside arc
        boolean isInArc = mInnerStartAngle <= angle && angle <= innerArcMax;
        if (isInArc) {
            if (mParamsAndPrefsBehavior != null) {
                mParamsAndPrefsBehavior.singleTap(listener);
            }
        } else {
            listDialogClosed();
        }

        return isInArc;
    }

    protected IconData getButtonIconData(float innerRadius, float outerRadius, float innerStartAngle,
            float innerArcAngleLength) {

        // Stored here because tapped reads them, so the arc from the most recent call is the one
        // that gets hit-tested.
        mInnerArcAngleLength = innerArcAngleLength;
        mInnerStartAngle = innerStartAngle;

        // get our icon
        int resource = -1;
        boolean enabled = false;
        boolean on = false;
        // Without a behavior the icon gets resource -1 and is reported disabled and off.
        if (mParamsAndPrefsBehavior != null) {
            enabled = mParamsAndPrefsBehavior.getButtonEnabledState();
            on = mParamsAndPrefsBehavior.getButtonOnState();
            resource = CameraApp.getInstance().getSettings().get(mSetting).getDefaultIcon();
        }

        // get the midpoint of the arc then adjust radius by (length delta) / 2 + minimum radius
        float radius = (outerRadius - innerRadius) / 2f + innerRadius;

        // get the center degree of the arc, shifted by a quarter turn,
        // and convert from degrees to radians
        double centeredCenterArcDegreeToRadians = Math
                .toRadians(90f + innerStartAngle + innerArcAngleLength / 2f);

        // get the x/y for the center position
        float x = (float) Math.sin(centeredCenterArcDegreeToRadians) * radius;
        // Together with x, taking sin and cos of (90 + θ) gives x = r·cos θ and y = -r·sin θ for
        // center angle θ; for example, radii 150 and 210 with start 0 and length 30 give r = 180,
        // θ = 15, x ≈ 173.9 and y ≈ -46.6.
        float y = (float) Math.cos(centeredCenterArcDegreeToRadians) * radius;

        // The position's z is always 0.
        return new IconData(resource, new Vector3F(x, y, 0f), enabled, on);
    }

    public void listDialogClosed() {
        if (mParamsAndPrefsBehavior != null) {
            mParamsAndPrefsBehavior.listDialogClosed();
        }
    }

    /**
     * A plain holder for one icon's resource id, computed position, and enabled and on flags.
     */
    public static class IconData {
        public int mResource;
        public Vector3F mPosition;
        public boolean mEnabled;
        public boolean mOn;

        public IconData(int resource, Vector3F position, boolean enabled, boolean on) {
            mResource = resource;
            mPosition = position;
            mEnabled = enabled;
            mOn = on;
        }
    }
}
