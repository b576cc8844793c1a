/*
 * Builds the UI for a controller and its frame. Every version value, including 3, yields a new
 * UIManager, because the default case shares the CAMERA_3 branch.
 */
package com.motorola.camera.ui;

import android.view.ViewGroup;

import com.motorola.camera.Controller;
import com.motorola.camera.ui.v3.UIManager;

public class UILoader {

    private static final int CAMERA_3 = 3;

    /** Loads the appropriate UI.
     * @param controller
     */
    public static UI loadUI(Controller controller,
                             ViewGroup uiFrame, int version){
        switch(version){
            case CAMERA_3:
            default:
                return new UIManager(controller,uiFrame);
        }
    }
}
