package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.motorola.camera.CamcorderProfileMotExt;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.VideoHdrSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.IndicatorTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Draws the quick setting icons that show the currently active options
 * (flash, HDR, panorama, timer, night mode), plus a spinner while HDR or
 * night mode captures are queued.
 */
public class SettingIndicator extends iGlComponent implements Notifier.Listener {

    private static final String TAG = SettingIndicator.class.getSimpleName();

    private static final float PADDING = 8.0f;
    private static final float TEX_PADDING = 8.0f;
    private static final int NOT_SET = -1;

    public static final int MAX_ICONS_SUPPORTED = 3;

    private static final long FADE_DURATION = 300;
    private static final long SPINNER_DURATION = 500;
    private static final int FADE_ANIM = 1;
    private static final int SPINNER_ANIM = 2;

    private float mPadding;
    private float mTexPadding;

    private ResourceTexture mSpinnerTex;
    private IndicatorTexture mTexture;
    private boolean mAllowSpinner = true;
    private boolean mInAutoNightMode = false;
    private boolean mIconsVisible = false;
    private final ArrayList<Integer> mIconsList =
            new ArrayList<Integer>(MAX_ICONS_SUPPORTED);
    private int mCaptureCount;
    private int mNightModeThld;     // lux threshold for engaging auto night mode
    private boolean mRecording = false;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    private final int[] mIconRes = new int[MAX_ICONS_SUPPORTED];

    /**
     * Constructor.
     *
     * @param manager used to access this and other texture objects.
     * @param renderer Renderer object.
     */
    protected SettingIndicator(iTextureManager manager, iRenderer renderer) {
        super(manager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean loadTextures() {
        // The threshold listener is registered here, earlier than the lux and queue listeners, and
        // all three are removed in unloadTextures.
        mNightModeThld = NOT_SET;

        Notifier.getInstance().addListener(Notifier.TYPE.ENV_NIGHT_MODE_THLD, this);
        
        return false;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mPadding = PADDING * mRenderer.getSurfaceDensity();
        mTexPadding = TEX_PADDING * mRenderer.getSurfaceDensity();

        mSpinnerTex = new ResourceTexture(mRenderer);
        mSpinnerTex.setResource(Sprites.SPINNER_WHITE_16);
        mSpinnerTex.loadTexture();
        mSpinnerTex.setVisibility(false);
        mSpinnerTex.setRotation(mOrientation, 0, 0, 1);
        mSpinnerTex.setPostTranslation(getSpinnerPosition());

        mTexture = new IndicatorTexture(mRenderer);
        mTexture.loadTexture();
        mTexture.setVisibility(false);
        mTexture.setDisplayOrientation(mOrientation);
        mTexture.setPreRotation(mOrientation, 0, 0, 1);

        mRecording = false;

        mCaptureCount = 0;
        Notifier.getInstance().addListener(Notifier.TYPE.CAPTURE_QUEUE, this);
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_LUX_INTPART, this);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_NIGHT_MODE_THLD, this);
        // Nothing else to release or unregister if the deferred load never ran.
        if (!isTexInitialized()) return;

        Notifier.getInstance().removeListener(Notifier.TYPE.CAPTURE_QUEUE, this);
        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_LUX_INTPART, this);

