/*
 * A LinearLayout that, once inflated, finds its title text, title border and list children by ID
 * and keeps sizing state set by callers. Only the two-argument constructor, the one used for XML
 * inflation, works out the dp-based offset and scales both offset and width to pixels. The other
 * constructors leave mOffset at 0 and mContainerWidth at 104 unscaled.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

/**
 * @hide
 */
public class ButtonDialog extends LinearLayout {
    private final String TAG = getClass().getSimpleName();

    private int mOffset;
    private int mOrientation;
    private int mTextViewHeight;
    private int mTitleBorderHeight;
    private int mListViewHeight;
    private int mContainerHeight;
    private int mContainerWidth = 104;
    /**
     * Stays -1 until setSelectedElement is called.
     */
    private int mSelectedElement = -1;

    ListView mListView;
    View mTitleBorderView;
    TextView mTextView;

    //----------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------

    public ButtonDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Worked example: cos(60°) is 0.5, so 150 * 0.5 gives 75, 150 - 75 gives 75, and adding 86
        // gives 161 dp. At density 2.0 that becomes 322 px, and the width becomes 208 px.
        mOffset = (int) (150 * Math.cos(Math.toRadians(60)));
        mOffset = 150 - mOffset;
        mOffset += 60 + 26;
        // scale offset and width from dp to pixels
        mOffset = (int)(mOffset * CameraApp.getInstance().getResources().getDisplayMetrics().density);
        mContainerWidth = (int) (mContainerWidth * CameraApp.getInstance()
                .getResources().getDisplayMetrics().density);

    }

    public ButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Each lookup gives null if the inflated layout lacks a child with that ID.
        mTextView = (TextView) findViewById(R.id.listtitle);
        mTitleBorderView = findViewById(R.id.listtitleborder);
        mListView = (ListView) findViewById(R.id.buttonlist);
    }

    //----------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------
    @Override
    public void setOrientation(int orientation) {
        // Overrides LinearLayout.setOrientation without calling super, so only the field changes
        // and the layout's own child direction is left as it was.
        this.mOrientation = orientation;
    }

    public void setSelectedElement(int selectedElement) {
        mSelectedElement = selectedElement;
    }

    public void resetMeasure() {
        //reset so it can be recalculated
        mContainerHeight = 0;
        // After this the width is 0, not the scaled default, until something assigns it again.
        mContainerWidth = 0;
    }
}
