/*
 * Draws a debug-icon button on the GL preview. It stays hidden unless the developer menu was
 * enabled when textures loaded and the camera enters SETTINGS_OPENED. Its button event is a
 * DEBUG_MENU event. The texture load must run before a state change can show it, because that load
 * reads the enable flag and hides the button. Its position is a screen corner chosen by
 * orientation and lifted above a soft navigation bar when one exists.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class DebugMenuButton extends Button {
    private static final String TAG = DebugMenuButton.class.getSimpleName();
    /**
     * Density-independent padding, scaled by the surface density in getPosition; a density of 2
     * gives 32 px.
     */
    private static final float PADDING = 16f;

    /**
     * Set only in doLoadTexturesDeferred, so a later change to the developer-menu setting takes
     * effect on the next texture load.
     */
    private boolean mMenuEnabled;
    /**
     * Height of the soft navigation bar, or 0 without one; it is added only in the two
     * orientations whose corner has a negative y.
     */
    private float mTsbOffset;

    public DebugMenuButton(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager,
                renderer,
                Sprites.IC_DEBUG,
                Sprites.IC_DEBUG_PRESSED);

        enableRotationAnmiation(false);
    }

    /**
     * @see GlWidget#getTag()
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * @see Button#doLoadTexturesDeferred()
     */
    @Override
    public void doLoadTexturesDeferred() {
        // The offset is computed the same way in onSurfaceChanged.
        if(CameraApp.getInstance().hasSoftTSB()) {
            mTsbOffset = mRenderer.getNavBarSize().y;
        } else {
            mTsbOffset = 0f;
        }

        super.doLoadTexturesDeferred();
        mMenuEnabled = DeveloperMenu.isMenuEnabled();
        // The button always starts hidden, whatever the flag says.
        hide();
    }

    /**
     * @see GlWidget#onCameraStateEntry(States)
     */
    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        // These states hide the button with an animation, CLOSE hides it at once, and any other
        // state leaves its visibility unchanged.
        switch (state) {
            case DEBUG_UI:
            case SETTINGS_CLOSED:
            case SETTINGS_LIST_OPENED:
            case SETTINGS_DRAG_CLOSING_START:
            case SETTINGS_OPENED_HELP:
            case ERROR:
                animateHide();
                break;
            case SETTINGS_OPENED:
                if (mMenuEnabled) {
                    animateShow();
                }

                break;
            case CLOSE:
                hide();
                break;
            default:
                break;
        }
    }

    @Override
    protected Vector3F getPosition() {
        Vector3F position = new Vector3F();
        float shvHalfWidth, shvHalfHeight;

        // The texture and view size are checked under the lock; if either is missing, the button
        // sits at the origin.
        synchronized (this) {
            if (mTexture == null || mViewSize == null) {
                return position;
                // Unable to place the button.
            }
            shvHalfWidth = mTexture.getLayoutSize().x / 2f;
            shvHalfHeight = mTexture.getLayoutSize().y / 2f;
        }
        float paddingPx = mRenderer.getSurfaceDensity() * PADDING;

        // Example for orientation 0 with a 1080x1920 view, a 96x96 texture, density 2 and no soft
        // bar: x = 540 - 48 - 32 = 460 and y = -960 + 48 + 32 = -880. Any orientation other than
        // 0, 90, 180 or 270 leaves the position at zero.
        switch (mOrientation) {
            case 0:
                position.set(mViewSize.width / 2f -// Width.
                                shvHalfWidth -// Padding.
                                paddingPx,
                        -mViewSize.height / 2f +// Height.
                                shvHalfHeight + // Padding.
                                paddingPx + mTsbOffset,
                        0f);
                break;
            case 180:
                position.set(mViewSize.width / -2f + // Width.
                                shvHalfWidth + // Padding.
                                paddingPx,
                        mViewSize.height / 2f - // Height.
                                shvHalfHeight - // Padding.
                                paddingPx,
                        0f);
                break;
            case 90:
                position.set(mViewSize.width / 2f - // Width.
                                shvHalfWidth - // Padding.
                                paddingPx,
                        mViewSize.height / 2f - // Height.
                                shvHalfHeight - // Padding.
                                paddingPx,
                        0f);
                break;
            case 270:
                position.set(mViewSize.width / -2f + // Width.
                                shvHalfWidth + // Padding.
                                paddingPx,
                        -mViewSize.height / 2f + // Height.
                                shvHalfHeight + // Padding.
                                paddingPx + mTsbOffset,
                        0f);
                break;
        }

        return position;
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        // The offset is refreshed before the superclass handles the new size.
        if(CameraApp.getInstance().hasSoftTSB()) {
            mTsbOffset = mRenderer.getNavBarSize().y;
        } else {
            mTsbOffset = 0f;
        }

        super.onSurfaceChanged(previewSize);
    }

    /**
     * @see Button#getButtonEvent()
     */
    @Override
    protected Event getButtonEvent() {
        // A new event is built on each call.
        return new Event(Event.ACTION.DEBUG_MENU);
    }
}
