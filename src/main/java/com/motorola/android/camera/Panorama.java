package com.motorola.android.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Panorama  {
 /**
  * A string map that travels to and from native code as "key=value;key=value". HashMap iteration
  * gives no fixed pair order.
  */
 public class Parameters {
    private Parameters() {
    }

    /**
     * Returns the flattened string.
     * 
     * @return the flattened string.
     */
    public String flatten() {
      StringBuilder flattened = new StringBuilder();
      for (String k : mMap.keySet()) {
        flattened.append(k);
        flattened.append("=");
        flattened.append(mMap.get(k));
        flattened.append(";");
      }
      // chop off the extra semicolon at the end
      flattened.deleteCharAt(flattened.length() - 1);
      return flattened.toString();
   }

    /**
     * Parse the flattened string and sets the parameter/value pairs.
     * 
     * @param flattened the parameter string.
     */    
   public void unflatten(String flattened) {
      // Replaces the whole map. Pieces without exactly one '=', such as "a" or "a=b=c", are
      // ignored.
      mMap.clear();
      
      String[] pairs = flattened.split(";");
      for(String s: pairs) {
        String[] kv = s.split("=");
        if(kv.length == 2) {
          mMap.put(kv[0], kv[1]);
        }
      }
    }

    /**
     * Removes a parameter.
     * 
     * @param key the key name for the parameter
     */
   public void remove(String key) {
      mMap.remove(key);
    }
				
    /**
     * Sets a String parameter.
     * 
     * @param key the key name for the parameter
     * @param value the String value of the parameter
     */
   public void set(String key, String value) {
      // '=' and ';' are the flatten separators, so such keys or values are refused. The call only
      // logs, and any earlier value stays.
      if (key.indexOf('=') != -1
          || key.indexOf(';') != -1) {
        Log.e(TAG, "Key \"" + key + "\" contains invalid character (= or ;)");
        return;
      }
      if (value.indexOf('=') != -1
          || value.indexOf(';') != -1) {
        Log.e(TAG, "Value \"" + value + "\" contains invalid character (= or ;)");
        return;
      }

      mMap.put(key, value);
   }

    /**
     * Sets an integer parameter.
     * 
     * @param key the key name for the parameter
     * @param value the int value of the parameter
     */
   public void set(String key, int value) {
      // No check is needed here, because an int in decimal uses only digits and '-'.
      mMap.put(key, Integer.toString(value));
    }

    /**
     * Returns the value of a String parameter.
     * 
     * @param key the key name for the parameter
     * @return the string value of the parameter
     */
    public String get(String key) {
      return mMap.get(key);
    }
    
    /**
     * Returns the value of an integer parameter.
     * 
     * @param key the key name for the parameter
     * @return the integer value of the parameter
     */
   public int getInt(String key) {
      // Throws NumberFormatException when the key is missing or its value is not an integer.
      return Integer.parseInt(mMap.get(key));
    }
    
    /**
    Sets Pano Resolution
     @param width the width for the effect 
     @param height the height for the effect 
    */
    public void setPanoramaResolution(int width, int height) {
      // For example, 1280 by 720 is stored as "1280x720".
      String v = Integer.toString(width) + "x" + Integer.toString(height);
      set("panorama-resolution", v);
    }

    /**
    Gets Pano Resolution
     @return res the resolution
    */
    public Size getPanoramaResolution() {
      Size size = null;
      String pair = get("panorama-resolution");
      if(pair != null) {
        // Any text that does not split into exactly two parts gives null. Non-numeric parts throw
        // NumberFormatException.
        String[] dims = pair.split("x");
        if (dims.length == 2) {
          size = new Size(Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
        }
      }
      return size;
    }

    /**
     * Gets the supported panorama resolution.
     * 
     * @return a String containing the supported sizes.
     */
    public String getSupportedPanoramaResolution() {
      return get("supported-panorama-resolution");
    }
    
    public void setShotNumber(int shotnumber){
    	set("shot-number", shotnumber);
    }
    
    public int getShotNumber(){
    	return getInt("shot-number");
    }
    
    public int getMaxShotNumber(){
		return getInt("supported-max-shot-number");
    }

    public void setPanoramaMode(String mode) {
      set("panorama-mode", mode);
    }
    
    public String getPanoramaMode() {
      return get("panorama-mode");
    }

    public void setPanoramaType(String mode) {
      set("panorama-type", mode);
    }
    
    public String getPanoramaType() {
      return get("panorama-type");
    }

    /**
     * Gets the supported panorama mode.
     * 
     * @return a String containing the supported modes.
     */
    public String getSupportedPanoramaMode() {
      return get("supported-panorama-mode");
    }
    
    private HashMap<String, String> mMap = new HashMap<String, String>();
    
  }
 public class Size {
		public int width, height;

		public Size(int w, int h) {
			width = w;
			height = h;
		}
	}
  private static final String TAG = "Panorama";
  private static final int POSTVIEW_CALLBACK = 0;
  private static final int SHUTTER_CALLBACK = 1;
  private static final int PICTURE_CALLBACK = 2;
  private static final int VF_INFO_CALLBACK = 3;
  private static final int CAMDIR_INFO_CALLBACK = 4;
  private static final int ERROR_CALLBACK = 5;
  private int mListenerContext;
/**
 * Static, so it is shared by every instance. Each init overwrites it, and the constructor hands
 * the current value to native code.
 */
private static Camera mCam=null;
public static final int PANORAMA_IMAGE_FORMAT_YUYV422I = 1;
public static final int PANORAMA_IMAGE_FORMAT_JPEG  = 2 ;
public static final int PANORAMA_ERROR_UNKNOWN = 1 ;
public static final int PANORAMA_ERROR_OUT_OF_MEMORY = 2 ;
public static final int PANORAMA_ERROR_CAMERA_FAIL = 3 ;
public static final int PANORAMA_ERROR_STITCH_ENGINE_FAIL = 4 ;
public static final int PANORAMA_ERROR_CAPTURE_FINISH = 100 ;

static {
    // A load failure is only logged. Every native method called later then throws
    // UnsatisfiedLinkError.
    try {
      System.loadLibrary("panorama_jni");
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "WARNING: Could not load libpanorama_jni.so");
    }
  }
public static Panorama init(Camera c, String panType) {
	if(c == null) return null;
	// Must be set before construction, because the constructor passes mCam to native_setCamera.
	mCam=c;
	return new Panorama(panType);
}

public static Panorama init(Camera c) {
	if(c == null) return null;
	mCam=c;
	return new Panorama();
}

/* Init Panorama instance */
    Panorama(String panType) {
    	Looper looper;
    	// Events are delivered on the caller's looper if it has one, otherwise on the main looper.
    	// With no looper, postEventFromNative drops every event.
    	if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		
        // Native setup is given only a weak reference. Events that arrive after this object is
        // collected are dropped, and they do not keep it alive.
        native_setup(new WeakReference<Panorama>(this));
		// The type is applied by reading, changing and writing back the full parameter set, so the
		// other native values are kept.
		Parameters p=getParameters();
		p.setPanoramaType(panType);
		setParameters(p);
        native_setCamera(mCam);
    }

/* Init Panorama instance */
    Panorama() {
    	Looper looper;
    	if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		
        native_setup(new WeakReference<Panorama>(this));
        native_setCamera(mCam);
    }

/*
 * Set Panorama parameters include mode, number of
 * pictures, size, etc
 */
  public void setParameters(Parameters params) {
     // Sends the whole flattened set in one string.
     native_setParameters(params.flatten());
  }

/*
 * Get Panorama parameters include mode, number of
 * pictures, size, etc
 */
  public Parameters getParameters() {
    Parameters p = new Parameters();
    String s = native_getParameters();
Log.e(TAG, "_getParameters: "+s);
	p.unflatten(s);
    return p;
  }
  
/*
 * Start panorama capture
 */
  public final void takePicture(ShutterCallback shutter, PictureCallback jpeg, PostviewCallback postview, ViewfinderInfoCallback vfinfo) {
     // Callbacks are stored before capture starts, so early events find them. Callbacks this
     // overload does not take keep the values set by earlier calls.
     mShutterCallback=shutter;
     mPostviewCallback=postview;
     mPictureCallback=jpeg;
     mVFInfoCallback=vfinfo;
	 // 0 leaves preview running during capture, and 1 pauses it until resumePreview is called.
	 native_enablePausePreview(0);
     native_takePicture();
  }

/*
 * Start panorama capture with camera direction info
 */
  public final void takePicture(ShutterCallback shutter, PictureCallback jpeg, PostviewCallback postview, ViewfinderInfoCallback vfinfo, CameraDirectionInfoCallback dirinfo) {
     mShutterCallback=shutter;
     mPostviewCallback=postview;
     mPictureCallback=jpeg;
     mVFInfoCallback=vfinfo;
     mCamDirInfoCallback=dirinfo;
	 native_enablePausePreview(0);
     native_takePicture();
  }

/*
 * Start panorama capture with viewfinder info including direction
 */
  public final void takePicture(ShutterCallback shutter, PictureCallback jpeg, PostviewCallback postview, ViewfinderInfoWithDirCallback vfinfo, CameraDirectionInfoCallback dirinfo) {
     mShutterCallback=shutter;
     mPostviewCallback=postview;
     mPictureCallback=jpeg;
     // This overload fills the direction-aware viewfinder callback rather than mVFInfoCallback.
     mVFInfoWithDirCallback=vfinfo;
     mCamDirInfoCallback=dirinfo;
	 native_enablePausePreview(0);
     native_takePicture();
  }

/*
 * Start panorama capture, optionally pausing preview
 */
  public final void takePicture(ShutterCallback shutter, PictureCallback jpeg, PostviewCallback postview, ViewfinderInfoCallback vfinfo, boolean isPausePreview) {
     mShutterCallback=shutter;
     mPostviewCallback=postview;
     mPictureCallback=jpeg;
     mVFInfoCallback=vfinfo;
     if(isPausePreview)
    	 native_enablePausePreview(1);
     else
    	 native_enablePausePreview(0);
     native_takePicture();
  }

/*
 * Start panorama capture with camera direction info, optionally pausing preview
 */
  public final void takePicture(ShutterCallback shutter, PictureCallback jpeg, PostviewCallback postview, ViewfinderInfoCallback vfinfo, CameraDirectionInfoCallback dirinfo, boolean isPausePreview) {
     mShutterCallback=shutter;
     mPostviewCallback=postview;
     mPictureCallback=jpeg;
     mVFInfoCallback=vfinfo;
     mCamDirInfoCallback=dirinfo;
     if(isPausePreview)
    	 native_enablePausePreview(1);
     else
    	 native_enablePausePreview(0);
     native_takePicture();
  }
/*
 * Resume preview mode after pause
 */
  public final void resumePreview() {
     native_resumePreview();
  }
/*
 * Cancel the capture before it finishes
 */
  public final void cancelCapture() {
     native_cancelCapture();
  }
/*
 * Stop the current capture
 */
  public final void stopCapture() {
     native_stopCapture();
  }
  @Override
  protected void finalize() {
      native_release();
  }
/*
 * Release Panorama
 */
  public final void release() {
     native_release();
  }
 
/*
 * Native functions
 */
  private final native void native_setup(Object camera_this);

  private final native void native_takePicture();

  private final native void native_cancelCapture();

  private final native void native_stopCapture();

  private final native void native_resumePreview();

  private final native void native_enablePausePreview(int isEnable);

  private final native void native_release();

  private final native void native_setCamera(Camera Cam);

  private final native String native_getParameters();

  private final native void native_setParameters(String param);

/*
 * Callback and init
 */
  private int mNativeContext; // accessed by native methods

  private EventHandler mEventHandler;
  private PostviewCallback mPostviewCallback = null;
  private PictureCallback    mPictureCallback    = null;
  private ViewfinderInfoCallback mVFInfoCallback = null;
  private ViewfinderInfoWithDirCallback mVFInfoWithDirCallback = null;
  private CameraDirectionInfoCallback mCamDirInfoCallback = null;
  private ShutterCallback mShutterCallback = null;
  private ErrorCallback mErrorCallback = null;

  private class EventHandler extends Handler {
   private Panorama mPan;

    public EventHandler(Panorama pan, Looper looper) {
      super(looper);
      mPan = pan;
    }

    @Override
    public void handleMessage(Message msg) {
      // Runs on the handler's looper thread. Each callback field is read when the message is
      // handled, so a replaced or cleared callback takes effect for messages already queued.
      switch(msg.what) {
      case POSTVIEW_CALLBACK:
        if (mPostviewCallback != null) {
          mPostviewCallback.onPostviewTaken((byte[])msg.obj,msg.arg1,msg.arg2,mPan);
        }
        return;

    case PICTURE_CALLBACK:
        if (mPictureCallback != null) {
          mPictureCallback.onPictureTaken((byte[])msg.obj, mPan);
        }
        return;

    case SHUTTER_CALLBACK:
        if (mShutterCallback != null) {
          mShutterCallback.onShutter();
        }
        return;

    case VF_INFO_CALLBACK:
        if (mVFInfoWithDirCallback != null) {
          // arg2 of 0 means not capturing, and any other value means capturing.
          if(msg.arg2 == 0)
            mVFInfoWithDirCallback.onViewfinderInfo(msg.arg1, false, (String)msg.obj, mPan);
          else
            mVFInfoWithDirCallback.onViewfinderInfo(msg.arg1, true, (String)msg.obj, mPan);
        }
        if (mVFInfoCallback != null) {
          mVFInfoCallback.onViewfinderInfo(msg.arg1, msg.arg2 != 0, mPan);
        }
        return;
    case CAMDIR_INFO_CALLBACK:
        if (mCamDirInfoCallback != null) {
          mCamDirInfoCallback.onDirectionInfo(msg.arg1, mPan);
        }
        return;
    case ERROR_CALLBACK:
    	// Errors are logged even when no ErrorCallback is set.
    	Log.e(TAG, "Error "+msg.arg1);
        if (mErrorCallback != null) {
          mErrorCallback.onError(msg.arg1, mPan);
        }
        return;

      default:
        Log.e(TAG, "Unknown message type " + msg.what);
        return;
      }
    }
  }

  private static void postEventFromNative(Object panRef,
                                          int what, int arg1, int arg2, Object obj)
  {
   // Returns without action if the Panorama has been garbage-collected. Otherwise what, arg1, arg2
   // and obj are forwarded unchanged to the event handler.
   Panorama c = (Panorama)((WeakReference)panRef).get();
    if (c == null) {
      return;
    }

    if (c.mEventHandler != null) {
      Message m = c.mEventHandler.obtainMessage(what, arg1, arg2, obj);
      c.mEventHandler.sendMessage(m);
    }
  }
/*
 * Callback functions
 */
  public interface PostviewCallback
  {
    void onPostviewTaken(byte[] data,int width,int height, Panorama pan);
  };

  public interface PictureCallback
  {
    void onPictureTaken(byte[] data, Panorama pan);
  };

  public interface ViewfinderInfoCallback
  {
    void onViewfinderInfo(int status, boolean isCapturing, Panorama pan);
  };

  public interface ViewfinderInfoWithDirCallback
  {
    void onViewfinderInfo(int status, boolean isCapturing, String dir, Panorama pan);
  };

  public interface CameraDirectionInfoCallback
  {
    void onDirectionInfo(int direction, Panorama pan);
  };

  public interface ShutterCallback
  {
    void onShutter();
  };

  public interface ErrorCallback
  {
    void onError(int code, Panorama pan);
  };

  public final void setErrorCallback(ErrorCallback cb) {
   mErrorCallback = cb;
  }
}
