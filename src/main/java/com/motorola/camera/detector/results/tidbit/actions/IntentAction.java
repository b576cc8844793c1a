/*
 * Wraps an Intent in a TidbitAction of type INTENT, with a caller-chosen display resource.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;

/**
 * Action that carries an Intent.
 */
public class IntentAction extends TidbitAction<Intent> {
    public IntentAction(Resource r, Intent data) {
        super(Type.INTENT, r, data);
    }
}
