package com.motorola.camera.ui.v3.widgets.gl;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

/**
 * Implements the record button control in the v3 release. The record button
 * offers a single control point to either capture a video or (if already recording)
 * end the capture. The button resources change depending on recording state.
 *
 */
public class RecordButton extends Button {
    private static final String TAG = RecordButton.class.getSimpleName();

    /** The button is padded from the sides of the space it relocates itself to by this much in dp */
    private static final float PADDING = 16;
    /** Stores delta between view height and UI height to use as offset */
    private float mTsbOffset;
    /** Is this application running as an Image Capture Service? */
    private boolean mIsImageServiceMode = false;
    /**
     * Constructor.
     *
     * @param textureManager The graphics thread texture manager
     *@param renderer GL renderer service
     */
    public RecordButton(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer, Sprites.BTN_RECORD, Sprites.BTN_RECORD_PRESSED);
        setFadeOnCollision(true);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void doLoadTexturesDeferred() {
        CameraApp app = CameraApp.getInstance();
        mTsbOffset = app.hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;

        // check if the app is running as an Image Capture Service
        mIsImageServiceMode = app.getSettings().getCaptureIntentSetting().isImageServiceMode();
        super.doLoadTexturesDeferred();
        // The button starts hidden and is shown only by a state change.
        hide();
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case PANO_START_PREVIEW:
                // don't show this button if running as an Image Capture Service
                if (mIsImageServiceMode) {
                    hide();
                } else {
                    setRecordRes(getVideoMode());
                    show();
                    // Visible during panorama preview, but clicks stay off until IDLE turns them
                    // back on.
                    disableClick();
                }
                break;
            case VID_PRE_STOP_PREVIEW:
            case PANO_INIT:
                // These states show the stop resources while the button stays visible.
                setStopRes();
                break;
            case IDLE:
                // don't show this button if running as an Image Capture Service
                if (mIsImageServiceMode) {
                    hide();
                } else {
                    setRecordRes(getVideoMode());
                    animateShow();
                    enableClick();
                }
                break;
            case CLOSE:
                // A null mode falls through to the default record resources, the same pair the
                // constructor uses.
                setRecordRes(null);
                break;
            case DRAG_GALLERY:
            case IDLE_FOLIO:
                hide();
                break;
            case ALWAYS_AWARE:
            case ALWAYS_AWARE_OVERLAY:
            case ERROR:
            case FIRST_USE:
            case SWITCH_CAMERA_CLOSE:
            case VID_STOP_CAPTURE:
            case SETTINGS_OPENING:
            case SETTINGS_DRAG_OPENING_START:
            case MS_CHECK_PRECONDITIONS:
            case SS_PRE_KPI:
            case CAPTURE_TIMER:
                animateHide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case INIT_START_PREVIEW:
                // don't show this button if running as an Image Capture Service
                if (!mIsImageServiceMode) {
                    CameraApp app = CameraApp.getInstance();
                    // The button stays hidden while the folio setting is on, matching the hide on
                    // IDLE_FOLIO.
                    if (!app.getSettings().getFolioSetting().getValue()) {
                        show();
                    }
                }
                break;
            case FIRST_USE:
                // don't show this button if running as an Image Capture Service
                if (!mIsImageServiceMode) {
                    animateShow();
                }
                break;
            case PANO_CAPTURE:
                animateHide();
                break;
            default:
                break;
        }
    }

    /**
     * Computes the position of the button in the bottom right corner of the view.
     *
     * @return The 3D offset of the record button, padded from the view edges and the soft nav bar.
     */
    @Override
    protected Vector3F getPosition() {
        Vector3F recordButtonPosition = new Vector3F();
        if (null != mTexture && null != mViewSize) {
            float bw = mTexture.getLayoutSize().x / 2.0f;
            float bh = mTexture.getLayoutSize().y / 2.0f;
            float offset = PADDING * mRenderer.getSurfaceDensity();
            // Coordinates are centred on the view, so x runs to +width/2 at the right and the
            // bottom edge sits at -height/2. Example: view 1080x1920, layout 200x200, density 3
            // and no nav bar give offset 48, x = 540-100-48 = 392 and y = -960+100+48 = -812.
            float offsetX = mViewSize.width / 2.0f - bw - offset;
            float offsetY = (-mViewSize.height / 2.0f) + bh + offset + mTsbOffset;
            recordButtonPosition.set(offsetX, offsetY, 0);

            if (Util.VERBOSE) {
                Log.v(TAG, "getPosition:" + recordButtonPosition + " tsbOffset:" + mTsbOffset);
            }

            return recordButtonPosition;
        }

        // Until both the texture and the view size are set, this is a zero vector, which places
        // the button at the view centre.
        return recordButtonPosition; // return zero if not initialized yet
    }

    @Override
    protected Event getButtonEvent() {
        return new Event(Event.ACTION.VIDEO_CAPTURE, null);
    }

    private ShotType getVideoMode() {
        return CameraApp.getInstance().getSettings().getVideoModeSetting().getValue();
    }

    private void setRecordRes(ShotType videoMode) {
        if (ShotType.VIDEO_SLOW_MOTION.equals(videoMode)) {
            setButtonResources(Sprites.BTN_SLO_MO_RECORD, Sprites.BTN_SLO_MO_RECORD_PRESSED);
        } else if (ShotType.VIDEO_ULTRA_HD.equals(videoMode)) {
            setButtonResources(Sprites.BTN_4K_RECORD, Sprites.BTN_4K_RECORD_PRESSED);
        } else {
            setButtonResources(Sprites.BTN_RECORD, Sprites.BTN_RECORD_PRESSED);
        }
    }

    private void setStopRes() {
        setButtonResources(Sprites.BTN_STOP, Sprites.BTN_STOP_PRESSED);
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;

        // The nav bar offset is refreshed before the base class handles the new view size, so that
        // handling sees the current value.
        super.onSurfaceChanged(viewSize);
    }
}
