/*
 * Plain holder for a face label's position, view, selection flag, tag text and recognition id.
 */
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
	public void setMFaceTag(String faceTag) {
		this.mFaceTag = faceTag;
	}
	public String getMFaceTag() {
		return mFaceTag;
	}

}
