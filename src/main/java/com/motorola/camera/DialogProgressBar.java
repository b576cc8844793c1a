/*
 * Wraps a seek bar between left and right icons, inflated into a parent view group, and reports
 * each interaction to one callback. Seek bar changes forward the progress value. The icons report
 * a step of -1 for left and 1 for right, either on a short tap or repeatedly while a finger is
 * held and moved. The progress accessors pass straight through to the seek bar.
 */
package com.motorola.Camera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogProgressBar 
{
	Context mContext;
	ViewGroup mParentView;
	DialogCallbackInterface mCallback;
	SeekBar mSeekBar;
	ImageView mLeftIcon;
	ImageView mRightIcon;
	RelativeLayout mViewContainer;
	TextView mProgressText;
	TextView mTrackingText;
	String TAG = "DialogProgressBar";

	
	public DialogProgressBar(Context context,ViewGroup parentView,DialogCallbackInterface parentObj )
	{
		
		mContext = context;
		mParentView = parentView;
		mCallback = parentObj;
		LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		// The returned view is the parent itself, since inflating into a non-null root attaches
		// the layout to it.
		View viewLayout = inflator.inflate(R.layout.progressdialog,mParentView);
		mSeekBar = (SeekBar)viewLayout.findViewById(R.id.seek);
		mLeftIcon = (ImageView)viewLayout.findViewById(R.id.lefticon);
		mRightIcon = (ImageView)viewLayout.findViewById(R.id.righticon);
	
		mSeekBar.setOnSeekBarChangeListener(progressBarListener);
		
		mLeftIcon.setOnClickListener(progressBarButtonListener);
		mRightIcon.setOnClickListener(progressBarButtonListener);
		
		mLeftIcon.setOnTouchListener(progressBarTouchListener);
		mRightIcon.setOnTouchListener(progressBarTouchListener);
		
		mViewContainer = (RelativeLayout)viewLayout.findViewById(R.id.progressdialogcontainer);
	}
	
	//Callbacks from the user interactions
	SeekBar.OnSeekBarChangeListener progressBarListener = new SeekBar.OnSeekBarChangeListener() {
	
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
			// Fires for both user drags and programmatic setProgress calls; fromTouch tells them
			// apart.
			mCallback.notifyProgressBarChanged(seekBar,progress,fromTouch);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
	
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	View.OnClickListener progressBarButtonListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			// Identity comparison against the stored icons; clicks from any other view are
			// ignored.
			if(v == mLeftIcon)
			{
				Log.v(TAG, "Left clicked");
				mCallback.notifyViewClicked(v, -1);
			}			
			else if(v == mRightIcon)
			{
				Log.v(TAG, "Right clicked");
				mCallback.notifyViewClicked(v, 1);
			}	
		}
	};			
	
	// A short tap fires once on release; holding fires repeatedly while moving
	View.OnTouchListener progressBarTouchListener = new View.OnTouchListener() {
		// Press time and the time of the latest move or release, shared by both icons because one
		// listener instance serves them.
		private long mInitialTime_Down = 0, mInitialTime_Up = 0;
	
		public boolean onTouch(View v, MotionEvent event) {
			int eventAction = event.getAction();
			int id = v.getId();
			
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				mInitialTime_Down = event.getEventTime();
				break;
	
			// Move falls through to the release case so both share the timing checks below.
			case MotionEvent.ACTION_MOVE:
			
			case MotionEvent.ACTION_UP:
				mInitialTime_Up = event.getEventTime();
				// A release more than 200 ms after the press ends a hold and fires nothing extra;
				// for example, a press at 1000 and release at 1150 gives 150 and fires once, while
				// a release at 1500 is skipped.
				if(eventAction == MotionEvent.ACTION_UP && (mInitialTime_Up - mInitialTime_Down) > 200)
					break;
					
				// Moves within the first 200 ms are ignored; a move at 1300 after a press at 1000
				// is 300 ms in and fires, and so does each later move.
				if(eventAction == MotionEvent.ACTION_MOVE && (mInitialTime_Up - mInitialTime_Down) < 200)
					break;
					
				if(id == R.id.lefticon)
				{
					Log.v(TAG, "Left continous clicked");
					mCallback.notifyViewClicked(v, -1);
				}
				else if(id == R.id.righticon)
				{
					Log.v(TAG, "Right continous clicked");
					mCallback.notifyViewClicked(v, 1);
				}
				break;
			}
			
			return true;
		}
	};
		
	public View getView()
	{
		return mViewContainer;
	}
	
	//Needed for getting the width of the progress bar view
	public int getChildWidth()
	{	
		// Measured width, which is 0 until the container has gone through a layout pass.
		return mViewContainer.getMeasuredWidth();
	}

	public void setSeekbarProgress(int progress)
	{
		mSeekBar.setProgress(progress);
	}

	public void setSeekbarSecondaryProgress(int progress)
	{
		mSeekBar.setSecondaryProgress(progress);
	}

	public int getSeekbarProgress()
	{
		return mSeekBar.getProgress();
	}

	public int getSeekbarSecondaryProgress()
	{
		return mSeekBar.getSecondaryProgress();
	}
	
	public void setIcon(int leftIcon, int rightIcon)
	{
		mLeftIcon.setBackgroundResource(leftIcon);
		mRightIcon.setBackgroundResource(rightIcon);
	}
	
}
