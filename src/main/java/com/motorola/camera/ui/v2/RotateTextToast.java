/*
 * Shows a short message in a rotatable layout inside a given root view, then fades it out and
 * removes it 2.5 seconds after show. The constructors inflate and attach the layout at once, so it
 * sits in the root before show makes it visible. The delayed runnable detaches it and clears
 * mToast.
 */
package com.motorola.camera.ui.v2;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.Util;

public class RotateTextToast {

    private static final int TOAST_DURATION = 2500;
    ViewGroup mLayoutRoot;
    RotateLayout mToast;

    Handler mHandler;

    private TextView mText;

    /**
     * Runs on the handler created in init. Once it clears mToast, setOrientation does nothing.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Util.fadeOut(mToast);
            mLayoutRoot.removeView(mToast);
            mToast = null;
        }
    };

    public RotateTextToast(Activity activity, ViewGroup layoutRoot, int textId, int orientation) {
        init(activity, layoutRoot, orientation);
        mText.setText(textId);
    }

    public RotateTextToast(Activity activity, ViewGroup layoutRoot, String text, int orientation) {
        init(activity, layoutRoot, orientation);
        mText.setText(text);
    }

    private void init(Activity activity, ViewGroup layoutRoot, int orientation) {
        mLayoutRoot = layoutRoot;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without attaching, so the returned view can be added explicitly on the next
        // line.
        View v = inflater.inflate(R.layout.rotate_text_toast, mLayoutRoot, false);
        mLayoutRoot.addView(v);

        mToast = (RotateLayout) v.findViewById(R.id.rotate_toast);
        mText = (TextView) mToast.findViewById(R.id.message);
        mToast.setOrientation(orientation);
        mHandler = new Handler();
    }

    public void setOrientation(int orientation) {
        if (mToast != null) {
            mToast.setOrientation(orientation);
        }
    }

    public void show() {
        mToast.setVisibility(View.VISIBLE);
        // TOAST_DURATION is in milliseconds, as postDelayed expects.
        mHandler.postDelayed(mRunnable, TOAST_DURATION);
    }

}
