/*
 * Lays out an atlas image as a nine-patch around a content area: the corners keep the image's
 * scaled size, while the middle row and column stretch. The expandable region gives the
 * stretchable span as 0–1 fractions of the image on each axis, and content size plus
 * density-scaled layout padding fill the middle. createVerticesTexCoordMap builds a 4x4 grid of
 * positions with atlas UVs and records the total size. createVerticesTexCoord reorders that grid
 * into one triangle strip. The setters only store values; relayoutTexture applies them, and only
 * once loadResource has run.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Loads nine patch images
 */
public class NinePatchTexture extends ResourceTexture {

    private static final String TAG = NinePatchTexture.class.getSimpleName();
    private static final boolean LOCAL_LOGV = false && Util.VERBOSE;

    /**
     * Strip order over the row-major grid indices 0–15: each pair of rows zigzags, and the
     * repeated 7, 7, 4 and 11, 11, 8 form zero-area triangles that jump to the next row pair
     * without drawing anything.
     */
    private static final int[] VERTEX_ORDER = {
            0, 4, 1, 5, 2, 6, 3, 7, 7,
            4,
            4, 8, 5, 9, 6, 10, 7, 11, 11,
            8,
            8, 12, 9, 13, 10, 14, 11, 15};

    private static final int VERTEX_SIZE_IN_ELEMENTS = 3;
    private static final int NORMAL_SIZE_IN_ELEMENTS = 2;
    /**
     * Five floats per vertex: x, y, z, then u, v.
     */
    private static final int POSITION_SIZE_IN_ELEMENTS = VERTEX_SIZE_IN_ELEMENTS
            + NORMAL_SIZE_IN_ELEMENTS;
    private static final int ELEMENTS_PER_SIDE = 4;

    /**
     * mLeft and mTop mark where stretching starts, and mRight and mBottom where it ends, as
     * fractions of the image.
     */
    private Region mExpandableRegion = null;

    private PointF mContentSize;
    private Region mLayoutPadding;
    private PointF mNinePatchSize;

    private boolean mLoaded;
    
    /**
     * Creates a nine patch texture without a resource
     * 
     * @param renderer The renderer to draw with
     */
    public NinePatchTexture(iRenderer renderer) {
        // Uses INVALID_RES and a default Region for the expandable area.
        this(renderer, INVALID_RES, new Region());
    }
    
    public NinePatchTexture(iRenderer renderer, int resource, Region expandableRegion) {
        super(renderer);
        mExpandableRegion = expandableRegion;
        mContentSize = new PointF();
        mLayoutPadding = new Region();
        mNinePatchSize = new PointF();
        setResource(resource);
    }

    public synchronized void setExpandableRegion(Region expandableRegion) {
        // setContentSize, by contrast, keeps the caller's own PointF object, so changing that
        // object later alters the next layout.
        mExpandableRegion = new Region(expandableRegion);
    }

    public synchronized void setContentSize(PointF contentSize) {
        mContentSize = contentSize;
    }

    public synchronized void setLayoutPadding(Region layoutPadding) {
        mLayoutPadding = new Region(layoutPadding);
    }

    /**
     * Call this after the setters; before the first load it does nothing.
     */
    public synchronized void relayoutTexture() {
        if (mLoaded) {
            setVerticesData(createVerticesTexCoord());
        }
    }

    /**
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture#loadResource()
     */
    @Override
    protected synchronized void loadResource() {
        // Vertices are built after the superclass load and before mLoaded is set, so
        // relayoutTexture cannot rebuild ahead of the first build.
        super.loadResource();
        setVerticesData(createVerticesTexCoord());
        setViewScale();
        mLoaded = true;
    }

    @Override
    protected void setViewScale() {
        // The pre-scale stays at 1 because the vertices built here already carry the full size.
        setPreScale(1.0f, 1.0f, 1.0f);
    }

    /**
     * @see Texture#getLayoutSize()
     */
    @Override
    public PointF getLayoutSize(){
        // Holds the size from the last vertex build, and is zero before that.
        return mNinePatchSize;
    }

    @Override
    public float getScaledWidth() {
        return mNinePatchSize.x;
    }

    @Override
    public float getScaledHeight() {
        return mNinePatchSize.y;
    }

