/*
 * Drives the camera's on-screen control layer: a sliding toolbar of setting buttons, the popup
 * dialog each button opens, the gallery thumbnail, a vertical zoom bar, the remaining-count text,
 * location tags and the capture cluster. A toolbar click goes through onClick and processOnClick,
 * which check the shared CommonCamSetting and build a list, grid, settings or brightness dialog.
 * That dialog is placed above its button by positionViewLand and recorded in mOldChildView and
 * mStatus. Selections come back through the dialog callback methods, which write the setting and
 * post a message to the handler given to setParams. Most visibility changes run as fade animations
 * whose listeners set the final visibility, so flags such as mOnScreenMenuShowing and
 * mDialogCloseInProgress are read again when an animation ends. setParams must run before any path
 * that sends a message, and onFinishInflate binds the child views that nearly every other method
 * uses.
 */
package com.motorola.Camera.View.Control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.CustomSlidingDrawer;
import com.motorola.Camera.DialogCallbackInterface;
import com.motorola.Camera.DialogGridData;
import com.motorola.Camera.DialogGridView;
import com.motorola.Camera.DialogListData;
import com.motorola.Camera.DialogListView;
import com.motorola.Camera.DialogProgressBar;
import com.motorola.Camera.DialogSettingsView;
import com.motorola.Camera.DialogUtils;
import com.motorola.Camera.NewZoomBar;
import com.motorola.Camera.R;
import com.motorola.Camera.View.CaptureCluster;
import com.motorola.Camera.View.FocusView;
import com.motorola.Camera.View.ThumbnailAnimationView;

import java.util.ArrayList;

/**
 * Implements the click, touch, long-click and animation listener interfaces itself, and gets
 * dialog and capture cluster callbacks through DialogCallbackInterface and CaptureClusterListener;
 * the drawer and zoom bar are given this object as their callback interface.
 */
