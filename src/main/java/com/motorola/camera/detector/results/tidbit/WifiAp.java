/*
 * Holds the fields of a scanned Wi-Fi access point and turns them into tidbit actions. One action
 * is a WiFiAction carrying the fields in a Bundle; the other is a clipboard action with one
 * labelled line per present field. getAllActions gathers both and skips any that could not be
 * built.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi Access point.
 */
public class WifiAp implements ITidbitData {
    private static final String TAG = WifiAp.class.getSimpleName();

    public String ssid;          /* SSID of access point */
    public String password;      /* Authentication keys */
    /**
     * Copied into the action Bundle and the copy text, but never counted by getFieldsCount.
     */
    public boolean hidden;

    public String networkEncryption;   /* Network Encryption type */

    /**
     * Returns null when the SSID is null, so callers must check. Password and encryption go into
     * the Bundle even when they are null.
     */
    public static TidbitAction getWifiAction(WifiAp wifiInfo) {
        TidbitAction action = null;

        if (wifiInfo.ssid != null) {
            Bundle bdl = new Bundle();
            bdl.putString(WiFiAction.WIFI_SSID, wifiInfo.ssid);
            bdl.putString(WiFiAction.WIFI_PASSWORD, wifiInfo.password);
            bdl.putString(WiFiAction.WIFI_NW_ENCRYPTION, wifiInfo.networkEncryption);
            bdl.putBoolean(WiFiAction.WIFI_HIDDEN, wifiInfo.hidden);
            action = new WiFiAction(bdl);
        }
        return action;
    }

    private static String getText(WifiAp wifi) {
        return wifi.toString();
    }

    /* ITidbitData implementation */
    @Override
    public Kind getKind() {
        return Kind.WifiAp;
    }

    /**
     * The Wi-Fi action comes first, then the copy action; the list is empty when neither can be
     * built.
     */
    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<>();

        TidbitAction action = getWifiAction(this);
        if (action != null) {
            actions.add(action);
        }

        action = getCopyAction();
        if (action != null) {
            actions.add(action);
        }

        return actions;
    }

    /**
     * Wi-Fi results offer no share action, so this always returns null.
     */
    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        TidbitAction action = null;
        String text = null;
        ArrayList<String> strings = new ArrayList<>();
        CameraApp app = CameraApp.getInstance();

        try {
            // addToCopyString drops null or empty values, so only present fields become lines, in
            // the order SSID, hidden, security, password. The hidden line is always added because
            // its value is one of two resource strings.
            TidbitAction.addToCopyString(strings, app.getString(R.string.aware_copy_wifi_ssid),
                    ssid);
            String isHidden = (hidden) ? app.getString(R.string.aware_copy_wifi_hidden_yes) :
                    app.getString(R.string.aware_copy_wifi_hidden_no);
            TidbitAction.addToCopyString(strings, app.getString(R.string.aware_copy_wifi_hidden),
                    isHidden);
            TidbitAction.addToCopyString(strings, app.getString(R.string.aware_copy_wifi_security),
                    networkEncryption);
            TidbitAction.addToCopyString(strings, app.getString(R.string.aware_copy_wifi_password),
                    password);
        } catch (NullPointerException e) {
            // A NullPointerException stops the remaining lines but keeps those already added, so
            // partial text can still be copied.
            if (Util.DEBUG) {
                Log.d(TAG, "NPE: " + e);
            }
        }

        if (strings.size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < strings.size(); ++i) {
                sb.append(strings.get(i));
                // Lines are joined by a newline unless the previous one already ends with one,
                // e.g. "SSID: x" and "Hidden: no" give "SSID: x\nHidden: no" with no trailing
                // newline.
                if (i < strings.size() - 1 && sb.charAt(sb.length() - 1) != '\n') {
                    sb.append('\n');
                }
            }
            text = sb.toString();
        }

        // The app name becomes the ClipData label; with no lines, text stays null and no action is
        // returned.
        String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        if (text != null) {
            action = new ClipboardAction(ClipData.newPlainText(label, text));
        }

        return action;
    }

    /**
     * Counts only the three string fields that are non-null, so an access point with SSID and
     * password but no encryption gives 2.
     */
    @Override
    public int getFieldsCount() {
        int count = 0;

        if (ssid != null) {
            ++count;
        }
        if (networkEncryption != null) {
            ++count;
        }
        if (password != null) {
            ++count;
        }
        return count;
    }

    @Override
    public String toString() {
        return "WifiAp{" +
               "ssid='" + ssid + '\'' +
               ", networkEncryption='" + networkEncryption + '\'' +
               ", password='" + password + '\'' + ", hidden=" + hidden +
               '}';
    }
}
