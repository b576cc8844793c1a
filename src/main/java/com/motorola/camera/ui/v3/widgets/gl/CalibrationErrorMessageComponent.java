package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

public class CalibrationErrorMessageComponent extends iGlComponent implements Notifier.Listener {
    private static final String TAG = CalibrationErrorMessageComponent.class.getSimpleName();

    /**
     * Multiplied with the dp constants below to get pixels. For example, 25 dp at density 2.0 is
     * 50 px.
     */
    private final float mDensity = CameraApp.getInstance().getResources().getDisplayMetrics().density;

    // Layout offsets in dp used to place the error message.
    private static final float EDGE_TEXT_PADDING = 25.0f;
    private static final float RECORD_BUTTON_HEIGHT = 90.0f;

    private TextTexture mLabelTexture;
    private static final String mErrorMessage = "Camera issue due to ";
    private static final String DEFAULT_ERROR_MSG = "This imaging sensor on this unit has calibration issues ";
    private static final String COMMA_SEPARATOR = " , ";

    public CalibrationErrorMessageComponent(iTextureManager textureManager,
                                   iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() { return TAG; }

    @Override
    public void onCameraStateEntry(States enteredState) {}

    @Override
    public void onCameraStateExit(States exitingState) {
    }

    @Override
    public void onDraw(float[] vMatrix, float[] pMatrix, float[] modelMatrix) {
        mLabelTexture.draw(vMatrix, pMatrix);
    }

    @Override
    public boolean onPreDraw(float[] vMatrix, float[] pMatrix, float[] modelMatrix) {
        // Drawn only while the label has text. The default text set at load time is non-empty.
        return !mLabelTexture.getText().isEmpty();
    }

    @Override
    public void onSurfaceChanged(PreviewSize size) {
        // Repositions the label for the current orientation, since the renderer's offset may
        // change with the surface.
        onRotate(mOrientation);
    }

    /**
     * Loads the hidden error label texture and registers for calibration
     * status updates.
     *
     * @return always true
     */
    @Override
    public synchronized boolean loadTexturesDeferred() {
        // The label starts with default text and hidden. It is shown only when a non-zero
        // calibration status arrives.
        mLabelTexture = new TextTexture(mRenderer, DEFAULT_ERROR_MSG, 12.0f, Color.RED, Color.TRANSPARENT);
        mLabelTexture.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mLabelTexture.loadTexture();
        mLabelTexture.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        mLabelTexture.setVisibility(false);
        mLabelTexture.setDisplayOrientation(mOrientation);
        mLabelTexture.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mLabelTexture.setPostTranslation(getErrorMessageLocation());

        final Notifier notifier = Notifier.getInstance();
        notifier.addListener(Notifier.TYPE.ENV_CAL_STATUS, this);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Without loaded textures the listener was never added, so there is nothing to remove.
        if (!isTexInitialized()) return;
        mLabelTexture.unloadTexture();
        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_CAL_STATUS, this);
    }

    @Override
    public synchronized void onRotate(int newOrientation) {
        super.onRotate(newOrientation);
        if (!isTexInitialized()) return;
        mLabelTexture.setDisplayOrientation(newOrientation);
        mLabelTexture.setPreRotation(newOrientation, 0, 0, 1);
        // getErrorMessageLocation switches on mOrientation, not on newOrientation.
        final Vector3F location = getErrorMessageLocation();
        mLabelTexture.setPostTranslation(location);

    }

    /**
     * Figure out the location of the error msg based on current orientation.
     * If we don't have the texture then this call will return a zero
     * length Vector3F.
     *
     * @return the location of the error msg based on current orientation
     */
    private Vector3F getErrorMessageLocation() {
        final Vector3F location = new Vector3F();

        if (!isTexInitialized()) return location;

        final PointF translationOffset =
                mRenderer.getTsbOffsetBasedOnOrientation();
        final PointF layoutSize = mLabelTexture.getLayoutSize();
        final float layoutWidth = layoutSize.x;
        final float layoutHeight = layoutSize.y;
        final float layoutHalfWidth = layoutWidth / 2.0f;
        final float layoutHalfHeight = layoutHeight / 2.0f;
        // Any orientation other than 0, 90, 180 or 270 leaves the location at (0,0,0). For
        // example, at 0 degrees with a 300x40 layout and density 2.0 the location is (20,250,0).
        switch (mOrientation) {
            case 0: {
                location.set(layoutHalfHeight, layoutWidth - (EDGE_TEXT_PADDING * mDensity), 0.0f);
                break;
            }
            case 90: {
                location.set((-(layoutHalfWidth) + (EDGE_TEXT_PADDING * mDensity)), 0.0f, 0.0f);
                break;
            }
            case 180: {
                final float recordButtonHeight = RECORD_BUTTON_HEIGHT * mDensity;
                location.set(-layoutHalfHeight, (recordButtonHeight + translationOffset.y) - layoutWidth, 0.0f);
                break;
            }
            case 270: {
                location.set((layoutHalfWidth), 0.0f, 0.0f);
                break;
            }
        }
        return location;
    }

    /**
     * Returns the error message based on the error bitmask passed as
     * argument. Bit 0 reports a bad AWB calibration and bit 1 a bad AF
     * calibration.
     *
     * @param error is an integer bitmask that specifies error conditions of the
     *            camera
     * @return the error messages of the set bits, separated by commas
     */
    private String getErrorMessage(int error) {
        String errMsgs = "";
        int bitMask = 0x1;
        // Each pass tests the next bit upward. For example, error 3 gives "bad AWB calibration ,
        // bad AF calibration", and error 2 gives only "bad AF calibration" with no leading
        // separator.
        while (error > 0) {
            int bit = error & bitMask;
            bitMask <<= 1;
            switch (bit) {
                case 1: {
                    errMsgs += "bad AWB calibration";
                    error &= ~1;
                    break;
                }
                case 2: {
                    errMsgs += "bad AF calibration";
                    error &= ~2;
                    break;
                }
                default: {
                    error &= ~bit;
                    break;
                }
            }
            // The separator is added only when text already exists and more set bits remain.
            if (!(error == 0 || errMsgs.isEmpty()))
                errMsgs += COMMA_SEPARATOR;
        }
        return errMsgs;
    }

    @Override
    public synchronized void onUpdate(Notifier.TYPE event, Object value) {
        if (!isTexInitialized()) {
            return;
        }

        if (Notifier.TYPE.ENV_CAL_STATUS.equals(event)) {
            // The value must be an Integer. Anything else fails this cast.
            final int errMask = (int) value;

            // Any value except zero makes this message visible (currently bit 0
            // for AWB and bit 1 for AF error)
            if (errMask > 0) {
                mLabelTexture.setText(mErrorMessage + getErrorMessage(errMask));
                mLabelTexture.setVisibility(true);
            }
        }
    }
}
