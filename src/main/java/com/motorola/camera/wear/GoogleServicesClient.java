/*
 * Keeps one process-wide Google Play services client with the Wearable API and routes wearable
 * messages and data items through it. Callers connect it, register message listeners and send;
 * sends are dropped while disconnected, except through sendMsgWhenConnected, which queues a
 * callback. On connection, onConnected runs and empties that queue, then registers every stored
 * listener, so listeners added earlier take effect. Shared state is guarded by the instance lock,
 * which the background send threads also take, so sends run one at a time and only after the
 * calling method returns. disconnect drops listeners and queued sends before disconnecting.
 */
package com.motorola.camera.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Manager for a google play services client. Supports message passing between app and wear devices.
 */
public class GoogleServicesClient implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Longest wait, in milliseconds, for the connected-node lookup in sendMsg; the lock is held
     * during this wait, so other synchronized calls can block for up to half a second.
     */
    private static final long THREAD_TIMEOUT = 500L;

    private static final String TAG = GoogleServicesClient.class.getSimpleName();

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GoogleServicesClient sInstance;

    private final GoogleApiClient mGoogleApiClient;
    /**
     * Sends queued while disconnected; onConnected runs and clears them, and disconnect drops
     * them.
     */
    private ArrayList<GoogleApiClient.ConnectionCallbacks> mConnectionCallbacks;
    /**
     * Backed by a WeakHashMap, so each listener is held weakly and can leave the set once nothing
     * else references it; adding the same listener twice keeps one entry.
     */
    private Set<MessageApi.MessageListener> mMsgListeners;

    public static synchronized GoogleServicesClient getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding on to whatever
            // shorter-lived context the first caller passed.
            sInstance = new GoogleServicesClient(context.getApplicationContext());
        }

        return sInstance;
    }

    private GoogleServicesClient(Context context) {
        if (Util.DEBUG) Log.d(TAG, "instance created");

        mConnectionCallbacks = new ArrayList<>();
        mMsgListeners = Collections.newSetFromMap(new WeakHashMap<MessageApi.MessageListener, Boolean>());

        // Registering this object for connection callbacks is how onConnected learns of each
        // successful connect.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }

    public synchronized void connect() {
        // Skips a second connect while a connection exists or is in progress.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public synchronized void addMsgListener(MessageApi.MessageListener listener) {
        // Registers with the API now only when connected; the listener is stored either way so
        // onConnected registers it after a later connect.
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }

        mMsgListeners.add(listener);
    }

    public synchronized void removeMsgListener(MessageApi.MessageListener listener) {
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
        }

        mMsgListeners.remove(listener);
    }

    public synchronized void disconnect() {
        // Listeners are unregistered with the API only while connected; the stored set is cleared
        // regardless.
        if (mGoogleApiClient.isConnected()) {
            for (MessageApi.MessageListener listener : mMsgListeners) {
                Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
            }
        }

        mMsgListeners.clear();
        // Pending queued sends are discarded, so messages queued while disconnected are not
        // delivered.
        mConnectionCallbacks.clear();

        mGoogleApiClient.disconnect();
    }

    public synchronized GoogleApiClient getClient() {
        return mGoogleApiClient;
    }

    public synchronized boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public synchronized void sendMsg(final String path, final byte[] data) {
        // Drops the message when not connected; sendMsgWhenConnected queues it instead.
        if (!mGoogleApiClient.isConnected()) {
            return;
        }

        // The node lookup blocks, so it runs on a new thread; that thread takes this lock and so
        // waits until the caller's synchronized method returns.
        new Thread() {
            public void run() {
                synchronized (GoogleServicesClient.this) {
                    NodeApi.GetConnectedNodesResult result =
                            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(THREAD_TIMEOUT, TimeUnit.MILLISECONDS);

                    List<Node> nodes = result.getNodes();
                    if (Util.DEBUG && (nodes == null || nodes.size() == 0)) {
                        Log.d(TAG, "can't send msg: no connected nodes");
                    }

                    // One message per connected node, so two connected watches each get a copy.
                    for (Node node : nodes) {
                        if (Util.DEBUG) Log.d(TAG, "sending wear msg: " + path);
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, data);
                    }
                }
            }
        }.start();
    }

    public synchronized void sendData(final PutDataRequest data) {
        if (!mGoogleApiClient.isConnected()) {
            return;
        }

        // Takes the same lock as the sendMsg threads, so data puts and message sends never
        // overlap.
        new Thread() {
            public void run() {
                synchronized (GoogleServicesClient.this) {
                    if (Util.DEBUG) Log.d(TAG, "sending wear data");
                    Wearable.DataApi.putDataItem(mGoogleApiClient, data);
                }
            }
        }.start();
    }

    /**
     * If not connected, the message is queued and sent from onConnected. A queued callback stays
     * in the list until it has run or until disconnect.
     */
    public synchronized void sendMsgWhenConnected(final String path, final byte[] data) {
        if (isConnected()) {
            sendMsg(path, data);
            return;
        }

        // This callback is only run by this class's onConnected; it is never registered with the
        // API client itself.
        mConnectionCallbacks.add(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                sendMsg(path, data);
            }

            @Override
            public void onConnectionSuspended(int cause) {

            }
        });
    }

    @Override
    public synchronized void onConnected(Bundle bundle) {
        if (Util.DEBUG) Log.d(TAG, "connected");

        // Queued sends run in the order they were queued, then the list is cleared so each runs
        // once.
        for (GoogleApiClient.ConnectionCallbacks callback : mConnectionCallbacks) {
            callback.onConnected(bundle);
        }
        mConnectionCallbacks.clear();

        if (Util.DEBUG) Log.d(TAG, "registering message listeners");
        // Registers every stored listener, including those added while disconnected.
        for (MessageApi.MessageListener listener : mMsgListeners) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }
    }

    /**
     * Suspension leaves the queue and listeners as they are.
     */
    @Override
    public void onConnectionSuspended(int cause) { }
}
