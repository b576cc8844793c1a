package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

// custom view that draws a single line of text centered near its bottom
public class TextChangeView extends View {

    private TextPaint mTextPaint = new TextPaint();
    private String mText;

    public TextChangeView(final Context context) {
        super(context);
        initView();
    }

    public TextChangeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextChangeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setText(final String t) {
        mText = t;
        // A null text draws nothing. invalidate makes onDraw run again with the new text.
        invalidate();
    }

    /**
     * The text size below is in pixels and is not scaled for screen density.
     */
    private void initView() {
        // set text fill style
        mTextPaint.setStyle(Paint.Style.FILL);
        // set text color
        mTextPaint.setColor(Color.WHITE);
        // set text align
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // anti alias text
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // set text size
        mTextPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // nothing to draw until a text has been set
        if (mText != null) {
            // The bounds cover only this text's glyphs, so the height changes with the characters
            // drawn.
            final Rect bounds = new Rect();
            mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
            final int textHeight = bounds.height();
            // With center alignment, x is the middle of the text, so getWidth() / 2 centers it. y
            // is the baseline: for a bounds height of 15, integer halving puts it 7 px above
            // getHeight() minus the bottom padding offset.
            canvas.drawText(mText, getWidth() / 2,
                    getHeight() - getBottomPaddingOffset() - (textHeight / 2), mTextPaint);
        }
        super.onDraw(canvas);
    }
}
