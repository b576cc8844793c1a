/*
 * Binds DialogGridData entries to grid cells. It fills each cell's text and image and highlights
 * the cell at the selected position. While cells are bound it also records the widest text or
 * image width seen, which DialogGridView multiplies by its column count to size the grid. The
 * selection index is set at construction and can be replaced through setSelectedPosition before
 * cells are bound again.
 */
package com.motorola.Camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogGridDataAdapter extends ArrayAdapter<DialogGridData> 
{	
	/**
	 * Same list handed to the superclass, read directly by getView.
	 */
	private ArrayList<DialogGridData> items;
	Context mContext;
	/**
	 * Largest child width seen across all getView calls; it only grows and is never reset.
	 */
	int mMaxChildWidth;
	int mSelectedPosition;
	
	public DialogGridDataAdapter( Context context, int textViewResourceId, ArrayList<DialogGridData> items,int selectedPos) {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;
        mSelectedPosition = selectedPos;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused when given, so every per-position setting below must be
		// applied on each call.
		View v = convertView;
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.gridelement, null);
		}
		
		DialogGridData data = items.get(position);
        if (data != null)
        {
        	TextView title;
        	ImageView image;
            title = (TextView)v.findViewById(R.id.gridelementtext);
            image = (ImageView)v.findViewById(R.id.gridelementimage);
            
            if (title != null)
            {
            	title.setText(data.getText());
            }
            
            if ( image != null )
            {
            	image.setImageResource(data.getResId());
            }

            if (title.getMeasuredWidth()> mMaxChildWidth)
            {
            	mMaxChildWidth = title.getMeasuredWidth();
            }

            if (image.getMeasuredWidth()> mMaxChildWidth)
            {
            	mMaxChildWidth = image.getMeasuredWidth();
            }
                        
            // Clearing with 0 is needed because a reused cell may still carry the highlight from
            // an earlier position.
            if (position != mSelectedPosition)
            {
            	v.setBackgroundResource(0);
            }
            else
            {
            	v.setBackgroundResource(R.drawable.btn_dashboard_bg_selected);
            }
        }
        return v;		
	}
	
	//Needed for getting the max width of the grid item
	public int getElementWidth()
	{
		return mMaxChildWidth;
	}

	//Needed to change the selected element in the grid
	public void setSelectedPosition(int pos)
	{
		mSelectedPosition = pos;
	}
}
