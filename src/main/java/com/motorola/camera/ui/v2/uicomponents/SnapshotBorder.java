/*
 * Empty component holding an unassigned border frame field.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.view.View;
import android.widget.FrameLayout;

public class SnapshotBorder extends AbstractUIComponent {
    FrameLayout mBorder= null;
    public SnapshotBorder(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
    }
}
