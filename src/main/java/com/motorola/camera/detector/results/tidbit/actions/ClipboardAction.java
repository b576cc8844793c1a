/*
 * Wraps ClipData in a TidbitAction of type CLIPBOARD, shown with the COPY label and icon.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.content.ClipData;

/**
 * Added copy to clipboard action.
 */
public class ClipboardAction extends TidbitAction<ClipData> {
    public ClipboardAction(ClipData cd) {
        super(Type.CLIPBOARD, Resource.COPY, cd);
    }
}
