/*
 * Builds a titled single-column list dialog inside a parent view group. It inflates the layout
 * into the parent, attaches a DialogListDataAdapter, forwards row taps to the callback and scrolls
 * to the initially selected row. getView returns the container to add to an overlay, and
 * getChildWidth reports the widest row text measured so far.
 */
package com.motorola.Camera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogListView
{
private ArrayList<DialogListData> mDataArray;	
Context mContext;
ViewGroup parentView;
DialogListDataAdapter mDataAdapter;
DialogCallbackInterface mCallback; 
ListView mListView;
RelativeLayout mListViewContainer;
int mElementWidth;
String TAG ="DialogListView";

//Constructor
public DialogListView(Context context,ViewGroup parentViewGroup,ArrayList<DialogListData>dataArray,DialogCallbackInterface parentObj,String title,int selectedPos)
{
	mContext = context;
	parentView = parentViewGroup;
	mDataArray = dataArray;
	mCallback = parentObj;
	LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
	// Passing the parent as root attaches the layout to it and returns the parent, so findViewById
	// below searches the parent's whole tree.
	View listviewlayout = inflator.inflate(R.layout.listdialog,parentView);
	
	//Add a title text
	TextView tv;
	tv = (TextView)listviewlayout.findViewById(R.id.listviewtitle);
	if (tv!=null)
	{
		tv.setText(title);
	}
	
	//Create a data adpater and add to the list view
	mDataAdapter = new DialogListDataAdapter(mContext,R.layout.listdialog,mDataArray,selectedPos);
	mListView = (ListView)listviewlayout.findViewById(R.id.listdialog);
	mListView.setAdapter(mDataAdapter);
	mListView.setOnItemClickListener(dialogueListener);
	// A zero cache color hint keeps the list from painting a solid background while it scrolls,
	// leaving the dialog background visible.
	mListView.setCacheColorHint(0);
	mListView.setVerticalScrollBarEnabled(true);
	
	//Add the container
	mListViewContainer = (RelativeLayout)listviewlayout.findViewById(R.id.listdialogcontainer);

	mListView.setSelection(selectedPos);
}

//To hook up the user actions
AdapterView.OnItemClickListener dialogueListener = 
	new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Log.v(TAG, "position:" + position + "  :id"+ id);
			mCallback.notifyItemClicked(parent,view,position,id);
		}
	};

//Needed to add this view to overlay
public View getView()
{
	return mListViewContainer;
}

//Needed for getting the max width of the list
public int getChildWidth()
{
	// There is no column multiplication here because a list has one column; the value stays 0
	// until rows are bound.
	mElementWidth = mDataAdapter.getElementWidth();
	return mElementWidth;
}
}
