package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.ViewMatrixAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Draws the gallery pull tab and its help label only while the first-time gallery hint is active,
 * and turns taps and drags on the tab into bounce and horizontal-drag events.
 */
public class GalleryPullTabComponent extends iGlComponent {

    private static final String TAG = GalleryPullTabComponent.class.getSimpleName();

    private static final float BOUNCE_OFFSET = 0.15f;
    private static final long BOUNCE_DURATION = 200;
    private static final float EDGE_TEXT_PADDING = 15.0f;
    private static final float COLLISION_DISABLE_TOLERANCE = 0.2f;

    private ResourceTexture mPullTabTex;
    private TextTexture mLabelTexture;

    /**
     * Set on INIT_START_PREVIEW from the stored setting, and cleared on the first GALLERY entry.
     * IDLE shows the tab only while this is true.
     */
    private boolean mFirstTime = false;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    public GalleryPullTabComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(final States state) {
        switch (state) {
            case BOUNCE_GALLERY_TAB:
                bounceOut();
                break;
            case DRAG_GALLERY:
                onDragGallery();
                break;
            case GALLERY:
                // When in the GALLERY state, only need to worry about if
                // this is the first time the user has entered the gallery
                if (mFirstTime) {
                    // Cleared before it is persisted, so false is written and later IDLE entries
                    // no longer show the tab.
                    mFirstTime = false;
                    CameraApp.getInstance().getSettings()
                        .getFirstTimeGalleryUseSetting().setValue(mFirstTime);

                    hide(); // hide the pull tab
                }
                break;
            case PANO_WAIT_FOR_MEMORY:
            case VID_WAIT_FOR_MEMORY:
            case ZOOM_START:
            case SWITCH_CAMERA_CLOSE:
            case MS_CHECK_PRECONDITIONS:
            case CAPTURE_TIMER:
            case SS_PRE_KPI:
            case CLOSE:
            case EXIT:
            case ALWAYS_AWARE_OVERLAY:
            case SETTINGS_DRAG_OPENING_START:
                // Stop any potential interaction
                mTouchBehavior.cancel();
                if (mFirstTime) {
                    hide();
                }
                break;

            case INIT_START_PREVIEW: {
                AppSettings appSettings = CameraApp.getInstance().getSettings();
                // First time gallery use, except when the capture intent
                // was launched in service mode
                mFirstTime = appSettings.getFirstTimeGalleryUseSetting().getValue()
                    && !appSettings.getCaptureIntentSetting().isServiceMode();
                break;
            }

            case IDLE:
                if (mFirstTime) {
                    show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // Create pull tab texture
        mPullTabTex = new ResourceTexture(mRenderer, Sprites.GALLERY_PULLTAB);
        mPullTabTex.loadTexture();
        mPullTabTex.setVisibility(false);
        mPullTabTex.setDisplayOrientation(mOrientation);
        mPullTabTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mPullTabTex.setPostTranslation(getPullTabOrigin());

        // Create gallery help label texture
        mLabelTexture = new TextTexture(mRenderer, CameraApp.getInstance().getResources()
                .getString(R.string.help_gallery).toUpperCase(),
                14.0f, Color.WHITE, Color.TRANSPARENT);
        mLabelTexture.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mLabelTexture.loadTexture();
        mLabelTexture.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        mLabelTexture.setVisibility(false);
        mLabelTexture.setDisplayOrientation(mOrientation);
        mLabelTexture.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mLabelTexture.setPostTranslation(getPullTabLabelOrigin());

        mTouchBehavior.setTexture(mPullTabTex);
        mTouchBehavior.setClickable(true);
        mTouchBehavior.setDraggable(true);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (!isTexInitialized()) return;

        mPullTabTex.unloadTexture();
        mLabelTexture.unloadTexture();
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] modelMatrix, float[] mvpMatrix) {
        // Animations advance on every pre-draw, even when the tab is hidden, so a running bounce
        // keeps moving the view matrix.
        mAnimationTracker.animationUpdate(viewMatrix);
        return mPullTabTex.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] projMatrix, float[] mvpMatrix) {
        // Draw the pulltab texture
        mPullTabTex.draw(viewMatrix, mvpMatrix);

        // Draw the label texture
        mLabelTexture.draw(viewMatrix, mvpMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize size) {
        // Both origins depend on mViewSize, so a surface change reruns the rotation layout.
        onRotate(mOrientation);
    }

    @Override
    public synchronized void onRotate(final int degrees) {
        super.onRotate(degrees);
        if (!isTexInitialized()) return;

        // Rotate the textures that get animated
        mPullTabTex.setDisplayOrientation(degrees);
        mPullTabTex.setPreRotation(degrees, 0.0f, 0.0f, 1.0f);
        mPullTabTex.setPostTranslation(getPullTabOrigin());

        // Rotate the textures that get animated
        mLabelTexture.setDisplayOrientation(degrees);
        mLabelTexture.setPreRotation(degrees, 0.0f, 0.0f, 1.0f);
        mLabelTexture.setPostTranslation(getPullTabLabelOrigin());
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean visible;
        // Only the visibility read is under the lock. Touch handling runs outside it.
        synchronized (this) {
            visible = mPullTabTex.isVisible();
        }
        return visible ? mTouchBehavior.onTouch(event) : false;
    }

    @Override
    public void onCollisionCheck(iGlComponent component, Vector3F updatedTranslation,
            float boundingRadius) {
        if (!isTexInitialized() || (!mPullTabTex.isVisible() && !mLabelTexture.isVisible())) return;

        // Check for collisions with the always aware component - if there is no
        // collision, set the default text alpha
        if (mTextureManager.getComponent(TextureManager.DrawOrder.ALWAYS_AWARE).equals(component)) {
            // Calculate distance from the 'always aware' component
            Vector3F pullTabPostTranslation = mPullTabTex.getPostTranslation();
            // Use the bigger of the two sides so the texture never overlaps
            float textureSize = Math.max(mPullTabTex.getScaledHeight(),
                    mPullTabTex.getScaledWidth());
            // This is the gap between the edges: centre distance minus the other radius minus half
            // the tab's larger side. With density 2 the alpha ramp spans 80 px, so a 40 px gap
            // gives 0.5, and any overlap gives 0.
            float distanceAway = pullTabPostTranslation.distance(updatedTranslation)
                - boundingRadius - (textureSize / 2.0f);
            // Calculate the alpha between the 2 components, give it 40dp to come back
            float alpha = Math.max(0.0f, Math.min(1.0f,
                        distanceAway / (mRenderer.getSurfaceDensity() * 40.0f)));
            mPullTabTex.setAlpha(alpha);
            mLabelTexture.setAlpha(alpha);

            // Disable clicking and dragging if alpha is less than the tolerance
            if (alpha < COLLISION_DISABLE_TOLERANCE) {
                mTouchBehavior.setClickable(false);
                mTouchBehavior.setDraggable(false);
            } else {
                mTouchBehavior.setClickable(true);
                mTouchBehavior.setDraggable(true);
            }
        }
    }

    private final ButtonTouchBehavior mTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        public void onSingleTap(PointF pt) {
            mRenderer.dispatchEvent(new Event(Event.ACTION.BOUNCE_GALLERY_TAB, null));
        }

        @Override
        protected void onDrag(boolean active, PointF origin, PointF delta, Vector3F position) {
            Bundle data = new Bundle();
            if (delta != null) {
                // If there is a position delta, give it to the event
                data.putFloat("delta_value", ((mOrientation == 0 || mOrientation == 180)
                            ? delta.x : -delta.y));
            }
            data.putInt("direction", Event.DragDirection.LEFT.ordinal());
            if (origin != null) data.putParcelable("origin", origin);
            // "enable" carries whether the drag is still in progress.
            data.putBoolean("enable", active);
            mRenderer.dispatchEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, data));
        }
    };

    private synchronized void hide() {
        if (!isTexInitialized()) return;

        mPullTabTex.setVisibility(false);
        mPullTabTex.setAlpha(0.0f);

        mLabelTexture.setVisibility(false);
        mLabelTexture.setAlpha(0.0f);
    }

    private synchronized void show() {
        if (!isTexInitialized()) return;

        mPullTabTex.setAlpha(1.0f);
        mPullTabTex.setVisibility(true);

        mLabelTexture.setAlpha(1.0f);
        mLabelTexture.setVisibility(true);
    }

    /**
     * Fades linearly with the view-matrix offset: an offset of 0.33 gives alpha 0.5, and 0.66 or
     * more gives 0.
     */
    private synchronized void onDragGallery() {
        float maxDistance = 0.66f;
        float alpha = Math.min(1.0f, Math.max(0.0f,
                    1.0f - (mTextureManager.getViewMatrixOffsetFromOrigin().length() / maxDistance)));
        mPullTabTex.setAlpha(alpha);
        mLabelTexture.setAlpha(alpha);
    }

    /**
     * Slot 0 holds the outward animation and slot 1 the return. A tap while either is active
     * starts nothing, so bounces never stack.
     */
    private synchronized void bounceOut() {
        if (mAnimationTracker.hasAnimation(0) ||
            mAnimationTracker.hasAnimation(1)
        ) {
            // No use launching another animation while this one is still active
            return;
        }

        // Create a vector to store the bounce delta - this will be used twice so it does
        // make sense to use it in the callback
        final Vector3F delta = new Vector3F();

        // Backup the current view matrix so we can restore it after the bounce animation
        final float[] viewMatrix = new float[16];
        float[] matrix = mTextureManager.getViewMatrix();
        System.arraycopy(matrix, 0, viewMatrix, 0, matrix.length);

        // Get the current orientations specific distance need to bounce
        final int distance = (mOrientation == 0 || mOrientation == 180)
            ? mViewSize.width : mViewSize.height;

        float x = 0.0f;
        float y = 0.0f;
        if (mOrientation == 0) {
            x = -(distance * BOUNCE_OFFSET);
        } else if (mOrientation == 180) {
            x = distance * BOUNCE_OFFSET;
        }

        if (mOrientation == 90) {
            y = -(distance * BOUNCE_OFFSET);
        } else if (mOrientation == 270) {
            y = distance * BOUNCE_OFFSET;
        }
        // This is the vector the bounce will translate the view matrix to
        delta.set(x, y, 0.0f);

        // Moves the view from zero to delta in 200 ms, decelerating. Continuous rendering starts
        // here and is only switched back when the return animation ends.
        final ViewMatrixAnimation animation = new ViewMatrixAnimation(
                new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(GalleryPullTabComponent.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same delta and saved matrix are handed on, so the return retraces this exact
                // offset.
                bounceIn(delta, viewMatrix);
            }

        }, BOUNCE_DURATION, new Vector3F(), delta, Animation.RepeatMode.RESTART, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.startAnimation((Texture) null, mOrientation);
        mAnimationTracker.addAnimation(animation, 0);
    }

    private synchronized void bounceIn(Vector3F delta, final float[] viewMatrix) {
        final ViewMatrixAnimation animation = new ViewMatrixAnimation(
                new AnimationCallbackAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset the view matrix to the backup one
                mTextureManager.setViewMatrix(viewMatrix);

                // Change the renderer back to RENDER_WHEN_DIRTY
                mRenderer.requestRenderWhenDirty(GalleryPullTabComponent.this);

                // Dispatch the bounce complete event
                mRenderer.dispatchEvent(new Event(Event.ACTION.BOUNCE_COMPLETE, null));
            }

        }, BOUNCE_DURATION, delta, new Vector3F(), Animation.RepeatMode.RESTART, 0);
        animation.startAnimation((Texture) null, mOrientation);
        animation.setInterpolator(new AccelerateInterpolator());
        mAnimationTracker.addAnimation(animation, 1);
    }

    /**
     * Places the tab against the view edge, inset by half its layout width and the TSB offset.
     * Example: width 1080, tab 100, offset.x 0 at orientation 0 gives x = 490. Before the textures
     * load, this returns the zero vector.
     */
    private Vector3F getPullTabOrigin() {
        Vector3F origin = new Vector3F();
        if (!isTexInitialized()) return origin;

        // Get the TSB width
        PointF offset = mRenderer.getTsbOffsetBasedOnOrientation();

        // Get the XY origin in UI coordinates where every pixel is a correct pixel
        float halfPullTabSize = mPullTabTex.getLayoutSize().x / 2.0f;
        float distance = ((mOrientation == 0 || mOrientation == 180)
                ? mViewSize.width : mViewSize.height) / 2.0f;
        distance -= halfPullTabSize + offset.x; // Minus 1/2 the pulltab size and TSB

        switch (mOrientation) {
            case 0:
                origin.set(distance, 0.0f, 0.0f);
                break;
            case 90:
                origin.set(0.0f, distance, 0.0f);
                break;
            case 180:
                origin.set(-distance, 0.0f, 0.0f);
                break;
            case 270:
                // Only 270 also shifts by offset.y.
                origin.set(0.0f, -distance + offset.y, 0.0f);
                break;
        }
        return origin;
    }

    /**
     * Places the label beside the tab. It is pushed off the tab by half the tab's height plus half
     * its own height, so the two never overlap. It is inset from the edge by half its width,
     * EDGE_TEXT_PADDING scaled by density (45 px at density 3), and the TSB offset.
     */
    private Vector3F getPullTabLabelOrigin() {
        Vector3F origin = new Vector3F();
        if (!isTexInitialized()) return origin;

        // Get the TSB width
        PointF offset = mRenderer.getTsbOffsetBasedOnOrientation();

        // Get the XY origin in UI coordinates where every pixel is a correct pixel
        float halfWidth = mLabelTexture.getLayoutSize().x / 2.0f;
        float halfHeight = mLabelTexture.getLayoutSize().y / 2.0f;
        float halfPullTabSize = mPullTabTex.getLayoutSize().y / 2.0f;
        // Width is used for 0/180 and height for 90/270, matching getPullTabOrigin.
        float distanceX = ((mOrientation == 0 || mOrientation == 180)
                ? mViewSize.width : mViewSize.height) / 2.0f;
        distanceX -= halfWidth + (EDGE_TEXT_PADDING * mRenderer.getSurfaceDensity()) + offset.x;
        float distanceY = halfPullTabSize + halfHeight;

        switch (mOrientation) {
            case 0:
                origin.set(distanceX, distanceY, 0.0f);
                break;
            case 90:
                origin.set(-distanceY, distanceX, 0.0f);
                break;
            case 180:
                origin.set(-distanceX, -distanceY, 0.0f);
                break;
            case 270:
                origin.set(distanceY, -distanceX + offset.y, 0.0f);
                break;
        }
        return origin;
    }
}
