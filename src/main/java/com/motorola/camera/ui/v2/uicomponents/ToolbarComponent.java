/*
 * Builds the camera toolbar from six indicator buttons inside a sliding drawer, binds each button
 * to a preference from the active preference group, and turns the user's choices into
 * SETTINGS_CHANGE events for the event handler. The constructor fixes the button order, and every
 * later method relies on it by index: loading a group, enabling, rotating, mode feedback and
 * drawer callbacks. onPreferenceGroupChanged picks camera or video keys from the group's title and
 * then rebinds the buttons. The list buttons listen to AppSettings from construction on; destroy
 * detaches them, registerListeners attaches them again, and unregisterListeners detaches the
 * component and its mode-feedback registration.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.ListPreference;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.R;
import com.motorola.camera.SliderPreference;
import com.motorola.camera.ui.v2.AbstractIndicatorButton;
import com.motorola.camera.ui.v2.GenericSliderSettingPopup;
import com.motorola.camera.ui.v2.IndicatorButton;
import com.motorola.camera.ui.v2.MenuIndicatorButton;
import com.motorola.camera.ui.v2.OtherSettingIndicatorButton;
import com.motorola.camera.ui.v2.OtherSettingsPopup;
import com.motorola.camera.ui.v2.PopupNotifier;
import com.motorola.camera.ui.v2.SliderIndicatorButton;
import com.motorola.camera.ui.v2.UserFeedbackObserver;
import com.motorola.camera.ui.v2.widgets.ToolbarWidget;

import java.util.ArrayList;

/**
 * One object handles button setting changes, slider values, notifier feedback and drawer open and
 * close events, so each of those paths ends in this class.
 */
