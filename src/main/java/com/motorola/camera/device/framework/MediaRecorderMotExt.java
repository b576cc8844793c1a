/*
 * Exposes pause-recording support from an optional vendor MediaRecorder extension loaded by
 * reflection. The constructor looks up the class, its string-based getter and setter, and an
 * instance built around the given MediaRecorder, and records separately whether each step worked.
 * Queries and settings use key strings taken from the Get and Set enums. Reads fall back to an
 * empty string when unsupported, while writes throw MediaRecorderOperationException.
 * isPauseRecordingSupported and setPauseRecording are the typed entry points built on these.
 */
package com.motorola.camera.device.framework;

import android.media.MediaRecorder;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.execption.MediaRecorderOperationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaRecorderMotExt {

    private static final String TAG = MediaRecorderMotExt.class.getSimpleName();
    private static final String CLS_MEDIA_RECORDER_EXT = "com.motorola.android.media.MediaRecorderExt";

    private static final String MTD_GET_PARAM = "getMotParameter";
    private static final String MTD_SET_PARAM = "setMotParameter";

    /**
     * Joins a Set key to its value, producing strings such as mot-pause-recording=1 for the
     * setter.
     */
    private static final String KEY_VALUE_SEPERATOR = "=";

    /**
     * Keys passed to the getter; the enum limits callers to the listed query strings.
     */
    public enum Get {
        PAUSE_SUPPORTED("mot-pause-recording-values");

        private final String mKey;

        private Get(String key) {
            mKey = key;
        }
    }

    /**
     * Keys passed to the setter, where each is joined with a value before the call.
     */
    public enum Set {
        PAUSE("mot-pause-recording");

        private final String mKey;

        private Set(String key) {
            mKey = key;
        }
    }

    private Object mMediaRecorderMotExt;

    /**
     * True only after the instance was built; the getter and setter also need their own method
     * flags.
     */
    private boolean mValid = false;

    /**
     * Private nested class that shadows the package's MethodWrapper in this file; it only holds a
     * resolved Method and whether the lookup worked.
     */
    private class MethodWrapper {
        Method mMethod;
        boolean mIsValid;
    }

    private MethodWrapper mGetMtd = new MethodWrapper();
    private MethodWrapper mSetMtd = new MethodWrapper();

    public MediaRecorderMotExt(MediaRecorder mediaRecorder) {
        Class mediaRecorderMotExtClass;

        // If the class is absent, every flag stays false, so all later reads return "" and all
        // writes throw.
        try {
            mediaRecorderMotExtClass = Class.forName(CLS_MEDIA_RECORDER_EXT);
        } catch (ClassNotFoundException e) {
            if(Util.VERBOSE) {
                Log.v(TAG, "not supported");
            }

            return;
        }

        try {
            // getMethod finds public methods, including inherited ones, that take a single String
            // argument.
            mGetMtd.mMethod = mediaRecorderMotExtClass.getMethod(MTD_GET_PARAM, String.class);
            mGetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " not found");
            }
        } catch (IllegalArgumentException e) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " has illegal argument");
            }
        }

        try {
            mSetMtd.mMethod = mediaRecorderMotExtClass.getMethod(MTD_SET_PARAM, String.class);
            mSetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " not found");
            }
        } catch (IllegalArgumentException e) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " illegal argument");
            }
        }

        try {
            // Requires a public constructor taking a MediaRecorder; any of the four caught
            // failures leaves mValid false, while the method flags set above remain.
            Constructor constructor = mediaRecorderMotExtClass
                    .getConstructor(MediaRecorder.class);

            mMediaRecorderMotExt = constructor.newInstance(mediaRecorder);
            mValid = true;

            if (Util.VERBOSE) {
                Log.v(TAG, "instantiated");
            }
        } catch (InstantiationException e) {
            if(Util.DEBUG) {
                Log.w(TAG, "not instantiated");
            }
        } catch (IllegalAccessException e) {
            if(Util.DEBUG) {
                Log.w(TAG, "instantiation not allowed");
            }
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.w(TAG, "constructor not found");
            }
        } catch (InvocationTargetException e) {
            if (Util.DEBUG) {
                Log.w(TAG, "instantiation not allowed");
            }
        }
    }

    public String getParameter(Get key) {
        // The empty string is the result when the getter is unsupported or the reflective call
        // fails, so callers get a String in those cases.
        String paramValue = "";

        if(!mValid || !mGetMtd.mIsValid) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " not supported");
            }

            return paramValue;
        }

        try {
            // The call may still return null; isPauseRecordingSupported checks for that.
            paramValue = (String) mGetMtd.mMethod.invoke(mMediaRecorderMotExt, key.mKey);

            if(Util.VERBOSE) {
                Log.v(TAG,  key.toString() + " supportedValues: ["+ paramValue + "]");
            }

        } catch (IllegalAccessException e) {
            if (Util.DEBUG) {
                Log.w(TAG, MTD_GET_PARAM + " illegal access");
            }

        } catch (InvocationTargetException e) {
            if (Util.DEBUG) {
                Log.w(TAG, MTD_GET_PARAM + "." + key.mKey + " invocation error");
            }
        }

        return paramValue;
    }

    public void setParameter(Set key, String value) throws MediaRecorderOperationException {
        if(!mValid || !mSetMtd.mIsValid) {
            if(Util.DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " not supported");
            }

            // Unlike getParameter, an unsupported setter is reported to the caller as an
            // exception.
            throw new MediaRecorderOperationException(new Throwable()); //CHECKSTYLE IGNORE
        }

       try {
           // Example: key PAUSE with value "0" sends "mot-pause-recording=0".
           String param = key.mKey + KEY_VALUE_SEPERATOR + value;
           mSetMtd.mMethod.invoke(mMediaRecorderMotExt, param);
       } catch (IllegalAccessException e) {
           if (Util.DEBUG) {
               Log.e(TAG, MTD_SET_PARAM + " illegal access");
           }

           throw new MediaRecorderOperationException(e);
       } catch (InvocationTargetException e) {
           if (Util.DEBUG) {
               Log.e(TAG, MTD_SET_PARAM + ".(" + key.mKey + ","
                                        + value + ")" + " invocation error");
           }

           throw new MediaRecorderOperationException(e);
       }

    }

    public boolean isPauseRecordingSupported() {
        boolean ret = false;

        String value = getParameter(Get.PAUSE_SUPPORTED);

        // Example: an unsupported device gives "", which contains no "1", so the result is false;
        // any returned value containing "1" yields true.
        if (value != null) {
            ret = value.contains("1");
        }

        return ret;
    }

    public void setPauseRecording(boolean enable) throws MediaRecorderOperationException {
        // Maps true to "1" and false to "0", so the call sends mot-pause-recording=1 or
        // mot-pause-recording=0.
        String value = enable? "1" : "0";
        setParameter(Set.PAUSE, value);
    }

}
