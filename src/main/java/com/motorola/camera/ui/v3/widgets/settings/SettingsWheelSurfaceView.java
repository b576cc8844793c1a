/*
 * Renders and drives the camera's settings wheel as a GL component: a ring of setting buttons that
 * slides on and off screen and spins to scroll. Camera state entries arrive in onCameraStateEntry
 * and do the work there: init builds the button list, loadTexturesDeferred sizes the WheelTexture
 * from however many buttons exist by then, the SETTINGS_* states show, hide, drag, spin or tap the
 * wheel, and CLOSE or ERROR tear it down. Three DragBehavior instances turn finger deltas into
 * either a clamped translation between the off-screen and on-screen positions or a clamped
 * rotation. Setting refreshes and completion events are posted to one Handler, and finished
 * animations report back by dispatching Event actions to the renderer.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Event.ACTION;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ISettingChangeListener;
import com.motorola.camera.ui.v3.widgets.gl.CameraPreview;
import com.motorola.camera.ui.v3.widgets.gl.DragBehavior;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.WheelTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.WheelTexture.ButtonData;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory.POSITION;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory.TYPE;
import com.motorola.camera.ui.v3.widgets.settings.SettingsWheelButton.IconData;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens only to storage setting changes, which start registers; changed keys wait in
 * mSettingChangedList until updateSettings consumes them.
 */
