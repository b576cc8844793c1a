/*
 * Lets the user name the faces in one photo, remembers those names and links them to the picture
 * in the media store. After the bound face service connects, a handler message starts face
 * detection and feature extraction on the decoded bitmap. Each found face is compared with stored
 * reference features and gets one of two overlays: an editable name tag, or a "Is this...?" button
 * that opens a candidate list. On save, new features are appended to a private reference file and
 * their names go into the local database under matching sequential ids. Tag and association rows
 * are then inserted for the image, and the activity finishes.
 */
package com.motorola.Camera.FaceTag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arcsoft.arcsoftservice.IArcSoftService;
import com.arcsoft.arcsoftservice.IArcSoftServiceCallback;
import com.google.common.util.text.TextUtil;
import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.R;
import com.motorola.android.provider.MediaStoreExt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Serves as the listener for the save and discard buttons, the candidate buttons, focus changes of
 * the name fields and the candidate-box fade animations.
 */
public class FaceRecognition extends Activity 
              implements View.OnClickListener, View.OnFocusChangeListener, Animation.AnimationListener{ 

  private static final String TAG = "FaceRecognition";

  /**
   * Preference key under which currentRefNum is kept between runs.
   */
  private static final String FRNUM = "FaceRefNum";
  private static final int MAX_CADIDATE_NUM = 3;
  /**
   * Size in bytes of one feature record, and the free-space floor checked before a record is
   * appended.
   */
  private static final int MAX_FR_SIZE = 1200;

  /**
   * Offset added to a name field's id to make the id of its candidate button;
   * searchInstanceByButtonView subtracts it again.
   */
  private static final int BUTTON_ID = 100;
  /**
   * Base id of the five candidate-box buttons, so a box's index is its id minus SELECT_ID.
   */
  private static final int SELECT_ID = 300;
  
  private static final int INFO_NUM = 0;

  private static final int FACE_DETECT_PRIORITY = 0;
  private static final int MAX_FACE_DETECT_NUM = 9;

  private ImageView mainBG;
  private ImageView blackBG;
  
  private AbsoluteLayout root;
  private AbsoluteLayout.LayoutParams param;
  private LinearLayout selectBoxLayout;

  private Animation mHideButtonAnimation = new AlphaAnimation(1.0f, 0.0f);
  private Animation mShowButtonAnimation = new AlphaAnimation(0.0f, 1.0f);
  private Animation mSelectButtonAnimation = new AlphaAnimation(1.0f, 0.0f);
  private Animation mShowEditTextAnimation = new AlphaAnimation(0.0f, 1.0f);

  /**
   * True while the save and discard buttons are shown; each touch-down flips it.
   */
  private boolean displayButton;
  /**
   * True while a candidate box is open; it makes touches and the activity's onClick do nothing,
   * but ButtonClickListener still works.
   */
  private boolean similarChecking;
  /**
   * Count of records in the reference file, which is also the next database id to hand out,
   * because record k and database row k are written together.
   */
  private int currentRefNum;

  private Bitmap bitmap;
  private IArcSoftService mService;
  private AdderServiceConnection mServiceConn;
  private MainHandler mHandler = new MainHandler();
  private Context context = null;
  private View saveButton = null;
  private View discardButton = null;
  private View currentSimilarButton;
  private View currentfocusedText;

  private FaceRecogDBAdapter faceRecogDBAdapter;

  private ArrayList<String> tempArrayList;

  private ButtonClickListener selectBoxClickListener = new ButtonClickListener();
  /**
   * Candidate box: index 0 is a title, indices 1 to 3 hold names, index 4 means add as new.
   */
  private Button[] mSelectBoxView = new Button[5];
  /**
   * Face count from detection, read from element 0.
   */
  private int[] mFaceNum = new int[2];
  /**
   * Detection output of five ints per face, up to MAX_FACE_DETECT_NUM faces plus five spare; face
   * i starts at i * 5, element 1 is used as the top y, and elements 2 and 3 as left and right.
   */
  private int[] mFaceRes = new int[9 * 5 + 5];

  public String srcImgPath;
  public ArrayList<FaceTag> mFace = new ArrayList<FaceTag>();
  private Animation mSelectBoxShowAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
  /**
   * Set when a candidate has been picked; it blocks further clicks until the show-animation of the
   * name fields ends.
   */
  private boolean duringAnimation = false;
  
  /**
   * Number of faces in mFace; it keeps its old value when detection reports zero.
   */
  private int mNumFaces;

  /**
   * Registered with the service when it connects; the callback only logs, and nothing is posted to
   * mHandler from it.
   */
  private IArcSoftServiceCallback mCallback = new IArcSoftServiceCallback.Stub() {
    public void processCompleted(int Retvalue) {
      Log.d(TAG, "Callback processCompleted");
      Message msg1 = new Message();
    }
  };

  /**
   * Binds by explicit component name through the application context; the null check on
   * mServiceConn keeps a second call from binding again.
   */
  private void initArcsoftService() {
    if (mServiceConn == null) {
      mServiceConn = new AdderServiceConnection();

      Intent i = new Intent();
      i.setClassName("com.arcsoft.arcsoftservice", "com.arcsoft.arcsoftservice.ArcSoftService");

      context.bindService(i, mServiceConn, BIND_AUTO_CREATE);
    }
  }

  /**
   * Called from onDestroy; clearing mServiceConn lets initArcsoftService bind again.
   */
  private void releaseArcsoftService() {
    Log.d(TAG, "releaseService");
    context.unbindService(mServiceConn);
    mServiceConn = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getApplicationContext();
    CameraGlobalTools.CameraLogd(TAG, "----- onCreate ------");
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    wm.getDefaultDisplay();
    final int samplesize = getIntent().getIntExtra("sampleSize", 2);
    Uri bmpPostViewUri = getIntent().getData();
    InputStream inputStream = null;
    if (bmpPostViewUri != null) {
      try {
        CameraGlobalTools.CameraLogd(TAG, "----- decode bitmap ------");
        ContentResolver resolver = getContentResolver();
        inputStream = resolver.openInputStream(bmpPostViewUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplesize;
        Rect outPadding = new Rect();
        if (inputStream != null) {
          try {
            // On OutOfMemoryError, bitmap stays null and finish() is requested;
            // arrangeFacePosition later returns at once for a null bitmap.
            bitmap = BitmapFactory.decodeStream(inputStream, outPadding, options);
          } catch (OutOfMemoryError e) {
            CameraGlobalTools.CameraLogd(TAG, "----- decode bitmap -OoM-----");
            e.printStackTrace();
            finish();
          }
          inputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        finish();
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
          }
        }
      }
    }
    CameraGlobalTools.CameraLogd(TAG, "----- decode complete ------");

    mHideButtonAnimation.setDuration(500);
    mShowButtonAnimation.setDuration(500);
    mSelectButtonAnimation.setDuration(1000);
    mShowEditTextAnimation.setDuration(500);
    mSelectBoxShowAnimation.setDuration(500);
    mSelectButtonAnimation.setAnimationListener(this);
    mShowEditTextAnimation.setAnimationListener(this);

    setContentView(R.layout.face_recog_layout);

    blackBG = (ImageView) findViewById(R.id.black_bg);
    blackBG.setBackgroundColor(0xFF000000);
    blackBG.setVisibility(View.VISIBLE);

    mainBG = (ImageView) findViewById(R.id.main_bg);
    mainBG.setImageBitmap(bitmap);
    mainBG.setVisibility(View.VISIBLE);

    root = (AbsoluteLayout) findViewById(R.id.image_layout);
    selectBoxLayout = new LinearLayout(context);
    selectBoxLayout.setOrientation(LinearLayout.VERTICAL);

    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout mFRPanel = (LinearLayout) findViewById(R.id.face_recognition_panel);
    LinearLayout mLLayoutTemp = (LinearLayout) inflate.inflate(R.layout.face_recog_panel, mFRPanel);
    mLLayoutTemp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    Button tempButton;
    tempButton = (Button) findViewById(R.id.save_fb);
    tempButton.setOnClickListener(this);
    saveButton = tempButton;

    tempButton = (Button) findViewById(R.id.discard_fb);
    tempButton.setOnClickListener(this);
    discardButton = tempButton;
    
    displayButton = true;
    similarChecking = false;
    
    // Binding is asynchronous; onServiceConnected posts message 502, which runs
    // arrangeFacePosition on this thread.
    initArcsoftService();
    tempArrayList = new ArrayList<String>();

    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    currentRefNum = settings.getInt(FRNUM, 0);

    faceRecogDBAdapter = new FaceRecogDBAdapter(getBaseContext());
    faceRecogDBAdapter.open();

    // These five buttons are replaced by new ones every time createSelectBox runs.
    for (int i = 0; i < 5; i++) {
        mSelectBoxView[i] = new Button(context);
        mSelectBoxView[i].setBackgroundResource(R.drawable.matched_name_tag_02);
    }
    mSelectBoxView[0].setBackgroundResource(R.drawable.matched_name_tag_01);
    mSelectBoxView[4].setBackgroundResource(R.drawable.matched_name_tag_03);

    for (int i = 0; i < 5; i++) {
        mSelectBoxView[i].setTextColor(Color.WHITE);
        mSelectBoxView[i].setTextSize(15);
        mSelectBoxView[i].setTypeface(Typeface.SERIF);
        mSelectBoxView[i].setId(i + SELECT_ID);
        mSelectBoxView[i].setOnClickListener(selectBoxClickListener);
    }
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onPause() {
    unregisterReceiver(mReceiver);
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(FRNUM, currentRefNum);
    editor.commit();
    finish();

    super.onPause();
  }

  @Override
  protected void onResume() {
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    currentRefNum = settings.getInt(FRNUM, 0);
    super.onResume();
    CameraGlobalTools.CameraLogv(TAG, "onResume");
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
    intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
    intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
    intentFilter.addDataScheme("file");
    registerReceiver(mReceiver, intentFilter);
  }


  @Override
  protected void onDestroy() {
    faceRecogDBAdapter.close();
    releaseArcsoftService();
    if (mainBG != null) {
        mainBG.setImageBitmap(null);
        CameraGlobalTools.unbindDrawable(mainBG);
    }
    if (blackBG != null) {
        blackBG.setImageBitmap(null);
        CameraGlobalTools.unbindDrawable(blackBG);
    }
    Button tempButton = (Button) saveButton;
    if (tempButton != null)
        CameraGlobalTools.unbindDrawable(tempButton.getCompoundDrawables()[1]);
    Button tempButton2 = (Button) discardButton;
    if (tempButton2 != null)
        CameraGlobalTools.unbindDrawable(tempButton2.getCompoundDrawables()[1]);
    saveButton = null;
    discardButton = null;
    if (mSelectBoxView != null) {
    // Expects all five box buttons to be non-null, which holds because onCreate and
    // createSelectBox always fill every slot.
    for (int i = 0; i < 5; i++) {
        Drawable tempD = mSelectBoxView[i].getBackground();
        if (tempD != null)
            CameraGlobalTools.unbindDrawable(tempD);
         mSelectBoxView[i] = null;
    }
    }
    root = null;
    if (bitmap!=null) {
        bitmap.recycle();
        bitmap = null;
    }
    context = null;
    mHandler = null;
    mHideButtonAnimation = null;
    mShowButtonAnimation = null;
    mSelectButtonAnimation = null;
    mShowEditTextAnimation = null;
    mSelectBoxShowAnimation = null;
    System.gc();
    super.onDestroy();
  }

  /**
   * Runs in two passes over mFace, indices 0 to mNumFaces-1. The first pass stores the features
   * and names from the edit fields; the second inserts one tag and one association row per named
   * face. Faces that failed extraction or still wait for a candidate choice are skipped in both
   * passes. Empty names are skipped too.
   */
  private void saveFFeature() {
    int j, mNumTags = 0;
    for (j = 0; j < mNumFaces; j++) {
      FaceTag faceItem = mFace.get(j);
      // feature extraction failed, or a candidate is not chosen yet
      if(faceItem.status == FaceTag.CANNOT_EXTRACT
              ||faceItem.status == FaceTag.MOST_SIMILAR)
          continue;
      // The edit field is found by the face's viewId, so its current text wins over any name set
      // earlier in mFaceTag.
      EditText mTextTemp = (EditText) findViewById(faceItem.viewId);
      String curText = mTextTemp.getText().toString();
      faceItem.mFaceTag = curText;
      faceItem.mTextView.setText(curText);
      if (TextUtil.isEmpty(faceItem.mFaceTag)) {
          continue;
      } else {      
        FileOutputStream fos = null;
        boolean written = false;
        if (faceItem.status == FaceTag.NEW_REFERENCE
            || faceItem.status == FaceTag.ADDITIONAL_REF) {
          File path = Environment.getDataDirectory();
          StatFs stat = new StatFs(path.getPath());
          long blockSize = stat.getBlockSize();
          long availableBlocks = stat.getAvailableBlocks();
          // When free space is MAX_FR_SIZE bytes or less, a dialog appears and the method returns
          // without finishing; records already written for earlier faces in this pass stay.
          if (blockSize * availableBlocks <= (long) MAX_FR_SIZE) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                         .setMessage(context.getString(R.string.not_enough_space)).setPositiveButton(
                                 context.getString(R.string.setting_positiveText),
                         new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                           }
                         }).setCancelable(true).show();
            return;
          }
          try {
            fos = openFileOutput("refData.dat", Context.MODE_APPEND);
            // The buffer is MAX_FR_SIZE bytes and fRFeature is always MAX_FR_SIZE bytes, so the
            // write goes straight to fos, and closing fos keeps the data.
            BufferedOutputStream bos = new BufferedOutputStream(fos, MAX_FR_SIZE);
            bos.write(faceItem.fRFeature);
            written = true;
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
          if (fos != null) {
            try {
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          // When the append fails, no database row is added, so records and ids stay in step.
          if (!written)
            continue;
          // The record just appended is at index currentRefNum in the file; this database row uses
          // the same number, and the increment keeps the next pair aligned.
          faceRecogDBAdapter.insertFace(currentRefNum, faceItem.mFaceTag);
          faceItem.recogId = currentRefNum;
          currentRefNum++;
        } else {
          faceRecogDBAdapter.updateFace(faceItem.recogId, curText);
        }
        mNumTags++;
      }
    }
    
    int i;
    // ALREADY_STORED faces are linked too, so every named face in the photo gets an association,
    // not only new ones.
    for (i = 0; i < mNumFaces; i++) {
        FaceTag faceItem = mFace.get(i);
        if(faceItem.status == FaceTag.CANNOT_EXTRACT
                ||faceItem.status == FaceTag.MOST_SIMILAR
                || TextUtil.isEmpty(faceItem.mFaceTag))
            continue;
        ContentValues cv = new ContentValues(1);
        cv.put("_data", faceItem.mFaceTag);
        
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            Uri tagUri = resolver.insert(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, cv);
            if (tagUri != null) {
                // The new tag's id is the last path segment of the returned URI, as is the image
                // id below; both are parsed as integers.
                int id_tag = Integer.parseInt(tagUri.getLastPathSegment());
                Uri bmpPostViewUri = getIntent().getData();
                if (bmpPostViewUri == null) {
                    finish();
                    return;
                }                

                int id = Integer.parseInt(bmpPostViewUri.getLastPathSegment());
                
                ContentValues contentValues = new ContentValues(3);
                ContentValues imageAssoContentValues = new ContentValues();
                imageAssoContentValues.put("media_id", 
                        Integer.valueOf(id));
                imageAssoContentValues.put("media_type",
                        Integer.valueOf(1));
                imageAssoContentValues.put("keyword_id", 
                        Integer.valueOf(id_tag));
                
                // The row links the image's id with the tag id just inserted.
                resolver.insert(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, imageAssoContentValues);
            }
        } else {
            finish();
            return;
        }
    }    
    finish();
  }

  /**
   * Takes faceIndex as an offset into mFaceRes (face number times five), not a face number. It
   * extracts a MAX_FR_SIZE feature and, when references exist, asks the service for the closest
   * stored ids and scores. It returns the status. Worked scores: 62 gives MOST_SIMILAR with three
   * candidates; 75 with currentRefNum 4 gives ALREADY_STORED with recogId pIID[0]; 45 gives
   * NEW_REFERENCE.
   */
  private int extractFRItem(int faceIndex, FaceTag faceItem) {
    int frResult_num[] = new int[2 * MAX_CADIDATE_NUM + 4];
    int frResult_score[] = new int[2 * MAX_CADIDATE_NUM + 4];
    int pIID[] = new int[2 * MAX_CADIDATE_NUM + 4];
    int status;
    int featuresize[] = new int[2];
    faceItem.fRFeature = new byte[MAX_FR_SIZE];
    int faceRes[] = new int[5];
    // result starts non-zero, so a RemoteException during extraction also yields CANNOT_EXTRACT.
    int i, result = 1;
    for (i = 0; i < faceRes.length; i++) {
        faceRes[i] = mFaceRes[faceIndex + i];
    }
    try {
        result = mService.processExtractFRFeatureTmpFile(1,
                                    bitmap.getWidth(),
                                    bitmap.getRowBytes(),
                                    bitmap.getHeight(),
                                    faceRes,
                                    faceItem.fRFeature,
                                    featuresize);
    } catch (RemoteException e) {
        e.printStackTrace();
    }
    if (result != 0) {
        status = FaceTag.CANNOT_EXTRACT;
        return status;
    } else {
      // The service receives the candidate limit in frResult_num[0].
      frResult_num[0] = MAX_CADIDATE_NUM;
      // With no stored references, authentication is skipped, frResult_score[0] stays 0, and the
      // face falls through to NEW_REFERENCE.
      if (currentRefNum > 0) {
        String refPath = null;
        try {
           File file = getFileStreamPath("refData.dat");
           refPath = file.getCanonicalPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mService.processAuthenticationExFromFile(refPath,
                    currentRefNum, faceItem.fRFeature, frResult_score, pIID,
                    frResult_num);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

      }
      faceItem.frResult_score = frResult_score[0];

      // scores in [60, 67) are uncertain and offer candidates to choose from
      if (faceItem.frResult_score >= 60
          && faceItem.frResult_score < 67) {
        // Five slots are allocated, but only the first MAX_CADIDATE_NUM are filled and read.
        faceItem.candidateId = new int[MAX_CADIDATE_NUM + 2];
        for (i = 0; i < MAX_CADIDATE_NUM; i++) {
          faceItem.candidateId[i] = pIID[i];
        }
        status = FaceTag.MOST_SIMILAR;
      } else if (faceItem.frResult_score >= 60
          && currentRefNum != 0) {
        faceItem.recogId = pIID[0];
        status = FaceTag.ALREADY_STORED;
      } else {
        status = FaceTag.NEW_REFERENCE;
      }
    }
    return status;
  }

  /**
   * Writes the bitmap's raw pixels to the private file "temprgb" and points the service at it. It
   * runs detection, then builds one FaceTag per detected face, in order. mFace index i therefore
   * matches detection slot i, which the other loops rely on when they index mFace from 0 to
   * mNumFaces-1.
   */
  private void arrangeFacePosition() {
    if (bitmap==null) {
        return;
    }
    final int nFaces = MAX_FACE_DETECT_NUM;
    int i;
    int width = bitmap.getWidth();
    int rowBytes = bitmap.getRowBytes();
    int height = bitmap.getHeight();
    // The buffer size uses the row stride, not width times pixel size, so any row padding goes to
    // the service as well; rowBytes is passed with it.
    ByteBuffer bgImageBuf = ByteBuffer.allocate(rowBytes * height);
    if (bgImageBuf == null) {
        CameraGlobalTools.CameraLogd(TAG, " arrangeFacePosition: fail to alloc");
        return;
    }
    bitmap.copyPixelsToBuffer(bgImageBuf);
    FileOutputStream fos = null;
    boolean written = false;
    try {
        fos = openFileOutput("temprgb", Context.MODE_PRIVATE);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bos.write(bgImageBuf.array());
        File file = getFileStreamPath("temprgb");
        srcImgPath = file.getCanonicalPath();
        written = true;
    } catch (java.io.FileNotFoundException e) {
        if (bgImageBuf != null)
            bgImageBuf = null;
        e.printStackTrace();
    } catch (java.io.IOException e) {
        e.printStackTrace();
    }    
    if (fos != null) {
        try {
            fos.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }  


    // Without the pixel file the service has nothing to read, so detection is skipped and no tags
    // appear.
    if (!written)
        return;
    try {
        mService.validTmpFileName(srcImgPath, null, null);
        mService.processFaceDetectTmpFile(width,
                              rowBytes,
                              height,
                              nFaces,
                              FACE_DETECT_PRIORITY,
                              mFaceRes,
                              mFaceNum);
    } catch (RemoteException e) {
        e.printStackTrace();
    }
    if(mFaceNum[0] != 0)
        mNumFaces = mFaceNum[0];
    for(i = 0; i < mNumFaces; i++)
    {
        int newLeft = mFaceRes[i * 5 + 2];
        int newRight = mFaceRes[i * 5 + 3];

        // The tag's x is the horizontal centre of the face, taken from the left and right values,
        // shifted left by a fixed 13.
        int x = (newLeft + newRight) / 2 - 13;

        WindowManager display = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getDefaultDisplay().getMetrics(metrics);
        int bottom_y = metrics.heightPixels;

        Matrix m = mainBG.getImageMatrix();
        float[] dstPoint1 = new float[2];
        float[] dstPoint2 = new float[2];
        float[] srcPoint1 = new float[2];
        float[] srcPoint2 = new float[2];
        srcPoint1[0] = x;
        srcPoint1[1] = mFaceRes[i * 5 + 1];
        m.mapPoints(dstPoint1, srcPoint1);
        srcPoint2[0] = x;
        srcPoint2[1] = 41.0f;
        m.mapPoints(dstPoint2, srcPoint2);
        int y;
        // Both points are mapped to screen space. When the face top would land lower than the
        // screen height minus the mapped y of the fixed 41, the tag is moved up by that mapped
        // amount. Example: screen 800, mapped offset 50, mapped top 770 > 750, so y becomes top
        // minus 50.
        if(dstPoint1[1] > (bottom_y - dstPoint2[1])) {
            y = (int) (mFaceRes[i * 5 + 1] - dstPoint2[1]);
        } else {
            y = mFaceRes[i * 5 + 1];
        }
        FaceTag faceItem = new FaceTag(context, i, x, y);
        if (faceItem == null) {
            continue;
        }
        int result = extractFRItem(i * 5, faceItem);
        switch (result) {
            // The stored name is looked up by the id the service matched; MOST_SIMILAR names are
            // filled in later by putFaceTag.
            case FaceTag.ALREADY_STORED: 
                faceItem.mFaceTag = faceRecogDBAdapter.getFaceTag(faceItem.recogId);
                break;
            case FaceTag.NEW_REFERENCE: 
                faceItem.mFaceTag = "";
                break;
            default:
                break;
        }


        faceItem.status = result;

        putFaceTag(faceItem, View.VISIBLE);
        mFace.add(faceItem);
    }
    // Called after the loop, so the temp file stays registered while every face is extracted.
    try {
        mService.invalidTmpFileName();
    } catch (RemoteException e) {
        e.printStackTrace();
    } 
  }

  /**
   * Places one face's overlay at its mapped point: an edit field for the statuses with a name, or
   * a candidate button for MOST_SIMILAR. vStatus is VISIBLE during detection and INVISIBLE after a
   * candidate is picked, when the field fades in later.
   */
  private void putFaceTag(FaceTag faceItem, int vStatus) {
    if (faceItem.status == FaceTag.MOST_SIMILAR) {
        // all candidates share one name: take it directly
        if (hasSameCandidate(faceItem, tempArrayList)) {
            faceItem.recogId = faceItem.candidateId[0];
            faceItem.mFaceTag = tempArrayList.get(0);
            faceItem.status = FaceTag.ADDITIONAL_REF;
        }
        tempArrayList.clear();
    }
    switch (faceItem.status) {
    case FaceTag.ALREADY_STORED:
    case FaceTag.NEW_REFERENCE:
    case FaceTag.ADDITIONAL_REF:
        if (TextUtil.isEmpty(faceItem.mFaceTag)) {
            faceItem.mTextView.setHint(R.string.Text_Unknown);
        } else {
            faceItem.mTextView.setText(faceItem.mFaceTag);
        }
        int boundWidth = mainBG.getWidth();

        Point convertedPoint = addViewWithRevisedLocation(faceItem.mTextView,
                faceItem.mFacePoint.x, faceItem.mFacePoint.y);

        // The width is capped to the room left on the right, at most 200: with mainBG 480 wide and
        // x 350 it is 130; with x 100 it is 200.
        if (boundWidth - convertedPoint.x <= 200) {
            faceItem.mTextView.setMaxWidth(boundWidth - convertedPoint.x);
        } else {
            faceItem.mTextView.setMaxWidth(200);
        }

        faceItem.mTextView.setOnFocusChangeListener(this);
        faceItem.mTextView.setVisibility(vStatus);
        break;
    case FaceTag.MOST_SIMILAR:

        faceItem.mButtonView = new Button(context);
        faceItem.mButtonView.setBackgroundResource(R.drawable.tag_bg_face_matched);
        // The button shows the first candidate's name; the other candidates appear only in the box
        // opened by a click.
        faceItem.mFaceTag = faceRecogDBAdapter.getFaceTag(faceItem.candidateId[0]);
        faceItem.mButtonView.setTextColor(Color.WHITE);
        faceItem.mButtonView.setTextSize(12);
        faceItem.mButtonView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        Locale currentLocale = Locale.getDefault();
        String isThis = context.getString(R.string.isThis);
        // Korean puts the name before the question text; other languages put it after and add "
        // ?".
        if(currentLocale.getLanguage().equals("ko"))
            faceItem.mButtonView.setText(faceItem.mFaceTag + isThis);
        else
            faceItem.mButtonView.setText(isThis + faceItem.mFaceTag + " ?");
        
        // onClick finds the face from this id through searchInstanceByButtonView.
        faceItem.mButtonView.setId(faceItem.mTextView.getId() + BUTTON_ID);
        addViewWithRevisedLocation(faceItem.mButtonView,
                faceItem.mFacePoint.x, faceItem.mFacePoint.y);
        faceItem.mButtonView.setOnClickListener(this);
        faceItem.mButtonView.setVisibility(vStatus);
        break;
    default:
        break;
    }
  }

  /**
   * Linear search by viewId; returns the first match or null.
   */
  private FaceTag searchInstanceByView(View view) {
    FaceTag faceItem = null;
    for (FaceTag item : mFace) {
      if (view.getId() == item.viewId) {
        faceItem = item;
        return faceItem;
      }
    }
    return faceItem;
  }

  /**
   * Reverses the BUTTON_ID offset from putFaceTag; returns null for any view that isn't a
   * candidate button, which onClick uses to ignore other views.
   */
  private FaceTag searchInstanceByButtonView(View view) {
    FaceTag faceItem = null;
    for (FaceTag item : mFace) {
      if (view.getId() - BUTTON_ID == item.viewId) {
       faceItem = item;
       return faceItem;
      }
    }
    return faceItem;
  }

    /**
     * Fades out the picked box over 1000 ms, which drives the onAnimationEnd chain, and hides the
     * rest with the 500 ms fade. With addNew the picked box is always index 4, whatever
     * selectIndex is. duringAnimation stays true until the name fields have faded back in.
     */
    private void destorySelectBox(int selectIndex, boolean addNew) {
        int boxIndex = selectIndex;

        if (addNew) {
            mSelectBoxView[4].setBackgroundResource(R.drawable.matched_name_tag_03_selected);
            boxIndex = 4;
        } else {
            mSelectBoxView[selectIndex].setBackgroundResource(R.drawable.matched_name_tag_02_selected);            
        }      
        mSelectBoxView[boxIndex].startAnimation(mSelectButtonAnimation);
        duringAnimation = true;
        mSelectBoxView[boxIndex].setVisibility(View.INVISIBLE); 
        if (addNew) {
            for (int i = 0; i < 4; i++) {
                mSelectBoxView[i].startAnimation(mHideButtonAnimation);
                mSelectBoxView[i].setVisibility(View.INVISIBLE);
            }
        }
        else {       
            for (int i = 0; i < 5; i++) {
                if (i != selectIndex) {
                    mSelectBoxView[i].startAnimation(mHideButtonAnimation);
                    mSelectBoxView[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Applies the box choice to the face whose button opened the box. Add-new turns the face into
     * NEW_REFERENCE with an empty name. A name choice makes it ADDITIONAL_REF with the box's text.
     * Either way the button is hidden and an invisible name field is added, and that field gets
     * focus when the animations finish.
     */
    private void setMostSimilarPerson(int listIndex, boolean addNew) {
        FaceTag faceItem = searchInstanceByButtonView(currentSimilarButton);
        if (faceItem != null) {
            destorySelectBox(listIndex, addNew);

            if (addNew) {
                faceItem.status = FaceTag.NEW_REFERENCE;
                faceItem.mFaceTag = "";
            } else {
                faceItem.mFaceTag = (String) mSelectBoxView[listIndex].getText();
                faceItem.status = FaceTag.ADDITIONAL_REF;
            }

            faceItem.mButtonView.setVisibility(View.INVISIBLE);
            putFaceTag(faceItem, View.INVISIBLE);
            currentfocusedText = faceItem.mTextView;
        }
        currentSimilarButton = null;
    }

    /**
     * Adds the distinct names of the three candidates to tempList, in candidate order, after any
     * entries already there, and reports whether the list then holds exactly one name. Example:
     * "A","B","A" on an empty list leaves ["A","B"] and returns false.
     */
    private boolean hasSameCandidate(FaceTag faceItem, ArrayList<String> tempList) {
        boolean isDupicated = false;

        for (int k = 0; k < MAX_CADIDATE_NUM; k++) {
            String source = faceRecogDBAdapter.getFaceTag(faceItem.candidateId[k]);
            Iterator<String> it = tempList.iterator();
            while (it.hasNext()) {
                String storedString = it.next();
                if (source.equals(storedString)) {
                    isDupicated = true;
                    break;
                }          
            }
            if (!isDupicated) {
                tempList.add(faceRecogDBAdapter.getFaceTag(faceItem.candidateId[k]));
            } else {
                isDupicated = false;
            }
        }
        return (tempList.size() == 1);
    }

  /**
   * Maps a bitmap coordinate through mainBG's image matrix and adds the view to root at that
   * screen point. It returns the point so callers can size the view against the screen.
   */
  private Point addViewWithRevisedLocation(View view, float x, float y) {
    Matrix m = mainBG.getImageMatrix();
    float[] dstPoint = new float[2];
    float[] srcPoint = new float[2];
    Point destnation = new Point();
    srcPoint[0] = x;
    srcPoint[1] = y;
    m.mapPoints(dstPoint, srcPoint);
    param = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int)dstPoint[0], (int)dstPoint[1]);
    root.addView(view, param);
    destnation.x = (int) dstPoint[0];
    destnation.y = (int) dstPoint[1];

    return destnation;
  }

  /**
   * Same mapping as addViewWithRevisedLocation, but without adding a view.
   */
  private Point getRevisedLocation(float x, float y) {
    Matrix m = mainBG.getImageMatrix();
    float[] dstPoint = new float[2];
    float[] srcPoint = new float[2];
    Point destnation = new Point();
    srcPoint[0] = x;
    srcPoint[1] = y;
    m.mapPoints(dstPoint, srcPoint);

    destnation.x = (int) dstPoint[0];
    destnation.y = (int) dstPoint[1];
    return destnation;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();   
    if (similarChecking) {
        return super.onTouchEvent(event);
    }
    if (action == MotionEvent.ACTION_DOWN) {
      if (displayButton) {
        saveButton.startAnimation(mHideButtonAnimation);
        discardButton.startAnimation(mHideButtonAnimation);
        saveButton.setVisibility(View.INVISIBLE);
        discardButton.setVisibility(View.INVISIBLE);
        displayButton = false;
      } else {
        saveButton.startAnimation(mShowButtonAnimation);
        discardButton.startAnimation(mShowButtonAnimation);
        saveButton.setVisibility(View.VISIBLE);
        discardButton.setVisibility(View.VISIBLE);
        displayButton = true;
        saveButton.bringToFront();
        discardButton.bringToFront();
      }
    }
    return super.onTouchEvent(event);
  }


  /**
   * A click on anything other than save or discard is treated as a candidate button. Its distinct
   * names are listed between the title and the add-new entry, so the list has three to five items.
   * Clicks are ignored while a box is open or its fade is running.
   */
  public void onClick(View v) {
      if (similarChecking) {
          return;
      }
      switch (v.getId()) {
        case R.id.save_fb:
          saveFFeature();
          return;

        case R.id.discard_fb:
          finish();
          return;

        default:
          if (duringAnimation) {
              break;
          } else {
              FaceTag faceItem = searchInstanceByButtonView(v);
              if (faceItem != null) {
                  ArrayList<String> optionList = new ArrayList<String>();
                  hasSameCandidate(faceItem, optionList);
                  optionList.add(0, context.getString(R.string.selectCandidate));
                  optionList.add(context.getString(R.string.addNew));
                  // This hides all tags and sets similarChecking, which blocks touches and these
                  // clicks until the box is closed.
                  setVisibilityAllComponent(mHideButtonAnimation, View.INVISIBLE);
                  createSelectBox(optionList.size(), faceItem, optionList);
                  currentSimilarButton = v;
              }
              break;
          }
      }
      
  }

  /**
   * Handles the candidate box: index 0 is the title and does nothing, index 4 adds the face as
   * new, and indices 1 to 3 pick that name.
   */
  class ButtonClickListener implements View.OnClickListener {
      public void onClick(View v) {
          if (duringAnimation) {
              return;
          }
          // the first box is only a title, the last one adds a new face
          if (v.getId() == (SELECT_ID + 4)) {
              setMostSimilarPerson(v.getId() - SELECT_ID, true) ;
          } else if (v.getId() != SELECT_ID) {
              setMostSimilarPerson(v.getId() - SELECT_ID, false);
          }
      }
  }

  /**
   * Swaps the tag background and brings the focused field above overlapping tags, so it can be
   * edited.
   */
  public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
          EditText mTemp = (EditText) v;
          String testStr = mTemp.getText().toString();
          mTemp.setBackgroundResource(R.drawable.tag_bg_face_pressed);
          v.bringToFront();
      } else {
          EditText mTemp = (EditText) v;
          mTemp.setBackgroundResource(R.drawable.tag_bg_face_normal);
      }
  }

  class AdderServiceConnection implements ServiceConnection {
    /**
     * mHandler is null only after onDestroy, so a connection after teardown does nothing. Message
     * 502 is handled later on the main thread, after mService is set here.
     */
    public void onServiceConnected(ComponentName className, IBinder boundService) {
      if (mHandler != null) {
        mService = IArcSoftService.Stub.asInterface(boundService);
        mHandler.sendEmptyMessage(502);
        if (mService != null) {
            try {
              mService.registerCallback(mCallback);
            } catch (RemoteException e) {
              Log.d(TAG, "Couldn't registerCallback", e);
            }
        }
        Log.d(TAG, "onServiceConnected");
      }
    }
    
    /**
     * Clears mService, so calls after this point throw NullPointerException rather than
     * RemoteException.
     */
    public void onServiceDisconnected(ComponentName className) {
      if (mService != null) {
        try {
          mService.unregisterCallback(mCallback);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      mService = null;
      Log.d(TAG, "onServiceConnected");
    }
  }

  /**
   * Created with the activity, so it runs on the main thread; only message 502 does anything.
   */
  private class MainHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 502:
        arrangeFacePosition();
        break;
      default:
        break;
      }
    }
  }

  /**
   * Chains the pick animations: the end of the selected box's fade starts the fade-in of all tags,
   * and the end of that fade-in gives focus to the new name field and re-enables clicks.
   */
  public void onAnimationEnd(Animation animation) {
      if (animation.equals(mSelectButtonAnimation)) {
          setVisibilityAllComponent(mShowEditTextAnimation, View.VISIBLE);
      } else if (animation.equals(mShowEditTextAnimation)) {
          currentfocusedText.requestFocusFromTouch();
          currentfocusedText = null;
          duringAnimation = false;
      }
  }

  public void onAnimationRepeat(Animation animation) {

  }

  public void onAnimationStart(Animation animation) {

  }

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

    // Of the registered actions, media mounted, unmounted and checking end the activity; scanner
    // started and finished are only logged.
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        CameraGlobalTools.CameraLogv(TAG, "BroadcastReceiver: ction == null");
        return;
      }
      CameraGlobalTools.CameraLogv(TAG, "BroadcastReceiver:ction=" + action);
      if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
          || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
          || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
          || action.equals(Intent.ACTION_MEDIA_REMOVED)
          || action.equals(Intent.ACTION_MEDIA_EJECT)
          || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
        CameraGlobalTools.CameraLogv(TAG, "!!!     BroadcastReceiver :finish");
        finish();
      }
    }
  };

    /**
     * Removes focus from every visible name field; candidate-button faces are skipped because they
     * have no field on screen.
     */
    private void removeSelectionAllTag() {
        for (int i = 0; i < mNumFaces; i++) {
            FaceTag faceItem = mFace.get(i);
            if (faceItem.status != FaceTag.MOST_SIMILAR && faceItem.mTextView.hasFocus()) {
                faceItem.mTextView.clearFocus();
            }
        }
    }
    
    /**
     * Animates each face's visible overlay with the given animation, and the save and discard
     * buttons when shown. INVISIBLE sets similarChecking, and VISIBLE clears it.
     */
    private void setVisibilityAllComponent(Animation direction, int viewStatus) {
        for (int i = 0; i < mNumFaces; i++) {
            FaceTag faceItem = mFace.get(i);
            if (faceItem.status == FaceTag.MOST_SIMILAR) {
                faceItem.mButtonView.startAnimation(direction);
                faceItem.mButtonView.setVisibility(viewStatus);
            } else {
                faceItem.mTextView.startAnimation(direction);
                faceItem.mTextView.setVisibility(viewStatus);
            }
        }
        if (displayButton) {
            saveButton.startAnimation(direction);
            discardButton.startAnimation(direction);
            saveButton.setVisibility(viewStatus);
            discardButton.setVisibility(viewStatus);
        }
        if(viewStatus == View.VISIBLE) {
            similarChecking = false;
        } else {
            similarChecking = true;
        }
    }
    /**
     * Builds a fresh vertical list from DataList: its first listSize-1 items go into boxes 0
     * onward and its last item into box 4. With two names, listSize is 4, so boxes 0 to 2 and 4
     * are shown and box 3 is not. The list is centred on the candidate button and moved back
     * inside the screen.
     */
    private void createSelectBox(int listSize, FaceTag faceItem, ArrayList<String> DataList) {
        int btn_width = faceItem.mButtonView.getWidth();
        int btn_heigth = faceItem.mButtonView.getHeight();
        Point destination
                = getRevisedLocation(faceItem.mFacePoint.x,
                faceItem.mFacePoint.y);
        int startX = destination.x;
        int startY = destination.y;
        LinearLayout.LayoutParams boxParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        // A box from an earlier click is still attached, so it and its layout are removed before
        // new buttons are made.
        if (mSelectBoxView[0].getParent() != null) {
            for (int i = 0; i < 5; i++)
                selectBoxLayout.removeView(mSelectBoxView[i]);
            root.removeView(selectBoxLayout);
        }
        selectBoxLayout = new LinearLayout(context);
        selectBoxLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 5; i++) {
            mSelectBoxView[i] = new Button(context);
            mSelectBoxView[i].setBackgroundResource(R.drawable.matched_name_tag_02);      
        }
        mSelectBoxView[0].setBackgroundResource(R.drawable.matched_name_tag_01);
        mSelectBoxView[4].setBackgroundResource(R.drawable.matched_name_tag_03);

        for (int i = 0; i < 5; i++) {
            mSelectBoxView[i].setTextColor(Color.WHITE);
            mSelectBoxView[i].setTextSize(15);
            mSelectBoxView[i].setTypeface(Typeface.SERIF);
            mSelectBoxView[i].setId(i + SELECT_ID);
            mSelectBoxView[i].setOnClickListener(selectBoxClickListener);
        }
    
        for (int i = 0; i < listSize - 1; i++) {
            mSelectBoxView[i].setMaxWidth(55 * 4);
            mSelectBoxView[i].setText(DataList.get(i));
            mSelectBoxView[i].setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mSelectBoxView[i].setMarqueeRepeatLimit(-1);   
            mSelectBoxView[i].setTypeface(Typeface.SERIF);
            mSelectBoxView[i].setSelected(true);
            selectBoxLayout.addView(mSelectBoxView[i], boxParam);
        }
        mSelectBoxView[4].setText(DataList.get(listSize - 1));
        selectBoxLayout.addView(mSelectBoxView[4], boxParam);
        // The box size comes from listSize rows of 63 px and a fixed 368 px width, not from
        // measuring; the clamping below uses these values.
        int boxHeight = listSize * 63;
        int boxWidth = 368;
        WindowManager display = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getDefaultDisplay().getMetrics(metrics);

        int bottom_y = metrics.heightPixels;
        int right_x = metrics.widthPixels;
        int box_startX = startX + btn_width / 2 - boxWidth / 2;
        int box_startY = startY + btn_heigth / 2 - boxHeight / 2;
        // Example: startX 100, button width 120, so 100 + 60 - 184 = -24, clamped to 0; a box that
        // would pass the right or bottom edge is moved back by the overflow.
        if (box_startX < 0)
            box_startX = 0;
        if (box_startY < 0)
            box_startY = 0;
        if (box_startX + boxWidth > right_x)
            box_startX = (right_x - boxWidth);
        if (box_startY + boxHeight > bottom_y)
            box_startY = (bottom_y - boxHeight);

        param = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, box_startX, box_startY);
        root.addView(selectBoxLayout, param);
        selectBoxLayout.startAnimation(mSelectBoxShowAnimation);
    }

}
