/*
 * Extends ResourceTexture so that its vertex and texture-coordinate data is rebuilt by
 * TexturePadding from the scaled image size and a dp padding. Its layout size is the scaled image
 * plus that padding converted to pixels by the surface density. A padding or resource change made
 * before loadTexture only sets a flag, and the rebuild happens after the parent load. Once loaded,
 * the same change rebuilds the data at once.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

// A resource texture which pads the texture before scaling for layout space. The padding
// is specified in dp units.
public class PaddedResourceTexture extends ResourceTexture {
    private static final String TAG = PaddedResourceTexture.class.getSimpleName();

    // Amount to inset the texture coords by
    private static final float INSET = -2.0f;

    // State
    private boolean mLoaded;
    private boolean mUpdateVertices;
    private Region mPadding = new Region();
    /**
     * Updated in place, and getLayoutSize returns this same object, so callers holding it see
     * later changes.
     */
    private PointF mPaddedScaledSize = new PointF();

    public PaddedResourceTexture(iRenderer renderer) {
        super(renderer);
    }

    public PaddedResourceTexture(iRenderer renderer, int resource) {
        super(renderer, resource);
    }

    // Sets the padding in dp units
    synchronized public void setPadding(Region padding) {
        // Region.equals compares all four values, so setting the same padding again skips the size
        // update and the rebuild.
        if (mPadding.equals(padding)) {
            return;
        }

        mPadding = padding;
        updateImageSize();

        if (Util.VERBOSE) {
            Log.v(TAG, "padding:" + padding);
        }

        if (mLoaded) {
            setVerticesData(TexturePadding.createVerticesTexCoord(getResource(), getScaledSize(),
                    mPadding, INSET, mRenderer));
            setViewScale();
        }
        else {
            mUpdateVertices = true;
        }
    }

    @Override
    synchronized public void loadTexture() {
        super.loadTexture();
        // Applies a padding or resource change made before the first load, after super.loadTexture
        // has set up the resource.
        if (mUpdateVertices) {
            setVerticesData(TexturePadding.createVerticesTexCoord(getResource(), getScaledSize(),
                    mPadding, INSET, mRenderer));
            setViewScale();
            mUpdateVertices = false;
        }
        mLoaded = true;
    }

    @Override
    synchronized public void setResource(int resource) {
        // Setting the same resource again changes nothing.
        if (getResource() == resource) {
            // Resource is already set
            return;
        }
        super.setResource(resource);
        updateImageSize();

        if (mLoaded) {
            setVerticesData(TexturePadding.createVerticesTexCoord(getResource(), getScaledSize(),
                    mPadding, INSET, mRenderer));
            setViewScale();
        }
        else {
            mUpdateVertices = true;
        }
    }

    @Override
    protected void setViewScale() {
        setPreScale(1, 1, 1);
    }

    @Override
    public PointF getLayoutSize() {
        return mPaddedScaledSize;
    }

    /**
     * Example: padding (26, 11, 26, 11) dp at density 2 with a scaled size of 100 x 40 gives 52 +
     * 52 + 100 = 204 by 40 + 22 + 22 = 84.
     */
    private void updateImageSize() {
        PointF scaledSize = getScaledSize();
        float density = mRenderer.getSurfaceDensity();
        Region padding = new Region(mPadding.mLeft * density, mPadding.mTop * density,
                                    mPadding.mRight * density, mPadding.mBottom * density);
        mPaddedScaledSize.set(padding.mLeft + padding.mRight + scaledSize.x,
                              scaledSize.y + (padding.mBottom + padding.mTop));
    }
}
