/*
 * Draws a horizontal row of indicator dots with one dot highlighted. Dot radius and gap are scaled
 * by CameraGlobalType.INDEXUILAYOUT. onMeasure sizes the view for mMaxNum dots, and when fewer
 * dots are active, calcLeftOffset centres them in that width. setMaxNum has to be called before
 * setIndicatorNum, because any count above the maximum is rejected. Next and Previous move the
 * highlight with wrap-around and return its new index.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.Camera.CameraGlobalType;

public class IndicatorView extends View {

    // Indicator Resource Variables
    private static int INDICATOR_R        = 7;
    /**
     * These defaults are overwritten by updateUIPix; because the fields are static, every instance
     * shares the scaled values.
     */
    private static int INDICATOR_HEIGHT   = 14;
    private static int INDICATOR_WIDTH    = 14;
    private static int INDICATOR_INTER    = 8;
    private static int INDICATOR_COL_NORMAL   = 0xff111111;
    private static int INDICATOR_COL_ACTIVE   = 0xffcccccc;

    private Paint      mBoxPaint;  // paint for the indicator dots

    private int mHighlighted = 0;
    private int mIndicatorNum;
    private int mMaxNum = 0;
    private int viewWidth;
    private int leftOffset;

    /******************** Constructor ********************/
    public IndicatorView(Context context) {
      super(context);
      init (context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init (context);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init (context);
    }

    // Now initialize the Image View
    private void init (Context context){
      // mMaxNum is still 0 here, so no dots are active until setMaxNum and then setIndicatorNum
      // are called.
      mIndicatorNum = mMaxNum;

      this.setBackgroundColor(android.graphics.Color.TRANSPARENT);

      // init here to speed up the rendering
      this.mBoxPaint = new Paint();
      mBoxPaint.setAntiAlias(true);
      mBoxPaint.setStyle(Paint.Style.FILL);
      
      updateUIPix();
    }
    
    // Scale the indicator sizes to the UI layout factor
    private void updateUIPix() {
      	// The cast truncates. For example, with INDEXUILAYOUT at 1.5 the radius is (int) 10.5 =
      	// 10, each dot is 20 px wide and high, and the gap is 12 px.
      	INDICATOR_R = (int) (7 * CameraGlobalType.INDEXUILAYOUT );
    	INDICATOR_HEIGHT = INDICATOR_R * 2;
    	INDICATOR_WIDTH = INDICATOR_R * 2;
    	INDICATOR_INTER = (int) (8 * CameraGlobalType.INDEXUILAYOUT );
    }

    /******************** Public Methods ********************/

    public void setIndicatorNum(int num) {
      // Number of active indicator spots
    	if (num <= 0 || num > mMaxNum) {
    		// Counts of zero or less, or above mMaxNum, are rejected; for example, with a maximum
    		// of 5 only counts 1 to 5 are accepted.
    		throw new IllegalArgumentException("IndicatorView: wrong indicator number");
    	}
    		
      this.mIndicatorNum = num;
      calcLeftOffset ();
    }

    public void setHighlighted(int high) {
      // Which indicator is highlighted?
    	if (high < 0 || high >= mIndicatorNum)
    		return;
    	
    	// An index outside the active dots is ignored, and the old highlight stays.
    	mHighlighted = high;
      invalidate();  // flags for display refresh
    }

    // Change to next indicator
    public int Next(){
      // Wraps from the last active dot to the first: with 4 dots, index 3 goes to 0.
      if(mHighlighted < mIndicatorNum - 1)
        mHighlighted++;
      else
        mHighlighted = 0;
      return mHighlighted;
    }

    // Change to previous indicator
    public int Previous(){
      // Wraps from the first dot to the last active one: with 4 dots, index 0 goes to 3.
      if(mHighlighted > 0)
        mHighlighted--;
      else
        mHighlighted = mIndicatorNum - 1;
      return mHighlighted;
    }

    /******************** Required Overridden Methods ********************/

  	@Override
  	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          int maxNum; 
          maxNum = mMaxNum;//in case mMaxNum is changed
	    	// The width fits mMaxNum dots plus the gaps between them, and the measure specs are
	    	// ignored. For example, with a maximum of 5, dots of 14 px and gaps of 8 px, the width
	    	// is 70 + 32 = 102 px.
	    	viewWidth = INDICATOR_WIDTH * maxNum + ( maxNum - 1 )* INDICATOR_INTER;
	    	setMeasuredDimension(viewWidth, INDICATOR_HEIGHT);
	    	// The offset depends on viewWidth, so it is recomputed after each measure.
	    	calcLeftOffset ();
    }   

	  @Override
    protected void onDraw(Canvas canvas){
      int i;
      int indicatorNum;
      indicatorNum = mIndicatorNum;//in case mIndicatorNum is changed
      // Draw all indicators in the normal color
       mBoxPaint.setColor(INDICATOR_COL_NORMAL);
      for(i = 0; i < indicatorNum; ++i){
        // Each centre is one dot width plus one gap from the previous one, starting one radius in
        // from leftOffset.
        int cx = leftOffset + (INDICATOR_WIDTH + INDICATOR_INTER) * (i) + INDICATOR_R;
        int cy = INDICATOR_R;
        int radius = INDICATOR_R;
        canvas.drawCircle(cx, cy, radius, mBoxPaint);
      }

      // The highlighted dot is drawn again on top, at the same centre, in the active colour.
      int cx  = leftOffset + mHighlighted * (INDICATOR_WIDTH + INDICATOR_INTER) + INDICATOR_R;
      int cy  = INDICATOR_R;
      int radius = INDICATOR_R;
      
      mBoxPaint.setColor(INDICATOR_COL_ACTIVE);
      canvas.drawCircle(cx, cy, radius, mBoxPaint);
	    }

    private void calcLeftOffset() {
    	if (mIndicatorNum == mMaxNum) {
    		leftOffset = 0;
    	} else {
         int indicatorNum = mIndicatorNum;
         // Centres the shorter row. For example, with a width of 102 px, dots of 14 px, gaps of 8
         // px and 3 dots, the row is 42 + 16 = 58 px wide, so the offset is (102 - 58) / 2 = 22.
         leftOffset =( viewWidth - (INDICATOR_WIDTH * indicatorNum + ( indicatorNum - 1 )* INDICATOR_INTER) ) / 2;
      }
      invalidate();  // flags for display refresh
    }

    public void setMaxNum(int max) {
        // The value is only stored: the width follows on the next measure, and the active count is
        // left as it is.
        mMaxNum = max;
    }
  }
