/*
 * Draws a translucent strip along the bottom of the view behind the soft navigation bar.
 * loadTexturesDeferred builds the strip only when hasSoftTSB is true, and onSurfaceChanged fits it
 * again to a new view size. Camera state callbacks swap its color for the ALWAYS_AWARE state and
 * hide it while ALWAYS_AWARE_OVERLAY is active, restoring it on exit. onPreDraw returns the
 * texture's visibility, and onDraw draws it with the HUD matrix.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;

public class NavBarBackground extends iGlComponent implements CameraStateListener {
    private static final String TAG = NavBarBackground.class.getSimpleName();

    /**
     * ARGB black with alpha 0x64, that is 100 out of 255.
     */
    private static final int DEFAULT_NAV_COLOR   = 0x64000000;
    private static final int ALWAYS_AWARE_COLOR  = CameraApp.getInstance().getResources().getColor(R.color.always_aware_background);

    protected FrameTexture mTexture;

    protected NavBarBackground(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG ;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {

        if(!CameraApp.getInstance().hasSoftTSB()) {
            return false;
        }

        // Half the navigation bar height is the strip height. For example, with a view height of
        // 1920 and a bar height of 144, height is 72 and the center is at y = -960 + 72 = -888,
        // which is near the bottom of a view centered on the origin.
        float height = mRenderer.getNavBarSize().y / 2.0f;

        mTexture = new FrameTexture(mRenderer, new int[] {DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR}, false);
        mTexture.loadTexture();

        // From Lollipop on, the strip starts visible. On older versions it appears only while the
        // ALWAYS_AWARE state is active.
        mTexture.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false);

        mTexture.setDisplayOrientation(mOrientation);
        mTexture.setPreRotation(0.0f, 0, 0, 1);
        mTexture.setPreScale(mViewSize.width, height, 1.0f);
        mTexture.setPreTranslation(0.0f, (-(mViewSize.height / 2) + height), -1.0f);


        return true;
    }

    @Override
    protected synchronized void unloadTextures() {

        // When the textures were never initialized, this returns early and unloadTexture is not
        // called.
        if (!isTexInitialized()){
            return;
        }

        mTexture.unloadTexture();
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Entering ALWAYS_AWARE recolors the strip, and before Lollipop it also shows the strip.
        // Entering the overlay state hides it, and onCameraStateExit undoes each change.
        if(state == States.ALWAYS_AWARE && isTexInitialized()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mTexture.setVisibility(true);
            }

            mTexture.setColors(new int[] {ALWAYS_AWARE_COLOR, ALWAYS_AWARE_COLOR, ALWAYS_AWARE_COLOR, ALWAYS_AWARE_COLOR});
        } else if (state == States.ALWAYS_AWARE_OVERLAY && isTexInitialized()) {
            mTexture.setVisibility(false);
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if(state == States.ALWAYS_AWARE && isTexInitialized()){
            mTexture.setColors(new int[] {DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR});

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mTexture.setVisibility(false);
            }
        } else if (state == States.ALWAYS_AWARE_OVERLAY && isTexInitialized()) {
            mTexture.setVisibility(true);
        }
    }


    @Override
    public boolean onPreDraw(float[] cameraMatrix, float[] hudMatrix, float[] texMatrix){
        return mTexture.mVisible;
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        // Repeats the geometry from loadTexturesDeferred so that the strip follows the new view
        // width and height.
        float height = mRenderer.getNavBarSize().y / 2.0f;

        mTexture.setPreScale(mViewSize.width, height, 1.0f);
        mTexture.setPreTranslation(0.0f, (-(mViewSize.height / 2) + height), -1.0f);
    }

    @Override
    public synchronized void onDraw(float[] cameraMatrix, float[] hudMatrix, float[] texMatrix){
        // The camera matrix is ignored; the fixed origin view matrix keeps the strip still while
        // the camera view moves.
        mTexture.draw(CameraPreview.getViewMatrixOrigin(), hudMatrix);
    }
}
