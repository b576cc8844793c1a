/*
 * An abstract overlay layout for camera screens that declares the on-screen control operations
 * (capture, record, zoom, thumbnail, status, location tags) for subclasses to implement. It also
 * holds view references shared with those subclasses. The concrete helpers here write
 * remaining-capacity text, recording time and the recording indicator through those fields. A
 * subclass must assign mRecordingTimeView and mRecordingIndicatorView before the recording helpers
 * run, because those helpers dereference them without a null check. Display size and orientation
 * are static, so every controller instance sees the same values.
 */
package com.motorola.Camera.View.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.View.FocusView;

public abstract class OnScreenController extends RelativeLayout {

    protected static final String TAG = "MotoOnScreenControllerBasic";
    /**
     * Static and starting at 0, so the display width is shared by all controllers and stays 0
     * until some code assigns it; mDisplayHeight and mDisplayOrientation behave the same way.
     */
    protected static int mDisplayWidth = 0;
    protected static int mDisplayHeight = 0;
    protected static int mDisplayOrientation = 0;

    /**
     * Kept by each of the three constructors below, which mirror the standard View constructors so
     * the layout can be built from code or inflated from XML.
     */
    protected Context mMainContext;
    protected Handler mMainHandler;

    protected View mRightSet;
    protected View mleftStatusSet;

    protected View mThinBarImage;
    
    protected TextView mRecordingTimeView;
    protected ImageView mRecordingIndicatorView;
    protected View mTagsSet;
    protected boolean mShowing = false;

    /**
     * Defaults to false and is read and written only through showRemainTime() and
     * setShowRemainTime().
     */
    protected boolean mshowRemainTime;

    protected ProgressBar mZoomBar;

    protected TextView mRemainText;

    public OnScreenController(Context context) {
        super(context);
        mMainContext = context;
    }

    public OnScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMainContext = context;
    }

    public OnScreenController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMainContext = context;
    }

    public abstract void changeCaptureResource(int captureStage);
    
    public abstract void hideAnimatedThumbnail();
    
    public abstract void hideToolBar(boolean skip);

    public abstract void show(boolean fadeInApplied);

    public abstract void show();

    public abstract void setRecordButton(boolean disable);
    
    public abstract void hideControllerPanel(boolean skip);

    public abstract void hideStatusSet(boolean skip);

    public abstract void setParams(Handler msHandler);
    
    public abstract void updateController();
    
    public abstract void showCaptureCluster();
    
    public abstract void hideCaptureCluster();
    
    public abstract void showRightSet();
    
    public abstract void hideRightSet();
    
    public abstract void toggleMediaControlsVisibility();
    
    public abstract void updatePanoramaCaptureStatus(boolean capturing);
    
    public abstract ImageButton getThumbImageView();
    
    public abstract void updateStatusIcons();
    public abstract void thumbAnimation(Bitmap tingTingThumb, int x, int y, int degree);

    public abstract void updateThumbnail(Bitmap thumbnail, int rotation);

    public abstract boolean getToolbarOpenState();
    
    public abstract void setCaptureClusterCameraMode(int cameraMode);
    
    public abstract void onAutoTimerItemSelected();
    
    public abstract void onAutoTimerItemCanceled();
    
    public abstract void hideRemainText();
    
    public abstract void rightSetFadeOut();
    
    public abstract void rightSetFadeIn();
    
    public abstract void showRemainText();

    public abstract boolean needCenterVF();

    public abstract void updateSwitchCameraUI(boolean isBackCamera);
    public abstract void resetFilter();
    
    /**
     * No-op default, left for subclasses to override; setMenuPress, setDialogStatus and
     * closePopupDialog below are empty in the same way.
     */
    public void setFocusBracket(FocusView f) {}
    public abstract void updateZoom(int zoomIndex);
    public abstract boolean isAdjusting();
    
    public void setMenuPress() {};
    
    public abstract void hideSceneDialog();
    
    /**
     * Does nothing unless both mRemainText and text are non-null. Text that Integer.parseInt
     * cannot read throws NumberFormatException, which this method does not catch.
     */
    public void updateRemainText(String text, boolean video) {
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "updateRemainText() - Enter; text is " + text);
        if (mRemainText != null && text != null) {
            // A value of -1 is shown as 0, so that value never reaches the screen.
            if (Integer.parseInt(text) == -1) {
                text = "0";
            }
            // Video counts go through CameraGlobalTools.format2Time and turn red below 30; for
            // example "-1" becomes "0", shows in red and is then formatted.
            if (video) {
                if (Integer.parseInt(text) < 30) {
                    mRemainText.setTextColor(Color.RED);
                } else {
                    mRemainText.setTextColor(Color.WHITE);
                }
                long remainTime = Long.parseLong(text); 
                mRemainText.setText(CameraGlobalTools.format2Time(remainTime));
                
            } else {
                // Photo counts are shown as given and turn red below 6; for example "5" is red and
                // "45" is white.
                mRemainText.setText(text);
                if (Integer.parseInt(text) < 6) {
                    mRemainText.setTextColor(Color.RED);
                } else {
                    mRemainText.setTextColor(Color.WHITE);
                }
            }
        }
    }

    public void showRecordingTime(boolean show) {
        if (show) {
            mRecordingTimeView.setVisibility(VISIBLE);
        } else {
            mRecordingTimeView.setVisibility(GONE);
        }
    }
    
    /**
     * A null string leaves the previous text in place.
     */
    public void setRecordingTime(String timeStr) {
        if (timeStr != null) {
            mRecordingTimeView.setText(timeStr);
        }
    }
    
    /**
     * Sets the colour before the text, formatting the seconds with the same
     * CameraGlobalTools.format2Time call used for video remaining time.
     */
    public void setRecordingTime(long seconds, int color) {
        mRecordingTimeView.setTextColor(color);
        mRecordingTimeView.setText(CameraGlobalTools.format2Time(seconds));
    }

    public void showRecordingIndicator(boolean show) {
        if (show) {
            mRecordingIndicatorView.setVisibility(VISIBLE);
        } else {
            mRecordingIndicatorView.setVisibility(GONE);
        }
    }

    public abstract boolean getRecordStopInProgress();

    public abstract void showLocationTags(boolean skip, boolean autoCloseZoom);

    public abstract void hideLocationTags(boolean skip, boolean autoCloseZoom);

    public abstract void updateLocationText();
    
    public abstract void showZoomControlSet();
    
    public abstract void hideZoomControlSet();

    public abstract void showCameraCaptureControl(boolean imageCapture);
    
    public abstract void showTopStatusSet();
    
    public abstract void hideTopStatusSet();

    public boolean showRemainTime() {
        return mshowRemainTime;
    }

    public void setShowRemainTime( boolean v) {
        mshowRemainTime = v;
    }

    public abstract void newShowRemainText(boolean video);

    public abstract void newHideRemainText(boolean show, boolean video);
    
    public void setDialogStatus(int sdaStatus) {}
    
    /**
     * Returns false by default, so unless a subclass overrides it, no popup dialog is reported as
     * open.
     */
    public boolean isPopupDialogOpen() {
        return false;
    }
    
    public void closePopupDialog (boolean waitQueue, boolean updateZoomBar) {
        
    }
}
