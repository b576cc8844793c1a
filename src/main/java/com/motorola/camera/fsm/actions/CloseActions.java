package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.panorama.PanoramaService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CloseActions extends BaseActions {
	/**
	 * Upper bound in milliseconds on waiting for the camera to close.
	 */
	private static final long CLOSE_TIMEOUT = 500;
	private static final String TAG = CloseActions.class.getSimpleName();

	public CloseActions(CameraFSM cameraFSM) {
		super(cameraFSM);
	}

	@Override
	public void loadActions() {
		mCameraFSM.addStateCallbacks(States.CLOSE,
				new CloseOnEntry(mCameraFSM, States.CLOSE),
				new CloseOnExit(mCameraFSM, States.CLOSE));
	}

	@Override
	public String getTag() {
		return TAG;
	}

	private class CloseOnEntry extends CameraStateOnEntryCallback implements CameraListener {

		public CloseOnEntry(CameraFSM fsm, States state) {
			super(fsm, state);
		}

		/**
		 * Depending on current state, complete closing.
		 */
		@Override
		public void performAction() {
			CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();

			// The queue size is read after marking, and the state data is filled before
			// super.performAction. This way entry listeners already see OUTSTANDING_QUEUE_SIZE.
			fsmData.markExitBeforeDone();
			final int captureRecordSize = fsmData.captureRecordSize();
			// An existing bundle is reused so other keys in the state data survive. The bundle is
			// nulled on exit, so each close starts fresh.
			Bundle stateData = (Bundle) mState.getStateData();
			if ( stateData == null ) {
				stateData = new Bundle();
			}
			stateData.putInt("OUTSTANDING_QUEUE_SIZE", captureRecordSize);
			mState.setStateData(stateData);
			super.performAction();

			// Stop panorama
			PanoramaService.cleanup(null);

			if (fsmData.isPreviewStarted() == true) {
				// If preview has started, wait (bounded) for the camera close to complete.
				CountDownLatch countDownLatch = new CountDownLatch(1);
				CameraService.closeCamera(mCameraFSM, countDownLatch, this);
                try {
                    // Returns after at most 500 ms even if the latch is never released.
                    // Interruption is also absorbed, and the rest of the shutdown always runs.
                    countDownLatch.await(CLOSE_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException interrupted) {
                    // Since InterruptedException is declared to be a "checked exception",
                    // we must catch it (or declare it to be thrown in a method signature).
                }
			} else {
				// Nothing to wait on if preview has not been started.
				CameraService.closeCamera(mCameraFSM, null, this);
			}

			// These are reset whether or not the close finished within the timeout.
			fsmData.setPreviewStarted(false);
			fsmData.setFocusLocked(false);

			VideoCameraActions.requestAudioFocus(false);
			VideoCameraActions.muteNotifications(false);

			// Clear surface
			fsmData.setSurfaceHolder(null);
			fsmData.setSurfaceTexture(null);

            // remove elements from the capture record data queue
            fsmData.dumpCaptureQueue();
		}

		/**
		 * CLOSE_COMPLETE is posted through the handler, so the fsm sees it on the handler thread
		 * after this callback returns.
		 */
		@Override
		public void onComplete(Void result) {
			// cancel anymore async captures.
			CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
			// close has been completed -- state event can finish
			sendMessage(IState.EVENTS.CLOSE_COMPLETE);
		}

		@Override
		public void onError(Exception e) {
			// Unlike onComplete, no CLOSE_COMPLETE is posted here.
			CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
		}
	}

	private class CloseOnExit extends CameraStateOnExitCallback {

		public CloseOnExit(CameraFSM fsm, States state) {
			super(fsm, state);
		}

		@Override
		public void performAction() {
			// The capture queue is dumped on both entry and exit. Captures queued while in CLOSE
			// are therefore dropped too.
			super.performAction();
			// remove elements from the capture record data queue
			mCameraFSM.getFsmData().dumpCaptureQueue();
			// Return State Data to null.
			mState.setStateData(null);
		}
	}
}