public class SettingsWheelSurfaceView extends iGlComponent
        implements ISettingChangeListener<String> {

    private static final String TAG = SettingsWheelSurfaceView.class.getSimpleName();

    /**
     * Drag factor passed to WheelTexture.animateSpin together with the fling velocity.
     */
    private static final float WHEEL_INERTIA_DRAG = 0.0005F;
    /**
     * Bounds for the speed of show and hide animations started from a drag release; e.g. a release
     * value of -3.1 becomes 2.0 and one of 0.2 becomes 0.5.
     */
    private static final float WHEEL_ANIMATION_MAX_VELOCITY = 2.0F;
    private static final float WHEEL_ANIMATION_MIN_VELOCITY = 0.5F;
    /**
     * Upper end of the allowed wheel rotation; the lower end is
     * WheelTexture.getMaxWheelRotation(), so valid rotations lie in [max, 0].
     */
    private static final float WHEEL_MIN_DEGREE_ROTATION = 0;

    /** Token for delayed bounce animation */
    private static final Object FIRST_TIME_TOKEN = new Object();

    /**
     * Set when a drag opens the wheel while the first-time usage flag is on; consumed on
     * SETTINGS_OPENED to play the rotate bounce once, and cleared on IDLE.
     */
    private boolean mAnimFirstTime;
    /**
     * True from scheduling the first-time rotate bounce until it ends or is cancelled, so
     * cancelRotateBounce knows there is something to stop.
     */
    private boolean mFirstTimeBounceRunning;
    /**
     * While true, each spin step asks the texture whether the first-time rotation has been
     * reached; cleared after the first success.
     */
    private boolean mCheckFirstTimeDragSpin;

    /**
     * Every configured button, filtered ones included; only unfiltered ones get a slot on the
     * wheel or receive taps. Emptied by stop and filled by init.
     */
    private ArrayList<SettingsWheelButton> mSettingsButtonList =
            new ArrayList<SettingsWheelButton>();

    private WheelTexture mWheelTexture;

    /**
     * Created without a Looper argument, so posted work runs on the looper of the thread that
     * constructed this view.
     */
    private Handler mMessageHandler = new Handler();

    /**
     * Last orientation in degrees; the drag code handles 0, 90, 180 and 270. Volatile so a value
     * written in onRotate is seen by reads on other threads.
     */
    private volatile int mOrientation;

    /**
     * Moves from UNINITIALIZED to INITIALIZED in loadTexturesDeferred; FIRST_DRAW triggers a
     * one-off FBO pass in onDrawFbo that ends in DONE.
     */
    private volatile LoadState mLoadState = LoadState.UNINITIALIZED;

    /**
     * Deduplicated keys from onChange; when non-empty, updateSettings refreshes only the matching
     * buttons, otherwise it refreshes every button.
     */
    private ArrayList<AppSettings.SETTING> mSettingChangedList =
            new ArrayList<AppSettings.SETTING>();

    /**
     * Drag that pulls the wheel in: it starts parked at the off-screen position and made visible,
     * and on release it either finishes opening or slides back out.
     */
    private WheelDragBehavior mDragOpen = new WheelDragBehavior() {
        @Override public void onDragStart(PointF origin) {
            super.onDragStart(origin);
            mWheelTexture.setPostTranslation(mOffPos);
            show();
        }

        @Override public void onDragEnd(float value) {

            // Opens if the wheel travelled more than a third of the full distance; e.g. with
            // travel 3, a release 1.2 from the off position opens and 0.9 closes. Speed is
            // abs(value) clamped to [0.5, 2.0].
            if (mOffPos.distance(mWheelTexture.getPostTranslation()) > (mMaxDistance / 3)) {
                animateShow(Math.max(WHEEL_ANIMATION_MIN_VELOCITY,
                        Math.min(Math.abs(value), WHEEL_ANIMATION_MAX_VELOCITY)));
            }
            else {
                animateHide(Math.max(WHEEL_ANIMATION_MIN_VELOCITY,
                        Math.min(Math.abs(value), WHEEL_ANIMATION_MAX_VELOCITY)));
            }
        }
    };

    /**
     * Mirror of mDragOpen for pushing the wheel away: it starts at the on-screen position and
     * hides only after moving more than a third of the travel, otherwise it springs back open.
     */
    private WheelDragBehavior mDragClose = new WheelDragBehavior() {
        @Override public void onDragStart(PointF origin) {
            super.onDragStart(origin);
            mWheelTexture.setPostTranslation(mOnPos);
        }

        @Override public void onDragEnd(float value) {
           
            if (mOnPos.distance(mWheelTexture.getPostTranslation()) > (mMaxDistance / 3)) {
                animateHide(Math.max(WHEEL_ANIMATION_MIN_VELOCITY,
                        Math.min(Math.abs(value), WHEEL_ANIMATION_MAX_VELOCITY)));
            }
            else {
                animateShow(Math.max(WHEEL_ANIMATION_MIN_VELOCITY,
                        Math.min(Math.abs(value), WHEEL_ANIMATION_MAX_VELOCITY)));
            }
        }

    };

    /**
     * Drag that turns the wheel to scroll its buttons, keeping the rotation within
     * [getMaxWheelRotation(), 0].
     */
    private DragBehavior mDragSpin = new DragBehavior() {
        @Override public void onDragEnd(float value) {
            // A release speed above 0.05 becomes an inertia spin whose end posts
            // DRAG_SPIN_COMPLETE; a slower release posts the same event right away.
            if (Math.abs(value) > 0.05) {
                animateSpin(value);
            }
            else {
                mMessageHandler.post(new Runnable() {
                    @Override public void run() {
                        mRenderer.dispatchEvent(new Event(ACTION.DRAG_SPIN_COMPLETE));
                    }
                });
            }
        }

        @Override public float onDragDesense(float delta) {
            // Divides the pixel delta by twice the display density, e.g. 60 px at density 3 gives
            // 10 degrees; the sign is flipped at 0 and 90 degrees and kept at 180 and 270.
            float newVal = (delta / (CameraApp.getInstance().getResources()
                    .getDisplayMetrics().density * 2));
            return (mOrientation == 0 || mOrientation == 90) ? -newVal : newVal;
        }

        @Override public void onDragApplyValue(float degree) {

            // Keep the rotation between the max wheel rotation and 0,
            // glowing on the side that is overshot.
            float degreeLimit = mWheelTexture.getWheelRotation().mRot + degree;
            float maxRotation = mWheelTexture.getMaxWheelRotation();

            // Overshoot past either limit is clamped and shown as glow on that side. Glow strength
            // is overshoot divided by 5% of the screen size along the drag (height at 90 or 270,
            // width otherwise), capped at 1; e.g. width 1080 gives 54, so 27 degrees past the
            // limit gives 0.5.
            if (degreeLimit < maxRotation) {
                float dimension = (mOrientation != 0 && mOrientation != 180)
                        ? mViewSize.height : mViewSize.width;
                mWheelTexture.showWheelGlow(
                        true, false, Math.min((maxRotation - degreeLimit) / (dimension * 0.05f), 1.0f));
                degreeLimit = maxRotation;
            }
            else if (degreeLimit > WHEEL_MIN_DEGREE_ROTATION) {
                float dimension = (mOrientation != 0 && mOrientation != 180)
                        ? mViewSize.height : mViewSize.width;
                mWheelTexture.showWheelGlow(
                        true, true, Math.min((degreeLimit - WHEEL_MIN_DEGREE_ROTATION) / (dimension * 0.05f), 1.0f));
                degreeLimit = WHEEL_MIN_DEGREE_ROTATION;
            }
            else {
                mWheelTexture.showWheelGlow(false, false, 0f);
            }

            if (Util.VERBOSE) Log.v(TAG, "setting drag rotation: " + degreeLimit);
            mWheelTexture.setWheelRotation(new Rotation(degreeLimit, 0, 0, -1));

            // Clears the persisted first-time usage flag once the texture reports the first-time
            // rotation reached, then stops checking.
            if (mCheckFirstTimeDragSpin && mWheelTexture.checkFirstTimeRotation()) {
                CameraApp.getInstance().getSettings().getFirstTimeWheelUsageSetting().setValue
                                        (false);
                mCheckFirstTimeDragSpin = false;
            }
        }
    };

    public SettingsWheelSurfaceView(iTextureManager texManager, iRenderer renderer) {
        super(texManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Called on INIT_OPEN_CAMERA; it appends to the existing list, and stop is what empties it.
     */
    public void init() {

        if (Util.VERBOSE) Log.v(TAG, "init");

        initializeButtonList();

        if (Util.VERBOSE) Log.v(TAG, "init finished");
    }

    /**
     * Adds buttons in wheel order. HDR and flash are list buttons only when their feature config
     * string equals "list" (the default preference format is the fallback), toggles otherwise;
     * touch to focus is left out when the full DTFE UX feature is supported.
     */
    private void initializeButtonList() {

        Resources res = CameraApp.getInstance().getResources();
        final boolean isFlashList = "list".equals(FeatureConfig.getString(
            res.getString(R.string.feature_flash_list_or_toggle),
            res.getString(R.string.pref_camera_flash_setting_format_default)));

        final boolean isHDRList = "list".equals(FeatureConfig.getString(
                res.getString(R.string.feature_hdr_list_or_toggle),
                res.getString(R.string.pref_camera_hdr_setting_format_default)));

        mSettingsButtonList.add(new SettingsWheelButton(SETTING.HDR, isHDRList ? TYPE.LIST : TYPE.TOGGLE));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.FLASH, isFlashList ? TYPE.LIST : TYPE.TOGGLE));
        if (!CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL)) {
            mSettingsButtonList.add(new SettingsWheelButton(SETTING.TOUCH_TO_FOCUS, TYPE.TOGGLE));
        }
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.NIGHT_MODE, TYPE.TOGGLE));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.ISO, TYPE.LIST));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.VIDEO_MODE, TYPE.LIST));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.IMAGE_RATIO, TYPE.LIST));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.TIMER, TYPE.LIST));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.PANORAMA, TYPE.TOGGLE));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.STORAGE, TYPE.LIST));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.GEO_LOCATION, TYPE.TOGGLE));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.SHUTTER_TONE, TYPE.TOGGLE));
        mSettingsButtonList.add(new SettingsWheelButton(SETTING.QUICK_DRAW, TYPE.TOGGLE));
    }

    /**
     * Index of the first unfiltered button, or 0 when every button is filtered or the list is
     * empty; setWheelButtons uses it to pick the START segment.
     */
    private int getFirstValidButton() {

        for (SettingsWheelButton button : mSettingsButtonList) {
            if (!button.isFiltered()) {
                return mSettingsButtonList.indexOf(button);
            }
        }

        return 0;
    }

    /**
     * Index of the last unfiltered button, or 0 when none is; setWheelButtons uses it to pick the
     * END segment.
     */
    private int getLastValidButton() {

        for (int i = mSettingsButtonList.size() - 1; i >= 0; i--) {
            SettingsWheelButton button = mSettingsButtonList.get(i);
            if (!button.isFiltered()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Lays out the unfiltered buttons side by side around the ring, each one arc length past the
     * previous, starting from the factory's first-button rotation; filtered buttons take no slot.
     */
    private void setWheelButtons() {

        List<ButtonData> buttonList = new ArrayList<WheelTexture.ButtonData>();

        int firstValidButton = getFirstValidButton();
        int lastValidButton = getLastValidButton();

        float buttonRotationAngle = WheelButtonFactory.getFirstButtonRotation();
        float translationX = WheelButtonFactory.getPositionOffset();

        float iconPadding = WheelButtonFactory.DIMENSIONS.mOuterAngleArcLength;

        for (int i = 0; i < mSettingsButtonList.size(); i++) {

            SettingsWheelButton button = mSettingsButtonList.get(i);

            if (!button.isFiltered()) {

                // Each icon spans one arc length centered on its button angle; e.g. angle 30 with
                // arc 20 covers 20 to 40.
                IconData iconData = button.getButtonIconData(
                        WheelButtonFactory.DIMENSIONS.mInnerRadius,
                        WheelButtonFactory.DIMENSIONS.mOuterRadius,
                        buttonRotationAngle - (iconPadding / 2), iconPadding);

                // Segment shape depends on position, type and on state; when only one button is
                // unfiltered, first and last indices match and START wins because it is tested
                // first.
                ButtonData buttonData = new ButtonData(
                        new Vector3F(translationX, 0, 0),
                        buttonRotationAngle,
                        WheelButtonFactory.WHEEL_BUTTON.get(
                                i == firstValidButton ? POSITION.START :
                                    i == lastValidButton ? POSITION.END :POSITION.MID,
                                        button.getType(), iconData.mOn),
                        iconData.mResource, iconData.mPosition, iconData.mEnabled);

                buttonRotationAngle += iconPadding;

                buttonList.add(buttonData);
            }
        }

        mWheelTexture.setWheelButtons(buttonList);

        // After the new buttons are set, the current rotation is pulled back into
        // [getMaxWheelRotation(), 0].
        limitRotationToNewMaxRotation();
    }

    /** ---------------------- Start Lifecycle ----------------------- **/

    public void start() {

        if (Util.DEBUG) Log.d(TAG, "start called");

        // Only the storage setting is observed; its changes arrive in onChange.
        CameraApp.getInstance().getSettings().getStorageSetting().registerChangeListener(this);

        if (Util.DEBUG) Log.d(TAG, "start finished");
    }

    public void stop() {

        if (Util.DEBUG) Log.d(TAG, "stop called");

        // A null token removes every pending runnable, including a scheduled first-time bounce and
        // any queued updateSettings work.
        mMessageHandler.removeCallbacksAndMessages(null);

        if (Util.DEBUG) Log.d(TAG, "queue cleared");

        // Hold the wheel's draw lock while the button list is cleared
        if (mWheelTexture != null) {
            // mWheelTexture is null until loadTexturesDeferred runs, so no lock is taken before
            // then.
            mWheelTexture.mDrawLock.lock();
        }

        try {
            // The unlock sits in finally so an exception during the clear can't leave the draw
            // lock held.
            mSettingsButtonList.clear();
        } finally {
            if (mWheelTexture != null) {
                mWheelTexture.mDrawLock.unlock();
            }
        }

        // Pending keys are dropped, so the next refresh updates every button.
        mSettingChangedList.clear();
        if (Util.DEBUG) Log.d(TAG, "stop finished");
    }

    /** ---------------------- End Lifecycle ------------------------- **/

    @Override
    public void onChange(ISetting setting) {

        if (Util.DEBUG) Log.d(TAG, "setting changed:"
               + setting.toString());
        // Each key is stored once, so repeated changes to one setting refresh its button once.
        if(!mSettingChangedList.contains(setting.getKey())) {
            mSettingChangedList.add(setting.getKey());
        }
    }

    @Override
    public void onRotate(int rot) {

        // Stored even without a texture so loadTexturesDeferred can apply it later through
        // onRotate(mOrientation).
        mOrientation = rot;
        if (mWheelTexture != null) {
            mWheelTexture.onRotate(rot);

            // Share the new on/off screen positions with both drag behaviors
            Vector3F offScreenPos = mWheelTexture.getWheelOffScreenPosition();
            mDragClose.mOffPos = offScreenPos;
            mDragOpen.mOffPos = offScreenPos;
            Vector3F onScreenPos = mWheelTexture.getWheelOnScreenPosition();
            mDragClose.mOnPos = onScreenPos;
            mDragOpen.mOnPos = onScreenPos;
        }
    }

    @Override
    public boolean loadTexturesDeferred() {

        if (Util.DEBUG) Log.d(TAG, "loadTextures");

        // Sized from the current button count, so the list has to be filled before this runs.
        mWheelTexture = new WheelTexture(mRenderer, mSettingsButtonList.size());

        mWheelTexture.loadTexture();
        mWheelTexture.setVisibility(false);

        // Applies the stored orientation, registers for setting changes, then queues a full button
        // refresh; the state becomes INITIALIZED only after all three.
        onRotate(mOrientation);
        start();
        updateSettings();
        mLoadState = LoadState.INITIALIZED;

        return true;
    }

    @Override
    protected void unloadTextures() {
        // Nothing to release when the textures were never loaded.
        if (!isTexInitialized()) {
            return;
        }

        mWheelTexture.unloadTexture();
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case IDLE:
                // Drops a pending first-time bounce request when the camera returns to idle.
                mAnimFirstTime = false;
                break;

            case INIT_OPEN_CAMERA:
                init();
                break;

            case INIT_START_PREVIEW:
                // Changes seen before preview starts are discarded.
                mSettingChangedList.clear();
                break;

            case SWITCH_START_PREVIEW:
                // After a switch, clearing the pending keys makes updateSettings refresh every
                // button.
                mSettingChangedList.clear();
                updateSettings();
                break;

            case SETTINGS_OPENED_HELP:
            case DEBUG_UI:
                // Parks the wheel off screen and hides it; leaving these states animates it back
                // in through onCameraStateExit.
                mWheelTexture.setPostTranslation(mWheelTexture.getWheelOffScreenPosition());
                remove();
                break;

            case CLOSE:
            case ERROR:
                // Hides the wheel, then drops pending handler work and the buttons.
                remove();
                stop();
                break;

            case BOUNCE_SETTING_TAB:
                this.animateBounce();
                break;

            case SETTINGS_LIST_OPENED:
                // Rebuilds the layout from current button values without refreshing them.
                setWheelButtons();
                break;

            case SETTINGS_OPENED:
                // Open list dialogs are closed first; values are refreshed only if setting changes
                // are pending, and the layout is rebuilt either way.
                closeListDialogs();

                if (!mSettingChangedList.isEmpty()) {
                    updateSettings();
                }

                setWheelButtons();

                // The first open after a first-time drag plays the rotate bounce once.
                if (mAnimFirstTime) {
                    this.animateRotateBounce();
                    mAnimFirstTime = false;
                }
                break;

            case SETTINGS_OPENING:
                animateShow();
                break;

            case SETTINGS_CLOSED:
                animateHide();
                break;

            case SETTINGS_CHANGING_UPDATE_BUTTONS:
                updateSettings();
                break;

            case SETTINGS_CHANGING:
                // The tap location comes from the state's Bundle under "location"; taps while a
                // list is open take the same path.
                singleTap((PointF) ((Bundle) state.getStateData()).getParcelable("location"));
                break;

            case SETTINGS_LIST_OPENED_CHANGING:
                singleTap((PointF) ((Bundle) state.getStateData()).getParcelable("location"));
                break;

            case SETTINGS_DRAG_OPENING_START:
                // On first use the wheel starts at rotation 0 and spin checks are armed, then this
                // case falls through to apply the drag.
                if (CameraApp.getInstance().getSettings().getFirstTimeWheelUsageSetting().getValue()) {
                    mAnimFirstTime = true;
                    mCheckFirstTimeDragSpin = true;
                    // On first use, start the wheel from its initial rotation
                    mWheelTexture.setWheelRotation(new Rotation(0,0,0,-1));
                }
                //$FALL-THROUGH$
            case SETTINGS_DRAG_OPENING:
                mDragOpen.drag((Bundle) state.getStateData());
                break;

            case SETTINGS_DRAG_CLOSING_START:
            case SETTINGS_DRAG_CLOSING:
                mDragClose.drag((Bundle) state.getStateData());
                break;

            case SETTINGS_DRAG_SPIN:
                // A pending or running first-time bounce is cancelled so it doesn't compete with
                // the user's spin.
                cancelRotateBounce();

                // Same Bundle keys that WheelDragBehavior.drag reads.
                Bundle data = (Bundle) state.getStateData();
                mDragSpin.drag((PointF) data.getParcelable("origin"),
                        data.getFloat("delta_value"), data.getBoolean("enable"), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {

        // Returning from help or debug UI slides the wheel back in.
        switch (state) {
            case DEBUG_UI:
            case SETTINGS_OPENED_HELP:
                animateShow();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true while the wheel is visible or a first-draw pass is pending, so a hidden wheel
     * still gets its one FBO draw.
     */
    @Override
    public boolean onPreDraw(float[] viewThread, float[] viewMatrix, float[] hudProjectionMatrix) {
        /* starting wheel preDraw */
        if (mWheelTexture.mVisible) {
            // The origin view matrix from CameraPreview is used instead of the passed matrices, as
            // in onDrawFbo and onDraw.
            mWheelTexture.onPreDraw(CameraPreview.getViewMatrixOrigin(), hudProjectionMatrix);
        }

        /* finished wheel preDraw */
        return mWheelTexture.mVisible || (LoadState.FIRST_DRAW == mLoadState);
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] viewThread, float[] hudProjectionMatrix) {
        float[] ptViewMatrix = CameraPreview.getViewMatrixOrigin();
        // One-off pass: visibility is forced on for a single FBO draw and restored to hidden, then
        // the state becomes DONE so it never repeats.
        if (LoadState.FIRST_DRAW == mLoadState) {
            mWheelTexture.setVisibility(true);
            mWheelTexture.drawFbo(ptViewMatrix, hudProjectionMatrix);
            mWheelTexture.setVisibility(false);

            mLoadState = LoadState.DONE;
        }

        if (mWheelTexture.mVisible) {
            mWheelTexture.drawFbo(ptViewMatrix, hudProjectionMatrix);
        }
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] modelMatrix, float[] hudProjectionMatrix) {

        if (mWheelTexture.mVisible) {
            float[] ptViewMatrix = CameraPreview.getViewMatrixOrigin();
            mWheelTexture.draw(ptViewMatrix, hudProjectionMatrix);
        }
    }

    @Override
    public void onSurfaceChanged(PreviewSize size) {

        // After a size change the wheel is parked at the new off-screen position.
        mWheelTexture.setScreenSize(size);
        mWheelTexture.setPostTranslation(mWheelTexture.getWheelOffScreenPosition());

    }

    /**
     * Runs on SETTINGS_CHANGING and SETTINGS_LIST_OPENED_CHANGING; it shares this object's monitor
     * with show, remove and the synchronized animation starters.
     */
    public synchronized void singleTap(PointF origin) {

        final Vector3F point = mWheelTexture.singleTap(origin, mTextureManager.getViewMatrix(),
                mTextureManager.getHudProjectionMatrix(), mTextureManager.getViewPort());

        // The touch angle is made relative to the wheel by adding the current rotation and
        // negating; e.g. a touch at 50 with rotation -30 gives -20.
        float angle = -(mWheelTexture.getAngleOfTouch(point) + mWheelTexture.getWheelRotation().mRot);
        float dist = (mWheelTexture.getDistanceOfTouchFromCenter(point));

        if (Util.DEBUG) Log.d(TAG, "angle: " + angle + ", dist: " + dist);

        // Taps off the ring, inside the inner radius or beyond the outer one, act as back and are
        // posted to the handler.
        if ((dist < WheelButtonFactory.DIMENSIONS.mInnerRadius) ||
                (dist > WheelButtonFactory.DIMENSIONS.mOuterRadius)) {

            mMessageHandler.post(new Runnable() {
                @Override public void run() {
                    mRenderer.dispatchEvent(new Event(ACTION.BACK_KEY));
                }
            });

            return;
        }

        // Every unfiltered button is asked whether the angle falls on it; the loop doesn't stop at
        // the first hit.
        for (SettingsWheelButton button : mSettingsButtonList) {
            if (!button.isFiltered()) {
                if (button.tapped(mRenderer, angle)) {
                    if (Util.DEBUG) Log.d(TAG, "Button tap handled");
                }
            }
        }

        if (Util.DEBUG) Log.d(TAG, "tapped finished");
    }

    /**
     * 0 when the wheel sits at the off-screen position, and getMaxWheelDistanceFomWheelOrigin()
     * when fully open.
     */
    public float getWheelDistanceFromWheelOrigin() {
        return mWheelTexture.getWheelOffScreenPosition().distance(mWheelTexture.getPostTranslation());
    }

    public Vector3F getWheelOffsetFromWheelOrigin() {
        Vector3F offScreenPos = mWheelTexture.getWheelOffScreenPosition();
        Vector3F postTranslation = mWheelTexture.getPostTranslation();

        // Result is the current translation minus the off-screen position, computed in place on
        // the vector that getPostTranslation returned.
        postTranslation.subtract(offScreenPos);
        return postTranslation;
    }

    /**
     * Full travel between the off-screen and on-screen positions.
     */
    public float getMaxWheelDistanceFomWheelOrigin() {
        Vector3F onScreenPos = mWheelTexture.getWheelOnScreenPosition();
        return mWheelTexture.getWheelOffScreenPosition().distance(onScreenPos);
    }

    /**
     * Queues the refresh on the handler, so callers return at once and refreshes run in posting
     * order.
     */
    private void updateSettings() {

        mMessageHandler.post(new Runnable() {
            @Override public void run() {

                if (Util.DEBUG) Log.d(TAG, "updateSettings called:" + mSettingChangedList.size());

                if (!mSettingChangedList.isEmpty()) {

                    for (final SettingsWheelButton button : mSettingsButtonList) {
                        for (final AppSettings.SETTING key : mSettingChangedList) {
                            AppSettings settings = CameraApp.getInstance().getSettings();
                            // Compares the key of each button's setting with every pending key; a
                            // button refreshes once per matching key.
                            if (settings.get(button.getSetting()).getKey().equals(key)) {
                                button.updateParam();
                            }
                        }
                    }
                    mSettingChangedList.clear();
                }
                else {
                    for (SettingsWheelButton button : mSettingsButtonList) {
                        button.updateParam();
                    }
                }

                // The layout is rebuilt after the values change, and
                // SETTINGS_WHEEL_DRAW_FINISHED_ACTION is posted behind this runnable so it is
                // dispatched after it completes.
                setWheelButtons();

                mMessageHandler.post(new Runnable() {
                    @Override public void run() {
                        mRenderer.dispatchEvent(new Event(ACTION.SETTINGS_WHEEL_DRAW_FINISHED_ACTION));
                    }
                });

                if (Util.DEBUG) Log.d(TAG, "updateSettings finished");
            }
        });
    }

    private void closeListDialogs() {

        if (Util.VERBOSE) Log.v(TAG, "closeListDialogs");

        // Every button gets the call, whether or not its list dialog was open.
        for (SettingsWheelButton button : mSettingsButtonList) {
            button.listDialogClosed();
        }
    }

    /** ------------------------- Animation Methods ------------------------------------------- **/

    private enum LoadState {
        /**
         * UNINITIALIZED and INITIALIZED mark texture loading; FIRST_DRAW asks onDrawFbo for one
         * hidden-wheel pass, after which the state is DONE.
         */
        UNINITIALIZED, INITIALIZED, FIRST_DRAW, DONE;
    }

    /**
     * Idempotent: does nothing without a texture or when the wheel is already hidden.
     */
    private synchronized void remove() {
        if ((mWheelTexture == null) || !mWheelTexture.isVisible()) {
            return;
        }

        mWheelTexture.setVisibility(false);
    }

    /**
     * Makes the wheel visible without moving it; used when a drag opening begins.
     */
    private synchronized void show() {
        if ((mWheelTexture == null) || mWheelTexture.isVisible()) {
            return;
        }

        mWheelTexture.setVisibility(true);
    }

    private synchronized void animateShow() {
        // State-driven shows and hides use the top speed.
        animateShow(WHEEL_ANIMATION_MAX_VELOCITY);
    }

    private void animateShow(float velocity) {

        if (Util.DEBUG) Log.d(TAG, "animateShow");

        if (mWheelTexture == null) return;

        // Renders continuously while the animation runs, returns to on-demand rendering at its
        // end, and tells the state machine the wheel is open.
        mWheelTexture.animateShow(velocity, new AnimationCallbackAdapter() {
            @Override public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(SettingsWheelSurfaceView.this);
            }

            @Override public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(SettingsWheelSurfaceView.this);
                mMessageHandler.post(new Runnable() {

                    @Override public void run() {
                        mRenderer.dispatchEvent(new Event(ACTION.SETTINGS_OPENED_FINISHED_ACTION));
                    }
                });
            }
        });
    }

    private synchronized void animateHide() {

        animateHide(WHEEL_ANIMATION_MAX_VELOCITY);
    }

    private void animateHide(float velocity) {

        if (Util.DEBUG) Log.d(TAG, "animateHide");

        if (mWheelTexture == null) return;

        mWheelTexture.animateHide(velocity, new AnimationCallbackAdapter() {
            @Override public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(SettingsWheelSurfaceView.this);
            }

            @Override public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(SettingsWheelSurfaceView.this);
                // At the end the wheel is hidden and the current orientation reapplied to the
                // texture before SETTINGS_CLOSED_FINISHED_ACTION is posted.
                mWheelTexture.setVisibility(false);
                mWheelTexture.onRotate(mOrientation);

                mMessageHandler.post(new Runnable() {
                    @Override public void run() {
                        mRenderer.dispatchEvent(new Event(ACTION.SETTINGS_CLOSED_FINISHED_ACTION));
                    }
                });
            }
        });
    }

    private void animateSpin(float velocity) {

        if (Util.DEBUG) Log.d(TAG, "animateSpin: " + velocity);

        if (mWheelTexture == null) return;

        float currentRotationAngle = mWheelTexture.getWheelRotation().mRot;

        // Calculating endAngle for ending wheel rotation
        float endAngle = velocity > 0 ? WHEEL_MIN_DEGREE_ROTATION : mWheelTexture
                .getMaxWheelRotation();

        // The limit in the fling direction is the end angle: 0 for positive velocity,
        // getMaxWheelRotation() otherwise. WHEEL_INERTIA_DRAG is passed as the drag.
        mWheelTexture.animateSpin(currentRotationAngle, endAngle,
                velocity, WHEEL_INERTIA_DRAG, new AnimationCallbackAdapter() {
                   @Override public void onAnimationStart(Animation animation) {
                       mRenderer.requestRenderContinuesly(SettingsWheelSurfaceView.this);
                   }

                   @Override public void onAnimationEnd(Animation animation) {
                       mRenderer.requestRenderWhenDirty(SettingsWheelSurfaceView.this);
                       mMessageHandler.post(new Runnable() {
                           @Override public void run() {
                               mRenderer.dispatchEvent(new Event(ACTION.DRAG_SPIN_COMPLETE));
                           }
                       });
                     }
                });
    }

    private synchronized void animateBounce() {

        if (Util.DEBUG) Log.d(TAG, "animateBounce");

        if (mWheelTexture == null) return;

        // The bounce ends with the wheel hidden and BOUNCE_COMPLETE posted.
        mWheelTexture.animateBounce(new AnimationCallbackAdapter() {
            @Override public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(SettingsWheelSurfaceView.this);
            }

            @Override public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(SettingsWheelSurfaceView.this);
                mWheelTexture.setVisibility(false);
                mMessageHandler.post(new Runnable() {

                    @Override public void run() {
                        mRenderer.dispatchEvent(new Event(ACTION.BOUNCE_COMPLETE));
                    }
                });
            }
        });
    }

    private synchronized void animateRotateBounce() {

        if (Util.DEBUG) Log.d(TAG, "animateRotateBounce");

        if (mWheelTexture == null) return;

        // Run animation on first time layout show.
        mFirstTimeBounceRunning = true;

        // Delayed 250 ms under FIRST_TIME_TOKEN so cancelRotateBounce can remove it; the flag is
        // set before posting so a cancel in that gap still counts.
        mMessageHandler.postAtTime(new Runnable() {

            @Override public void run() {
                mWheelTexture.animateRotateBounce(new AnimationCallbackAdapter() {

                    @Override public void onAnimationStart(Animation animation) {
                        mRenderer.requestRenderContinuesly(SettingsWheelSurfaceView.this);
                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(SettingsWheelSurfaceView.this);
                        mFirstTimeBounceRunning = false;
                    }
                });
            }
        }, FIRST_TIME_TOKEN, SystemClock.uptimeMillis() + 250);
    }

    private synchronized void cancelRotateBounce() {

        // Acts only while a first-time bounce is pending or running: removes the queued start and
        // stops the texture's animation.
        if (mFirstTimeBounceRunning && mWheelTexture != null) {
            mMessageHandler.removeCallbacksAndMessages(FIRST_TIME_TOKEN);
            mWheelTexture.cancelRotateBounce();
            mFirstTimeBounceRunning = false;
        }
    }

    /**
     * Clamps the rotation into [getMaxWheelRotation(), 0]; e.g. with max -120, -150 becomes -120,
     * 10 becomes 0 and -60 stays.
     */
    private void limitRotationToNewMaxRotation() {
        float currentDegree = mWheelTexture.getWheelRotation().mRot;
        float limitedDegree = Math.min(WHEEL_MIN_DEGREE_ROTATION, currentDegree);
        limitedDegree = Math.max(mWheelTexture.getMaxWheelRotation(), limitedDegree);
        mWheelTexture.setWheelRotation(new Rotation(limitedDegree, 0, 0, -1));
    }

    /** ------------------- End Animation Methods --------------------------------------------- **/

    private class WheelDragBehavior extends DragBehavior {

        /**
         * Wheel positions captured at drag start and refreshed by onRotate; they bound the
         * translation in onDragApplyValue.
         */
        protected Vector3F mOffPos;
        protected Vector3F mOnPos;
        /**
         * Distance between the two positions; desensed deltas are scaled by it, and the onDragEnd
         * overrides compare travel against a third of it.
         */
        protected float mMaxDistance;

        public WheelDragBehavior() {
            super();
        }

        /**
         * Unpacks the state Bundle keys origin, delta_value and enable for DragBehavior.drag.
         */
        public void drag(Bundle data) {
            super.drag((PointF) data.getParcelable("origin"), data.getFloat("delta_value"),
                    data.getBoolean("enable"), SettingsWheelSurfaceView.this);
        }

        /**
         * The overrides call this first because they need these positions before moving the wheel.
         */
        @Override public void onDragStart(PointF origin) {
            mOffPos = mWheelTexture.getWheelOffScreenPosition();
            mOnPos = mWheelTexture.getWheelOnScreenPosition();
            mMaxDistance = mOnPos.distance(mOffPos);
        }

        /**
         * A drag error is reported to the state machine as SETTINGS_DRAG_ERROR.
         */
        @Override public void onDragError() {
            mMessageHandler.post(new Runnable() {
                @Override public void run() {
                    mRenderer.dispatchEvent(new Event(ACTION.SETTINGS_DRAG_ERROR));
                }
            });
        }

        @Override public float onDragDesense(float delta) {
            // Turns a pixel delta into a share of the screen size along the drag, times 2.4 at 0
            // and 180 degrees or 4 at 90 and 270, times full travel; e.g. orientation 0, width
            // 1080, delta 90, travel 3 gives 90*2.4/1080*3 = 0.6.
            return (((delta * ((mOrientation == 0 || mOrientation == 180) ? 2.4f : 4))
                    / (float) (mOrientation == 0 || mOrientation == 180 ? mViewSize.width
                            : mViewSize.height)) * mMaxDistance);
        }

        @Override public void onDragApplyValue(float value) {
            Vector3F limitValue = new Vector3F(mWheelTexture.getPostTranslation());
            // Moves along x at 0 and 180 and along y at 90 and 270, clamped between the off and on
            // positions; min and max swap at 180 and 270, where the clamp takes the off position
            // as the larger coordinate. The other axes are set to 0, and any other orientation
            // keeps the translation unchanged.
            switch (mOrientation) {
                case 0:
                    limitValue.add(new Vector3F(-value, 0, 0));
                    limitValue.set(Math.min(mOnPos.x, Math.max(mOffPos.x, limitValue.x)), 0, 0);
                    break;
                case 90:
                    limitValue.add(new Vector3F(0, value, 0));
                    limitValue.set(0, Math.min(mOnPos.y, Math.max(mOffPos.y, limitValue.y)), 0);
                    break;
                case 180:
                    limitValue.add(new Vector3F(-value, 0, 0));
                    limitValue.set(Math.min(mOffPos.x, Math.max(mOnPos.x, limitValue.x)), 0, 0);
                    break;
                case 270:
                    limitValue.add(new Vector3F(0, value, 0));
                    limitValue.set(0, Math.min(mOffPos.y, Math.max(mOnPos.y, limitValue.y)), 0);
                    break;
                default:
                    break;
            }

            if (Util.VERBOSE) {
                Log.v(TAG, "offPos - " + mOffPos + ", onPos - " + mOnPos
                        + ", limitValue - " + limitValue);
            }
            mWheelTexture.setPostTranslation(limitValue);
        }
    }
}
