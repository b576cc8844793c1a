/*
 * Bridges the app to an optional platform camera extension class that it reaches only by
 * reflection, so the app runs whether or not the device provides that class. The constructor looks
 * up the extension class, its nested callback type and two methods, then builds one extension
 * instance bound to the given camera, and each lookup records its own success flag. Every public
 * setter checks those flags before its reflective call, and reflective failures are logged rather
 * than thrown, so an unsupported device gets a silent no-op. Platform callbacks reach the app's
 * own interface through a dynamic proxy.
 */
package com.motorola.camera;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * This class provides access to Camera extended features
 */
public class CameraMotExt {

    private static final String TAG = CameraMotExt.class.getSimpleName();

    /* Class to handle CameraMotExt inner classes */
    private class ClassWrapper {
        /**
         * Holds the nested platform type once found; mIsValid stays false when no match is found,
         * so callers test the flag instead of a null.
         */
        Class mClass;
        boolean mIsValid = false;
    }

    /* Class to handle CameraMotExt methods */
    private class MethodWrapper {
        /**
         * mIsValid is set only after getDeclaredMethod returns, so a failed lookup leaves it
         * false.
         */
        Method mMethod;
        boolean mIsValid = false;
    }

    /**
     * Passed to Class.forName; the nested callback type is matched by simple name only, and the
     * two methods by exact declared name.
     */
    private static final String CAMERA_MOT_EXT_CLS       = "com.motorola.android.camera.CameraMotExt";
    private static final String ENV_DETECT_CALLBACK_CLS  = "EnvDetectCallback";
    private static final String SET_ENV_DETECT_CALLBACK_MTD  = "setEnvDetectCallback";
    private static final String ENABLE_SHUTTER_SOUND_MTD    = "enableShutterSound";
    /**
     * The wrappers are created eagerly so the support checks in the setters work even when the
     * constructor returns early.
     */
    private ClassWrapper mEnvDetectCallbackCls = new ClassWrapper();
    private MethodWrapper mSetEnvDetectCallbackMtd = new MethodWrapper();
    private MethodWrapper mEnableShutterSoundMtd = new MethodWrapper();
    /**
     * Set only after the platform instance is built; method lookups can succeed while construction
     * fails, so each setter checks this flag as well as its method flag.
     */
    private boolean mValid = false;

    private Object mRealCameraMotExt;

    /**
     * CameraMotExt Constructor.
     */
    public CameraMotExt(android.hardware.Camera camera) {
        Class<?> cameraMotExtClass = null;
        Constructor<?> cameraMotExtConstructor = null;

        // A missing class leaves mValid and every wrapper flag false.
        try {
            cameraMotExtClass = Class.forName(CAMERA_MOT_EXT_CLS);
        } catch (ClassNotFoundException exception) {
            Log.w(TAG, "Not Supported");
            return;
        }

        // Check for inner class supported
        Class <?> [] declaredClasses = cameraMotExtClass.getDeclaredClasses();
        // Only classes declared directly in the extension class are scanned, and the first
        // matching simple name wins.
        for (Class <?> clss : declaredClasses) {
            if (ENV_DETECT_CALLBACK_CLS.equals(clss.getSimpleName())) {
                mEnvDetectCallbackCls.mClass = clss;
                mEnvDetectCallbackCls.mIsValid = true;
                break;
            }
        }

        try {
            // The parameter type is the nested callback type found above, so only a method
            // declared with exactly that parameter matches.
            mSetEnvDetectCallbackMtd.mMethod = cameraMotExtClass.getDeclaredMethod(SET_ENV_DETECT_CALLBACK_MTD, mEnvDetectCallbackCls.mClass);
            mSetEnvDetectCallbackMtd.mIsValid = true;
            if (Util.DEBUG) {
                Log.d(TAG, "Supported: " + SET_ENV_DETECT_CALLBACK_MTD);
            }
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Not Supported: " + SET_ENV_DETECT_CALLBACK_MTD);
            }
        }

