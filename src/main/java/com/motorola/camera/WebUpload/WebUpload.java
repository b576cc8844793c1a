/*
 * Collects image and video URIs from a share intent, reads the saved addresses from the web upload
 * database, and after a 3000 ms delay broadcasts one background e-mail send intent per URI
 * addressed to all of them. onCreate parses the intent into murisList, then initview builds the
 * recipient string and either shows the address list and schedules START_UPLOAD_HERE on mHandler,
 * or shows the empty view. The setting button opens WebAddrsSetting; when it returns, initview
 * runs again and the activity finishes if there are still no addresses. mUploadStatus gates the
 * send, and onDestroy drops any pending message and closes the database.
 */
package com.motorola.Camera.WebUpload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.Date;

public class WebUpload extends Activity {
    private static final String TAG = "WebUpload";
    private static final int ACTIVITY_CREATE = 0;
    public static final int ADD_WEB_UPLOAD_ADDRESS = 1;
    public static final int START_UPLOAD_HERE = 1;
    /**
     * Delay in milliseconds between showing the address list and sending, which leaves the user
     * time to press the start-cancel button.
     */
    public static final int UPLOAD_TIMEOUT = 3000;
    /**
     * Only this many addresses are listed on screen; the rest are summarised as a count.
     */
    public static final int DISPLAY_ADDRESS_NUMBER = 8;