        mTexture.unloadTexture();
        mSpinnerTex.unloadTexture();
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewProjection, float[] modelView, float[] waterfall) {
        /* always update animations */
        mAnimationTracker.animationUpdate(viewProjection);
        // draw only while one of the textures is visible
        return (!mTexture.mVisible ? mSpinnerTex.mVisible : true);
    }

    @Override
    public synchronized void onDraw(float[] viewProjection, float[] modelView, float[] waterfall) {
        // Draw the textures in the requested order
        mTexture.draw(viewProjection, waterfall);
        mSpinnerTex.draw(viewProjection, waterfall);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize size) {
        mTexture.setPostTranslation(getPosition());
        mSpinnerTex.setPostTranslation(getSpinnerPosition());
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch(state) {
        //The icon needs to be hidden any time Preview is not shown,
        //making sure it is hidden. Also, the night mode
        //is reset on camera switch so always hide it on camera switch.
        case IDLE:
            mAllowSpinner = true;
            mIconsVisible = true;
            updateIcons();
            updateSpinner();
            break;
        case CLOSE:
        case ERROR:
        case EXIT:
            // Hidden immediately, with no fade, and only once textures exist, since this state can
            // be entered before loadTexturesDeferred ran.
            if (isTexInitialized()) {
                synchronized (this) {
                    mIconsVisible = false;
                    mIconsList.clear();
                    mRecording = false;
                    mTexture.setVisibility(false);
                    mRenderer.requestRenderSurface();
                }
            }
            break;
        case SS_PRE_KPI:
            mIconsVisible = false;
            updateIcons();
            break;
        case SWITCH_CAMERA_CLOSE:
            //Clear night mode on camera switch, then hide the icons.
            mNightModeThld = NOT_SET;
            mInAutoNightMode = false;
        // SWITCH_CAMERA_CLOSE falls through on purpose so the icons are hidden after the night
        // mode reset.
        case DRAG_GALLERY:
        case BOUNCE_SETTING_TAB:
        case BOUNCE_GALLERY_TAB:
        case ALWAYS_AWARE_OVERLAY:
        case MS_CHECK_PRECONDITIONS:
        case SETTINGS_DRAG_OPENING_START:
        case CAPTURE_TIMER:
        case PANO_WAIT_FOR_MEMORY:
            //Hide it for the situations listed above
            //where the settings indicator might be shown previously.
            mIconsVisible = false;
            updateIcons();
            break;
        case VID_WAIT_FOR_MEMORY:
            // show the icons; while recording, the flash/HDR icon
            // is changed to the corresponding icons for video recording
            synchronized(this) {
                mRecording = true;
                mIconsVisible = true;
                updateIcons();
            }
            break;
        case VID_STOP_CAPTURE:
            synchronized (this) {
                mRecording = false;
                mIconsVisible = false;
                updateIcons();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
        case IDLE:
            // Leaving IDLE blocks the spinner even while captures are still queued.
            mAllowSpinner = false;
            updateSpinner();
            break;
        default:
            break;
        }
    }

    @Override
    public synchronized void onRotate(int orientation) {
        super.onRotate(orientation);
        if (isTexInitialized()) {
            mTexture.setDisplayOrientation(orientation);
            //Need to make sure the icon is rotated via setPreRotation
            //Otherwise, icon will not rotate with postTranslation.
            mTexture.setPreRotation(orientation, 0, 0, 1);
            mTexture.setPostTranslation(getPosition());

            mSpinnerTex.setDisplayOrientation(orientation);
            mSpinnerTex.setRotation(orientation, 0, 0, 1);
            mSpinnerTex.setPostTranslation(getSpinnerPosition());
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object value) {
        switch (type) {
        case ENV_NIGHT_MODE_THLD:
            mNightModeThld = (Integer) value;
            break;

        case ENV_LUX_INTPART:
            final int lux = (Integer) value;
            boolean updateNightIcon = false;

            // The threshold works as a toggle: at or below it auto night mode turns on, above it
            // it turns off. With a threshold of 10, lux 10 enters and lux 11 leaves. While the
            // threshold is still NOT_SET (-1), any lux of 0 or more never enters, and leaves if
            // already in.
            if (mInAutoNightMode && lux > mNightModeThld) {
                updateNightIcon = true;
            } else if (!mInAutoNightMode && lux <= mNightModeThld) {
                updateNightIcon = true;
            }

            if (updateNightIcon) {
                // Icons are rebuilt only on an actual change of state, not on every lux report.
                mInAutoNightMode = !mInAutoNightMode;

                updateIcons();
            }
            break;

        case CAPTURE_QUEUE:
            mCaptureCount = (Integer) value;
            updateSpinner();
            break;

        default:
            break;
        }
    }

    /**
     * update the visibility of the spinner texture
     */
    protected void updateSpinner() {
        if (!isTexInitialized()) return;
        final boolean inHdr = "on".equals(CameraApp.getInstance().getSettings()
                .getHdrSetting().getValue());
        // The spinner shows only with HDR or auto night mode active, IDLE allowing it, and at
        // least one queued capture.
        final boolean show = (inHdr || mInAutoNightMode) && mAllowSpinner && mCaptureCount > 0;

        mSpinnerTex.setVisibility(show);

        // The icon position depends on spinner visibility, so it is recomputed after the
        // visibility changes.
        mTexture.setPostTranslation(getPosition());

        // stop and start the spinner animation as need be
        animateSpinner(mSpinnerTex.mVisible);
    }

    /**
     * Returns an empty size while the icon texture is hidden, even if the spinner is showing.
     * Otherwise it is the icon size, plus spinner width and tex padding when the spinner is
     * visible.
     */
    PointF getTextureSize() {
        if (!isTexInitialized() || !mTexture.isVisible())
            return new PointF();

        PointF layoutSize = mSpinnerTex.getLayoutSize();
        PointF ret;

        // calculate the layout size according to which textures are visible
        if (mSpinnerTex.mVisible)
            ret = new PointF(layoutSize.x, layoutSize.y);
        else
            ret = new PointF();
        if (mSpinnerTex.mVisible)
            ret.offset(mTexPadding, 0);
        // Spinner width and icon width add up, while the heights add as well, because a single
        // offset is applied to both.
        ret.offset(mTexture.getWidth(), mTexture.getHeight());

        return ret;
    }

    /**
     * returns the size of the recording counter texture
     */
    protected PointF getCounterSize() {
        RecordingCounter counterTex = ((RecordingCounter)mTextureManager.
                getComponent(TextureManager.DrawOrder.RECORDING_COUNTER));
        return counterTex.getCounterSize();
    }

    /**
     * returns the current position of the icon to use
     */
    protected synchronized Vector3F getPosition() {
        PointF counterSize = getCounterSize();
        PointF layoutSize = mSpinnerTex.getLayoutSize();
        final Vector3F pos = new Vector3F();

        // Get the starting position x, y position.
        final float xInitPos = -mViewSize.width / 2.0f;
        final float yInitPos = mViewSize.height / 2.0f;

        // figure out how much to add to x, y INITIAL POSITION to get current position
        // this is with respect to the SURFACE orientation
        float xPos = mTexture.getWidth() / 2.0f + mPadding;
        // The icons sit to the right of the spinner when it is shown. With density 2 (padding 16
        // and tex padding 16), icon width 100 and spinner width 40, xPos = 50 + 16 + 40 + 16 =
        // 122.
        if (mSpinnerTex.mVisible) {
            xPos += layoutSize.x + mTexPadding;
        }
        float yPos = counterSize.y / 2.0f + mPadding;

        switch (mOrientation) {
        case 180:
        case 0:
            pos.set(xInitPos + xPos, yInitPos - yPos, 0);
            break;
        case 90:
        case 270:
            // counterSize is width and height of the text in portrait, swap width and height
            pos.set(xInitPos + yPos, yInitPos - xPos, 0);
            break;
        }

        return pos;
    }

    /**
     * returns the current position of the spinner to use
     */
    protected synchronized Vector3F getSpinnerPosition() {
        PointF counterSize = getCounterSize();
        PointF layoutSize = mSpinnerTex.getLayoutSize();
        final Vector3F pos = new Vector3F();

        // Get the starting position x, y position.
        final float xInitPos = -mViewSize.width / 2.0f;
        final float yInitPos = mViewSize.height / 2.0f;

        // figure out how much to add to x, y INITIAL POSITION to get current position
        // this is with respect to the SURFACE orientation
        float xPos = layoutSize.x / 2.0f + mPadding;
        float yPos = counterSize.y / 2.0f + mPadding;

        pos.set(xInitPos, yInitPos, 0);

        // Same swap as getPosition: in 90 and 270 the horizontal and vertical offsets trade
        // places.
        if (mOrientation == 0 || mOrientation == 180) {
            pos.add(xPos, -yPos, 0);
        } else {
            pos.add(yPos, -xPos, 0);
        }

        return pos;
    }

    /**
     * updates the icons and their visibility, based on the this.mIconsVisible,
     * this.mRecording, this.mInAutoNightMode and camera settings
     */
    private synchronized void updateIcons() {
        if (!isTexInitialized()) return;

        // While a hide is needed and icons are showing, the list is left as is so the fading
        // texture keeps its current icons. The rebuild happens on the next visible update.
        if (!mIconsVisible && !mIconsList.isEmpty() && mTexture.isVisible()) {
            animateHide();
            return;
        }

        final AppSettings settings = CameraApp.getInstance().getSettings();
        final FlashSetting flashSetting = settings.getFlashSetting();
        final HdrSetting hdrSetting = settings.getHdrSetting();
        final int timerDelay = settings.getTimerSetting().getValue().intValue();
        final boolean panorama = settings.getPanoramaSetting().getValue().booleanValue();
        final boolean torch = Camera.Parameters.FLASH_MODE_TORCH.equals(flashSetting.getValue());
        final boolean flash = torch || Camera.Parameters.FLASH_MODE_ON.equals(flashSetting.getValue());
        final boolean hdr = "on".equals(hdrSetting.getValue());
        final boolean videoServiceMode = settings.getCaptureIntentSetting().isVideoServiceMode();
        final boolean night = "on".equals(settings.getNightModeSetting().getValue());
        // Auto night mode never shows together with HDR or with flash set to on, torch or auto. A
        // night mode setting of "on" shows regardless.
        final boolean autoNight = !night && mInAutoNightMode && !hdr && !flash
                && !Camera.Parameters.FLASH_MODE_AUTO.equals(flashSetting.getValue());
        final boolean nightMode = night || autoNight ? true : false;

        mIconsList.clear();

        //While recording, show only one icon: flash (on/torch) or HDR.
        if(mRecording){
            // While recording, flash (on or torch) takes precedence over HDR, and only one icon is
            // shown.
            if(flash){
                mIconsList.add(Sprites.IC_STATUS_FLASH_ON);
            }else if(hdr && isVideoHdrSupported()){
                mIconsList.add(Sprites.IC_STATUS_HDR_ON);
            }
        }
        else{
            // Panorama replaces the flash icon and suppresses every other icon below.
            if(panorama){
                mIconsList.add(Sprites.IC_STATUS_PANORAMA_ON);
            } else if(flash){
                mIconsList.add(Sprites.IC_STATUS_FLASH_ON);
            }

            if(!panorama){
                // In video service mode the HDR icon needs video HDR support for the current
                // profile.
                if(hdr && (!videoServiceMode || isVideoHdrSupported())){
                    mIconsList.add(Sprites.IC_STATUS_HDR_ON);
                }

                if (timerDelay == 3) {
                    mIconsList.add(Sprites.IC_STATUS_TIMER_3S);
                } else if (timerDelay == 10) {
                    mIconsList.add(Sprites.IC_STATUS_TIMER_10S);
                }

                if (nightMode) {
                    mIconsList.add(Sprites.IC_STATUS_LOW_LIGHT);
                }
            }
        }

        // Unused slots stay INVALID_RES so the texture can tell them from real resources. mIconRes
        // holds at most MAX_ICONS_SUPPORTED entries.
        Arrays.fill(mIconRes, ResourceTexture.INVALID_RES);
        if (!mIconsList.isEmpty()) {
            for(int i = 0; i < mIconsList.size() && i < mIconRes.length; i++) {
                mIconRes[i] = mIconsList.get(i).intValue();
            }

            mTexture.setIcons(mIconRes);
            mTexture.setPostTranslation(getPosition());

            // A non-1 alpha means a fade is in progress, so a new show also reverses a fade-out
            // that is still running.
            if ((!mTexture.isVisible() || mTexture.getAlpha() != 1.0f) && mIconsVisible) {
                animateShow();
            }
        } else if (mTexture.isVisible()) {
            // hide the icon
            mTexture.setIcons(mIconRes);
            mTexture.setPostTranslation(getPosition());
            animateHide();
        }
    }

    private boolean isVideoHdrSupported() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final ShotType shotType = settings.getVideoModeSetting().getValue();
        boolean videoHdrSupported = false;

        // Only VIDEO and VIDEO_ULTRA_HD shot types can report video HDR support; any other type
        // gives false.
        if (ShotType.VIDEO.equals(shotType) || ShotType.VIDEO_ULTRA_HD.equals(shotType)) {
            VideoHdrSetting videoHdrSetting = settings.getVideoHdrSetting();
            int cameraFacing = settings.getCameraFacingSetting().getValue().intValue();
            // Defaults to -1 when the capture intent carries no video quality extra.
            int videoQuality = settings.getCaptureIntentSetting().getExtras().getInt(
                    MediaStore.EXTRA_VIDEO_QUALITY, -1);
            PreviewSize slowMotionPreviewSize = settings.getSlowMotionSetting().getVideoSize();
            int suggestedProfile = settings.getVideoProfileSetting().getSuggestedProfile(cameraFacing,
                    videoQuality, shotType, slowMotionPreviewSize);
            CamcorderProfileMotExt profile;
            // The profile is looked up on the camera matching the current facing setting.
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing) {
                profile = new CamcorderProfileMotExt(
                        CameraApp.getInstance().getFrontCameraId(), suggestedProfile);
            } else {
                profile = new CamcorderProfileMotExt(
                        CameraApp.getInstance().getBackCameraId(), suggestedProfile);
            }
            PreviewSize videoPreviewSize = profile.getResolution();
            videoHdrSupported = videoHdrSetting.supports(videoPreviewSize);
        }

        return videoHdrSupported;
    }

    /**
     * Triggers the show animation for the icons
     */
    private void animateShow() {
        // Cancelling first makes a new fade replace any fade still running instead of both driving
        // the alpha.
        mAnimationTracker.cancelAnimation(FADE_ANIM);

        final FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only at the start so the fade begins from alpha 0.
                if (mTexture != null)
                    mTexture.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(SettingIndicator.this);
            }
        }, FADE_DURATION, 0.0f, 1.0f, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, FADE_ANIM);
        // Renders continuously while the fade runs, then switches back to on-demand rendering in
        // onAnimationEnd.
        mRenderer.requestRenderContinuesly(SettingIndicator.this);
    }

    /**
     * Triggers the hide animation for the icons
     */
    private void animateHide() {
        mAnimationTracker.cancelAnimation(FADE_ANIM);

        final FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is cleared only at the end so the fade-out stays visible while it
                // runs.
                if (mTexture != null)
                    mTexture.setVisibility(false);
                mRenderer.requestRenderWhenDirty(SettingIndicator.this);
            }
        }, FADE_DURATION, 1.0f, 0.0f, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, FADE_ANIM);
        mRenderer.requestRenderContinuesly(SettingIndicator.this);
    }

    /**
     * Triggers the rotation animation for the spinner
     *
     * @param showSpinner true to start the animation, false to simply stop it
     */
    private void animateSpinner(boolean showSpinner) {
        // Always cancelled first, so repeated calls never stack spinner rotations, and a false
        // argument just stops it.
        mAnimationTracker.cancelAnimation(SPINNER_ANIM);

        if (!showSpinner)
            return;

        // repeat count INFINITE keeps the spinner rotating until cancelled
        final RotateAnimation anim = new RotateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mSpinnerTex != null)
                    mSpinnerTex.setVisibility(true);
            }
        }, SPINNER_DURATION, 0.0f, 360.0f, Animation.RepeatMode.RESTART, Animation.INFINITE);
        anim.startAnimation(mSpinnerTex, mOrientation);
        mAnimationTracker.addAnimation(anim, SPINNER_ANIM);
    }
}
