/*
 * Static helpers shared by the camera screens: they launch a gallery, format times and file names,
 * convert between resolution names and "WxH" strings, pick a preview size, estimate how many
 * seconds of video or how many pictures still fit in storage, and map mode, scene and flash values
 * to drawable ids. The storage estimators call hasStorage first, then read StatFs for the chosen
 * volume; they return a count, or NO_STORAGE_ERROR or CANNOT_STAT_ERROR. Several helpers read the
 * CommonCamSetting singleton for app mode, zoom and bitrates. Flags in CameraGlobalType
 * (cameraDebug, camPremium, OPENGL_ON) select branches. The class keeps two pieces of static
 * state: sResolutionMap, built once by the static block, and sStorageState, written by
 * setStorageState and read by currentStorageState.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera.Size;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.VideoEncoder;
import android.os.Environment;
import android.os.Handler;
import android.os.MotoEnvironment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.motorola.Camera.CamSetting.CommonCamSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class CameraGlobalTools {

    public static final String TAG = "MotoCameraGlobalTools";
    /**
     * Largest gap allowed between a size's width/height ratio and the target ratio in the first
     * pass of getOptimalPreviewSize. For a target of 1.333, a ratio of 1.37 passes and 1.5 is
     * skipped.
     */
    public static final double ASPECT_TOLERANCE = 0.05;
    /**
     * This name is a key in sResolutionMap, so converting it yields "1280x960".
     */
    public static final String DEFAULT_RESOLUTION = "OneMP";

    public static final String KPILOGGER_APPNAME = "CAM";
    public static final String KPILOGGER_CAM_STARTUP = "STP";
    public static final String KPILOGGER_CAM_SHOT2SHOT = "S2S";
    public static final String KPILOGGER_CAM_RESOLUTION = "RES";

    /**
     * Storage state codes stored through setStorageState. MEMORY_FULL is 0, the same value
     * calcVideoTimeRemaining returns when free space is below its reserve.
     */
    public static final int SWITCH_TO_INTERNAL = 1;
    public static final int SWITCH_TO_EXTERNAL = 2;

    public static final int MEMORY_FULL = 0;

    public static final int UNKNOWN = 3;

    /**
     * Negative return codes of the storage estimators, below any real count, so a result under
     * zero is an error and not a count.
     */
    public static final int NO_STORAGE_ERROR = -1;
    public static final int CANNOT_STAT_ERROR = -2;
    public static final int NO_ERROR = 4;
    /**
     * Starts as UNKNOWN and changes only through setStorageState; there is no locking around reads
     * or writes.
     */
    private static int sStorageState = UNKNOWN;
    /**
     * Holds both directions of each pairing, names to "WxH" strings and "WxH" strings back to
     * names, so a single get serves either conversion. It is filled once by the static block
     * below, which runs after this initializer.
     */
    private static HashMap<String,String> sResolutionMap = new HashMap<String,String>();

    /**
     * Only whether the package lookup succeeds matters: success means the package is installed and
     * NameNotFoundException means it is not. The returned package info is discarded, so the
     * GET_SERVICES flag does not affect the result.
     */
    public static boolean isCGAvailable(Activity activity) {
        boolean result = false;
        try {
            activity.getPackageManager().getPackageInfo("com.motorola.blurgallery", PackageManager.GET_SERVICES);
            result = true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            result = false;
        }
        return result;
    }
    
    public static boolean launchGallery(Activity activity) {
       // A null activity returns false before any package lookup or intent is built.
       if (activity == null) return false;

        boolean resultFlag = false;
        Intent result = new Intent();
        // An installed gallery gets an explicit browse intent: the external images URI as data,
        // CLEAR_TOP, and a custom action. Otherwise the other gallery component is targeted with
        // three extras and no data or action.
        if(isCGAvailable(activity)) {
            result.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            result.setAction("BROWSE_IMAGE_EXTERNAL_LAUNCH");
            result.setClassName("com.motorola.blurgallery", "com.motorola.cgallery.BrowseImages");
        } else {
            result.putExtra("TYPE", 0);
            result.putExtra("GalleryMode", true);
            result.putExtra("LaunchMode", "camera");
            result.setClassName("com.motorola.gallery", "com.motorola.gallery.ExternalViewImage");
        }

        // Only ActivityNotFoundException is turned into false; any other exception from
        // startActivity reaches the caller.
        try {
            activity.startActivity(result);
            resultFlag = true;
        } catch (ActivityNotFoundException ex) {
            resultFlag = false;
        }
        return resultFlag;
    }

    /** Copies the whole stream, however few bytes each read returns. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed or flushed here, so the caller keeps ownership of both. Empty
        // input writes nothing.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Splits nonnegative seconds into hours, minutes and seconds and zero-pads each part to at
     * least two digits. For example, 3725 gives 1 h, 2 min, 5 s, so "01:02:05". Hours are never
     * capped, so 360000 gives "100:00:00". Negative input skips the split and returns the plain
     * number, such as "-5".
     */
    public static String format2Time(final long secondTime) {
        long hour;
        long min;
        long sec;
        String result;

        if (secondTime >= 0) {
                hour = secondTime / 3600;
                min = (secondTime - hour * 3600) / 60;
                sec = secondTime - hour * 3600 - min * 60;

                String hStr, mStr, sStr;

                sStr = Long.toString(sec);
                if (sStr.length() < 2) {
                    sStr = "0" + sStr;
                }

                mStr = Long.toString(min);
                if (mStr.length() < 2) {
                    mStr = "0" + mStr;
                }

                hStr = Long.toString(hour);
                if (hStr.length() < 2) {
                    hStr = "0" + hStr;
                }

                result = hStr + ":" + mStr + ":" + sStr;
        } else {
            result = Long.toString(secondTime);
        }

        return result;
    }

    /**
     * The flag picks the default external storage or the alternate external storage. The result is
     * true only when the state string equals MEDIA_MOUNTED, so a read-only mount, an unmounted
     * volume or a null state all give false.
     */
    public static boolean hasStorage(boolean useDefaultStorage) {
        String state;
        if(useDefaultStorage) {
            state = Environment.getExternalStorageState();
        } else {
            state = MotoEnvironment.getExternalAltStorageState();
        }

        boolean ret = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            ret = true;
        }
        return ret;
    }

    static{
        // Each pairing is entered twice, once per direction. Adding a resolution needs both
        // entries, or the lookup in the missing direction returns null.
        sResolutionMap.put("EightMP", "3264x2448");
        sResolutionMap.put("EightMPW", "3264x1840");
        sResolutionMap.put("FiveMP", "2592x1936");
        sResolutionMap.put("FiveMPW", "2592x1456");
        sResolutionMap.put("ThreeMP", "2048x1536");
        sResolutionMap.put("TwoMP", "1600x1200");
        sResolutionMap.put("OneMP", "1280x960");
        sResolutionMap.put("1080p", "1920x1080");
        sResolutionMap.put("720p", "1280x720");
        sResolutionMap.put("NTSC_D1", "720x480");
        sResolutionMap.put("VGA", "640x480");
        sResolutionMap.put("CIF", "352x288");
        sResolutionMap.put("QVGA", "320x240");
        sResolutionMap.put("QCIF", "176x144");
        sResolutionMap.put("3264x2448","EightMP");
        sResolutionMap.put("3264x1840", "EightMPW");
        sResolutionMap.put("2592x1936","FiveMP");
        sResolutionMap.put("2592x1456", "FiveMPW");
        sResolutionMap.put("2048x1536","ThreeMP");
        sResolutionMap.put("1600x1200","TwoMP");
        sResolutionMap.put("1280x960","OneMP");
        sResolutionMap.put("1920x1080","1080p");
        sResolutionMap.put("1280x720","720p");
        sResolutionMap.put("720x480","NTSC_D1");
        sResolutionMap.put("640x480","VGA");
        sResolutionMap.put("352x288","CIF");
        sResolutionMap.put("320x240","QVGA");
        sResolutionMap.put("176x144","QCIF");
    }
    
    /**
     * Tries a direct map lookup first; the dimension fallback below runs only for a "WxH" string
     * the map lacks. A null input makes get return null and skips the contains check, so null is
     * returned.
     */
    public static String convertInternalResolutionToDimensions(String testVals){
    	
    	String returnValue=sResolutionMap.get(testVals);
    	
    	//If conversion fails, we try to identify using closest matching the dimension
    	Boolean dimension;
    	// Only text containing "x" is parsed. A name such as "OneMP" is resolved by the map, and
    	// any name missing from the map returns null without parsing.
    	if(testVals !=null && testVals.contains("x")){
    		dimension=true;
    	}else{
    		dimension=false;
    	}
    	Log.d(TAG, "Val"+dimension);
    	if(dimension && returnValue==null){
    		Log.d(TAG, "converting dimension to string");
    		// Only the first two parts are used, and a part that is not an integer makes parseInt
    		// throw NumberFormatException to the caller. Nearby heights map to the listed names:
    		// "3264x1836" gives "EightMPW" and "2592x1944" gives "FiveMP"; any other unlisted size
    		// stays null.
    		String[] val=testVals.split("x");
    		int w=Integer.parseInt(val[0]);
    		int h=Integer.parseInt(val[1]);
    		if(w==3264 && (h==1840 || h==1836))returnValue="EightMPW";
    		if(w==2592 && (h==1456 || h==1458))returnValue="FiveMPW";
    		if(w==2592 && (h==1936 || h==1944))returnValue="FiveMP";
    	}
    	
    	return returnValue;
    	
    }
    	
    // Pick the preview size closest to the display height, preferring the target aspect ratio.
    public static Size getOptimalPreviewSize(List<Size> sizes, double targetRatio, int dispWidth, int dispHeight) {
        Log.d(TAG,"target ratio"+ targetRatio + "width height "+dispWidth +dispHeight );
    	if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // The shorter display side is the target, so the same size is chosen in portrait or
        // landscape. If that side is zero or negative, dispHeight is used instead. For example, a
        // display of 854x480 targets height 480.
        int targetHeight = Math.min(dispHeight, dispWidth);
        if (targetHeight <= 0) {
            targetHeight = dispHeight;
        }

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
        	   // The first pass keeps only sizes within ASPECT_TOLERANCE of the target ratio and
        	   // picks the one with the smallest height gap; the strict less-than keeps the
        	   // earliest of equal gaps. For example, with target 1.667 and height 480, 640x480
        	   // (1.333) is skipped and 800x480 (gap 0) beats 1280x720 (gap 240).
        	   double ratio = (double) size.width / size.height;
        	   Log.d(TAG,"ratio "+ratio );
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            if (CameraGlobalType.cameraDebug) Log.d(TAG, "No preview size match the aspect ratio");
            // The gap is reset so the second pass, which ignores the ratio, starts fresh; it picks
            // the closest height from the whole list.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (CameraGlobalType.cameraDebug) Log.d(TAG, String.format("Optimal preview size is %sx%s", optimalSize.width, optimalSize.height));

        return optimalSize;
    }

    public static int calcVideoTimeRemaining(boolean useDefaultStorage) {   

        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG,"calcVideoTimeRemaining  InternalSD "+useDefaultStorage);
        }

        // Return codes: CANNOT_STAT_ERROR when the stat or the calculation throws,
        // NO_STORAGE_ERROR when the chosen storage is not mounted, 0 when free space is below the
        // reserve, otherwise whole seconds left.
        int remaining = CANNOT_STAT_ERROR;
        try {       
            // The mount check comes first, so an unmounted volume gives NO_STORAGE_ERROR without
            // building a StatFs.
            if(CameraGlobalTools.hasStorage(useDefaultStorage) == true) {
                StatFs stat;
                if (useDefaultStorage == true) {
                    stat = new StatFs(Environment.getExternalStorageDirectory().toString());
                } else {
                    stat = new StatFs(MotoEnvironment.getExternalAltStorageDirectory().toString());
                }

                long availBlocks = stat.getAvailableBlocks();
		  long blockSize = stat.getBlockSize();
		  // Both operands are long, so the product of block count and block size holds on large
		  // volumes without int overflow.
		  long availSpace = availBlocks*blockSize;
		  long RESERVE_SPACE = 100*1024*1024; // Reserve 100MB

                if (availSpace < RESERVE_SPACE) {
					// Returns at once with 0, the same value as MEMORY_FULL, and skips the bitrate
					// read.
					return 0;
                } else {

	                // Both bitrates are read while holding the settings instance's monitor. This
	                // orders them only against other code that synchronizes on the same instance.
	                synchronized (CommonCamSetting.getInstance()) {
	                    int videoBitrate = CommonCamSetting.getInstance().getVideoBitrate();
	                    int audioBitrate = CommonCamSetting.getInstance().getAudioBitrate();
	                    videoBitrate += audioBitrate; 
						// Bitrates are in bits per second, so shifting right by 3 gives bytes per
						// second and the result is seconds of recording. For example, 200 MB free
						// leaves 104857600 bytes above the reserve; at 2024000 bits/s (253000
						// bytes/s) that gives 414 seconds. A combined bitrate below 8 makes the
						// divisor zero; the ArithmeticException is caught below and
						// CANNOT_STAT_ERROR is returned.
						remaining = (int)((availSpace - RESERVE_SPACE)/(videoBitrate>>3));
	                }
				} 
            } else {
                remaining = NO_STORAGE_ERROR;
            }
        } catch (Exception es) {
            remaining = CANNOT_STAT_ERROR;
        }

        return remaining;
    }

    /**
     * The result is in bits per second. Premium devices choose the video rate by encoder and
     * width, then add an audio rate. For example, H264 at width 640 with AMR_WB gives 2000000 +
     * 24000 = 2024000, and AMR_NB would add 12800 instead. An unlisted encoder, or a width under
     * 320, keeps 210000 before audio is added.
     */
    public static int getVideoBitrate(int videoWidth) {
        int result = 210000;

        if(CameraGlobalType.camPremium == true) {
            switch (CameraGlobalType.getVideoEncoder()) {
                case VideoEncoder.H263: 
                case VideoEncoder.MPEG_4_SP:
                    if (videoWidth >= 480) {
                        result = 420000;
                    } else if (videoWidth >= 352) {
                        result = 320000;
                    } else if (videoWidth >= 320) {
                        result = 320000;
                    }
                    break;

                case VideoEncoder.H264: 
                    if (videoWidth >= 480) {
                        result = 2000000;
                    } else if (videoWidth >= 352) {
                        result = 360000;
                    } else if (videoWidth >= 320) {
                        result = 320000;
                    }
                    break;

                default : // Do nothing
                    break;

            }

            switch(CameraGlobalType.getAudioEncoder()) {
                case AudioEncoder.AMR_NB:
                    result += 12*1024+512;
                    break;
                case AudioEncoder.AMR_WB:
                    result += 24000;
                    break;
                default : // Do nothing
                    break;
            }
        } else {

            // Non-premium devices ignore both encoders and add no audio rate: 352 and wider gives
            // 320000, 320 to 351 gives 280000, and anything narrower gives 200000.
            if (videoWidth >= 352) {
                result = 320000;
            } else if (videoWidth >= 320) {
                result = 280000;
            } else {
                result = 200000;
            }
        }

        return result;
    }

    /**
     * resolution must be non-null, because equals is called before the try block, so a
     * NullPointerException reaches the caller.
     */
    public static int calculatePicturesRemaining(String resolution, boolean useDefaultStorage) {

        if (CameraGlobalType.cameraDebug) {
            Log.v(TAG, "res:" + resolution);
        }

        // Divisor factor chosen by resolution name, where the wide and standard variants share a
        // factor. Any other name, including "OneMP", keeps 1.
        float resb = 1;
        if (resolution.equals("EightMPW")) {
            resb = 8;
        } else if (resolution.equals("EightMP")) {
            resb = 8;
        } else if (resolution.equals("FiveMPW")) {
            resb = 5;
        } else if (resolution.equals("FiveMP")) {
            resb = 5;
        } else if (resolution.equals("ThreeMP")) {
            resb = 3;
        } else if (resolution.equals("TwoMP")) {
            resb = 2;
        }

        int remaining = CANNOT_STAT_ERROR;
        try {       

            if(CameraGlobalTools.hasStorage(useDefaultStorage) == true) {
                StatFs stat;
                if (useDefaultStorage == true) {
                    stat = new StatFs(Environment.getExternalStorageDirectory().toString());
                } else {
                    stat = new StatFs(MotoEnvironment.getExternalAltStorageDirectory().toString());

                }

                float ipict, temp;

                if(CameraGlobalType.camPremium == true) {
                    // The float cast on the first operand makes the whole expression float, so
                    // large volumes do not overflow. For example, 1073741824 free bytes at FiveMP
                    // divided by 1385000 gives 775.3, so 775.
                    temp = (float)stat.getAvailableBlocks() * stat.getBlockSize() /  (277*1000*(resb/1.0f));
                    ipict=temp;

                } else {
                    // The divisor is 153600 times resb divided by zoom+1, so a higher zoom gives
                    // more pictures. For example, TwoMP at zoom 1 divides by 153600, and
                    // 1073741824 bytes give about 6990. At zoom 0 the divisor is 307200, giving
                    // about 3495.
                    temp = (float)stat.getAvailableBlocks() * stat.getBlockSize() / (150*1024 * resb / (CommonCamSetting.getInstance().getZoomNum() + 1));
                    ipict=temp;
                }

                // The cast truncates toward zero, so any fraction of a picture is dropped.
                remaining=(int)ipict;

                if (CameraGlobalType.cameraDebug) {
                    Log.d(TAG,"resolution : " + Float.toString(resb));
                    Log.d(TAG,"remaining : " + Integer.toString(remaining));
                }
            } else {
                remaining = NO_STORAGE_ERROR;
            }
        } catch (Exception es) {
            remaining = CANNOT_STAT_ERROR;
        }

        return remaining;
    }

    public static void setStorageState(int storageState) {
        // The value is stored as given with no range check against the state codes above.
        sStorageState = storageState;
    }

    public static int currentStorageState() {
        return sStorageState;
    }

    /**
     * Uses the total block count of the default storage, not the free blocks, so the result is the
     * capacity in pictures. Any failure, such as unmounted storage making StatFs throw, returns
     * CANNOT_STAT_ERROR.
     */
    public static int calculatePicturesAll() {

        int remaining = CANNOT_STAT_ERROR;

        try {       
            StatFs stat;
            stat = new StatFs(Environment.getExternalStorageDirectory().toString());

            float ipict, temp, blocksize;
            temp = stat.getBlockCount();
            blocksize=stat.getBlockSize();
            temp=temp*blocksize;
            // For example, 8589934592 total bytes divided by 400000 gives 21474.8, stored as
            // 21474.
            ipict= temp / (400*1000);
            remaining=(int)ipict;

        }  
        catch (Exception es) {   
            remaining = CANNOT_STAT_ERROR;
        }    

        return remaining;
    }

    /**
     * Returns 0 when the chosen volume is not mounted or the query returns a null cursor;
     * otherwise returns the number of matching rows.
     */
    public static int getImageCount(Context aContext, final boolean useDefaultStorage) {

        int count = 0;
        if (CameraGlobalTools.hasStorage(useDefaultStorage) == true) {

            // Only the row count of the cursor is used, so the contents of this projection do not
            // change the result as long as the query succeeds.
            final String[] IMAGE_COLUMNS = new String[] {
                    MediaStore.Images.ImageColumns.BUCKET_ID, "\"" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "\""
            };

            File storageRoot = useDefaultStorage ? Environment.getExternalStorageDirectory()
                    : MotoEnvironment.getExternalAltStorageDirectory();
            File countFile = new File(storageRoot.toString() + "/dcim/Camera");

            String bucketID = countFile.toString().toLowerCase();

            final String selection;
            // The selection compares BUCKET_ID with the hash of the lower-cased path of
            // "/dcim/camera" under the chosen storage root. Changing the path or its case changes
            // the hash and so which rows are counted.
            selection = "BUCKET_ID = " + bucketID.hashCode();

            Cursor curCount = aContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, selection, null, null);

            // The cursor is closed right after the count is read.
            if (curCount != null) {
                count = curCount.getCount();
                curCount.close();
            }
        }
        return count;

    }

    public static void resetScreenTimeout(Handler handler) {
        // Removing any pending message first leaves exactly one queued, so each call moves the
        // deadline to SCREEN_DELAY from now. The handler must be non-null.
        handler.removeMessages(CameraGlobalType.CLEAR_SCREEN_DELAY);
        // Re-send screen timeout
        handler.sendEmptyMessageDelayed(CameraGlobalType.CLEAR_SCREEN_DELAY, CameraGlobalType.SCREEN_DELAY);
    }

    public static void resetCameraTimeout(Handler handler) {
        // Removing the pending message first means repeated calls keep a single timeout, which
        // fires INACTIVITY_TIMEOUT_THRESHOLD after the latest call.
        handler.removeMessages(CameraGlobalType.INACTIVITY_TIMEOUT);
        // Re-set the inactivity timeout
        handler.sendEmptyMessageDelayed(CameraGlobalType.INACTIVITY_TIMEOUT, CameraGlobalType.INACTIVITY_TIMEOUT_THRESHOLD);
    }

    /**
     * Returns 2 outside app mode 0 and for any scene not listed; the landscape, action and sunset
     * scenes give 0, and the night portrait scene gives 1.
     */
    public static int isFlashAdjustable(int sceneMode) {
        int result = 2;

        if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

            if (sceneMode == CameraGlobalType.SCENEMODE_LANDSCAPE || sceneMode == CameraGlobalType.SCENEMODE_ACTION
                    || sceneMode == CameraGlobalType.SCENEMODE_SUNSET) {
                result = 0;
            } else if (sceneMode == CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT) {
                result = 1;
            }
        }

        return result;
    }

    public static String createName(long dateTaken) {
        // The suffix is the milliseconds within the second and is not zero-padded: 5 ms gives "_5"
        // and 123 ms gives "_123". Two names taken within the same second differ only in this
        // suffix.
        return DateFormat.format("yyyy-MM-dd_kk-mm-ss", dateTaken).toString() + "_" + (dateTaken%1000);
    }

    public static int getDownsizeByZoom() {
        int zoom = CommonCamSetting.getInstance().getZoomNum();
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "zoom value " + zoom);
        // Squares zoom+1, so zoom 0 gives 1 and zoom 2 gives 9.
        return (zoom+1)*(zoom+1);
    }

    public static boolean compareFloat(float a, float b) {
        // Float.MIN_VALUE is the smallest positive subnormal, so this is true only for equal
        // values or values one such step apart, and 0.0f and -0.0f compare equal. NaN on either
        // side gives false.
        if (java.lang.Math.abs(a-b) <= Float.MIN_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * App mode 0 maps all eight photo modes, keeping the single-shot icon for any other value. Any
     * other app mode maps only MMS, fast and slow motion, and uses the video icon for the rest.
     */
    public static int getStatusModeResource(int cameraMode) {
        int resId = R.drawable.ic_menu_stat_single_shot;
        if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {
            switch(cameraMode) {
            case CameraGlobalType.CAM_MODE_SINGLE_SHOT:
                resId = R.drawable.ic_menu_stat_single_shot;
                break;

            case CameraGlobalType.CAM_MODE_PANORAMA:
                resId = R.drawable.ic_menu_stat_panaramic;
                break;

            case CameraGlobalType.CAM_MODE_MULTI_SHOT:
                resId = R.drawable.ic_menu_stat_multi;
                break;

            case CameraGlobalType.CAM_MODE_SELF_SHOT:
                resId = R.drawable.ic_menu_stat_portrait;
                break;

            case CameraGlobalType.CAM_MODE_FACE_TRACK:
                resId = R.drawable.ic_menu_stat_slow;
                break;

            case CameraGlobalType.CAM_MODE_MMS:
                resId = R.drawable.ic_menu_stat_video_mms;
                break;

            case CameraGlobalType.CAM_MODE_FAST_MOTION:
                resId = R.drawable.ic_menu_stat_fast;
                break;

            case CameraGlobalType.CAM_MODE_SLOW_MOTION:
                resId = R.drawable.ic_menu_stat_slow;
                break;
            }
        } else {
            switch(cameraMode) {
            case CameraGlobalType.CAM_MODE_MMS:
                resId = R.drawable.ic_menu_stat_video_mms;
                break;
            case CameraGlobalType.CAM_MODE_FAST_MOTION:
                resId = R.drawable.ic_menu_stat_fast;
                break;
            case CameraGlobalType.CAM_MODE_SLOW_MOTION:
                resId = R.drawable.ic_menu_stat_slow;
                break;
            default:
                resId = R.drawable.ic_menu_stat_video;
                break;

            }
        }

        return resId;
    }

    /**
     * Three tables are used: photo scenes in app mode 0, audio scenes when they are supported, and
     * otherwise the two video scenes. Unmatched values fall back to the auto icon, or to the
     * everyday icon in the audio table.
     */
    public static int getMenuScenesResouce(int sceneMode) {

        int resId = R.drawable.ic_menu_cam_auto;
        if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

            switch(sceneMode) {
            case CameraGlobalType.SCENEMODE_AUTO:
                resId = R.drawable.ic_menu_cam_auto;
                break;

            case CameraGlobalType.SCENEMODE_PORTRAIT:
                resId = R.drawable.ic_menu_cam_portrait;
                break;

            case CameraGlobalType.SCENEMODE_LANDSCAPE:
                resId = R.drawable.ic_menu_cam_landscape;
                break;

            case CameraGlobalType.SCENEMODE_ACTION:
                resId = R.drawable.ic_menu_cam_action;
                break;

            case CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT:
                resId = R.drawable.ic_menu_cam_night;
                break;

            case CameraGlobalType.SCENEMODE_SUNSET:
                resId = R.drawable.ic_menu_cam_sunset;
                break;

            case CameraGlobalType.SCENEMODE_MACRO:
                resId = R.drawable.ic_menu_cam_macro;
                break;

            case CameraGlobalType.SCENEMODE_STEADY:
                resId = R.drawable.ic_menu_cam_steady;
                break;

            default:
                resId = R.drawable.ic_menu_cam_auto;
                break;
            }
        } else {
            if(CommonCamSetting.getInstance().isAudioScenesSupported()) {
                switch(sceneMode) {
                case CameraGlobalType.SCENEMODE_EVERYDAY_VAS:
                    resId = R.drawable.ic_menu_cam_everyday;
                    break;
                case CameraGlobalType.SCENEMODE_OUTDOORS_VAS:
                    resId = R.drawable.ic_menu_cam_outdoors;
                    break;
                case CameraGlobalType.SCENEMODE_CONCERT_VAS:
                    resId = R.drawable.ic_menu_cam_concert;
                    break;
                case CameraGlobalType.SCENEMODE_NARRATIVE_VAS:
                    resId = R.drawable.ic_menu_cam_narrative;
                    break;
                case CameraGlobalType.SCENEMODE_SUBJECT_VAS:
                    resId = R.drawable.ic_menu_cam_subject;
                    break;
                default:
                    resId = R.drawable.ic_menu_cam_everyday;
                    break;
                }
            }
            else {
                switch(sceneMode){
                case CameraGlobalType.SCENEMODE_AUTO_V:
                    resId = R.drawable.ic_menu_cam_auto;
                    break;
                case CameraGlobalType.SCENEMODE_NIGHT_V:
                    resId = R.drawable.ic_menu_cam_night;
                    break;
                default:
                    resId = R.drawable.ic_menu_cam_auto;
                    break;
                }
            }
        }
        return resId;
    }

    public static int getCenterScenesResouce(int sceneMode) {

        int resId = R.drawable.ic_menu_center_auto;

        // OPENGL_ON selects the _gl drawables; either way the same three-way split by app mode and
        // audio-scene support follows.
        if(CameraGlobalType.OPENGL_ON) {
            if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

                switch(sceneMode) {
                case CameraGlobalType.SCENEMODE_AUTO:
                    resId = R.drawable.ic_menu_center_auto_gl;
                    break;
                case CameraGlobalType.SCENEMODE_PORTRAIT:
                    resId = R.drawable.ic_menu_center_portrait_gl;
                    break;
                case CameraGlobalType.SCENEMODE_LANDSCAPE:
                    resId = R.drawable.ic_menu_center_landscape_gl;
                    break;
                case CameraGlobalType.SCENEMODE_ACTION:
                    resId = R.drawable.ic_menu_center_action_gl;
                    break;
                case CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT:
                    resId = R.drawable.ic_menu_center_night_gl;
                    break;
                case CameraGlobalType.SCENEMODE_SUNSET:
                    resId = R.drawable.ic_menu_center_sunset_gl;
                    break;
                case CameraGlobalType.SCENEMODE_MACRO:
                    resId = R.drawable.ic_menu_center_macro_gl;
                    break;
                case CameraGlobalType.SCENEMODE_STEADY:
                    resId = R.drawable.ic_menu_center_steady_photo_gl;
                    break;
                default:
                    resId = R.drawable.ic_menu_center_auto_gl;
                    break;
                }
            } else {
                if(CommonCamSetting.getInstance().isAudioScenesSupported()) {
                    switch(sceneMode) {
                    case CameraGlobalType.SCENEMODE_EVERYDAY_VAS:
                        resId = R.drawable.ic_menu_center_everyday_gl;
                        break;
                    case CameraGlobalType.SCENEMODE_OUTDOORS_VAS:
                        resId = R.drawable.ic_menu_center_outdoors_gl;
                        break;
                    case CameraGlobalType.SCENEMODE_CONCERT_VAS:
                        resId = R.drawable.ic_menu_center_concert_gl;
                        break;
                    case CameraGlobalType.SCENEMODE_NARRATIVE_VAS:
                        resId = R.drawable.ic_menu_center_narrative_gl;
                        break;
                    case CameraGlobalType.SCENEMODE_SUBJECT_VAS:
                        resId = R.drawable.ic_menu_center_subject_gl;
                        break;
                    default:
                        resId = R.drawable.ic_menu_center_everyday_gl;
                        break;
                    }
                }
                else {
                    switch(sceneMode) {
                    case CameraGlobalType.SCENEMODE_AUTO_V:
                        resId = R.drawable.ic_menu_center_auto_gl;
                        break;
                    case CameraGlobalType.SCENEMODE_NIGHT_V:
                        resId = R.drawable.ic_menu_center_night_gl;
                        break;
                    default:
                        resId = R.drawable.ic_menu_center_auto_gl;
                        break;
                    }
                }
            }
        }
        else {
            if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

                switch(sceneMode) {
                case CameraGlobalType.SCENEMODE_AUTO:
                    resId = R.drawable.ic_menu_center_auto;
                    break;
                case CameraGlobalType.SCENEMODE_PORTRAIT:
                    resId = R.drawable.ic_menu_center_portrait;
                    break;
                case CameraGlobalType.SCENEMODE_LANDSCAPE:
                    resId = R.drawable.ic_menu_center_landscape;
                    break;
                case CameraGlobalType.SCENEMODE_ACTION:
                    resId = R.drawable.ic_menu_center_action;
                    break;
                case CameraGlobalType.SCENEMODE_NIGHT_PORTRAIT:
                    resId = R.drawable.ic_menu_center_night;
                    break;
                case CameraGlobalType.SCENEMODE_SUNSET:
                    resId = R.drawable.ic_menu_center_sunset;
                    break;
                case CameraGlobalType.SCENEMODE_MACRO:
                    resId = R.drawable.ic_menu_center_macro;
                    break;
                case CameraGlobalType.SCENEMODE_STEADY:
                    resId = R.drawable.ic_menu_cam_center_steady;
                    break;
                default:
                    resId = R.drawable.ic_menu_center_auto;
                    break;
                }
            } else {
                if(CommonCamSetting.getInstance().isAudioScenesSupported()) {
                    switch(sceneMode) {
                    case CameraGlobalType.SCENEMODE_EVERYDAY_VAS:
                        resId = R.drawable.ic_menu_center_everyday;
                        break;
                    case CameraGlobalType.SCENEMODE_OUTDOORS_VAS:
                        resId = R.drawable.ic_menu_center_outdoors;
                        break;
                    case CameraGlobalType.SCENEMODE_CONCERT_VAS:
                        resId = R.drawable.ic_menu_center_concert;
                        break;
                    case CameraGlobalType.SCENEMODE_NARRATIVE_VAS:
                        resId = R.drawable.ic_menu_center_narrative;
                        break;
                    case CameraGlobalType.SCENEMODE_SUBJECT_VAS:
                        resId = R.drawable.ic_menu_center_subject;
                        break;
                    default:
                        resId = R.drawable.ic_menu_cam_everyday;
                        break;
                    }
                }
                else {
                    switch(sceneMode) {
                    case CameraGlobalType.SCENEMODE_AUTO_V:
                        resId = R.drawable.ic_menu_center_auto;
                        break;
                    case CameraGlobalType.SCENEMODE_NIGHT_V:
                        resId = R.drawable.ic_menu_center_night;
                        break;
                    default:
                        resId = R.drawable.ic_menu_center_auto;
                        break;
                    }
                }
            }
        }
        return resId;
    }

    public static int getMenuFlashResource(int flashMode) {

        int resId = R.drawable.ic_menu_flash_auto;
        // In app mode 0, flashMode is read as a FLASH_* constant, with the auto icon as the
        // default. In any other mode it is read as a LIGHTMODE_* constant, with the lights-on icon
        // as the default.
        if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

            switch(flashMode) {
            case CameraGlobalType.FLASH_OFF:
                resId = R.drawable.ic_menu_flash_off;
                break;

            case CameraGlobalType.FLASH_ON:
                resId = R.drawable.ic_menu_flash_on;
                break;

            case CameraGlobalType.FLASH_AUTO:
                resId = R.drawable.ic_menu_flash_auto;
                break;

            default:
                resId = R.drawable.ic_menu_flash_auto;
                break;
            }
        }
        else {
            switch(flashMode) {
            case CameraGlobalType.LIGHTMODE_OFF:
                resId = R.drawable.ic_menu_cam_lights_off;
                break;

            case CameraGlobalType.LIGHTMODE_ON:
                resId = R.drawable.ic_menu_cam_lights;
                break;

            case CameraGlobalType.LIGHTMODE_AUTO:
                resId = R.drawable.ic_menu_cam_lights_auto;
                break;

            default:
                resId = R.drawable.ic_menu_cam_lights;
                break;
            }
        }

        return resId;
    }

    public static int getStatusFlashResource(int flashMode) {

        int resId = R.drawable.ic_menu_stat_flash_auto;
        // The same split as getMenuFlashResource, but it returns the status-bar icons; the
        // defaults are auto flash and lights on.
        if(CommonCamSetting.getInstance().getCurrentAppMode() == 0) {

            switch(flashMode) {
            case CameraGlobalType.FLASH_OFF:
                resId = R.drawable.ic_menu_stat_flash_off;
                break;

            case CameraGlobalType.FLASH_ON:
                resId = R.drawable.ic_menu_stat_flash;
                break;

            case CameraGlobalType.FLASH_AUTO:
                resId = R.drawable.ic_menu_stat_flash_auto;
                break;

            default:
                resId = R.drawable.ic_menu_stat_flash_auto;
                break;
            }
        } else {
            switch(flashMode) {
            case CameraGlobalType.LIGHTMODE_OFF:
                resId = R.drawable.ic_menu_stat_lights_off;
                break;

            case CameraGlobalType.LIGHTMODE_ON:
                resId = R.drawable.ic_menu_stat_lights;
                break;

            case CameraGlobalType.LIGHTMODE_AUTO:
                resId = R.drawable.ic_menu_stat_lights_auto;
                break;

            default:
                resId = R.drawable.ic_menu_stat_lights;
                break;
            }
        }

        return resId;
    }

    public static int getOptimalSampleSize(int width, int height){
        // The scaled pixel count's square root is truncated to an int. For example, 640x480 gives
        // 307200*144/7990272 ≈ 5.54, whose square root is about 2.35, so 2. At 160x120 the result
        // is 0.
        double factor = width * height * 144 / 7990272.0;
        return (int) Math.sqrt(factor);
    }

    /** Verbose log line, written only while camera debugging is on. */
    public static void CameraLogv(String tag, String msg) {
        if (CameraGlobalType.cameraDebug)
            Log.v(tag, msg);
    }

    /** Debug log line, written only while camera debugging is on. */
    public static void CameraLogd(String tag, String msg) {
        if (CameraGlobalType.cameraDebug)
            Log.d(tag, msg);
    }

    /** Error log line. */
    public static void CameraLoge(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Detaches a drawable from its view so the view and its bitmap can be freed. */
    public static void unbindDrawable(Drawable d) {
        if (d != null)
            d.setCallback(null);
    }

    public static void unbindDrawable(ImageView v) {
        // Clears the drawable's callback before removing the drawable from the view. A null view
        // does nothing.
        if (v != null) {
            unbindDrawable(v.getDrawable());
            v.setImageDrawable(null);
        }
    }

    /** True while a call is ringing or active. */
    public static boolean checkInCallState() {
        return TelephonyManager.getDefault().getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

}
