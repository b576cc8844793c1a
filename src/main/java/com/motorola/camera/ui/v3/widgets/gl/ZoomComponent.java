/*
 * Shows a zoom ratio text label over the camera preview, drawn as one text texture placed near the
 * view centre. Zoom notifications and zoom-start states pass a setting index to setZoomRatio,
 * which looks up the ratio, rewrites and repositions the text, and shows it. Camera state entry
 * and exit callbacks hide or reshow the label, with a 200 ms delay after a precapture setup state.
 * loadTexturesDeferred must run before the text is used, and it registers the zoom listener that
 * unloadTextures removes; most text changes run under the object lock.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

/**
 * Component which renders some text when zooming
 */
public class ZoomComponent extends iGlComponent implements Notifier.Listener
{
    private static final String TAG = ZoomComponent.class.getSimpleName();

    private static final float TEXT_SIZE = 30f;
    private static final float PADDING = 8f;
    private static final int TEXT_SHADOW_COLOR = 0xAF000000;

    /**
     * Delay in milliseconds passed to Handler.postDelayed when visibility is deferred.
     */
    private static final long VISIBILITY_DELAY = 200;

    /** Max text size to measure */
    private static final String ZOOM_BOUNDS = "0,0X";

    protected TextTexture mText;
    /**
     * Padding in pixels, set at load time as PADDING times the surface density; for example,
     * density 3 gives 24.
     */
    private float mPadding;
    /** Current zoom ratio */
    private int mCurrentRatio;
    /** Used to show the text after a delay */
    private Handler mHandler = new Handler();
    /** Current camera state */
    private States mCurrentState;
    /** Whether if visibility should be delayed */
    private boolean mDelayVisibility;
    /** Pattern used to create zoom text */
    private final String mZoomPattern = CameraApp.getInstance().getResources().getString(R.string.zoom_pattern);

    protected ZoomComponent(iTextureManager manager, iRenderer renderer)
    {
        super(manager, renderer);
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred()
    {
        mPadding = PADDING * mRenderer.getSurfaceDensity();

        // Starts as a single space and hidden; setZoomRatio fills in the real text and shows it.
        mText = new TextTexture(mRenderer, " ", TEXT_SIZE, Color.WHITE, Color.TRANSPARENT);
        mText.loadTexture();
        mText.setVisibility(false);
        mText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mText.setShadowLayer(2f, 2f, 2f, TEXT_SHADOW_COLOR);
        mText.setDisplayOrientation(mOrientation);
        mText.setPreRotation(mOrientation, 0f, 0f, 1f);
        // Sizes the boundary from the measured layout of ZOOM_BOUNDS rather than from the current
        // text.
        mText.setFixedBoundarySize(mText.getLayoutSize(ZOOM_BOUNDS));

        // Registers to listen to zoom updates
        Notifier.getInstance().addListener(Notifier.TYPE.ZOOM, this);
        return true;
    }

    @Override
    protected synchronized void unloadTextures()
    {
        // Returning here skips the listener removal as well, so the zoom listener is removed only
        // when textures were initialized.
        if(!isTexInitialized())
        {
            return;
        }

        mText.unloadTexture();

        // Un-registers as zoom updates listener
        Notifier.getInstance().removeListener(Notifier.TYPE.ZOOM, this);
    }

    @Override
    public boolean onPreDraw(float[] vMatrix, float[] pMatrix, float[] vpMatrix)
    {
        // The pre-draw result is the label's visibility flag, so a hidden label reports false.
        return mText.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] vMatrix, float[] pMatrix, float[] vpMatrix)
    {
        mText.draw(vMatrix, vpMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize size)
    {
        // Update position
        mText.setPostTranslation(getPosition());
    }

    @Override
    public void onCameraStateEntry(States state)
    {
        mCurrentState = state;

        switch (mCurrentState)
        {
            // These states should hide the text
            case CLOSE:
            case ERROR:
                synchronized(this)
                {
                    if(isTexInitialized())
                    {
                        mText.setVisibility(false);
                    }
                }
                // Requests a render even when textures are not initialized, so the hidden state is
                // redrawn.
                mRenderer.requestRenderSurface();
                break;

            // These states should call setZoomRatio on the current zoom setting value
            case VID_ZOOM_START:
            case ZOOM_START:
                if(isTexInitialized())
                {
                    // Uses the current zoom setting index so the label is right as soon as zooming
                    // starts.
                    setZoomRatio(getZoomSettingValue());
                }
                break;

            case MS_PRECAPTURE_SETUP:
            case SS_PRECAPTURE_SETUP:
                synchronized(this)
                {
                    // Defers the next visibility change; only the posted runnable clears this
                    // flag, so each qualifying entry before it runs posts another runnable.
                    mDelayVisibility = true;
                }
                break;

            // These states should set visibility
            case IDLE:
            case VID_CAPTURING:
            case VID_PAUSED:
            case VID_SNAPSHOT:
                if(!isTexInitialized())
                    break;

                synchronized(this)
                {
                    if(!mDelayVisibility)
                    {
                        // A zoom setting value of 0 hides the label; any other value shows it.
                        mText.setVisibility(getZoomSettingValue() != 0);
                    }
                    else
                    {
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The state is checked again when the delay expires because it may
                                // have changed; entering VID_PAUSED or VID_SNAPSHOT posts the
                                // runnable, but the text is only shown if the state is then IDLE
                                // or VID_CAPTURING.
                                if(mCurrentState == States.IDLE
                                    || mCurrentState == States.VID_CAPTURING)
                                {
                                    mText.setVisibility(getZoomSettingValue() != 0);
                                }
                                mDelayVisibility = false;
                            }
                        }, VISIBILITY_DELAY);
                    }
                }
                break;

