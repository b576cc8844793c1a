/*
 * Draws a composition grid over the camera preview as a GL component. The grid texture is created
 * hidden when textures load. Leaving INIT_END or DEBUG_UI reads the grid type from the settings.
 * Entering IDLE shows the grid only when that setting is not NONE, and entering several other
 * states hides it. The grid rectangle is recomputed from the app's preview rect after init, after
 * some preview restarts, and on surface changes.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.GridTexture;

public class CompositionGuide extends iGlComponent {

    private static final String TAG = CompositionGuide.class.getSimpleName();

    public final static int NONE = 0;
    public final static int GRID_HALF = 1;
    public final static int GRID_THIRDS = 2;
    public final static int GRID_PHI = 3;
    public final static int GRID_QUARTERS = 4;

    private final static float ALPHA = 0.6f;
    /**
     * PADDING and LINE_WIDTH are density-independent and are multiplied by the surface density at
     * load; at density 3, padding becomes 12 and line width 3.
     */
    private final static int PADDING = 4;
    private final static int LINE_WIDTH = 1;

    private PreviewSize mPreviewSize = new PreviewSize();
    private GridTexture mGrid;
    /**
     * Set only by setGuideType and read on IDLE entry, so the grid stays hidden until the setting
     * has been read at least once.
     */
    private boolean mEnabled;

    public CompositionGuide(iTextureManager texMgr, iRenderer renderer) {
        super(texMgr, renderer);
    }

    @Override
    protected boolean loadTexturesDeferred() {
        mGrid = new GridTexture(mRenderer);
        mGrid.loadTexture();

        float scale = mRenderer.getSurfaceDensity();

        mGrid.setPadding(PADDING * scale);
        mGrid.setAlpha(ALPHA);
        mGrid.setColor(GlToolBox.Color.WHITE);
        mGrid.setLineWidth(LINE_WIDTH * scale);
        // Starts hidden; only IDLE entry can make it visible.
        mGrid.setVisibility(false);

        return true;
    }
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void unloadTextures() {
        super.unloadTextures();

        if (mGrid != null) {
            mGrid.unloadTexture();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
        case IDLE:
            // mGrid is null until loadTexturesDeferred runs, so each visibility change is guarded.
            if (isTexInitialized()) {
                mGrid.setVisibility(mEnabled);
            }
            break;
        case SETTINGS_DRAG_OPENING_START:
        case SETTINGS_OPENING:
        case CAPTURE_TIMER:
        case ALWAYS_AWARE:
        case ALWAYS_AWARE_OVERLAY:
        case FIRST_USE:
        case ERROR:
        case SWITCH_CAMERA_CLOSE:
        case SS_PRE_KPI:
        case PANO_START_PREVIEW:
        case MS_CHECK_PRECONDITIONS:
            if (isTexInitialized()) {
                mGrid.setVisibility(false);
            }
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
        case INIT_END:
            if (isTexInitialized()) {
                mGrid.setRect(getPreviewDisplayRect().mRectF);
                setGuideType();
            }
            break;
        case DEBUG_UI:
            // Re-reads the setting on leaving DEBUG_UI, without the texture check used for
            // INIT_END.
            setGuideType();
            break;
        case SETTINGS_UPDATE_START_PREVIEW:
        case VID_PRE_START_PREVIEW:
            if (isTexInitialized()) {
                mGrid.setRect(getPreviewDisplayRect().mRectF);
            }
            break;
        }
    }

    @Override
    public void onDraw(float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix) {
        mGrid.draw(modelMatrix, viewMatrix);
    }

    @Override
    public boolean onPreDraw(float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix) {
        return mGrid.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize newSize) {
        mGrid.setRect(getPreviewDisplayRect().mRectF);
    }

    private void setGuideType() {
        int value = CameraApp.getInstance().getSettings().getCompositionGuideSetting().getValue();
        switch (value) {
        // NONE keeps the previously set grid type and only clears mEnabled. Values outside 0–4
        // also keep the old type but leave mEnabled true.
        case NONE:
            //NOOP
            break;
        case GRID_HALF:
            mGrid.setGridType(GRID_HALF);
            break;
        case GRID_THIRDS:
            mGrid.setGridType(GRID_THIRDS);
            break;
        case GRID_PHI:
            mGrid.setGridType(GRID_PHI);
            break;
        case GRID_QUARTERS:
            mGrid.setGridType(GRID_QUARTERS);
            break;
        }

        mEnabled = (value != NONE);
    }

    // Maps the preview rect from screen coordinates to view-centered coordinates with y pointing up
    private RectWrapper getPreviewDisplayRect() {
        RectF previewRect = new RectF(CameraApp.getInstance().getPreviewRect());

        PointF viewSize = new PointF(mViewSize.width, mViewSize.height);
        // Worked example: view 1080x1920 with preview rect (0, 240, 1080, 1680) gives left -540,
        // top 1920-240-960 = 720, right 540, bottom 1920-1680-960 = -720.
        return new RectWrapper(previewRect.left - viewSize.x/2.0f, viewSize.y - previewRect.top - viewSize.y/2.0f,
                previewRect.right - viewSize.x/2.0f, viewSize.y - previewRect.bottom - viewSize.y/2.0f);
    }

}
