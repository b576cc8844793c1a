/*
 * Lays out up to three icon textures in a horizontal row and draws them together as one batch.
 * loadTexture creates the three ResourceTextures and hands them to a BatchDraw; setIcons picks
 * each icon's image, hides the slots given INVALID_RES and works out the row's total width and
 * height. setPostTranslation then spaces the icons around the indicator's centre using that width,
 * so it should follow setIcons. setAlpha and the draw pass forward to every icon.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndicatorTexture extends Texture {

    /**
     * Gap between shown icons before scaling; the constructor multiplies it by the renderer's
     * surface density into mPadding.
     */
    private static final float PADDING = 8;

    /**
     * Always three slots, and setIcons reads one entry of res per slot.
     */
    private ResourceTexture[] mIconTextures = new ResourceTexture[3];
    private final iRenderer mRenderer;

    private BatchDraw mBatchDrawer = new BatchDraw();

    /**
     * Row size from the last setIcons call; zero until then, so an earlier setPostTranslation
     * starts the first icon at x = 0.
     */
    private float mWidth = 0;
    private float mHeight = 0;

    private final float mPadding;

    public IndicatorTexture(iRenderer renderer) {
        super(renderer);
        mRenderer = renderer;
        mPadding = PADDING * mRenderer.getSurfaceDensity();
    }

    @Override
    public synchronized void loadTexture() {
        List<BatchDrawTexture> drawList = new ArrayList<BatchDrawTexture>();
        // Each icon starts loaded, visible and untranslated; setIcons later decides which ones
        // stay visible.
        for (int i = 0; i < mIconTextures.length; i++) {
            mIconTextures[i] = new ResourceTexture(mRenderer);
            mIconTextures[i].loadTexture();
            mIconTextures[i].setVisibility(true);
            mIconTextures[i].setPostTranslation(0, 0, 0);
        }
        // The batch draws exactly the three icon textures, in slot order.
        drawList.addAll(Arrays.asList(mIconTextures));
        mBatchDrawer.setDrawList(drawList);
    }

    @Override
    public synchronized void unloadTexture() {
        // Expects loadTexture to have filled every slot; the batch list is cleared so no unloaded
        // icon is drawn.
        for (ResourceTexture texture : mIconTextures) {
            texture.unloadTexture();
        }
        mBatchDrawer.clearDrawList();
    }

    @Override
    protected void onDraw(float[] parentMVMatrix, float[] parentMVPMatrix) {
        // The icons are drawn through the batch with this texture's model matrix combined with the
        // parent model-view matrix.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, parentMVMatrix);
        mBatchDrawer.batchDraw(mMvpMatrix, parentMVPMatrix);
    }

    @Override
    public void setPostTranslation(float x, float y, float z) {
        super.setPostTranslation(x, y, z);
        // Icons are placed left to right from -width/2, each centred on its own half-width. With
        // widths 20 and 30, the third slot hidden and mPadding 16, width is 66: x starts at -33,
        // icon one sits at -23, x moves to 3, and icon two sits at 18, so its right edge is at 33.
        float xtranslation = -mWidth / 2;
        for (ResourceTexture texture : mIconTextures) {
            texture.setPostTranslation(xtranslation + texture.getLayoutSize().x / 2, 0, 0);
            // A hidden icon still gets a translation but takes up no room, so the next shown icon
            // goes where it would have been.
            if (texture.isVisible()) {
                xtranslation = xtranslation + texture.getLayoutSize().x + mPadding;
            }
        }
    }

    @Override
    public void setPostTranslation(Vector3F translate) {
        setPostTranslation(translate.x, translate.y, translate.z);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        for (ResourceTexture texture : mIconTextures) {
            texture.setAlpha(alpha);
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Call after loadTexture, with at least three entries in res; INVALID_RES hides that icon and
     * adds nothing to the size.
     */
    public void setIcons(int[] res) {
        float width = 0;
        float height = 0;
        boolean anyShown = false;
        for (int i = 0; i < mIconTextures.length; i++) {
            // Visibility follows res, so the batch draws only icons with a real resource.
            mIconTextures[i].setResource(res[i]);
            mIconTextures[i].setVisibility(res[i] != ResourceTexture.INVALID_RES);
            if (res[i] != ResourceTexture.INVALID_RES) {
                PointF size = mIconTextures[i].getLayoutSize();
                // Padding goes before every shown icon except the first shown one.
                width += (anyShown ? mPadding : 0) + size.x;
                anyShown = true;
                // Height is that of the tallest shown icon; if none is shown both sizes are zero.
                height = Math.max(height, size.y);
            }
        }
        mWidth = width;
        mHeight = height;
    }
}
