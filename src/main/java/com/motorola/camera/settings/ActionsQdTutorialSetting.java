/*
 * Boolean setting keyed by ACTIONS_QD_TUTORIAL whose default is false, with no camera or persist
 * behavior attached here.
 */
package com.motorola.camera.settings;

public class ActionsQdTutorialSetting extends Setting<Boolean> {

    public ActionsQdTutorialSetting(){
        super(AppSettings.SETTING.ACTIONS_QD_TUTORIAL);
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }
}
