/*
 * Displays short text messages in a rotatable frame over the camera UI and hides them after a
 * fixed delay. The component listens for SHOW_TOAST notifications from when the preview starts,
 * and on close or error it stops listening and hides itself. Each notification sets the text from
 * a string or a string resource id, shows the component and schedules a handler message that fades
 * the parent view and removes the component. On rotation the frame turns and is re-anchored to the
 * parent edge that matches the new orientation.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

/**
 * Responsible of the UI for the Toast component.
 */
public class ToastUIComponent extends AbstractComponent implements
		Notifier.Listener {

	private static final String TAG = ToastUIComponent.class.getSimpleName();

	private final TextView mText;
	private final RotateLayout mFrame;
	private final LayoutParams mLayoutParams;

	/**
	 * Milliseconds between showing a toast and its hide message; each new toast restarts this
	 * delay.
	 */
	private static final int TOAST_DURATION = 2500;

	@Override
	public void enableClick() {
	}

	@Override
	public void disableClick() {
	}

	// Hides the toast once its display time has passed
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Util.fadeOut(mParentView);
			ToastUIComponent.this.remove();
			return true;
		}
	});

	protected ToastUIComponent(View root, EventListener listener) {
		super(root, listener);
		mFrame = (RotateLayout) root.findViewById(R.id.toast_frame);
		// The frame's own params object is kept and changed in place on every rotation instead of
		// being allocated again.
		mLayoutParams = (LayoutParams) mFrame.getLayoutParams();
		mText = (TextView) root.findViewById(R.id.toast_message);
	}

	@Override
	public void onCameraStateEntry(States state) {
		super.onCameraStateEntry(state);
		switch (state) {
		case INIT_START_PREVIEW:
			// Registration happens only on INIT_START_PREVIEW, so toasts posted before that state
			// are not received.
			Notifier.getInstance().addListener(TYPE.SHOW_TOAST, this);
			break;
		case CLOSE:
		case ERROR:
			Notifier.getInstance().removeListener(TYPE.SHOW_TOAST, this);
			// Hides any toast still on screen when the camera closes or fails.
			this.remove();
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(TYPE updateType, Object value) {
		if (Notifier.TYPE.SHOW_TOAST == updateType) {
			if (value instanceof String) {
				showToast((String) value);
			}
			// Integer values are used as string resource ids; values of any other type are
			// ignored.
			if (value instanceof Integer) {
				showToast((Integer) value);
			}
		}
	}

	@Override
	public void rotate(int orientation) {
		super.rotate(orientation);
		mFrame.setOrientation(mOrientation);
		// Because the same params object is reused, updateLayoutParams must clear the rules set
		// for the previous orientation.
		mFrame.setLayoutParams(updateLayoutParams(mLayoutParams));
	}

	/**
	 * Each branch sets all six rules and writes 0 to clear the unused ones. For example, 90
	 * anchors to the right edge and centers vertically, while 0 or any unlisted value anchors to
	 * the bottom and centers horizontally.
	 */
	private LayoutParams updateLayoutParams(LayoutParams params) {
		switch (mOrientation) {
		case 270:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			break;
		case 90:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			break;
		case 180:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			break;
		default:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		}
		return params;
	}

	private void showToast(int res) {
		mText.setText(res);
		display();
	}

	/**
	 * Show a toast with the given text
	 *
	 * @param str
	 *            String we want to display
	 */
	private void showToast(String str) {
		mText.setText(str);
		display();
	}

	private void display() {
		// Drops a pending hide, so a toast shown while another is visible stays for the full
		// duration instead of vanishing early.
		mHandler.removeMessages(0);
		if (Util.DEBUG) {
			Log.d(TAG, "showing: " + mText.getText());
		}
		this.show();
		// Message code 0 matches the removeMessages(0) call above; after 2500 ms the callback
		// fades the view out and removes the component.
		mHandler.sendEmptyMessageDelayed(0, TOAST_DURATION);
	}

}
