package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.motorola.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A nav button is built from drawable ids and has no setting: with no selection (-1, what
 * getSelectedIndex gives it) or a position past its ids it has no icon.
 */
@RunWith(RobolectricTestRunner.class)
public class NavButtonTapDrawBehaviorTest {

    @Test
    public void noSelectionGivesNoIcon() {
        NavButtonTapDrawBehavior nav = new NavButtonTapDrawBehavior(new int[]{R.drawable.bg_texture});

        assertEquals(R.drawable.bg_texture, nav.getIcon(0));
        assertEquals(0, nav.getIcon(nav.getSelectedIndex(false, null)));
        assertEquals(0, nav.getIcon(1));
        nav.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), null,
                new ButtonTapDrawParamsHolder(), true, true, -1);
    }
}
