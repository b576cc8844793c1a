package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to render a grid layout texture.
 */
public class GridTexture extends Texture {
    /**
     * φ ≈ 1.618.
     */
    private static final float GOLDEN_RATIO = (float) ((1 + Math.sqrt(5)) / 2.0d);

    /**
     * Simple 2x2 grid.
     */
    public static final int HALF = 1;
    /**
     * 3x3 Rule of thirds grid.
     */
    public static final int THIRDS = 2;
    /**
     * Grid with Phi mask.  This offsets the 3x3 grid, to more naturally highlight the
     * golden ratio.
     */
    public static final int PHI = 3;
    /**
     * Simple 4x4 grid.
     */
    public static final int QUARTERS = 4;

    private BatchDraw mBatch;
    private int mGridType;
    private RectF mRect;
    private GlToolBox.Color mColor;
    private float mLineWidth;
    private float mPadding;

    /**
     * In density-independent units; loadTexture multiplies it by the surface density.
     */
    private static final int LINE_WIDTH = 5;

    public GridTexture(iRenderer renderer) {
        super(renderer);
        mBatch = new BatchDraw();
        // The grid is not built here; loadTexture and the setters build it. A zero-sized rect
        // builds nothing.
        mGridType = THIRDS;
        mRect = new RectF();
        mColor = GlToolBox.Color.WHITE;
    }

    @Override
    public void loadTexture() {
        // For example, a density of 3 gives 15 px. This overwrites any width passed to
        // setLineWidth before loading.
        mLineWidth = mRenderer.getSurfaceDensity() * LINE_WIDTH;

        setGridType(mGridType);
    }

    @Override
    public void unloadTexture() {
        mBatch.clearDrawList();
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {
        mBatch.batchDraw(view, projection);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Existing lines get the new alpha here, and lines built later take mAlpha when created.
        for (BatchDrawTexture t : mBatch.getDrawList()) {
            t.setAlpha(mAlpha);
        }
    }

    /**
     * Set the grid layout style.
     *
     * @param gridType one of {@link GridTexture#HALF}, {@link GridTexture#THIRDS}, {@link GridTexture#PHI} or
     * {@link GridTexture#QUARTERS}; any other value gives the thirds grid.
     */
    public void setGridType(int gridType) {
        mGridType = gridType;
        buildGrid();
    }

    /**
     * Set the size and position of our grid.  Can be updated at any time.  Will update layout.
     *
     * @param rect the size and position that we will fit ourselves in.
     */
    public synchronized void setRect(RectF rect) {
        // The same RectF instance passed again is ignored. Edits made to it in place are only laid
        // out by the next rebuild from another setter.
        if ((rect != null) && (rect != mRect)) {
            // Keeps the caller's reference rather than a copy.
            mRect = rect;
            buildGrid();
        }
    }

    /**
     * Set the amount of padding between the edge of our quadrant and our lines.  Can be updated at any time.  Will
     * update layout.
     *
     * @param padding pixel amount of padding.
     */
    public synchronized void setPadding(float padding) {
        mPadding = padding;
        buildGrid();
    }

    /**
     * Set the base color for our lines.  Can be updated at any time.
     *
     * @param color base color for the lines for our grid.
     */
    public synchronized void setColor(GlToolBox.Color color) {
        mColor = color;
        // The cast holds because both grid builders only add LineTexture items.
        for (BatchDrawTexture t : mBatch.getDrawList()) {
            ((LineTexture) t).setColor(color);
        }
    }

    public synchronized void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        for (BatchDrawTexture t : mBatch.getDrawList()) {
            ((LineTexture) t).setLineWidth(lineWidth);
        }
    }

    /**
     * Unknown grid types fall through to the thirds grid.
     */
    private void buildGrid() {
        switch (mGridType) {
            case HALF:
                createGrid(2);
                break;
            case THIRDS:
            default:
                createGrid(3);
                break;
            case PHI:
                // Offsets are size - size / φ ≈ 0.382 × size. For example, a width of 1000 puts
                // the vertical lines about 382 from each side.
                createThirdsGridWithOffset(mRect.width() - (mRect.width() / GOLDEN_RATIO),
                        getHeight(mRect) - (getHeight(mRect) / GOLDEN_RATIO));
                break;
            case QUARTERS:
                createGrid(4);
                break;
        }
    }

    /**
     * Expects y-up coordinates with top above bottom; RectF.height() would be negative here.
     */
    private float getHeight(RectF rect) {
        return rect.top - rect.bottom;
    }

    private synchronized void createThirdsGridWithOffset(float widthOffset, float heightOffset) {
        // An empty rect returns before clearing, so any previous lines stay in the draw list.
        if (mRect.width() == 0.0f || getHeight(mRect) == 0.0f) {
            return;
        }

        mBatch.clearDrawList();

        List<BatchDrawTexture> lines = new ArrayList<BatchDrawTexture>();

        // Draw horizontal
        LineTexture line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // The two horizontal lines sit heightOffset in from the top and bottom edges, and mPadding
        // shortens both ends.
        line.setVerts(new Vector3F(mRect.left + mPadding, mRect.top - heightOffset, 0.0f),
                new Vector3F(mRect.right - mPadding, mRect.top - heightOffset, 0.0f));
        lines.add(line);

        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        line.setVerts(new Vector3F(mRect.left + mPadding, mRect.bottom + heightOffset, 0.0f),
                new Vector3F(mRect.right - mPadding, mRect.bottom + heightOffset, 0.0f));
        lines.add(line);

        // Draw vertical
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        line.setVerts(new Vector3F(mRect.left + widthOffset, mRect.top - mPadding, 0.0f),
                new Vector3F(mRect.left + widthOffset, mRect.bottom + mPadding, 0.0f));
        lines.add(line);

        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        line.setVerts(new Vector3F(mRect.right - widthOffset, mRect.top - mPadding, 0.0f),
                new Vector3F(mRect.right - widthOffset, mRect.bottom + mPadding, 0.0f));
        lines.add(line);

        mBatch.setDrawList(lines);
    }

    private synchronized void createGrid(int regions) {
        // With a zero-sized rect or fewer than two regions, nothing changes and the previous lines
        // stay.
        if (mRect.width() == 0.0f || getHeight(mRect) == 0.0f || regions < 2) {
            return;
        }

        mBatch.clearDrawList();

        List<BatchDrawTexture> lines = new ArrayList<BatchDrawTexture>();

        // For example, a width of 900 with 3 regions gives xStep 300, with vertical lines at left
        // + 300 and left + 600.
        float xStep = mRect.width() / regions;
        float yStep = getHeight(mRect) / regions;

        // Produces regions - 1 horizontal and regions - 1 vertical lines; the outer edges get
        // none.
        for (int i = 1; i < regions; i++) {
            // Draw horizontal
            LineTexture line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            line.setVerts(new Vector3F(mRect.left + mPadding, mRect.top - (i * yStep), 0.0f),
                    new Vector3F(mRect.right - mPadding, mRect.top - (i * yStep), 0.0f));
            lines.add(line);

            // Draw vertical
            line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            line.setVerts(new Vector3F(mRect.left + (i * xStep), mRect.top - mPadding, 0.0f),
                    new Vector3F(mRect.left + (i * xStep), mRect.bottom + mPadding, 0.0f));
            lines.add(line);
        }

        mBatch.setDrawList(lines);
    }
}
