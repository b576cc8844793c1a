/*
 * Runs face-based photo effects through a remote image-processing service bound over AIDL.
 * initService binds the service, or reports an existing binding through the handler.
 * processFaceDetect copies a preview bitmap to raw pixels, writes them to a shared temp file and
 * asks the service for face boxes. processLiveEffect, processEffect and moveFaceEffect reuse those
 * boxes to process the temp file and read the result back into the same pixel buffer, while
 * saveEffects scales the face geometry up to the full image and has the service write a new file
 * beside the input. Face boxes, selection flags, scale factors and the pixel buffer are shared
 * instance state, so face detection must come before any effect call.
 */
package com.motorola.Camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.arcsoft.arcsoftservice.IArcSoftService;
import com.arcsoft.arcsoftservice.IArcSoftServiceCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ArcsoftServiceClient {
    public static final String TAG = "ArcsoftClient";

    /**
     * Pixels pass to and from the service through this one file, so only one image can be in
     * flight at a time across all instances.
     */
    private static final String mServiceTmpFile = Environment.getExternalStorageDirectory() + "/dcim/Camera/arcsoft_tmp.dat";
    /**
     * Full-size image path set by initService; saveEffects sends it as the source and
     * MakeOutputFileName derives the output name from it.
     */
    private static String mInputPath = null;
    /**
     * Set by MakeOutputFileName; when the input name is too short it equals the input path.
     */
    private static String mOutputPath = null;
    private static Handler mHandler = null;
    private static Context mContext = null;

    private IArcSoftService mService = null;
    private AdderServiceConnection mServiceConn = null;

    /*
     * FACE DETECTION
     */
    private final static int MAX_FACE_DETECT_NUM = 9;
    private final static int FACE_DETECT_PRIORITY = 7;

    /**
     * Only element 0 is read; the face-detect call leaves the number of found faces there.
     */
    private int mFaceNum[] = new int[MAX_FACE_DETECT_NUM];

    /**
     * Ints per face in mFaceRes, so face i starts at index 5*i.
     */
    private final static int PARAM_INFO_BLOCK_NUM = 5;
    private final static int MAX_FACE_RES_SIZE = 50; //(top, bottom, left, right, orientation)
    /**
     * Face i occupies indices 5*i to 5*i+4, so nine faces use 45 of the 50 slots.
     */
    private int mFaceRes[] = new int[MAX_FACE_RES_SIZE] ; //(top, bottom, left, right, orientation)
    /**
     * Filled only by processFaceDetect, one Rect per found face, and used by moveFaceEffect to
     * hit-test taps; entries past the current face count may be stale or null.
     */
    private Rect mFaceRect[] = new Rect[MAX_FACE_DETECT_NUM];
    /**
     * Index of the last face hit by moveFaceEffect; getSelectedFaceOrientation reads its
     * orientation.
     */
    private int mSelectFace = 0;

    /**
     * Raw pixel copy of the latest bitmap; its backing array is also where results are read back,
     * and it becomes null when writing the temp file fails.
     */
    private ByteBuffer mSrcImageByte = null;
    private int mSrcLineByte = 0;
    private int mRealWidth = 0;
    private int mRealHeight = 0;
    /**
     * Full image size divided by the processed bitmap size, used by saveEffects and
     * makeBigEyeParam to map preview coordinates onto the saved image.
     */
    private double mScaleX = 0;
    private double mScaleY = 0;

    private final static int FACE_BEAUTIFIER_OPTION = 0;
    private final static int FACE_BEAUTIFIER_CLEANLVL = 90;

    private final static int MAX_SAVE_BIGEYEPARAM = MAX_FACE_DETECT_NUM*15; //15 values per face: two eyes (x, y, radiusX, radiusY, strength), then face (left, right, top, bottom, orientation)

    /**
     * Copy of the 15-int-per-face big-eye array from the last preview big-eye run; makeBigEyeParam
     * reads its eye entries when saving.
     */
    private int[] backup_eyeInfo = new int[MAX_SAVE_BIGEYEPARAM];
    /**
     * Big-eye values for saving, 10 ints per selected face (two eyes of five), filled by
     * makeBigEyeParam.
     */
    private int[] save_eyeparm = new int[MAX_SAVE_BIGEYEPARAM];
    
    /**
     * Per-face on/off switch; initService sets every slot to true and taps through moveFaceEffect
     * toggle them. Faces set to false are skipped by processLiveEffect, saveEffects and
     * makeBigEyeParam.
     */
    private boolean mFlagEffect[] = new boolean[MAX_FACE_DETECT_NUM];
    /*
     * Runtime Function
     */
    /**
     * Callback function to get result from Arcsoft Server.
     */
    private IArcSoftServiceCallback mCallback = new IArcSoftServiceCallback.Stub() {
        /**
         * Forwards the processing result to the handler.
         */
        public void processCompleted(int retValue) {
            CameraGlobalTools.CameraLogd(TAG,"processCompleted " + retValue);
             // This runs on a binder thread; posting message 509 with the result in arg1 moves the
             // handling onto the handler's thread.
             mHandler.sendMessage(mHandler.obtainMessage(509, retValue, 0));
        }
    };

    /*
     * Activity linkage function
     */
    ArcsoftServiceClient (Context context, Handler hndlr) {
        // These fields are static, so constructing a second client replaces the context and
        // handler the first one uses.
        mContext = context;
        mHandler = hndlr;
        mServiceConn = null;
        mService     = null;
    }

    public void close() {
        // Must run before the handler is cleared, because releaseService uses it to drop pending
        // messages.
        releaseService();
        mHandler = null;
        mContext = null;
    }

    public int[] getFaceRes(){
        // Returns the stored array itself, so callers see, and can change, the boxes every effect
        // uses.
        return mFaceRes;
    }

    public int getFaceNum(){
        // Count from the last face detection; 0 before any detection.
        return mFaceNum[0];
    }

    public boolean getConnected() {
        // True from onServiceConnected until a disconnect or releaseService.
        return ( mService != null );
    }

    public void initService(String path, int w, int h) {
        // The full image size stored here is what the scale factors divide by, and every face is
        // reset to selected.
        mRealWidth = w;
        mRealHeight = h;
        mInputPath = path;
        
        InitFaceEffectValue();
                
        // A first call binds asynchronously and onServiceConnected posts message 502 later; with a
        // binding already in place 502 is posted at once, so the caller gets the same message on
        // both paths.
        if (mServiceConn == null) {
            mServiceConn = new AdderServiceConnection();
            Intent i = new Intent();
            i.setClassName("com.arcsoft.arcsoftservice", "com.arcsoft.arcsoftservice.ArcSoftService");
            mContext.bindService(i,mServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            Message msg = new Message();
            msg.what = 502;
            mHandler.sendMessage(msg);
        }
    }

    private void releaseService() {
        CameraGlobalTools.CameraLogd(TAG,"releaseService");
        
        // Pending connection and result messages are removed so none is delivered after the client
        // is released.
        mHandler.removeMessages(503);
        mHandler.removeMessages(502);
        mHandler.removeMessages(509);

        if (mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mServiceConn != null) {
            // onServiceDisconnected is not called for an unbind, so the callback is unregistered
            // and mService cleared here instead.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    class AdderServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            // Converts the raw binder into the service interface; message 502 is posted 1.5 s
            // later and the callback is registered right away.
            mService = IArcSoftService.Stub.asInterface(boundService);
            if( mService == null) {
                CameraGlobalTools.CameraLogd(TAG,"mService is null");
            }else {
                mHandler.sendEmptyMessageDelayed(502, 1500);
                CameraGlobalTools.CameraLogd(TAG,"onServiceConnected");
                
                try {
                    mService.registerCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className){
            try {
                // Runs when the service process goes away; message 504 is posted after 1.5 s and
                // mService is cleared so getConnected reports false.
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }        
            mHandler.sendEmptyMessageDelayed(504, 1500);
            mService = null;
            CameraGlobalTools.CameraLogd(TAG,"onServiceDisConnected");
        }
    }

    /*
     * Internal function
     */
    private void ConvertBmptoByte(Bitmap capturedImage, int w, int h) {
        // Copies the bitmap into a new heap buffer, writes it to the temp file and points the
        // service at that file. Since w and h are the bitmap size, the scale is full size over
        // bitmap size: a 3264-wide image shown 816 wide gives mScaleX 4.0.
        mSrcImageByte = null;
        mSrcLineByte  = capturedImage.getRowBytes();
        
        mScaleX = (double) mRealWidth/w;
        mScaleY = (double) mRealHeight/h;
        
        CameraGlobalTools.CameraLogd(TAG, "ConvertBmptoByte w: " + capturedImage.getWidth() + " h:" + capturedImage.getHeight());
        if (mSrcImageByte != null) {
            mSrcImageByte = null;
            System.gc();
        }
        // Each row gets rowBytes+1 bytes, more than the rowBytes*height that copyPixelsToBuffer
        // needs; the whole array, spare bytes included, goes to the temp file.
        mSrcImageByte = ByteBuffer.allocate((mSrcLineByte+1)*h);
        if (mSrcImageByte != null) {
            CameraGlobalTools.CameraLogd(TAG,"ConvertBmptoByte linebyte: " + mSrcLineByte);
            capturedImage.copyPixelsToBuffer(mSrcImageByte);
            mSrcImageByte.position(0);
            // The file must be written before validTmpFileName; a write failure nulls
            // mSrcImageByte, which the callers check.
            makeResultFileByte(mSrcImageByte.array());
            int res = 0;
            try {
                if(mService != null) {
                    res = mService.validTmpFileName(mServiceTmpFile, null, null); //service works on the temp file instead of the buffer
                }
                CameraGlobalTools.CameraLogd(TAG, "validTmpFileName  res: " + res);
            } catch (RemoteException e) {
                e.printStackTrace();
                CameraGlobalTools.CameraLogd(TAG, "validTmpFileName  exception ");
            }
        }
    }

    /**
     * Runs face detection on the temp file, leaving the boxes in mFaceRes and the count in
     * mFaceNum. Returns false only when the pixel copy failed or the remote call threw; message
     * 503 is posted 500 ms after a successful call whatever the face count.
     */
    public boolean processFaceDetect(Bitmap capturedImage, int width, int height) {
        ConvertBmptoByte(capturedImage, width, height);
        
        if(mSrcImageByte == null || mFaceNum == null){
            return false;
        }else{
            try {
                mService.processFaceDetectTmpFile(width, mSrcLineByte, height, MAX_FACE_DETECT_NUM, FACE_DETECT_PRIORITY, mFaceRes, mFaceNum);
                CameraGlobalTools.CameraLogd(TAG,"mService processFaceDetect end facenum: " +mFaceNum[0]);
                mHandler.sendEmptyMessageDelayed(503, 500);
                if (mFaceNum[0] > 0) {
                    for(int i=0;i<mFaceNum[0];i++){

                        int FACE_TOP_INDEX = PARAM_INFO_BLOCK_NUM*i;
                        int FACE_BOTTOM_INDEX = PARAM_INFO_BLOCK_NUM*i+1;
                        int FACE_LEFT_INDEX = PARAM_INFO_BLOCK_NUM*i+2;
                        int FACE_RIGHT_INDEX = PARAM_INFO_BLOCK_NUM*i+3;

                        // Left and bottom are shifted by 3 in mFaceRes itself, so every later
                        // effect and save call sees the shifted boxes.
                        mFaceRes[FACE_LEFT_INDEX] = mFaceRes[FACE_LEFT_INDEX] + 3;
                        mFaceRes[FACE_BOTTOM_INDEX] = mFaceRes[FACE_BOTTOM_INDEX] + 3;
                        
                        // Rect takes left, top, right, bottom. Example: top 50, bottom 247, left
                        // 97, right 300 become Rect(100, 50, 300, 250) after the shift.
                        mFaceRect[i] = new Rect(mFaceRes[FACE_LEFT_INDEX], mFaceRes[FACE_TOP_INDEX], mFaceRes[FACE_RIGHT_INDEX], mFaceRes[FACE_BOTTOM_INDEX]);
                    }
                }
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the unprocessed pixel array when no faces are known or the remote call throws, and
     * null only when the pixel copy failed.
     */
    public byte[] processEffect(int currentEffect, Bitmap capturedImage, int w, int h) {
        CameraGlobalTools.CameraLogd(TAG,"processEffect" + currentEffect + " /" + mFaceNum[0] + " /" + mFaceRes[0]);

        CameraGlobalTools.CameraLogd(TAG,"processEffect w/h:" + w + "/" + h);
        ConvertBmptoByte(capturedImage, w, h);
        if(mSrcImageByte == null) {
            CameraGlobalTools.CameraLogd(TAG,"processEffect return null");
            return null;
        } else {
            byte[] processData = mSrcImageByte.array();
            if (mFaceNum[0] > 0) {
                try {
                    int algreturn;

                    int facenum = mFaceNum[0];
                    switch (currentEffect) {
                    case 3:
                        // Effect 3 passes every detected box as it stands in mFaceRes, with the
                        // full detected count.
                        algreturn = mService.processFaceBeautifierTmpFile(w, mSrcLineByte, h, FACE_BEAUTIFIER_OPTION,FACE_BEAUTIFIER_CLEANLVL, mFaceRes,facenum);
                        CameraGlobalTools.CameraLogd(TAG, "processFaceBeautifierTmpFile return" + algreturn);
                        break;
                    case 6:
                        algreturn = mService.processRedEyeRemoveTmpFile(w, mSrcLineByte, h);
                        CameraGlobalTools.CameraLogd(TAG, "processRedEyeRemoveTmpFile return" + algreturn);
                        break;
                    }

                    // Reached for any effect id; with ids other than 3 and 6 no service call is
                    // made, so the bytes read back are the ones just written. Null comes back if
                    // the read fails.
                    processData = getProcessResultFileByte();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return processData;
        }
    }
    
    /**
     * Saves the chosen effect on the full-size input into a new file. Message 518 is posted when
     * the save is handed to the service, and 519 when no usable name exists or the remote call
     * throws. The preview buffer is dropped first; each preview method converts a new bitmap
     * before using it.
     */
    public void saveEffects(int effect){
        int facenum = getFaceNum();
        int[] param = new int[50]; 
        CameraGlobalTools.CameraLogd(TAG,"saveEffects");

        mSrcImageByte = null;
        System.gc(); //force garbage collection
        
        if (effect == 2) { // Big Eye, re-calculate eye sizes and strength
            
            // Big-eye reuses the eye data of the last preview big-eye run, so that run must come
            // first.
            int change_face_count = makeBigEyeParam();           

            if(!MakeOutputFileName(effect)){
                mHandler.sendEmptyMessage(519);
            } else {
                mHandler.sendEmptyMessage(518);
                try{
                    // The count is twice the faces because save_eyeparm holds two five-int eye
                    // blocks per face.
                    mService.saveLiveEffect(mInputPath, mOutputPath, CameraGlobalType.filterID[effect], save_eyeparm, change_face_count*2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(519);
                }
            }
        } else {
            int[] FaceRectInfo = getFaceRes();
            int applied_face_index = 0;

            for(int fi = 0; fi < mFaceNum[0]; fi++){

                int FACE_TOP_INDEX = PARAM_INFO_BLOCK_NUM*fi;
                int FACE_BOTTOM_INDEX = PARAM_INFO_BLOCK_NUM*fi+1;
                int FACE_LEFT_INDEX = PARAM_INFO_BLOCK_NUM*fi+2;
                int FACE_RIGHT_INDEX = PARAM_INFO_BLOCK_NUM*fi+3;

                // calculation of mosaic etc..need to adjust center
                int radiusX = (FaceRectInfo[FACE_RIGHT_INDEX] - FaceRectInfo[FACE_LEFT_INDEX])/2;
                int radiusY = (FaceRectInfo[FACE_BOTTOM_INDEX] - FaceRectInfo[FACE_TOP_INDEX])/2;
                int centerx = (FaceRectInfo[FACE_LEFT_INDEX] + FaceRectInfo[FACE_RIGHT_INDEX])/2;
                int centery = (FaceRectInfo[FACE_TOP_INDEX] + FaceRectInfo[FACE_BOTTOM_INDEX])/2;
                
                // The centre and radii above are computed before this check, but only selected
                // faces reach the param array.
                if(mFlagEffect[fi] == false){ //allow faces not selected for this effect to be ignored
                    CameraGlobalTools.CameraLogd(TAG,"############# Flag is false to index:" + fi);
                    continue;
                }

                // Centre and radii are in preview coordinates and scaled here: with mScaleX 4.0 a
                // centre x of 200 and radius 100 become 800 and 400.
                radiusX = (int)(radiusX * mScaleX);
                radiusY = (int)(radiusY * mScaleY);
                centerx = (int)(centerx * mScaleX);
                centery = (int)(centery * mScaleY);

            
                switch(effect) {
                case 0:
                    param[applied_face_index * 5 + 0] = centerx;
                    param[applied_face_index * 5 + 1] = centery;
                    param[applied_face_index * 5 + 2] = radiusX;
                    param[applied_face_index * 5 + 3] = radiusY;
                    // Intensity comes from the scaled size: for effect 0 a scaled face 800 wide
                    // gives 800/300+1 = 3.
                    param[applied_face_index * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                    break;
                case 1: 
                    param[applied_face_index * 5 + 0] = centerx;
                    param[applied_face_index * 5 + 1] = centery;
                    param[applied_face_index * 5 + 2] = radiusX;
                    param[applied_face_index * 5 + 3] = radiusY;
                    param[applied_face_index * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                    break;
                    
                case 3:
                    // Effect 3 takes top, bottom, left, right with no fifth value, while effect 4
                    // below takes left, right, top, bottom plus an intensity.
                    param[applied_face_index * 5 + 0] = (int)(FaceRectInfo[FACE_TOP_INDEX] * mScaleY);
                    param[applied_face_index * 5 + 1] = (int) (FaceRectInfo[FACE_BOTTOM_INDEX] * mScaleY);
                    param[applied_face_index * 5 + 2] = (int) (FaceRectInfo[FACE_LEFT_INDEX] * mScaleX);
                    param[applied_face_index * 5 + 3] = (int) (FaceRectInfo[FACE_RIGHT_INDEX] * mScaleX);
                    break;
                    
                case 4: 
                    param[applied_face_index * 5 + 0] = (int) (FaceRectInfo[FACE_LEFT_INDEX] * mScaleX);
                    param[applied_face_index * 5 + 1] = (int) (FaceRectInfo[FACE_RIGHT_INDEX] * mScaleX);
                    param[applied_face_index * 5 + 2] = (int) (FaceRectInfo[FACE_TOP_INDEX] * mScaleY);
                    param[applied_face_index * 5 + 3] = (int) (FaceRectInfo[FACE_BOTTOM_INDEX] * mScaleY);
                    param[applied_face_index * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                    break;
                    
                case 5: 
                    param[applied_face_index * 5 + 0] = centerx;
                    param[applied_face_index * 5 + 1] = centery;
                    param[applied_face_index * 5 + 2] = radiusX;
                    param[applied_face_index * 5 + 3] = radiusY;
                    param[applied_face_index * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                    break;
                }
                // Counts only selected faces, so param is packed with no gaps for skipped faces.
                applied_face_index++;
                
            }
            CameraGlobalTools.CameraLogd(TAG,"############# saveEffects " + mInputPath + " applied_face_index:" + applied_face_index);
           
            if(!MakeOutputFileName(effect)){
                mHandler.sendEmptyMessage(519);
            } else {
                mHandler.sendEmptyMessage(518);
                
                try {
                    switch(effect) {
                    case 0: 
                    case 1:
                    case 4: 
                    case 5:                     
                        // The last argument is the number of packed faces, not the detected count.
                        mService.saveLiveEffect(mInputPath, mOutputPath, CameraGlobalType.filterID[effect], param, applied_face_index);
                        break;
                    case 3:
                        mService.saveFaceBeautifier(mInputPath, mOutputPath, FACE_BEAUTIFIER_OPTION, FACE_BEAUTIFIER_CLEANLVL, param, applied_face_index);
                        break;
                        
                    case 6:
                        // Red-eye removal gets no face data, only the two paths.
                        mService.saveRedEyeRemove(mInputPath, mOutputPath);
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(519);
                }
            }
        }
    }

    public String getOutputPath(){
        return mOutputPath;
    }
    
    /**
     * Inserts the effect's suffix before the extension: photo.jpg becomes photo, then the suffix,
     * then .jpg. Returns false when the input path has four characters or fewer or a non-empty
     * file already has the output name; an empty file of that name is deleted and true is
     * returned.
     */
    public boolean MakeOutputFileName(int effect){        
        String lowerName = mInputPath.toLowerCase();
        int pathlen = lowerName.length();
        
        if (pathlen <= 4) {
            mOutputPath = mInputPath;
            CameraGlobalTools.CameraLogd(TAG,"############# MakeOutputFileName Wrong Name");
            return false;
        } else {
            // The lower-cased copy has the same length and dot positions as the input, so the
            // index is valid for substring on mInputPath.
            int dotIndex = lowerName.lastIndexOf('.', pathlen);
            String prefix = mInputPath.substring(0, dotIndex);
            StringBuffer outputName = new StringBuffer(prefix);
            
            outputName.append( CameraGlobalType.SuffixFilter[effect] );
            String strExt = mInputPath.substring(dotIndex, pathlen); 
            outputName.append(strExt);

            mOutputPath = outputName.toString(); 
            CameraGlobalTools.CameraLogd(TAG,"############# MakeOutputFileName to " + mOutputPath + "/" + prefix + "/" +  strExt);
            File checkfile = new File(mOutputPath);
            if(checkfile != null && checkfile.exists()){
                if(checkfile.length() < 1){
                    checkfile.delete();                    
                    return true;
                }else{
                    return false;
                }
            }else{
                return true;
            }
        }
    }
    
    /**
     * Applies a preview effect using the detected boxes in bitmap coordinates, with no scaling.
     * Returns null when the pixel copy failed, no face was detected or every face is deselected;
     * if the remote call throws, the unprocessed pixels come back.
     */
    public byte[] processLiveEffect(Bitmap capturedImage, int width, int height, int effect){
        ConvertBmptoByte(capturedImage, width, height);
        if(mSrcImageByte == null) {
            CameraGlobalTools.CameraLogd(TAG,"processLiveEffect return null");
            return null;
        } else {
            int res;
            byte[] processData = mSrcImageByte.array();
            // Nine faces at five ints each; effect 32768 packs four per face instead.
            int[] param = new int[45]; 
            
            // Big-eye uses 15 ints per face; only the strengths (4 and 9) and the box and
            // orientation (10 to 14) are set here, leaving eye entries 0-3 and 5-8 at zero.
            int[] bigeyeparam = new int[MAX_SAVE_BIGEYEPARAM];
            int[] FaceRectInfo = getFaceRes();
            if (mFaceNum[0] <= 0) {
                return null;
            } else {
                int applied_face_idx = 0;

                if(effect == 32772){
                    for(int i=0;i<(MAX_SAVE_BIGEYEPARAM);++i){
                        bigeyeparam[i] = 0;
                    }
                }
                for(int i=0;i<45;++i)
                {
                    param[i] = 0;
                }

                for(int fi = 0; fi < mFaceNum[0]; fi++){

                    int FACE_TOP_INDEX = PARAM_INFO_BLOCK_NUM*fi;
                    int FACE_BOTTOM_INDEX = PARAM_INFO_BLOCK_NUM*fi+1;
                    int FACE_LEFT_INDEX = PARAM_INFO_BLOCK_NUM*fi+2;
                    int FACE_RIGHT_INDEX = PARAM_INFO_BLOCK_NUM*fi+3;
                    int FACE_ORI_INDEX = PARAM_INFO_BLOCK_NUM*fi+4;

                    // calculation of mosaic etc..need to adjust center
                    int radiusX = (FaceRectInfo[FACE_RIGHT_INDEX] - FaceRectInfo[FACE_LEFT_INDEX])/2;
                    int radiusY = (FaceRectInfo[FACE_BOTTOM_INDEX] - FaceRectInfo[FACE_TOP_INDEX])/2;
                    int centerx = (FaceRectInfo[FACE_LEFT_INDEX] + FaceRectInfo[FACE_RIGHT_INDEX])/2;
                    int centery = (FaceRectInfo[FACE_TOP_INDEX] + FaceRectInfo[FACE_BOTTOM_INDEX])/2;
                
                    if(mFlagEffect[fi] == false){ //allow faces not selected for this effect to be ignored
                        CameraGlobalTools.CameraLogd(TAG,"############# Flag is false to index:" + fi);
                        continue;
                    }
                    
                    switch(effect) {
                    case 32768: 
                        param[applied_face_idx*4+0] = centerx;
                        param[applied_face_idx*4+1] = centery;
                        // Radii are enlarged by half: a radius of 100 becomes 50 + 100 = 150.
                        param[applied_face_idx*4+2] = (int)(radiusX*0.5) + radiusX;
                        param[applied_face_idx*4+3] = (int)(radiusY*0.5) + radiusY;
                        break;            
                    case 32769: 
                        // Effect 32769 gets the raw box edges in left, right, top, bottom order
                        // rather than a centre and radii.
                        param[applied_face_idx * 5 + 0] = FaceRectInfo[FACE_LEFT_INDEX];
                        param[applied_face_idx*5 + 1] = FaceRectInfo[FACE_RIGHT_INDEX];
                        param[applied_face_idx*5 + 2] = FaceRectInfo[FACE_TOP_INDEX];
                        param[applied_face_idx*5 + 3] = FaceRectInfo[FACE_BOTTOM_INDEX];
                        param[applied_face_idx*5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                        break;
                    case 32770: 
                    case 32771: 
                        param[applied_face_idx * 5 + 0] = centerx;
                        param[applied_face_idx * 5 + 1] = centery;
                        param[applied_face_idx * 5 + 2] = radiusX;
                        param[applied_face_idx * 5 + 3] = radiusY;
                        param[applied_face_idx * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                        break;            
                    case 32772: 
                        bigeyeparam[applied_face_idx*15+4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                        bigeyeparam[applied_face_idx*15+9] = getIntensity(effect, radiusX * 2, radiusY * 2);
                        bigeyeparam[applied_face_idx*15+10] = FaceRectInfo[FACE_LEFT_INDEX];
                        bigeyeparam[applied_face_idx*15+11] = FaceRectInfo[FACE_RIGHT_INDEX];
                        bigeyeparam[applied_face_idx*15+12] = FaceRectInfo[FACE_TOP_INDEX];
                        bigeyeparam[applied_face_idx*15+13] = FaceRectInfo[FACE_BOTTOM_INDEX];
                        bigeyeparam[applied_face_idx*15+14] = FaceRectInfo[FACE_ORI_INDEX];
                        break;    
                    case 32773: 
                        param[applied_face_idx * 5 + 0] = centerx;
                        param[applied_face_idx * 5 + 1] = centery;
                        param[applied_face_idx * 5 + 2] = radiusX;
                        param[applied_face_idx * 5 + 3] = radiusY;
                        param[applied_face_idx * 5 + 4] = getIntensity(effect, radiusX * 2, radiusY * 2);
                        break;    
                    }
                    applied_face_idx++;
                }

                //check filtered face index
                if(applied_face_idx == 0){ //no faces found for applying effect. 
                    return null;
                }

                try {
                    if (effect == 32772) {
                        CameraGlobalTools.CameraLogd(TAG,"Bigeye: 0,1,4,9,10-15 " + bigeyeparam[0] +"/"  + bigeyeparam[1] +"/"  + bigeyeparam[4]+"/" + bigeyeparam[9] + "/" +
                                        bigeyeparam[10] +"/"  + bigeyeparam[11]+"/" + bigeyeparam[12] + "/" +
                                        bigeyeparam[13] +"/" + bigeyeparam[14]+"/" + bigeyeparam[15] + "/");
                    
                        res = mService.processLiveEffectTmpFile(width, mSrcLineByte, height, effect, bigeyeparam, applied_face_idx);
                        
                        // Taken after the call, so it holds the array as the service left it.
                        backup_eyeInfo = bigeyeparam.clone(); //copy bigeyeparams in case of save later
                        CameraGlobalTools.CameraLogd(TAG,"backup_eyeInfo: 0,1,4,9,10-15 " + backup_eyeInfo[0] +"/"  + backup_eyeInfo[1] +"/"  + backup_eyeInfo[4]+"/" + backup_eyeInfo[9] + "/" +
                                        backup_eyeInfo[10] +"/"  + backup_eyeInfo[11]+"/" + backup_eyeInfo[12] + "/" +
                                        backup_eyeInfo[13] +"/" + backup_eyeInfo[14]+"/" + backup_eyeInfo[15] + "/");                    
                    } else {
                        res = mService.processLiveEffectTmpFile(width, mSrcLineByte, height, effect, param, applied_face_idx);
                    }
                    CameraGlobalTools.CameraLogd(TAG, "processLiveEffect res:" + res);
                    processData = getProcessResultFileByte();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return processData;
        }        
    }

    /**
     * Opens the temp file read-write and writes the whole array from offset 0; a failure to open
     * or write sets mSrcImageByte to null, which callers treat as a failed conversion.
     */
    private void makeResultFileByte(byte[] data){
        File file = new File(mServiceTmpFile);
        RandomAccessFile tmpFile;
        try {
            tmpFile = new RandomAccessFile(file, "rw");
            try {
                tmpFile.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
                mSrcImageByte = null;
            }

            try {
                tmpFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            mSrcImageByte = null;
        }
    }

    /**
     * Reads the result into the backing array of mSrcImageByte, so the returned array is the input
     * pixels overwritten in place. invalidTmpFileName comes first; if it throws, null is returned
     * and the file is not read, and a failed open or read also yields null.
     */
    private byte[] getProcessResultFileByte(){
        byte[] outData = mSrcImageByte.array(); 
        try {
            mService.invalidTmpFileName();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

        File file = new File(mServiceTmpFile);
        RandomAccessFile resultFile;
        try {
            resultFile = new RandomAccessFile(file, "r");
            try {
                resultFile.read(outData);
            } catch (IOException e) {
                e.printStackTrace();
                outData = null;
            }

            try {
                resultFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            outData = null;
        }

        return  outData;
    }

    /**
     * Turns the 15-int preview big-eye blocks into 10-int save blocks for the selected faces:
     * positions are scaled to full size, radii by half the scale, and strength is recomputed from
     * the scaled face height. Example: mScaleY 4.0 and a face 150 high give 600/300+1 = 3.
     */
    private int makeBigEyeParam() {
        int faceNum = getFaceNum();
        int applied_face_count = 0;
        int[] FaceRectInfo = getFaceRes();

        for(int face = 0; face < faceNum; face++){            
            if(mFlagEffect[face] == false){ //allow faces not selected for bigeye to be skipped
                CameraGlobalTools.CameraLogd(TAG,"BigEye: Not applied index:" + face);
                continue;
            }
            // backup_eyeInfo is indexed by the packed count, matching how processLiveEffect packed
            // it, while the face box uses the detected face number.
            save_eyeparm[applied_face_count*10] =  (int) ((backup_eyeInfo[applied_face_count*15]) * mScaleX);
            save_eyeparm[applied_face_count*10+1] = (int) ((backup_eyeInfo[applied_face_count*15+1]) * mScaleY);
            save_eyeparm[applied_face_count*10+2] = (int) ((backup_eyeInfo[applied_face_count*15+2])* mScaleX/2);
            save_eyeparm[applied_face_count*10+3] = (int) ((backup_eyeInfo[applied_face_count*15+3])* mScaleY/2);
            save_eyeparm[applied_face_count*10+4] = (int)(((FaceRectInfo[face*5+1]-FaceRectInfo[face*5]) * mScaleY)/300) + 1;
            
            save_eyeparm[applied_face_count*10+5] =  (int) ((backup_eyeInfo[applied_face_count*15+5]) * mScaleX);
            save_eyeparm[applied_face_count*10+6] = (int) ((backup_eyeInfo[applied_face_count*15+6]) * mScaleY);
            save_eyeparm[applied_face_count*10+7] = (int) ((backup_eyeInfo[applied_face_count*15+7])* mScaleX/2);
            save_eyeparm[applied_face_count*10+8] = (int) ((backup_eyeInfo[applied_face_count*15+8])* mScaleY/2);
            save_eyeparm[applied_face_count*10+9] = (int)(((FaceRectInfo[face*5+1]-FaceRectInfo[face*5]) * mScaleY)/300) + 1;
            
            applied_face_count++;
        }
        return applied_face_count;  
    }
    
    public int checkRemainFilteredFace() { //return number of remaining selected face(s)
        int i;
        int max_candidate = 0;
        // Only the first mFaceNum[0] flags count, so slots beyond the current detections are
        // ignored.
        for(i=0;i<mFaceNum[0];i++){
            if(mFlagEffect[i] == true) {
                max_candidate ++;
            }
        }
        return max_candidate;
    }

    /**
     * Toggles every face box containing the tap point, given in the same space as the boxes, and
     * reruns the live effect. Message 511 is posted before reprocessing when a face was hit, 510
     * with a null result otherwise; with overlapping boxes each hit one is toggled and mSelectFace
     * ends at the last.
     */
    public byte[] moveFaceEffect(int in_x, int in_y, Bitmap srcImg, int w, int h, int filterID) {
        int i;
        
        boolean foundFace = false;
        checkRemainFilteredFace();
        
        // mFaceRect must hold a Rect for every index below the face count, so processFaceDetect
        // has to run first.
        for(i=0;i<mFaceNum[0];i++){
            if(mFaceRect[i].contains(in_x,in_y)){
                foundFace = true;
                mSelectFace = i;
                CameraGlobalTools.CameraLogd(TAG,"moveFaceEffect idx:" + mSelectFace + " x,y:" + in_x +"/" + in_y);
                fillSelectedFlag(i);
            }
        }
        
        if(foundFace == true){
                mHandler.sendEmptyMessage(511);
                return processLiveEffect(srcImg,w,h,filterID);

        }else{
            mHandler.sendEmptyMessage(510);
            return null;
        }      
    }

    public int getSelectedFaceOrientation() {
        // Reads the fifth value of the selected face's block; face 0 is used until a face is
        // tapped.
        return mFaceRes[PARAM_INFO_BLOCK_NUM*mSelectFace+4];
    }

    /**
     * Picks a strength from the larger face side H or the larger image side. A 240 by 320 face
     * gives H 320, so effects 0, 2, 32770 and 32772 get 320/300+1 = 2 and effects 4 and 32769 get
     * 320/15 = 21; effects 5 and 32773 on a 3264 by 2448 image get 32. Ids without a case, such as
     * 3 or 32768, get 0.
     */
    public int getIntensity(int effectID, int faceW, int faceH){

        int intensity = 0;
        int H = Math.max(faceW, faceH);
        int img_h = Math.max(mRealWidth, mRealHeight);
        
        switch(effectID){

        case 0: 
        case 32770: 
            intensity = H/300 + 1;
            break;            
        case 1:
        case 32771:
            intensity = 1;
            break;            
        case 2:
        case 32772:
            intensity = H/300 + 1;
            break;            
        case 4: 
        case 32769: 
            intensity = H/15;
            break;            
        case 5: 
        case 32773: 
            intensity = img_h/100;
            break;            
        }   
        return intensity;
    }

    private void InitFaceEffectValue(){
        int i = 0;
        // Every slot is reset, including those beyond the current face count, so a new image
        // starts with all faces selected.
        for(i=0; i < MAX_FACE_DETECT_NUM; i++){
            mFlagEffect[i] = true; //all true                
        }
    }
    
    /*
     * if flag is false, not effect
     * if flag is true, applied
     * toggles the flag of the given face.
     */
    private void fillSelectedFlag(int faceindex) {
        boolean old_value = mFlagEffect[faceindex];

        mFlagEffect[faceindex] = !old_value;
    }
}