            default:
                // States that don't change zoom
        }
    }

    @Override
    public void onCameraStateExit(States state)
    {
        // Leaving IDLE or VID_CAPTURING hides the label; a later state entry, zoom start or zoom
        // update can show it again.
        switch (state)
        {
            case IDLE:
            case VID_CAPTURING:
                synchronized(this)
                {
                    if(isTexInitialized())
                    {
                        mText.setVisibility(false);
                    }
                }
                break;

            default:
                // nothing to do for the rest of the states
        }
    }

    @Override
    public void onRotate(int orientation)
    {
        super.onRotate(orientation);

        if(isTexInitialized())
        {
            mText.setDisplayOrientation(orientation);
            mText.setPreRotation(orientation, 0f, 0f, 1f);
            // Repositioning is needed because getPosition swaps the X and Y offsets for 90 and 270
            // degrees.
            mText.setPostTranslation(getPosition());
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object newContent)
    {
        if(Notifier.TYPE.ZOOM == type)
        {
            SmoothZoomListener.ZoomData update = (SmoothZoomListener.ZoomData) newContent;
            if(isTexInitialized())
            {
                // The notified value is an index into the zoom ratio list, not the ratio itself.
                setZoomRatio(update.mValue);
            }
        }
    }

    /**
     * Obtains the translation of the text box
     */
    private Vector3F getPosition()
    {
        Vector3F position = new Vector3F();
        float center_x = mViewSize.width / 2f;
        float center_y = mViewSize.height / 2f;
        Point textSize = mText.getTextSize(mText.getText());

        // The offset places the text's centre up and left of the view centre. Example: view
        // 1080x1920, text 100x40, padding 24 and TSB offset 0 give dX 74 and dY 44, so orientation
        // 0 yields (466, 916) and orientation 90 yields (496, 886).
        float dX = (textSize.x / 2f) + mPadding + mRenderer.getTsbOffsetBasedOnOrientation().x;
        float dY = (textSize.y / 2f) + mPadding;

        // For any orientation other than 0, 90, 180 or 270, the position stays as constructed.
        switch (mOrientation)
        {
            case 0:
                position.set(center_x - dX, center_y - dY, 0f);
                break;
            case 90:
                position.set(center_x - dY, center_y - dX, 0f);
                break;
            case 180:
                position.set(center_x - dX, center_y - dY, 0f);
                break;
            case 270:
                position.set(center_x - dY, center_y - dX, 0f);
                break;
        }

        return position;
    }

    /**
     * Updates text according to the zoom level and shows it on the screen
     */
    private void setZoomRatio(int zoomRatioIndex)
    {
        // Get the ratio
        int ratio = CameraApp.getInstance().getSettings().getZoomSetting().getZoomRatios()
                .get(zoomRatioIndex);

        // Update the text
        if(mCurrentRatio != ratio)
        {
            // The full ratio is compared and stored before it is divided. mCurrentRatio starts at
            // 0, so the first call rewrites the text. For example, 250 is stored, cut to 25 and
            // formatted with 2 and 5, while 125 gives 1 and 2, dropping the last digit. When the
            // ratio is unchanged, the text is shown only for a nonzero index.
            mCurrentRatio = ratio;

            // We are losing precision
            ratio = ratio / 10;

            // Update text
            mText.setText(String.format(mZoomPattern, ratio / 10, ratio % 10));
            // Update position
            mText.setPostTranslation(getPosition());
            // Show text
            mText.setVisibility(true);
        }
        else if(zoomRatioIndex != 0)
        {
            // Show text
            mText.setVisibility(true);
        }
    }

    /** @return The current value of the zoom setting */
    private int getZoomSettingValue()
    {
        // setZoomRatio treats this value as a ratio-list index, and the visibility checks treat it
        // as zoomed when nonzero.
        return CameraApp.getInstance().getSettings().getZoomSetting().getValue();
    }
}
