/*
 * Builds a heads-up panel: a translucent frame, an environment-feedback texture and a memory
 * texture are drawn into an off-screen framebuffer, and that framebuffer's texture is then drawn
 * as one quad. loadTexture creates all the children and must run first, because the other methods
 * use them without null checks, except updateLensMovement. Children are redrawn into the
 * framebuffer only when one of them is dirty, using an orthographic projection sized to the panel.
 * Translation, rotation and orientation are applied to the off-screen texture, while
 * setPostTranslation stacks the children vertically inside the panel.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class HudTexture extends Texture {

    private static final String TAG = HudTexture.class.getSimpleName();

    // Background color: black with about 38% alpha
    private static final int TRANSPARENT_DARK = 0x60000000;
    // Background color: black with about 15% alpha
    private static final int TRANSPARENT_LIGHT = 0x26000000;

    /**
     * Vertical gap between stacked parts, in dp; with density 3, mCompPadding becomes 9 pixels.
     */
    private static final float COMP_PADDING_DP = 3;

    private final float mCompPadding;

    private final PreviewSize mViewSize;

    private EnvFdbkTexture mEnvFdbkTexture;
    private MemoryTexture mMemoryTexture;

    private OffScreenTexture mOffScreenTexture; // Holds the actual HUD bitmap
    private float[] mOffScreenProj;

    private FrameTexture mFrame; // The HUD background

    public HudTexture(iRenderer renderer, PreviewSize viewSize) {
        super(renderer);
        mViewSize = viewSize;
        mCompPadding = COMP_PADDING_DP * renderer.getSurfaceDensity();
    }

    @Override
    public void loadTexture() {
        mEnvFdbkTexture = new EnvFdbkTexture(mRenderer, mViewSize);
        mEnvFdbkTexture.loadTexture();
        mEnvFdbkTexture.setVisibility(false);

        mMemoryTexture = new MemoryTexture(mRenderer, mViewSize);
        mMemoryTexture.loadTexture();
        mMemoryTexture.setVisibility(false);

        // Setup our off-screen texture and HUD background view
        PointF size = getLayoutSize();
        // The size depends on the children's layout sizes, so they must be created first: the
        // width is a quarter of the view and the height is both children plus three paddings.
        final float FBO_W = size.x;
        final float FBO_H = size.y;
        final float halfW = FBO_W / 2f;
        final float halfH = FBO_H / 2f;

        // In the frame's corner order (bottom-left, bottom-right, top-left, top-right), this makes
        // the left side lighter and the right side darker, with no drop shadow.
        mFrame = new FrameTexture(mRenderer, new int[] { TRANSPARENT_LIGHT, TRANSPARENT_DARK,
                TRANSPARENT_LIGHT, TRANSPARENT_DARK }, false);
        mFrame.loadTexture();
        // The frame's quad spans -1 to 1, so scaling by half the size makes it fill the
        // framebuffer exactly; for example, a 1080-wide view gives width 270 and halfW 135.
        mFrame.setPostScale(halfW, halfH, 0f);
        mFrame.setVisibility(false);

        /////
        // Offscreen Setup
        /////
        mOffScreenTexture = new OffScreenTexture(mRenderer, (int) FBO_W, (int) FBO_H);
        mOffScreenTexture.setViewScale();
        mOffScreenTexture.loadTexture();
        mOffScreenTexture.setVisibility(false);

        // Orthographic projection centered at zero
        mOffScreenProj = new float[16];
        // Maps panel pixels centered on zero onto the framebuffer, so children positioned around
        // the origin land inside it.
        Matrix.setIdentityM(mOffScreenProj, 0);
        // near: 10, far: 20
        Matrix.orthoM(mOffScreenProj, 0, -halfW, halfW, -halfH, halfH, 10, 20);
    }

    @Override
    public void unloadTexture() {
        mFrame.unloadTexture();
        mEnvFdbkTexture.unloadTexture();
        mMemoryTexture.unloadTexture();
        mOffScreenTexture.unloadTexture();
    }

    @Override
    protected void onDrawFbo(float[] view, float[] projection) {
        // Draw to the FBO if any subtexture is dirty.
        if (mEnvFdbkTexture.isDirty() || mMemoryTexture.isDirty()) {
            // Draw to our offscreen binding
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            // When nothing is dirty, the framebuffer keeps its last contents and onDraw reuses
            // them. Clearing to fully transparent keeps the area outside the frame see-through.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenTexture.getFb());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            mOffScreenTexture.setViewPort();

            // Ignore passed in projection matrix, use the generated offscreen
            // projection matrix.
            mFrame.draw(view, mOffScreenProj);
            // The frame is drawn first, so the children appear over it.
            mEnvFdbkTexture.draw(view, mOffScreenProj);
            mMemoryTexture.draw(view, mOffScreenProj);
        }
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {
        // All Children are drawn to offscreen surface. Pass the bitmap in.
        mOffScreenTexture.draw(view, projection);
    }

    @Override
    public void setPostTranslation(Vector3F vector) {
        super.setPostTranslation(vector);
        // The off-screen quad gets the real position, while the children are placed in framebuffer
        // space, which is centered on zero.
        mOffScreenTexture.setPostTranslation(vector);

        // The frame stays centered in the offscreen surface
        mFrame.setPostTranslation(0, 0, 0);

        PointF envLay = mEnvFdbkTexture.getLayoutSize();
        PointF memoryLay = mMemoryTexture.getLayoutSize();

        // Start from the top edge of the HUD
        float accumulator = getHeight() / 2;

        // env layout is below the top padding
        accumulator -= envLay.y / 2 + mCompPadding;
        // With env height 60, memory height 40 and padding 9, getHeight is 127 and the top edge is
        // 63.5. The env center is 63.5 - (30 + 9) = 24.5, and the memory center is 24.5 - (30 + 20
        // + 9) = -34.5, leaving 9 below it to the bottom edge at -63.5.
        mEnvFdbkTexture.setPostTranslation(new Vector3F(0, accumulator, 0));
        // memory layout is below env
        accumulator -= envLay.y / 2 + memoryLay.y / 2 + mCompPadding;
        mMemoryTexture.setPostTranslation(new Vector3F(0, accumulator, 0));
    }

    @Override
    public void setPostTranslation(float x, float y, float z) {
        // Goes through the Vector3F overload, so the children are laid out whichever overload is
        // called.
        setPostTranslation(new Vector3F(x, y, z));
    }

    @Override
    public void setPreRotation(Rotation rotation) {
        super.setPreRotation(rotation);
        // Only the off-screen quad rotates, since the children are already drawn into its texture.
        mOffScreenTexture.setPreRotation(rotation);
    }

    @Override
    public void setPreRotation(float degrees, float x, float y, float z) {
        setPreRotation(new Rotation(degrees, x, y, z));
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        if (Util.VERBOSE) Log.v(TAG, "setVisibility:" + visible);

        super.setVisibility(visible);

        mOffScreenTexture.setVisibility(visible);
        mFrame.setVisibility(visible);
        mEnvFdbkTexture.setVisibility(visible);
        // The memory part shows only when the memory-stats setting is on.
        mMemoryTexture.setVisibility(visible ? isMemoryStatsEnabled() : false);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        super.setDisplayOrientation(degrees);
        mOffScreenTexture.setDisplayOrientation(degrees);
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mViewSize.width / 4.0F, mEnvFdbkTexture.getLayoutSize().y
                + mMemoryTexture.getLayoutSize().y + 3 * mCompPadding);
    }

    public void updateFromUiSettings() {
        mEnvFdbkTexture.updateUiFromSettings();
    }

    public void onDebugFeatureChange() {
        mEnvFdbkTexture.onDebugFeatureChange(isHudFeatureEnabled());
        // Memory stats count as enabled only when the HUD feature is enabled too.
        mMemoryTexture.onDebugFeatureChange(isHudFeatureEnabled() ? isMemoryStatsEnabled() : false);
    }

    public float getWidth() {
        return mViewSize.width / 4.0F;
    }

    public float getHeight() {
        return mEnvFdbkTexture.getLayoutSize().y + mMemoryTexture.getLayoutSize().y + 3
                * mCompPadding;
    }

    public void updateLensMovement(boolean isMoving) {
        // Skipped while loadTexture has not yet created the child.
        if (mEnvFdbkTexture != null) {
            mEnvFdbkTexture.updateLensMovement(isMoving);
        }
    }

    private boolean isHudFeatureEnabled() {
        return FeatureConfig.getBoolean(R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default);
    }

    private boolean isMemoryStatsEnabled() {
        // Compares against the exact string "on", so any other value, or null, counts as off.
        return "on".equals(CameraApp.getInstance().getSettings()
                .getMemoryStatsSetting().getValue());
    }
}
