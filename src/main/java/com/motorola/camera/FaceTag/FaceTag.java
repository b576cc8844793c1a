/*
 * Holds one face label: an EditText placed at a preview point, plus package-private recognition
 * fields (feature bytes, score, status, candidate ids). The constructor builds and styles the text
 * field and starts every tag at TAGVIEW_STATUS.
 */
package com.motorola.Camera.FaceTag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.motorola.Camera.R;

public class FaceTag {
	
	/**
	 * These are the possible values of status; only TAGVIEW_STATUS is assigned in this class.
	 */
	public static final int TAGVIEW_STATUS	= 0;
	public static final int CANNOT_EXTRACT 	= 1;
	public static final int ALREADY_STORED 	= 2;
	public static final int NEW_REFERENCE 	= 3;
	public static final int MOST_SIMILAR 	= 4;
	public static final int ADDITIONAL_REF 	= 5;
	
	public Point mFacePoint;
	public int viewId;
	public EditText mTextView;
	public String mFaceTag;
	public int recogId;
	public Button mButtonView;
	
	byte[] fRFeature;	
	int frResult_score;
	int status;
	int[] candidateId;
	
	
	public FaceTag(Context context, int id, int x, int y) {
		mTextView = new EditText(context);

		// Enable auto-complete for text input
		int in = mTextView.getInputType();
		// Auto-complete is added only when the input class is text, so a field of any other class
		// keeps its flags unchanged.
		if ((in & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
			in |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
        }
        // setRawInputType stores the flags directly, without replacing the field's key listener.
        mTextView.setRawInputType(in);
        mTextView.setBackgroundResource(R.drawable.tag_bg_face_normal);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(12);
        mTextView.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
        // Set Length filter
        mTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        // Set View Position on Preview
        mFacePoint = new Point(x, y);
        // Set View Id
        mTextView.setId(id);
        // viewId holds the same id given to the EditText, so the tag can be matched to its view.
        viewId = id;	
        
        status = TAGVIEW_STATUS;
	}

}
