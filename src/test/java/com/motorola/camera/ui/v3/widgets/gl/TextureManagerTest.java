/*
 * Checks that loading the renderer initializes the texture of every component it creates, and that
 * it reports LOADING_COMPLETE exactly once, even after a further frame is drawn.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class TextureManagerTest {

    @Test
    public void rendererLoadsEveryComponentAndReportsLoadingComplete() {
        GlRig rig = new GlRig().load();

        assertNotNull(rig.last(Event.ACTION.LOADING_COMPLETE));
        for (TextureManager.DrawOrder slot : TextureManager.DrawOrder.values()) {
            // Some slots may have no component, so null entries are skipped rather than failed.
            iGlComponent component = rig.textureManager().getComponent(slot);
            // the nav bar background loads only under a soft nav bar, which this screen has not
            if (component != null && slot != TextureManager.DrawOrder.NAV_BAR_BACKGROUND) {
                assertTrue(slot + " loaded", component.isTexInitialized());
            }
        }
        // the next frame draws again without a second report
        rig.draw();
        // rig.last can only show that an event exists, so the whole recorded list is counted to
        // prove there is exactly one.
        int reports = 0;
        for (Event event : rig.mEvents) {
            if (event.getAction() == Event.ACTION.LOADING_COMPLETE) {
                reports++;
            }
        }
        assertEquals(1, reports);
    }
}
