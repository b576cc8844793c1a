package com.motorola.camera;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager API for querying features for device.
 */
public class AppFeatures
{
    private static final String COMMA = ",";

    private static final String UNDERSCORE = "_";

    private static final String KEY_API = "api";

    private static final String KEY_FEATURE = "feature";

    private static final String KEY_FEATURES = "features";

    private static final String KEY_DEVICE = "device";

    private static final String KEY_DEVICES = "devices";

    private static final String KEY_REGION = "region";

    private static final String TAG = AppFeatures.class.getSimpleName();

    public enum Feature
    {
        ALWAYS_AWARE_BARCODE, /* Always on Barcode detection */
        ALWAYS_AWARE_BCR, /* Always on BCR code detection */
        ALWAYS_AWARE_QR, /* Always on QR code detection */
        DTFE_UX_FULL, /* Full DTFE UX support */
        DTFE_AND_HDR, /* HDR with DTFE */
        EXP_COMP_AND_HDR, /* HDR with Exposure comp */
    }

    /**
     * Filled once by the constructor and only read afterwards through supports().
     */
    private EnumSet<Feature> mSupportedFeatureSet = EnumSet.noneOf(Feature.class);

    private String mDevice;

    private String mRegion;

    /**
     * Creates enum set initialized with supported features. Queries will be
     * done to this set.
     */
    public AppFeatures(Context context)
    {
        mDevice = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.TARGET_DEVICE);
        mRegion = "";
        
        generateSupportedList(context);
    }

    /**
     * Returns <b>true</b> if feature is supported; <b>false</b> otherwise.
     * 
     * @param feature
     */
    public boolean supports(Feature feature)
    {
        return mSupportedFeatureSet.contains(feature);
    }

    /**
     * Creates and fills out the enum set from the JSON config file.
     * 
     * @param context
     */
    private void generateSupportedList(Context context)
    {
        long start = SystemClock.uptimeMillis();
        
        JSONObject configObj = JsonConfig.getConfig(context, R.raw.app_features);
        JSONArray features = getJsonFeatures(configObj);
        
        // Cleared first so that running this again rebuilds the set rather than adding to it.
        mSupportedFeatureSet.clear();
        // An empty array, for an unknown device or a broken config, leaves the set empty, so every
        // feature reports unsupported.
        for (int i = 0; i < features.length(); i++)
        {
            try
            {
                JSONObject featureObj = features.getJSONObject(i);
                // An unknown feature name makes valueOf throw IllegalArgumentException. Only that
                // entry is skipped and the rest still load.
                Feature feature = Feature.valueOf(featureObj.getString(KEY_FEATURE));
                if (isFeatureSupported(featureObj))
                {
                    mSupportedFeatureSet.add(feature);
                }
            }
            catch (JSONException e)
            {
                if (Util.DEBUG)
                {
                    Log.d(TAG, "config file does not contain the key", e);
                }
            }
            catch (IllegalArgumentException e)
            {
                if (Util.DEBUG)
                {
                    Log.d(TAG, "config file contains incorrect feature", e);
                }
            }
        }
        
        if (Util.DEBUG)
        {
            Log.d(TAG, toString());
            Log.d(TAG, "created in " + (SystemClock.uptimeMillis() - start) + "ms");
        }
    }

    /**
     * Returns the JSON array of the features supported, based on specific
     * device name.
     * 
     * @param configObj
     * @return
     */
    private JSONArray getJsonFeatures(JSONObject configObj)
    {
        // Only the part before the first underscore is kept, e.g. "abc_xyz" becomes "abc". The
        // config may list either form.
        String deviceStripped = stripVariant(mDevice);
        JSONArray dummy = new JSONArray(); // return this JSON array if device
                                           // not found.
        try
        {
            JSONArray deviceArray = configObj.getJSONArray(KEY_DEVICES);
            for (int i = 0; i < deviceArray.length(); i++)
            {
                JSONObject deviceObj = deviceArray.getJSONObject(i);
                String device = deviceObj.getString(KEY_DEVICE);
                // The first device entry that matches wins, and later entries for the same device
                // are ignored.
                if (containsDeviceName(device, mDevice, deviceStripped))
                {
                    return deviceObj.getJSONArray(KEY_FEATURES);
                }
            }
        }
        catch (JSONException e)
        {
            if (Util.DEBUG)
            {
                Log.d(TAG, "No features for " + mDevice);
            }
        }
        return dummy;
    }

    /**
     * Returns true if the comma separated list contains the name of the
     * device. The list could contain the fully qualified name of the device or
     * the name without its variant.
     * 
     * @param devices
     * @param device
     * @param deviceStripped
     * @return
     */
    private boolean containsDeviceName(String devices, String device, String deviceStripped)
    {
        if (devices == null)
        {
            return false;
        }
        
        boolean result = false;
        // Names are compared exactly, so a space after a comma in the config stops that name from
        // matching.
        for (String str : devices.split(COMMA))
        {
            if (str != null && (str.equals(device) || str.equals(deviceStripped)))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks to see if a particular feature is supported for this device.
     * 
     * @param featureObj
     * @return
     */
    private boolean isFeatureSupported(JSONObject featureObj)
    {
        boolean result = false;
        
        if (featureObj == null)
        {
            return result;
        }
        
        // Defaults make a missing "api" pass on every SDK and a missing "region" match. A feature
        // that gives a region is supported only when it equals mRegion.
        int api = 0;
        String region = mRegion;
        try
        {
            
            if (featureObj.has(KEY_API))
            {
                api = featureObj.getInt(KEY_API);
            }
            
            if (featureObj.has(KEY_REGION))
            {
                region = featureObj.getString(KEY_REGION);
            }
        }
        catch (JSONException e)
        {
            /* do nothing */
        }
        
        if (Build.VERSION.SDK_INT >= api)
        {
            result = mRegion.equals(region);
        }
        
        return result;
    }

    /**
     * Removes the variant name from the device name and returns partial device
     * name.
     * 
     * @param device
     * @return
     */
    private String stripVariant(String device)
    {
        String subString = device;
        if (device != null)
        {
            // "_".split("_") gives an empty array, and then the name is returned unchanged.
            String[] token = device.split(UNDERSCORE);
            if (token.length > 0)
            {
                subString = token[0];
            }
        }
        return subString;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("mSupportedFeatureSet = ").append(mSupportedFeatureSet);
        return sb.toString();
    }
}