        try {
            // Looked up with a primitive int parameter, matching the int that enableShutterSound
            // forwards.
            mEnableShutterSoundMtd.mMethod = cameraMotExtClass.getDeclaredMethod(ENABLE_SHUTTER_SOUND_MTD, int.class);
            mEnableShutterSoundMtd.mIsValid = true;
            if (Util.DEBUG) {
                Log.d(TAG, "Supported: " + ENABLE_SHUTTER_SOUND_MTD);
            }
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Not Supported: " + ENABLE_SHUTTER_SOUND_MTD);
            }
        }

        try {
            // The extension receives the app's camera; any of the four reflective failures below
            // leaves mValid false.
            cameraMotExtConstructor = cameraMotExtClass.getDeclaredConstructor(android.hardware.Camera.class);
            mRealCameraMotExt = cameraMotExtConstructor.newInstance(camera);
            mValid = true;
            Log.i(TAG, "Supported");
        } catch (InstantiationException exception) {
            Log.w(TAG, "Not Supported");
        } catch (IllegalAccessException exception) {
            Log.w(TAG, "Not Supported");
        } catch (NoSuchMethodException exception) {
            Log.w(TAG, "Not Supported");
        } catch (InvocationTargetException exception) {
            Log.w(TAG, "Not Supported");
        }
    }

    /**
     * Return if this CameraMotExt is supported.
     * @return true if the extension was created successfully
     */
    public boolean isValid() {
        return mValid;
    }

    /** Callback interface used to signal environment detection events. */
    public interface EnvDetectCallback {
        /**
        * Callback for environment detection events.
        *
        * @param eventType the type of environment detection event
        * @param eventValue the value of the event
        * @param camera    the Camera service object.
        */
        void onEnvDetectEvent(Integer eventType, Integer eventValue, android.hardware.Camera camera);
    }

    /**
     * Turns calls on the platform's callback interface into calls on the app's EnvDetectCallback.
     */
    private class DynamicProxy implements InvocationHandler {
        private EnvDetectCallback mEnvDetectCallback;
        public DynamicProxy(EnvDetectCallback envDetectCallback) {
            mEnvDetectCallback = envDetectCallback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Arguments are cast in the order event type, event value, camera; every other method
            // name is only logged, and each call returns null.
            if (method.getName().equals("onEnvDetectEvent")) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Proxy.onEnvDetectEvent callback");
                }
                mEnvDetectCallback.onEnvDetectEvent((Integer)args[0], (Integer)args[1], (android.hardware.Camera)args[2]);
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "Unrecognized Proxy call: " + method.getName());
                }
            }
            return null;
        }
    }

    /** Sets the environment detection callback if supported */
    public void setEnvDetectCallback(final EnvDetectCallback envDetectCallback) {
        // All three must hold: the instance, the nested type needed for the proxy, and the setter
        // method.
        if (mValid && mEnvDetectCallbackCls.mIsValid && mSetEnvDetectCallbackMtd.mIsValid) {
            try {
                Object callback = null;
                // A null callback skips the proxy and passes null to the platform setter.
                if (envDetectCallback != null) {
                    DynamicProxy handler = new DynamicProxy(envDetectCallback);
                    // The proxy is defined in the nested type's class loader so it implements the
                    // platform interface, not the app's own EnvDetectCallback.
                    callback = Proxy.newProxyInstance(mEnvDetectCallbackCls.mClass.getClassLoader(),
                            new Class<?>[] {mEnvDetectCallbackCls.mClass}, handler);
                }
                // InvocationTargetException wraps whatever the platform method throws; both
                // failures are logged and swallowed.
                mSetEnvDetectCallbackMtd.mMethod.invoke(mRealCameraMotExt, callback);
                if (Util.DEBUG) {
                    Log.d(TAG, "setEnvDetectCallback set");
                }
            } catch (IllegalAccessException exception) {
                Log.w(TAG, "setEnvDetectCallback failure", exception);
            } catch (InvocationTargetException exception) {
                Log.w(TAG, "setEnvDetectCallback failure", exception);
            }
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "setEnvDetectCallback not supported");
            }
        }
    }

    /** Enable/Disable shutter sound */
    public void enableShutterSound(int enable) {
        if (mValid && mEnableShutterSoundMtd.mIsValid) {
            try {
                // The int is boxed for Method.invoke and unboxed back to the declared int
                // parameter.
                mEnableShutterSoundMtd.mMethod.invoke(mRealCameraMotExt, enable);
                if (Util.DEBUG) {
                    Log.d(TAG, "enableShutterSound set: " + enable);
                }
            } catch (IllegalAccessException exception) {
                Log.w(TAG, "enableShutterSound failure", exception);
            } catch (InvocationTargetException exception) {
                Log.w(TAG, "enableShutterSound failure", exception);
            }
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "enableShutterSound not supported");
            }
        }
    }
}
