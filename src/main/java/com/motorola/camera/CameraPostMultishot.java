/*
 * Shows the pictures of one multishot burst as a three-column grid of thumbnails, read from the
 * file URIs in CameraActivity.tmpuri, and lets the user open one full-screen and tag, filter, set
 * as, share or delete it. ImageAdapter decodes each thumbnail once and keeps its view in cellview.
 * A grid tap decodes a larger copy into the black detail view and records thisuri and
 * thisposition, which the panel buttons in onClick then act on. MainHandler carries two timed
 * messages: 302 closes the screen after the review time unless a touch cancels it, and 303 stops
 * the camera and focus keys from being swallowed. A storage mount or removal broadcast closes the
 * screen at once.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CamSetting;

public class CameraPostMultishot extends Activity implements View.OnClickListener {
    public static final String TAG = "CameraMultishot";
    private ImageView mDetailView_img;

    private GridView mGridView_img;

    private TextView mPostText;
    private LinearLayout mPostPicturePanel;

    /**
     * One ImageView per grid slot, filled in by getView the first time a slot is built. A non-null
     * entry means that slot's thumbnail has already been decoded, and the delete handler dims the
     * entry at thisposition. Its six entries match the six slots the delete loop checks.
     */
    private ImageView[] cellview = new ImageView[6];
    private ListAdapter listadapter = null;
    /**
     * Grid slot of the picture now in the detail view. A grid click sets it together with thisuri,
     * and the delete handler uses it to pick the cellview entry to dim.
     */
    private int thisposition;
    private ContentResolver mContentResolver;

    public Bitmap bmp=null;
    /**
     * File URI of the picture last opened in the detail view. Every panel action converts it to a
     * media content URI and does nothing while it is null.
     */
    public Uri thisuri=null;
    /**
     * Written by ImageAdapter.getView on each call, so it holds the view built or recycled last.
     */
    public ImageView imageView;
    /**
     * Set only by mReceiver when storage changes. Once it is true, MainHandler drops its timed
     * messages and onTouchEvent consumes every touch.
     */
    private boolean mPausing = false;
    /**
     * Tracks whether mReceiver is registered, so onPause unregisters it once per onResume.
     */
    private boolean mDidRegister = false;
    /**
     * Non-null while a delete confirmation is showing. onClick will not open a second one until a
     * button, a cancel or regained window focus sets it back to null.
     */
    private AlertDialog mDeleteDialog = null;
    private Handler mHandler = null;
    /**
     * While true, the camera and focus keys are consumed with no effect. Message 303, sent 2
     * seconds after each onStart, clears it.
     */
    private boolean mBlockCameraKey = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without usable storage the pictures cannot be read, so the screen closes before any view
        // is set up.
        if(!CameraGlobalTools.hasStorage(true))
        {
            finish();
        }
        else{

            setContentView(R.layout.postmultishot);
            setTitle(R.string.multishot_post_view);
            mGridView_img = (GridView) findViewById(R.id.image_gridview);
            mDetailView_img = (ImageView) findViewById(R.id.blackout_multishot);
            mDetailView_img.setBackgroundDrawable(new ColorDrawable(Color.BLACK)); //opaque black background
            // The detail view starts hidden. Its visibility is the flag the click, touch and key
            // handlers test to know whether a single picture is open.
            mDetailView_img.setVisibility(View.INVISIBLE);

            initMultishotDetailMenu();

            mPostText = (TextView) findViewById(R.id.mpost_toast);
            mPostText.setText(R.string.postTouch);
            mPostText.setVisibility(View.VISIBLE);

            // Three columns of 231 x 165 cells, the same size getView scales each thumbnail to.
            mGridView_img.setNumColumns(3);
            mGridView_img.setMinimumHeight(165);
            mGridView_img.setMinimumWidth(231);
            mGridView_img.setVerticalSpacing(20);
            mGridView_img.setHorizontalSpacing(20);

            listadapter = new ImageAdapter(this);
            mGridView_img.setAdapter(listadapter);
            mHandler = new MainHandler(this);

            // The review-time setting is read as whole seconds and turned into milliseconds, and
            // the auto-close delay is never under 2 seconds. For example, "5" gives 5000 ms, while
            // "1" gives 1000 ms and so 2000 ms is used. A setting that is not a number makes
            // parseInt throw NumberFormatException.
            long reviewtime = Integer.parseInt(CamSetting.getCamSetting().getReviewTime()) * 1000;
            mHandler.sendEmptyMessageDelayed(302, Math.max(reviewtime, 2000));
            mBlockCameraKey = true;

            // Any finger down on the grid cancels the pending auto-close. The event then goes on
            // to the grid's own handling, so scrolling and item clicks still work.
            mGridView_img.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            removeFinishMsg();
                            break;
                        default:
                            break;
                    }
                    return mGridView_img.onTouchEvent(event);
                }
            });

            // Opens the tapped thumbnail in the detail view. Each tap also cancels the auto-close,
            // so once the user has picked a picture the screen stays until a key, a finished
            // delete or a storage change closes it.
            mGridView_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    BitmapFactory.Options options = null;
                    Bitmap bm_post = null;
                    removeFinishMsg();

                    // While a picture is open the grid is kept disabled, so taps behind the detail
                    // view do nothing.
                    if(mDetailView_img.getVisibility() == View.VISIBLE){
                        mGridView_img.setClickable(false);
                        mGridView_img.setEnabled(false);
                    }else{
                        mGridView_img.setClickable(true);
                        mGridView_img.setEnabled(true);

                        // Empty slots, left by deleted pictures, are ignored.
                        if(CameraActivity.tmpuri[position] != null){
                            if(mDetailView_img.getVisibility() == View.VISIBLE){
                                if (mPostPicturePanel.getVisibility() != View.VISIBLE) {
                                    mPostText.setVisibility(View.INVISIBLE);
                                    mPostPicturePanel.setVisibility(View.VISIBLE);
                                } else {
                                    mPostPicturePanel.setVisibility(View.INVISIBLE);
                                    mPostText.setVisibility(View.VISIBLE);
                                }
                            }else{
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2; //for low resolution

                                // Decoding at half width and half height keeps the full-screen
                                // copy at a quarter of the pixels; for example, a 2048 x 1536 file
                                // gives a 1024 x 768 bitmap. If decoding fails nothing changes and
                                // the grid stays usable.
                                bm_post = BitmapFactory.decodeFile(CameraActivity.tmpuri[position].getPath(),options);
                                if(bm_post != null){
                                    // The selection is recorded before the view is shown, since
                                    // the panel buttons read thisuri and thisposition.
                                    bmp = bm_post;
                                    thisuri=CameraActivity.tmpuri[position];
                                    thisposition=position;

                                    mDetailView_img.setImageBitmap(bmp);
                                    mDetailView_img.setVisibility(View.VISIBLE);
                                    mPostText.setVisibility(View.VISIBLE);
                                    mGridView_img.setClickable(false);
                                    mGridView_img.setEnabled(false);

                                }
                            }
                        }
                    }
                }
            }); // setOnItemClickListener

        } //else
    }

    /**
     * Feeds the grid one cell per entry of CameraActivity.tmpuri, including empty entries, which
     * yield a cell with no image.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return CameraActivity.tmpuri.length;
        }

        /**
         * Both item and id are just the slot index; the click handler looks the file up in tmpuri
         * by position itself.
         */
        public Object getItem(int position) {
                return position;    // index value
        }

        public long getItemId(int position) {
            return position;    // index value
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is sized to 231 x 165 with 8 pixels of padding on every side. A recycled
            // cell is reused as it is.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(231, 165)); 
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            }else{
                imageView = (ImageView)convertView;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A quarter-size decode, for example 2048 x 1536 down to 512 x 384, keeps memory low
            // before the final scale to the cell size.
            options.inSampleSize = 4; //for low resolution

            if(CameraActivity.tmpuri[position] != null){
                // Decoding happens only while no view is stored for this slot, so each thumbnail
                // is built from its file once. Later calls for the slot skip straight to returning
                // the view.
                if(cellview[position] == null){ //if not exist then decode

                    if(position==0)
                    {
                        CameraGlobalTools.CameraLogd(TAG, "  !!!c bmp " + String.valueOf(cellview[position]));
                    }

                    Bitmap src = BitmapFactory.decodeFile(CameraActivity.tmpuri[position].getPath(),options);
                    // An unreadable file leaves the cell blank. Because this returns early, the
                    // cell is not stored in cellview, so the next getView for the slot tries
                    // again.
                    if(src == null){
                        return imageView;
                    }
                    Bitmap bmp = null;
                    try {
                        // Scaling to exactly 231 x 165 ignores the picture's aspect ratio; a 512 x
                        // 384 decode becomes 231 x 165. Running out of memory here closes the
                        // whole screen instead of showing a partial grid.
                        bmp = Bitmap.createScaledBitmap(src, 231, 165, true);
                    } catch (OutOfMemoryError e) {
                        finish();
                        return imageView;
                    }
                    imageView.setImageBitmap(bmp);
                }
            }

            // Only the first view handed out for a slot is kept, so the delete handler later dims
            // that same view.
            if(cellview[position] == null){
                cellview[position] = imageView;
            }

            return imageView;
        } // getView
    } // ImageAdapter

    @Override
    protected void onResume() {
        CameraGlobalTools.CameraLogv(TAG, "Camera:PostMultishot:onResume:Enter onResume ");
        // Listens for six storage events, each of which closes the screen in mReceiver.
        IntentFilter intentFilter  = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // Media broadcasts carry a file: data URI, so the filter needs this scheme or none of the
        // actions would match.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
        mDidRegister = true;
        super.onResume();
    }

    @Override
    protected void onPause(){
        CameraGlobalTools.CameraLogv(TAG, "onPause");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag.
        if (mDidRegister) {
            unregisterReceiver(mReceiver);
            mDidRegister = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        CameraGlobalTools.CameraLogv(TAG, "onStop");
        // Dropping both timed messages means a stopped screen is neither closed nor unblocked in
        // the background. onStart posts 303 again, but only onCreate posts 302, so after a stop
        // and restart there is no auto-close.
        if(mHandler.hasMessages(302)){
            mHandler.removeMessages(302);
        }
        if(mHandler.hasMessages(303)){
            mHandler.removeMessages(303);
        }
        // Only the activity's own references are cleared here; the grid keeps the adapter it was
        // given in onCreate.
        if(listadapter != null){
            listadapter = null;
            if(imageView != null){
                imageView = null;
            }
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        CameraGlobalTools.CameraLogv(TAG, "onStart");
        // The camera and focus keys are swallowed for the first 2 seconds after each start;
        // message 303 lifts the block.
        mBlockCameraKey = true;
        mHandler.sendEmptyMessageDelayed(303, 2000);
        super.onStart();
    }

    public void initMultishotDetailMenu() {

            // The panel layout is inflated into the existing container. With a non-null root,
            // inflate returns that root, so mPostPicturePanel still points at the container.
            LayoutInflater minflate = (LayoutInflater) this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPostPicturePanel = (LinearLayout) findViewById(R.id.post_picture_panel_multishot_);
            mPostPicturePanel = (LinearLayout) minflate.inflate(R.layout.multishot_picture_post_panel, mPostPicturePanel);
            mPostPicturePanel.setBackgroundResource(R.drawable.post_capture_icon_back_land);
            Button b = null;
            // The five buttons are found through the activity after inflation has attached them.
            // All of them report to onClick, which tells them apart by id.
            b = (Button) findViewById(R.id.mfacetag);
            b.setOnClickListener(this);
            b = (Button) findViewById(R.id.mfacefilter);
            b.setOnClickListener(this);
            b = (Button) findViewById(R.id.msetas);
            b.setOnClickListener(this);
            b = (Button) findViewById(R.id.mshare);
            b.setOnClickListener(this);
            b = (Button) findViewById(R.id.mdelete);
            b.setOnClickListener(this);
    }
    private void startPostEffect(int res_id)
    {
      // Opens CameraFaceFilter on the media content URI of the open picture; with no storage it
      // does nothing.
      if(CameraGlobalTools.hasStorage(true))
      {
        Uri u = null;
        Intent intent = new Intent();
        intent.setClass(CameraPostMultishot.this, CameraFaceFilter.class);
        u=convertFileToContentUri(thisuri);
        intent.setData(u);
        startActivity(intent);
      }
    }

    /**
     * Finds the media store row whose DATA column equals the file path of the given URI and
     * returns the content URI for it. For example, a row with _ID 57 gives EXTERNAL_CONTENT_URI
     * with 57 appended. It returns null when the query gives no cursor or no row. The uri argument
     * must be non-null because its path is read first.
     */
    private Uri convertFileToContentUri(Uri uri)
    {
      String lastImageId = null;
      Uri ext_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      String where = MediaStore.Images.Media.DATA + "=?";
      Cursor listimages = getContentResolver().query(ext_uri, null, where, new String[] { uri.getPath() }, null);
      Uri u = null;
      if (listimages != null )
      {
        // If several rows share the path, only the first one's id is used.
        if (listimages.getCount() != 0) {
          listimages.moveToFirst();
          lastImageId = listimages.getString(listimages.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        }
        // The cursor is closed whether or not a row was found.
        listimages.close();
        if (lastImageId != null) {
          u = ext_uri.buildUpon().appendEncodedPath(lastImageId).build();
          if (u != null) {
            return u;
          }
       }
     }
   return null;
  }

    /**
     * Handles the five panel buttons, all acting on thisuri. Storage is checked once for the whole
     * click and again inside each case, where losing it closes the screen.
     */
    public void onClick(View v) {

        if(!CameraGlobalTools.hasStorage(true)) {
            CameraGlobalTools.CameraLogd(TAG, "  onClick  exit");
        }else{
            switch (v.getId()) {
                case R.id.mfacetag:
                    if(!CameraGlobalTools.hasStorage(true))
                    {
                        finish();
                    }
                    else
                    {
                      // The face-tagging action gets the content URI and a sampleSize extra of 0.
                      if(thisuri!=null)
                      {
                          Uri u = convertFileToContentUri(thisuri);
                          Intent intent = new Intent("com.motorola.intent.action.FACETAGGING", u);
                          intent.putExtra("sampleSize",0);
                          startActivity(intent);
                      }
                    }
                    break;

                case R.id.mfacefilter:
                    if(!CameraGlobalTools.hasStorage(true))
                    {
                        finish();
                    }
                    else
                    {
                      CameraGlobalTools.CameraLogd(TAG, "  check 1");
                      startPostEffect(v.getId());
                    }
                    break;
                case R.id.msetas:
                    if(!CameraGlobalTools.hasStorage(true))
                    {
                        finish();
                    }
                    else
                    {

                      // The media store lookup and the chooser launch run on a new thread rather
                      // than the click thread. If no app can take the picture, the exception is
                      // ignored and nothing is shown.
                      Thread thsetas = new Thread(new Runnable()
                      {
                        @Override
                        public void run()
                            {
                                if(thisuri!=null)
                            {
                                Uri u = convertFileToContentUri(thisuri);
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA, u);
                                try
                                {
                                    startActivity(Intent.createChooser(intent, getText(R.string.setImage)));
                                }
                                catch (ActivityNotFoundException ex)
                                {
                                }
                            }
                              }
                        });
                      thsetas.start();
                    }
                    break;
                case R.id.mshare:
                    if(!CameraGlobalTools.hasStorage(true))
                    {
                        finish();
                    }
                    else
                    {
                       // Sends the picture as a JPEG stream to an app picked in a chooser, again
                       // from a new thread. A missing handler is ignored.
                       Thread thshare = new Thread(new Runnable()
                       {
                          @Override
                          public void run()
                          {
                              if(thisuri!=null)
                              {
                                 Uri u = convertFileToContentUri(thisuri);
                                 Intent intent = new Intent();
                                 intent.setAction(Intent.ACTION_SEND);
                                 intent.setType("image/jpeg");
                                 intent.putExtra(Intent.EXTRA_STREAM, u);
                                 try{
                                   startActivity(Intent.createChooser(intent, getText(R.string.sendImage)));
                                 }catch (ActivityNotFoundException ex)
                                 {
                                 }
                             }
                         }
                       });
                       thshare.start();
                    }
                    break;
                case R.id.mdelete:
                    if(!CameraGlobalTools.hasStorage(true))
                    {
                        finish();
                    }
                    else
                    {
                       // Nothing is deleted until the user confirms in the dialog below; the
                       // resolver is kept for the OK listener.
                       mContentResolver = getContentResolver();
                       DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                mDeleteDialog = null;
                                if(thisuri != null)
                                {

                                  Uri contenturi = convertFileToContentUri(thisuri);
                                  // When the file has no media store row nothing is deleted from
                                  // the store, but the rest of the cleanup still runs.
                                  if(contenturi!=null)
                                    mContentResolver.delete(contenturi, null, null);
                                  // Closes the detail view and returns to the grid, as the back
                                  // key does.
                                  mPostPicturePanel.setVisibility(View.GONE);
                                  mDetailView_img.setVisibility(View.INVISIBLE);
                                  mPostPicturePanel.setVisibility(View.INVISIBLE);
                                  mPostText.setVisibility(View.VISIBLE);
                                  mGridView_img.setClickable(true);
                                  mGridView_img.setEnabled(true);

                                  // The deleted slot stays in the grid, drawn at alpha 0x20 (32 of
                                  // 255) and no longer clickable or enabled.
                                  cellview[thisposition].setAlpha(0x20);
                                  cellview[thisposition].setClickable(false);
                                  cellview[thisposition].setEnabled(false);

                                  // Clears every tmpuri slot that holds this URI and counts the
                                  // empty slots among the six. For example, with four slots
                                  // already empty, deleting one more gives 5 and the screen stays;
                                  // deleting the last gives 6 and it closes.
                                  int emptycount=0;
                                  for(int i=0 ; i < 6; i++)
                                  {
                                    if(CameraActivity.tmpuri[i] == null)
                                      emptycount++;
                                    else
                                      if(CameraActivity.tmpuri[i].compareTo(thisuri) ==0)
                                      {
                                        CameraActivity.tmpuri[i] = null;
                                        emptycount++;
                                      }
                                  }
                                  if(emptycount == 6)
                                  {
                                      finish();
                                  }
                                }
                            }
                        };

                        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mDeleteDialog = null;
                            }
                        };

                        // A second tap on delete while the dialog is open is ignored and only
                        // logged.
                        if(mDeleteDialog != null){
                            CameraGlobalTools.CameraLogd(TAG, "Multishot:onClick:mDeleteDialog :: Already SHOW");
                        }else{
                            CameraGlobalTools.CameraLogd(TAG, "Multishot:onClick:mDeleteDialog :: SHOW");
                            // However the dialog ends, through the neutral button, the positive
                            // button or a cancel, mDeleteDialog is reset, so a later delete can
                            // show it again.
                            mDeleteDialog = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_menu_delete)
                            .setTitle(getResources().getString((R.string.delete)))
                            .setMessage(getResources().getString(R.string.deleteWarning))
                            .setNeutralButton(getResources().getString(R.string.setting_negativeText), cancelButtonListener)
                            .setPositiveButton(getResources().getString(R.string.setting_positiveText), okButtonListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    mDeleteDialog = null;
                                    CameraGlobalTools.CameraLogd(TAG, "$$$$$$$$$$$$  Multishot:onClick: OnCancelListener");
                                }
                            })
                            .show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;

        switch (keyCode) {
            // The headset button is consumed, so it has no effect on this screen.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back closes an open picture and returns to the grid. With only the grid showing,
                // it closes the screen.
                if (mDetailView_img.getVisibility() == View.VISIBLE) {
                  mDetailView_img.setVisibility(View.INVISIBLE);
                  mPostPicturePanel.setVisibility(View.INVISIBLE);
                  mPostText.setVisibility(View.VISIBLE);
                  mGridView_img.setClickable(true);
                  mGridView_img.setEnabled(true);
                  isHandled = true;
                } else {
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                // During the block the keys are consumed. After it, they close the screen and then
                // also reach the default handling.
                if (mBlockCameraKey) {
                    return true;
                } else {
                    finish();
                }
                // falls through to the default handling
            default:
                isHandled = super.onKeyDown(keyCode,event);
                break;
        }
        return isHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // No items are added; the result is true for any non-null menu and false otherwise.
            boolean isHandled = false;
            if (menu == null) {
                isHandled = false;
            }
            else
            {
                isHandled = true;
            }
        return isHandled;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search keeps the search key from opening anything.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CameraGlobalTools.CameraLogd(TAG, "onWindowFocusChanged:: hasFocus " + hasFocus);
        // Regaining focus means the delete dialog no longer covers the window, so the reference is
        // dropped and delete can open a new dialog.
        if(mDeleteDialog != null && hasFocus){
            mDeleteDialog = null;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Called on every grid touch and click, so the auto-close from onCreate fires only if the user
     * never touches the grid.
     */
    private void removeFinishMsg() {
        if (mHandler.hasMessages(302)) {
            mHandler.removeMessages(302);
        }
    }

    /**
     * Created on the main thread in onCreate, so its messages run there and may touch views and
     * fields directly.
     */
    private class MainHandler extends Handler {
        public MainHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the window is gone or after a storage event are dropped.
            if (getWindow() == null || mPausing) {
                return;
            }

            switch (msg.what) {
            case 302: // finish the activity
                finish();
                break;

            case 303: // unblock the camera key
                mBlockCameraKey = false;
                break;
            default:
                break;
            } // switch
        } // handleMessage
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // The framework calls this for touches that no view inside the window consumed.
      boolean isHandled;
      Window win = getWindow();
      if (mPausing)
      {
          isHandled = true;
      }
      else
      {
          // Each touch keeps the screen on for as long as this window is showing.
          if (win != null)
          {
             win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
          int action = event.getAction();
          switch (action) {
            case MotionEvent.ACTION_DOWN:
              // With a picture open, each finger down toggles between the action panel and the
              // hint text. Showing the panel also drops any delete dialog reference.
              if(mDetailView_img.getVisibility() == View.VISIBLE){
                  if (mPostPicturePanel.getVisibility() != View.VISIBLE) {
                      mPostText.setVisibility(View.INVISIBLE);
                      mPostPicturePanel.setVisibility(View.VISIBLE);
                      if (mDeleteDialog != null)
                      {
                        mDeleteDialog =null;
                      }
                       isHandled = true;
                      } else {
                          mPostPicturePanel.setVisibility(View.INVISIBLE);
                          mPostText.setVisibility(View.VISIBLE);
                          isHandled = true;
                      }
              }else{
                  // With only the grid showing, the default handling applies.
                  isHandled = super.onTouchEvent(event);
              }
              break;
            default:
              isHandled = super.onTouchEvent(event);
          }
      }
      return isHandled;
    }

    /**
     * Any of the six storage actions in the onResume filter marks the screen as pausing and closes
     * it, since the pictures may no longer be readable.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                   || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                   || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                   || action.equals(Intent.ACTION_MEDIA_REMOVED)
                   || action.equals(Intent.ACTION_MEDIA_EJECT)
                   || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                   mPausing =true;
                   finish();
                 }
            }
        }
    };
}
