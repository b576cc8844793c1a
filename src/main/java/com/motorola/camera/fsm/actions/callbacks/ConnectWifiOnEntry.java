/*
 * Connects the device to a Wi-Fi network whose SSID, password, encryption text and hidden flag
 * come from the state's Bundle. performAction stores those values, shows a connecting toast, turns
 * Wi-Fi on if it is disabled, posts the Wi-Fi check and sends WIFI_CONNECTING without waiting for
 * any result. The Wi-Fi check polls until Wi-Fi is enabled, removes a saved network with the same
 * SSID and adds a fresh one built by configureNetwork. It then hands over to the connection check,
 * which polls until the current connection is on the added network id. Both checks share
 * mAttempts, which is reset to zero before each phase, and the polling ends with a connected or
 * error toast.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

import java.util.List;
import java.util.regex.Pattern;

public class ConnectWifiOnEntry extends CameraStateOnEntryCallback {
    private final BaseActions mBaseActions;

    /**
     * Created with new Handler() in the constructor, so it is bound to the Looper of the
     * constructing thread; both polling runnables are posted and re-posted through it.
     */
    private Handler mHandler;

    private Runnable mCheckForWifiRunnable;
    private Runnable mCheckForSuccessRunnable;

    /**
     * Retry counter shared by both polling phases. It is set to zero before the Wi-Fi check and
     * again before the connection check, so each phase counts only its own tries.
     */
    private int mAttempts;

    private boolean mIsHidden;

    private String mSsid;
    private String mPassword;
    private NETWORK_TYPE mType;

    /**
     * Id returned by addNetwork. The connection check compares it with the id of the current
     * connection, so a link to some other network does not count as success.
     */
    private int mNetId;

    private static final String TAG = ConnectWifiOnEntry.class.getSimpleName();
    /**
     * With WIFI_ON_ATTEMPTS at 5, the Wi-Fi check runs at once and then every 1000 ms, giving up
     * after the fifth failed check, about 4 s after the first.
     */
    private static final long WIFI_ON_DELAY = 1000;
    private static final long WIFI_CONNECT_DELAY = 1000;

    // the total wait time is the number of attempts multiplied by the delay
    private static final int WIFI_ON_ATTEMPTS = 5;
    /**
     * The connection check runs at once and then every 1000 ms; the twentieth failed check, about
     * 19 s after the first, ends the polling with the error toast.
     */
    private static final int WIFI_CONNECT_ATTEMPTS = 20;

    // used to determine if a netId is valid
    private static final int NET_ID_INVALID = -1;

    // Allowed lengths of a WEP hex key.
    private static final int[] ALLOWED_WEP_HEX_KEY_LENGTHS = { 10, 26, 58 };

    // Allowed lengths of a WPA hex Key.
    private static final int ALLOWED_WPA_HEX_KEY_LENGTH = 64;

    /**
     * Security kind chosen in performAction from the enctype text; it selects the branch used in
     * configureNetwork.
     */
    private enum NETWORK_TYPE {
        OPEN, WEP, WPA_WPA2
    }

    public ConnectWifiOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
        super(cameraFSM, state);

        mAttempts = 0;

        mHandler = new Handler();

        mBaseActions = baseActions;

        mCheckForWifiRunnable = new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) CameraApp.getInstance().getSystemService(
                        Context.WIFI_SERVICE);

                if (wifiManager.isWifiEnabled()) {
                    // Wi-Fi is available
                    wifiManager.disconnect();
                    if (Util.DEBUG) {
                        Log.d(TAG, "Wi-Fi Enabled, looking for saved networks...");
                    }
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    // Saved SSIDs are compared in their quoted form. The loop breaks after the
                    // first match, so only one saved entry is removed before the new configuration
                    // is added in its place.
                    for (WifiConfiguration wifiConfig : list) {
                        if (wifiConfig.SSID.equals(String.format("\"%s\"", mSsid))) {
                            if (Util.DEBUG) {
                                Log.d(TAG, "Saved network " + mSsid + " found, removing.");
                            }
                            wifiManager.removeNetwork(wifiConfig.networkId);
                            break;
                        }
                    }
                    WifiConfiguration config = configureNetwork();
                    if (Util.DEBUG) {
                        Log.d(TAG, "Network config: " + config.toString());
                    }
                    // addNetwork returns -1 when the configuration is refused; in that case no
                    // connection is attempted and only the error toast is shown.
                    mNetId = wifiManager.addNetwork(config);

                    if (mNetId != NET_ID_INVALID) {
                        wifiManager.saveConfiguration();
                        // Passing true disables the other configured networks so the device tries
                        // this one; reconnect then starts the attempt.
                        wifiManager.enableNetwork(mNetId, true);
                        wifiManager.reconnect();
                        // Without this reset the connection phase would inherit the count left
                        // over from the Wi-Fi phase and get fewer than 20 checks.
                        mAttempts = 0;
                        mHandler.post(mCheckForSuccessRunnable);
                    } else {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Unable to add network");
                        }
                        Context context = CameraApp.getInstance();
                        mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST,
                                String.format(context.getString(R.string.aware_wifi_connecting_error), mSsid));
                    }

                } else {
                    mAttempts++;
                    if (Util.DEBUG) {
                        Log.d(TAG, "Waiting for WiFi... (attempt " + mAttempts
                                + ")");
                    }
                    if (mAttempts < WIFI_ON_ATTEMPTS) {
                        /*
                         * Poll the Wi-Fi state again after WIFI_ON_DELAY until
                         * it is enabled or the attempts run out.
                         */
                        mHandler.postDelayed(this, WIFI_ON_DELAY);
                    } else {
                        // After the fifth failed check nothing re-posts the runnable, so polling
                        // stops here with the error toast.
                        Context context = CameraApp.getInstance();
                        mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST,
                                String.format(context.getString(R.string.aware_wifi_connecting_error), mSsid));
                    }
                }
            }
        };

        mCheckForSuccessRunnable = new Runnable() {
            @Override
            public void run() {

                ConnectivityManager connManager;
                WifiManager wifiManager;

                wifiManager = (WifiManager) CameraApp.getInstance().getSystemService(
                        Context.WIFI_SERVICE);
                connManager = (ConnectivityManager) CameraApp.getInstance().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

                // Being connected to Wi-Fi is not enough: the connection must also be on mNetId,
                // the network added above.
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                        && wifiManager.getConnectionInfo().getNetworkId() == mNetId) {
                    // Connected to the configured network
                    Context context = CameraApp.getInstance();
                    mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST,
                            String.format(context.getString(R.string.aware_wifi_connected), mSsid));

                    wifiManager.saveConfiguration();

                } else {
                    mAttempts++;
                    if (Util.DEBUG) {
                        Log.d(TAG, "Waiting for connection... (attempt " + mAttempts + ")");
                    }
                    if (mAttempts < WIFI_CONNECT_ATTEMPTS) {
                        mHandler.postDelayed(this, WIFI_CONNECT_DELAY);
                    } else {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Unable to connect");
                        }
                        Context context = CameraApp.getInstance();
                        // The network added earlier is not removed here; it stays in the
                        // configured list after the error toast.
                        mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST,
                                String.format(context.getString(R.string.aware_wifi_connecting_error), mSsid));
                    }
                }
            }
        };

    }

    @Override
    public void performAction() {

        int state;
        // The state data must be a Bundle holding ssid, password, enctype and hidden; enctype must
        // not be null, since contains is called on it.
        Bundle parameters = (Bundle) mState.getStateData();

        mSsid = parameters.getString("ssid");
        mPassword = parameters.getString("password");
        String encryption = parameters.getString("enctype");
        mIsHidden = parameters.getBoolean("hidden");

        // WEP is tested before WPA, so a value containing both counts as WEP; any text containing
        // neither gives an open network.
        if (encryption.contains("WEP")) {
            mType = NETWORK_TYPE.WEP;
        } else if (encryption.contains("WPA")) {
            mType = NETWORK_TYPE.WPA_WPA2;
        } else {
            mType = NETWORK_TYPE.OPEN;
        }

        Context context = CameraApp.getInstance();
        mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST,
                String.format(context.getString(R.string.aware_wifi_connecting), mSsid));

        WifiManager wifiManager = (WifiManager) CameraApp.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        state = wifiManager.getWifiState();
        // Only the disabled state calls setWifiEnabled; if Wi-Fi is still turning on, it is left
        // alone and the polling waits for it.
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            wifiManager.setWifiEnabled(true);
        }

        // Wait for Wi-Fi to be enabled, then start looking for the network.
        mAttempts = 0;
        // mAttempts is reset just before this, so the Wi-Fi phase gets its full five checks.
        mHandler.post(mCheckForWifiRunnable);
        mBaseActions.sendMessage(IState.EVENTS.WIFI_CONNECTING);
    }

    /**
     * Builds a WifiConfiguration object to connect to the network marked by the mSsid and mPassword
     * object fields and returns it.
     *
     * @return A WifiConfiguration to the network specified by mSsid and mPassword.
     */
    private WifiConfiguration configureNetwork() {
        final WifiConfiguration config = new WifiConfiguration();

        // The bitsets are cleared first, so only the bits set by the chosen branch below are
        // enabled.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // The SSID is always wrapped in double quotes, matching how saved SSIDs are held.
        config.SSID = String.format("\"%s\"", mSsid);
        config.hiddenSSID = mIsHidden;

        // Highest value replaces lowest in precedence.
        config.priority = 1;

        // mType is set in performAction, which must run before this method.
        switch (mType) {
            case OPEN:
                // Open is handled here.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case WEP:
                // WEP is handled here.
                config.wepKeys[0] = addQuotesIfRequired(mPassword, ALLOWED_WEP_HEX_KEY_LENGTHS);
                config.wepTxKeyIndex = 0;

                // Both open and shared-key authentication are allowed, so either WEP handshake is
                // accepted.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                break;

            case WPA_WPA2:
                // WPA is handled here.
                config.preSharedKey = addQuotesIfRequired(mPassword,
                        ALLOWED_WPA_HEX_KEY_LENGTH);

                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                // Both RSN and WPA, both CCMP and TKIP, and both PSK and EAP key management are
                // enabled, so one configuration accepts WPA or WPA2 networks.
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                break;
            default:
                // This should be unreachable.
                break;
        }

        return config;
    }

    /**
     * Wraps the input string with \" if necessary. But first, checks if the string is a valid hex
     * string of one of the allowed lengths, Hex strings do not need quotes.
     *
     * @param str               The string to wrap, if necessary.
     * @param allowedHexLengths The allowed lengths of the hex string; if none are given, any hex
     *                          string is returned unchanged.
     * @return Wrapped string, or null if str is null or empty, or unchanged if
     * already wrapped.
     */
    private static String addQuotesIfRequired(final String str, final int... allowedHexLengths) {

        // Example with lengths 10, 26 and 58: 0123456789 is 10 hex digits and is returned
        // unchanged, while abc is hex but only 3 long, so it falls through and is returned wrapped
        // in quotes.
        if (str != null && Pattern.compile("[0-9A-Fa-f]+").matcher(str).matches()) {
            boolean allowedLength = allowedHexLengths.length == 0;
            for (int length : allowedHexLengths) {
                if (str.length() == length) {
                    allowedLength = true;
                }
            }
            if (allowedLength) {
                return str;
            }
        }

        // An empty string fails the hex pattern, because + needs at least one character, so it
        // reaches this check and gives null.
        if (str == null || str.isEmpty()) {
            return null;
        }

        final String firstChar = str.substring(0, 1);
        final String lastChar = str.substring(str.length() - 1);

        // A string already in quotes is returned as is, so it is not quoted twice. A single quote
        // character has equal first and last characters, so it is also returned unchanged.
        if (firstChar.equals("\"") && lastChar.equals("\"")) {
            return str;
        }

        return '\"' + str + '\"';
    }
}