public class OnScreenControllerOpengl extends OnScreenController implements View.OnClickListener,
        View.OnTouchListener, Animation.AnimationListener, DialogCallbackInterface,
        CaptureCluster.CaptureClusterListener, View.OnLongClickListener {

    /**
     * TAG1 tags only the size log in thumbAnimation.
     */
    private static final String TAG = "MotoOnScreenControllerOpenGL";
    private static final String TAG1 = "MyMotoOnScreenControllerOpenGL";

    /**
     * Timeout that show() and show(boolean) pass on to show(int).
     */
    public static final int DefaultTimeout = 5000;

    public static final int MSG_SCENESELECTED = 0;
    public static final int MSG_SCENESCLOSED = 1;
    public static final int MSG_SCENECLICKED = 2;
    public static final int MSG_REQUESTRENDER = 3;

    /**
     * These sizes are in density-independent pixels; onFinishInflate multiplies each by the
     * display density into its matching pixel field, so at density 1.5 the 20 here becomes 30
     * pixels.
     */
    private static final int CLICK_TOUCH_THRESHOLD = 20;
    private static final int ZOOM_BAR_TOLERANCE = 20;
    private static final int DIALOG_HEIGHT_PADDING = 24;
    private static final int DIALOG_MARGIN_PADDING = 14;
    private static final int USER_THRESHOLD = 10;

    /**
     * Scaled into mZoomBarUpperPadding, the zoom bar's upper limit that updateThumbnail uses when
     * the thumbnail button is GONE.
     */
    private static final int ZOOMBAR_UPPER_PADDING = 80;

    /**
     * Values of mStatus that name the open popup dialog; NOSETTING (0) means none is open.
     * SETTINGS is also passed as the element count to positionViewLand, where 5 is above 3 and
     * selects the 3x3 background.
     */
    private static final int SCENES = 1;
    private static final int EFFECTS = 2;
    private static final int FLASH = 3;
    private static final int MODE = 4;
    private static final int SETTINGS = 5;
    private static final int BRIGHTNESS = 6;
    private static final int NOSETTING = 0;

    private boolean mRecording;

    private ImageButton mThumbnailImageView;
    private View mFlashSet;
    private CaptureCluster mCaptureCluster;

    private ImageView mStatusTagEnableImg;
    private ImageView mStatusLocationImg;
    private ImageView mStatusModeImg;
    private ImageView mStatusResolutionImg;

    private TextView mLocationTagsView;
    private TextView mKeywordTagsView;

    private ImageView mSettingsButton;
    private ImageView mEffectsButton;
    private ImageView mScenesButton;
    private ImageView mModesButton;
    private ImageView mFlashButton;
    private ImageView mBrightnessButton;
    private ImageView mCaptureButton;
    private ImageView mToolbarHandle;

    /**
     * Pixel values scaled from the dp constants above in onFinishInflate.
     */
    private int mZoomBarTolerance;
    private int mDialogHeightPadding;
    private int mDialogMarginPadding;
    private int mZoomBarUpperPadding;
    private int mClickTouchThreshold;
    private int mUserThreshold;

    private float mX;
    private float mY;

    private CustomSlidingDrawer mCustomSlidingDrawer;
    private NewZoomBar mCustomZoomBar;
    private FocusView mFocusView;

    /**
     * Entry lists fetched from CommonCamSetting each time a list or grid dialog opens; their size
     * is passed to positionViewLand to pick the popup background.
     */
    private ArrayList<DialogListData> mListDataArray;
    private ArrayList<DialogGridData> mGridDataArray;

    private String[] mGridDataValues;
    private String[] mGridDataImg;

    private Drawable trayDrawable;

    private AnimationSet mTranslateIn;
    private AnimationSet mTranslateOut;

    /**
     * Values that hideStatusSet writes back into CommonCamSetting when called with updateFlash
     * true; mStatus chooses which one.
     */
    private int mCurrentScenes;
    private int mCurrentEffect;
    private int mCurrentFlash;
    private int mCurrentMode;
    protected WindowManager.LayoutParams frameParams;
    protected WindowManager mWindowManager;

    /**
     * View id of the button whose dialog is open, or -1. onClick compares the clicked id with it
     * to tell a second tap on the same button, which closes, from a tap on another button, which
     * switches dialogs.
     */
    private int mPrevButtonClicked;

    /**
     * Which popup dialog is open, one of the constants above. It is set when a dialog opens and
     * reset to NOSETTING by closes, captures and hides. closePopupDialog itself leaves it
     * unchanged, so its callers reset it.
     */
    private int mStatus = NOSETTING;
    /**
     * Read by isAdjusting, hideControllerPanel and toggleMediaControlsVisibility, and cleared by
     * hideStatusSet and hideSceneDialog. While it is true, rightSetFadeOut leaves a showing menu
     * alone unless mImageCaptureMode is set.
     */
    private boolean mShowAlltimes = false;
    /**
     * Set by show(boolean); while true, rightSetFadeOut does not set mImageCaptureMode.
     */
    private boolean mLockRightSet = false;
    private boolean mOnScreenMenuShowing = true; // no scene/eff/flash/setM showing
    /**
     * True while the post-shot thumbnail animation runs; dispatchTouchEvent consumes every touch
     * until that animation's listener clears it.
     */
    private boolean mAnimationRunning = false;
    /**
     * True from the start of an animated dialog close until its animation ends. It stops a second
     * close animation from starting. newShowRemainText and showLocationTags treat the dialog as
     * already closed while it is set.
     */
    private boolean mDialogCloseInProgress;
    /**
     * Guard against overlapping toolbar clicks: onClick drops clicks while it is set.
     * processOnClick clears it when it finishes; on the same-button close path the dialog close
     * listener clears it together with mStatus.
     */
    private boolean mToolBarButtonClicked;
    /**
     * Set only when the toolbar fade-out animation ends. setMenuPress then shows the toolbar
     * instead of toggling the drawer; setMenuPress and notifyDrawerStatus clear it.
     */
    private boolean mToolbarFaded;
    /**
     * Stop hideToolBar and showToolBar from starting a fade that is already running; the matching
     * listener clears each one.
     */
    private boolean mToolbarHideAnimationInProgress;
    private boolean mToolbarShowAnimationInProgress;
    /**
     * Set when one dialog replaces another; processOnClick then skips hiding the zoom bar, which
     * the first dialog already hid.
     */
    private boolean mTransitionBetweenDialogs;
    /**
     * Drawer state as last reported by notifyDrawerStatus; setMenuPress opens or closes the drawer
     * based on it.
     */
    private boolean mSlidingDrawerClosed = true;
    private float mScale;
    /**
     * Boxed flag that lets rightSetFadeOut run even when the menu is already hidden or
     * mShowAlltimes is set. showCameraCaptureControl(true), hideRightSet and rightSetFadeOut set
     * it, and rightSetFadeIn clears it.
     */
    Boolean mImageCaptureMode = true;
    /**
     * Set by onStillCaptureDown and cleared by updateThumbnail and rightSetFadeIn. While it is
     * set, closePopupDialog and showcontrollerElements do not bring back the zoom bar, thumbnail
     * and texts, and rightSetFadeOut asks the capture cluster for the two-argument clean view.
     */
    private boolean mStillImageCaptureInProgress;
    /**
     * Set from onVideoRecordingStarted until onVideoRecordingStopped; while it is set, only the
     * zoom bar is restored after a dialog closes.
     */
    private boolean mVideoCaptureInProgress;

    /**
     * Last zoom level acted on, shared by updateZoom and notifyZoomProgress so that an unchanged
     * level sends no message.
     */
    private int mLastProgress;
    /**
     * Last exposure-compensation index sent. It is seeded from the current value when the
     * brightness dialog opens and compared in notifyProgressBarChanged.
     */
    private int mLastBrightnessProgress;

    /**
     * Bounds of the slider container, refreshed by getLayoutData before each dialog is placed.
     */
    private int mSliderContainerWidth;
    private int mSliderContainerLeft;
    private int mSliderContainerRight;
    private int mSliderContainerHeight;
    private int mSliderContainerTop;
    private int mSliderContainerBottom;

    /**
     * Bounds of the clicked button in the controller layout's coordinates, filled by getLayoutData
     * and read by positionViewLand.
     */
    private int mBtnLeft;
    private int mBtnRight;
    private int mBtnWidth;
    private int mBtnHeight;
    private int mBtnTop;
    private int mBtnBottom;

    private ViewGroup mViewGroup;
    /**
     * The one popup dialog currently attached to mViewGroup, or null. After an animated close it
     * stays set until mToolbarDialogAnimationListener removes it.
     */
    private View mOldChildView;
    /**
     * Toolbar row that holds the setting buttons; getLayoutData adds its offset to each button
     * position.
     */
    private LinearLayout mNub;
    /**
     * Set by updatePanoramaCaptureStatus; in panorama mode showThumbnail keeps the thumbnail GONE
     * while it is set.
     */
    private boolean mPanCapturing = false;
    private int mSceneFadeoutTime = 500;

    /**
     * Set by onVideoRecordingStopped and cleared by updateThumbnail; getRecordStopInProgress
     * reports it.
     */
    private boolean mVideoCaptureStopping = false;

    ThumbnailAnimationView mThumbAnimationImage;
    /**
     * Temporary image that thumbAnimation adds and mThumbnailAnimationPostShotListener removes.
     */
    private ImageView mNewThumbAnimationImage;
    RelativeLayout mSliderContainer;
    RelativeLayout mScreen;

    private CommonCamSetting mCamSetting;

    /**
     * Static, so every instance shares it. It holds the scene and flash drawables that
     * updateButtons tinted; resetFilter clears their color filters and empties it. updateButtons
     * replaces it with a new list on each call.
     */
    private static ArrayList<Drawable> mFilteredResources;
    /**
     * Brightness dialog, kept for the seek bar callbacks notifyProgressBarChanged and
     * notifyViewClicked.
     */
    private DialogProgressBar mProgressBar;

    /**
     * Ends the post-shot animation that thumbAnimation started: it reports
     * THUMBNAIL_ANIMATION_FINISH, removes the temporary image and lets touches through again.
     */
    private Animation.AnimationListener mThumbnailAnimationPostShotListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            // The visibility test makes the cleanup run once per image, while mAnimationRunning is
            // cleared in every case.
            if (mNewThumbAnimationImage != null && mNewThumbAnimationImage.getVisibility() == View.VISIBLE) {
                mMainHandler.sendEmptyMessage(CameraGlobalType.THUMBNAIL_ANIMATION_FINISH);
                mViewGroup.removeView(mNewThumbAnimationImage);
                mNewThumbAnimationImage.setVisibility(View.GONE);
                mNewThumbAnimationImage = null;
            }
            mAnimationRunning = false;
            Log.v(TAG, "thumbnail post shot animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    private Animation.AnimationListener mTransitionDialogFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mOldChildView != null)
                mOldChildView.setVisibility(View.VISIBLE);
            Log.v(TAG, "transition dialog animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * View animations do not change a view's visibility, so each fade-out listener sets INVISIBLE
     * at the end. The VISIBLE test leaves a view that was made GONE in the meantime as it is.
     */
    private Animation.AnimationListener mZoombarAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mCustomZoomBar != null && mCustomZoomBar.getVisibility() == View.VISIBLE) {
                mCustomZoomBar.setVisibility(View.INVISIBLE);
            }
            Log.v(TAG, "zoombar fadeout animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Zoom support and panorama mode are checked again when the fade-in ends, so a switch into
     * panorama during the fade leaves the bar INVISIBLE. The bar is enabled here because
     * hideZoomControlSet disabled it.
     */
    private Animation.AnimationListener mZoombarAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mCamSetting.isZoomSupported() && mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_PANORAMA) {
                if (mCustomZoomBar != null && mCustomZoomBar.getVisibility() == View.INVISIBLE) {
                    mCustomZoomBar.setVisibility(View.VISIBLE);
                    mCustomZoomBar.setEnabled(true);
                }
                Log.v(TAG, "zoombar fadein animation ended");
            } else {
                Log.v(TAG, "Zoom is not supported!!");
                mCustomZoomBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Same pattern as the zoom bar fade-out, for the thumbnail button.
     */
    private Animation.AnimationListener mThumbnailAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mThumbnailImageView != null && mThumbnailImageView.getVisibility() == View.VISIBLE) {
                mThumbnailImageView.setVisibility(View.INVISIBLE);
            }
            Log.v(TAG, "thumbnail fadeout animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    private Animation.AnimationListener mThumbnailAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mThumbnailImageView != null) {
                mThumbnailImageView.setVisibility(View.VISIBLE);
            }
            Log.v(TAG, "thumbnail fadein animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    private Animation.AnimationListener mRemainTextAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mRemainText != null && mRemainText.getVisibility() == View.VISIBLE) {
                mRemainText.setVisibility(View.INVISIBLE);
            }
            Log.v(TAG, "remain text fadeout animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * The text is shown only if the menu is still showing, so a rightSetFadeOut during the
     * fade-in, which clears mOnScreenMenuShowing, keeps it hidden.
     */
    private Animation.AnimationListener mRemainTextAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mRemainText != null && mRemainText.getVisibility() != View.VISIBLE
                    && mOnScreenMenuShowing) {
                mRemainText.setVisibility(View.VISIBLE);
            }
            Log.v(TAG, "remain text fadein animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    private Animation.AnimationListener mLocationTagsViewAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mLocationTagsView != null) {
                mLocationTagsView.setVisibility(View.INVISIBLE);
            }
            Log.v(TAG, "location tags fadeout animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * As with the remain text, the tag is shown only if mOnScreenMenuShowing is still true when
     * the fade ends.
     */
    private Animation.AnimationListener mLocationTagsViewAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            if (mLocationTagsView != null && mOnScreenMenuShowing) {
                mLocationTagsView.setVisibility(View.VISIBLE);
            }
            Log.v(TAG, "location tags fadein animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Finishes an animated close started by closePopupDialog: it clears the in-progress flag, then
     * detaches and forgets the dialog view.
     */
    private Animation.AnimationListener mToolbarDialogAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            mDialogCloseInProgress = false;
            if (mOldChildView != null)
                mOldChildView.setVisibility(View.INVISIBLE);
            if (CameraGlobalType.cameraDebug)
                Log.v(TAG, "dialog close animation has ended:" + mToolBarButtonClicked);
            if (mOldChildView != null) {
                mViewGroup.removeView(mOldChildView);
                mOldChildView = null;
            }

            // Set only when the close came from tapping the open dialog's own button in onClick.
            // That path does not run processOnClick, so the status, the remembered button and the
            // click guard are reset here.
            if (mToolBarButtonClicked) {
                mStatus = NOSETTING;
                mPrevButtonClicked = -1;
                mToolBarButtonClicked = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Marks the toolbar as faded for setMenuPress and releases the hideToolBar guard.
     */
    private Animation.AnimationListener mToolbarAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            mToolbarFaded = true;

            if (mCustomSlidingDrawer != null)
                mCustomSlidingDrawer.setVisibility(View.INVISIBLE);
            mToolbarHideAnimationInProgress = false;
            Log.v(TAG, "toolbar fadeout animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Clears the faded flag and releases the showToolBar guard.
     */
    private Animation.AnimationListener mToolbarAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation _animation) {
            mToolbarFaded = false;
            if (mCustomSlidingDrawer != null)
                mCustomSlidingDrawer.setVisibility(View.VISIBLE);
            mToolbarShowAnimationInProgress = false;
            Log.v(TAG, "toolbar fadein animation ended");
        }

        @Override
        public void onAnimationRepeat(Animation _animation) {
        }

        @Override
        public void onAnimationStart(Animation _animation) {
        }

    };

    /**
     * Each constructor keeps the context and the shared CommonCamSetting that nearly every method
     * reads; views are bound later, in onFinishInflate.
     */
    public OnScreenControllerOpengl(Context context)
    {
        super(context);

        mMainContext = context;
        mCamSetting = CommonCamSetting.getInstance(context);
    }

    public OnScreenControllerOpengl(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mMainContext = context;
        mCamSetting = CommonCamSetting.getInstance(context);
    }

    public OnScreenControllerOpengl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mMainContext = context;
        mCamSetting = CommonCamSetting.getInstance(context);
    }

    @Override
    public ImageButton getThumbImageView() {
        return mThumbnailImageView;
    }

    /**
     * Adds the captured image to mViewGroup at the given size and left margin and runs the
     * post-shot animation on it. A left margin of 0 or 1 picks the wide variant, which is not held
     * at its end frame. Any other margin picks the normal variant with fill-after, so the image
     * stays in its final place until the listener removes it.
     */
    @Override
    public void thumbAnimation(Bitmap image, int width, int height, int left) {
        Log.v(TAG1, "width:" + width + " height:" + height + " left:" + left);
        // Set before the image is added; dispatchTouchEvent swallows touches until
        // mThumbnailAnimationPostShotListener clears it.
        mAnimationRunning = true;
        new BitmapDrawable(image);
        mNewThumbAnimationImage = new ImageView(mMainContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = left;

        mViewGroup.addView(mNewThumbAnimationImage, layoutParams);
        mNewThumbAnimationImage.setImageBitmap(image);
        Animation anim;
        if (left <= 1) {
            anim = DialogUtils.setViewAnimationWideThumbPostShot(
                    mNewThumbAnimationImage, mMainContext);
        } else {
            anim = DialogUtils.setViewAnimationThumbPostShot(
                    mNewThumbAnimationImage, mMainContext);
            anim.setFillAfter(true);
        }

        // The listener is attached to the animation that DialogUtils returns for the new image; it
        // clears mAnimationRunning and removes the image.
        anim.setAnimationListener(mThumbnailAnimationPostShotListener);

    }


    @Override
    public void hideAnimatedThumbnail()
    {

    }

    /**
     * Scales the captured thumbnail into the thumbnail button and recycles the input bitmap unless
     * it is used as is, so callers must not use it afterwards. A null or recycled bitmap, or a button not yet measured,
     * clears the image and disables the button.
     */
    @Override
    public void updateThumbnail(Bitmap thumbnail, int orientation)
    {
     if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateThumbnail() - Enter");

        // A finished thumbnail ends the still capture, so later restores of the zoom bar,
        // thumbnail and texts are no longer held back.
        mStillImageCaptureInProgress = false;
        // The measured size is 0 before the button's first measure pass, and that sends the code
        // down the null branch below.
        int vw = mThumbnailImageView.getMeasuredWidth();
        int vh = mThumbnailImageView.getMeasuredHeight();
     if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateThumbnail - mThumbnailImageView measured width x height = " + vw + "x" + vh);
        Bitmap finalBitmap;
        if ((vw != 0) && (vh != 0) && (thumbnail != null)) {
            if (thumbnail.isRecycled()) {
                finalBitmap = null;
            } else {
             if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "updateThumbnail() - everything is valid, set mini thumbnail");
             if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "updateThumbnail() - everything is valid, scale is " + ((float)thumbnail.getWidth() /(float) vw) + ", " + ((float) thumbnail.getHeight() / (float)vh));
         if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "updateThumbnail() - everything is valid, w and h is " + thumbnail.getWidth() + ", " + thumbnail.getHeight());
                Matrix matrix = new Matrix();
                if(CameraGlobalType.cameraDebug)
                    Log.d(TAG,"updateThumbnail() - orientation"+orientation);
                // Rotation is applied first and scaling second, with factors taken from the
                // rotated width and height. The output is (vw-14)x(vh-14) for any multiple of 90
                // degrees; for example, a 320x240 input in a 100x100 view gives 86x86.
                matrix.postRotate(orientation);
                // Orientation is in degrees, and 90 or 270 swaps width and height; for example,
                // 320x240 at 90 degrees is treated as 240x320.
                boolean swapped = (orientation % 180) != 0;
                int rotatedWidth = swapped ? thumbnail.getHeight() : thumbnail.getWidth();
                int rotatedHeight = swapped ? thumbnail.getWidth() : thumbnail.getHeight();
                if(CameraGlobalType.cameraDebug)
                    Log.d(TAG,"updateThumbnail() Scale W & H"+ (float)(vw-14) / thumbnail.getWidth() + ","+ (float)(vh-14) / thumbnail.getHeight());
                matrix.postScale((float)(vw-14) / rotatedWidth, (float)(vh-14) / rotatedHeight);
                finalBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
         if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "UPDATE_THUMBNAIL() - everything is valid, scaled w and h is " + finalBitmap.getWidth() + ", " + finalBitmap.getHeight());
                // createBitmap may return the source itself, so it is recycled only when a new
                // copy was made.
                if (finalBitmap != thumbnail)
                    thumbnail.recycle();
            }
        } else {
            // something bad happened
         if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "updateThumbnail() - either thumbnail is null or widthxheight of our VIEW isn't valid");
            finalBitmap = null;
        }

        // The button, which opens the gallery through processOnClick, is enabled only while it has
        // an image.
        if (finalBitmap == null)
            mThumbnailImageView.setEnabled(false);
        else
            mThumbnailImageView.setEnabled(true);
        // The zoom bar's upper limit sits below the thumbnail button, or at the fixed scaled
        // padding when the button is GONE.
        int upperPadding;
        Log.v(TAG,"mThumbnailImageView.getBottom():"+mThumbnailImageView.getBottom());
        if (mThumbnailImageView.getVisibility() == View.GONE) {
            upperPadding = mZoomBarUpperPadding;
        } else {
            upperPadding = mThumbnailImageView.getBottom();
        }
        Log.v(TAG, "upperPadding:" + upperPadding);
        Display display = null;
        if (mContext != null) {
            display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        }
        Log.v(TAG, "ndroid.view.Display.getRotation():" + display.getRotation());
        if ((mCustomZoomBar != null)) {
            // Limits are set only for ROTATION_90. The lower limit is the slider container's
            // bottom minus the nub height; while any of these sizes is still 0, the fixed 120..453
            // range is used.
            if (display.getRotation() == android.view.Surface.ROTATION_90) {
                if (upperPadding != 0 && mSliderContainer.getBottom() != 0
                        && mNub.getHeight() != 0) {
                    mCustomZoomBar.setVerticalLimits(upperPadding, mSliderContainer.getBottom()
                            - mNub.getHeight());
                } else {
                    Log.d(TAG, "view size not ready, set to default value");
                    mCustomZoomBar.setVerticalLimits(120, 453);
                }
            }
        }

        // A null bitmap clears the button's image.
        mThumbnailImageView.setImageBitmap(finalBitmap);
        // A new thumbnail ends the video stop phase that getRecordStopInProgress reports.
        mVideoCaptureStopping = false;
        // Outside service mode, the toolbar fades back in and the capture cluster leaves its clean
        // view.
        if (!mCamSetting.isInServiceMode()) {
            showToolBar(true);
            CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
            if (captureCluster != null) {
                captureCluster.setCleanView(false);
            }
        }

    }

    /**
     * Entry point for every registered click: toolbar buttons, the thumbnail and the recording
     * time. A click that arrives while mToolBarButtonClicked is set is dropped. With a dialog open
     * and a status set, tapping the same button closes the dialog with animation, while another
     * button closes it at once and opens the new one. With no dialog open, the click goes straight
     * to processOnClick.
     */
    @Override
    public void onClick(View v)
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onClick() - Enter:" + mStatus);
        if (mToolBarButtonClicked) {
            if (CameraGlobalType.cameraDebug)
                Log.v(TAG, "mToolBarButtonClicked:" + mToolBarButtonClicked);
        } else {
            mToolBarButtonClicked = true;
            // if last dialog is still open-
            // if same dialog then close it, if a different one, open that one
            if (mOldChildView != null) {
                if (CameraGlobalType.cameraDebug)
                    Log.v(TAG, "mOldChildView is not null");
                if (mStatus != NOSETTING) {
                    // Same button: the animated close leaves mToolBarButtonClicked set until
                    // mToolbarDialogAnimationListener resets it along with the status.
                    if (v.getId() == mPrevButtonClicked) {
                        mTransitionBetweenDialogs = false;
                        closePopupDialog(true, true);
                    } else {
                        // Different button: the old dialog is removed without animation and
                        // without restoring the thumbnail and texts, since the new dialog hides
                        // them again. mStatus still holds the old dialog's value when
                        // processOnClick runs.
                        mTransitionBetweenDialogs = true;
                        closePopupDialog(false, false);
                        processOnClick(v);

                    }
                }
            } else {
                if (CameraGlobalType.cameraDebug)
                    Log.v(TAG, "mOldChildView is null");
                mTransitionBetweenDialogs = false;
                processOnClick(v);
            }
        }
    }

    /**
     * Opens the dialog for the clicked button, or refuses it. Each dialog case first checks
     * whether the setting can be changed here; if not, it posts a cannot-adjust message, restores
     * the controls and resets the status. Otherwise it records the button's position with
     * getLayoutData, builds and measures the dialog view, places it with positionViewLand and sets
     * mStatus and mPrevButtonClicked. While a dialog is open, the zoom bar, thumbnail, remain text
     * and location tags are then hidden.
     */
    private void processOnClick(View v)
    {
        if (CameraGlobalType.cameraDebug)
            Log.v(TAG, "processOnClick enter");
        int width;
        int widthMeasSpec;
        int heightMeasSpec;
        int height;
        int selected = -1;
        int viewElements = -1;
        // Dialogs are measured with an upper bound of the layout size less 10 pixels each way, for
        // example 790x470 for an 800x480 layout.
        width = mScreen.getWidth() - 10;
        widthMeasSpec = View.MeasureSpec.makeMeasureSpec(width,
        View.MeasureSpec.AT_MOST);
        heightMeasSpec = View.MeasureSpec.makeMeasureSpec(mScreen.getHeight() - 10,
        View.MeasureSpec.AT_MOST);
        // Clicks are acted on only while the controller is shown, and each one restarts the screen
        // and camera timeouts.
        if (mShowing) {
            CameraGlobalTools.resetScreenTimeout(mMainHandler);
            CameraGlobalTools.resetCameraTimeout(mMainHandler);
            switch (v.getId())
            {
                case R.id.btnSettings:
                    Log.v(TAG, "Settings button clicked ################################");
                    if(mCamSetting.isInServiceMode())
                    {
                        // In service mode settings are refused: the handler gets
                        // CANNOT_MODIFYSETTINGS, the controls hidden by an earlier dialog come
                        // back through showcontrollerElements, and the status is cleared.
                        mMainHandler.sendEmptyMessage(CameraGlobalType.CANNOT_MODIFYSETTINGS);
                        showcontrollerElements();
                        mStatus = NOSETTING;
                        mPrevButtonClicked = -1;
                    }
                    else
                    {
                        // When switching dialogs, mStatus holds the old dialog's value, so this
                        // test is true unless the settings dialog itself is the status, in which
                        // case the status is just reset.
                        if(mStatus != SETTINGS)
                        {
                            // getLayoutData must run before positionViewLand, which reads the
                            // button bounds it stores.
                            getLayoutData(mSettingsButton);
                            DialogSettingsView settingsview = new DialogSettingsView(
                            mMainContext, mViewGroup, null, this,
                            mMainContext.getString(R.string.settings), selected);

                            mOldChildView = settingsview.getView();

                            mOldChildView.measure(widthMeasSpec, heightMeasSpec);

                            // The width comes from the dialog object's own child width, and the
                            // height from the measure pass.
                            width = settingsview.getChildWidth();
                            height = mOldChildView.getMeasuredHeight();
                            Log.v(TAG, "DialogViewHeight:" + height
                                    + " DialogViewWidth:" + width);
                            // SETTINGS (5) is passed as the element count; it is above 3, so it
                            // selects the 3x3 popup background.
                            positionViewLand(v, mOldChildView, width, height, SETTINGS);

                            // set animation
                            if (mStatus == NOSETTING) {
                                // mStatus still names the previous dialog when switching, so only
                                // a dialog opened with none before fades in; a replacement appears
                                // at once.
                                DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                            }
                            mStatus = SETTINGS;
                            mPrevButtonClicked = R.id.btnSettings;
                            break;
                        }
                        mStatus = NOSETTING;
                        mPrevButtonClicked = -1;
                    }
                    break;
                case R.id.btnEffects:
                    Log.v(TAG, "Effects button clicked ################################");
                    if (mStatus != EFFECTS)
                    {
                        // Effects are offered only when the supported-effects value is non-null
                        // with a length above 1; updateButtons dims the button under the same
                        // test.
                        if (mCamSetting.getSupportedEffects() != null
                                && mCamSetting.getSupportedEffects().length() > 1) {

                            mListDataArray = mCamSetting.getEffectsDataEntries();
                            getLayoutData(mEffectsButton);
                            // The current effect index marks the selected row in the list.
                            selected = mCamSetting.getCurrentEffect();
                            DialogListView effectsview = new DialogListView(mMainContext,
                                    mViewGroup, mListDataArray, this,
                                    mMainContext.getString(R.string.effects), selected);
                            mOldChildView = effectsview.getView();

                            mOldChildView.measure(widthMeasSpec, heightMeasSpec);

                            width = effectsview.getChildWidth();
                            height = mOldChildView.getMeasuredHeight();
                            Log.v(TAG, "DialogViewHeight:" + height
                                    + " DialogViewWidth:" + width);
                            Log.d(TAG, "ListSize"+mListDataArray.size());
                            positionViewLand(v, mOldChildView, width, height,
                                    mListDataArray.size());

                            // set animation
                            if (mStatus == NOSETTING) {
                                DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                            }
                            mStatus = EFFECTS;
                            mPrevButtonClicked = R.id.btnEffects;
                            break;
                        }

                        mMainHandler.sendEmptyMessage(CameraGlobalType.EFFECTS_CANNOT_ADJUST);
                        showcontrollerElements();
                        mStatus = NOSETTING;
                        mPrevButtonClicked = -1;
                        break;
                    }
                    mStatus = NOSETTING;
                    mPrevButtonClicked = -1;
                    break;
                case R.id.btnScenes:
                    Log.v(TAG, "Scenes button clicked ################################");
                    if (mStatus != SCENES)
                    {

                        // Scene support is read under the CommonCamSetting lock, which
                        // updateButtons and onFrontCameraSwitch also take. The dialog is refused
                        // with no supported scenes, in panorama or multi-shot mode, on the front
                        // camera, or with audio scenes in MMS mode or in video app mode under
                        // service mode. The break there leaves both the lock and the switch.
                        synchronized (mCamSetting) {
                            if ((mCamSetting.getSupportedScenes() == null)
                                    || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA)
                                    || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT)
                                    || ((!mCamSetting.isBackCamera()))
                                    || (mCamSetting.isAudioScenesSupported()
                                    && ((mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MMS) ||
                                    ((mCamSetting.getCurrentAppMode() == 1)  && (mCamSetting.isInServiceMode()))))) {
                                mMainHandler.sendEmptyMessage(CameraGlobalType.SCENE_CANNOT_ADJUST);
                                showcontrollerElements();
                                mStatus = NOSETTING;
                                mPrevButtonClicked = -1;
                                break;
                            }
                        }

                        mGridDataArray = mCamSetting.getScenesDataEntries();
                        getLayoutData(mScenesButton);
                        String title = mMainContext.getString(R.string.scenes);
                        // With audio scenes in video app mode (app mode 1), the same grid gets the
                        // audio scene title.
                        if (mCamSetting.isAudioScenesSupported() && mCamSetting.getCurrentAppMode() == 1) {
                            title = mMainContext.getString(R.string.audioSceneTitle);
                        }
                        selected = mCamSetting.getCurrentScene();
                        Log.v(TAG, "Scenes button clicked:" + selected)  ;
                        DialogGridView scenesview = new DialogGridView(mMainContext,
                                mViewGroup, mGridDataArray, this, title, selected);
                        mOldChildView = scenesview.getView();
                        mOldChildView.measure(widthMeasSpec, heightMeasSpec);
                        width = scenesview.getChildWidth();
                        // Grid dialogs add the scaled height padding to their measured height;
                        // list, settings and brightness dialogs do not.
                        height = mOldChildView.getMeasuredHeight() +mDialogHeightPadding;
                        Log.v(TAG, "DialogViewHeight:" + height
                                + " DialogViewWidth:" + width);
                        positionViewLand(v, mOldChildView, width, height,
                                mGridDataArray.size());
                        // set animation
                        if (mStatus == NOSETTING) {
                            DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                        }
                        mStatus = SCENES;
                        mPrevButtonClicked = R.id.btnScenes;
                        break;
                    }
                    mStatus = NOSETTING;
                    mPrevButtonClicked = -1;
                    break;
                case R.id.btnModes:
                    Log.v(TAG, "Modes button clicked ################################");
                    Log.v(TAG, "mStatus:" + mStatus);
                    if (mStatus != MODE)
                    {
                        // Modes are refused with one entry or fewer, or in service mode;
                        // updateButtons uses the same test to dim the button.
                        if (((mCamSetting.getModesDataEntries().size()) <= 1) || (mCamSetting.isInServiceMode())) {
                            Log.v(TAG, "mStatus:" + mStatus);
                            mMainHandler.sendEmptyMessage(CameraGlobalType.CANNOT_MODIFYMODES);
                            showcontrollerElements();
                            mStatus = NOSETTING;
                            mPrevButtonClicked = -1;
                            break;
                        }

                        mGridDataArray = mCamSetting.getModesDataEntries();
                        getLayoutData(mModesButton);
                        // The selected cell is the position of the current camera mode in the
                        // modes list.
                        selected = mCamSetting.getPositionFromMode(mCamSetting.getCurrentCameraMode());
                        DialogGridView modesview = new DialogGridView(mMainContext, mViewGroup,
                                mGridDataArray, this, mMainContext.getString(R.string.Modes), selected);
                        mOldChildView = modesview.getView();
                        mOldChildView.measure(widthMeasSpec, heightMeasSpec);

                        width = modesview.getChildWidth();
                        height = mOldChildView.getMeasuredHeight() +mDialogHeightPadding;
                        Log.v(TAG, "DialogViewHeight:" + height
                                + " DialogViewWidth:" + width);
                        positionViewLand(v, mOldChildView, width, height,
                                mGridDataArray.size());
                        // set animation
                        if (mStatus == NOSETTING) {
                            DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                        }
                        mStatus = MODE;
                        mPrevButtonClicked = R.id.btnModes;
                        break;
                    }
                    mStatus = NOSETTING;
                    mPrevButtonClicked = -1;
                    break;
                case R.id.btnBrightness:
                    Log.v(TAG, "Brightness button clicked ###########################");
                    if (mStatus != BRIGHTNESS)
                    {
                        // Both exposure-compensation limits at 0 means brightness cannot be
                        // adjusted; updateButtons dims the button in that case.
                        if (mCamSetting.getMaxExpCompensationIndex() == 0 && mCamSetting.getMinExpCompensationIndex() == 0)
                        {
                            Log.v(TAG, "mStatus:" + mStatus);
                            mMainHandler.sendEmptyMessage(CameraGlobalType.CANNOT_MODIFYBRIGHTNESS);
                            showcontrollerElements();
                            mStatus = NOSETTING;
                            mPrevButtonClicked = -1;
                            break;
                        }

                        // A camera lock is requested while the brightness dialog is open;
                        // closePopupDialog sends RELEASE_CAM_LOCK when it closes a dialog with
                        // this status.
                        mMainHandler.sendEmptyMessage(CameraGlobalType.ACQUIRE_CAM_LOCK);
                        getLayoutData(mBrightnessButton);
                        DialogProgressBar brightnessview = new DialogProgressBar(mMainContext,
                                mViewGroup, this);
                        // The current exposure index is parsed from its string form, then mapped
                        // onto the 0..100 seek bar. For example, min -12, max 12 and current 3
                        // give (3+12)*100/24 = 62 with integer division.
                        mLastBrightnessProgress=Integer.parseInt(mCamSetting.getCurrentExpValue());
                        int actualBrightness = mLastBrightnessProgress - mCamSetting.getMinExpCompensationIndex();
                        int evRange = mCamSetting.getMaxExpCompensationIndex() - mCamSetting.getMinExpCompensationIndex();
                        int uiRange = 100;
                        int result = Math.round(actualBrightness * uiRange / evRange);
                        brightnessview.setSeekbarProgress(result);//(EV-minEV)*Range/(MaxEV-MinEV)
                        brightnessview.setSeekbarSecondaryProgress(result);

                        mProgressBar = brightnessview;
                        Log.v(TAG, "progress bar is:" + mProgressBar);
                        mOldChildView = brightnessview.getView();
                        mOldChildView.measure(widthMeasSpec, heightMeasSpec);

                        width = brightnessview.getChildWidth();
                        height = mOldChildView.getMeasuredHeight();
                        Log.v(TAG, "DialogViewHeight:" + height
                                + " DialogViewWidth:" + width);
                        // viewElements is still -1 here, which selects the 3x1 popup background.
                        positionViewLand(v, mOldChildView, width, height,
                                viewElements);
                        // set animation
                        if (mStatus == NOSETTING) {
                            DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                        }
                        mStatus = BRIGHTNESS;
                        mPrevButtonClicked = R.id.btnBrightness;
                        break;
                    }
                    mStatus = NOSETTING;
                    mPrevButtonClicked = -1;
                    break;
                case R.id.btnFlash:
                    Log.v(TAG, "Flash button clicked ###########################");

                    if (mStatus != FLASH)
                    {
                        String flashTitle = "";

                        // In still mode (app mode 0) flash is refused in panorama and multi-shot,
                        // the landscape, action, night portrait, sunset and macro scenes, and the
                        // front camera. In video mode it becomes the light dialog.
                        int sceneMode = mCamSetting.getCurrentScene();
                        if (mCamSetting.getCurrentAppMode() == 0) {
                            if ((mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT)
                                    || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA)
                                    || (sceneMode == CameraGlobalType.SCENEMODE_LANDSCAPE)
                                    || (sceneMode == CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT)
                                    || (sceneMode == CameraGlobalType.SCENEMODE_SUNSET)
                                    || (sceneMode == CameraGlobalType.SCENEMODE_ACTION)
                                    || (sceneMode == CameraGlobalType.SCENEMODE_MACRO)
                                    || (!mCamSetting.isBackCamera())) {

                                // Both flash refusals send FLASH_CANNOT_ADJUST_VIDEO and
                                // UPDATE_FOCUSVIEW before restoring the controls.
                                mMainHandler.sendEmptyMessage(CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO);
                                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_FOCUSVIEW);
                                showcontrollerElements();
                                mStatus = NOSETTING;
                                mPrevButtonClicked = -1;
                                break;
                            }

                            flashTitle = mMainContext.getString(R.string.flash);

                        } else {

                            // In video mode the light dialog is refused on the front camera, or
                            // when CameraGlobalType.FLASH is set and torch is not supported.
                            if ((CameraGlobalType.FLASH && (!mCamSetting.isTorchSupported())) || (!mCamSetting.isBackCamera())) {
                                mMainHandler.sendEmptyMessage(CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO);
                                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_FOCUSVIEW);
                                showcontrollerElements();
                                mStatus = NOSETTING;
                                mPrevButtonClicked = -1;
                                break;
                            }

                            flashTitle = mMainContext.getString(R.string.video_btnlight);
                        }
                        mGridDataArray = mCamSetting.getFlashDataEntries();
                        getLayoutData(mFlashButton);
                        // The current flash index marks the selected cell.
                        selected = mCamSetting.getCurrentFlash();

                        DialogGridView flashview = new DialogGridView(mMainContext,
                                mViewGroup, mGridDataArray, this, flashTitle, selected);
                        mOldChildView = flashview.getView();
                        mOldChildView.measure(widthMeasSpec, heightMeasSpec);

                        width = flashview.getChildWidth();
                        height = mOldChildView.getMeasuredHeight() +mDialogHeightPadding;
                        Log.v(TAG, "DialogViewHeight:" + height
                                + " DialogViewWidth:" + width);
                        positionViewLand(v, mOldChildView, width, height, mGridDataArray.size());
                        // set animation
                        if (mStatus == NOSETTING) {
                            DialogUtils.setViewAnimationLandFadeIn(mOldChildView, mMainContext);
                        }
                        mStatus = FLASH;
                        mPrevButtonClicked = R.id.btnFlash;
                        break;
                    } else {
                            mStatus = NOSETTING;
                            mPrevButtonClicked = -1;
                        }
                        break;
                // The thumbnail opens the gallery through the handler. mStatus is unchanged, so
                // the hiding block below runs only if a dialog is already recorded.
                case R.id.thumbnailImageView:
                    mMainHandler.sendEmptyMessage(CameraGlobalType.TO_GALLERY);
                    break;

                case R.id.recording_time:
                    // Tapping the recording time flips between the two time displays. The pending
                    // message UPDATE_RECORD_TIME is dropped first so only one refresh is queued.
                    mMainHandler.removeMessages(CameraGlobalType.UPDATE_RECORD_TIME);
                    if (!mshowRemainTime) {
                        mshowRemainTime = true;
                    } else {
                        mshowRemainTime = false;
                    }
                    mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_RECORD_TIME);
                    break;
                default:
                    break;
            }
            // Hides the overlay elements while a dialog is open, each according to its current
            // visibility: GONE stays GONE, VISIBLE fades out, and INVISIBLE stays hidden without
            // animation.
            if (mStatus != NOSETTING) {
                // When switching dialogs, the first one already hid the zoom bar.
                if (mTransitionBetweenDialogs == false)
                    hideZoomControlSet();

                if (mThumbnailImageView != null) {
                    boolean shouldAnim = false;
                    boolean shouldHide = false;
                    boolean shouldGone = false;
                    if (mThumbnailImageView.getVisibility() == View.GONE) {
                        shouldGone = true;
                    } else if (mThumbnailImageView.getVisibility() == View.VISIBLE) {
                        shouldAnim = true;
                        shouldHide = true;
                    } else {
                        shouldHide = true;
                    }
                    hideThumbnail(shouldAnim, shouldHide, shouldGone);
                }
                if (mRemainText != null) {
                    boolean shouldAnim = false;
                    boolean shouldGone = false;
                    if (mRemainText.getVisibility() == View.GONE) {
                        shouldGone = true;
                    } else if (mRemainText.getVisibility() == View.VISIBLE) {
                        shouldAnim = true;
                    }
                    newHideRemainText(shouldAnim, shouldGone);
                }
                // Location tags are only faded or hidden here, never removed.
                if (mLocationTagsView != null) {
                    boolean shouldAnim = false;
                    boolean shouldGone = false;
                    if (mLocationTagsView.getVisibility() == View.VISIBLE) {
                        shouldAnim = true;
                    }

                    hideLocationTags(shouldAnim, shouldGone);
                }
            }


            // Clears the click guard so the next click is processed.
            mToolBarButtonClicked = false;
            if (CameraGlobalType.cameraDebug)
                Log.v(TAG, "processOnClick exit");

        }
    }

    /**
     * Returns false, so the long press is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Binds every child view and listener once the layout is inflated, and converts the dp
     * constants to pixels. The capture cluster gets its mode and listener here, and the drawer is
     * opened without animation when the saved toolbar state says open.
     */
    @Override
    protected void onFinishInflate()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onFinishInflate() - Enter");

        mScale = mContext.getResources().getDisplayMetrics().density;
        mClickTouchThreshold = (int) (CLICK_TOUCH_THRESHOLD * mScale);
        mDialogHeightPadding = (int) (DIALOG_HEIGHT_PADDING * mScale);
        mDialogMarginPadding = (int) (DIALOG_MARGIN_PADDING * mScale);
        // One pixel less than the scaled margin; for example, 14 dp at density 1.5 gives 21 - 1 =
        // 20 pixels.
        mDialogMarginPadding = mDialogMarginPadding - 1;
        mZoomBarTolerance = (int) (ZOOM_BAR_TOLERANCE * mScale);
        mZoomBarUpperPadding = (int) (ZOOMBAR_UPPER_PADDING * mScale);
        mUserThreshold = (int) (USER_THRESHOLD * mScale);
        mleftStatusSet = findViewById(R.id.leftStatusSet);
        mLocationTagsView = (TextView)findViewById(R.id.locationTagText);
        // initForMode runs before the other views are bound, and it looks up the capture cluster
        // itself.
        initForMode();
        mThumbAnimationImage = (ThumbnailAnimationView) findViewById(R.id.thumbAnim);
        mThumbnailImageView = (ImageButton)findViewById(R.id.thumbnailImageView);
        if (mThumbnailImageView != null) {
            mThumbnailImageView.setOnClickListener(this);
        }
        mRemainText = (TextView)findViewById(R.id.remain_count);
        // With both flags false, this only has an effect in service mode, where the thumbnail
        // becomes GONE.
        hideThumbnail(false, false, false);

        mRecordingTimeView = (TextView)findViewById(R.id.recording_time);

        // The recording time starts GONE. Once it is shown, taps on it go to processOnClick, which
        // toggles between the two time displays.
        if (mRecordingTimeView != null) {
            mRecordingTimeView.setVisibility(View.GONE);
            mRecordingTimeView.setClickable(true);
            mRecordingTimeView.setOnClickListener(this);
        }

        mScreen = (RelativeLayout)findViewById(R.id.control);
        // Dialogs and the post-shot image are added to this same layout.
        mViewGroup = mScreen;

        mSliderContainer = (RelativeLayout)findViewById(R.id.slider_contain);
        // Sizes read here are normally 0, since no layout pass has run yet; getLayoutData reads
        // them again before each dialog is placed.
        if (mSliderContainer != null) {
            mSliderContainerWidth = mSliderContainer.getWidth();
            mSliderContainerLeft = mSliderContainer.getLeft();
            mSliderContainerRight = mSliderContainer.getRight();
            mSliderContainerHeight = mSliderContainer.getHeight();
            mSliderContainerTop = mSliderContainer.getTop();
            mSliderContainerBottom = mSliderContainer.getBottom();
        }

        mNub = (LinearLayout)findViewById(R.id.toolbar_rightset);
        mSettingsButton = (ImageView)findViewById(R.id.btnSettings);
        if (mSettingsButton != null) {
            mSettingsButton.setOnClickListener(this);
            // In service mode the settings button gets a semi-transparent black tint, the same
            // dimmed look that updateButtons gives refused buttons.
            if(mCamSetting.isInServiceMode()) {
                mSettingsButton.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
            }
        }
        mEffectsButton = (ImageView)findViewById(R.id.btnEffects);
        if (mEffectsButton != null) {
            mEffectsButton.setOnClickListener(this);
        }
        mScenesButton = (ImageView)findViewById(R.id.btnScenes);
        if (mScenesButton != null) {
            mScenesButton.setOnClickListener(this);
        }
        mModesButton = (ImageView)findViewById(R.id.btnModes);
        if (mModesButton != null) {
            mModesButton.setOnClickListener(this);
        }
        mBrightnessButton = (ImageView)findViewById(R.id.btnBrightness);
        if (mBrightnessButton != null) {
            mBrightnessButton.setOnClickListener(this);
        }
        mFlashButton = (ImageView)findViewById(R.id.btnFlash);
        if (mFlashButton != null) {
            // The flash button is hidden only for a back camera without flash modes; for the front
            // camera it stays visible and updateButtons dims it.
            if (mCamSetting.getFlashModes() == null && mCamSetting.isBackCamera()) {
                mFlashButton.setVisibility(View.GONE);
            } else {
                mFlashButton.setVisibility(View.VISIBLE);
                mFlashButton.setOnClickListener(this);
            }
        }

        mCustomSlidingDrawer = (CustomSlidingDrawer)findViewById(R.id.cameradrawer);
        mToolbarHandle = (ImageView)findViewById(R.id.toolbar_handle);
        if (mCustomSlidingDrawer != null) {
            mCustomSlidingDrawer.setCallbackInterface(this);
        }
        mCustomZoomBar = (NewZoomBar)findViewById(R.id.vertslider);
        if (!mCamSetting.isZoomSupported()) {
            Log.v(TAG, "Zoom is not supported!!");
        }
        if (mCustomZoomBar != null) {
            // The zoom bar is given this controller as its callback and controller.
            mCustomZoomBar.setCallbackInterface(this);
            mCustomZoomBar.setController(this);
        }

        CaptureCluster captureCluster;
        captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null) {
            // MODE_NORMAL when dual camera is supported, else MODE_SERVICE; updateController
            // applies the same rule.
            captureCluster.setMode(mCamSetting.isDualCameraSupported() ? CaptureCluster.MODE_NORMAL : CaptureCluster.MODE_SERVICE);
            captureCluster.setCaptureClusterListener(this);
            // The front camera starts the cluster in its front-camera state, matching the argument
            // updateSwitchCameraUI passes.
            if (!mCamSetting.isBackCamera()) {
                captureCluster.setCameraMode(false);
            }
        }
        Resources res = mMainContext.getResources();

        trayDrawable = res.getDrawable(R.drawable.btn_tray_normal);
        // A toolbar saved as open is shown open without the slide animation.
        if (mCamSetting.getToolbarOpenStatus() && mCustomSlidingDrawer != null) {
            mCustomSlidingDrawer.drawWithoutAnimation();
        }
        // The superclass hook runs after this class has bound its views.
        super.onFinishInflate();

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onFinishInflate() - Exit");
    }

    /**
     * Puts the capture cluster into still mode for app mode 0 and video mode for app mode 1, and
     * enables the camcorder switch only outside service mode.
     */
    private void initForMode()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "initForMode() - Enter");
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (mCamSetting.getCurrentAppMode() == 0) {
            if (captureCluster != null)
                captureCluster.setCameraMode(CaptureCluster.CAMERA_MODE_STILL);

        } else if (mCamSetting.getCurrentAppMode() == 1) {
            if (captureCluster != null)
                captureCluster.setCameraMode(CaptureCluster.CAMERA_MODE_VIDEO);

        }
        captureCluster.enableCamcoderSwitch(!mCamSetting.isInServiceMode());


        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "scenes effects mode app:"+mCamSetting.getCurrentAppMode());
            Log.d(TAG, "initForMode() - Exit");
        }
    }

    /**
     * Recomputes the scene, mode, flash, effects and brightness button icons from the current
     * settings, all under the CommonCamSetting lock. A button that cannot be used in the current
     * state gets the dimming tint. An active one gets a fully transparent tint, which leaves it as
     * drawn.
     */
    private void updateButtons()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateButtons() - Enter");

        Drawable drw;
        int camMode;
        int[] modesArray;
        int sceneMode;

        //////////////////////
        // update scene button
        //////////////////////
        mFilteredResources = new ArrayList<Drawable>();
        // Only the scene and flash drawables are collected into the new list for resetFilter.
        synchronized (mCamSetting) {
            // The front camera also enters here even without supported scenes, and it ends up with
            // the dimmed auto icon.
            if(mCamSetting.getSupportedScenes() != null || (!mCamSetting.isBackCamera())){
                Log.v(TAG,"updateButtons() currentScene= "+mCamSetting.getCurrentScene());
                // The current scene index must be within the scene entries; the dimmed cases below
                // replace this icon.
                drw = getResources().getDrawable(mCamSetting.getScenesDataEntries().get(mCamSetting.getCurrentScene()).getResId());
                // Panorama and multi-shot show a dimmed landscape icon, matching the scenes dialog
                // refusal in processOnClick.
                if ((mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA) || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT)) {
                    drw = getResources().getDrawable(R.drawable.ic_menu_landscape);
                     drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                } else if (mCamSetting.getCurrentAppMode() == 1 && mCamSetting.isAudioScenesSupported() && ((mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MMS) ||
                           (mCamSetting.isInServiceMode()) || (!mCamSetting.isBackCamera()))) {
                    drw = getResources().getDrawable(R.drawable.ic_menu_everyday);
                    drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                } else if(!mCamSetting.isBackCamera()) {
                    drw = getResources().getDrawable(R.drawable.ic_menu_auto);
                    drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                } else {
                    drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                }
                if (mScenesButton != null) {
                    mScenesButton.setImageDrawable(drw);
                }
                mFilteredResources.add(drw);
            }

            ////////////////////
            // update mode button
            ////////////////////
            if (mModesButton != null) {
                // For other modes, the icon is the data entry at the index of the current mode in
                // the values array, falling back to entry 0 when the mode is not listed. For
                // example, values {A, B, C} with current mode C give entry 2.
                if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_AUTOTIMER) {
                    camMode = mCamSetting.getCurrentCameraMode();

                    modesArray = mCamSetting.getModesValueEntries();
                    drw = getResources().getDrawable(mCamSetting.getModesDataEntries().get(0).getResId());
                    for (int ind = 0; ind < modesArray.length; ind++) {
                        if (modesArray[ind] == camMode) {
                            drw = getResources().getDrawable(mCamSetting.getModesDataEntries().get(ind).getResId());
                            drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                    }
                } else {
                    // In auto-timer mode the icon is the auto-timer image for the current timer,
                    // or image 0 when the timer is 0.
                    if (mCamSetting.getCurrentAutoTimer() != 0) {
                        int ind = mCamSetting.getPositionFromAutoTimer(mCamSetting.getCurrentAutoTimer());
                        drw = getResources().getDrawable(mCamSetting.getAutoTimerImgEntries()[ind]);
                    } else {
                        drw = getResources().getDrawable(mCamSetting.getAutoTimerImgEntries()[0]);
                    }
                }
                // Dimmed under the same test that makes processOnClick refuse the modes dialog.
                if ((mCamSetting.getModesDataEntries().size() <= 1) || (mCamSetting.isInServiceMode()))
                {
                    drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                }

                mModesButton.setImageDrawable(drw);
            }

            //////////////////////
            // update flash button
            //////////////////////
            if ((mCamSetting.getFlashModes() != null) || (mCamSetting.isBackCamera() == false)) {
                // The flash icon is updated when flash modes exist or on the front camera. In
                // video mode (app mode 1), the front camera shows a dimmed lights-off icon
                // whatever the flash setting is.
                if (mCamSetting.getCurrentAppMode() == 1) {
                    if (CameraGlobalType.FLASH) {
                        // With CameraGlobalType.FLASH set, video mode shows only lights on
                        // (LIGHTMODE_ON) or off. Otherwise the icon comes from the flash entry at
                        // the current index.
                        if (mCamSetting.getCurrentFlash() == CameraGlobalType.LIGHTMODE_ON) {
                            drw = getResources().getDrawable(R.drawable.ic_menu_cam_lights);
                        } else {
                            drw = getResources().getDrawable(R.drawable.ic_menu_cam_lights_off); 
                        }
                    } else {
                        drw = getResources().getDrawable(mCamSetting.getFlashDataEntries().get(mCamSetting.getCurrentFlash()).getResId());
                    }
                    if (mCamSetting.isBackCamera() == false) {
                            drw = getResources().getDrawable(R.drawable.ic_menu_cam_lights_off);
                            if (drw != null)
                                drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                    } else {
                        if (drw != null)
                            drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // In still mode, panorama, multi-shot and the front camera show a dimmed
                    // flash-off icon.
                    if ((mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA) || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT) || (mCamSetting.isBackCamera() == false)) {
                        drw = getResources().getDrawable(R.drawable.ic_menu_cam_flash_off);
                         drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                    } else {
                        sceneMode = mCamSetting.getCurrentScene();
                        // Matches the scenes for which processOnClick refuses the flash dialog.
                        // The night portrait scene shows a dimmed on icon, the others a dimmed off
                        // icon.
                        if ((sceneMode == CameraGlobalType.SCENEMODE_ACTION) || (sceneMode == CameraGlobalType.SCENEMODE_LANDSCAPE) ||
                                (sceneMode == CameraGlobalType.SCENEMODE_SUNSET) ||
                                (sceneMode == CameraGlobalType.SCENEMODE_MACRO)) {
                            drw = getResources().getDrawable(R.drawable.ic_menu_cam_flash_off);
                         drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                        } else if (sceneMode == CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT) {
                            drw = getResources().getDrawable(R.drawable.ic_menu_cam_flash_on);
                            drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
                        } else {
                            drw = getResources().getDrawable(mCamSetting.getFlashDataEntries().get(mCamSetting.getCurrentFlash()).getResId());
                            drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }

                if (mFlashButton != null) {
                    mFlashButton.setImageDrawable(drw);

                    // A button that onFinishInflate hid is made visible and clickable again once
                    // flash modes exist.
                    if (mFlashButton.getVisibility() != View.VISIBLE) {
                       mFlashButton.setVisibility(View.VISIBLE);
                       mFlashButton.setOnClickListener(this);
                    }
                }
                mFilteredResources.add(drw);

            }

            //////////////////////
            // update effect button
            //////////////////////

            if (mCamSetting.getSupportedEffects() != null && mCamSetting.getSupportedEffects().length() > 1) {

                // Effect 0 shows the effects-off icon and any other effect shows the effects icon;
                // with one effect or none, the off icon is dimmed.
                if (mCamSetting.getCurrentEffect() == 0) {
                    drw = getResources().getDrawable(R.drawable.ic_menu_effects_off);
                     drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                } else {
                    drw = getResources().getDrawable(R.drawable.ic_menu_cam_effects);
                     drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                drw = getResources().getDrawable(R.drawable.ic_menu_effects_off);
                     drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
            }

             if (mEffectsButton != null)
                mEffectsButton.setImageDrawable(drw);
            // Brightness keeps a single icon and is dimmed when both exposure limits are 0.
            if((mCamSetting.getMinExpCompensationIndex() == 0) &&  (mCamSetting.getMaxExpCompensationIndex() ==0)) {
                drw = getResources().getDrawable(R.drawable.ic_menu_brightness);
                 drw.setColorFilter(0x76000000,PorterDuff.Mode.SRC_ATOP);
            } else {
                drw = getResources().getDrawable(R.drawable.ic_menu_brightness);
                 drw.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
            }
            if (mBrightnessButton != null)
                mBrightnessButton.setImageDrawable(drw);
        }
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateButtons() - Exit");
    }


    /**
     * Refreshes the location tag without animation. With location off, or while a dialog is open,
     * the tag text is cleared and the tag is made GONE.
     */
    @Override
    public void updateStatusIcons()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateStatusIcons() - Enter");

        showLocationTags(false, true);

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateStatusIcons() - Exit");
    }


    public void updateTagsSet()
   {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateTagsSet() - Enter");
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateTagSet() - Exit");
    }

    /**
     * Acts only in video app mode, where it stores the state and passes it to the capture cluster.
     */
    @Override
    public void setRecordButton(boolean recording)
    {
            Log.v(TAG, "recording:"+recording);
            if (mCamSetting.getCurrentAppMode() == 1){
                mRecording = recording;
                CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
                if (captureCluster != null)
                    captureCluster.videoCapture(recording, false);
            }
    }

    /**
     * Stores the handler that receives every message in this class, so it must be called before
     * any click, capture or setting callback. Both fade animations are cast to AnimationSet, so
     * each resource must have a set as its root.
     */
    @Override
    public void setParams(Handler handler) {

        mMainHandler = handler;
        mTranslateIn = (AnimationSet) AnimationUtils.loadAnimation(mMainContext, R.anim.fade_in);
        mTranslateIn.setAnimationListener(this);
        mTranslateOut = (AnimationSet) AnimationUtils.loadAnimation(mMainContext, R.anim.fade_out);
        mTranslateOut.setAnimationListener(this);
    }

    /**
     * This class's own animation callbacks only log; the fades above end in their own listeners.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onAnimationEnd() - Enter");

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onAnimationStart() - Enter");

    }

    /**
     * Filters touches before the children see them. Every touch is consumed during the post-shot
     * animation and while the controller is hidden. Otherwise each touch restarts the screen and
     * camera timeouts and goes to the children, except touches in the gaps above and below a
     * visible zoom bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean retVal;

    if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "dispatchTouchEvent() - Enter:" + mShowing);

        if (mAnimationRunning) {
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "dispatchTouchEvent() - thum animation still running");
            retVal = true;
        } else if (mShowing)
          {
            CameraGlobalTools.resetScreenTimeout(mMainHandler);
            CameraGlobalTools.resetCameraTimeout(mMainHandler);

            float x = ev.getX();
            float y = ev.getY();

            if(CameraGlobalType.cameraDebug)
                Log.d(TAG, "x:"+x+"  y:"+y);

            /*
             * Control elements are not intercepting touch if zoom control is
             * shown
             */
            if (mCustomZoomBar != null && mCamSetting.isZoomSupported()
                    && mCustomZoomBar.getVisibility() == View.VISIBLE) {
                // Touches between the thumbnail's bottom and the zoom bar's top, left of the bar's
                // right edge, are consumed. For example, with thumbnail bottom 100, bar top 120
                // and bar right 60, a touch at (30, 110) is consumed and one at (70, 110) passes.
                if (mThumbnailImageView != null && mThumbnailImageView.getVisibility() == View.VISIBLE) {
                    if (mThumbnailImageView.getBottom() < y && y < mCustomZoomBar.getTop()
                            && x < mCustomZoomBar.getRight()) {
                        return true;
                    }
                }
                // With the drawer visible, the gap between the bar's bottom and the slider
                // container's top is blocked the same way.
                if (mCustomSlidingDrawer != null && mCustomSlidingDrawer.getVisibility() == View.VISIBLE) {
                    if (mCustomZoomBar.getBottom() < y && y < mSliderContainer.getTop()
                            && x < mCustomZoomBar.getRight()) {
                        return true;
                    }
                }
            }
            retVal = super.dispatchTouchEvent(ev);
        } else {
        if (CameraGlobalType.cameraDebug)
           Log.d(TAG, "OnScreenController:dispatchTouchEvent: Event Consumed");
            retVal = true;
        }
        return retVal;
    }

    /**
     * Closes the status set with its GUI refresh; the two-argument form does the work.
     */
    @Override
    public void hideStatusSet(boolean updateFlash)
    {
        hideStatusSet(updateFlash, true);
    }

    /**
     * Closes the status set and can write saved values back to settings when updateFlash is true.
     * It always refreshes the controller, clears mShowAlltimes, resets the status and drops
     * pending message FADE_OUT.
     */
    public void hideStatusSet(boolean updateFlash, boolean updateGUI)
    {
        if (mStatus == FLASH)
        {
            if (mFlashSet != null) {
                mFlashSet.clearAnimation();
                mFlashSet.setVisibility(View.INVISIBLE);
            }
            if (updateFlash) {
                mCamSetting.setCurrentFlash(mCurrentFlash);
            }
        } else if (mStatus == SCENES || mStatus == EFFECTS || mStatus == MODE)
        {
            // Scenes, effects and mode restore the left status set and clear the scene and effects
            // selection highlight.
            mleftStatusSet.setVisibility(View.VISIBLE);
            if (mScenesButton != null) {
                mScenesButton.setSelected(false);
            }
            mEffectsButton.setSelected(false);

            if (updateFlash) {
                if (mStatus == SCENES) {
                    mCamSetting.setCurrentScene(mCurrentScenes);
                } else if (mStatus == EFFECTS) {
                    mCamSetting.setCurrentEffect(mCurrentEffect);
                } else if (mStatus == MODE) {
                    mCamSetting.setCurrentMode(mCurrentMode);
                }
            }
        }
        // Icons are refreshed before message CAMERA_PARAMETER_CHANGE is sent, so the handler sees
        // the updated buttons.
        updateController();

        if (updateFlash) {
            mMainHandler.sendEmptyMessage(CameraGlobalType.CAMERA_PARAMETER_CHANGE);
        }

        mShowAlltimes = false;
        mStatus = NOSETTING;
        mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
    }

    /**
     * Applies the same capture cluster mode rule as onFinishInflate, then rebuilds the button
     * icons and the location tag.
     */
    @Override
    public void updateController()
     {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateController() - Enter");
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null)
            captureCluster.setMode(mCamSetting.isDualCameraSupported() ? CaptureCluster.MODE_NORMAL : CaptureCluster.MODE_SERVICE);
        updateButtons();
        updateStatusIcons();
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "updateController() - Exit");
    }

    /**
     * Brings the on-screen controls back after rightSetFadeOut: the flash button, thumbnail,
     * remain text, zoom bar, toolbar and location tags, and it clears mImageCaptureMode. These
     * steps run only when the menu is hidden; the capture cluster is shown and taken out of its
     * clean view on every call.
     */
    @Override
    public void rightSetFadeIn() {

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "rightSetFadeIn() - Enter");

        mCamSetting.isLocationOn();

        mCamSetting.isKeyWordTagsOn();

        // Any still capture is treated as ended, so the restores below and later dialog closes are
        // not held back.
        mStillImageCaptureInProgress = false;
        if (!mOnScreenMenuShowing) {

            // Set before the fades start, because the remain-text and location-tag fade-in
            // listeners show their view only while it is true.
            mOnScreenMenuShowing = true;

            if ((mCamSetting.getFlashModes() != null) && (mFlashButton != null)
                    && (mFlashButton.getVisibility() != View.VISIBLE)) {
                mFlashButton.setVisibility(View.VISIBLE);
                mFlashButton.setOnClickListener(this);
            }

            showThumbnail();

            newShowRemainText(true);
            showZoomControlSet();
            showToolBar(true);
            mStatus = NOSETTING;
            showLocationTags(true, false);
            mImageCaptureMode = false;
            mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
        }
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null)
            captureCluster.setCleanView(false);

        showCaptureCluster();
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "rightSetFadeIn() - Exit");

    }

    /**
     * Hides the on-screen controls: location tags, any open dialog, zoom bar, toolbar, thumbnail
     * and remain text, then puts the capture cluster into its clean view. It runs when the menu is
     * showing and not pinned by mShowAlltimes, or when mImageCaptureMode forces it.
     */
    @Override
    public void rightSetFadeOut() {

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "rightSetFadeOut() - Enter");

        if ((mOnScreenMenuShowing && !mShowAlltimes) || (mImageCaptureMode)) {
            // Cleared first, so pending fade-in listeners for the remain text and location tags do
            // not show them again.
            mOnScreenMenuShowing = false;
            // With the right set locked by show(true), the forced flag is left as it is, so a
            // second call with the menu hidden does nothing unless something else sets the flag.
            if (!mLockRightSet)
                mImageCaptureMode = true;
            hideLocationTags(true, false);

            // The open dialog is dropped without animation, and the hides that follow come after
            // any restore it does.
            if (mStatus != NOSETTING) {
                closePopupDialog(false, true);
                mStatus = NOSETTING;
            }

            hideZoomControlSet();
            hideToolBar(true);

            mStatus = NOSETTING;

            hideThumbnail(true, true, false);


            newHideRemainText(true, false);


            CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
            if (captureCluster != null) {

                // During a still capture in any mode other than panorama, the cluster gets the
                // two-argument clean view call.
                if (mStillImageCaptureInProgress && mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_PANORAMA){

                    captureCluster.setCleanView(true, true);
                }else{
                    captureCluster.setCleanView(true);
                }
            }
            mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
        }

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "rightSetFadeOut() - Exit");

    }

    @Override
    public void updatePanoramaCaptureStatus(boolean pan)
    {
        mPanCapturing = pan;
    }

    /**
     * Moves the zoom bar to a level reported from elsewhere. -1 is passed to the bar as is and
     * resets mLastProgress to 0. Any other level is applied only when zoom is supported and the
     * settings' zoom differs from mLastProgress, which then takes the settings' value. For
     * example, with mLastProgress 3, settings zoom 5 and zoomNum 5, the bar moves to 5,
     * mLastProgress becomes 5, and a repeat call does nothing.
     */
    @Override
    public void updateZoom(int zoomNum) {
        if (zoomNum == -1) {
            mCustomZoomBar.setProgress(zoomNum);
            mLastProgress = 0;
        } else {
            if (mCustomZoomBar != null && mCamSetting.getZoomNum() != mLastProgress
                    && mCamSetting.isZoomSupported()) {
                mCustomZoomBar.setProgress(zoomNum);
                mLastProgress = mCamSetting.getZoomNum();
            }
        }
    }

    /**
     * Sets the location tag text from the location status: provider disabled, searching or found,
     * and otherwise the current address. Nothing changes while location is off.
     */
    @Override
    public void updateLocationText()
    {
        CommonCamSetting camSetting = mCamSetting;
        if (mLocationTagsView != null && camSetting.isLocationOn()) {

            if (camSetting.getLocStatus() == CameraGlobalType.LOC_PROVIDER_DISABLED) {
                mLocationTagsView.setText(getResources().getString(
                        R.string.setting_enableloc));

            } else if (camSetting.
            getLocStatus() == CameraGlobalType.LOC_SEARCHING) {
                mLocationTagsView.setText(getResources().getString(
                        R.string.Text_searchLocation));

            } else if (camSetting.
            getLocStatus() == CameraGlobalType.LOC_FOUND) {
                mLocationTagsView.setText(getResources().getString(
                        R.string.Text_locationfound));

            } else {
                // Any other status shows the address, or the unknown-location text
                // when there is none.
                String adr = camSetting.getCurrentAddress();
                if (adr == null)
                    mLocationTagsView.setText(getResources().getString(
                            R.string.Text_LocationUnknown));
                else
                    mLocationTagsView.setText(adr);
            }
        }
    }

    @Override
    public void hideZoomControlSet() {
         Log.v(TAG, "hide zoombar enter");

        // In panorama mode, or without zoom support, the bar is left as it is.
        if (!mCamSetting.isZoomSupported()
                || mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA) {
            Log.v(TAG, "Zoom is not supported!!");
            return;
        }

        // The bar is disabled at once so it takes no input during the fade;
        // mZoombarAnimationFadeOutListener makes it INVISIBLE at the end.
        if (mCustomZoomBar != null) {

            Animation anim = DialogUtils.setViewAnimationThumbFadeOut(mCustomZoomBar, mMainContext);

            anim.setAnimationListener(mZoombarAnimationFadeOutListener);
            mCustomZoomBar.setEnabled(false);
        }

        Log.v(TAG, "hide zoombar exit");
    }

    /**
     * Fades the zoom bar in for still capture, or for video when camcorder zoom is supported, and
     * the fade-in listener enables it. Without zoom support, or in panorama, the bar is made
     * INVISIBLE at once.
     */
    @Override
    public void showZoomControlSet()
    {
         Log.v(TAG, "show zoombar enter:" + mCustomZoomBar.getVisibility());
         Log.v(TAG, "show zoombar enter:" + mCamSetting.isZoomSupported());
         int camStatus = CaptureCluster.CAMERA_MODE_STILL;
         CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
         if(captureCluster != null) {
             // 0: photos, 1: videos
             camStatus = captureCluster.getCameraMode();
         }

         if (!mCamSetting.isZoomSupported()
                || (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA)) {
            Log.v(TAG, "Zoom is not supported!!");
            mCustomZoomBar.setVisibility(View.INVISIBLE);
        } else if (mCustomZoomBar != null && (camStatus == CaptureCluster.CAMERA_MODE_STILL ||
                (mCamSetting.isCamcorderZoomSupported() && camStatus == CaptureCluster.CAMERA_MODE_VIDEO)))  {
            Animation anim = DialogUtils.setViewAnimationThumbFadeIn(mCustomZoomBar, mMainContext);
            anim.setAnimationListener(mZoombarAnimationFadeInListener);

        }
        Log.v(TAG, "show zoombar exit");
    }

    /**
     * Hides the thumbnail button. Service mode or shouldGone make it GONE. Otherwise, with
     * shouldHide set and the button not yet INVISIBLE, it fades out, with INVISIBLE set by the
     * listener, or becomes INVISIBLE at once. With shouldHide false outside those cases, nothing
     * changes.
     */
    public void hideThumbnail(boolean isAnimOn, boolean shouldHide, boolean shouldGone) {

        Log.v(TAG, "hide thumbnail enter:" + shouldHide +"  :"+ shouldGone);

        boolean inServiceMode = mCamSetting.isInServiceMode();

        if (inServiceMode || shouldGone) {
            mThumbnailImageView.setVisibility(View.GONE);

        } else {
            if (shouldHide && mThumbnailImageView.getVisibility() != View.INVISIBLE) {
                if (isAnimOn) {
                    if (mMainContext != null) {
                        Animation anim = DialogUtils.setViewAnimationThumbFadeOut(mThumbnailImageView,
                                mMainContext);
                        anim.setAnimationListener(mThumbnailAnimationFadeOutListener);
                    }

                } else {
                    mThumbnailImageView.setVisibility(View.INVISIBLE);
                }
            }

        }

        Log.v(TAG, "hide thumbnail exit");
    }

    public void showThumbnail() {
        Log.v(TAG, "show thumbnail enter");

        // Panorama mode with mPanCapturing set, or service mode, keeps the thumbnail GONE.
        // Otherwise it fades in only if it isn't already visible.
        if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA && mPanCapturing) {

            mThumbnailImageView.setVisibility(View.GONE);

        } else if (mCamSetting.isInServiceMode()) {
            mThumbnailImageView.setVisibility(View.GONE);

        } else {
            if (mThumbnailImageView.getVisibility() != View.VISIBLE) {
                // The button is made VISIBLE right away and the fade-in runs over it, so no end
                // listener is needed.
                DialogUtils.setViewAnimationThumbFadeIn(mThumbnailImageView, mMainContext);
                mThumbnailImageView.setVisibility(View.VISIBLE);
            }
        }

        Log.v(TAG, "show thumbnail exit");
    }

    /**
     * Hides the remaining-count text: it is removed (GONE) under the service-mode rule or with
     * shouldGone, and otherwise faded out or hidden at once unless it is already INVISIBLE.
     */
    @Override
    public void newHideRemainText(boolean isAnimOn, boolean shouldGone) {
        Log.v(TAG, "hide remain text enter:" + isAnimOn +"  :"+ shouldGone);

        int mode = CaptureCluster.CAMERA_MODE_STILL;
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null) {
            mode = captureCluster.getCameraMode();
        }
        // In service mode the text is removed (GONE) unless the cluster is in video mode.
        if ((mCamSetting.isInServiceMode() && mode != CaptureCluster.CAMERA_MODE_VIDEO)
                || shouldGone) {
            mRemainText.setVisibility(View.GONE);

        } else if (mRemainText.getVisibility() != View.INVISIBLE) {
           if (isAnimOn){
                Animation anim = DialogUtils.setViewAnimationThumbFadeOut(mRemainText, mMainContext);
                anim.setAnimationListener(mRemainTextAnimationFadeOutListener);
            } else {
                mRemainText.setVisibility(View.INVISIBLE);
            }
        }

         Log.v(TAG, "hide remain text exit");
    }

    /**
     * Shows the remaining-count text only when no dialog is open or one is closing, the text is
     * not already VISIBLE, and the service-mode rule does not keep it removed. After a fade, the
     * listener shows it only if the menu is still showing.
     */
    @Override
    public void newShowRemainText(boolean isAnimOn) {
        Log.v(TAG, "show remain text enter:" + isAnimOn);

        int mode = CaptureCluster.CAMERA_MODE_STILL;
         CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
         if (captureCluster != null) {
             mode = captureCluster.getCameraMode();
         }
         Log.v(TAG, "camera mode:" + mode);
        if ((!isPopupDialogOpen() || mDialogCloseInProgress)
                && mRemainText.getVisibility() != View.VISIBLE
                && !(mCamSetting.isInServiceMode() && mode != CaptureCluster.CAMERA_MODE_VIDEO)
        ) {
            if (isAnimOn){
                Animation anim = DialogUtils.setViewAnimationThumbFadeIn(mRemainText, mMainContext);
                anim.setAnimationListener(mRemainTextAnimationFadeInListener);
            } else {
                mRemainText.setVisibility(View.VISIBLE);
            }

        }
        Log.v(TAG, "show remain text exit");
    }

    /**
     * shouldGone removes the tag at once. Otherwise only a VISIBLE tag is faded out or hidden, and
     * after a fade the listener sets INVISIBLE.
     */
    @Override
    public void hideLocationTags(boolean isAnimOn, boolean shouldGone) {

        Log.v(TAG, "hide location enter");

        if (shouldGone) {
            mLocationTagsView.setVisibility(View.GONE);

        } else {

            if (mLocationTagsView.getVisibility() == View.VISIBLE) {
                if(isAnimOn) {
                    Animation anim = DialogUtils.setViewAnimationThumbFadeOut(mLocationTagsView,
                                mMainContext);
                    anim.setAnimationListener(mLocationTagsViewAnimationFadeOutListener);
                } else {
                    mLocationTagsView.setVisibility(View.INVISIBLE);
                }
            }
        }

        Log.v(TAG, "hide location exit");
    }

    /**
     * Shows the tag when location is on and no dialog is open, or one is closing, then refreshes
     * its text. Otherwise, and only with shouldGone, the text is cleared and the tag is made GONE.
     */
    @Override
    public void showLocationTags(boolean isAnimOn, boolean shouldGone) {
        Log.v(TAG, "show location enter");

        boolean showLocationTag = mCamSetting.isLocationOn();

        if (showLocationTag && (!isPopupDialogOpen() || mDialogCloseInProgress)) {

            // show the location set
            if (mLocationTagsView.getVisibility() != View.VISIBLE) {
                if (isAnimOn) {
                    Animation anim = DialogUtils.setViewAnimationThumbFadeIn(
                            mLocationTagsView, mMainContext);
                    anim.setAnimationListener(mLocationTagsViewAnimationFadeInListener);
                } else {
                    mLocationTagsView.setVisibility(View.VISIBLE);
                }
            }

            updateLocationText();
        } else {
            if (shouldGone) {
                mLocationTagsView.setText(null);
                mLocationTagsView.setVisibility(View.GONE);
            }
        }
        Log.v(TAG, "show location exit");
    }

    /**
     * Switches only between VISIBLE and INVISIBLE; a GONE focus view, or no view set through
     * setFocusBracket, is left alone.
     */
    public void hideFocusBrackets()
    {
        if (mFocusView != null && mFocusView.getVisibility() == View.VISIBLE) {
            mFocusView.setVisibility(View.INVISIBLE);
        }
    }


    public void showFocusBrackets()
    {
        if (mFocusView != null && mFocusView.getVisibility() == View.INVISIBLE) {
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the scenes or effects dialog is the status: it restores the left status set,
     * clears the selection highlight, resets the status and then hides the controls with
     * rightSetFadeOut.
     */
    @Override
    public void hideSceneDialog()
    {
        if (mStatus == EFFECTS || mStatus == SCENES) {

            Log.d(TAG, "hidescenedialog :: ENTER - mstatus is " + mStatus);
            mleftStatusSet.setVisibility(View.VISIBLE);
            if (mScenesButton != null) {
                mScenesButton.setSelected(false);
            }
            mEffectsButton.setSelected(false);

            mShowAlltimes = false;
            if(mStatus == BRIGHTNESS)
                mMainHandler.sendEmptyMessage(CameraGlobalType.RELEASE_CAM_LOCK);
            mStatus = NOSETTING;
            mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
            rightSetFadeOut();
        }
    }

    @Override
    public void show() {

        show(DefaultTimeout);

    }

    /**
     * Stores the lock that rightSetFadeOut reads, then shows as usual.
     */
    @Override
    public void show(boolean lock) {
        mLockRightSet = lock;
        show(DefaultTimeout);

    }

    @Override
    public void showCameraCaptureControl(boolean showCamera)
    {
        Log.d(TAG, "showCameraCaptureControl() - Enter: " + showCamera);
        if (!mShowing) {
            setVisibility(View.VISIBLE);
            invalidate();
            mShowing = true;
        }

        // Showing the camera drops pending message FADE_OUT and sets the forced-hide flag that
        // rightSetFadeOut checks.
        if (showCamera) {
            mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
            mImageCaptureMode = true;
        } else {
            mImageCaptureMode = false;
        }
    }

    /**
     * A pinned status set is written back and closed first, with showPreview deciding whether
     * values are written. Clearing mShowing then makes dispatchTouchEvent consume every touch and
     * processOnClick ignore clicks.
     */
    @Override
    public void hideControllerPanel(boolean showPreview)
    {
        if (mShowAlltimes) {
            hideStatusSet(showPreview);
            mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_FOCUSVIEW);
        }
         Log.v(TAG, "mShowing:" + mShowing);
        if (mShowing) {
            mShowing = false;
        }
        mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
    }

    /**
     * Makes the controller visible, fades the right set in if it is hidden, and drops any pending
     * FADE_OUT message.
     */
    public void show(int timeout)
    {

        if (!mShowing) {
            setVisibility(View.VISIBLE);
            invalidate();
            mShowing = true;
        }

        if (mShowing && !mOnScreenMenuShowing) {
            rightSetFadeIn();
        }


       mMainHandler.removeMessages(CameraGlobalType.FADE_OUT);
    }

    @Override
    public boolean isAdjusting() {

        return mShowAlltimes;
    }

    /**
     * True while the scenes or effects dialog is the status.
     */
    @Override
    public boolean needCenterVF() {
        return mStatus == EFFECTS || mStatus == SCENES;
    }

    /**
     * Tap-to-toggle handling. An open dialog status is closed with animation first. Otherwise,
     * unless mShowAlltimes pins the controls, a hidden controller is shown, and a shown one hides
     * or brings back its controls depending on mOnScreenMenuShowing.
     */
    @Override
    public void toggleMediaControlsVisibility()
    {

         if (CameraGlobalType.cameraDebug)
           Log.d(TAG, "toggleMediaControlsVisibility() - Enter:" + mOnScreenMenuShowing);
        Log.v(TAG, "mStatus:" + mStatus);

        if (mStatus != NOSETTING) {
            closePopupDialog(true, true);
            mStatus = NOSETTING;
        } else if (!mShowAlltimes) {
            if (!mShowing) {
                show();
            } else if (mOnScreenMenuShowing) {
                rightSetFadeOut();
            } else {
                rightSetFadeIn();
            }
            if (CameraGlobalType.cameraDebug)
                      Log.d(TAG, "toggleMediaControlsVisibility() - Exit");
        }


    }

    /**
     * Sets the forced-hide flag, removes the thumbnail (GONE) and puts the capture cluster into
     * its clean view, without touching the other controls.
     */
    @Override
    public void hideRightSet() {
        Log.v(TAG, "hideRightSet");
        mImageCaptureMode = true;
        hideThumbnail(false, false, true);
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null) {
            captureCluster.setCleanView(true);
        }
    }

    @Override
    public void showRightSet() {

        if(!mImageCaptureMode)
        {
            mImageCaptureMode = false;
        }
        // Takes the capture cluster out of its clean view.
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null) {
            captureCluster.setCleanView(false);
        }


    }

    @Override
    public void hideRemainText() {

    }

    @Override
    public void showRemainText() {

    }


    @Override
    public void hideTopStatusSet() {
        // do nothing
    }

    /**
     * Refreshes the location tag, which becomes GONE when it is not shown, and brings the
     * thumbnail back.
     */
    @Override
    public void showTopStatusSet() {
        showLocationTags(false, true);
        showThumbnail();
    }


    @Override
    public void showRecordingIndicator(boolean show) {

    }


    /**
     * A dialog that is INVISIBLE while awaiting removal counts as closed.
     */
    @Override
    public boolean isPopupDialogOpen() {
        if(mOldChildView != null && mOldChildView.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Closes the open dialog if one is VISIBLE. With isAnimOn it fades out and
     * mToolbarDialogAnimationListener removes it later; without, it is removed at once. A close
     * that is already animating is not started again. With showStatus, the zoom bar comes back,
     * and outside video recording so do the thumbnail, remain text and location tags, unless a
     * still capture is running. mStatus is not changed here.
     */
    @Override
    public void closePopupDialog(boolean isAnimOn, boolean showStatus) {
        Log.v(TAG, "close pop dialog enter:" + mStillImageCaptureInProgress);

        if (((mOldChildView != null) && (mOldChildView.getVisibility() == View.VISIBLE))) {
            // The brightness dialog sends RELEASE_CAM_LOCK on every close path, animated or not.
            if (mStatus == BRIGHTNESS)
                mMainHandler.sendEmptyMessage(CameraGlobalType.RELEASE_CAM_LOCK);
            if(!mDialogCloseInProgress) {
                if(isAnimOn) {
                    if (mMainContext != null) {
                        Animation anim = DialogUtils.setViewAnimationLandCloseFadeOut(mOldChildView,
                            mMainContext);

                        anim.setAnimationListener(mToolbarDialogAnimationListener);

                        mDialogCloseInProgress = true;
                    }

                } else {
                    mOldChildView.setVisibility(View.INVISIBLE);
                    mViewGroup.removeView(mOldChildView);
                    mOldChildView = null;
                }
            }

            // newShowRemainText and showLocationTags accept a closing dialog, so this restore
            // works during an animated close as well.
            if (!mStillImageCaptureInProgress && showStatus) {
                showZoomControlSet();
                if(!mVideoCaptureInProgress) {
                    showThumbnail();

                    newShowRemainText(true);

                    showLocationTags(true, false);
                }
            }


        }

        Log.v(TAG, "close pop dialog exit");
    }

    @Override
    public void setFocusBracket(FocusView focusView) {
        mFocusView = focusView;

    }

    @Override
    public void setDialogStatus(int status) {
        mStatus = status;
    }

    /**
     * Menu key handling. With the menu hidden, the drawer is put open without animation and the
     * controls fade in. With the menu showing, a faded toolbar is shown again; otherwise the
     * drawer animates open or closed depending on mSlidingDrawerClosed, and closing also resets
     * the status. mToolbarFaded is cleared at the end in every case.
     */
    @Override
    public void setMenuPress()
    {
        Log.v(TAG, "setMenuPress:" + mOnScreenMenuShowing);
        Log.v(TAG, "setMenuPress:" + mSlidingDrawerClosed);
        if (!mOnScreenMenuShowing) {
        	// The restore state given to the drawer matches the state it is moved to: true when
        	// opening and false when closing.
        	mCustomSlidingDrawer.setSliderRestoreState(true);
            mCustomSlidingDrawer.drawWithoutAnimation();
            rightSetFadeIn();
            } else {

            if (mSlidingDrawerClosed)
            {

                if( mCustomSlidingDrawer != null ){
                    if (mToolbarFaded) {
                        showToolBar(true);
                    }else{
                    	mCustomSlidingDrawer.setSliderRestoreState(true);
                        mCustomSlidingDrawer.animateOpen( true);
                    }
                }
            }
            else {
                Log.v(TAG, "mToolbarFaded:" + mToolbarFaded);
                if( mCustomSlidingDrawer != null ){
                    if (mToolbarFaded) {
                        showToolBar(true);
                    } else{
                    	mCustomSlidingDrawer.setSliderRestoreState(false);
                        mCustomSlidingDrawer.animateClose( true);
                        mStatus = NOSETTING;
                    }
                }
            }

        }
        mToolbarFaded = false;

    }

    @Override
    public void changeCaptureResource(int captureStage) {

    }

    /**
     * Touches are not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getId();
        return false;
    }

     /**
      * The same restore as the showStatus part of closePopupDialog, used when processOnClick
      * refuses a dialog.
      */
     private void showcontrollerElements()
     {
         if (!mStillImageCaptureInProgress) {
             showZoomControlSet();
             if (!mVideoCaptureInProgress) {
                 showThumbnail();
                 newShowRemainText(true);
                 showLocationTags(true, false);
             }
         }
     }
     

    /**
     * Stores the clicked button's bounds in the controller layout's coordinates by adding the left
     * and top offsets of the toolbar row and the drawer. For example, a button at left 10 inside a
     * row at 40 inside a drawer at 200 gets mBtnLeft 250, and with width 60, mBtnRight 310. It
     * also refreshes the slider container bounds; the rest only logs.
     */
    private void getLayoutData(View v) {
        mNub = (LinearLayout)findViewById(R.id.toolbar_rightset);

        mBtnLeft = v.getLeft() + mNub.getLeft() + mCustomSlidingDrawer.getLeft();
        mBtnRight = mBtnLeft + v.getWidth();
        mBtnTop = v.getTop() + mNub.getTop() + mCustomSlidingDrawer.getTop();
        mBtnBottom = mBtnTop + v.getBottom();
        mBtnWidth = v.getWidth();

        mBtnHeight = v.getHeight();

        Log.v(TAG, "mBtnLeft:" + mBtnLeft + "  mBtnRight:" + mBtnRight
                + "  mBtnWidth:" + mBtnWidth + "  mBtnTop:" + mBtnTop + "  mBtnBottom:" + mBtnBottom
                + "  mBtnHeight:" + mBtnHeight);

        mSliderContainerWidth = mSliderContainer.getWidth();
        mSliderContainerLeft = mSliderContainer.getLeft();
        mSliderContainerRight = mSliderContainer.getRight();
        mSliderContainerHeight = mSliderContainer.getHeight();
        mSliderContainerTop = mSliderContainer.getTop();
        mSliderContainerBottom = mSliderContainer.getBottom();

        Log.v(TAG, "mSliderContainerLeft:" + mSliderContainerLeft + "  :mSliderContainerRight"
                + mSliderContainerRight + "  mSliderContainerWidth:" + mSliderContainerWidth
                + "  mSliderContainerHeight:" + mSliderContainerHeight + "  mSliderContainerTop:"
                + mSliderContainerTop + "  mSliderContainerBottom:" + mSliderContainerBottom);

        Log.v(TAG, "myDrawerWidth:" + mCustomSlidingDrawer.getCompleteWidth() + "  :myDrawerHeight"
                + mCustomSlidingDrawer.getCompleteHeight());

        Log.v(TAG, "screen_left:" + mScreen.getLeft() + "  :screen_right"
                + mScreen.getRight() + "  screen_width:" + mScreen.getWidth() + "  screen_height:"
                + mScreen.getHeight() + "  screen_bottom:" + mScreen.getBottom()
                + "  screen_top:" + mScreen.getTop());

        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);

        Log.v(TAG, "captureClusterLeft:" + captureCluster.getLeft() + "  :captureClusterRight"
                + captureCluster.getRight() + "  :captureClusterTop"
                + captureCluster.getTop());

    }

    /**
     * Sizes and places a dialog above the toolbar and picks the popup background whose arrow
     * points at the button. The height is capped by the space above the slider container and the
     * width by half of the space left of the capture cluster. The dialog is centered on the button
     * when that fits, and otherwise aligned to the button's left or right edge. Its bottom sits on
     * the slider container's top when there is room.
     */
    private void positionViewLand(View v, View childView, int w, int h, int viewElements) {


        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);

        // For example, a 480-high layout, an 80-high slider container and a 20-pixel margin give
        // 380, capped to a 300-pixel dialog height. For width, an 800-wide layout, a capture
        // cluster ending 20 pixels from the right and a dialog view not yet laid out (width 0)
        // give (800 - 0 - 20) / 2 - 10 = 380.
        int availableHeight = mScreen.getHeight() - mSliderContainer.getHeight()
        -mDialogMarginPadding;
        int availableWidth = (mScreen.getWidth() - mOldChildView.getWidth() - (mScreen.getRight() - captureCluster.getRight()))
        / 2 - mDialogMarginPadding / 2;
        if (availableHeight > h) {
            availableHeight = h;
        }

        // After the cap above, this holds whenever the dialog height fits; the width is then cut
        // to the dialog width plus the margin, for example 250 + 20 = 270.
        if (h <= availableHeight) {
                if (availableWidth > w + mDialogMarginPadding) {
                        availableWidth = w + mDialogMarginPadding;
                }
        }

        Log.v(TAG, "availableHeight:" + availableHeight);
        Log.v(TAG, "availableWidth:" + availableWidth);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                availableWidth, availableHeight);

        // Distances from the button's center to the left edge and to the capture cluster. For
        // example, center 300 and cluster left 700 give 300 and 400; with width 270, both exceed
        // 135, so the dialog is centered with leftMargin 300 - 135 = 165.
        int center_button = mBtnLeft + mBtnWidth / 2;
        int left_screen_to_center_button = center_button;
        int right_screen_to_center_button = captureCluster.getLeft() - center_button;


        Log.v(TAG, "left_screen_to_center_button:" + left_screen_to_center_button + "  :right_screen_to_center_button"
                + right_screen_to_center_button);

        // A missing background resource is logged and the computed placement is kept. When a
        // distance equals exactly half the width, no branch applies: the margin stays 0 and no
        // background is set.
        try {
            if (left_screen_to_center_button > availableWidth / 2 && right_screen_to_center_button > availableWidth / 2) {
                // center the new view
                buttonLayoutParams.leftMargin = left_screen_to_center_button - availableWidth / 2;
                // Element counts up to 3, and -1 for dialogs without a count, use the 3x1
                // background; counts above 3 use the 3x3 one.
                if (viewElements < 0)
                    childView.setBackgroundResource(R.drawable.popup_3x1_center);
                else if (viewElements > 3)
                    childView.setBackgroundResource(R.drawable.popup_3x3_center);
                else
                    childView.setBackgroundResource(R.drawable.popup_3x1_center);

                Log.v(TAG, "Good case:" + buttonLayoutParams.leftMargin);
            } else if (left_screen_to_center_button < availableWidth / 2) {
                // align the left of newly opened view with the left of button
                buttonLayoutParams.leftMargin = mBtnLeft;
                if (viewElements < 0)
                    childView.setBackgroundResource(R.drawable.popup_3x1_left);
                else if (viewElements > 3)
                    childView.setBackgroundResource(R.drawable.popup_3x3_left);
                else
                    childView.setBackgroundResource(R.drawable.popup_3x1_left);
                Log.v(TAG, "Left case:" + buttonLayoutParams.leftMargin);
            } else if (right_screen_to_center_button < availableWidth / 2) {
                // align the right of newly opened view with the right of button
                buttonLayoutParams.leftMargin = mBtnRight - availableWidth;
                if (viewElements < 0)
                    childView.setBackgroundResource(R.drawable.popup_3x1_right);
                else if (viewElements > 3)
                    childView.setBackgroundResource(R.drawable.popup_3x3_center);
                else
                    childView.setBackgroundResource(R.drawable.popup_3x1_right);
                Log.v(TAG, "Right case");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "popup reasource not found");
        }

        // For example, a slider container top of 400 and a height of 300 give topMargin 100, so
        // the dialog's bottom meets the container's top; a taller dialog starts at 0.
        if (mSliderContainer.getTop() > availableHeight) {
            buttonLayoutParams.topMargin = mSliderContainer.getTop() - availableHeight;
        } else {
            buttonLayoutParams.topMargin = 0;
        }

        // Removing the view first lets it be added again with the new parameters, because addView
        // refuses a view that already has a parent.
        mViewGroup.removeView(childView);
        mViewGroup.addView(childView, buttonLayoutParams);
    }

    private void positionDialog(View v, View childView, int w, int h,
            int viewElements) {
        positionViewLand(v, childView, w, h, viewElements);
    }

    /**
     * Called when an item in a list or grid dialog is picked. The new index is written to the
     * setting that mStatus names and the handler is told. The previous index is kept so its row
     * highlight can be cleared. The picked row is highlighted and the dialog closes with
     * animation; the status is reset here, because the close listener resets it only for toolbar
     * clicks.
     */
    @Override
    public void notifyItemClicked(AdapterView adapterView, View v, int position,
            long id) {
        int lastPosition = -1;

        Log.v(TAG, "position in client:" + position + "  id in client" + id
                + " selectdPosition:" + adapterView.getSelectedItemPosition() + "  selected id:"
                + adapterView.getSelectedItemId() + "  getPositionForView:"
                + adapterView.getPositionForView(v) + " childCount:" + adapterView.getChildCount());

        switch (mStatus)
        {
            case SCENES:
                lastPosition = mCamSetting.getCurrentScene();
                mCamSetting.setCurrentScene(position);
                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_SCENES_EFFECTS);
                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_FOCUSVIEW);
                break;
            case EFFECTS:
                lastPosition = mCamSetting.getCurrentEffect();
                mCamSetting.setCurrentEffect(position);
                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_EFFECTS);
                break;
            case FLASH:
                lastPosition = mCamSetting.getCurrentFlash();
                mCamSetting.setCurrentFlash(position);
                mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_FLASH);
                break;
            case MODE:
                lastPosition = mCamSetting.getPositionFromMode(mCamSetting.getCurrentCameraMode());
                // The mode value at the picked position is sent as arg1 of SWITCH_MODE.
                Message switchMsg = mMainHandler.obtainMessage(CameraGlobalType.SWITCH_MODE,
                     mCamSetting.getModesValueEntries()[position], 0);
                mMainHandler.sendMessage(switchMsg);
                // Picking auto-timer mode, whose button shows the auto-timer image, leaves the
                // dialog open.
                // onAutoTimerItemSelected or onAutoTimerItemCanceled settle the status later.
                if (mCamSetting.getModesValueEntries()[position] == CameraGlobalType.CAM_MODE_AUTOTIMER) {
                    return;
                }
                break;
            default:
                break;
        }

        Log.v(TAG, "lastPosition:" + lastPosition);
        if (lastPosition != -1) {
            // The adapter position becomes a child index by subtracting the first visible
            // position; a row not currently shown has no child to clear.
            lastPosition = lastPosition - adapterView.getFirstVisiblePosition();

            Log.v(TAG, "lastPosition:" + lastPosition);
            View lastChild = adapterView.getChildAt(lastPosition);
            if (lastChild != null)
                lastChild.setBackgroundResource(0);
        }
        v.setBackgroundResource(R.drawable.btn_dashboard_bg_selected);
        closePopupDialog(true, true);


        mStatus = NOSETTING;
    }

    /**
     * Seek bar callback from the brightness dialog: it mirrors the progress into both bars and
     * converts it to an exposure index.
     */
    @Override
    public void notifyProgressBarChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {

        Log.v(TAG, "progress bar status:" + progress);
        if (mProgressBar != null) {
            Log.v(TAG, "progress bar status is being set");
            mProgressBar.setSeekbarProgress(progress);
            mProgressBar.setSeekbarSecondaryProgress(progress);

            int evRange = mCamSetting.getMaxExpCompensationIndex() - mCamSetting.getMinExpCompensationIndex();
            int uiRange = 100;
            // The reverse of the mapping in processOnClick, clamped to the min..max index.
            // Example: min -12, max 12 and progress 50 give 50*24/100-12 = 0. Message
            // CHANGE_BRIGHTNESS is sent only when the index changes.
            int evTemp = Math.round(progress * evRange /uiRange) + mCamSetting.getMinExpCompensationIndex();

            if (evTemp != mLastBrightnessProgress) {
                if (evTemp < mCamSetting.getMinExpCompensationIndex())
                    evTemp = mCamSetting.getMinExpCompensationIndex();
                if (evTemp > mCamSetting.getMaxExpCompensationIndex())
                    evTemp = mCamSetting.getMaxExpCompensationIndex();
                mMainHandler.sendMessage(mMainHandler.obtainMessage(CameraGlobalType.CHANGE_BRIGHTNESS, new Integer(
                evTemp)));
            }
            // When the index changed, it is stored after clamping, so the next comparison uses the
            // value that was sent.
            mLastBrightnessProgress = evTemp;
        }
    }

    /**
     * Step buttons of the brightness dialog: direction 1 adds one and -1 subtracts one, kept
     * within 0..100 by the primary progress, and the secondary progress moves with it. For
     * example, at 100, direction 1 leaves both unchanged. Any other direction just writes back the
     * current values.
     */
    @Override
    public void notifyViewClicked(View v, int direction) {
        int progress = mProgressBar.getSeekbarProgress();
        int secondaryProgress = mProgressBar.getSeekbarSecondaryProgress();
        Log.v(TAG, "progress bar status:" + progress + "  secondary:" + secondaryProgress);
        if (direction == 1) {
            if(progress < 100){
                progress = progress+1;
                secondaryProgress++;
            }
        } else if (direction == -1) {
            if (progress>0) {
                progress = progress - 1 ;
                secondaryProgress--;
            }
        }
        mProgressBar.setSeekbarProgress(progress);
        mProgressBar.setSeekbarSecondaryProgress(secondaryProgress);
    }


    /**
     * Drawer open or close report: a closed drawer resets the status, any open dialog is dropped
     * at once with the controls restored, and the toolbar is no longer treated as faded.
     */
    @Override
    public void notifyDrawerStatus(boolean isClose) {
        mSlidingDrawerClosed = isClose;
        Log.v(TAG, "drawer status:" + mSlidingDrawerClosed);
        if(mSlidingDrawerClosed)
            mStatus = NOSETTING;
        closePopupDialog(false, true);
        mToolbarFaded = false;
    }


    /**
     * The bar's progress is first clamped to 0..ZOOM_MAX_VALUE. For example, -5 becomes 0, and if
     * mLastProgress is already 0 nothing is sent, not even STOP_SMOOTH_ZOOM for an up event.
     */
    @Override
    public void notifyZoomProgress(int progress, int action) {
        Log.v(TAG, "zoom progress:" + progress + "mLastProgress:" + mLastProgress);
        if(progress<0)
        {
            progress = 0;
        }
        if(progress>CameraGlobalType.ZOOM_MAX_VALUE)
        {
            progress = CameraGlobalType.ZOOM_MAX_VALUE;
        }
        // Only a changed value is acted on. Down and move send the new level as arg1 of message
        // ZOOM_TO; up and cancel send message STOP_SMOOTH_ZOOM.
        if (progress != mLastProgress) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    Message zoomMsg = mMainHandler.obtainMessage(CameraGlobalType.ZOOM_TO, progress, 0);
                    mMainHandler.sendMessage(zoomMsg);
                 break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mMainHandler.sendEmptyMessage(CameraGlobalType.STOP_SMOOTH_ZOOM);
                    break;
                default:
                    break;
            }
            mLastProgress = progress;
        }
    }

    /**
     * Turns a change in the settings dialog into handler messages: wide screen changes parameters
     * and restarts the preview, video resolution and storage location get their own messages, and
     * geo tagging refreshes the location tag. Face detection, shutter tone and shutter animation
     * need nothing here.
     */
    @Override
    public void notifySettingsClicked(int setting, int selection) {
        Log.v(TAG, "setting:" + setting + "selection:" + selection);
        if (setting == CameraGlobalType.SETTING_WIDE_SCREEN) {
            mMainHandler.sendEmptyMessage(CameraGlobalType.CAMERA_PARAMETER_CHANGE);
            mMainHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
        } else if (setting == CameraGlobalType.SETTING_VIDEO_RESOLUTION) {
            Log.v(TAG, "Video resolution changed");
            mMainHandler.sendEmptyMessage(CameraGlobalType.MODIFY_VIDEO_RESLN);
        } else if (setting == CameraGlobalType.SETTING_FACE_DETECTION) {
        } else if (setting == CameraGlobalType.SETTING_GEO_TAG) {
            Log.v(TAG, "geo tag setting updated");
            showLocationTags(false,true);
        } else if (setting == CameraGlobalType.SETTING_SHUTTER_TONE) {
        } else if (setting == CameraGlobalType.SETTING_SHUTTER_ANIMATION) {
        } else if (setting == CameraGlobalType.SETTING_STORAGE_LOCATION) {
            Log.v(TAG, "Storage Location changed");
            mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_REMAIN_VALUE);
        }
    }

    /**
     * Requests a switch to the other camera. While an enable message for either camera is still
     * queued, the request is ignored, so repeated taps queue at most one switch. The open dialog
     * is dropped without restoring the controls.
     */
    @Override
    public void onFrontCameraSwitch()
    {

        if (!mMainHandler.hasMessages(CameraGlobalType.ENABLE_BACK_CAMERA) &&
                !mMainHandler.hasMessages(CameraGlobalType.ENABLE_FRONT_CAMERA)) {
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "onFrontCameraSwitch");
            closePopupDialog(false, false);

            synchronized (mCamSetting) {
                int msg = -1;
                if(mCamSetting.isBackCamera())
                    msg = CameraGlobalType.ENABLE_FRONT_CAMERA;
                else
                    msg = CameraGlobalType.ENABLE_BACK_CAMERA;
                mMainHandler.sendEmptyMessage(msg);
            }
        }
    }

     @Override
     public void updateSwitchCameraUI(boolean isBackCamera){
         CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
         if(captureCluster != null)
             captureCluster.setCameraMode(isBackCamera);
    }

    /**
     * Asks the handler to switch to the still camera or the camcorder.
     */
    @Override
    public void onCameraModeSwitch(boolean isStillCamera)
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, String.format("onCameraModeSwitch: isStillCamera - %s", isStillCamera ? "true" : "false"));
        mMainHandler.sendEmptyMessage(isStillCamera ? CameraGlobalType.TO_CAMERA : CameraGlobalType.TO_CAMCORDER);
    }

    @Override
    public void onStillCaptureDown(boolean onPause) {
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "onStillCaptureDown");
        }
        // Set before rightSetFadeOut, so that call picks the two-argument clean view and a dialog
        // close does not bring controls back.
        mStillImageCaptureInProgress = true;
        rightSetFadeOut();
        // In panorama mode the cluster is put into its panorama mode unless the capture comes
        // from pause.
        if (!onPause && mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA) {
            ((CaptureCluster) findViewById(R.id.capture_cluster)).setCameraMode(CaptureCluster.CAMERA_MODE_PANORAMA);
        }
        mMainHandler.sendEmptyMessage(CameraGlobalType.ON_SCREEN_CAPTURE_DOWN);
        // Unless the press comes from pause, the drawer records whether it is open as its restore
        // state.
        if (!onPause)
            mCustomSlidingDrawer.setSliderRestoreState( !mSlidingDrawerClosed);
        mStatus = NOSETTING;
    }

    /**
     * Drops any open dialog without restoring controls, then hides the toolbar drawer if it is
     * VISIBLE, either by a fade that is not already running or by making it INVISIBLE at once.
     */
    @Override
    public void hideToolBar(boolean isAnimOn){
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "hideToolBar enter:" + mToolbarHideAnimationInProgress);
            Log.d(TAG, "hideToolBar enter:" + mCustomSlidingDrawer.getVisibility());
        }
        closePopupDialog(false, false);
        if(mCustomSlidingDrawer.getVisibility() == View.VISIBLE){
            if(isAnimOn){
                if(!mToolbarHideAnimationInProgress) {
                    mToolbarHideAnimationInProgress = true;
                    Animation anim = DialogUtils.setViewAnimationThumbFadeOut(mCustomSlidingDrawer, mMainContext);
                    anim.setAnimationListener(mToolbarAnimationFadeOutListener);
                }
            } else {
                mCustomSlidingDrawer.setVisibility(View.INVISIBLE);
            }
        }
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "hideToolBar exit");
    }

    /**
     * Counterpart of hideToolBar for showing the drawer; it does not touch dialogs.
     */
    public void showToolBar(boolean isAnimOn){
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "showToolBar enter:" + mToolbarShowAnimationInProgress);
            Log.d(TAG, "showToolBar enter:" + mCustomSlidingDrawer.getVisibility());
        }
        if(mCustomSlidingDrawer.getVisibility() != View.VISIBLE){
            if(isAnimOn){
                if(!mToolbarShowAnimationInProgress) {
                    mToolbarShowAnimationInProgress = true;
                    Animation anim = DialogUtils.setViewAnimationThumbFadeIn(mCustomSlidingDrawer, mMainContext);
                    anim.setAnimationListener(mToolbarAnimationFadeInListener);
                }
            } else {
                mCustomSlidingDrawer.setVisibility(View.VISIBLE);
            }
        }
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "showToolBar exit");
    }

    /**
     * Focus request from the capture cluster, forwarded to the handler as FOCUS.
     */
    @Override
    public void onStillCaptureFocus()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "onStillCaptureFocus");
        mMainHandler.sendEmptyMessage(CameraGlobalType.FOCUS);
    }

    @Override
    public void onStillCaptureUp()
    {
        if (CameraGlobalType.cameraDebug)
          Log.d(TAG, "onStillCaptureUp");
        mMainHandler.sendEmptyMessage(CameraGlobalType.ON_SCREEN_CAPTURE_UP);
    }

    /**
     * The flag is set before rightSetFadeOut, so dialog closes during recording restore only the
     * zoom bar.
     */
    @Override
    public void onVideoRecordingStarted()
    {
        if (CameraGlobalType.cameraDebug)
           Log.d(TAG, "onVideoRecordingStarted");
        mVideoCaptureInProgress = true;
        rightSetFadeOut();
        mMainHandler.sendEmptyMessage(CameraGlobalType.RECORD_START);
    }

    /**
     * The stopping flag stays set until the next updateThumbnail.
     */
    @Override
    public void onVideoRecordingStopped()
    {
        if (CameraGlobalType.cameraDebug)
           Log.d(TAG, "onVideoRecordingStopped");
        mVideoCaptureInProgress = false;
        mVideoCaptureStopping = true;
        mMainHandler.sendEmptyMessage(CameraGlobalType.RECORD_STOP);
    }

    @Override
    public boolean getRecordStopInProgress()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "getRecordStopInProgress:" + mVideoCaptureStopping);
        return mVideoCaptureStopping;
    }

    @Override
    public void hideCaptureCluster() {
        ((CaptureCluster) findViewById(R.id.capture_cluster)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCaptureCluster()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "showCaptureCluster()");
        ((CaptureCluster) findViewById(R.id.capture_cluster)).setVisibility(View.VISIBLE);
    }

    @Override
    public void setCaptureClusterCameraMode(int mode) {
        CaptureCluster captureCluster = (CaptureCluster) findViewById(R.id.capture_cluster);
        if (captureCluster != null)
            captureCluster.setCameraMode(mode);
    }

    /**
     * Completes the auto-timer pick that notifyItemClicked left open: the dialog closes at once
     * and the controls are restored.
     */
    @Override
    public void onAutoTimerItemSelected() {
        closePopupDialog(false,true);
        mStatus = NOSETTING;
    }

    /**
     * A cancelled pick keeps the modes dialog as the status.
     */
    @Override
    public void onAutoTimerItemCanceled() {
        mStatus = MODE;
    }

    @Override
    public boolean getToolbarOpenState() {
        return !mSlidingDrawerClosed;
    }

    /**
     * Clears the tints that updateButtons put on the collected scene and flash drawables, then
     * empties the list; updateButtons creates the list, so it must have run at least once.
     */
    @Override
    public void resetFilter() {
        for(Drawable draw:mFilteredResources)
        {
            Log.v(TAG,"Drawbles"+draw);
            if(draw != null)
              draw.clearColorFilter();
        }
        mFilteredResources.clear();
    }
}
