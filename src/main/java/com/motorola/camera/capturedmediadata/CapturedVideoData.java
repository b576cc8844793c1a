/*
 * Carries a recorded video's capture record plus the recorder's callable data and its
 * recording-time bookkeeping, so later steps can read all three from one object after recording.
 * Both extra values are stored as given and returned unchanged.
 */
package com.motorola.camera.capturedmediadata;

import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

public class CapturedVideoData extends CapturedMediaData {
    protected final RecordingTime mRecTime;
    protected final RecorderCallableData mRecCallableData;

    public CapturedVideoData(CaptureRecord captureRecord,
            RecorderCallableData recCallableData,
            RecordingTime recTime) {
        super(captureRecord);

        mRecTime = recTime;
        mRecCallableData = recCallableData;
    }

    public RecordingTime getRecordingTimeData() {
        return mRecTime;
    }

    public RecorderCallableData getRecorderCallable() {
        return mRecCallableData;
    }
}
