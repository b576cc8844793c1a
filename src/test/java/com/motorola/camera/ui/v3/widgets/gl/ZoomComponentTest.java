/*
 * Checks that zoom notifications update the zoom indicator text. Zoom values 2 and 3 must show as
 * 3.0x and 4.0x, and the text must stay visible after the update whose flag is true.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.Notifier;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class ZoomComponentTest {

    @Test
    public void zoomUpdatesShowTheZoomRatio() {
        GlRig rig = new GlRig().load();
        rig.enter(States.ZOOM_START);
        TextTexture text = ReflectionHelpers.getField(
                rig.textureManager().getComponent(TextureManager.DrawOrder.ZOOM_INDICATOR), "mText");

        Notifier.getInstance().notify(Notifier.TYPE.ZOOM, new SmoothZoomListener.ZoomData(2, false));
        // idle is called before each check so the notification has been handled by the time the
        // text is read.
        rig.idle();
        // The expected text is the notified value plus one, with one decimal: 2 gives 3.0x and 3
        // gives 4.0x.
        assertEquals("3.0x", text.getText());
        Notifier.getInstance().notify(Notifier.TYPE.ZOOM, new SmoothZoomListener.ZoomData(3, true));
        rig.idle();
        assertEquals("4.0x", text.getText());
        assertTrue(text.isVisible());
    }
}
