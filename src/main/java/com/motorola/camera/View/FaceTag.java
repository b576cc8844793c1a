package com.motorola.Camera.View;

import android.graphics.Point;
import android.widget.EditText;

public class FaceTag {
	public Point mFacePoint;
	public int viewId;
	public EditText mTextView;
	public boolean bSelected;
	public String mFaceTag;
	public int recogId;
	/**
	 * Despite the focus tag names, these accessors read and write mFaceTag.
	 */
	public void setMFocusTag(String mFocusTag) {
		this.mFaceTag = mFocusTag;
	}
	public String getMFocusTag() {
		return mFaceTag;
	}

}
