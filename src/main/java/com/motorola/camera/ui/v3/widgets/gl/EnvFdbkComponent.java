/*
 * Draws small text indicators over the camera preview for HDR, image stabilization and two frame
 * rates, each held as an EnvComp in an EnumMap. The constructor fixes which indicators are enabled
 * from feature flags. loadTexturesDeferred then builds one hidden, shadowed text texture per
 * entry, onSurfaceChanged anchors them along the bottom edge, and onDraw renders them with the HUD
 * projection. Camera state changes register the enabled entries with Notifier when preview starts
 * and remove them on close or error, while onUpdate and updateUiFromSettings toggle visibility or
 * rewrite text. Methods touching the map's textures hold the object lock and skip texture work
 * until isTexInitialized reports true.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import java.util.EnumMap;
import java.util.Map;

/**
 * Environment feedback overlay (HDR, IS and frame rate indicators).
 */
public class EnvFdbkComponent extends iGlComponent implements Notifier.Listener {

    private static final String TAG = EnvFdbkComponent.class.getSimpleName();

    /**
     * Gap between HDR and IS horizontally, and between the two stacked frame-rate labels
     * vertically.
     */
    private static final float PADDING = 2.0f; // pixels

    /**
     * Keys for the map; EnumMap iterates in this declaration order, so loading, drawing and
     * listener registration go HDR, IS, viewfinder, GL.
     */
    private enum TEXTURES {
        HDR, IS, VIEWFINDER_FRAME_RATE, GL_FRAME_RATE
    }

    private Map<TEXTURES, EnvComp> mEnvCompMap = new EnumMap<TEXTURES, EnvComp>(TEXTURES.class);

    /**
     * Per-indicator state: a fixed label and colors set in the constructor, plus a texture that is
     * null until loadTexturesDeferred and again after unloadTextures.
     */
    private class EnvComp {

        String mText;

        int mForegroundColor;

        int mBackgroundColor;

        TextTexture mTexture;

        /**
         * Set only in the constructor; disabled entries never register with Notifier and ignore
         * updates, though their textures are still built and passed to draw.
         */
        boolean mEnabled;

        /**
         * Event type this entry subscribes to; onUpdate switches on the same type to find the
         * entry again.
         */
        Notifier.TYPE mNotifierType;

        private EnvComp(String text, int foregroundColor, int backgroundColor, Notifier.TYPE notifierType) {
            mText = text;
            mForegroundColor = foregroundColor;
            mBackgroundColor = backgroundColor;
            mNotifierType = notifierType;
        }
    }

    /**
     * Constructor
     * @param mgr Texture manager.
     * @param renderer GL rendering manager.
     */
    protected EnvFdbkComponent(iTextureManager mgr, iRenderer renderer) {
        super(mgr, renderer);

        mEnvCompMap.put(TEXTURES.HDR,
                        new EnvComp("HDR", Color.YELLOW, Color.TRANSPARENT, TYPE.ENV_HDR));
        mEnvCompMap.put(TEXTURES.IS,
                        new EnvComp("IS", Color.YELLOW, Color.TRANSPARENT, TYPE.ENV_IS));
        mEnvCompMap.put(TEXTURES.VIEWFINDER_FRAME_RATE,
                        new EnvComp("FPS", Color.YELLOW, Color.TRANSPARENT,
                                    TYPE.VIEWFINDER_FRAME_RATE));
        mEnvCompMap.put(TEXTURES.GL_FRAME_RATE,
                        new EnvComp("FPS", Color.BLUE, Color.TRANSPARENT, TYPE.GL_FRAME_RATE));

        // HDR and IS share one flag, read with the resource boolean as the second argument, while
        // the two frame-rate flags pass false instead.
        boolean enabled =
                FeatureConfig.getBoolean(R.string.feature_env_fdbk_ui, CameraApp.getInstance()
                                                                                .getResources()
                                                                                .getBoolean(R.bool.pref_camera_env_ui_default));
        mEnvCompMap.get(TEXTURES.HDR).mEnabled = enabled;
        mEnvCompMap.get(TEXTURES.IS).mEnabled = enabled;
        mEnvCompMap.get(TEXTURES.VIEWFINDER_FRAME_RATE).mEnabled =
                FeatureConfig.getBoolean(R.string.feature_viewfinder_frame_rate, false);
        mEnvCompMap.get(TEXTURES.GL_FRAME_RATE).mEnabled =
                FeatureConfig.getBoolean(R.string.feature_gl_frame_rate, false);
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // Builds all four textures regardless of mEnabled, reapplying the current orientation
        // after each one; returning true reports the load as done.
        for (EnvComp comp : mEnvCompMap.values()) {
            // Label size 16 with the entry's colors; the texture starts hidden so nothing shows
            // until an event or setting turns it on.
            comp.mTexture = new TextTexture(mRenderer, comp.mText, 16f, comp.mForegroundColor,
                                            comp.mBackgroundColor);
            comp.mTexture.loadTexture();
            comp.mTexture.setVisibility(false);

            // Add drop shadow
            comp.mTexture.setShadowLayer(1f, 1f, 1f, Color.BLACK);

            // Place component at the right angle
            onRotate(mOrientation);
        }
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Invalidate all textures
        if (isTexInitialized()) {
            // Releases each texture and clears the reference, so the next loadTexturesDeferred
            // builds fresh ones.
            for (EnvComp comp : mEnvCompMap.values()) {
                comp.mTexture.unloadTexture();
                comp.mTexture = null;
            }
        }
    }

