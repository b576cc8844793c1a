/*
 * Builds and lays out a GL banner for a scanned barcode result: a solid background strip, a title
 * line, a description line, a framed thumbnail of the scanned image and a close icon. loadTexture
 * creates the child textures hidden and registers the two text lines and the close icon with a
 * batch drawer, and onDraw draws the background and then that batch. setBarcodeResult fills in the
 * text and thumbnail, then reruns setTranslation, which places everything along the top edge in
 * portrait or the right edge in landscape. Rotation, visibility, alpha and orientation calls are
 * forwarded to the children once they are loaded, and onUiEvent and isclose hit-test touches
 * against the background and the close icon.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.barcode.ParsedScannerResult;
import com.motorola.camera.barcode.ScannerResult;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;

public class OcrTexture extends Texture {
   
    /**
     * Thumbnail bitmap side in dp; setBarcodeResult multiplies it by DENSITY, so at density 3 the
     * bitmap is 168 px square.
     */
    public static final float SCANNED_THUMB_SIZE = 56;
    /**
     * Frame side in dp, 4 dp wider than the thumbnail; the same value positions the thumbnail in
     * both orientations.
     */
    private static final float THUMB_FRAME_SIZE = 60;
    
    private static final int TEXT_DESC_COLOR = 0xFFE6E6E6;
    private static final int TEXT_TITLE_COLOR = 0xFFFFFFFF;
    private static final float TEXT_TITLE_SIZE = 25;
    private static final float TEXT_DESC_SIZE = 18;
    
    /**
     * Base margin in dp; its multiples also give the banner height (5.5x) and the text inset
     * (5.75x, i.e. 16 + 60 + 16 = 92 dp, clearing the padded thumbnail frame).
     */
    private static final float PADDING = 16;
    private static final float LINE_SPACING = 4;

    /**
     * Holds the six children in creation order; it is null before loadTexture and after
     * unloadTexture, which is why the forwarding setters check it.
     */
    private Texture[] mTextures;
    private BatchDraw mBatchDrawer = new BatchDraw();
    private FrameTexture mBackground;
    private final float DENSITY;
    private TextTexture mFirstLine;
    private TextTexture mSecondLine;
    private BitmapTexture mThumb;
    private FrameTexture mThumbFrame;
    private ResourceTexture mClose;
    /**
     * Screen size in pixels; every layout and touch mapping treats x as the portrait width and y
     * as the portrait height.
     */
    private Point mSize;
    private float mNavBarHeight;
    private Util.ActivityLaunchRequestInfo mAction;
    private ParsedScannerResult mParsedResult;

    public OcrTexture(iRenderer drawer) {
        super(drawer);
        DENSITY = drawer.getDisplayDensity();
        mSize  = CameraApp.getInstance().getRawSize();
    }

    @Override
    public void loadTexture() {
        // Read on each load so the landscape width and positions account for the current
        // navigation bar height.
        mNavBarHeight = CameraApp.getInstance().getNavBarHeight();
        Resources res = CameraApp.getInstance().getApplicationContext().getResources();
              
        List<BatchDrawTexture> translucencyList = new ArrayList<BatchDrawTexture>();
        int bgColor = res.getColor(R.color.app_theme);
        // The same color at all four corners gives a flat fill.
        mBackground = new FrameTexture(mRenderer, new int[] { bgColor, bgColor,
                bgColor, bgColor }, false);
        mBackground.loadTexture();
        mBackground.setVisibility(false);

        mFirstLine = new TextTexture(mRenderer, "", TEXT_TITLE_SIZE,
                TEXT_TITLE_COLOR, Color.TRANSPARENT);

        mFirstLine.loadTexture();
        mFirstLine.setVisibility(false);
        mFirstLine.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mFirstLine.setShadowLayer(2, 0, 4, Color.BLACK);
        translucencyList.add(mFirstLine);
       
        mSecondLine = new TextTexture(mRenderer, "Link description",
                TEXT_DESC_SIZE, TEXT_DESC_COLOR, Color.TRANSPARENT);
        mSecondLine.loadTexture();
        mSecondLine.setVisibility(false);
        mSecondLine.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mSecondLine.setShadowLayer(2, 0, 4, Color.BLACK);
        translucencyList.add(mSecondLine);
        
        // Half of the frame side in pixels (30 dp times DENSITY, e.g. 90 px at density 3), since
        // scale values here are half extents, as with the background's half width and half height.
        float padding = THUMB_FRAME_SIZE / 2 * DENSITY;
        mThumbFrame = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, true);
        mThumbFrame.loadTexture();
        mThumbFrame.setScale(padding, padding, 0);
        mThumbFrame.setVisibility(false);

        mThumb = new BitmapTexture(mRenderer);
        mThumb.loadTexture();
        mThumb.setVisibility(false);

        mClose = new ResourceTexture(mRenderer, R.drawable.ic_delete);
        mClose.loadTexture();
        mClose.setVisibility(false);
        translucencyList.add(mClose);
        
        mTextures = new Texture[] { mBackground, mFirstLine, mSecondLine,
                mThumbFrame, mThumb, mClose };

        // Replacing the draw list under the object lock keeps it from interleaving with the
        // synchronized unloadTexture, which clears the same list.
        synchronized (this) {
            mBatchDrawer.clearDrawList();
            mBatchDrawer.setDrawList(translucencyList);
        }
    }

    @Override
    public synchronized void unloadTexture() {
        // Needs a prior loadTexture; otherwise mTextures is null and this loop throws.
        for (Texture texture : mTextures) {
            texture.unloadTexture();
        }
        mBatchDrawer.clearDrawList();
        // After this, the forwarding setters skip the children until the next load.
        mTextures = null;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] transMatrix) {
        // The background is drawn first so the batched text and close icon land on top of it.
        mBackground.onDraw(viewMatrix, transMatrix);
        mBatchDrawer.batchDraw(viewMatrix, transMatrix);
        
    }
    
    @Override
    public void setTranslation(Vector3F translation) {
        // The passed vector only reaches the base class; child positions come from the screen size
        // and orientation, so a zero vector is enough to rerun the layout.
        super.setTranslation(translation);
        
        // 0 and 180 count as portrait; any other value takes the landscape branch.
        boolean isPortraitOrientation = (mDisplayOrientation == 0)
                || (mDisplayOrientation == 180);
        
        float halfScreenWidth = mSize.x / 2.0f;
        float halfScreenHeight = mSize.y / 2.0f;

        float halfBgTextureWidth = getWidth() / 2;
        float halfBgTextureHeight = getHeight() / 2;

        float halfFirstLineWidth = mFirstLine.getImageWidth() / 2.0f;
        float halfFirstLineheight = mFirstLine.getImageHeight() / 2.0f;
        float halfSecondLineWidth = mSecondLine.getImageWidth() / 2.0f;
        float halfSecondLineHeight = mSecondLine.getImageHeight() / 2.0f;
        
        float halfThumbFrameSize = THUMB_FRAME_SIZE / 2;
        
        float background_dx, background_dy;
        float firstLine_dx, firstLine_dy;
        float secondLine_dx, secondLine_dy;
        float mThumbFrame_dx, mThumbFrame_dy;
        float mThumb_dx, mThumb_dy;
        float mClose_dx, mClose_dy;
        
        // Coordinates have the origin at the screen center with y pointing up, matching the touch
        // mapping in onUiEvent.
        if (isPortraitOrientation) {
            // scale background
            mBackground.setScale(halfBgTextureWidth, halfBgTextureHeight, 0);
            
            background_dx= 0;
            background_dy = halfScreenHeight - halfBgTextureHeight;
            
            // For a 1080 px wide screen at density 2, this is -540 + halfFirstLineWidth + 184, so
            // the text's left edge sits 184 px from the screen's left edge.
            firstLine_dx = - halfScreenWidth + halfFirstLineWidth + ((PADDING * 5.75f) * DENSITY );
            firstLine_dy = halfScreenHeight - halfFirstLineheight - (PADDING * DENSITY);

            secondLine_dx = - halfScreenWidth + halfSecondLineWidth + ((PADDING * 5.75f)  * DENSITY);
            // Stepping down by both half heights plus LINE_SPACING puts the second line's top one
            // spacing below the first line's bottom.
            secondLine_dy = firstLine_dy - (LINE_SPACING * DENSITY) - halfFirstLineheight - halfSecondLineHeight; 
            
            // Centering at PADDING plus half the frame from the top-left corner leaves the frame's
            // outer edge PADDING from both screen edges.
            mThumbFrame_dx = - halfScreenWidth + (PADDING + halfThumbFrameSize) * DENSITY;
            mThumbFrame_dy = halfScreenHeight - (PADDING + halfThumbFrameSize) * DENSITY;
            
            mThumb_dx = - halfScreenWidth + (PADDING + halfThumbFrameSize) * DENSITY;
            mThumb_dy = halfScreenHeight - (PADDING + halfThumbFrameSize) * DENSITY;
            
            mClose_dx = halfScreenWidth - (mClose.getImageWidth() / 2.0f) - PADDING * DENSITY;
            mClose_dy = halfScreenHeight - (mClose.getImageHeight() / 2.0f) - PADDING * DENSITY ;
        } else {
            // In landscape the strip runs vertically, so the long and short half extents swap.
            mBackground.setScale(halfBgTextureHeight, halfBgTextureWidth, 0);
            
            // The strip sits flush against the right edge and is raised by half the nav bar
            // height, so its length of screen height minus nav bar (getWidth) ends exactly at the
            // top.
            background_dx = halfScreenWidth - halfBgTextureHeight;
            background_dy = mNavBarHeight/2;
            
            // The lines stack along x, with the first line nearest the right edge and the second
            // further inward; both start 5.75 PADDING below the top.
            firstLine_dx = halfScreenWidth - halfFirstLineheight - ((PADDING * 1) * DENSITY );
            firstLine_dy = halfScreenHeight - halfFirstLineWidth - (PADDING * 5.75f * DENSITY);
            
            secondLine_dx = firstLine_dx - (LINE_SPACING * DENSITY) - halfFirstLineheight - halfSecondLineHeight;
            secondLine_dy = halfScreenHeight - halfSecondLineWidth - (PADDING * 5.75f * DENSITY);
            
            mThumbFrame_dx = halfScreenWidth - (PADDING + halfThumbFrameSize) * DENSITY;
            mThumbFrame_dy = halfScreenHeight - (PADDING + halfThumbFrameSize) * DENSITY;
            
            mThumb_dx = halfScreenWidth - (PADDING + halfThumbFrameSize) * DENSITY;
            mThumb_dy = halfScreenHeight - (PADDING + halfThumbFrameSize) * DENSITY;
            
            // The close icon goes at the bottom-right with no padding, lifted just above the nav
            // bar band.
            mClose_dx = halfScreenWidth - (mClose.getImageHeight() / 2.0f);
            mClose_dy = - halfScreenHeight + (mClose.getImageWidth() / 2.0f) + mNavBarHeight;
        }
        
        mBackground.setTranslation(background_dx, background_dy, 0);
        mFirstLine.setTranslation(firstLine_dx, firstLine_dy, 0);
        mSecondLine.setTranslation(secondLine_dx, secondLine_dy, 0);
        mThumbFrame.setTranslation(mThumbFrame_dx, mThumbFrame_dy, 0);
        mThumb.setTranslation(mThumb_dx, mThumb_dy, 0);
        mClose.setTranslation(mClose_dx, mClose_dy, 0);
    }

    @Override
    public void setTranslation(float dx, float dy, float dz) {
       // Routes raw components through the layout overload so children are always repositioned.
       setTranslation(new Vector3F(dx,dy,dz));
    }
    
    @Override
    public void setRotation(Rotation rotation) {
        super.setRotation(rotation);

        if (mTextures != null) {
            for (Texture texture : mTextures) {
                texture.setRotation(rotation);
            }
        }
    }

    @Override
    public void setRotation(float angle, float rx, float ry, float rz) {
        setRotation(new Rotation(angle, rx, ry, rz));
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        super.setVisibility(visible);

        if (mTextures != null) {
            for (Texture texture : mTextures) {
                texture.setVisibility(visible);
            }
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        super.setDisplayOrientation(displayOrientation);

        if (mTextures != null) {
            for (Texture texture : mTextures) {
                texture.setDisplayOrientation(displayOrientation);
            }
        }
    }

    /**
     * Requires loadTexture first, since the text and thumbnail children are used directly; the
     * bytes are decoded, scaled to a square of SCANNED_THUMB_SIZE times DENSITY and handed to the
     * thumbnail.
     */
    public void setBarcodeResult(ScannerResult result) {
        mParsedResult = new ParsedScannerResult(result);
        mFirstLine.setText(mParsedResult.mFirstLine);
        mSecondLine.setText(mParsedResult.mSecondline);
        
        int imgSize = (int) (SCANNED_THUMB_SIZE * DENSITY);

        Bitmap bit = BitmapFactory.decodeByteArray(result.image, 0,
                result.image.length, null);

        bit = Bitmap.createScaledBitmap(bit, imgSize, imgSize, false);
        // The thumbnail receives a mutable ARGB_8888 copy of the scaled bitmap.
        bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        mThumb.setBitmap(bit);
        // This portrait-style scale is overwritten by the next line's layout when the orientation
        // is landscape.
        mBackground.setScale(getWidth()/2, getHeight()/2, 0);
        setTranslation(new Vector3F()); /* to refresh textures layout */
    }

    /**
     * Thumbnail center, in the screen-centered, y-up coordinates set by setTranslation.
     */
    public Vector3F getImageLocation() {
        return mThumb.getTranslation();
    }

    public float getWidth() {
        boolean isPortraitOrientation = (mDisplayOrientation == 0)
                || (mDisplayOrientation == 180);
        // Returns the banner's long side; in landscape on a 1920 px tall screen with a 144 px nav
        // bar this gives 1776.
        return isPortraitOrientation ? mSize.x : mSize.y - mNavBarHeight;
    }
    
    public float getHeight() {
        // Banner thickness: 88 dp, e.g. 264 px at density 3.
        return (PADDING * 5.5f) * DENSITY;
    }

    /**
     * Only hides the children; they stay loaded until unloadTexture.
     */
    public void dismiss() {
        setVisibility(false);
    }

    public boolean onUiEvent(MotionEvent event) {
        // Maps screen pixels to centered, y-up coordinates; on 1080x1920 the touch (0, 0) becomes
        // (-540, 960).
        PointF p = new PointF(event.getX() - (mSize.x / 2.0f), -event.getY()
                + (mSize.y / 2.0f));
        boolean inside = true;
        boolean isPortraitOrientation = (mDisplayOrientation == 0)
                || (mDisplayOrientation == 180);

        Vector3F center = mBackground.getTranslation();
        RectF centerRect = new RectF();
        if (isPortraitOrientation) {
            // Portrait, 1080x1920 at density 2: the background center is (0, 872) and the height
            // is 176, so the rect spans y 784 to 960 and a touch at screen y 100 (p.y 860) falls
            // inside.
            centerRect.set(center.x - (getWidth() / 2), center.y - (getHeight() / 2),
                    center.x + (getWidth() / 2), center.y + (getHeight() / 2));
        } else {
            centerRect.set(center.x - (getHeight() / 2), center.y - (getWidth() / 2),
                    center.x + (getHeight() / 2), center.y + (getWidth() / 2));
        }
        
        // Any event inside the banner returns true, but only ACTION_UP launches the parsed action,
        // which needs an earlier setBarcodeResult.
        if (centerRect.contains(p.x, p.y)) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                mRenderer.startActivity(mParsedResult.mAction);
        } else {
            inside = false;
        }
        return inside;
    }
    
    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);

        if (mTextures != null) {
            for (Texture texture : mTextures) {
                texture.setAlpha(alpha);
            }
        }
    }

    /**
     * Returns true when the touch falls on the close icon's rectangle, with width and height
     * swapped in landscape.
     */
    public boolean isclose(MotionEvent event) {

        boolean inside = true;
        boolean isPortraitOrientation = (mDisplayOrientation == 0)
                || (mDisplayOrientation == 180);
        PointF p = new PointF(event.getX() - (mSize.x / 2.0f), -event.getY()
                + (mSize.y / 2.0f));
        Vector3F center = mClose.getTranslation();
        RectF centerRect = new RectF();
        // GL coordinates: top lies above bottom
        if (isPortraitOrientation) {
            centerRect.set(center.x - (mClose.getImageWidth() / 2.0f),
                    center.y + (mClose.getImageHeight() / 2.0f), center.x
                            + (mClose.getImageWidth() / 2.0f), center.y
                            - (mClose.getImageHeight() / 2.0f));
        } else {
            centerRect.set(center.x - (mClose.getImageHeight() / 2.0f),
                    center.y + (mClose.getImageWidth() / 2.0f), center.x
                            + (mClose.getImageHeight() / 2.0f), center.y
                            - (mClose.getImageWidth() / 2.0f));
        }
        // Checked by hand because top is greater than bottom here, and RectF.contains returns
        // false for such a rect; left and top edges are inclusive, right and bottom exclusive.
        if (!(centerRect.left <= p.x && p.x < centerRect.right && p.y <= centerRect.top && p.y > centerRect.bottom))
            inside = false;

        return inside;
    }
}
