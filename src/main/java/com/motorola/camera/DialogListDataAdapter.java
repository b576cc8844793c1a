/*
 * Binds DialogListData strings to list rows and highlights the row at the selected position. It
 * also tracks the widest text width seen so DialogListView can size the list. It overrides count,
 * item and id lookups to read its own list directly.
 */
package com.motorola.Camera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogListDataAdapter extends ArrayAdapter<DialogListData> 
{
	private ArrayList<DialogListData> mItems;
	Context mContext;
	/**
	 * Grows to the widest measured title across all bound rows and is never reset.
	 */
	int mMaxChildWidth;
	int mSelectedPosition;
	String TAG = "DialogListDataAdapter";	

	public DialogListDataAdapter( Context context, int textViewResourceId, ArrayList<DialogListData> items,int selectedPos) {
        super(context, textViewResourceId, items);
        this.mItems = items;
        mContext = context;
        mSelectedPosition = selectedPos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the text and background of its previous position, so both are
		// rewritten below.
		View v = convertView;
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listelement, null);
		}
		
		DialogListData data = mItems.get(position);
        if (data != null)
        {
        	TextView title;
            title = (TextView)v.findViewById(R.id.listtextelement);

            if(title != null)
            {
            	title.setText(data.getText());
            }

            if (title.getMeasuredWidth()> mMaxChildWidth)
            {
            	mMaxChildWidth = title.getMeasuredWidth();
            }
            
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
	
	@Override
	public int getCount()
	{
		int retVal = 0;
				
		// A null list reports zero rows instead of failing, and logs it.
		if(mItems != null)
			retVal = mItems.size();
		else
			Log.v(TAG,"get count is 0");
		return retVal;
	}
	
	@Override
	public DialogListData getItem (int position)
	{
		return mItems.get(position);
	}
	
	@Override
	public long getItemId (int position)
	{
		// Row ids are just positions, so the id passed to click callbacks equals the position.
		return position;
	}
	
	//Needed to get the max width of the list
	public int getElementWidth()
	{
		return mMaxChildWidth;
	}

	//Needed to change the selected element in the list
	public void setSelectedPosition(int pos)
	{
		// Only stores the index; rows show the change the next time getView binds them.
		mSelectedPosition = pos;
	}
}