    /*
     * Instances
     */
    private WebUploadDbAdapter mDbHelper;
    private ScrollView mEmptyView;
    private ScrollView mStartView;
    private TextView mItemAddrsView;
    /**
     * Cleared only by the start-cancel button, so a START_UPLOAD_HERE message that is still
     * delivered sends nothing.
     */
    private boolean mUploadStatus = true;
    private ArrayList<Uri> murisList = new ArrayList<Uri>();
    private String mAllAddrsTo = "";
    private String mAllDisplayAddrsTo = "";
    private boolean mIsHasAddress = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the left icon set below
        // cannot be applied.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);// add Web upload icon to activity frame layout
        // Set the view for the Activity
        setContentView(R.layout.web_upload);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.ic_menu_cam_upload);

        mEmptyView = (ScrollView)findViewById(R.id.no_web_address);
        mStartView = (ScrollView)findViewById(R.id.has_web_address);
        mItemAddrsView = (TextView)findViewById(R.id.start_web_upload);

        mDbHelper = new WebUploadDbAdapter(this);
        // The database must be open before initview queries it, and it stays open until onDestroy.
        mDbHelper.open();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Without extras there is no stream to upload, so the activity ends before any view or
        // handler work.
        if (extras == null) {
            finish();
            return;
        }
        /*intent-filer android.intent.action.SEND */
        if(action.equals(Intent.ACTION_SEND) ||action.equals("android.intent.action.WEB_UPLOAD")) {
            CameraGlobalTools.CameraLogv(TAG,  "handleSendIntent: android.intent.action.SEND");
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if(uri != null){
                    // A single shared URI is kept only when the intent's MIME type is an image or
                    // video type.
                    if(intent.getType().startsWith("image/")||intent.getType().startsWith("video/")){
                        murisList.add(uri);
                    }
                } else {
                    finish();
                }
            }
        }/*intent-filer android.intent.action.ACTION_SHARE_MULTIPLE */
        else if(action.equals("android.intent.action.ACTION_SHARE_MULTIPLE")) {
            CameraGlobalTools.CameraLogv(TAG,  "handleSendIntent: android.intent.action.ACTION_SHARE_MULTIPLE");
            String strType = intent.getType ();
            if (strType != null)  {
                CameraGlobalTools.CameraLogv(TAG,  "handleSendIntent: intent.getType():" + strType);
            }
            else  {
                CameraGlobalTools.CameraLogv(TAG,  "handleSendIntent: intent.getType():null");
            }
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                // For multiple shares the stream extra is read as a list of strings, not as
                // parcelable URIs.
                ArrayList<String> uris = extras.getStringArrayList(Intent.EXTRA_STREAM);
                if (uris == null)
                {
                    Toast.makeText(this, "Nothing need to implement web upload", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    int count  = uris.size();
                    if (count > 0)
                    {
                       // each entry is "<mime type>;<uri>"
                       for (int i = 0; i < count; i++)
                       {
                           String encodeduri = uris.get(i);
                           // An entry without exactly one ';' yields other than two parts and is
                           // skipped without stopping the loop.
                           String[] encodeduris = encodeduri.split(";");
                           if (encodeduris.length == 2)
                           {
                               if (encodeduris[0].startsWith("image/") || encodeduris[0].startsWith("video/"))
                               {
                                   murisList.add(Uri.parse(encodeduris[1]));
                               }
                               else
                               {
                                   // The first entry whose type is neither image nor video ends
                                   // parsing; later entries are ignored even if they are images.
                                   break;
                               }
                           }
                       }
                    }
                }
            }
        }
        // Runs after the URIs are collected, because it may schedule the upload that reads
        // murisList.
        initview();

        Button SettingButton = (Button) findViewById(R.id.web_setting);
        SettingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(WebUpload.this, WebAddrsSetting.class);
                // The ACTIVITY_CREATE request code routes the return to onActivityResult, which
                // rebuilds the address list.
                startActivityForResult(it,ACTIVITY_CREATE);
            }
        });

        Button CancelButton = (Button) findViewById(R.id.web_cancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        Button StartCancelButton = (Button) findViewById(R.id.start_web_cancel);
        StartCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mUploadStatus = false;
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops a still-pending upload so no broadcast is sent after the activity is gone.
        mHandler.removeMessages(START_UPLOAD_HERE);
        mDbHelper.close();
        super.onDestroy();
    }

    private final Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
        // Subject and body are computed once per message, so every file in one batch carries the
        // same timestamp.
        final String subject = getCurrentTime();//define subject_time
        final String emailBody = getDeviceName();//define Mobile Device name here
        switch (msg.what) {

            case START_UPLOAD_HERE:
                if(mUploadStatus) {
                    // One broadcast is sent per URI, each to the full recipient list; an empty
                    // murisList sends nothing and just finishes.
                    for(int j = 0; j < murisList.size(); j++)
                	{
                		Uri uri = murisList.get(j);

                    	//Implement the web upload here
                        CameraGlobalTools.CameraLogv(TAG, TAG+":handleMessage:Implement Web Upload here uri =" + murisList.get(j));
                        // hand the upload over to the background e-mail sender
                        Intent intent = new Intent("android.email.intent.action.SENDBACKGROUND");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra("TO", mAllAddrsTo);
                        intent.putExtra("BODY", emailBody);
                        intent.putExtra("SUBJECT", subject);
	            		sendBroadcast(intent);
	            		CameraGlobalTools.CameraLogv(TAG, TAG+":handleMessage:Implement Web Upload here AllAddrsTo =" + mAllAddrsTo);
                    }
                }
                // The activity ends whether or not anything was sent.
                finish();
            default:
                break;
        }
    }};
    private void initview()
    {
        mAllAddrsTo = "";
        mAllDisplayAddrsTo = "";
        // initview also runs after returning from settings, so an upload scheduled earlier is
        // removed before a new one may be posted.
        mHandler.removeMessages(START_UPLOAD_HERE);
        Cursor WebUploadCursor = mDbHelper.fetchAllWebAddrs();
        startManagingCursor(WebUploadCursor);

        // The start view and upload need more than one row; with zero or one row the empty view is
        // shown instead.
        if(WebUploadCursor.getCount() > 1)
        {
            WebUploadCursor.moveToFirst();
            int i = 0;
            do {
                String ItemAddr =   WebUploadCursor.getString(
                            WebUploadCursor.getColumnIndex("name"));
                // The row whose name equals the add_web_upload_address string is excluded from
                // recipients and from the count i.
                if(!ItemAddr.equals(getString(R.string.add_web_upload_address)))
                {
                	// Each address is made comma-terminated so the concatenation stays a valid
                	// separated list.
                	if(ItemAddr.charAt(ItemAddr.length()-1) != ',')
                		ItemAddr = ItemAddr + ",";
                    i++;
                    mAllAddrsTo = mAllAddrsTo + ItemAddr;

                    if (i <= DISPLAY_ADDRESS_NUMBER)
                        mAllDisplayAddrsTo = mAllDisplayAddrsTo + "\n" + ItemAddr;
                    CameraGlobalTools.CameraLogv(TAG, TAG+":initview:ItemAddr = " + ItemAddr);
                    CameraGlobalTools.CameraLogv(TAG, TAG+":initview:AllAddrsTo =" + mAllAddrsTo);
                }

            }while (WebUploadCursor.moveToNext());

            // With 10 addresses, lines for the first 8 are shown and then "\n2" followed by the
            // more_addresses string.
            if (i > DISPLAY_ADDRESS_NUMBER)
            {
              i = i - DISPLAY_ADDRESS_NUMBER;
              mAllDisplayAddrsTo = mAllDisplayAddrsTo + "\n" + i + getString(R.string.more_addresses);
            }
            if(mEmptyView.getVisibility() == View.VISIBLE)
            	mEmptyView.setVisibility(View.GONE);
            mItemAddrsView.setText(mAllDisplayAddrsTo);
            mStartView.setVisibility(View.VISIBLE);
            mIsHasAddress = true;
            // start the upload after a delay
            Message msg = Message.obtain();
			msg.what = START_UPLOAD_HERE;
			// The upload fires UPLOAD_TIMEOUT ms later on the main thread through mHandler unless
			// cancelled or destroyed first.
			mHandler.sendMessageDelayed(msg, UPLOAD_TIMEOUT);
        }
		else
		{
		    // onActivityResult reads this flag to close the activity when the settings screen left
		    // no usable addresses.
		    mIsHasAddress = false;
		    if(mStartView.getVisibility() == View.VISIBLE)
            	mStartView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}

        if(WebUploadCursor != null) {
            stopManagingCursor(WebUploadCursor);
            WebUploadCursor.close();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case ACTIVITY_CREATE:
        	initview();
            // initview has just re-queried the database, so this reflects the addresses saved in
            // the settings screen.
            if(mIsHasAddress == false)
            	finish();
            CameraGlobalTools.CameraLogv(TAG, "Webupload:onActivityResult:onActivityResult by dana web setting");
            break;
        default:
            break;
    }
    }

    private String getDeviceName()
    {
        return "dev name";
    }
    private String getCurrentTime()
    {
        Date d = new Date();
        CameraGlobalTools.CameraLogv(TAG, "Webupload:getCurrentTime:current time = "+d.toString());
        // Date.toString gives the default text form, for example "Tue Mar 05 14:02:11 GMT 2024",
        // used as the subject.
        return d.toString();
    }
}
