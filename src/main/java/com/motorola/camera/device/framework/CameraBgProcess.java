/*
 * Bridges the camera app to an optional background-processing library that it reaches only through
 * reflection, so the app still runs on devices without it. A static block loads the library class
 * and its nested Listener interface once. Each instance then resolves the library's methods into
 * MethodWrapper fields and indexes them by name for isMethodSupported. connect must come first: it
 * wraps the caller's BgProcCallback in a dynamic proxy of Listener, passes the proxy to the
 * library's static connect, and keeps the returned handle in mInstance, which every other
 * operation targets. Library callbacks flow back through the proxy, and onDisconnect clears
 * mInstance, so later operations throw until connect succeeds again.
 */
package com.motorola.camera.device.framework;

import android.support.annotation.IntDef;
import android.util.Log;

import com.motorola.camera.Util;

import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class CameraBgProcess {
    private static final String TAG = CameraBgProcess.class.getSimpleName();

    /**
     * Public names of the library methods; they are the keys isMethodSupported accepts and the
     * same strings the wrappers below look up by reflection.
     */
    public static final String CONNECT_MTD = "connect";
    public static final String DISCONNECT_MTD = "disconnect";
    public static final String PREPARE_SNAPSHOT_MTD = "prepareSnapshot";
    public static final String APPLY_VFW_CONFIG_MTD = "applyVfwConfig";
    public static final String REPORT_TOUCH_EVENT_MTD = "reportTouchEvent";
    public static final String SWFLASH_CONTROL_MTD = "swflashControl";

    // Reflection attributes
    private static final String CAMERA_BG_PROC_CLS = "com.motorola.camerabgproc.JCameraBgProc";
    /**
     * Simple name of the callback interface nested in the library class; the static block searches
     * the declared nested classes for it.
     */
    private static final String BG_PROC_CALLBACK_CLS  = "Listener";

    /**
     * Names the proxy handler compares with Method.getName() to route each library callback to the
     * matching BgProcCallback method.
     */
    private static final String ON_JPEG_MTD = "onJpeg";
    private static final String ON_VIDEO_MTD = "onVideo";
    private static final String ON_METADATA_MTD = "onMetadata";
    private static final String ON_DONE_MTD = "onDone";
    private static final String ON_ERROR_MTD = "onError";
    private static final String ON_DISCONNECT_MTD = "onDisconnect";
    private static final String ON_POSTVIEW_MTD = "onPostview";

    /**
     * Set once by the static block and left null when the library is absent; each MethodWrapper
     * built from a null class resolves nothing and reports invalid.
     */
    private static Class CAMERA_BG_PROC = null;
    private static Class BG_PROC_CALLBACK = null;

    /**
     * True once the library class loads, even if no nested Listener was found; every public
     * operation returns silently while it is false.
     */
    private static boolean mValid = false;


    /**
     * Lint-time restriction of reportTouchEvent's event argument to the three constants below;
     * SOURCE retention means nothing checks it at run time.
     */
    @IntDef({TOUCH_DOWN, TOUCH_UP, TOUCH_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TOUCH_EVENT_TYPES {}

    public static final int TOUCH_CANCEL = 0;
    public static final int TOUCH_DOWN = 1;
    public static final int TOUCH_UP = 2;

    /**
     * App-side receiver of library events. The proxy passes the library's arguments on in the same
     * order and unboxes its Integer values to the int parameters here.
     */
    public interface BgProcCallback {
        public void onJpeg(byte[] jpegData, int totalFrames, int imageWidth, int imageHeight);
        public void onVideo(byte[] snapshotData, int totalFrames, int imageWidth, int imageHeight);
        public void onMetaData(byte[] metaData, int argConst, int argFrame, int snapshotId);
        public void onDone(int errorNo);
        public void onError();
        public void onDisconnect();
        public void onPostView(byte[] postViewData, int dataSize);
    }

    static {
        // Runs once when the class is initialised; only ClassNotFoundException is caught, so a
        // missing library makes the feature unsupported instead of failing class loading.
        try {

            CAMERA_BG_PROC = Class.forName(CAMERA_BG_PROC_CLS);

            // Stops at the first nested class whose simple name is Listener; if none matches,
            // BG_PROC_CALLBACK stays null.
            for(Class clz : CAMERA_BG_PROC.getDeclaredClasses()) {
                if(BG_PROC_CALLBACK_CLS.equals(clz.getSimpleName())) {
                    BG_PROC_CALLBACK = clz;
                    break;
                }
            }

            Log.w(TAG, "BGPROC Supported");
            mValid = true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "BGPROC Not Supported");
            mValid = false;
        }

    }

    public static boolean isValid() {
        return mValid;
    }

    /**
     * Filled in the constructor. Instance field initialisers, including the wrappers declared at
     * the end of the class, all run before the constructor body, so none of the put calls sees a
     * null wrapper.
     */
    private Map<String, MethodWrapper> mMethodMap = new HashMap<String, MethodWrapper>();
    /**
     * Library handle returned by the static connect; it is null before connect, after a failed
     * connect, and after an onDisconnect callback.
     */
    private Object mInstance;

    public CameraBgProcess() {
        mMethodMap.put(CONNECT.getMethodName(), CONNECT);
        mMethodMap.put(DISCONNECT.getMethodName(), DISCONNECT);
        mMethodMap.put(PREPARE_SNAPSHOT.getMethodName(), PREPARE_SNAPSHOT);
        mMethodMap.put(APPLY_VFW_CONFIG.getMethodName(), APPLY_VFW_CONFIG);
        mMethodMap.put(REPORT_TOUCH_EVENT.getMethodName(), REPORT_TOUCH_EVENT);
        mMethodMap.put(SWFLASH_CONTROL.getMethodName(), SWFLASH_CONTROL);
    }

    // Connectivity Management
    public void connect(BgProcCallback bgProcCallback) {

        // When the library is absent the call is a logged no-op, so the null check on the callback
        // below applies only on supported devices.
        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        if(bgProcCallback == null) {
            throw new NullPointerException("bgProcCallback is null");
        }

        // Goes to the overridden CONNECT.invoke, which builds the proxy and stores the handle in
        // mInstance; failures there are only logged and leave mInstance as it was.
        CONNECT.invoke(bgProcCallback);

    }

    public void disconnect() {

        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        // On a supported device, operations require a live handle; calling disconnect before
        // connect, or after onDisconnect, throws here instead of passing null to reflection.
        if(mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        DISCONNECT.invoke(mInstance);
    }

    //Operations
    /**
     * Passes a VFW configuration to the BGProc library.
     *
     * @param data
     *            Array of bytes encoding the configuration.
     */
    public void applyVfwConfig(byte[] data) {

        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        if(mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // A byte[] is not an Object[], so the varargs call wraps data as a single argument,
        // matching the byte[] parameter the wrapper was resolved with.
        APPLY_VFW_CONFIG.invoke(mInstance, data);
    }

    /**
     * Software flash control for snapshot.
     * @param openFlash :
     *            Whether the flash is on
     */
    public void swflashControl(boolean openFlash) {

        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        if(mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // openFlash is boxed to Boolean, and Method.invoke unboxes it for the library's boolean
        // parameter.
        SWFLASH_CONTROL.invoke(mInstance, openFlash);
    }

    /**
     * Prepares the BGProc library for the next snapshot.
     * @param targetNum
     *         Number of frames to be spooled.
     * @param autoFlush
     *         Whether spooling is flushed automatically.
     * @param viewPortSnapshotData
     *         File descriptor for the viewport snapshot data.
     * @param mainSnapshotData
     *         File descriptor for the main snapshot data.
     */
    public void prepareSnapshot(int targetNum, boolean autoFlush, FileDescriptor viewPortSnapshotData,
                                FileDescriptor mainSnapshotData) {
        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        if(mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // The arguments must stay in this order, because the wrapper was resolved with the
        // signature (int, boolean, FileDescriptor, FileDescriptor).
        PREPARE_SNAPSHOT.invoke(mInstance, targetNum, autoFlush,
                                viewPortSnapshotData, mainSnapshotData);
    }

    /**
     * Reports a UI touch event to BGProc.
     *
     * @param event
     *         Touch event type.
     * @param timeStamp
     *         Touch event timestamp.
     */
    public void reportTouchEvent(@TOUCH_EVENT_TYPES int event, long timeStamp) {

        if(!mValid) {
            if(Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }

            return;
        }

        if(mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // event is boxed to Integer and timeStamp to Long, matching the wrapper's (int, long)
        // signature.
        REPORT_TOUCH_EVENT.invoke(mInstance, event, timeStamp);

    }

    /**
     * An inner, non-static class, so the onDisconnect branch can clear the outer instance's
     * mInstance.
     */
    private class DynamicBgProcCallbackProxy implements InvocationHandler {

        private BgProcCallback mCallback;

        public DynamicBgProcCallbackProxy(BgProcCallback callback) {
            mCallback = callback;
        }

        /**
         * Dispatches each Listener call by method name alone and casts args by position. For
         * example, onJpeg expects (byte[], Integer, Integer, Integer), and the Integers are
         * auto-unboxed when passed on. Names that match nothing are logged and ignored, and every
         * call returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            if(ON_JPEG_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onJpeg callback bytes:" + ((byte[])args[0]).length);
                }
                mCallback.onJpeg((byte[])args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3]);

            } else if(ON_VIDEO_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onVideo callback");
                }
                mCallback.onVideo((byte[])args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3]);

            } else if(ON_METADATA_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onMetadata callback");
                }
                mCallback.onMetaData((byte[])args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3]);

            } else if(ON_DONE_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onDone callback");
                }
                mCallback.onDone((Integer)args[0]);

            } else if(ON_ERROR_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onError callback");
                }
                mCallback.onError();

            } else if(ON_DISCONNECT_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onDisconnect callback");
                }
                mCallback.onDisconnect();
                // The handle is dropped after the app's onDisconnect has run, so later operations
                // throw until connect is called again.
                mInstance = null;

            } else if(ON_POSTVIEW_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onPostview callback bytes:" + ((byte[])args[0]).length);
                }
                mCallback.onPostView((byte[])args[0], (Integer)args[1]);

            } else {
                if(Util.DEBUG) {
                    Log.d(TAG, "Unrecognized Proxy call: " + method.getName());
                }
            }

            return null;
        }

    }

    /**
     * Checks if the API is supported by the device.
     **/
    public boolean isMethodSupported(String method) {
        // Any name other than the six constants above yields false; a known name reports whether
        // reflection found that method. Example: isMethodSupported("prepareSnapshot") returns
        // PREPARE_SNAPSHOT.mIsValid, which is false when the library class did not load.
        MethodWrapper methodWrapper = mMethodMap.get(method);
        return methodWrapper != null ? methodWrapper.mIsValid : false;
    }

    //Methods Constants
    private final MethodWrapper CONNECT = new MethodWrapper(CAMERA_BG_PROC,
            CONNECT_MTD, TAG, BG_PROC_CALLBACK) {

        // Here the single argument is the app's callback rather than a target object, because the
        // library's connect is called statically.
        @Override
        public void invoke(Object object) {

            try {
                BgProcCallback bgProcCallback = (BgProcCallback)object;

                DynamicBgProcCallbackProxy dynamicProxy =
                    new DynamicBgProcCallbackProxy(bgProcCallback);

                // The proxy is defined in the library interface's class loader and implements only
                // that interface, so the library receives an object of its own Listener type while
                // the calls land in DynamicBgProcCallbackProxy.
                Object proxy = Proxy.newProxyInstance(
                                            BG_PROC_CALLBACK.getClassLoader(),
                                            new Class[] { BG_PROC_CALLBACK },
                                            dynamicProxy);

                // The null receiver makes this a static call, and its return value becomes the
                // handle used by all later operations.
                mInstance = mMethod.invoke(null, proxy);

                if(Util.DEBUG) {
                    Log.d(TAG, CONNECT.toString() + " invoked, response:" + mInstance);
                }

            } catch (IllegalAccessException | InvocationTargetException e) {
                if(Util.DEBUG) {
                    Log.d(TAG, mMethod.toString() + " failure", e);
                }
            }

        }
    };

    /**
     * Resolved with no parameter types, so invoke(mInstance) calls the library's no-argument
     * disconnect on the handle.
     */
    private final MethodWrapper DISCONNECT =
            new MethodWrapper(CAMERA_BG_PROC, DISCONNECT_MTD, TAG);

    private final MethodWrapper PREPARE_SNAPSHOT =
        new MethodWrapper(CAMERA_BG_PROC, PREPARE_SNAPSHOT_MTD, TAG,
                          int.class, boolean.class,
                          FileDescriptor.class, FileDescriptor.class);

    private final MethodWrapper APPLY_VFW_CONFIG =
        new MethodWrapper(CAMERA_BG_PROC, APPLY_VFW_CONFIG_MTD, TAG,
                          byte[].class);

    private final MethodWrapper REPORT_TOUCH_EVENT =
        new MethodWrapper(CAMERA_BG_PROC, REPORT_TOUCH_EVENT_MTD, TAG,
                          int.class, long.class);

    private final MethodWrapper SWFLASH_CONTROL =
        new MethodWrapper(CAMERA_BG_PROC, SWFLASH_CONTROL_MTD, TAG,
                          boolean.class);
}
