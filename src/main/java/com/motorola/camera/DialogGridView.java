/*
 * Builds a titled grid dialog inside a parent view group. It inflates the layout into the parent,
 * wires a DialogGridDataAdapter to the grid, picks the column count from the item count and
 * forwards taps to the callback. Callers add the container from getView to their overlay and can
 * size it with getChildWidth once cells have been bound.
 */
package com.motorola.Camera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogGridView
{
private ArrayList<DialogGridData> mDataArray;	
Context m_context;
ViewGroup mParentView;
DialogCallbackInterface mCallback;
GridView mGridView;
DialogGridDataAdapter mDataAdapter;
RelativeLayout mViewContainer;
int mNumColumns;
int mElementWidth;
String TAG = "DialogGridView";

//Constructor
public DialogGridView(Context context,ViewGroup parentView,ArrayList<DialogGridData>dataArray,DialogCallbackInterface parentObj,String title,int selectedPos)
{
	m_context = context;
	mParentView = parentView;
	mDataArray = dataArray;
	mCallback = parentObj;
	LayoutInflater inflator = (LayoutInflater)m_context.getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
	// With a non-null root, inflate attaches the layout to the parent and returns the parent, so
	// the lookups below search the whole parent hierarchy.
	View viewLayout = inflator.inflate(R.layout.griddialog,mParentView);
	
	//Set the title text
	TextView tv;
	tv = (TextView)viewLayout.findViewById(R.id.gridviewtitle);
	if (tv!=null)
	{
		tv.setText(title);
	}
	
	//Create an adapter
	mDataAdapter = new DialogGridDataAdapter(m_context,R.layout.griddialog,mDataArray,selectedPos);
	
	//Add grid view	
	mGridView = (GridView)viewLayout.findViewById(R.id.griddialog);
	mGridView.setAdapter(mDataAdapter);
	mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	// One item gets one column, two or four get two, and any other count, including zero, three or
	// five, gets three.
	if(mGridView.getCount() == 1)
	{
		mGridView.setNumColumns(1);
		mNumColumns = 1;
	}
	else if (mGridView.getCount() == 4 || mGridView.getCount() == 2)
	{
		mGridView.setNumColumns(2);
		mNumColumns = 2;
	}
	else
	{
		mGridView.setNumColumns(3);
		mNumColumns = 3;
	}
	// Scrolling is enabled only past six items, which is more than two full rows of three.
	if (mGridView.getCount() > 6)
	{
		mGridView.setVerticalScrollBarEnabled(true);
	}
	else
	{
		mGridView.setVerticalScrollBarEnabled(false);
	}
	mGridView.setOnItemClickListener(grid_listener);
	
	//Add a container
	mViewContainer = (RelativeLayout)viewLayout.findViewById(R.id.griddialogcontainer);
	
	mGridView.setSelection(selectedPos);
}

//To hook up the user actions
AdapterView.OnItemClickListener grid_listener = 
new AdapterView.OnItemClickListener() 
{
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Log.v(TAG, "position:" + position + "  :id"+ id);
		mCallback.notifyItemClicked(parent,view,position,id);
	}
};

//Needed for adding the view to overlay
public View getView()
{
	return mViewContainer;
}

public int getNumColumns()
{
	return mNumColumns;
}

//Needed for getting the max width of the grid
public int getChildWidth()
{
	// Widest cell times column count, for example 80 wide in three columns gives 240; it stays 0
	// until cells have been bound.
	mElementWidth = mDataAdapter.getElementWidth()*mNumColumns;
	return mElementWidth;
}
}
