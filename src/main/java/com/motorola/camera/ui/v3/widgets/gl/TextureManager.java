/*
 * Owns a fixed array of GL UI components indexed by DrawOrder ordinal, so enum declaration order
 * sets both drawing order and touch-dispatch order. The constructor fills the slots, some only
 * under settings, developer-menu or build flags, and every loop skips the empty ones. Texture
 * loading is gated: once the preview has started and the atlas has reported loaded, a posted task
 * marks uninitialized components INITIALIZE, the next onDraw loads them and posts
 * LOADING_COMPLETE. Each frame runs a pre-draw selection pass, an onDrawFbo pass, then an onDraw
 * pass to the screen buffer. Drawing, loading, rotation and surface changes are synchronized on
 * this object, as is the deferred task; camera-state callbacks and the matrix setters are not.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.PhotoRoll;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.TextureAtlasComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.WheelButtonTexture;
import com.motorola.camera.ui.v3.widgets.settings.SettingsWheelSurfaceView;

public class TextureManager implements CameraStateListener, iTextureManager {
    private static final String TAG = TextureManager.class.getSimpleName();

    private iRenderer mRenderer;

    private static final boolean DRAW_PERFORMANCE_LOGGING = false;

    /**
     * Each constant's ordinal is its slot in components; lower ordinals are drawn earlier in each
     * pass and are offered UI events first.
     */
    public static enum DrawOrder {

        CAMERA_PREVIEW,

        TEXTURE_ATLAS,

        COMPOSITION_GUIDE,

        FRONT_FLASH,

        CAMERA_SWITCH,

        RECORD_BUTTON,

        PHOTO_ROLL,

        ZOOM_INDICATOR,

        FOCUS_INDICATOR,

        SHUTTER_INDICATOR,

        RECORDING_COUNTER,

        TOUCH_TO_EXPOSE,

        RECORDING_INDICATOR,

        TIMER_COUNTDOWN,

        SETTING_INDICATOR,

        GALLERY_PULL_TAB,

        SETTINGS,

        SETTINGS_PULL_TAB,

        FACE_DETECT,

        HUD_COMPONENT,

        HELP_BUTTON,

        DEBUG_MENU_BUTTON,

        ALWAYS_AWARE,

        CALIBRATION_ERROR_MESSAGE,

        HELP_SCREENS,

        NAV_BAR_BACKGROUND;
    }

    private int[] mViewPort;
    /**
     * Slots for features not created in the constructor stay null for the manager's lifetime.
     */
    private iGlComponent components[] = new iGlComponent[DrawOrder.values().length];
    /**
     * Rebuilt on every frame from components: a slot holds the component only if it is initialized
     * and its onPreDraw returned true for that frame.
     */
    private iGlComponent mDrawComponents[] = new iGlComponent[DrawOrder.values().length];

    private Handler mHandler;

    /**
     * Bit flags for deferred loading; it starts only when the value is exactly 0x03, both bits
     * set.
     */
    private static final int CLEARED_FLGS = 0x00;
    private static final int PREVIEW_STARTED_FLG = 0x01;
    private static final int ATLAS_LOADED_FLG = 0x02;

    private Projection mProjection;
    private float[] mVMatrix;
    private Matrices mMatrices;

    /**
     * Null until the first onSurfaceChanged, and onUiEvent ignores all events until then.
     */
    private PreviewSize mViewSize;

    // Keeps track of the origin of view matrix from actual 0
    // Camera view is stored in matrix relative to 0
    private Vector3F mViewMatrixOffset;

    private long mAverageTime;

    private long mWorstTime;

    private int mSampleCount;

    // keeps track of deferred loading flags
    private int mDeferredFlags = CLEARED_FLGS;
    /**
     * Set by the deferred task and cleared by the next onDraw, which sends LOADING_COMPLETE
     * exactly once per deferred load.
     */
    private boolean mDeferredLoading;

    public TextureManager(iRenderer renderer) {
        mMatrices = new Matrices();
        mVMatrix = new float[16];
        mViewMatrixOffset = new Vector3F();
        // Created without a Looper argument, so it posts to the thread that constructed this
        // manager, and checkDeferredLoading's task runs there.
        mHandler = new Handler();
        mRenderer = renderer;

        components[DrawOrder.FRONT_FLASH.ordinal()] = new FrontFlash(this, renderer);
        components[DrawOrder.CAMERA_PREVIEW.ordinal()] = new CameraPreview(this, renderer);
        components[DrawOrder.TEXTURE_ATLAS.ordinal()] = new TextureAtlasComponent(this, renderer);
        components[DrawOrder.CAMERA_SWITCH.ordinal()] = new CameraSwitch(this, renderer);
        components[DrawOrder.RECORD_BUTTON.ordinal()] = new RecordButton(this, renderer);
        components[DrawOrder.PHOTO_ROLL.ordinal()] = new PhotoRoll(this, renderer);
        components[DrawOrder.ZOOM_INDICATOR.ordinal()] = new ZoomComponent(this, renderer);
        components[DrawOrder.FOCUS_INDICATOR.ordinal()] = new FocusComponent(this, renderer);
        components[DrawOrder.SHUTTER_INDICATOR.ordinal()] = new ShutterComponent(this, renderer);
        components[DrawOrder.RECORDING_COUNTER.ordinal()] = new RecordingCounter(this, renderer);
        components[DrawOrder.RECORDING_INDICATOR.ordinal()] = new RecordingIndicator(this, renderer);
        components[DrawOrder.TIMER_COUNTDOWN.ordinal()] = new TimerCountdown(this, renderer);

        // Pull tabs exist only while their first-time-use setting is true when this manager is
        // built.
        if (CameraApp.getInstance().getSettings()
                .getFirstTimeWheelUseSetting().getValue()) {
            components[DrawOrder.SETTINGS_PULL_TAB.ordinal()] = new SettingsPullTabComponent(this,
                    renderer);
        }

        if (CameraApp.getInstance().getSettings()
                .getFirstTimeGalleryUseSetting().getValue()) {
            components[DrawOrder.GALLERY_PULL_TAB.ordinal()] = new GalleryPullTabComponent(this,
                    renderer);
        }
        // Face detection, HUD and composition guide exist only with the developer menu enabled, so
        // FACE_DETECT may be null later.
        if (DeveloperMenu.isMenuEnabled()) {
            components[DrawOrder.FACE_DETECT.ordinal()] = new FaceUiComponent(this, renderer);
            components[DrawOrder.HUD_COMPONENT.ordinal()] = new HudComponent(this, renderer);
            components[DrawOrder.COMPOSITION_GUIDE.ordinal()] = new CompositionGuide(this, renderer);
        }
        components[DrawOrder.SETTINGS.ordinal()] = new SettingsWheelSurfaceView(this, renderer);
        components[DrawOrder.SETTING_INDICATOR.ordinal()] = new SettingIndicator(this, renderer);
        components[DrawOrder.TOUCH_TO_EXPOSE.ordinal()] = new TouchRoiComponent(this, renderer);
        components[DrawOrder.HELP_BUTTON.ordinal()] = new HelpButton(this, renderer);
        components[DrawOrder.DEBUG_MENU_BUTTON.ordinal()] = new DebugMenuButton(this, renderer);
        components[DrawOrder.ALWAYS_AWARE.ordinal()] = new AlwaysAwareButton(this, renderer);

        if (Util.DEBUG || Util.TEST_BUILD) {
            components[DrawOrder.CALIBRATION_ERROR_MESSAGE.ordinal()] =
                    new CalibrationErrorMessageComponent(this, renderer);
        }

        components[DrawOrder.HELP_SCREENS.ordinal()] = new HelpScreens(this, renderer);
        components[DrawOrder.NAV_BAR_BACKGROUND.ordinal()] = new NavBarBackground(this, renderer);
    }

    public synchronized void onDraw() {
        // Nothing is drawn until loadTextures has loaded the shaders, and unloadTextures clears
        // them again.
        if (!ShaderFactory.isLoaded()) {
            return;
        }

        // Do deferred loading as components may need to be loaded in
        // the middle of onDraw
        for (iGlComponent component : components) {
            // Components the deferred task moved to INITIALIZE load here on the render call,
            // before selection, so one that is INITIALIZED afterwards joins this same frame.
            if (component != null
                    && iGlComponent.TextureInitState.INITIALIZE == component.mTexInitState) {
                component.doLoadTexturesDeferred();
            }
        }

        // Fetched once so all three passes and every component see the same matrices.
        float[] vMatrix = getViewMatrix();
        float[] cameraPMatrix = getCameraProjectionMatrix();
        float[] hudPMatrix = getHudProjectionMatrix();

        for (int i = 0; i < components.length; i++) {
            if (components[i] != null
                    && iGlComponent.TextureInitState.INITIALIZED == components[i].mTexInitState) {
                // A false from onPreDraw leaves the slot null, which skips the component in both
                // draw passes of this frame only.
                mDrawComponents[i] = components[i].onPreDraw(vMatrix,
                        cameraPMatrix, hudPMatrix) ? components[i] : null;
            } else {
                mDrawComponents[i] = null;
            }
        }

        // Runs on the first frame after the deferred task; the event is posted through CameraApp
        // instead of being dispatched from inside the render call.
        if (mDeferredLoading) {
            mDeferredLoading = false;
            CameraApp.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(Event.ACTION.LOADING_COMPLETE));
                }
            });
        }

        // Switch to render FBO
        for (iGlComponent component : mDrawComponents) {
            if (component != null
                    && iGlComponent.TextureInitState.INITIALIZED == component.mTexInitState) {
                component.onDrawFbo(vMatrix, cameraPMatrix, hudPMatrix);
            }
        }

        // Switch back to screen buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Clears the screen buffer to opaque black, color and depth, after the FBO pass and before
        // the screen pass.
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Reset viewport
        if (mViewPort != null) {
            // Skipped until setViewPort supplies an array, which must hold x, y, width and height.
            GLES20.glViewport(mViewPort[0], mViewPort[1],
                    mViewPort[2], mViewPort[3]);
        }

        // Make sure device is always at correct alpha blend func before drawing
        resetBlendFunc();

        // Finally draw all components
        for (iGlComponent component : mDrawComponents) {
            if (component != null
                    && iGlComponent.TextureInitState.INITIALIZED == component.mTexInitState) {
                component.onDraw(vMatrix, cameraPMatrix, hudPMatrix);
            }
        }
    }

    public synchronized void loadTextures() {
        // Clearing the flags means both the preview start and the atlas load must be reported
        // again before the next deferred load.
        mDeferredFlags = CLEARED_FLGS;
        ShaderFactory.loadShaders();
        for (iGlComponent component : components) {
            if (component != null) {
                component.doLoadTextures();
            }
        }
    }

    public synchronized void unloadTextures() {
        for (iGlComponent component : components) {
            if (component != null) {
                component.doUnloadTextures();
            }
        }
        // With the shaders cleared, onDraw returns early until loadTextures runs again.
        WheelButtonTexture.clearTextureCache();
        ShaderFactory.clearShaders();
        mDeferredFlags = CLEARED_FLGS;
    }

    public synchronized void onRotate(int rotation) {
        for (iGlComponent component : components) {
            if (component != null) {
                component.onRotate(rotation);
            }
        }
    }

    public synchronized void onSurfaceChanged(PreviewSize size) {
        if (Util.DEBUG)
            Log.d(TAG, "onSurfaceChanged: " + size);
        // A new size reaches every component; a repeated size reaches only the preview, always
        // present, and face detection when it exists.
        if (!size.equals(mViewSize)) {
            mViewSize = size;
            for (iGlComponent component : components) {
                if (component != null) {
                    component.doSurfaceChanged(size);
                }
            }
        } else {
            // Only camera preview and facedetection have to be set to change
            components[DrawOrder.CAMERA_PREVIEW.ordinal()].doSurfaceChanged(size);
            if (components[DrawOrder.FACE_DETECT.ordinal()] != null) {
                components[DrawOrder.FACE_DETECT.ordinal()].doSurfaceChanged(size);
            }
        }
    }

    /**
     * @see CameraStateListener#onCameraStateEntry(States)
     */
    public void onCameraStateEntry(States state) {
        // Only INIT_START_PREVIEW sets the preview bit, and it is recorded before the components
        // see the state.
        if (States.INIT_START_PREVIEW == state) {
            mDeferredFlags |= PREVIEW_STARTED_FLG;
            checkDeferredLoading();
        }

        for (iGlComponent component : components) {
            if (component != null) {
                component.onCameraStateEntry(state);
            }
        }
    }

    /**
     * @see CameraStateListener#onCameraStateExit(States)
     */
    public void onCameraStateExit(States state) {
        for (iGlComponent component : components) {
            if (component != null) {
                component.onCameraStateExit(state);
            }
        }
    }

    public float[] getCameraProjectionMatrix() {
        // mProjection is null until setProjection, and null is not ORTHO, so the perspective
        // camera matrix is returned by default.
        return mMatrices.get(
                (mProjection == Projection.ORTHO ? Matrices.Type.CAMERA_ORTHO
                        : Matrices.Type.CAMERA_PERSPECTIVE));
    }

    public float[] getHudProjectionMatrix() {
        return mMatrices.get(mProjection == Projection.ORTHO ? Matrices.Type.HUD_ORTHO
                : Matrices.Type.HUD_PERSPECTIVE);
    }

    public float[] getViewMatrix() {
        return mVMatrix;
    }

    public void setProjectionMatrices(Matrices projection) {
        mMatrices = projection;
    }

    public void setViewMatrix(float[] viewMatrix) {
        // Copies into the manager's own 16-element array, so a source longer than 16 throws and
        // later edits to the source have no effect.
        System.arraycopy(viewMatrix, 0, mVMatrix, 0, viewMatrix.length);
    }

    public int[] getViewPort() {
        return mViewPort;
    }

    public void setViewPort(int[] viewport) {
        // Keeps the caller's array itself, unlike setViewMatrix, so later changes to it affect the
        // next onDraw.
        mViewPort = viewport;
    }

    public void setProjection(Projection projection) {
        if (Util.DEBUG)
            Log.d(TAG, "Switching projection: " + projection);
        mProjection = projection;
    }

    @Override
    public Vector3F getViewMatrixOffsetFromOrigin() {
        return mViewMatrixOffset;
    }

    @Override
    public void setViewMatrixOffsetFromOrigin(Vector3F offset) {
        mViewMatrixOffset = offset;
        // The translation starts from the matrix getViewMatrixOrigin returns, not from the current
        // mVMatrix, and the result is copied into mVMatrix.
        float[] vMatrix = CameraPreview.getViewMatrixOrigin();
        Texture.translate(vMatrix, offset.x, offset.y, offset.z);
        setViewMatrix(vMatrix);
    }

    public iGlComponent getComponent(DrawOrder component) {
        return components[component.ordinal()];
    }

    @Override
    public iTextureAtlas getTextureAtlas() {
        // The cast holds because the constructor always fills this slot with a
        // TextureAtlasComponent.
        return (iTextureAtlas)components[DrawOrder.TEXTURE_ATLAS.ordinal()];
    }

    @Override
    public void resetBlendFunc() {
        // GL_ONE for the source factor means source colors are expected to be premultiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void atlasLoaded() {
        if (Util.DEBUG)
            Log.d(TAG, "Atlas loaded");
        mDeferredFlags |= ATLAS_LOADED_FLG;
        checkDeferredLoading();
    }

    private void checkDeferredLoading() {
        // Called from both trigger points in either order; e.g. preview start gives 0x01, a later
        // atlasLoaded makes 0x03 and posts the task, and any further call while both bits stay set
        // posts it again.
        if (mDeferredFlags == (PREVIEW_STARTED_FLG | ATLAS_LOADED_FLG)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TextureManager.this) {
                        if (Util.DEBUG)
                            Log.d(TAG, "INITIALIZE for deferred loading");
                        mDeferredLoading = true;

                        // Only UNINITIALIZED components are moved to INITIALIZE; already
                        // initialized ones are left alone.
                        for (iGlComponent component : components) {
                            if (component != null
                                    && iGlComponent.TextureInitState.UNINITIALIZED == component.mTexInitState) {
                                component
                                        .setTextureInitState(iGlComponent.TextureInitState.INITIALIZE);
                            }
                        }
                        // Requests a frame so onDraw runs and performs the deferred loads.
                        mRenderer.requestRenderSurface();
                    }
                }
            });
        }
    }

    /**
     * Dispatches UI events from the activity.
     * @param event - the MotionEvent for the UI event
     * @return true if it was consumed, otherwise false
     */
    public boolean onUiEvent(MotionEvent event) {
        if (mViewSize == null) {
            return false;
        }

        boolean isFound = false;
        // Converts to GL world coordinates using the last surface size; only this converted copy
        // is recycled below, never the caller's event.
        MotionEvent glCoordEvent = GlToolBox.convertToGlWorldCoords(event, mViewSize);
        if (Util.VERBOSE) Log.v(TAG, "onUiEvent " + glCoordEvent);
        for (iGlComponent component : components) {
            if (component != null
                    && iGlComponent.TextureInitState.INITIALIZED == component.mTexInitState) {
                // The first component that consumes the event ends dispatch, so the lower
                // DrawOrder wins.
                if (component.onUiEvent(glCoordEvent)) {
                    isFound = true;
                    break;
                }
            }
        }
        glCoordEvent.recycle();
        return isFound;
    }

}