public class ToolbarComponent extends AbstractUIComponent implements View.OnClickListener,
        Notifier.Listener, GenericSliderSettingPopup.Listener, IndicatorButton.OnSettingChangeListener,
        OtherSettingsPopup.Listener, ToolbarWidget.OnDrawerCloseListener, ToolbarWidget.OnDrawerOpenListener
{
    private final String TAG = ToolbarComponent.class.getSimpleName();
    /**
     * Order comes from the constructor's add calls: 0 settings, 1 effects, 2 scenes, 3 modes, 4
     * brightness slider, 5 flash; the casts in the load methods and callbacks depend on it.
     */
    private ArrayList<AbstractIndicatorButton> mToolbarButtons;
    /** The buttons that listen to AppSettings: all but the brightness slider (4). */
    private static final int[] LIST_BUTTONS = {0, 1, 2, 3, 5};
    /**
     * Stays null until the first onPreferenceGroupChanged, and both load methods do nothing while
     * it is null.
     */
    private PreferenceGroup mPreferenceGroup = null;
    /**
     * Extra preference keys passed to the settings button together with the group.
     */
    private String[] mOtherKeys;
    private ToolbarWidget mToolbar;

    public ToolbarComponent(View parentView, EventListener handler) {
        super(parentView, handler);
        mToolbarButtons = new ArrayList<AbstractIndicatorButton>();

        OtherSettingIndicatorButton btnSettings = (OtherSettingIndicatorButton) parentView
                .findViewById(R.id.btnSettings);
        btnSettings.setSettingChangedListener(this);
        // Each list button is attached to AppSettings here, and destroy and registerListeners
        // later detach and reattach it through LIST_BUTTONS.
        AppSettings.getInstance().addOnPreferenceChangeListener(btnSettings);
        mToolbarButtons.add(btnSettings);

        IndicatorButton btnEffect = (IndicatorButton) parentView.findViewById(R.id.btnEffects);
        btnEffect.setSettingChangedListener(this);
        AppSettings.getInstance().addOnPreferenceChangeListener(btnEffect);
        mToolbarButtons.add(btnEffect);

        IndicatorButton btnScene = (IndicatorButton) parentView.findViewById(R.id.btnScenes);
        btnScene.setSettingChangedListener(this);
        AppSettings.getInstance().addOnPreferenceChangeListener(btnScene);
        mToolbarButtons.add(btnScene);

        IndicatorButton btnMode = (MenuIndicatorButton) parentView.findViewById(R.id.btnModes);
        btnMode.setSettingChangedListener(this);
        AppSettings.getInstance().addOnPreferenceChangeListener(btnMode);
        mToolbarButtons.add(btnMode);

        // The slider reports float values through onSettingValueChanged and is not attached to
        // AppSettings, which is why LIST_BUTTONS leaves out its index.
        SliderIndicatorButton btnSlider = (SliderIndicatorButton) parentView
                .findViewById(R.id.btnBrightness);
        btnSlider.setListener(this);
        mToolbarButtons.add(btnSlider);

        // disabling the mode button.
        btnMode.setEnabled(false);
        
        // Flash is added after the slider, so it sits at index 5 and not 4.
        IndicatorButton btnFlash = (IndicatorButton) parentView.findViewById(R.id.btnFlash);
        btnFlash.setSettingChangedListener(this);
        AppSettings.getInstance().addOnPreferenceChangeListener(btnFlash);
        mToolbarButtons.add(btnFlash);

        // set up drawer
        mToolbar = (ToolbarWidget) parentView.findViewById(R.id.cameradrawer);
        // Setting a listener makes the parent view clickable, and onClick does nothing with the
        // click.
        parentView.setOnClickListener(this);
        mToolbar.setOnDrawerOpenListener(this);
        mToolbar.setOnDrawerCloseListener(this);
        if (mToolbar != null) {
            mToolbar.drawWithoutAnimation();
        }
    }

    @Override
    public void rotate(int degree) {
        for (AbstractIndicatorButton aButton: mToolbarButtons) {
            aButton.setOrientation(degree);
        }
    }

    /**
     * Binds the camera keys to the buttons. The mode button gets the mode preference plus a list
     * holding the timer preference as its second option. Only this path registers the component
     * for mode-key feedback, which then arrives in onUpdate.
     */
    private void loadCameraPreferenceGroup() {
        if (mPreferenceGroup != null) {
            ((OtherSettingIndicatorButton) mToolbarButtons.get(0)).setPreference(R.drawable.ic_menu_settings,
                    mPreferenceGroup, mOtherKeys);
            ((IndicatorButton) mToolbarButtons.get(1))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_camera_effect_key"));
            ((IndicatorButton) mToolbarButtons.get(2))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_camera_scene_key"));

            ArrayList<ListPreference> preference = new ArrayList<ListPreference>();
            preference.add((ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_mode_timer_key"));
            ((MenuIndicatorButton) mToolbarButtons.get(3))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_camera_mode_key"), preference);

            ((SliderIndicatorButton) mToolbarButtons.get(4))
                    .setPreference(
                            (SliderPreference) mPreferenceGroup
                                    .findPreference("pref_exposure_key"),
                            R.layout.exposure_popup_layout);

            ((IndicatorButton) mToolbarButtons.get(5))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_camera_flash_key"));

            UserFeedbackObserver.getInstance().addListeners(this, "pref_camera_mode_key");
        }
    }

    /**
     * The video counterpart uses the same slots with video keys, with timelapse in place of the
     * timer. The exposure slider shares pref_exposure_key with the camera path, and no feedback
     * listener is registered.
     */
    private void loadVideoPreferenceGroup() {
        if (mPreferenceGroup != null) {
            ((OtherSettingIndicatorButton) mToolbarButtons.get(0)).setPreference(
                    R.drawable.ic_menu_settings, mPreferenceGroup,
                    mOtherKeys);
            ((IndicatorButton) mToolbarButtons.get(1))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_video_effect_key"));
            ((IndicatorButton) mToolbarButtons.get(2))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_video_scene_key"));

            ArrayList<ListPreference> preference = new ArrayList<ListPreference>();
            preference.add((ListPreference) mPreferenceGroup
                    .findPreference("pref_video_mode_timelapse_key"));
            ((MenuIndicatorButton) mToolbarButtons.get(3))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_video_mode_key"), preference);

            ((SliderIndicatorButton) mToolbarButtons.get(4))
                    .setPreference(
                            (SliderPreference) mPreferenceGroup
                                    .findPreference("pref_exposure_key"),
                            R.layout.exposure_popup_layout);

            ((IndicatorButton) mToolbarButtons.get(5))
                    .setPreference((ListPreference) mPreferenceGroup
                            .findPreference("pref_video_flash_key"));
        }
    }

    @Override
    public void registerListeners() {
        // The list buttons removed in destroy are registered again when the UI comes back.
        for (int i : LIST_BUTTONS) {
            AppSettings.getInstance().addOnPreferenceChangeListener(mToolbarButtons.get(i));
        }
        // unregisterListeners removes only this entry and the feedback listener, so the button
        // entries are undone by destroy.
        AppSettings.getInstance().addOnPreferenceChangeListener(this);
    }

    @Override
    public void unregisterListeners() {
        AppSettings.getInstance().removeOnPreferenceChangeListener(this);
        UserFeedbackObserver.getInstance().removeListeners(this);
    }

    @Override
    public void onPreferenceGroupChanged(PreferenceGroup prefGroup, String[] keys) {
        mPreferenceGroup = prefGroup;
        mOtherKeys = keys;
        if (mPreferenceGroup.getTitle().equals(
                CameraApp.getInstance().getString(R.string.pref_camera_settings_category))) {
            loadCameraPreferenceGroup();
        } else {
            loadVideoPreferenceGroup();
        }
        // Clicks are re-enabled only when the parent is already enabled, so a disabled toolbar
        // stays disabled after rebinding. enableClick turns on every button, including the mode
        // button the constructor disabled.
        if (mParentView.isEnabled()) {
            enableClick();
        }
    }

    @Override
    public void onSettingChanged(String key, int selectedValueIndex, long selectedValue) {
        // Passes the key, the chosen index and the numeric value through unchanged.
        mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_CHANGE, key, selectedValueIndex,
                selectedValue));
    }

    @Override
    public void disableClick() {
        mParentView.setEnabled(false);
        for (AbstractIndicatorButton b : mToolbarButtons) {
            b.setEnabled(false);
        }
    }

    @Override
    public void enableClick() {
        mParentView.setEnabled(true);
        for (AbstractIndicatorButton b : mToolbarButtons) {
            b.setEnabled(true);
        }
    }

    @Override
    public void onSettingChanged(String key, int selectedValueIndex) {
        // The two-argument form carries no value, so 0L fills that slot of the event.
        mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_CHANGE, key,
                selectedValueIndex, 0L));
    }

    @Override
    public void onRestorePreferencesClicked() {
    }

    @Override
    public void onSettingValueChanged(String key, float aValue) {
        // Slider values do not fit the index form, so they travel in a Bundle under "exposure" and
        // "pref_key", and the receiver must read those same keys.
        Bundle aExposureBundle = new Bundle();

        aExposureBundle.putFloat("exposure", aValue);
        // string containing the name of the preferences saved in AppSettings
        aExposureBundle.putString("pref_key", key);

        mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_CHANGE, aExposureBundle));
    }

    @Override
    public boolean onBackKeyPressed() {
        return PopupNotifier.getInstance(mParentView.getContext()).backKeyPressed();
    }

    @Override
    public int getContainerId() {
        return R.id.slider_contain;
    }

    @Override
    public boolean toggleOpen() {
        // Always reports true after toggling the drawer.
        mToolbar.toggle();
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object bundle) {
        // Mode feedback goes only to the mode button (index 3), along with whether the drawer is
        // open.
        mToolbarButtons.get(3).feedbackAvailable(type, bundle, mToolbar.isOpened());
    }

    @Override
    public void onDrawerOpened() {
        // The handle must be an ImageView for this cast. Opening the drawer clears any animation
        // and tint on the handle before the mode button is told.
        ImageView handle = (ImageView) mToolbar.getHandle();
        handle.clearAnimation();
        handle.clearColorFilter();
        ((IndicatorButton) mToolbarButtons.get(3)).onDrawerOpened();
    }

    @Override
    public void onDrawerClosed() {
        ((IndicatorButton) mToolbarButtons.get(3)).onDrawerClosed();
    }

    @Override
    public void destroy() {
        // Resets the mode button's feedback and removes the list buttons from AppSettings;
        // registerListeners adds them back and unregisterListeners removes the component itself.
        mToolbarButtons.get(3).resetFeedback();
        for (int i : LIST_BUTTONS) {
            AppSettings.getInstance().removeOnPreferenceChangeListener(mToolbarButtons.get(i));
        }
    }

}
