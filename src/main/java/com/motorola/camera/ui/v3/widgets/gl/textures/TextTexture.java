/*
 * Renders a string into a bitmap with Android's text layout classes and hands the bitmap to the
 * parent bitmap texture for drawing in GL. Setters that change the text, paint, background color,
 * wrap width or line spacing store the value and call updateTexture, which builds a StaticLayout,
 * fills the background, draws the text onto a bitmap sized to the layout or onto a fixed bitmap,
 * and passes it on through setBitmap. Text sizes are multiplied by the renderer's surface density.
 * When the background is transparent, blending uses a constant color taken from the text paint.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class TextTexture extends BitmapTexture {
    private static final String TAG = TextTexture.class.getSimpleName();
    /**
     * Sentinel meaning lines are not wrapped and the layout is as wide as the text needs.
     */
    public static final int NO_WORD_WRAP_WIDTH = -1;
    /**
     * setTextSize ignores changes in scaled size no larger than this.
     */
    private static final float EPSILON = 0.03f;
    public static final Typeface SANS_SERIF_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static final Typeface SANS_SERIF_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface SANS_SERIF = Typeface.create("sans-serif", Typeface.NORMAL);

    protected TextPaint mTextPaint;
    protected String mValue;
    /**
     * Color.TRANSPARENT here also selects the constant-color blend in setBlendFunc.
     */
    protected int mBColor;
    protected int mWordWrapWidth = NO_WORD_WRAP_WIDTH;
    protected float mLineSpaceMultiplier = 1.0f;
    /**
     * When set, updateTexture draws into this bitmap instead of one sized to the layout and passes
     * false as setBitmap's second argument.
     */
    protected Bitmap mFixedBitmap;

    public TextTexture(iRenderer renderer, String text, float size, int color, int bColor) {
        super(renderer);

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // TextPaint sizes are in pixels, so the size is scaled by density, e.g. 14 at density 3
        // becomes 42.
        mTextPaint.setTextSize(size*mRenderer.getSurfaceDensity());
        mTextPaint.setAntiAlias(true);

        mValue = text;
        mBColor = bColor;
        mTextPaint.setColor(color);

        // Null or empty text leaves the texture without a bitmap until text is set.
        updateTexture();
    }

    @Override
    public void setBackgroundColor(int bColor) {
        if (mBColor != bColor) {
            mBColor = bColor;
            updateTexture();
        }
    }

    public String getText() {
        return mValue;
    }

    public void setTextColor(int tColor) {
        if (mTextPaint.getColor() != tColor) {
            mTextPaint.setColor(tColor);
            updateTexture();
        }
    }

    public void setTextSize(float size) {
        // Compares against the scaled size; e.g. at density 2, size 12 means 24, and a current
        // 24.01 is within EPSILON, so nothing is rebuilt.
        if (Math.abs(mTextPaint.getTextSize() - size*mRenderer.getSurfaceDensity()) > EPSILON) {
            mTextPaint.setTextSize(size*mRenderer.getSurfaceDensity());
            updateTexture();
        }
    }

    public void setText(String text) {
        // Null-safe: null to null is no change, while null to text or text to null is a change;
        // storing null makes updateTexture return without a new bitmap.
        if (mValue == null ? text != null : !mValue.equals(text)) {
            mValue = text;
            updateTexture();
        }
    }

    public void setTypeface(Typeface tf) {
        if (mTextPaint.getTypeface() != tf) {
            mTextPaint.setTypeface(tf);
            updateTexture();
        }
    }

    public void setTextAlign(Paint.Align align) {
        if (mTextPaint != null && mTextPaint.getTextAlign() != align) {
            mTextPaint.setTextAlign(align);
            updateTexture();
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int shadowColor) {
        // No equality check, so every call redraws.
        mTextPaint.setShadowLayer(radius, dx, dy, shadowColor);
        updateTexture();
    }

    /**
     * No dynamic adjustment of layout size
     **/
    public void setFixedBoundarySize(Point size) {
        // Nothing is redrawn here; the fixed bitmap is used from the next updateTexture, and text
        // beyond its bounds is clipped by the canvas.
        mFixedBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
    }

    public void setWordWrapWidth(int width) {
        mWordWrapWidth = width;
        updateTexture();
    }

    public int getWordWrapWidth() {
        return mWordWrapWidth;
    }

    public void setLineSpacingMultiplier(float mult) {
        mLineSpaceMultiplier = mult;
        updateTexture();
    }

    public Point getLayoutSize(String text) {
        StaticLayout staticLayout = getLayout(text);
        // Measures with the current paint, wrap width and spacing without drawing.
        return new Point(staticLayout.getWidth(), staticLayout.getHeight());
    }

    public Point getTextSize(String text) {
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        float textWidth = mTextPaint.measureText(text);
        // Pads the measured width by 2 and the glyph-bounds height by 4; e.g. a width of 57.8 and
        // a bounds height of 20 give 59 x 24.
        return new Point((int)textWidth + 2, rect.height() + 4);
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();
        if (mFixedBitmap != null) {
            // After release, later updates size bitmaps from the layout again unless
            // setFixedBoundarySize is called again.
            mFixedBitmap.recycle();
            mFixedBitmap = null;
        }
    }

    @Override
    protected void setBlendFunc() {
        if (mBColor != Color.TRANSPARENT) {
            // A non-transparent background uses ordinary source-alpha blending.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            int color = mTextPaint.getColor();
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int trans = Color.alpha(color);
            // The text paint's color components become the GL blend constant, which is the source
            // factor below.
            GLES20.glBlendColor(red, green, blue, trans);
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    protected void resetBlendFunc() {
        // The renderer restores its default blend state after this texture is drawn.
        mRenderer.resetBlendFunc();
    }

    @Override
    public String toString() {
        return super.toString() +
                ", value:" + mValue +
                ", wordWrapWidth:" + mWordWrapWidth +
                ", lineSpacingMult:" + mLineSpaceMultiplier +
                ", fixedBitmap:" + (mFixedBitmap != null ? mFixedBitmap.getWidth() + "x" + mFixedBitmap.getHeight() : "no");
    }

    ////////// Protected Methods

    protected void updateTexture() {
        // An empty string would give a zero-width layout, and Bitmap.createBitmap rejects zero
        // sizes.
        if (mValue == null || mValue.isEmpty()) {
            return;
        }

        StaticLayout layout = getLayout(mValue);
        Paint.Align align = mTextPaint.getTextAlign();

        Bitmap bitmap;
        boolean fixedSize = mFixedBitmap != null;
        if (fixedSize) {
            bitmap = mFixedBitmap;
        } else {
            bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        // SRC mode replaces every pixel, so a reused fixed bitmap loses its previous text, and a
        // transparent color clears it fully.
        canvas.drawColor(mBColor, PorterDuff.Mode.SRC);

        // The layout is ALIGN_NORMAL, but the paint's own alignment anchors each line at x = 0, so
        // the canvas is shifted to the layout's left edge, center or right edge; e.g. a layout 200
        // wide with CENTER is drawn from x = 100.
        float xStart = align == Paint.Align.LEFT? 0f
                : (align == Paint.Align.CENTER)? layout.getWidth() / 2f : layout.getWidth();
        canvas.translate(xStart, 0);
        layout.draw(canvas);

        if (Util.VERBOSE) Log.v(TAG, "updateTexture -> bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + this);
        setBitmap(bitmap, !fixedSize);
    }

    protected StaticLayout getLayout(String text) {
        // Works on a copy of the paint, so the layout does not share the live paint.
        TextPaint tp = new TextPaint(mTextPaint);
        // Without a wrap width, the layout is exactly as wide as the unwrapped text, rounded up,
        // so text stays on one line unless it holds newlines.
        int width = mWordWrapWidth != NO_WORD_WRAP_WIDTH ? mWordWrapWidth : (int)Math.ceil(Layout.getDesiredWidth(text, tp));
        return new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_NORMAL, mLineSpaceMultiplier, 0f, false);
    }
}
