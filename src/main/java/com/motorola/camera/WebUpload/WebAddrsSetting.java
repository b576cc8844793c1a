/*
 * Lists the stored web upload addresses and lets the user add or delete them. initView rebuilds
 * the list from a fresh cursor each time. An empty table first gets a placeholder row named by
 * R.string.add_web_upload_address, and the empty-state icon, text and line show while one row or
 * none remains. Tapping the placeholder or the insert menu item opens WebAddAddrDlg, whose return
 * reloads the list, and each other row's delete icon removes that row by id and reloads. The
 * database helper is opened in onCreate and closed, with the current cursor, in onDestroy.
 */
package com.motorola.Camera.WebUpload;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.R;

public class WebAddrsSetting extends ListActivity {
	private static final String TAG = "WebAddrsSetting";

	// Add a new note after return from sub-activity
	public static final int ADD_WEB_UPLOAD_ADDRESS = 1;
	public static final int NO_ADD_WEB_UPLOAD_ADDRESS = 0;

	private static final int WEB_ADD_ADDRS = 1;
	/**
	 * A menu item id, kept apart from the request code ADD_WEB_UPLOAD_ADDRESS even though both are
	 * 1.
	 */
	private static final int MENU_ITEM_INSERT = 1;

	private Cursor mWebUploadCursor;
	private WebUploadDbAdapter mDbHelper;
	private ImageView mNoWebAddrsIcon;
	private TextView mNoWebAddrsText;
	private ImageView mItemLine;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    
	    setContentView(R.layout.web_addrs_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.web_upload_setting_title);
	    
	    mNoWebAddrsIcon = (ImageView) findViewById(R.id.noWebAddrsIcon);
	    mNoWebAddrsText = (TextView) findViewById(R.id.noWebAddrsText);
	    mItemLine = (ImageView) findViewById(R.id.itemLine);
	    
	    mDbHelper = new WebUploadDbAdapter(this);
	    mDbHelper.open();
	    
	    initView();
	}

	protected void onDestroy() {
	    if (mWebUploadCursor != null) {
            mWebUploadCursor.close();
        }
	    mDbHelper.close();
		super.onDestroy();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_INSERT, 0, R.string.alert_dialog_ok)
			.setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_INSERT:
			// Add a new setting entry
			{
				Intent i = new Intent();
				i.setClass(this, WebAddAddrDlg.class);
				// onActivityResult reloads the list for ADD_WEB_UPLOAD_ADDRESS. The result code is
				// not checked, so the list reloads after a cancel too.
				startActivityForResult(i, ADD_WEB_UPLOAD_ADDRESS);
				return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	class WebUploadListAdapter extends SimpleCursorAdapter {
		private final int mWebAddrIdx;
		
		WebUploadListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
			super(context, layout, cursor, from, to);
			// The name column index is looked up once from this cursor; each initView builds a new
			// adapter for its new cursor, so the index matches the cursor being bound.
			mWebAddrIdx = cursor.getColumnIndexOrThrow("name");
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The two child views are cached in a ViewHolder tag so bindView avoids findViewById
			// on recycled rows.
			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) v.findViewById(R.id.line1);
			vh.del_indicator = (ImageView) v.findViewById(R.id.del_indicator);
			v.setTag(vh);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder vh = (ViewHolder) view.getTag();

			// Set value for the first line of text
			String name = cursor.getString(mWebAddrIdx);
			vh.line1.setText(name);
			
			// Column 0 is read as the row id passed to deleteNote; it is final so the click
			// listener can capture it.
			final int id = cursor.getInt(0);
			final ImageView iv = vh.del_indicator;
			// Hide the delete indicator on the placeholder entry
			if (name.equals(getString(R.string.add_web_upload_address))) {
				iv.setVisibility(View.INVISIBLE);				
			} else {
				iv.setVisibility(View.VISIBLE);
			}
			// A listener is set on every bind and replaces the one from the view's earlier
			// binding, so a recycled row deletes the entry it now shows.
			iv.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        	    mDbHelper.deleteNote(id);
	        	    initView();
		            
	        	    CameraGlobalTools.CameraLogv(TAG,"WebAddrsSetting:bindView:WebAddress = " + id);
	        	    CameraGlobalTools.CameraLogv(TAG,"WebAddrsSetting:bindView:Responding to Delete Button Click");
	        	}
	    	 });
			
			
		}

		class ViewHolder {
			TextView line1;
			ImageView del_indicator;
		}

	}
	
	private void initView() {
        

        // The old cursor stays open until the new adapter is set, because the list still binds
        // through it until then.
        Cursor oldCursor = mWebUploadCursor;
        mWebUploadCursor = mDbHelper.fetchAllWebAddrs();
        mWebUploadCursor.moveToFirst();
        
        // Only more than one row hides the empty-state views; a single row, placeholder or real
        // address, leaves them shown.
        if(mWebUploadCursor.getCount() > 1) {
					mNoWebAddrsIcon.setVisibility(View.INVISIBLE);
		      mNoWebAddrsText.setVisibility(View.INVISIBLE);
		      mItemLine.setVisibility(View.INVISIBLE);
	  }
	  else {
					  // Move the cursor to first entry and if there are none then insert one
	    				  if(mWebUploadCursor.getCount() == 0) {
						     // The cursor is closed and fetched again so it includes the newly
						     // inserted placeholder row.
						     mDbHelper.createWebAddr(getString(R.string.add_web_upload_address));	
						     mWebUploadCursor.close();
						     mWebUploadCursor = mDbHelper.fetchAllWebAddrs();
						     mWebUploadCursor.moveToFirst();
					  }
  
					  mNoWebAddrsIcon.setVisibility(View.VISIBLE);
			      mNoWebAddrsText.setVisibility(View.VISIBLE);	
			      mItemLine.setVisibility(View.VISIBLE);
		  }
        
        
        // Empty from and to arrays leave all binding to bindView.
        WebUploadListAdapter adapter = new WebUploadListAdapter(this,
                R.layout.web_track_list_item,
                mWebUploadCursor,
                new String [] {},
                new int [] {});
        
        setListAdapter(adapter);
        if (oldCursor != null) {
            oldCursor.close();
        }
        
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List positions match cursor rows because the adapter wraps this same cursor; only the
		// placeholder row opens the dialog, and other rows do nothing here.
		mWebUploadCursor.moveToPosition(position);
		String title = mWebUploadCursor.getString(mWebUploadCursor.getColumnIndexOrThrow("name"));
		if(title.equals(getString(R.string.add_web_upload_address))) {
				Intent i = new Intent();
				i.setClass(this, WebAddAddrDlg.class);
				startActivityForResult(i, ADD_WEB_UPLOAD_ADDRESS);
		}	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ADD_WEB_UPLOAD_ADDRESS:
                initView();
        		CameraGlobalTools.CameraLogv(TAG,"WebAddrsSetting:bindView:onActivityResult by jordan web setting");
        		break;
            default:
                break;
        }    
    }

}
