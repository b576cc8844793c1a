/*
 * Extends the platform camera with vendor-specific settings and face-detection events.
 * MotParameters keeps ISO, contrast, burst, focus-area and face-tracking values as string keys in
 * the inherited parameter map. It converts comma lists, "WxH" sizes and counted region lists to
 * and from typed values. Each new camera registers an event handler that passes one extended
 * message type on to a face-detection callback the caller sets. The open methods create instances,
 * either by camera id or by picking the first back-facing camera.
 */
package com.motorola.android.camera;

import android.hardware.Camera;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MotCamera extends Camera {
  private static final String TAG = "MotCamera";  

  /**
   * Rectangle given as left, top, width and height; toString writes "l,t,w,h" in the order
   * strToRegions reads, so a region written by setAreasToFocus parses back to the same four
   * numbers.
   */
  public class Region {
	public int left,top,width,height;
	public Region(int l,int t,int w,int h){left=l;top=t;width=w;height=h;}
	public String toString(){return ""+left+","+top+","+width+","+height;}
  }

  /**
   * Typed accessors over the inherited string map; each supported-values list is stored under the
   * setting's key plus SUPPORTED_VALUES_SUFFIX, e.g. "mot-picture-iso-values".
   */
  public class MotParameters extends Parameters {
    
    private static final String KEY_PICTURE_ISO = "mot-picture-iso";
    private static final String KEY_CONTRAST = "mot-contrast";
    private static final String KEY_USER_COMMENT = "mot-user-comment";
    private static final String KEY_BURST_COUNT = "mot-burst-picture-count";
    private static final String KEY_MAX_BURST_SIZE = "mot-max-burst-size";
    private static final String KEY_MAX_AREAS_TO_FOCUS = "mot-max-areas-to-focus";
    private static final String KEY_AREAS_TO_FOCUS = "mot-areas-to-focus";
    private static final String KEY_FACE_TRACK_MODE = "mot-face-detect-mode";
    private static final String KEY_FACE_TRACK_MAX_NUM_FACES = "mot-max-face-detect-num-faces";
    private static final String KEY_FACE_DETECT_AREAS = "mot-face-detect-areas";
    private static final String KEY_FACE_TRACK_NUM_FACES = "mot-face-detect-num-faces";
    private static final String KEY_CAPTURE_MODE_HINT = "mot-capture-mode-hint";
    
    private static final String SUPPORTED_VALUES_SUFFIX = "-values";

    public static final String MODE_ON = "on";
    public static final String MODE_OFF = "off";
    public static final String STILL_MODE = "still-mode";
    public static final String VIDEO_MODE = "video-mode";
    public static final String ISO_AUTO = "auto";
    public static final String  ISO_100 = "100";
    public static final String  ISO_200 = "200";
    public static final String  ISO_400 = "400";
    public static final String  ISO_800 = "800";
    public static final String ISO_1600 = "1600";
    public static final String CONSTRAST_LOWEST = "lowest";
    public static final String CONTRAST_LOW = "low";
    public static final String CONTRAST_NORMAL = "normal";
    public static final String CONTRAST_HIGH = "high";
    public static final String CONTRAST_HIGHEST = "highest";
    public static final String FOCUS_MODE_CONTINUOUS = "continuous";
    
    protected MotParameters() {
      super(true);
    }

    public String getPictureISO() {
      return get(KEY_PICTURE_ISO);
    }
    
    public void setPictureISO(String value) {
      set(KEY_PICTURE_ISO, value);
    }
    
    /**
     * Returns null when the key is absent; otherwise the comma-separated entries, e.g.
     * "auto,100,200" gives three strings.
     */
    public List<String> getSupportedISOSettings() {
    	String str=get(KEY_PICTURE_ISO+SUPPORTED_VALUES_SUFFIX);
  	  return split(str);
    }
    
    public String getContrastMot() {
      return get(KEY_CONTRAST);
    }
    
    public void setContrastMot(String value) {
      set(KEY_CONTRAST, value);
    }
    
    public List<String> getSupportedContrastsMot() {
    	String str=get(KEY_CONTRAST+SUPPORTED_VALUES_SUFFIX);
  	  return split(str);
    }
    
    public void setUserComment(String user_comment){
        set(KEY_USER_COMMENT, user_comment);
    }

    /**
     * Uses the inherited single-argument getInt, so it has no default value, unlike
     * getMaxFocusAreas and getMaxFacesTracked, which fall back to 0.
     */
    public int getBurstCount() {
        return getInt(KEY_BURST_COUNT);
    }

    public void setBurstCount(int count) {
       set(KEY_BURST_COUNT, count);
    }

    /**
     * Null when the key is absent or lists no numbers; a non-numeric entry makes parseInt throw.
     */
    public List<Integer> getSupportedBurstCounts() {
        return splitInt(get(KEY_BURST_COUNT+SUPPORTED_VALUES_SUFFIX));
    }

    /**
     * Expects "WIDTHxHEIGHT"; see strToSize for the null and malformed cases.
     */
    public Size getMaxBurstSize() {
        return strToSize(get(KEY_MAX_BURST_SIZE));
    }

	/**
	 * Gets the current areas to focus on.
	 *
	 * @return a list of current focus areas
	 */
	public List<Region> getAreasToFocus() {
		return strToRegions(get(KEY_AREAS_TO_FOCUS));
	}

	/**
	 * Sets areas to focus on for auto-focus.
	 *
	 * @param focus_areas
	 *          a list of areas describing regions to focus on
	 */
	public void setAreasToFocus(List<Region> focus_areas) {
		// Builds the counted format strToRegions expects: the region count, then four numbers per
		// region, e.g. one Region(10,20,30,40) becomes "1,10,20,30,40" and an empty list becomes
		// "0".
		StringBuilder buf = new StringBuilder();

		buf.append(focus_areas.size());

		for (int i = 0; i < focus_areas.size(); i++) {
			buf.append(',');
			buf.append(((Region) focus_areas.get(i)).toString());

		}
		set(KEY_AREAS_TO_FOCUS, buf.toString());
	}

	/**
	 * Gets the maximum number of focus areas supported.
	 *
	 * @return the maximum number of focus areas supported by the camera.
	 */
	public int getMaxFocusAreas() {
		// A missing or non-numeric value yields 0 through the private getInt overload.
		return getInt(KEY_MAX_AREAS_TO_FOCUS, 0);
	}

    public String getFaceTrackMode() {
      return get(KEY_FACE_TRACK_MODE);
    }

    public void setFaceTrack(String value) {
        set(KEY_FACE_TRACK_MODE, value);
    }

    public List<String> getSupportedFaceTrackModes() {
        return split(get(KEY_FACE_TRACK_MODE+SUPPORTED_VALUES_SUFFIX));
    }

	/**
	 * Gets the list of detected faces.
	 *
	 * @return a list of Region types locating the detected faces.
	 */
	public List<Region> getDetectedFaces() {
		// Null if the key is absent or if the leading count disagrees with the number of complete
		// regions present.
		return strToRegions(get(KEY_FACE_DETECT_AREAS));
	}

	/**
	 * Sets how many faces the face tracking algorithm should track.
	 *
	 * @param num_faces the maximum number of faces to track.
	 */
	public void setNumFacesTracked(int num_faces) {
		set(KEY_FACE_TRACK_NUM_FACES, num_faces);
	}

	/**
	 * Gets the maximum number of faces supported by face tracking.
	 *
	 * @return the maximum number of faces that can be tracked.
	 */
	public int getMaxFacesTracked() {
		return getInt(KEY_FACE_TRACK_MAX_NUM_FACES, 0);
	}

    /**
     * Sets the capture mode hint.
     */
    public void setCaptureModeHint(String mode_hint){
        set(KEY_CAPTURE_MODE_HINT, mode_hint);
    }

        /**
         * StringTokenizer skips empty tokens, so ",a,,b" gives ["a","b"]; unlike splitInt, input
         * with no tokens yields an empty list rather than null.
         */
        private ArrayList<String> split(String str) {
                if (str == null)
                        return null;

                StringTokenizer tokenizer = new StringTokenizer(str, ",");
                ArrayList<String> substrings = new ArrayList();
                while (tokenizer.hasMoreElements()) {
                        substrings.add(tokenizer.nextToken());
                }
                return substrings;
        }

        private ArrayList<Integer> splitInt(String str) {
                if (str == null)
                        return null;

                StringTokenizer tokenizer = new StringTokenizer(str, ",");
                ArrayList<Integer> substrings = new ArrayList();
                while (tokenizer.hasMoreElements()) {
                        String token = tokenizer.nextToken();
                        substrings.add(Integer.parseInt(token));
                }
                if (substrings.isEmpty()) return null;
                return substrings;
        }

        /**
         * Integer.parseInt throws NumberFormatException for a null string as well as for
         * non-digits, so a missing key also returns defaultValue.
         */
        private int getInt(String key, int defaultValue) {
          try {
            return Integer.parseInt(get(key));
          }
          catch (NumberFormatException ex) {
            return defaultValue;
          }
        }

        /**
         * "640x480" splits at the first 'x' into Size(640,480); a string without 'x' is logged and
         * gives null, while non-numeric halves make parseInt throw.
         */
        private Size strToSize(String str) {
          Size size = null;
          if (str != null) {
            int pos = str.indexOf('x');
            if (pos != -1) {
              String width = str.substring(0, pos);
              String height = str.substring(pos + 1);
              size = new Size(Integer.parseInt(width), Integer.parseInt(height));
            }
            else {
              Log.e(TAG, "Invalid size parameter string=" + str);
            }
          }
          return size;
        }

        // Format: "count,left,top,width,height,left,top,width,height,..."
        private ArrayList<Region> strToRegions(String str) {
          if (str == null) return null;
          // State 0 reads the leading count once; states 1 to 4 cycle through left, top, width and
          // height.
          int state=0;
          int num_regions=0;
          int left=0,top=0,width=0,height=0;
          StringTokenizer tokenizer = new StringTokenizer(str, ",");
          ArrayList<Region> substrings = new ArrayList<Region> ();
          while (tokenizer.hasMoreElements()) {
            int num = Integer.parseInt(tokenizer.nextToken());
            switch(state){
              case 0: num_regions=num;break;
              case 1: left=num;break;
              case 2: top=num;break;
              case 3: width=num;break;
              case 4: height=num;break;
            }
            // After the fourth number of a group, the region is stored and state returns to 1, so
            // the count token is never read again; "2,1,2,3,4,5,6,7,8" yields Region(1,2,3,4) and
            // Region(5,6,7,8).
            if(++state==5){
              state=1;
              substrings.add(new Region(left,top,width,height));
            }
          }
          // An incomplete trailing group is never added, so "1,1,2,3" gives zero regions against a
          // count of 1 and returns null, while "0" or an empty string yields an empty list.
          if(num_regions!=substrings.size()){
            Log.e(TAG, "Mismatch in region count with " + str);
            substrings=null;
          }
          return substrings;
        }

  }

  public static MotCamera open(int cameraId) {
    return new MotCamera(cameraId);
  }

  /**
   * Scans camera ids in ascending order and opens the first back-facing one; returns null when
   * there is none, including when no cameras exist.
   */
  public static MotCamera open() {
            int numberOfCameras = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                            return new MotCamera(i);
                    }
            }
            return null;
  }

  /**
   * mMotEventHandler is an instance field initializer, which Java runs right after super returns,
   * so the handler is already built when it is passed to setExtEventHandler.
   */
  protected MotCamera(int cameraId) {
    super(cameraId, true);
    setExtEventHandler(mMotEventHandler);
  }

  public interface FaceDetectCallback {
    public void onFaceDetectUpdate(MotCamera camera);
  }

  /**
   * The handler keeps a reference to this camera so that the face-detection callback receives the
   * MotCamera itself.
   */
  private final MotEventHandler mMotEventHandler = new MotEventHandler(this);
  /**
   * Read on every face-detection event, so replacing or clearing it through setFaceDetectCallback
   * takes effect from the next event.
   */
  private FaceDetectCallback mFaceDetectCallback = null;

  private class MotEventHandler implements Camera.ExtEventHandler {
    private MotCamera mMotCamera;

  	public MotEventHandler(MotCamera c) {
      mMotCamera = c;
  	}

    // Handle extended event messages
    public boolean handleEvent(Message msg) {
      // Returns true only for the face-detection message, and does so even when no callback is
      // set; every other message type returns false.
      boolean result = false;
    	switch (msg.what) {
        // Handle face detection updates
        case CAMERA_MSG_FACE_DETECTION:
        	if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onFaceDetectUpdate(mMotCamera);
        	}
        	result = true;
        	break;
        default:
          ;
      }
      return result;
    }
  }

  private static final int CAMERA_MSG_FACE_DETECTION   = 0x8000;

  public final void setFaceDetectCallback(FaceDetectCallback cb) {
    mFaceDetectCallback = cb;
  }

}
