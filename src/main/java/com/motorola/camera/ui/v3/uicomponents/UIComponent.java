package com.motorola.camera.ui.v3.uicomponents;

/**
 * A high level component that is part of the UI. A UIComponent maps to a Custom Android View
 */
public interface UIComponent {

    /**
     * Called by the component's parent to perform component specific initialization
     */
    void init();

    /**
     * Called by the component's parent to notify the component to start handling events
     */
    void start();


    /**
     * Called by the component's parent to notify the component to stop event handling and perform
     * any required clean up.
     */
    void stop();

    /**
     * Called by the component's parent to notify the component to update its state/UI
     */
    void update();

    /**
     * Shows the component on screen
     */
    void show();

    /**
     * Hides the component from screen
     */
    void hide();

    /**
     * Removes the view representing this component from the UI
     */
    void remove();

    /**
     * Called by the parent to convey a rotation event
     *
     * @param degree the rotation offset
     */
    void rotate(int degree);

    /**
     * Marks the view representing this component as clickable (accepts onClick events)
     */
    void enableClick();


    /**
     * Marks the view representing this component as not clickable
     */
    void disableClick();
}
