/*
 * A GL help button drawn with the help and help-pressed sprites and with rotation animation off,
 * which supplies a HELP event as its button event. Camera state changes drive its visibility:
 * SETTINGS_OPENED animates it in, the settings, debug and error states listed animate it out, and
 * CLOSE hides it at once. Its position is recomputed from the texture half-size, density-scaled
 * padding and view size, and is raised by the soft nav bar height in orientations 180 and 270.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class HelpButton extends Button {

    private final static String TAG = HelpButton.class.getSimpleName();
    private final static float PADDING = 16;
    /**
     * Soft nav bar height when the app reports one, else 0; set before texture loading and on
     * surface changes, each time before the parent call.
     */
    private float mTsbOffset;

    public HelpButton(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer, Sprites.IC_HELP, Sprites.IC_HELP_PRESSED);

        enableRotationAnmiation(false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void doLoadTexturesDeferred() {
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.doLoadTexturesDeferred();
    }

    @Override
    public void onCameraStateEntry(States newState) {
        super.onCameraStateEntry(newState);
        // States not listed leave visibility unchanged.
        switch (newState) {
            case CLOSE:
                hide();
                break;
            case DEBUG_UI:
            case ERROR:
            case SETTINGS_DRAG_CLOSING_START:
            case SETTINGS_LIST_OPENED:
            case SETTINGS_CLOSED:
            case SETTINGS_OPENED_HELP:
            	animateHide();
                break;
            case SETTINGS_OPENED:
                animateShow();
                break;
        }
    }

    // Places the button in a corner that depends on the orientation, above the soft nav bar if present.
    @Override
    protected Vector3F getPosition() {
        Vector3F position = new Vector3F();

        float w, h;
        synchronized (this) {
            // Returns the origin while the texture or view size is not yet set.
            if ((mTexture == null) || (mViewSize == null)) {
                return position;
            }
            w = mTexture.getLayoutSize().x / 2.0f;
            h = mTexture.getLayoutSize().y / 2.0f;
        }
        // E.g. at density 2 the padding is 32.
        float padding = PADDING * mRenderer.getSurfaceDensity();
        // E.g. orientation 0, 1080x1920 view, 96x96 texture, density 2: x = 540-48-32 = 460, y =
        // 960-48-32 = 880. Other angles return the origin.
        switch (mOrientation) {
            case 0:
                position.set(mViewSize.width / 2.0f - w - padding, mViewSize.height / 2.0f - h
                        - padding, 0);
                break;
            case 90:
                position.set(-mViewSize.width / 2.0f + w + padding, mViewSize.height / 2.0f - h
                        - padding, 0);
                break;
            case 180:
                position.set(-mViewSize.width / 2.0f + w + padding, -mViewSize.height / 2.0f + h
                        + padding + mTsbOffset, 0);
                break;
            case 270:
                position.set(mViewSize.width / 2.0f - w - padding, -mViewSize.height / 2.0f + h
                        + padding + mTsbOffset, 0);
                break;
        }
        return position;
    }

    @Override
    protected Event getButtonEvent() {
        return new Event(Event.ACTION.HELP);
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.onSurfaceChanged(viewSize);
    }
}
