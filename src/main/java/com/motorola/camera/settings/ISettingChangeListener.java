package com.motorola.camera.settings;

/**
 * Interface for an object that wants to know when a setting changes
 */
public interface ISettingChangeListener<T> {
    /**
     * Fired when the setting changes
     *
     * @param source
     *            the responsible setting
     */
    public void onChange(ISetting<T> source);
}
