package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ISettingChangeListener;
import com.motorola.camera.settings.PreviewSizeSetting;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Class used to build a texture containing all engineering information concerning the
 * preview. Defined as a preview specific texture it will include data like
 * <ul>
 *     <li>HDR</li>
 *     <li>Flash</li>
 *     <li>Frame rate</li>
 *     <li>Thermal level</li>
 * </ul>
 *
 */
public class EnvFdbkTexture extends Texture implements Notifier.Listener,
        ISettingChangeListener<PreviewSize> {

    private static final String TAG = EnvFdbkTexture.class.getSimpleName();

    private TextTexture mTexture;
    private final PreviewSize mViewSize;

    private static final float TEXT_SIZE = 12.0f;
    private static final float PADDING = 2f;
    private static final String EMPTY = "";
    private static final String DELIMITER = ".";
    private static final String NEWLINE = "\n";

    private static final String HDR = "HDR";
    private static final String _FLASH = " FLASH";
    private static final String LX = "LX ";
    private static final String ALTM = "ALTM";
    private static final String VF_ = "VF ";
    private static final String GL_ = "GL ";
    private static final String VP_ = "VP ";
    private static final String SUCCESS = " S: ";
    private static final String THRML = "THRML: ";
    private static final String FOCUS_MOVEMENT = "FOCUS M: ";

    private static final String _FPS = " FPS";

    private boolean mLoaded;
    private boolean mDirty;

    /**
     * List of components available for tracking and controlling the components. Components
     * with a Notifier type are updated from Notifier events.
     */
    private enum Components {
        /**
         * Declaration order is display order, because updateTexture walks values(). Delimiters
         * pair HDR with FLASH, LUX_INT with LUX_FR, and FOCUS_LENS with FOCUS_SUCCESS on one line.
         * THERMAL comes last with no trailing newline. These values live on the enum constants, so
         * every instance shares them.
         */
        HDR(
                Notifier.TYPE.ENV_HDR,
                EMPTY,
                EMPTY
        ),
        FLASH(
                Notifier.TYPE.ENV_FLASH_NEEDED,
                EMPTY,
                NEWLINE
        ),
        LUX_INT(
                Notifier.TYPE.ENV_LUX_INTPART,
                LX+"0",
                EMPTY
        ),
        LUX_FR(
                Notifier.TYPE.ENV_LUX_FRPART,
                DELIMITER+"0",
                NEWLINE
        ),
        ALTM(
                Notifier.TYPE.ENV_ALTM,
                EMPTY,
                NEWLINE
        ),
        VIEW_FRAME_RATE (
                Notifier.TYPE.VIEWFINDER_FRAME_RATE,
                VF_+_FPS,
                NEWLINE
        ),
        GL_FRAME_RATE (
                Notifier.TYPE.GL_FRAME_RATE,
                GL_+_FPS,
                NEWLINE
        ),
        PREVIEW_SIZE(
                null,
                VP_,
                NEWLINE
        ),
        FOCUS_LENS(
                null,
                FOCUS_MOVEMENT+"0",
                EMPTY
        ),
        FOCUS_SUCCESS(
                Notifier.TYPE.FOCUS,
                SUCCESS+"0",
                NEWLINE
        ),
        THERMAL(
                Notifier.TYPE.ENV_THERMAL_LEVEL,
                THRML+"0",
                EMPTY
        ),;

        /** Notifier type. null if the value is not updated through the Notifier */
        Notifier.TYPE mNotifierType;
        /** Data to display. */
        String mValue = EMPTY;
        /** Default value for tracked data. */
        String mDefaultValue = EMPTY;
        /** Delimiter to apply in between entries. */
        String mDelimiter;

        /**
         * The class holding engineering data per instance.
         * @param notifierType tracked event.
         * @param defaultValue the value used at init time
         * @param delimiter item separator.
         */
        Components(Notifier.TYPE notifierType, String defaultValue, String delimiter) {
            mNotifierType = notifierType;
            mDelimiter = delimiter;
            mDefaultValue = defaultValue;
            mValue = mDefaultValue;
        }

        /**
         * Sets the current value to the default value.
         */
        private void resetValue() {
            mValue = mDefaultValue;
        }
    }

    /**
     * CTOR.
     * @param renderer {@link iRenderer} instance.
     * @param viewSize {@link PreviewSize} instance describing the display overlay.
     */
    public EnvFdbkTexture(iRenderer renderer, PreviewSize viewSize) {
        super(renderer);
        mViewSize = viewSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void loadTexture() {
        // init internal text texture used for UI drawing.
        mTexture = new TextTexture(mRenderer, EMPTY, TEXT_SIZE, Color.YELLOW, Color.TRANSPARENT);
        mTexture.loadTexture();
        mTexture.setVisibility(true);

        // set defaults
        mTexture.setShadowLayer(1, 1, 1, Color.BLACK);
        // The wrap width is a quarter of the view width minus density-scaled padding. For example,
        // a width of 1080 at density 3 gives 270 - 6 = 264 pixels.
        mTexture.setWordWrapWidth(
                (int)((mViewSize.width/4f) - (PADDING*mRenderer.getSurfaceDensity())));
        mTexture.setTextAlign(Paint.Align.RIGHT);
        // update internal info from settings
        updateUiFromSettings();
        // update ui
        mLoaded = true;
        // mLoaded must be set first. Otherwise updateTexture returns early, as it did for the call
        // made inside updateUiFromSettings above.
        updateTexture();

        // The layout size is read after the first text is set, so the fixed boundary matches the
        // initial content.
        PointF layoutSize = getLayoutSize();
        mTexture.setFixedBoundarySize(new Point((int)layoutSize.x, (int)layoutSize.y));
    }

    /**
     * {@inheritDoc}
     * <br/>
     *  <hr/>
     *  <span class='guiLabel'>UI Rules</span>
     *  <ul>
     *      <li>Unregisters the listeners held by this instance.</li>
     *      <li>Resets internal variables</li>
     *  </ul>
     */
    @Override
    public synchronized void unloadTexture() {
        // Listeners are dropped even when the texture was never loaded, because registration
        // happens in onDebugFeatureChange and not in loadTexture.
        registerListeners(false);
        if(!mLoaded) {
            return;
        }
        // reset fields
        for (Components c : Components.values()) {
            // The values are reset on the shared enum constants, so a later load starts from the
            // defaults.
            c.resetValue();
        }
        // unload texture
        mTexture.unloadTexture();
        mLoaded = false;
    }

    @Override
    protected void onDraw(float[] vpMatrix, float[] scaleAndCropMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);
        mTexture.draw(mMvpMatrix, scaleAndCropMatrix);
    }

    /**
     * {@inheritDoc}
     * <br/>
     *  <hr/>
     *  <span class='guiLabel'>UI Rules</span>
     *  <ul>
     *      <li>Delegate to internal texture used for display.</li>
     *  </ul>
     */
    @Override
    public synchronized void setAlpha(float alpha) {
        // Requires loadTexture to have run, since mTexture is only created there.
        mTexture.setAlpha(alpha);
    }

    /**
     * Depending on the event, sets the display value corresponding to the captured event.
     * <br/>
     *  <hr/>
     *  <span class='guiLabel'>UI Rules</span>
     *  <ul>
     *      <li>Updates internal data, depending on the event generated by the source.</li>
     *      <li>Updates the texture used for display.</li>
     *  </ul>
     * <br/>
     * {@link com.motorola.camera.Notifier.Listener} implementation.
     * @param event the generated event.
     * @param data data corresponding to the done change.
     */
    @Override
    public synchronized void onUpdate(Notifier.TYPE event, Object data) {
        if (Util.VERBOSE) {
            Log.v(TAG, "event: "+ event+": "+ data);
        }

        switch (event) {
            case ENV_HDR: {
                // data must be a Boolean here and in the other flag events. Any other type fails
                // the cast, and null fails on unboxing.
                Components.HDR.mValue = (Boolean)data ? HDR : EMPTY;
                break;
            }
            case ENV_FLASH_NEEDED: {
                Components.FLASH.mValue = (Boolean)data ? _FLASH : EMPTY;
                break;
            }
            case ENV_LUX_INTPART: {
                Components.LUX_INT.mValue = LX+String.valueOf(data);
                break;
            }
            case ENV_LUX_FRPART: {
                // The value arrives in thousandths and only the fraction is kept, dot included.
                // For example, 250 becomes 0.25 and then ".25". Any whole part such as the 1 in
                // 1500 is dropped.
                float newData = Float.valueOf(String.valueOf(data)) / 1000;
                String newLux = String.valueOf(newData);
                newLux = newLux.substring(newLux.indexOf(DELIMITER));
                Components.LUX_FR.mValue = newLux;
                break;
            }
            case ENV_ALTM: {
                Components.ALTM.mValue = (Boolean)data ? ALTM : EMPTY;
                break;
            }
            case ENV_THERMAL_LEVEL: {
                Components.THERMAL.mValue = THRML+String.valueOf(data);
                break;
            }
            case FOCUS: {
                Components.FOCUS_SUCCESS.mValue = SUCCESS +((Boolean)(data) ? "1" : "0") ;
                break;
            }
            case VIEWFINDER_FRAME_RATE: {
                Components.VIEW_FRAME_RATE.mValue = VF_ +String.valueOf(data) + _FPS;
                break;
            }
            case GL_FRAME_RATE: {
                Components.GL_FRAME_RATE.mValue = GL_+String.valueOf(data) + _FPS;
                break;
            }
            default: {
                // not used
            }
        }
        // The text is rebuilt for every event, including types that fall to the default case.
        updateTexture();
    }

    /**
     * Updates the current data to refresh the setting associated to this instance.
     * @param setting the changed preview size setting
     */
    @Override
    public synchronized void onChange(ISetting<PreviewSize> setting) {
        // Changes made before loading are ignored. loadTexture pulls the current preview size
        // through updateUiFromSettings instead.
        if(!mLoaded) {
            return;
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "onChange -> " + setting.toString());
        }
        Components.PREVIEW_SIZE.mValue = VP_+ setting.getValue().toString();
        updateTexture();
    }

    /**
     * Updates the information concerning the lens movements for this instance.
     * @param moving true if lens moves; false, otherwise
     */
    public synchronized void updateLensMovement(boolean moving) {
        if(!mLoaded) {
            return;
        }
        Components.FOCUS_LENS.mValue = FOCUS_MOVEMENT+(moving ? "1" : "0");
        updateTexture();
    }

    /**
     * Updates the data displayed by pulling current settings.
     */
    public synchronized void updateUiFromSettings() {
        if (Util.VERBOSE) {
            Log.v(TAG, "updateUiFromSettings");
        }
        // get settings
        AppSettings settings = CameraApp.getInstance().getSettings();
        // update to current HDR setting
        HdrSetting hdrSetting = settings.getHdrSetting();
        // Only the exact value "on" shows the label. Any other value clears it.
        Components.HDR.mValue = "on".equals(hdrSetting.getValue()) ? HDR : EMPTY;
        // update to current flash setting
        FlashSetting flashSetting = settings.getFlashSetting();
        Components.FLASH.mValue = "on".equals(flashSetting.getValue()) ? _FLASH : EMPTY;
        // update to current preview size
        PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
        Components.PREVIEW_SIZE.mValue = VP_+previewSizeSetting.getValue().toString();
        // update ui
        updateTexture();
    }

    @Override
    public PointF getLayoutSize() {
        return mTexture.getLayoutSize();
    }

    /**
     * Reading the flag clears it, so each text rebuild reports true exactly once.
     */
    public synchronized boolean isDirty() {
        boolean result = mDirty;
        mDirty = false;
        return result;
    }

    /**
     * Registers or unregisters the listeners when the debug feature is toggled.
     * @param enable true if this feature is enabled; false otherwise
     */
    public void onDebugFeatureChange(boolean enable) {
        // This is the only path that registers listeners. Until it is called with true, Notifier
        // and preview size changes are not received.
        registerListeners(enable);
    }

    /**
     * Rebuilds the displayed text from all components.
     */
    private synchronized void updateTexture() {
        if (!mLoaded) {
            return;
        }
        StringBuilder builder = new StringBuilder(128);
        for(Components c : Components.values()) {
            builder.append(c.mValue).append(c.mDelimiter);
        }
        mTexture.setText(builder.toString());
        mDirty = true;
    }

    /**
     * Registers or unregisters internal {@link Notifier.Listener} and/or
     * {@link com.motorola.camera.settings.ISettingChangeListener} listeners.
     * @param register true to register; false to unregister.
     */
    private synchronized void registerListeners(boolean register) {
        if (register) {
            if (Util.VERBOSE) {
                Log.v(TAG, "registerListeners");
            }
            // Only components with a Notifier type are registered. PREVIEW_SIZE arrives through
            // the settings listener, and FOCUS_LENS through updateLensMovement.
            for(Components c : Components.values()) {
                if(c.mNotifierType != null) {
                    Notifier.getInstance().addListener(c.mNotifierType, this);
                }
            }
            AppSettings settings = CameraApp.getInstance().getSettings();
            settings.getPreviewSizeSetting().registerChangeListener(this);
        } else {
            if (Util.VERBOSE) {
                Log.v(TAG, "unregisterListeners");
            }
            for(Components c : Components.values()) {
                if(c.mNotifierType != null) {
                    Notifier.getInstance().removeListener(c.mNotifierType, this);
                }
            }
            AppSettings settings = CameraApp.getInstance().getSettings();
            settings.getPreviewSizeSetting().unregisterChangeListener(this);
        }
    }
}
