/*
 * Looks up an optional vendor recorder-extension class by name. If the class, its two
 * single-String methods and its MediaRecorder constructor are all found, it wraps a recorder so
 * that string parameters can be read and written through reflection. Each lookup fails on its own:
 * a missing class ends construction early, a missing method clears only its own flag, and mValid
 * is set only once the constructor succeeds. Reads fall back to an empty string, while writes
 * throw MediaRecorderOperationException on any failure. The pause helpers build on these two calls
 * with "1" and "0" values.
 */
package com.motorola.camera;

import android.media.MediaRecorder;
import android.util.Log;

import com.motorola.camera.device.execption.MediaRecorderOperationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around the vendor MediaRecorder extension, if present.
 */
public class MediaRecorderMotExt {
    /**
     * Keys accepted by setParameter; mKey is the text placed before the separator.
     */
    public enum Set {
        PAUSE("mot-pause-recording");

        private final String mKey;

        private Set(String key) {
            mKey = key;
        }
    }

    /**
     * Keys for getParameter; mKey is passed as the single lookup argument.
     */
    public enum Get {
        PAUSE_SUPPORTED("mot-pause-recording-values");

        private final String mKey;

        private Get(String key) {
            mKey = key;
        }
    }

    /**
     * Pairs a reflected method with whether its lookup succeeded; mIsValid stays false if
     * getMethod threw, so mMethod is used only when the flag is true.
     */
    private class MethodWrapper {
        boolean mIsValid;
        Method mMethod;
    }

    private static final String TAG = MediaRecorderMotExt.class.getSimpleName();

    private static final String CLS_MEDIA_RECORDER_EXT = "com.motorola.android.media.MediaRecorderExt";
    private static final String MTD_GET_PARAM = "getMotParameter";
    private static final String MTD_SET_PARAM = "setMotParameter";
    private static final String KEY_VALUE_SEPERATOR = "=";
    private MethodWrapper mGetMtd = new MethodWrapper();
    private MethodWrapper mSetMtd = new MethodWrapper();

    private Object mMediaRecorderMotExt;

    /**
     * Both parameter calls check this together with their own method flag before invoking.
     */
    private boolean mValid = false;

    public MediaRecorderMotExt(MediaRecorder recorder) {
        Class recorderMotExtCls = null;
        try {
            recorderMotExtCls = Class.forName(CLS_MEDIA_RECORDER_EXT);
        } catch (ClassNotFoundException e) {
            if (Util.VERBOSE)
                Log.v(TAG, "not supported");
            // Returning here leaves both method wrappers and mValid false, so every later get
            // returns "" and every set throws.
            return;
        }
        try {
            mGetMtd.mMethod = recorderMotExtCls.getMethod(MTD_GET_PARAM, String.class);
            mGetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG)
                Log.d(TAG, MTD_GET_PARAM + " not found");
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG)
                Log.d(TAG, MTD_GET_PARAM + " has illegal argument");
        }
        try {
            mSetMtd.mMethod = recorderMotExtCls.getMethod(MTD_SET_PARAM, String.class);
            mSetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG)
                Log.d(TAG, MTD_SET_PARAM + " not found");
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG)
                Log.d(TAG, MTD_SET_PARAM + " illegal argument");
        }

        // The constructor is looked up even if both methods were missing, so mValid reflects only
        // the instance; that is why each call also tests its method flag.
        try {
            Constructor constructor = recorderMotExtCls.getConstructor(MediaRecorder.class);
            mMediaRecorderMotExt = constructor.newInstance(recorder);
            mValid = true;
            if (Util.VERBOSE)
                Log.v(TAG, "instantiated");
        } catch (InstantiationException e) {
            if (Util.DEBUG)
                Log.w(TAG, "not instantiated");
        } catch (IllegalAccessException e) {
            if (Util.DEBUG)
                Log.w(TAG, "instantiation not allowed");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG)
                Log.w(TAG, "constructor not found");
        } catch (InvocationTargetException e) {
            if (Util.DEBUG)
                Log.w(TAG, "instantiation not allowed");
        }
    }

    /**
     * On an unavailable extension or a reflective failure, the initial "" is returned, so callers
     * cannot tell an empty value from an unsupported one.
     */
    public String getParameter(Get param) {
        String result = "";
        if (mValid && mGetMtd.mIsValid) {
            try {
                // The result of invoke is cast unchecked, so a null from the extension is returned
                // as null.
                result = (String)mGetMtd.mMethod.invoke(mMediaRecorderMotExt, param.mKey);
                if (Util.VERBOSE)
                    Log.v(TAG, param.toString() + " supportedValues: ["
                            + result + "]");
            } catch (IllegalAccessException e) {
                if (Util.DEBUG)
                    Log.w(TAG, MTD_GET_PARAM + " illegal access");
            } catch (InvocationTargetException e) {
                if (Util.DEBUG)
                    Log.w(TAG, MTD_GET_PARAM + "." + param.mKey + " invocation error");
            }
        } else {
            if (Util.DEBUG)
                Log.d(TAG, MTD_GET_PARAM + " not supported");
        }
        return result;
    }

    public void setParameter(Set param, String value) throws MediaRecorderOperationException {
        if (mValid && mSetMtd.mIsValid) {
            try {
                // The extension receives one "key=value" string; for example, PAUSE with "1"
                // becomes "mot-pause-recording=1".
                mSetMtd.mMethod.invoke(mMediaRecorderMotExt, param.mKey + KEY_VALUE_SEPERATOR
                        + value);
                return;
            } catch (IllegalAccessException e) {
                if (Util.DEBUG)
                    Log.e(TAG, MTD_SET_PARAM + " illegal access");
                throw new MediaRecorderOperationException(e);
            } catch (InvocationTargetException e) {
                if (Util.DEBUG)
                    Log.e(TAG, MTD_SET_PARAM + ".(" + param.mKey + "," + value
                                                                + ") invocation error");
                throw new MediaRecorderOperationException(e);
            }
        }
        if (Util.DEBUG)
            Log.d(TAG, MTD_SET_PARAM + " not supported");
        // Reached only when the instance or the set method is unavailable; the wrapped Throwable
        // carries no message.
        throw new MediaRecorderOperationException(new Throwable());
    }

    public boolean isPauseRecordingSupported() {
        String supported = getParameter(Get.PAUSE_SUPPORTED);
        // This is a substring test, so any returned text containing a 1 counts as supported; the
        // default "" and null both give false.
        return supported != null && supported.contains("1");
    }

    /**
     * isPauseRecordingSupported checks only the get path, so it can return true while this call
     * still throws if the set method was not found.
     */
    public void setPauseRecording(boolean pause) throws MediaRecorderOperationException {
        setParameter(Set.PAUSE, pause ? "1" : "0");
    }
}
