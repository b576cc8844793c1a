package com.motorola.camera;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JSON configuration files shipped as raw resources.
 */
public class JsonConfig {
    private static final String TAG = JsonConfig.class.getSimpleName();

    /**
     * The parsed raw resource; an empty object when it cannot be read or parsed.
     */
    public static JSONObject getConfig(Context context, int rawResId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            if (Util.DEBUG) Log.d(TAG, "config not read", e);
            return new JSONObject();
        } finally {
            Util.closeSilently(in);
        }
    }

    /**
     * Business card reading is on where the feature configuration lists it for this device.
     */
    public static boolean supportsAlwaysAwareBcr() {
        return CameraApp.getInstance().getAppFeatures()
                .supports(AppFeatures.Feature.ALWAYS_AWARE_BCR);
    }
}
