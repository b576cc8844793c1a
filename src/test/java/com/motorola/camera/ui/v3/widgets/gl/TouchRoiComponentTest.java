/*
 * Checks the touch region of interest on the GL surface. Tapping it sends DTFE_ENABLE in view
 * coordinates, and dragging it sends EXPOSURE_ROI updates that follow the finger. A quick tap
 * after a cancelled long press must not send DTFE_LOCK. Touch to focus is switched on through the
 * settings before the rig loads, and the ROI rectangle is read from the component's texture once
 * IDLE has been drawn.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.motorola.camera.AppFeatures;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class TouchRoiComponentTest {

    // Makes the touch-to-focus setting both support and allow false and true, through its
    // non-public setters. Only then is it turned on, so it is set to a value it offers.
    private static void offerTouchToFocus() {
        TouchToFocusSetting ttf = CameraApp.getInstance().getSettings().getTouchToFocusSetting();
        List<Boolean> both = Arrays.asList(false, true);
        ReflectionHelpers.callInstanceMethod(ttf, "setSupportedValues", ClassParameter.from(List.class, both));
        ReflectionHelpers.callInstanceMethod(ttf, "setAllowedValues", ClassParameter.from(List.class, both));
        ttf.setValue(true);
    }

    /** Brings the rig to IDLE and gives the ROI's rectangle on the GL surface. */
    private static RectWrapper roiAtIdle(GlRig rig) {
        rig.enter(States.IDLE);
        rig.draw();
        TouchRoiComponent roi = (TouchRoiComponent) rig.textureManager().getComponent(TextureManager.DrawOrder.TOUCH_TO_EXPOSE);
        return ((com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture)
                ReflectionHelpers.getField(roi, "mRoiTex")).getRect();
    }

    @Test
    public void tapAndDragOnTheRoiSendItInViewCoordinates() {
        // the camera offers touch to focus
        offerTouchToFocus();

        GlRig rig = new GlRig().load();
        RectWrapper at = roiAtIdle(rig);

        // The tap is given GL coordinates, but the event must report view coordinates; the 1 px
        // tolerance allows for rounding in the conversion.
        rig.tap(at.centerX(), at.centerY());
        PointF view = rig.toView(at.centerX(), at.centerY());
        Bundle enabled = (Bundle) rig.last(Event.ACTION.DTFE_ENABLE).getData();
        assertEquals(view.x, enabled.getFloat("x"), 1f);
        assertEquals(view.y, enabled.getFloat("y"), 1f);

        // dragged 60 px right of where it was: the ROI follows the finger
        long now = SystemClock.uptimeMillis();
        // Every event shares one downTime, which keeps them one gesture. The moves go 30 px and
        // then 60 px right in 20 ms steps, and a frame is drawn before EXPOSURE_ROI is read.
        rig.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.x, view.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, view.x + 30, view.y, 0));
        rig.touch(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, view.x + 60, view.y, 0));
        rig.draw();
        Bundle moved = (Bundle) rig.last(Event.ACTION.EXPOSURE_ROI).getData();
        assertNotNull(moved);
        // The last reported position is expected 60 px right of the start and on the same row,
        // within 2 px.
        assertEquals(view.x + 60, moved.getFloat("x"), 2f);
        assertEquals(view.y, moved.getFloat("y"), 2f);
    }

    @Test
    public void quickTapAfterACancelledPressIsNoLongPress() {
        offerTouchToFocus();
        // a device with the full touch UX: a long press on the ROI locks focus and exposure
        EnumSet<AppFeatures.Feature> features = ReflectionHelpers.getField(
                CameraApp.getInstance().getAppFeatures(), "mSupportedFeatureSet");
        features.add(AppFeatures.Feature.DTFE_UX_FULL);

        GlRig rig = new GlRig().load();
        RectWrapper at = roiAtIdle(rig);
        PointF view = rig.toView(at.centerX(), at.centerY());

        // a press held past the tap timeout, then cancelled by the system
        long now = SystemClock.uptimeMillis();
        // Looper time is advanced between events so that delayed callbacks posted by the touch
        // handling run when they would on a device. That gives 200 ms held plus 700 ms idle, 900
        // ms in all, before the next press.
        rig.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.x, view.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        rig.touch(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_CANCEL, view.x, view.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // then a quick tap of 250 ms
        now = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.x, view.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        rig.touch(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, view.x, view.y, 0));
        rig.draw();

        // Neither the cancelled press nor the 250 ms tap that follows may lead to DTFE_LOCK.
        assertNull(rig.last(Event.ACTION.DTFE_LOCK));
    }
}
