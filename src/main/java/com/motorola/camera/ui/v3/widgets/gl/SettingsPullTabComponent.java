package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.settings.SettingsWheelSurfaceView;

/**
 * This class controls the Settings pull-tab button and its label. Tapping or
 * dragging it dispatches events to the renderer.
 */
public class SettingsPullTabComponent extends iGlComponent {
    private static final String TAG =
        SettingsPullTabComponent.class.getSimpleName();

    /**
     * Distance in DP from the edge where the "Settings" label is placed.
     */
    private static final float EDGE_TEXT_PADDING = 15.0f;

    /**
     * The alpha below which the pull-tab button will be disabled
     * based on the proximity of the ALWAYS_AWARE component.
     */
    private static final float COLLISION_DISABLE_TOLERANCE = .2f;

    private ResourceTexture mPullTabTex;
    private TextTexture mLabelTexture;
    private PreviewSize mViewSize;

    private boolean mFirstTime = false;
    /**
     * Written from camera state callbacks and read in onDraw, always under this object's lock.
     */
    private boolean mPosUpdate = false;

    private ButtonTouchBehavior mTouchBehavior =
        new ButtonTouchBehavior(TAG) {

        @Override
        public void onSingleTap(PointF origin) {
            // Pass the event on to the renderer.
            SettingsPullTabComponent.this.mRenderer.dispatchEvent(
                new Event(Event.ACTION.BOUNCE_SETTING_TAB, null));
        }

        @Override protected void onDrag(
            boolean active, PointF origin, PointF delta, Vector3F scroll) {

            Bundle data = new Bundle();
            if (delta != null) {
                // Use the horizontal delta at 0/180 degrees and the inverted
                // vertical delta otherwise.
                data.putFloat("delta_value",
                    SettingsPullTabComponent.this.mOrientation == 0
                        || SettingsPullTabComponent.this.mOrientation == 180 ?
                        delta.x : -delta.y);
            }
            // The direction is always RIGHT; orientation is handled by the choice and sign of
            // delta_value above.
            data.putInt(
                "direction", Event.DragDirection.RIGHT.ordinal());
            if (origin != null) {
                data.putParcelable("origin", origin);
            }
            // enable reports whether the drag is still in progress.
            data.putBoolean("enable", active);

            // Pass the event on to the renderer.
            SettingsPullTabComponent.this.mRenderer.dispatchEvent(
                new Event(Event.ACTION.DRAG_HORIZONTAL, data));
        }
    };

