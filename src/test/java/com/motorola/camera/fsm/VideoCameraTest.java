package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.fsm.IState.EVENTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Video: the record button starts recording, pause and resume hold and continue it, and the
 * record button again stops it, hands the file on and returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCameraTest extends FsmTestBase {

    @Test
    public void recordPauseResumeStop() {
        // The device's recording tone, which plays when recording pauses and stops.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CameraApp.getInstance(),
                Uri.fromFile(new File("/system/media/audio/ui/VideoRecord.ogg"))),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_CAPTURE));
        runUntil(States.VID_CAPTURING);

        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_PAUSE));
        runUntil(States.VID_PAUSED);
        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_RESUME));
        runUntil(States.VID_CAPTURING);

        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_CAPTURE));
        runUntil(States.IDLE);

        assertTrue(mEntered.contains(States.VID_STOP_CAPTURE));
        // The recorder stopped cleanly, so the file went on to be published.
        assertEquals(EVENTS.RECORDING_STOPPED, States.VID_POSTCAPTURE_CLEANUP.getStateData());
        assertEquals(0, mFsm.getFsmData().captureRecordSize());
    }
}