    @Override
    public synchronized void onDraw() {
        if (isTexInitialized()) {
            // Every entry is passed to draw, including disabled ones, with the shared view matrix
            // and HUD projection.
            for (EnvComp comp : mEnvCompMap.values()) {
                comp.mTexture.draw(mTextureManager.getViewMatrix(),
                                   mTextureManager.getHudProjectionMatrix());
            }
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        if (isTexInitialized()) {
            // Coordinates are centered on the view, so the bottom-left corner is (-halfWidth,
            // -halfHeight) and tsbOffset.y lifts every label by the same amount. For a 1080x1920
            // view and a 60x30 HDR texture: x = -540 + 30 = -510, y = -960 + 15 + tsbOffset.y.
            final float halfHeight = viewSize.height / 2.0f;
            final float halfWidth = viewSize.width / 2.0f;
            PointF tsbOffset = GlToolBox.softTsbOffset();

            // HDR and IS in the bottom left corner, frame rates at the bottom center
            EnvComp hdr = mEnvCompMap.get(TEXTURES.HDR);
            hdr.mTexture.setTranslation(-halfWidth + (hdr.mTexture.getImageWidth() / 2.0f),
                                        -halfHeight + (hdr.mTexture.getImageHeight() / 2.0f)
                                                + tsbOffset.y, 0);

            EnvComp is = mEnvCompMap.get(TEXTURES.IS);
            // IS sits right of HDR: with HDR 60 wide, PADDING 2 and IS 40 wide, x = -540 + 60 + 2
            // + 20 = -478.
            is.mTexture.setTranslation(-halfWidth + hdr.mTexture.getImageWidth() + PADDING
                                               + is.mTexture.getImageWidth() / 2.0f, -halfHeight
                                               + (is.mTexture.getImageHeight()) / 2.0f
                                               + tsbOffset.y, 0);

            final EnvComp viewfinderFrameRate = mEnvCompMap.get(TEXTURES.VIEWFINDER_FRAME_RATE);
            // Centered horizontally, with its bottom edge on the bottom of the view plus the
            // offset.
            viewfinderFrameRate.mTexture.setTranslation(0.0f, -halfHeight
                                                      + (viewfinderFrameRate.mTexture.getImageHeight())
                                                      / 2.0f + tsbOffset.y, 0.0f);

            EnvComp glFrameRate = mEnvCompMap.get(TEXTURES.GL_FRAME_RATE);
            // The GL rate is stacked above the viewfinder indicator, offset by that indicator's
            // height plus PADDING.
            glFrameRate.mTexture.setTranslation(0.0f, -halfHeight + viewfinderFrameRate.mTexture.getImageHeight()
                                                    + PADDING
                                                    + (glFrameRate.mTexture.getImageHeight()) / 2.0f
                                                    + tsbOffset.y, 0.0f);
        }
    }

    @Override
    public void onCameraStateEntry(States to) {
        // States not listed here leave the indicators untouched.
        switch (to) {
            // Registers only enabled entries and then syncs HDR and IS with the current settings,
            // both under the lock so onUpdate cannot interleave.
            case INIT_START_PREVIEW:
                synchronized (this) {
                    for (EnvComp comp : mEnvCompMap.values()) {
                        if (comp.mEnabled) {
                            Notifier.getInstance().addListener(comp.mNotifierType, this);
                        }
                    }
                    updateUiFromSettings();
                }
                break;
            // Only resyncs HDR and IS from settings; listeners are left as they are.
            case SWITCH_START_PREVIEW:
            case SETTINGS_CHANGING_UPDATE_BUTTONS:
                // Refresh HDR & IS indicators from the current settings
                updateUiFromSettings();
                break;
            // Hides and unregisters each enabled entry, then asks for a redraw outside the lock so
            // the hidden state reaches the screen.
            case CLOSE:
            case ERROR:
                synchronized (this) {
                    for (EnvComp comp : mEnvCompMap.values()) {
                        if (comp.mEnabled) {
                            if (isTexInitialized()) {
                                comp.mTexture.setVisibility(false);
                            }
                            Notifier.getInstance().removeListener(comp.mNotifierType, this);
                        }
                    }
                }
                mRenderer.requestRenderSurface();
                break;
            // Hides only HDR and IS; the frame-rate labels and all listeners stay as they are.
            case SWITCH_CAMERA_CLOSE:
                synchronized (this) {
                    if (isTexInitialized()) {
                        if (mEnvCompMap.get(TEXTURES.HDR).mEnabled) {
                            mEnvCompMap.get(TEXTURES.HDR).mTexture.setVisibility(false);
                        }
                        if (mEnvCompMap.get(TEXTURES.IS).mEnabled) {
                            mEnvCompMap.get(TEXTURES.IS).mTexture.setVisibility(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States from) {}

    @Override
    public synchronized void onUpdate(TYPE type, Object data) {
        if (Util.VERBOSE) Log.v(TAG, "event: " + type + ": " + data);

        if (isTexInitialized()) {
            switch (type) {
                case ENV_HDR:
                    if (mEnvCompMap.get(TEXTURES.HDR).mEnabled) {
                        mEnvCompMap.get(TEXTURES.HDR).mTexture.setVisibility(((Boolean) data));
                    }
                    break;
                case ENV_IS:
                    if (mEnvCompMap.get(TEXTURES.IS).mEnabled) {
                        mEnvCompMap.get(TEXTURES.IS).mTexture.setVisibility(((Boolean) data));
                    }
                    break;
                case VIEWFINDER_FRAME_RATE:
                    if (mEnvCompMap.get(TEXTURES.VIEWFINDER_FRAME_RATE).mEnabled) {
                        // Twenty characters is only the starting capacity; longer text grows the
                        // builder.
                        StringBuilder sb = new StringBuilder(20);
                        sb.append(data).append(" FPS");
                        mEnvCompMap.get(TEXTURES.VIEWFINDER_FRAME_RATE).mTexture.setText(sb
                                .toString());
                        mEnvCompMap.get(TEXTURES.VIEWFINDER_FRAME_RATE).mTexture.setVisibility(true);
                    }
                    break;
                case GL_FRAME_RATE:
                    if (mEnvCompMap.get(TEXTURES.GL_FRAME_RATE).mEnabled) {
                        StringBuilder sb = new StringBuilder(20);
                        sb.append(data).append(" FPS");
                        mEnvCompMap.get(TEXTURES.GL_FRAME_RATE).mTexture.setText(sb.toString());
                        mEnvCompMap.get(TEXTURES.GL_FRAME_RATE).mTexture.setVisibility(true);
                    }
                    break;
            }
        }
    }

    /**
     * Shows each enabled HDR or IS indicator only when its setting value equals "on"; a null value
     * also hides it because the literal is the receiver. Java locks are reentrant, so calling this
     * from the locked block in onCameraStateEntry does not block.
     */
    private synchronized void updateUiFromSettings() {

        if (isTexInitialized()) {
            if (mEnvCompMap.get(TEXTURES.HDR).mEnabled) {
                boolean on = "on".equals(
                        CameraApp.getInstance().getSettings().getHdrSetting().getValue());

                mEnvCompMap.get(TEXTURES.HDR).mTexture.setVisibility(on);
            }

            if (mEnvCompMap.get(TEXTURES.IS).mEnabled) {
                boolean on = "on".equals(
                        CameraApp.getInstance().getSettings().getImageStabilizationSetting()
                                 .getValue());

                mEnvCompMap.get(TEXTURES.IS).mTexture.setVisibility(on);
            }
        }
    }
}
