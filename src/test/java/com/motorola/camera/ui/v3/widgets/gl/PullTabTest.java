/*
 * Checks the gallery and settings pull tabs on the GL surface. A tap on either tab's drawn
 * position must report its bounce event. A leftward drag that starts on the gallery tab must
 * report a horizontal drag that is enabled while the finger moves and disabled on release. Tab
 * positions are read from each component's texture, so the taps land wherever the layout placed
 * the tabs.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class PullTabTest {

    // Reads the component's private tab texture by reflection and returns its post-translation,
    // which the test uses as the tab's position in GL coordinates. The visibility check makes a
    // hidden tab fail here rather than later as a missing event.
    private static Vector3F tab(GlRig rig, TextureManager.DrawOrder slot) {
        Texture tab = ReflectionHelpers.getField(rig.textureManager().getComponent(slot), "mPullTabTex");
        assertTrue(tab.isVisible());
        return tab.getPostTranslation();
    }

    @Test
    public void tapsBounceTheTabsAndDraggingTheGalleryTabSendsTheDrag() {
        GlRig rig = new GlRig().load();
        rig.enter(States.IDLE);

        Vector3F settings = tab(rig, TextureManager.DrawOrder.SETTINGS_PULL_TAB);
        rig.tap(settings.x, settings.y);
        assertNotNull(rig.last(Event.ACTION.BOUNCE_SETTING_TAB));

        Vector3F gallery = tab(rig, TextureManager.DrawOrder.GALLERY_PULL_TAB);
        rig.tap(gallery.x, gallery.y);
        assertNotNull(rig.last(Event.ACTION.BOUNCE_GALLERY_TAB));

        // Raw MotionEvents need view coordinates, so the GL position is converted first; rig.tap
        // is given GL coordinates directly.
        PointF at = rig.toView(gallery.x, gallery.y);
        long now = SystemClock.uptimeMillis();
        // All three events share one downTime so they form one gesture; the moves go 40 px and
        // then 80 px left of the press, 20 ms apart.
        rig.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, at.x - 40, at.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, at.x - 80, at.y, 0));
        Bundle dragging = (Bundle) rig.last(Event.ACTION.DRAG_HORIZONTAL).getData();
        assertEquals(Event.DragDirection.LEFT.ordinal(), dragging.getInt("direction"));
        assertTrue(dragging.getBoolean("enable"));
        assertTrue(dragging.getFloat("delta_value") != 0);
        // Releasing ends the gesture, and the newest drag event must then carry enable as false.
        rig.touch(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, at.x - 80, at.y, 0));
        assertFalse(((Bundle) rig.last(Event.ACTION.DRAG_HORIZONTAL).getData()).getBoolean("enable"));
    }
}