    private float[] createVerticesTexCoord() {
        float[] fullVertices = createVerticesTexCoordMap();
        float[] condensedVertices = new float[VERTEX_ORDER.length * POSITION_SIZE_IN_ELEMENTS];

        for (int i = 0; i < VERTEX_ORDER.length; i++) {
            System.arraycopy(fullVertices, VERTEX_ORDER[i] * POSITION_SIZE_IN_ELEMENTS,
                    condensedVertices,
                    i * POSITION_SIZE_IN_ELEMENTS, POSITION_SIZE_IN_ELEMENTS);
        }

        return condensedVertices;
    }

    private float[] createVerticesTexCoordMap() {
        // Sixteen grid points of five floats each.
        float[] xyzUV = new float[16 * POSITION_SIZE_IN_ELEMENTS];

        final float density = mRenderer.getSurfaceDensity();
        // Padding is converted by density, e.g. a left padding of 4 at density 2 becomes 8.
        Region layoutPadding = new Region(mLayoutPadding.mLeft * density,
                mLayoutPadding.mTop * density, mLayoutPadding.mRight * density,
                mLayoutPadding.mBottom * density);

        // Example: content width 100, padding 8 + 8, mScaledSize.x 40, region left 0.25, right
        // 0.75 gives 100 + 16 + 10 + 10 = 136, so halfWidth is 68.
        float halfWidth = (mContentSize.x + layoutPadding.mLeft + layoutPadding.mRight
                + mScaledSize.x * mExpandableRegion.mLeft
                + mScaledSize.x * (1 - mExpandableRegion.mRight)) / 2;

        float halfHeight = (mContentSize.y + layoutPadding.mTop + layoutPadding.mBottom
                + mScaledSize.y * mExpandableRegion.mTop
                + mScaledSize.y * (1 - mExpandableRegion.mBottom)) / 2;


        mNinePatchSize.set(halfWidth * 2, halfHeight * 2);

        float[] xs = new float[ELEMENTS_PER_SIDE];
        float[] ys = new float[ELEMENTS_PER_SIDE];

        // With the example values the xs are -68, -58, 58 and 68, so the fixed side columns are 10
        // wide.
        xs[0] = -halfWidth;
        xs[1] = xs[0] + mExpandableRegion.mLeft * mScaledSize.x;
        xs[2] = halfWidth - (1 - mExpandableRegion.mRight) * mScaledSize.x;
        xs[3] = halfWidth;

        // Rows run top to bottom, from +halfHeight down to -halfHeight.
        ys[0] = halfHeight;
        ys[1] = halfHeight - mExpandableRegion.mTop * mScaledSize.y;
        ys[2] = -halfHeight + (1 - mExpandableRegion.mBottom) * mScaledSize.y;
        ys[3] = -halfHeight;

        RectF altasRect = mRenderer.getTextureAtlas().getNormalizedAltasRect(getResource());

        // The stretch bounds are interpolated inside the image's normalized atlas rectangle, so
        // the UVs stay within its own atlas entry.
        float left = altasRect.left + altasRect.width() * mExpandableRegion.mLeft;
        float right = altasRect.left + altasRect.width() * mExpandableRegion.mRight;
        float top = altasRect.top + altasRect.height() * mExpandableRegion.mTop;
        float bottom = altasRect.top + altasRect.height() * mExpandableRegion.mBottom;

        float[] us = new float[ELEMENTS_PER_SIDE];
        float[] vs = new float[ELEMENTS_PER_SIDE];

        us[0] = altasRect.left;
        us[1] = left;
        us[2] = right;
        us[3] = altasRect.right;

        vs[0] = altasRect.top;
        vs[1] = top;
        vs[2] = bottom;
        vs[3] = altasRect.bottom;

        // Written row-major, so grid index = y * 4 + x, matching the indices used in VERTEX_ORDER.
        int xyzUVIndex = 0;
        for (int y = 0; y < ELEMENTS_PER_SIDE; y++) {
            for (int x = 0; x < ELEMENTS_PER_SIDE; x++) {
                xyzUV[xyzUVIndex++] = xs[x];
                xyzUV[xyzUVIndex++] = ys[y];
                xyzUV[xyzUVIndex++] = 0;
                xyzUV[xyzUVIndex++] = us[x];
                xyzUV[xyzUVIndex++] = vs[y];
            }
        }

        return xyzUV;
    }
}
