/*
 * Draws a dimmed overlay that covers the whole view, with a header, a word-wrapped description and
 * a nine-patch button that carries a separate label texture. loadTexture builds every piece and
 * puts the three text textures in a BatchDraw list; the background and the button base are kept
 * outside that list and drawn on their own. setSizes and onRotate both lay the pieces out again
 * through setComponentTranslations. That method relies on the density, the soft bar offset and the
 * view size captured earlier, so it needs both loadTexture and setSizes to have run. Every piece
 * starts hidden until setVisibility shows it.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.List;

public class OverlayTexture extends Texture {
    private static final String TAG = OverlayTexture.class.getSimpleName();

    // =============== Number Constants ===================
    private static final float DESCRIPTION_TEXT_SIZE_SP = 16f; // font size in sp
    private static final float DESCRIPTION_LINE_SPACE_MULTI = 1.5f;

    /**
     * Fractional region passed with the button sprite to NinePatchTexture when loadTexture builds
     * the button base.
     */
    private static final Region NINE_PATCH_DISSECTION = new Region(.50f,.14f,.64f,.79f);

    /**
     * Layout uses this once as halfPadding and twice as padding, both multiplied by density; at
     * density 3 these are 48 px and 96 px.
     */
    private static final float PADDING = 16; // padding in DP
    /**
     * Only the 0/180 layout uses this, to move the header down from the top edge of the view by
     * 260 dp times density.
     */
    private static final float PORT_HEADER_X_OFFSET_DP = 260;
    /**
     * Only the 90/270 layout uses this, as the distance of the header and description from the
     * view's right edge, scaled by density.
     */
    private static final float LAND_HEADER_X_OFFSET_DP = 120;
    private static final float LAND_HEADER_Y_OFFSET_DP = -22;

    // ============ Resources ===========================
    protected FrameTexture mBackgroundTex;
    private String mHeaderText;
    private String mDescriptionText;
    private String mButtonText;
    protected TextTexture mOverlayButtonTex; // Hack-Hack-Hack: text div of button
    protected NinePatchTexture mNinePatchTexture; // base div of button
    protected TextTexture mHeaderTex;
    protected TextTexture mDescriptionTex;
    /**
     * The y size of the navigation bar when a soft top bar is present, otherwise 0. Layout takes
     * it out of the view height and shifts every piece by half of it.
     */
    protected float mTsbOffset;

    // for layout size/position
    private PreviewSize mViewSize;
    /**
     * Surface density read in loadTexture; every dp constant is multiplied by it during layout.
     */
    private float mDensity;

    /**
     * Set at the end of loadTexture and not cleared in this class. It decides whether setSizes
     * scales the background and whether onRotate does anything.
     */
    private boolean mTexturesLoaded;
    /**
     * Holds only the three text textures. The background and the nine patch are drawn by separate
     * calls in onDraw.
     */
    private BatchDraw mBatchDrawer = new BatchDraw();
    private iRenderer mRenderer;

    public OverlayTexture(iRenderer renderer, String header, String description, String buttonLabel) {
        super(renderer);

        mRenderer = renderer;

        mHeaderText = header;
        mDescriptionText = description;
        mButtonText = buttonLabel;
    }

    /**
     * The button label is loaded before the nine patch because the label's layout size becomes the
     * nine patch content size. Each text piece gets the current orientation as its pre-rotation so
     * it is drawn correctly before the first re-layout.
     */
    @Override
    synchronized public void loadTexture() {
        final CameraApp app = CameraApp.getInstance();
        final Resources res = app.getResources();
        mDensity = mRenderer.getSurfaceDensity();

        List<BatchDrawTexture> drawList = new ArrayList<BatchDrawTexture>();

        // This is read once per load, so a change in the soft bar shows only after loadTexture
        // runs again.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;

        // background
        mBackgroundTex = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_50_BLACK, false);
        mBackgroundTex.loadTexture();

        // Button Text
        mOverlayButtonTex = new TextTexture(mRenderer, mButtonText.toUpperCase(),
                DESCRIPTION_TEXT_SIZE_SP, Color.WHITE, Color.TRANSPARENT); // text div
        mOverlayButtonTex.loadTexture();
        mOverlayButtonTex.setVisibility(false);
        mOverlayButtonTex.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mOverlayButtonTex.setDisplayOrientation(mDisplayOrientation);
        mOverlayButtonTex.setPreRotation(mDisplayOrientation, 0, 0, 1);
        drawList.add(mOverlayButtonTex);

        // Header Text
        mHeaderTex = new TextTexture(mRenderer, mHeaderText, 24,
                res.getColor(R.color.app_theme), Color.TRANSPARENT);
        mHeaderTex.loadTexture();
        mHeaderTex.setVisibility(false);
        mHeaderTex.setTypeface(TextTexture.SANS_SERIF);
        mHeaderTex.setDisplayOrientation(mDisplayOrientation);
        mHeaderTex.setPreRotation(mDisplayOrientation, 0, 0, 1);
        mHeaderTex.setTextAlign(Paint.Align.LEFT);
        drawList.add(mHeaderTex);

        // Description Text
        mDescriptionTex = new TextTexture(mRenderer, mDescriptionText,
                DESCRIPTION_TEXT_SIZE_SP, Color.WHITE, Color.TRANSPARENT);
        mDescriptionTex.loadTexture();
        mDescriptionTex.setVisibility(false);
        mDescriptionTex.setTypeface(TextTexture.SANS_SERIF);
        mDescriptionTex.setDisplayOrientation(mDisplayOrientation);
        mDescriptionTex.setPreRotation(mDisplayOrientation, 0, 0, 1);
        mDescriptionTex.setTextAlign(Paint.Align.LEFT);
        mDescriptionTex.setLineSpacingMultiplier(DESCRIPTION_LINE_SPACE_MULTI);
        drawList.add(mDescriptionTex);

        // Main Button
        mNinePatchTexture = new NinePatchTexture(mRenderer,
                Sprites.BTN_CLING_NORMAL9, NINE_PATCH_DISSECTION);
        mNinePatchTexture.loadTexture();
        mNinePatchTexture.setVisibility(false);
        // These should really be picked out of the nine patch resource
        mNinePatchTexture.setLayoutPadding(new Region(26, 11, 26, 11));
        // The button base grows around its label, with 26 px of padding on each side and 11 px
        // above and below.
        mNinePatchTexture.setContentSize(mOverlayButtonTex.getLayoutSize());
        mNinePatchTexture.relayoutTexture();

        mBatchDrawer.setDrawList(drawList);

        mTexturesLoaded = true;
    }

    /**
     * Unloads the batched text, then the background and the button base, then empties the list; a
     * later loadTexture builds fresh textures and fills a new list.
     */
    @Override
    synchronized public void unloadTexture() {
        for (BatchDrawTexture text : mBatchDrawer.getDrawList()) {
            text.unloadTexture();
        }

        mBackgroundTex.unloadTexture();
        mNinePatchTexture.unloadTexture();

        mBatchDrawer.clearDrawList();
    }

    /**
     * The order sets the stacking: the dimming goes first, then the button base, then the text, so
     * the label sits on top of its base.
     */
    @Override
    public synchronized void onDraw(float[] projection, float[] view) {
        mBackgroundTex.draw(projection, view);

        mNinePatchTexture.draw(projection, view);

        mBatchDrawer.batchDraw(projection, view);
    }

    /**
     * Each piece keeps its own visibility flag and starts hidden, so the overlay passes the flag
     * on to all five pieces.
     */
    @Override
    public synchronized void setVisibility(boolean show) {
        super.setVisibility(show);

        mBackgroundTex.setVisibility(show);

        mNinePatchTexture.setVisibility(show);

        mOverlayButtonTex.setVisibility(show); // text div
        mHeaderTex.setVisibility(show);
        mDescriptionTex.setVisibility(show);
    }

    public void setButtonPressed(boolean pressed) {
        // The normal sprite is the one loaded at start; the pressed one is shown while pressed.
        mNinePatchTexture.setResource(pressed ? Sprites.BTN_CLING_PRESSED9 : Sprites.BTN_CLING_NORMAL9);
    }

    /**
     * The background is stretched to the full world size through its pre-scale, but only when it
     * exists, that is, after loadTexture.
     */
    @Override
    public void setSizes(PreviewSize listViewWorldSize, PreviewSize listContentSize) {
        super.setSizes(listViewWorldSize, listContentSize);

        mViewSize = listViewWorldSize;

        if (mTexturesLoaded) {
            mBackgroundTex.setPreScale(mViewSize.width, mViewSize.height, 1);
        }

        setComponentTranslations();
    }

    /**
     * Ignored until the textures exist. Otherwise it stores the orientation and then lays every
     * piece out for it.
     */
    synchronized public void onRotate(int orientationDegrees) {
        if (!mTexturesLoaded) {
            return;
        }
        super.setDisplayOrientation(orientationDegrees);
        setComponentTranslations();
    }

    public Texture getButtonTexture() {
        return mNinePatchTexture;
    }

    // Set layout related states for each component
    protected void setComponentTranslations() {
        // All four laid-out pieces share one rotation about the z axis by the display orientation;
        // the background is not rotated.
        final Rotation preRotation = new Rotation(mDisplayOrientation, 0, 0, 1);

        mOverlayButtonTex.setPreRotation(preRotation);
        mHeaderTex.setPreRotation(preRotation);
        mDescriptionTex.setPreRotation(preRotation);
        mNinePatchTexture.setPreRotation(preRotation);

        final float padding = PADDING * 2.0f * mDensity;
        final float halfPadding = PADDING * mDensity;
        // Half of the usable height, with the soft bar excluded; the view is centered on the
        // origin, so edges sit at plus or minus these halves.
        final float halfViewHeight = (mViewSize.height - mTsbOffset) / 2f;
        final float halfWidth = mViewSize.width / 2f;

        // Slot 0 is the button (label and base), slot 1 the header and slot 2 the description.
        Vector3F[] translations = new Vector3F[3];
        for (int i = 0; i < translations.length; i++) {
            translations[i] = new Vector3F();
        }

        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            // Text wraps inside the width minus padding on both sides; for example 1080 px at
            // density 3 gives 1080 - 96 - 96 = 888.
            int wordWrapWidth = (int)(mViewSize.width - padding - padding);
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            // Places the button center in the bottom-right corner, inset by halfPadding plus half
            // the button size.
            translations[0].y = -halfViewHeight + halfPadding + (mNinePatchTexture.getLayoutSize().y / 2f);
            translations[0].x = halfWidth - halfPadding - (mNinePatchTexture.getLayoutSize().x / 2f);

            // The header center sits 260 dp below the top edge plus half its height, and its left
            // edge is padding in from the left.
            translations[1].y = halfViewHeight - PORT_HEADER_X_OFFSET_DP * mDensity - (mHeaderTex.getLayoutSize().y / 2f);
            translations[1].x = -halfWidth + padding + (mHeaderTex.getLayoutSize().x / 2f);

            // The description sits below the header with a halfPadding gap, and its left edge
            // lines up with the header.
            translations[2].y = halfViewHeight - PORT_HEADER_X_OFFSET_DP * mDensity - mHeaderTex.getLayoutSize().y - halfPadding
                    - (mDescriptionTex.getLayoutSize().y / 2f);
            translations[2].x = padding + -halfWidth + (mDescriptionTex.getLayoutSize().x / 2f);
        }
        else {
            // In the 90/270 layout the content is turned a quarter turn, so each piece's layout x
            // is its extent along the view height and layout y is its extent along the width.
            float landHeaderXOffset = LAND_HEADER_X_OFFSET_DP * mDensity;
            float landHeaderYOffset = LAND_HEADER_Y_OFFSET_DP * mDensity;

            // The button is placed halfPadding from the bottom and left edges, using its swapped
            // extents.
            translations[0].y = -halfViewHeight + halfPadding + (mNinePatchTexture.getLayoutSize().x / 2f);
            translations[0].x = -halfWidth + halfPadding + (mNinePatchTexture.getLayoutSize().y / 2f);

            // Wrap width is the view height less both paddings, less the gap from the edge to the
            // button center, less half the button. With height 1920, soft bar 0, halfPadding 48
            // and button x 200: slot 0 y = -960 + 48 + 100 = -812, the gap = 960 - 812 = 148, and
            // the width = 1920 - 192 - 148 - 100 = 1480.
            int wordWrapWidth = (int)(mViewSize.height - padding - padding
                    - ((mViewSize.height / 2f) - Math.abs(translations[0].y))
                    - (mNinePatchTexture.getLayoutSize().x / 2f));
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            // The header and the description both start padding in from the top. The description
            // is stacked beside the header along x, separated from it by halfPadding.
            translations[1].y = halfViewHeight - padding - (mHeaderTex.getLayoutSize().x / 2f);
            translations[1].x = halfWidth - landHeaderXOffset - (mHeaderTex.getLayoutSize().y / 2f);

            translations[2].y = halfViewHeight - padding - (mDescriptionTex.getLayoutSize().x / 2f);
            translations[2].x = halfWidth - landHeaderXOffset - mHeaderTex.getLayoutSize().y - halfPadding
                    - (mDescriptionTex.getLayoutSize().y / 2f);
        }

        // Translation for Top SoftBar
        for (Vector3F translation : translations) {
            // For 0 and 270, half the soft bar offset is added and the vector is kept. For 90 and
            // 180, half is subtracted and then the whole vector is negated, which mirrors the
            // layout through the center. With an offset of 100, y becomes y + 50 for 0 and -y + 50
            // for 180, so the net shift is always +50.
            float offset = (mDisplayOrientation == 0 || mDisplayOrientation == 270)
                    ? mTsbOffset / 2f : mTsbOffset / -2f;
            translation.add(0, offset, 0);
            translation.multiply((mDisplayOrientation == 0 || mDisplayOrientation == 270) ? 1 : -1);
        }

        // The label and the base share one translation, so the label stays centered on its base.
        mOverlayButtonTex.setPostTranslation(translations[0]); // text div
        mNinePatchTexture.setPostTranslation(translations[0]);
        mHeaderTex.setPostTranslation(translations[1]);
        mDescriptionTex.setPostTranslation(translations[2]);
    }
}
