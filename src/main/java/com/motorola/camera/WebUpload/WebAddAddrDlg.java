/*
 * Dialog-styled activity that adds one entry to the web upload address table. The input offers
 * address completion split on RFC 822 separators. On the button press, the trimmed text is
 * inserted only if queryID finds no row with exactly that name; the field is then cleared and the
 * activity finishes without setting a result. The database helper is opened in onCreate and closed
 * in onDestroy.
 */
package com.motorola.Camera.WebUpload;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.R;
import com.motorola.Camera.WebUpload.Email.EmailAddressAdapter;
import com.motorola.Camera.WebUpload.Email.EmailAddressValidator;

public class WebAddAddrDlg extends Activity {
    
    private MultiAutoCompleteTextView mInputAddrView;
    private EmailAddressAdapter mAddressAdapter;
    private AutoCompleteTextView.Validator mAddressValidator;
    private static final int EMPTY_SPACE_STRING = -2;
    private static final String TAG = "WebAddAddrDlg";
    
    private WebUploadDbAdapter mDbHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
	    
	    
		super.onCreate(savedInstanceState);
	    
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.web_add_addr_dlg);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				 com.motorola.Camera.R.drawable.ic_menu_cam_upload);
		
		mAddressAdapter = new EmailAddressAdapter(this);
        mAddressValidator = new EmailAddressValidator();
        mInputAddrView = (MultiAutoCompleteTextView)findViewById( R.id.username_edit );
        
        mInputAddrView.setAdapter(mAddressAdapter);
        // Completion is split on commas, but the button stores the whole trimmed text as one name.
        mInputAddrView.setTokenizer(new Rfc822Tokenizer());
        mInputAddrView.setValidator(mAddressValidator);
        
        mDbHelper = new WebUploadDbAdapter(this);
        mDbHelper.open();
        
        Button WebAddAddrButton = (Button)findViewById( R.id.web_add_addr_dlg);
	    WebAddAddrButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            CharSequence Begin = "";
	            String Input = mInputAddrView.getText().toString().trim();
	            if(queryID(Input)==-1) {
	                mDbHelper.createWebAddr(Input);
	            }
	            mInputAddrView.setText(Begin);
	            WebAddAddrDlg.this.finish();
	        }
	          
	       
	    });
		
	}
	@Override
	protected void onDestroy() {
	    mDbHelper.close();
		super.onDestroy();
	}
	/**
	 * Walks every row's name column in order and compares it to title with equals, so the match is
	 * exact and case-sensitive.
	 */
	long queryID(String title) {
	    long id=-1;
	    /*An empty title is rejected*/
	    if (title.length() == 0) {
	        id = EMPTY_SPACE_STRING;
	    } else {
	        Cursor WebUploadCursor = mDbHelper.fetchAllWebAddrs();
    	    startManagingCursor(WebUploadCursor);
    	    WebUploadCursor.moveToFirst();
	        // The count never changes inside the loop, so an empty table skips it and returns -1,
	        // while a non-empty one leaves only by a break: on a match, or after the last row,
	        // where the cursor is closed.
	        while (WebUploadCursor.getCount() != 0) {
	            String dbtitle = WebUploadCursor.getString(WebUploadCursor.getColumnIndex("name"));
	            CameraGlobalTools.CameraLogv(TAG,"WebAddAddrDlg:queryID:title = " + title);
	            CameraGlobalTools.CameraLogv(TAG,"WebAddAddrDlg:queryID:dbtitle = " + dbtitle);
	  	        if(title.equals(dbtitle)) 	{
	  	            CameraGlobalTools.CameraLogv(TAG,"WebAddAddrDlg:queryID:Coming here to return dbid" );     
	  	            id = WebUploadCursor.getLong(WebUploadCursor.getColumnIndex("_id"));
	            	break;
	  	        }
	       	    if (WebUploadCursor.moveToNext() == false) {
	       	        if (WebUploadCursor != null) {
	                    WebUploadCursor.close();
	                }
	       	        break; 
	       	    }
	        }
	    }
	    return id;
	}
	
	
}
