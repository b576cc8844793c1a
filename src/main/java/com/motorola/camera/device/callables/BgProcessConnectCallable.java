/*
 * Connects to or disconnects from the camera's background-processing service, and turns that
 * service's callbacks into listener events posted through runOnUiThread. When connecting, call()
 * creates the CameraBgProcess held in the shared CameraData if none exists yet. It then either
 * connects with a BgProcCallbackWrapper and can push a configuration read from a raw resource, or
 * it disconnects. A disconnect with no instance counts as success, and so does an unsupported
 * service. The wrapper turns each service callback into a Runnable that wraps payload bytes in a
 * ByteBuffer and calls onEventCallback with a CallbackType ordinal.
 */
package com.motorola.camera.device.callables;

import android.content.res.Resources;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.framework.CameraBgProcess.BgProcCallback;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.Data;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.SnapType;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BgProcessConnectCallable extends CameraCallable<Void> {
    private static final String TAG = BgProcessConnectCallable.class.getSimpleName();

    /**
     * May be null only when disconnecting; call() rejects a null listener when mConnect is true.
     */
    private final BgProcessCallbackListener mBgProcCallback;
    private final boolean mConnect;
    /**
     * Read only on the connect path, and it matters only when the service reports applyVfwConfig
     * as supported.
     */
    private final boolean mSendConfig;

    public BgProcessConnectCallable(BgProcessCallbackListener callback, final boolean connect,
            final boolean sendConfig, final CameraListener listener) {
        super(listener);
        mBgProcCallback = callback;
        mConnect = connect;
        mSendConfig = sendConfig;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        CameraBgProcess bgProcess = cameraData.mCameraBgProcess;

        if (bgProcess == null) {
            // When we don't have a bg process, only continue if caller
            // intends to connect
            if (mConnect == false) {
                // Disconnecting with no instance has nothing to tear down, so it is reported as
                // success.
                return new CallableReturn<Void>((Void) null);
            }

            // Create new CameraBgProcess instance
            bgProcess = new CameraBgProcess();
            // The new instance is stored before the isValid check, so it stays in CameraData even
            // when the service turns out to be unsupported.
            cameraData.mCameraBgProcess = bgProcess;
        }

        // Unlike the other background-processing callables here, an unsupported service is
        // reported as success. Connect and disconnect are therefore quiet no-ops on devices
        // without it.
        if (!CameraBgProcess.isValid()) {
            if (Util.DEBUG) {
                Log.d(TAG, "Background processing isn't supported");
            }

            return new CallableReturn<Void>((Void) null);
        }

        // Checked after the support test, so an unsupported device returns success even with a
        // null listener.
        if (mConnect == true && mBgProcCallback == null) {
            return new CallableReturn<Void>(
                    new IllegalArgumentException("BgProgressCallbackListener must not be null"));
        }

        // Built on both paths, but only the connect branch hands it to the service.
        BgProcCallbackWrapper wrapper = new BgProcCallbackWrapper(mBgProcCallback);
        try {
            if (mConnect) {
                bgProcess.connect(wrapper);
                // The config is pushed only after connect returns, since a throwing connect jumps
                // straight to the catch.
                if (mSendConfig && bgProcess.isMethodSupported("applyVfwConfig")) {
                    byte[] vfwConfig = readVfwConfig();
                    // A null result means the raw resource could not be read; the connect still
                    // succeeds without the config.
                    if (vfwConfig != null) {
                        bgProcess.applyVfwConfig(vfwConfig);
                    }
                }
            } else {
                // Called on an existing instance whatever its current state; any RuntimeException
                // it throws becomes the error result.
                bgProcess.disconnect();
            }
        } catch (RuntimeException e) {
            return new CallableReturn<Void>(e);
        }

        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }

    /**
     * Reads the vfw_config raw resource into an array sized by available(). An IOException is
     * logged only in debug builds, and whatever vfwConfig holds at that moment is returned.
     */
    private byte[] readVfwConfig() {
        InputStream is = null;
        DataInputStream dis = null;
        byte[] vfwConfig = null;

        try {
            Resources resources = CameraApp.getInstance().getResources();
            is = resources.openRawResource(R.raw.vfw_config);

            vfwConfig = new byte[is.available()];
            dis = new DataInputStream(is);
            dis.readFully(vfwConfig);
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "No VFW config");
            }
        } finally {
            // Closed in finally so the resource stream is released on success and on failure; dis
            // wraps is, so both calls reach the same stream.
            Util.closeSilently(is);
            Util.closeSilently(dis);
        }

        return vfwConfig;
    }

    /**
     * Adapts CameraBgProcess callbacks to the listener. Each method posts a Runnable through
     * runOnUiThread, so the listener is not called on the thread that delivered the callback. The
     * Runnable checks mListener for null, so a wrapper built without a listener drops every event.
     */
    private class BgProcCallbackWrapper implements BgProcCallback {
        private final BgProcessCallbackListener mListener;

        public BgProcCallbackWrapper(BgProcessCallbackListener listener) {
            mListener = listener;
        }

        /* *********************************************
         *
         *                BgProcCallback methods
         *
         * *********************************************/

        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onError");
                    }

                    if (mListener != null) {
                        // The listener gets the enum's ordinal, so the CallbackType order must
                        // match how onEventCallback decodes it; errors carry no data, hence the
                        // null.
                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.ERROR
                                .ordinal(), null);
                    }
                }
            });
        }

        @Override
        public void onDisconnect() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onDisconnect");
                    }

                    if (mListener != null) {
                        // Like onError, a disconnect has no payload and passes null data.
                        mListener
                                .onEventCallback(BgProcessCallbackListener.CallbackType.DISCONNECT
                                        .ordinal(),
                                        null);
                    }
                }
            });
        }

        @Override
        public void onJpeg(final byte[] bytes, final int cmd, final int seqid, final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onJpeg bytes:" + (bytes != null ? bytes.length : 0) + ", cmd:"
                                + cmd + ", seqId:" + seqid + ", snapType:" + snapType);
                    }

                    if (mListener != null) {
                        // A null byte array becomes an empty buffer, so the listener always gets a
                        // non-null ByteBuffer; for example, bytes of null gives a buffer with
                        // remaining() of 0.
                        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes != null ? bytes
                                : new byte[0]);
                        // Data takes seqid, then cmd, then snapType, while this callback supplies
                        // cmd before seqid, so the arguments are deliberately reordered.
                        final Data out = new Data(seqid, cmd, snapType, byteBuffer);

                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.JPEG
                                .ordinal(), out);
                    }
                }
            });
        }

        @Override
        public void onPostView(final byte[] bytes, final int seqid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onPostview bytes:" + (bytes != null ? bytes.length : 0)
                                + ", seqId:" + seqid);
                    }

                    if (mListener != null) {
                        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes != null ? bytes
                                : new byte[0]);
                        // Postview callbacks carry no command or snap type, so -1 and UNKNOWN's
                        // ordinal fill those slots.
                        final Data out = new Data(seqid, -1, SnapType.UNKNOWN.ordinal(), byteBuffer);

                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.POSTVIEW
                                .ordinal(), out);
                    }
                }
            });
        }

        @Override
        public void onVideo(final byte[] bytes, final int cmd, final int seqid, final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onVideo bytes:" + (bytes != null ? bytes.length : 0) + ", cmd:"
                                + cmd + ", seqId:" + seqid + ", snapType:" + snapType);
                    }

                    if (mListener != null) {
                        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes != null ? bytes
                                : new byte[0]);
                        final Data out = new Data(seqid, cmd, snapType, byteBuffer);

                        // Video events are packed exactly like JPEG events; only the CallbackType
                        // ordinal tells the listener which kind arrived.
                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.VIDEO
                                .ordinal(), out);
                    }
                }
            });
        }

        @Override
        public void onMetaData(final byte[] bytes, final int cmd, final int seqid,
                final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onMetaData bytes:" + (bytes != null ? bytes.length : 0)
                                + ", cmd:" + cmd + ", seqId:" + seqid + ", snapType:" + snapType);
                    }

                    if (mListener != null) {
                        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes != null ? bytes
                                : new byte[0]);
                        final Data out = new Data(seqid, cmd, snapType, byteBuffer);

                        // Metadata uses the same packing as JPEG and video, again told apart only
                        // by its CallbackType.
                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.METADATA
                                .ordinal(), out);
                    }
                }
            });
        }

        @Override
        public void onDone(final int seqid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onDone seqId:" + seqid);
                    }

                    if (mListener != null) {
                        // Done carries only the sequence id, with command 0 and a null payload,
                        // unlike the other data events, which always carry a buffer.
                        final Data out = new Data(seqid, 0, SnapType.UNKNOWN.mIdx, null);

                        mListener.onEventCallback(BgProcessCallbackListener.CallbackType.DONE
                                .ordinal(), out);
                    }
                }
            });
        }
    }
}
