/*
 * Base for classes that install state callbacks on the camera FSM and queue events back to it.
 * Events are posted as messages to a handler bound to the looper of the constructing thread. They
 * are decoded there later and routed either to the FSM or, for notifications, to the notifier.
 */
package com.motorola.camera.fsm.actions;

import android.os.Handler;
import android.os.Message;

import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.IState;

public abstract class BaseActions {

	protected CameraFSM mCameraFSM;
	protected Handler mHandler =  new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the event ordinal, and an unknown value decodes to INVALID.
			IState.EVENTS event = IState.EVENTS.getEvent(msg.what);
			if ( event == IState.EVENTS.NOTIFY ) {
				// For NOTIFY messages, arg1 carries the notifier type ordinal that sendNotify
				// stored.
				Notifier.TYPE type = Notifier.TYPE.getType(msg.arg1);
				Notifier.getInstance().notify(type, msg.obj);
			} else {
				mCameraFSM.handleEvent(event, msg.obj);
			}
			return true;
		}
	});

	public BaseActions(CameraFSM cameraFsm) {
		mCameraFSM = cameraFsm;
	}

	public abstract void loadActions();
	public abstract String getTag();

	public void sendMessage(IState.EVENTS event, Object data ) {
		Message msg = mHandler.obtainMessage(event.ordinal(), data);
		mHandler.sendMessage(msg);
	}

	public void sendMessage(IState.EVENTS event) {
		sendMessage(event, null);
	}

	public void sendNotify(Notifier.TYPE type, Object data ) {
		Message msg = mHandler.obtainMessage(IState.EVENTS.NOTIFY.ordinal(), type.ordinal(), 0, data);
		mHandler.sendMessage(msg);
	}
}
