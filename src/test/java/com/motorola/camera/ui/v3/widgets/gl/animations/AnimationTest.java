/*
 * Checks fade, scale and rotate animations on a bare texture by advancing the Robolectric clock
 * and calling animationUpdate. That call returns true while the animation still runs and false on
 * its last step. Each test looks halfway through a 100 ms run and again past its end, where the
 * final value is expected exactly.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /**
     * A texture with empty draw and load bodies, which is enough to hold alpha, scale and rotation
     * without a GL context.
     */
    private static Texture texture() {
        return new Texture(null) {
            @Override
            protected void onDraw(float[] vpMatrix, float[] modelMatrix) {
            }

            @Override
            public void loadTexture() {
            }
        };
    }

    /**
     * Moves the clock by ms, runs one update with a fresh 16-float matrix, and returns whether the
     * animation goes on.
     */
    private static boolean after(long ms, Animation<Texture> animation) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        return animation.animationUpdate(new float[16]);
    }

    @Test
    public void fadeEndsAtItsEndAlphaAndAReversePassReturnsToTheStart() {
        Texture t = texture();
        FadeAnimation fade = new FadeAnimation(null, 100, 0f, 1f, Animation.RepeatMode.RESTART, 0);
        fade.startAnimation(t, 0);
        assertTrue(after(50, fade));
        assertEquals(0.5f, t.getAlpha(), 0.01f);
        // 110 ms in total overshoots the 100 ms duration, yet the alpha is expected to be exactly
        // the end value 1, not past it, and the run reported as finished.
        assertFalse(after(60, fade));
        assertEquals(1f, t.getAlpha(), 0f);

        // REVERSE with one repeat runs forward and then once backward. At 110 ms the forward pass
        // is done but the update still returns true. At 160 ms the reverse is halfway, at 0.5. At
        // 220 ms it ends back at the start alpha of 0.
        FadeAnimation pulse = new FadeAnimation(null, 100, 0f, 1f, Animation.RepeatMode.REVERSE, 1);
        pulse.startAnimation(t, 0);
        assertTrue(after(110, pulse));
        assertTrue(after(50, pulse));
        assertEquals(0.5f, t.getAlpha(), 0.01f);
        assertFalse(after(60, pulse));
        assertEquals(0f, t.getAlpha(), 0f);
    }

    @Test
    public void scaleEndsAtItsEndFactor() {
        Texture t = texture();
        ScaleAnimation scale = new ScaleAnimation(null, 100, 1f, 2f, Animation.RepeatMode.RESTART, 0);
        scale.startAnimation(t, 0);
        assertTrue(after(50, scale));
        assertEquals(1.5f, t.getPostScale().x, 0.01f);
        assertFalse(after(60, scale));
        // Both axes are expected to reach the end factor of 2, not only x.
        assertEquals(2f, t.getPostScale().x, 0f);
        assertEquals(2f, t.getPostScale().y, 0f);
    }

    @Test
    public void rotateTurnsOnTheWayAndLeavesNoRotationWhenDone() {
        Texture t = texture();
        RotateAnimation rotate = new RotateAnimation(null, 100, 0f, 90f, Animation.RepeatMode.RESTART, 0);
        rotate.startAnimation(t, 0);
        assertTrue(after(50, rotate));
        assertEquals(45f, t.getPreRotation().mRot, 0.5f);
        assertFalse(after(60, rotate));
        // Midway the angle is 45 degrees, but once the run ends the pre-rotation is expected back
        // at 0, not at the end angle of 90.
        assertEquals(0f, t.getPreRotation().mRot, 0f);
    }
}
