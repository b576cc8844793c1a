package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

/**
 * Starts or ends timing for one KPI on entry, as chosen by mStartRecord.
 */
public class RecordKpiOnEntry extends CameraStateOnEntryCallback {

    private final BaseActions mBaseActions;
    private final boolean mStartRecord;
    private final CameraKpi.KPI mKpi;

    /**
     * Constructor.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     * @param enable true to start record, false to stop record
     * @param kpi The KPI to start or stop recording.
     */
    public RecordKpiOnEntry(CameraFSM inCameraFSM, States inState, BaseActions actions,
            boolean enable, CameraKpi.KPI kpi) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mStartRecord = enable;
        mKpi = kpi;
    }

    @Override
    public void performAction() {
        super.performAction();
        if (mStartRecord) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(mKpi);
        } else {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(mKpi);
        }
        // Always sent, synchronously, whether the record was started or ended.
        mBaseActions.sendMessage(IState.EVENTS.KPI_RECORD_COMPLETE);
    }
}
