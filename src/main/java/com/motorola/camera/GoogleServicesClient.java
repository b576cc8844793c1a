package com.motorola.camera;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.MessageApi.MessageListener;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi.GetConnectedNodesResult;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Singleton class that wraps all functions of the GoogleApiClient, to ensure
 * only one GoogleApiClient is ever created.
 */
public class GoogleServicesClient implements ConnectionCallbacks {
    private final static String TAG = GoogleServicesClient.class.getSimpleName();

    /**
     * Timeout in milliseconds for the connected-nodes lookup.
     */
    private final static long THREAD_TIMEOUT = 500;

    private static GoogleServicesClient sInstance;
    private final GoogleApiClient mGoogleApiClient;

    private ArrayList<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();

    /**
     * Weak keys mean an activity that never removes itself is not kept reachable by this
     * singleton. Adding the same listener twice stores it once.
     */
    private Set<MessageListener> mMsgListeners = Collections
            .newSetFromMap(new WeakHashMap<MessageListener, Boolean>());

    private Set<DataListener> mDataListeners = Collections
            .newSetFromMap(new WeakHashMap<DataListener, Boolean>());

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GoogleServicesClient getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the singleton never holds the activity that
            // was passed in.
            sInstance = new GoogleServicesClient(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private Constructor to implement this as singleton.
     */
    private GoogleServicesClient(final Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API).addConnectionCallbacks(this).build();

    }

    /**
     * Connects the client, only if it is currently not connected.
     */
    public synchronized void connect() {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Adds a message listener. It is registered with the client right away
     * when connected, otherwise once the client connects.
     */
    public synchronized void addMsgListener(MessageListener listener) {
        // When not connected, the listener is only stored here and gets registered in onConnected.
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }
        mMsgListeners.add(listener);
    }

    /**
     * Removes a message listener, unregistering it from the client when connected.
     */
    public synchronized void removeMsgListener(MessageListener listener) {
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
        }
        mMsgListeners.remove(listener);
    }

    /**
     * Adds a data listener. It is registered with the client right away
     * when connected, otherwise once the client connects.
     */
    public synchronized void addDataListener(DataListener listener) {
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.addListener(mGoogleApiClient, listener);
        }
        mDataListeners.add(listener);
    }

    /**
     * Removes a data listener, unregistering it from the client when connected.
     */
    public synchronized void removeDataListener(DataListener listener) {
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, listener);
        }
        mDataListeners.remove(listener);
    }

    /**
     * Removes all listeners and pending callbacks and disconnects the client.
     */
    public synchronized void disconnect() {
        // Listeners are only unregistered from a connected client. The local sets are cleared
        // either way, so a later connect starts with none.
        if (mGoogleApiClient.isConnected()) {
            // remove all listeners from GoogleApiClient
            for (MessageListener listener : mMsgListeners) {
                Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
            }
            for (DataListener listener : mDataListeners) {
                Wearable.DataApi.removeListener(mGoogleApiClient, listener);
            }
        }
        // clear all listeners and previously added callbacks
        mMsgListeners.clear();
        mDataListeners.clear();
        // This also drops postponed sendMsgWhenConnected messages that were never sent.
        mConnectionCallbacks.clear();

        // Finally disconnect GoogleApiClient
        mGoogleApiClient.disconnect();
    }

    public synchronized GoogleApiClient getClient() {
        return mGoogleApiClient;
    }

    public synchronized boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * Sends a message to all connected nodes.
     *
     * @param path
     *            the message will be tagged with. Has to be unique to indicate the
     *            type of data this message represent
     * @param data
     *            the actually data that is send
     */
    public synchronized void sendMsg(final String path, final byte[] data) {
        if (mGoogleApiClient.isConnected()) {
            // The node lookup blocks in await, so the lookup and the sends run on a new thread.
            // The thread takes the same lock and so waits until the calling synchronized method
            // returns. With no connected node, nothing is sent.
            final Thread sender = new Thread() {
                @Override
                public void run() {
                    synchronized (GoogleServicesClient.this) {
                        final GetConnectedNodesResult connectedNodes = Wearable.NodeApi
                                .getConnectedNodes(mGoogleApiClient).await(
                                        THREAD_TIMEOUT, TimeUnit.MILLISECONDS);
                        for (Node node : connectedNodes.getNodes()) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                    node.getId(), path, data);
                        }
                    }
                }
            };
            sender.start();
        }
    }

    /**
     * Sends a message to all connected nodes. If the client isn't connected right
     * now, transfer is postponed until client has been connected.
     *
     * @param path
     *            the message will be tagged with. Has to be unique to indicate the
     *            type of data this message represent
     * @param data
     *            the actually data that is send
     */
    public synchronized void sendMsgWhenConnected(final String path,
            final byte[] data) {
        if (isConnected()) {
            sendMsg(path, data);
        } else {
            // postpone transfer until client is connected
            mConnectionCallbacks.add(new ConnectionCallbacks() {

                @Override
                public void onConnected(Bundle bundle) {
                    sendMsg(path, data);
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
        }
    }

    // ----------------------------------------------------------------------
    // Connection callbacks
    // ----------------------------------------------------------------------
    @Override
    public synchronized void onConnected(Bundle bundle) {
        // notify any connection callbacks that have been previously added
        for (ConnectionCallbacks cb : mConnectionCallbacks) {
            cb.onConnected(bundle);
        }
        mConnectionCallbacks.clear();

        // make sure all listeners are added to GoogleApiClient
        for (MessageListener listener : mMsgListeners) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }

        for (DataListener listener : mDataListeners) {
            Wearable.DataApi.addListener(mGoogleApiClient, listener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
