/*
 * Shows the current scene from a list as a rounded grey tile holding that scene's centre image and
 * title, and moves through the list with wrap-around. setImageRes supplies the list of scene ids
 * and the id of the title string array, and must run before the first draw. scrollLeft and
 * scrollRight are refused while the shared CameraGlobalType.mInScroll flag is set. updateScreen
 * clears that flag, sets the mode and, in scenes mode, jumps to a given position. Layout sizes are
 * worked out on the first draw at which the view has a nonzero size.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;

import java.util.List;

public class ScenesScroll extends View {
	private final String TAG = "MotoScenesScroll";
	private static final int TEXT_PADDING = 55;
	private static final int STEPS = 4;
	
	private Paint mPaint;
	private Paint mTextPaint;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mBtnWidth = 0;
	private int mSteps = 0;
	private int mSpacing = 0;
	private float mOffsetW = 0;
	private float mOffsetH = 0;
	private float mBtnOffsetW = 0;
	private int mCurrentpos = 0;
	private boolean mInScenesMode = true;
	private boolean mDirection = false;
	
	private List<Integer> mScenesList;
	private int mScenesTitleID;
	
	public ScenesScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScenesScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public ScenesScroll(Context context) {
		super(context);

		init();
	}
	
	private void init() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		// SCREEN blending lightens what is already drawn, so the grey tile brightens the content
		// behind it rather than covering it.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		
		mTextPaint = new Paint();
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(20);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setDither(true);
		
		mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
	}
	
	public void setImageRes(List<Integer> imageList, int scenesTitleId) {
		mScenesList = imageList;
		mScenesTitleID = scenesTitleId;
	}
	
	private int getPrePos(int pos) {
		// Wraps around to the last item
		return pos == 0 ? mScenesList.size() - 1 : pos - 1;
	}
	
	/**
	 * With 5 items, position 4 wraps to 0, and getPrePos wraps 0 back to 4.
	 */
	private int getNextPos(int pos) {
		return pos == mScenesList.size() - 1 ? 0 : pos + 1;
	}
	
	public void scrollLeft() {
		if (CameraGlobalType.mInScroll) {
			// Scrolling, Return directly
			return;
		}
		
		mCurrentpos = getNextPos(mCurrentpos);
		
		invalidate();
	}
	
	public void scrollRight() {
		if (CameraGlobalType.mInScroll) {
			// Scrolling, Return directly
			return;
		}
		
		mCurrentpos = getPrePos(mCurrentpos);
		
		invalidate();
	}
	
	public void updateScreen(int pos, boolean isScenes) {
		// Clearing the shared flag lets the scroll methods change the position again and lets
		// onDraw re-centre the tile.
		CameraGlobalType.mInScroll = false;
		mInScenesMode = isScenes;
		// Outside scenes mode the position is kept, and onDraw skips the tile.
		if (isScenes)
			mCurrentpos = pos;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		
		// Sizes are cached once the view has a nonzero size. For example, a width of 480, a height
		// of 320 and a layout factor of 1 give a 190 px tile offset by 145 px horizontally and 65
		// px vertically.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
			
			mBtnWidth = (int) (190 * CameraGlobalType.INDEXUILAYOUT);
			mOffsetW = (mWidth - mBtnWidth) / 2;
			mOffsetH = (mHeight - mBtnWidth) / 2;
			
			mSpacing = (int)(mOffsetW + mBtnWidth);
		}

		// In Scenes Mode
		if (mInScenesMode) {
			canvas.save();
			// While a scroll is marked as in progress, mBtnOffsetW keeps its last value instead of
			// the centred offset.
			if (!CameraGlobalType.mInScroll) {
				mBtnOffsetW = mOffsetW;
			}

			canvas.translate(mBtnOffsetW, mOffsetH);
			canvas.drawRoundRect(
					new RectF(0, 0, mBtnWidth, mBtnWidth), 10, 10,
					mPaint);
			
			// The current scene id is mapped to an image resource through CameraGlobalTools; if
			// decoding fails, both the image and the title are skipped.
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					CameraGlobalTools.getCenterScenesResouce(mScenesList.get(mCurrentpos)));
			if (b != null) {
				float offsetM = (mBtnWidth - b.getWidth()) / 2;
				// The bitmap is centred horizontally in the tile, 35 px from its top, and the
				// title baseline sits TEXT_PADDING + 20 px below the bitmap's height.
				canvas.drawBitmap(b, offsetM, 35, mPaint);
				
				canvas.drawText(getResources().getStringArray(mScenesTitleID)[mCurrentpos],
						mBtnWidth/2, b.getHeight() + TEXT_PADDING + 20, mTextPaint);
				// The bitmap is decoded again on every draw, so its pixels are freed as soon as it
				// has been drawn.
				b.recycle();
			}
			
			canvas.restore();
		}
		
		super.onDraw(canvas);
	}
}
