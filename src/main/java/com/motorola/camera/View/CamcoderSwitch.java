/*
 * A two-position control that switches between still camera and camcorder. Touches go to a
 * GestureDetector created in onFinishInflate: a tap flips the state, a fling picks a side by its
 * direction, and both are ignored while the view is disabled. setState swaps the two icons, moves
 * the toggle child left or right through its FrameLayout gravity, and then tells the registered
 * listener. setEnabled dims both icons and lights only the current side again when re-enabled.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.motorola.Camera.R;

public class CamcoderSwitch extends LinearLayout implements GestureDetector.OnGestureListener {

    public static final int STATE_CAMERA   = 0;
    public static final int STATE_CAMCODER = 1;

    /**
     * Null until inflation finishes, so touches that arrive before then are consumed with no
     * effect.
     */
    private GestureDetector mGestureDetector = null;
    private int mState                       = STATE_CAMERA;

    public interface OnSwitchListener {
        void onSwitch(int newState);
    }

    private OnSwitchListener mListener = null;

    public CamcoderSwitch(Context context) {
        this(context, null);
    }

    public CamcoderSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created here and not in the constructors, so a switch built in code and never inflated
        // has no detector.
        mGestureDetector = new GestureDetector(mContext, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the later events of the same gesture keep arriving, even
        // while the view is disabled.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
            float velocityY) {
        if (!isEnabled())
            return false;
        // A start X greater than the end X is a right-to-left fling and selects camera, while
        // left-to-right selects camcorder. An equal X changes nothing, but the fling is still
        // reported as handled.
        if (event1.getX() > event2.getX()) {
            setState(STATE_CAMERA);
        } else if (event1.getX() < event2.getX()) {
            setState(STATE_CAMCODER);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (!isEnabled())
            return false;
        // Flips between STATE_CAMERA (0) and STATE_CAMCODER (1).
        setState((getState() == STATE_CAMERA) ? STATE_CAMCODER : STATE_CAMERA);
        return true;
    }

    public void setState(int state) {
        // Any value other than 0 or 1 is ignored.
        if ((state != STATE_CAMERA) && (STATE_CAMCODER != state)) {
            return;
        }

        // Setting the current state again neither redraws nor notifies. A fresh switch starts in
        // STATE_CAMERA, so an early setState(STATE_CAMERA) returns here and leaves the inflated
        // images as they are.
        if (mState == state) {
            return;
        }

        mState = state;

        int id_camera;
        int id_camcoder;
        int gravity;
        if (state == STATE_CAMERA) {
            id_camera = R.drawable.ic_camera_on;
            id_camcoder = R.drawable.ic_video_off;
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            id_camera = R.drawable.ic_camera_off;
            id_camcoder = R.drawable.ic_video_on;
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        // The children camera_icon, camcoder_icon and toggle must exist, and toggle's layout
        // params must be FrameLayout.LayoutParams, or the calls and the cast below fail.
        ImageView camera_icon = (ImageView) findViewById(R.id.camera_icon);
        ImageView camcoder_icon = (ImageView) findViewById(R.id.camcoder_icon);
        ImageView toggle = (ImageView) findViewById(R.id.toggle);

        camera_icon.setImageResource(id_camera);
        camcoder_icon.setImageResource(id_camcoder);
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) toggle
                .getLayoutParams();
        layout.gravity = gravity;
        toggle.setLayoutParams(layout);

        // The listener hears only real changes, and only after the icons and toggle have moved.
        if (mListener != null) {
            mListener.onSwitch(state);
        }
    }

    public int getState() {
        return mState;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() == enabled) {
            return;
        }

        super.setEnabled(enabled);

        ImageView toggle = (ImageView) findViewById(R.id.toggle);
        ImageView toggle_bg = (ImageView) findViewById(R.id.toggle_bg);
        // The toggle views are updated only when both are found; if either icon is missing, the
        // method ends right after this.
        if ((toggle != null) && (toggle_bg != null)) {
            toggle.setEnabled(enabled);
            toggle_bg.setEnabled(enabled);
        }

        ImageView camera_icon = (ImageView) findViewById(R.id.camera_icon);
        ImageView camcoder_icon = (ImageView) findViewById(R.id.camcoder_icon);

        if ((camera_icon == null) || (camcoder_icon == null)) {
            return;
        }

        // Both icons first get their off image, and a disabled switch keeps them that way.
        int id_camera_on = R.drawable.ic_camera_off;
        int id_camcoder_on = R.drawable.ic_video_off;

        camera_icon.setImageResource(id_camera_on);
        camcoder_icon.setImageResource(id_camcoder_on);

        if (!enabled) {
            return;
        }

        // When re-enabled, only the icon for the current state is lit again.
        if (mState == STATE_CAMERA) {
            id_camera_on = R.drawable.ic_camera_on;
            camera_icon.setImageResource(id_camera_on);
        } else if (STATE_CAMCODER == mState) {
            id_camcoder_on = R.drawable.ic_video_on;
            camcoder_icon.setImageResource(id_camcoder_on);
        }
    }
}
