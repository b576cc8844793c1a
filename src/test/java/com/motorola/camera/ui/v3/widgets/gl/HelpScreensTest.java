/*
 * Pages through the help screens with their next button and checks that the help completes on the
 * last one. The rig is loaded, and the help component's header text and button textures are read
 * through reflection. Entering FIRST_USE_DTFE_HELP shows the first header, and a tap on the
 * button's centre shows the second with no HELP_COMPLETE event yet. A second tap sends
 * HELP_COMPLETE and sets the first-time DTFE setting to false.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class HelpScreensTest {

    @Test
    public void theNextButtonPagesThroughTheScreensAndTheLastOneCompletesTheHelp() {
        GlRig rig = new GlRig().load();
        HelpScreens help = (HelpScreens) rig.textureManager().getComponent(TextureManager.DrawOrder.HELP_SCREENS);
        TextTexture header = ReflectionHelpers.getField(help, "mHeaderTex");
        Texture button = ReflectionHelpers.getField(help, "mNinePatchTexture");
        String dtfe1 = CameraApp.getInstance().getString(com.motorola.camera.R.string.help_dtfe_1_header);
        String dtfe2 = CameraApp.getInstance().getString(com.motorola.camera.R.string.help_dtfe_2_header);

        rig.enter(States.FIRST_USE_DTFE_HELP);
        assertEquals(dtfe1, header.getText());

        // The button's rect is in GL world coordinates, which rig.tap takes directly.
        RectWrapper at = button.getRect();
        rig.tap(at.centerX(), at.centerY());
        assertEquals(dtfe2, header.getText());
        assertNull(rig.last(Event.ACTION.HELP_COMPLETE));

        // Read again after paging, since the button's rect may change with the page.
        at = button.getRect();
        rig.tap(at.centerX(), at.centerY());
        assertNotNull(rig.last(Event.ACTION.HELP_COMPLETE));
        assertFalse(CameraApp.getInstance().getSettings().getFirstTimeDtfeSetting().getValue());
    }
}
