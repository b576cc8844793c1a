/*
 * A frame layout holding a capture button, a still/video switch and a front camera switch that
 * turns their taps, long presses, releases and switch changes into calls on one
 * CaptureClusterListener. It tracks the still, video or panorama capture mode, the normal or
 * service layout, whether the cluster is hidden ("clean") and whether video is recording.
 * onFinishInflate must run first to wire the children to this object. The setters change icons and
 * visibility, and setCleanView plays 200 ms fades whose end listeners do the actual hiding or
 * showing. With no listener registered, events only update the local state.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

public class CaptureCluster extends FrameLayout implements CamcoderSwitch.OnSwitchListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
    /**
     * Values held in mCameraMode; setCameraMode(int) stores any other int too, and then neither
     * onClick nor onLongClick reacts to the capture button.
     */
    public static final int CAMERA_MODE_STILL = 0;
    public static final int CAMERA_MODE_VIDEO = 1;
    public static final int CAMERA_MODE_PANORAMA = 2;

    /**
     * setMode accepts only these two values and ignores anything else.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SERVICE = 1;

    private CaptureClusterListener mListener = null;

    private int mMode = MODE_NORMAL;
    private int mCameraMode = CAMERA_MODE_STILL;

    /**
     * Set as soon as a fade starts, while visibility only changes when the fade ends, so for 200
     * ms the flag runs ahead of the screen.
     */
    private boolean mCleanView = false;

    /**
     * Changed only by videoCapture, so icon, flag and listener callbacks stay in step.
     */
    private boolean mIsRecording = false;

    public interface CaptureClusterListener
    {
        public void onCameraModeSwitch(boolean still);
        public void onVideoRecordingStarted();
        public void onVideoRecordingStopped();
        public void onStillCaptureDown(boolean force);
        public void onStillCaptureUp();
        public void onStillCaptureFocus();
        public void onFrontCameraSwitch();
    }

    public CaptureCluster(Context context)
    {
        super(context);
    }

    public CaptureCluster(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CaptureCluster(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        // The set calls below dereference all three, so the inflated layout must contain these
        // ids.
        CamcoderSwitch camcoderSwitch = (CamcoderSwitch) findViewById(R.id.camcoder_switch);
        ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);
        ImageButton frontCameraSwitch = (ImageButton) findViewById(R.id.front_camera_switch);

        camcoderSwitch.setOnSwitchListener(this);
        // The capture button gets click, long click and touch; onTouch returns false so the button
        // still handles the event and the click and long click can fire.
        captureBtn.setOnClickListener(this);
        captureBtn.setOnLongClickListener(this);
        captureBtn.setOnTouchListener(this);
        frontCameraSwitch.setOnClickListener(this);

        super.onFinishInflate();
    }

    public void setMode(int mode)
    {
        if((mode != MODE_NORMAL) && (MODE_SERVICE != mode))
            return;

        // Calling with the current mode does nothing, so no fade is restarted.
        if(mMode == mode)
            return;

        // Brings the cluster back if it was hidden before the layout changes.
        setCleanView(false);

        mMode = mode;

        ImageView twoButtonBckg = (ImageView) findViewById(R.id.two_btn_background); 
        ImageView threeButtonBckg = (ImageView) findViewById(R.id.three_btn_background);
        ImageButton frontCameraSwitch = (ImageButton) findViewById(R.id.front_camera_switch);

        // Normal shows the three-button background and the front camera switch; service shows the
        // two-button background and hides the switch.
        twoButtonBckg.setVisibility(mode == MODE_NORMAL ? View.INVISIBLE : View.VISIBLE);
        threeButtonBckg.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.INVISIBLE);
        frontCameraSwitch.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.INVISIBLE);
    }

    /** Sets the front camera switch icon: true shows the back camera icon, false the front camera icon. */
    public void setCameraMode(boolean CameraMode)
    {
        ImageButton frontCameraSwitch = (ImageButton) findViewById(R.id.front_camera_switch);

        if(frontCameraSwitch != null)
        {
            if(CameraMode)
                frontCameraSwitch.setImageResource(R.drawable.ic_menu_back_camera);
            else
                frontCameraSwitch.setImageResource(R.drawable.ic_front_camera);
        }
    }

    public int getMode()
    {
        return mMode;
    }

    public void setCleanView(boolean cleanView)
    {
        // Acts only on a change, so repeated calls with the same value do not restart the fade.
        if(mCleanView != cleanView)
        {
            mCleanView = cleanView;

            Animation animation;
            if(cleanView)
            {
                animation = AnimationUtils.loadAnimation(mContext,R.layout.capture_cluster_fadeout_hide);
                animation.setInterpolator(new AccelerateInterpolator());
                // On hide, the listener makes the inner frame INVISIBLE once the fade ends; the
                // show listener makes it VISIBLE again.
                animation.setAnimationListener(mCaptureClusterHideAnimationListener);
            }
            else
            {
                animation = AnimationUtils.loadAnimation(mContext,R.layout.capture_cluster_fadein_show);
                animation.setAnimationListener(mCaptureClusterShowAnimationListener);
            }

            // The fixed 200 ms replaces whatever duration the animation resource declares.
            animation.setDuration(200);
            animation.setZAdjustment(Animation.ZORDER_BOTTOM);

            // This overload animates only the inner frame, not the whole cluster as the
            // two-argument overload does.
            FrameLayout clusterFrame = (FrameLayout) findViewById(R.id.frame);
            if(clusterFrame != null)
                clusterFrame.startAnimation(animation);

        }
    }

    /**
     * Unlike setCleanView(boolean), this has no same-value check, animates the whole cluster, and
     * a hide ends with the whole cluster INVISIBLE.
     */
    public void setCleanView(boolean cleanView, boolean hideCaptureButton)
    {
        ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);

        // Runs only when the capture button is absent or visible; otherwise nothing changes,
        // including mCleanView.
        if(captureBtn==null || (captureBtn.getVisibility()==View.VISIBLE))
        {
            mCleanView = cleanView;

            Animation animation;
            if(cleanView)
            {
                animation = AnimationUtils.loadAnimation(mContext,R.layout.capture_cluster_fadeout_hide);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(mCaptureClusterButtonHideAnimationListener);
            }
            else
            {
                animation = AnimationUtils.loadAnimation(mContext,R.layout.capture_cluster_fadein_show);
                animation.setAnimationListener(mCaptureClusterShowAnimationListener);
            }

            animation.setDuration(200);
            animation.setZAdjustment(Animation.ZORDER_BOTTOM);

            startAnimation(animation);
        }
    }

    public void setCameraMode(int cameraMode)
    {
        // Acts only on a change. Still sets the shutter icon and moves the switch to camera; video
        // moves the switch but leaves the button icon; panorama sets the stop icon and leaves the
        // switch alone.
        if(mCameraMode != cameraMode)
        {
            mCameraMode = cameraMode;

            CamcoderSwitch camcoderSwitch = (CamcoderSwitch) findViewById(R.id.camcoder_switch);
            ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);

            switch(cameraMode)
            {
            case CAMERA_MODE_STILL:
                captureBtn.setImageResource(R.drawable.ic_cam_shutter);
                camcoderSwitch.setState(CamcoderSwitch.STATE_CAMERA);
                break;
            case CAMERA_MODE_VIDEO:
                camcoderSwitch.setState(CamcoderSwitch.STATE_CAMCODER);
                break;
            case CAMERA_MODE_PANORAMA:
                captureBtn.setImageResource(R.drawable.ic_cam_stop);
                break;
            default:
                break;
            }
        }
    }

    public boolean isCleanView()
    {
        return mCleanView;
    }

    public int getCameraMode()
    {
        return mCameraMode;
    }

    public boolean isVideoRecordingInProgress()
    {
        return mIsRecording;
    }

    public void setCaptureClusterListener(CaptureClusterListener listener)
    {
        mListener = listener;
    }

    public void videoCapture(boolean start, boolean notifyListeners)
    {
        // A call matching the current state returns at once, so the listener gets exactly one
        // start or stop per real change; notifyListeners false updates only the UI.
        if(mIsRecording == start)
            return;

        mIsRecording = start;
        ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);
        if(start)
        {
            // Change capture cluster button image and animate to glow
            captureBtn.setImageResource(R.anim.ic_recording);

            // Assumes the recording resource inflates to an AnimationDrawable; the glow only runs
            // once start() is called.
            AnimationDrawable glowing = (AnimationDrawable)captureBtn.getDrawable();
            if(glowing != null)
                glowing.start();

            if(notifyListeners && (mListener != null))
                mListener.onVideoRecordingStarted();
        }
        else
        {
            // Sets the stop-recording icon whether or not the listener is told.
            captureBtn.setImageResource(R.drawable.ic_cam_stop_recording);

            if(notifyListeners && (mListener != null))
                mListener.onVideoRecordingStopped();
        }
    }

    private void frontCameraSwitch()
    {
        if(mListener != null)
            mListener.onFrontCameraSwitch();
    }

    /**
     * STATE_CAMERA means still and any other value means video. A recording in progress is stopped
     * and reported first, so onVideoRecordingStopped arrives before onCameraModeSwitch. If nothing
     * is recording, no stop callback is sent.
     */
    public void onSwitch(int state)
    {
        ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);
        // Stop video capture
        videoCapture(false, true);
        // Assigns mCameraMode directly instead of through setCameraMode(int), so the switch is not
        // set again from here; video also gets the stop-recording icon, which setCameraMode(int)
        // does not set.
        if(state == CamcoderSwitch.STATE_CAMERA)
        {
            captureBtn.setImageResource(R.drawable.ic_cam_shutter);
            mCameraMode = CAMERA_MODE_STILL;
        }
        else
        {
            captureBtn.setImageResource(R.drawable.ic_cam_stop_recording);
            mCameraMode = CAMERA_MODE_VIDEO;
        }

        if(mListener != null)
            mListener.onCameraModeSwitch(state == CamcoderSwitch.STATE_CAMERA ? true : false);
    }
        
    public void onClick(View view)
    {
        if(CameraGlobalType.cameraDebug) Log.d(TAG, "onClick()");
        // Only the front camera switch and the capture button are handled; other views fall
        // through.
        switch(view.getId())
        {
            case R.id.front_camera_switch:
                frontCameraSwitch();
                break;
            case R.id.capture:
                // Still mode reports a normal press (force false). Video toggles recording, e.g.
                // with mIsRecording false it calls videoCapture(true, true) and the listener gets
                // onVideoRecordingStarted.
                if(mCameraMode == CAMERA_MODE_STILL)
                {
                    if(mListener != null)
                    {
                        if(CameraGlobalType.cameraDebug) Log.d(TAG, "onClick() -- calling onStillCaptureDown");
                        mListener.onStillCaptureDown(false);
                    }
                }
                else if(CAMERA_MODE_VIDEO == mCameraMode)
                {
                    videoCapture(!mIsRecording, true);
                }
                else if(CAMERA_MODE_PANORAMA == mCameraMode)
                {
                    ((ImageButton) findViewById(R.id.capture)).setImageResource(R.drawable.ic_cam_shutter);
                    mCameraMode = CAMERA_MODE_STILL;
                    if(mListener != null)
                    {
                        mListener.onStillCaptureDown(true);
                    }
                }
                break;
            default:
                break;
        }
    }
    	
    public boolean onLongClick(View view)
    {
        switch(view.getId())
        {
        case R.id.capture:
            // Requests focus only in still mode.
            if(mCameraMode == CAMERA_MODE_STILL)
            {
                if(mListener != null)
                    mListener.onStillCaptureFocus();
            }
            break;
        default:
            break;
        }

        // Returning false leaves the long press unconsumed, so on release the click handler can
        // still send onStillCaptureDown.
        return false;
    }

    public boolean onTouch(View view,MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        if(CameraGlobalType.cameraDebug)
            Log.d(TAG, "x:" + x + "  y:" + y);

        switch (view.getId())
        {
            case R.id.capture:
                // Compares raw screen coordinates with the button's on-screen rectangle. Example:
                // a 120×120 button at screen (100, 1500) gives 100..220 by 1500..1620, and a
                // release at rawX 230 counts as outside.
                Rect rectangle = computeCoordinates(view);
                
                // Finger released outside the capture button
                if((mCameraMode == CAMERA_MODE_STILL)
                && (mListener != null)
                && (event.getAction() == MotionEvent.ACTION_UP)
                && ((event.getRawX() < rectangle.left)
                  ||(event.getRawX() > rectangle.right)
                  ||(event.getRawY() < rectangle.top)
                  ||(event.getRawY() > rectangle.bottom)))
                {
                    mListener.onStillCaptureUp();
                }
                break;
            default:
                break;
        }

        return false;
    }
    	
    /**
     * Builds the view's bounds in screen coordinates from its on-screen origin plus its width and
     * height.
     */
    private Rect computeCoordinates(View view)
    {
    	int[] captureLocation = new int[2];
    	view.getLocationOnScreen(captureLocation);
    	
    	Rect captureFrame = new Rect(0,0,0,0);
    	captureFrame.left = captureLocation[0];
    	captureFrame.right = captureLocation[0] + view.getWidth();
    	captureFrame.top = captureLocation[1];
    	captureFrame.bottom = captureLocation[1] + view.getHeight();

    	if(CameraGlobalType.cameraDebug)
    	{
    	}
    	
    	return captureFrame;
    }
    
    /**
     * Dereferences the switch, so it needs the same layout as onFinishInflate.
     */
    public void enableCamcoderSwitch(boolean enable)
    {
        CamcoderSwitch camcoderSwitch = (CamcoderSwitch) findViewById(R.id.camcoder_switch);
        camcoderSwitch.setEnabled(enable);
    }

    private String TAG = "CaptureCluster";

    /**
     * Ends the single-argument hide by making the inner frame INVISIBLE, so the cluster itself
     * stays visible.
     */
    private Animation.AnimationListener mCaptureClusterHideAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation) {}

        public void onAnimationEnd(Animation animation)
        {
            // After animation finishes hide view
            FrameLayout clusterFrame = (FrameLayout) findViewById(R.id.frame);
            clusterFrame.setVisibility(INVISIBLE);

            Log.v(TAG,"capturecluster hide animation ended");
        }

        public void onAnimationRepeat(Animation animation) {}
    };

    /**
     * Ends either fade-in by showing the inner frame and making the capture button visible if it
     * was not.
     */
    private Animation.AnimationListener mCaptureClusterShowAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation) {}

        public void onAnimationEnd(Animation animation)
        {
            // After animation finishes show view
            FrameLayout clusterFrame = (FrameLayout) findViewById(R.id.frame);

            clusterFrame.setVisibility(VISIBLE);

            // After animation finishes show capture button
            ImageButton captureBtn = (ImageButton) findViewById(R.id.capture);
            if(captureBtn != null)
            {
                if (captureBtn.getVisibility() != View.VISIBLE)
                {
                    captureBtn.setVisibility(VISIBLE);
                }
            }
            Log.v(TAG,"capturecluster show animation ended");
        }

        public void onAnimationRepeat(Animation animation) {}
    };

    /**
     * Ends the two-argument hide by making the whole cluster INVISIBLE rather than only the frame.
     */
    private Animation.AnimationListener mCaptureClusterButtonHideAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation) {}

        public void onAnimationEnd(Animation animation)
        {
            // After animation finishes hide the whole cluster
            setVisibility(INVISIBLE);
            Log.v(TAG,"capturecluster button hide animation ended");
        }

        public void onAnimationRepeat(Animation animation) {}
    };
}
