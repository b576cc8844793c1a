package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Always aware: the detected object's button shows its actions; a Wi-Fi action connects and the
 * machine returns to IDLE, and completing an action returns there too.
 */
@RunWith(RobolectricTestRunner.class)
public class AlwaysAwareTest extends FsmTestBase {

    @Test
    public void detectedObjectActions() {
        Object detected = new Object();
        mFsm.handleUIEvent(new Event(Event.ACTION.ALWAYS_AWARE, detected));
        assertEquals(States.ALWAYS_AWARE, mFsm.getCurrentState());
        assertSame(detected, States.ALWAYS_AWARE.getStateData());
        mFsm.handleUIEvent(new Event(Event.ACTION.ALWAYS_AWARE_COMPLETE));
        assertEquals(States.IDLE, mFsm.getCurrentState());

        Bundle wifi = new Bundle();
        wifi.putString("ssid", "cafe");
        wifi.putString("password", "secret");
        wifi.putString("enctype", "WPA");
        mFsm.handleUIEvent(new Event(Event.ACTION.ALWAYS_AWARE, detected));
        mFsm.handleUIEvent(new Event(Event.ACTION.ALWAYS_AWARE_CONNECT_WIFI, wifi));
        assertEquals(States.ALWAYS_AWARE_CONNECTING_WIFI, mFsm.getCurrentState());
        runUntil(States.IDLE);
    }
}
