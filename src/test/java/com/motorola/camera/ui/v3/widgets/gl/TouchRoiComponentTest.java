package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.TouchToFocusSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class TouchRoiComponentTest {

    @Test
    public void tapAndDragOnTheRoiSendItInViewCoordinates() {
        // the camera offers touch to focus
        TouchToFocusSetting ttf = CameraApp.getInstance().getSettings().getTouchToFocusSetting();
        List<Boolean> both = Arrays.asList(false, true);
        ReflectionHelpers.callInstanceMethod(ttf, "setSupportedValues", ClassParameter.from(List.class, both));
        ReflectionHelpers.callInstanceMethod(ttf, "setAllowedValues", ClassParameter.from(List.class, both));
        ttf.setValue(true);

        GlRig rig = new GlRig().load();
        rig.enter(States.IDLE);
        rig.draw();
        TouchRoiComponent roi = (TouchRoiComponent) rig.textureManager().getComponent(TextureManager.DrawOrder.TOUCH_TO_EXPOSE);
        RectWrapper at = ((com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture)
                ReflectionHelpers.getField(roi, "mRoiTex")).getRect();

        rig.tap(at.centerX(), at.centerY());
        PointF view = rig.toView(at.centerX(), at.centerY());
        Bundle enabled = (Bundle) rig.last(Event.ACTION.DTFE_ENABLE).getData();
        assertEquals(view.x, enabled.getFloat("x"), 1f);
        assertEquals(view.y, enabled.getFloat("y"), 1f);

        // dragged 60 px right of where it was: the ROI follows the finger
        long now = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.x, view.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, view.x + 30, view.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, view.x + 60, view.y, 0));
        rig.draw();
        Bundle moved = (Bundle) rig.last(Event.ACTION.EXPOSURE_ROI).getData();
        assertNotNull(moved);
        assertEquals(view.x + 60, moved.getFloat("x"), 2f);
        assertEquals(view.y, moved.getFloat("y"), 2f);
    }
}