    public SettingsPullTabComponent(iTextureManager manager, iRenderer renderer) {
        super(manager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States key) {
        switch (key) {
            case BOUNCE_SETTING_TAB:
                setPostUpdate(true);
                break;
            case IDLE:
                // Both textures start hidden, so the tab only appears while the first-time flag,
                // read on INIT_START_PREVIEW, is still set.
                if (mFirstTime) {
                    show();
                }
                break;
            case INIT_START_PREVIEW:
                // This must be read before IDLE, which decides whether to show the tab.
                mFirstTime = CameraApp.getInstance().getSettings()
                    .getFirstTimeWheelUseSetting().getValue();
                break;
            case SETTINGS_DRAG_OPENING:
                setPostUpdate(true);
                break;
            case SETTINGS_OPENED:
                if (mFirstTime) {
                    hide();
                }
                break;
            case EXIT:
            case CLOSE:
            case SWITCH_CAMERA_CLOSE:
            case DRAG_GALLERY:
            case CAPTURE_TIMER:
            case ZOOM_START:
            case PANO_WAIT_FOR_MEMORY:
            case VID_WAIT_FOR_MEMORY:
            case MS_CHECK_PRECONDITIONS:
            case SS_PRE_KPI:
            case ALWAYS_AWARE_OVERLAY:
                // For the following states we need to halt any active touches.
                mTouchBehavior.cancel();
                if (mFirstTime) {
                    hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States key) {
        switch (key) {
            case BOUNCE_SETTING_TAB:
                // Clearing the flag and snapping back to the rest origins happen under the same
                // lock as onDraw. A frame therefore cannot apply the wheel offset after the reset.
                synchronized (SettingsPullTabComponent.this) {
                    setPostUpdate(false);
                    mPullTabTex.setPostTranslation(getPullTabOrigin());
                    mLabelTexture.setPostTranslation(getPullTabLabelOrigin());
                }
                break;
            case SETTINGS_DRAG_OPENING:
                setPostUpdate(false);
                break;
            case SETTINGS_OPENED:
                if (mFirstTime) {
                    // Once the user has successfully opened their wheel
                    // settings, we set the first time flag to false.
                    mFirstTime = false;
                    // Persisting false means later sessions never show the tab again.
                    CameraApp.getInstance().getSettings()
                        .getFirstTimeWheelUseSetting().setValue(mFirstTime);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mPullTabTex = new ResourceTexture(mRenderer, Sprites.HELP_PULLTAB);
        mPullTabTex.loadTexture();

        // Begin hidden.
        mPullTabTex.setVisibility(false);

        mPullTabTex.setDisplayOrientation(mOrientation);
        mPullTabTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mPullTabTex.setPostTranslation(getPullTabOrigin());

        mLabelTexture = new TextTexture(mRenderer,
            CameraApp.getInstance().getResources()
                .getString(R.string.help_settings).toUpperCase(),
                14.0f, Color.WHITE, Color.TRANSPARENT);
        mLabelTexture.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mLabelTexture.loadTexture();
        mLabelTexture.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

        // Begin hidden.
        mLabelTexture.setVisibility(false);

        mLabelTexture.setDisplayOrientation(mOrientation);
        mLabelTexture.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mLabelTexture.setPostTranslation(getPullTabLabelOrigin());

        // Make sure to link the texture to the button behavior.
        mTouchBehavior.setTexture(mPullTabTex);
        // These start true, and onCollisionCheck may switch them off near ALWAYS_AWARE.
        mTouchBehavior.setClickable(true);
        mTouchBehavior.setDraggable(true);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }

        mPullTabTex.unloadTexture();
        mLabelTexture.unloadTexture();
    }

    @Override
    public synchronized boolean onPreDraw(
        float[] projMatrix, float[] viewMatrix, float[] transMatrix) {

        // Only draw if any of the textures are visible.
        return mPullTabTex.mVisible || mLabelTexture.mVisible;
    }

    @Override
    public synchronized void onDraw(
        float[] projMatrix, float[] viewMatrix, float[] transMatrix) {

        // mPosUpdate is set only during BOUNCE_SETTING_TAB and SETTINGS_DRAG_OPENING, so the tab
        // tracks and fades with the wheel only then.
        if (mPosUpdate) {
            onDragWheel();
        }
        mPullTabTex.draw(projMatrix, transMatrix);
        mLabelTexture.draw(projMatrix, transMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        // Grab this for later as we use these to compute the offsets.
        mViewSize = viewSize;

        // Re-compute the position of the pull-tab button for
        // the new orientation.
        onRotate(mOrientation);
    }

    @Override
    public synchronized void onRotate(int orientation) {
        // The origin helpers read mOrientation, not the argument, so they only match orientation
        // once the base call has stored it.
        super.onRotate(orientation);

        // Before textures load, only the base rotation is recorded, and loadTexturesDeferred
        // applies the orientation later.
        if (!isTexInitialized()) {
            return;
        }

        mPullTabTex.setDisplayOrientation(orientation);
        mPullTabTex.setPreRotation(orientation, 0.0f, 0.0f, 1.0f);
        mPullTabTex.setPostTranslation(getPullTabOrigin());

        mLabelTexture.setDisplayOrientation(orientation);
        mLabelTexture.setPreRotation(orientation, 0.0f, 0.0f, 1.0f);
        mLabelTexture.setPostTranslation(getPullTabLabelOrigin());
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean handled;
        synchronized (SettingsPullTabComponent.this) {
            handled = mPullTabTex.isVisible();
        }
        // While the tab is hidden, the event is reported as unhandled so other components can take
        // it.
        return handled ? mTouchBehavior.onTouch(event) : false;
    }

    @Override
    public void onCollisionCheck(
        iGlComponent component, Vector3F collisionPoint, float radius) {

        // Returns when the textures are not loaded, or when both the tab and the label are hidden.
        if (!isTexInitialized() ||
            !mPullTabTex.isVisible() &&
                 !mLabelTexture.isVisible()) {
            return;
        }

        if (mTextureManager.getComponent(TextureManager.DrawOrder.ALWAYS_AWARE).equals(component)) {
            // Grab the locations for the Pull-tab.
            Vector3F pullTabPos = mPullTabTex.getPostTranslation();

            // Compute the distance between the Pull-tab and the collision
            // point, minus both half-extents.
            float distance = pullTabPos.distance(collisionPoint) -
                radius - (Math.max(mPullTabTex.getScaledHeight(),
                    mPullTabTex.getScaledWidth()) * .5f);

            // The tab fades linearly over 40 dp of clearance, clamped to 0..1, and any overlap
            // gives 0. For example, at density 2 the range is 80 px, so a clearance of 40 px gives
            // alpha 0.5, and touches are disabled below 16 px, where alpha drops under 0.2.
            float measureDensity = 40.0f * mRenderer.getSurfaceDensity();
            float alpha = Math.max(
                0.0f, Math.min(1.0f, distance / measureDensity));

            // Fade the pull-tab components by their proximity to the
            // ALWAYS_AWARE component.
            mPullTabTex.setAlpha(alpha);
            mLabelTexture.setAlpha(alpha);

            // Disable the touch feedback once the transparency gets low enough.
            if (alpha < COLLISION_DISABLE_TOLERANCE) {
                mTouchBehavior.setClickable(false);
                mTouchBehavior.setDraggable(false);
            } else {
                mTouchBehavior.setClickable(true);
                mTouchBehavior.setDraggable(true);
            }
        }
    }

    /**
     * Sets post animation update.
     * @param update - Set true to enable post update.
     */
    private synchronized void setPostUpdate(boolean update) {
        mPosUpdate = update;
    }

    private synchronized void hide() {
        if (!isTexInitialized()) {
            return;
        }

        mPullTabTex.setVisibility(false);
        // Zero alpha also stops a frame in flight from drawing a faded remnant.
        mPullTabTex.setAlpha(0.0f);
        mLabelTexture.setVisibility(false);
        mLabelTexture.setAlpha(0.0f);
    }

    private synchronized void show() {
        if (!isTexInitialized()) {
            return;
        }

        mPullTabTex.setVisibility(true);
        // Alpha is reset because collision or wheel fades may have left it low.
        mPullTabTex.setAlpha(1.0f);
        mLabelTexture.setVisibility(true);
        mLabelTexture.setAlpha(1.0f);
    }

    private synchronized void onDragWheel() {
        SettingsWheelSurfaceView wheel =
            (SettingsWheelSurfaceView) mTextureManager.getComponent(
                TextureManager.DrawOrder.SETTINGS);

        // When the wheel moves, fade out the pull tab and
        // corresponding label.
        float alpha = Math.min(1.0f, Math.max(0.0f,
            1.0f - (wheel.getWheelDistanceFromWheelOrigin() /
                (wheel.getMaxWheelDistanceFomWheelOrigin() * 0.66f))));
        // The alpha above reaches 0 once the wheel has moved 66% of its maximum distance. For
        // example, with a maximum of 300 the fade ends at 198, and a distance of 99 gives alpha
        // 0.5.
        mPullTabTex.setAlpha(alpha);
        mLabelTexture.setAlpha(alpha);

        // Each origin helper returns a new Vector3F, so adding the wheel offset in place leaves
        // the rest positions intact for the reset on leaving BOUNCE_SETTING_TAB.
        Vector3F offset = wheel.getWheelOffsetFromWheelOrigin();
        Vector3F pos = getPullTabOrigin();
        pos.add(offset);
        mPullTabTex.setPostTranslation(pos);

        pos = getPullTabLabelOrigin();
        pos.add(offset);
        mLabelTexture.setPostTranslation(pos);
    }

    /**
     * Lays out the pull-tab against the view edge for the current
     * orientation.
     */
    private Vector3F getPullTabOrigin() {
        Vector3F origin = new Vector3F();
        if (!isTexInitialized()) {
            return origin;
        }

        PointF tsbOffset = mRenderer.getTsbOffsetBasedOnOrientation();

        // Using the orientation and the halfWidth we can compute the
        // widget origin that will ensure we hit the desired edge.
        float halfWidth = mPullTabTex.getLayoutSize().x * 0.5f;

        // Now do the same for our x or y offset depending on orientation.
        float primeAxisOrigin = -((mOrientation == 0 || mOrientation == 180) ?
            mViewSize.width : mViewSize.height) * 0.5f;

        // Now compute the total origin offset to combine the primeAxisOrigin
        // with the half-width.
        float offset = primeAxisOrigin + halfWidth;

        switch (mOrientation) {
        // At 0 degrees with a view width of 1080 and a tab width of 100, offset is -540 + 50 =
        // -490, so the tab's outer edge meets the left view edge. 180 mirrors it, and only 90 adds
        // the tsbOffset.y shift. Any other orientation leaves the origin at zero.
        case 0:
            origin.set(offset, 0.0f, 0.0f);
            break;
        case 90:
            origin.set(0.0f, offset + tsbOffset.y, 0.0f);
            break;
        case 180:
            origin.set(-offset, 0.0f, 0.0f);
            break;
        case 270:
            origin.set(0.0f, -offset, 0.0f);
            break;
        }
        return origin;
    }

    /**
     * Lays out the pull-tab label beside the pull-tab, padded from the view
     * edge, for the current orientation.
     */
    private Vector3F getPullTabLabelOrigin() {
        Vector3F origin = new Vector3F();
        if (!isTexInitialized()) {
            return origin;
        }

        PointF tsbOffset = mRenderer.getTsbOffsetBasedOnOrientation();

        // Using the orientation and the halfWidth we can compute the widget
        // origin that will ensure we hit the desired edge.
        float halfWidth = mLabelTexture.getLayoutSize().x * 0.5f;

        // Half of the label's height.
        float halfHeight = mLabelTexture.getLayoutSize().y * 0.5f;

        // We also need the pull-tab's height so we offset the label.
        float tabHalfHeight = mPullTabTex.getLayoutSize().y * 0.5f;

        float primeAxisOrigin = -((mOrientation == 0 || mOrientation == 180) ?
            mViewSize.width : mViewSize.height) * 0.5f;

        // Offset along the edge axis, padded away from the edge.
        float horizontal = primeAxisOrigin + halfWidth +
            EDGE_TEXT_PADDING * mRenderer.getSurfaceDensity();

        // Here we combine the label's half-height with the pull-tab's
        // half-height for the vertical offset based on orientations.
        float vertical = halfHeight + tabHalfHeight;

        switch (mOrientation) {
        case 0:
            origin.set(horizontal, vertical, 0.0f);
            break;
        case 90:
            origin.set(-vertical, horizontal + tsbOffset.y, 0.0f);
            break;
        case 180:
            origin.set(-horizontal, -vertical, 0.0f);
            break;
        case 270:
            origin.set(vertical, -horizontal, 0.0f);
            break;
        }
        return origin;
    }
}
