/*
 * Tracks the runtime grant state of the camera app's four permissions and drives the request flow
 * around it. updatePermissions() reads each grant into a map and sets flags for missing critical
 * permissions (camera, storage) and optional ones (audio, location). requestPermission() asks the
 * activity for the relevant set and marks the manager as waiting. permissionRequestResult() clears
 * the wait, records the request code and applies follow-up setting changes. The map is only
 * refreshed by updatePermissions(), so the result handling sees the user's choice only if that
 * refresh runs first. One lazily created instance holds all this state, and the recorded code
 * stays until clearLastReqCode() resets it.
 */
package com.motorola.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.os.Build;

import com.motorola.camera.settings.FirstTimeUseSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsManager {

    /**
     * The first two entries are the ones isCriticalPermission() treats as critical; this order is
     * also the order in which they are asked at startup.
     */
    public static final String[] PERMISSIONS = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Request codes passed to Activity.requestPermissions and handed back with the result; 0 means
     * no request is pending.
     */
    public static final int PERM_REQ_NOT_PENDING    = 0;
    public static final int PERM_REQ_START_UP       = 1;
    public static final int PERM_REQ_LOCATION_ONLY_BACK = 2;
    public static final int PERM_REQ_LOCATION_ONLY_FRONT = 3;
    public static final int PERM_REQ_AUDIO_ONLY_BACK = 4;
    public static final int PERM_REQ_AUDIO_ONLY_FRONT = 5;

    public static final String PERM_REQUEST_CODE = "perm_request_code";

    private static PermissionsManager mInstance;
    private Map<String, Boolean> mPermissionsMap;

    private boolean mMissingCriticalPermissions;
    private boolean mCriticalPermissionsDenied;
    private boolean mMissingOptionalPermissions;
    private boolean mOptionalPermissionsDenied;

    private int mLastRequestedPermission;
    private boolean mWaitingUserAction;

    private PermissionsManager() {
        mPermissionsMap = new HashMap<String, Boolean>(PERMISSIONS.length);
        mMissingCriticalPermissions = false;
        mCriticalPermissionsDenied = false;
        mMissingOptionalPermissions = false;
        mOptionalPermissionsDenied = false;
        mLastRequestedPermission = PERM_REQ_NOT_PENDING;
        mWaitingUserAction = false;
        for (String permission : PERMISSIONS) {
            // Every permission starts as granted, so getPermission() reports true before the first
            // updatePermissions() call, and always on devices below API 23, where the map is never
            // rewritten.
            mPermissionsMap.put(permission, true);
        }
    }

    public static PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public void updatePermissions(Activity activity) {
        // All four flags are reset on each check. This also clears the denied flags set by
        // permissionRequestResult(), so shouldRequestOptionalPermissions() no longer sees an
        // earlier denial after a re-check.
        mMissingCriticalPermissions = false;
        mMissingOptionalPermissions = false;
        mCriticalPermissionsDenied = false;
        mOptionalPermissionsDenied = false;
        for (String permission : PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                mPermissionsMap.put(permission, granted);
                if (!granted) {
                    if (isCriticalPermission(permission)) {
                        mMissingCriticalPermissions = true;
                    } else {
                        mMissingOptionalPermissions = true;
                        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // A missing location grant also turns the location recording setting
                            // off, so it cannot stay on without the permission.
                            CameraApp.getInstance().getSettings().getLocationSetting().setValue(false);
                        }
                    }
                }
            } else {
                // Lower than API23 they are granted at installation
            }
        }
    }

    public boolean isWaitingUserAction() {
        return mWaitingUserAction;
    }

    public boolean isMissingCriticalPermissions() {
        return mMissingCriticalPermissions;
    }

    public boolean getPermission(String permission) {
        // The map value is unboxed, so a name outside PERMISSIONS yields null and throws
        // NullPointerException.
        return mPermissionsMap.get(permission);
    }

    public boolean criticalPermissionsDenied() {
        return mCriticalPermissionsDenied;
    }

    public void permissionRequestResult(int requestCode) {
        mWaitingUserAction = false;
        mLastRequestedPermission = requestCode;

        switch (requestCode) {
            case PERM_REQ_START_UP:
                // No way to know what has been denied here. Assume user denied only those missing
                mCriticalPermissionsDenied = mMissingCriticalPermissions;
                // Both denied flags copy the missing flags as they stood after the last
                // updatePermissions() call.
                mOptionalPermissionsDenied = mMissingOptionalPermissions;
                break;
            case PERM_REQ_LOCATION_ONLY_BACK:
                // Mirrors the stored location grant into the setting; this reflects the user's
                // answer only if updatePermissions() ran after the result arrived.
                CameraApp.getInstance().getSettings().getLocationSetting().setValue(mPermissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION));
                break;
            case PERM_REQ_LOCATION_ONLY_FRONT:
                // The front variant also switches the camera facing setting to the front camera
                // before applying the location value.
                CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(CameraInfo.CAMERA_FACING_FRONT);
                CameraApp.getInstance().getSettings().getLocationSetting().setValue(mPermissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION));
                break;
            // The back-camera audio code has no case here, so that result only updates the waiting
            // flag and the recorded code.
            case PERM_REQ_AUDIO_ONLY_FRONT:
                CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(CameraInfo.CAMERA_FACING_FRONT);
                break;
        }
    }

    public int getLastReqCode() {
        return mLastRequestedPermission;
    }

    public void clearLastReqCode() {
        mLastRequestedPermission = PERM_REQ_NOT_PENDING;
    }

    public void requestPermission(Activity activity, int requestCode) {
        switch (requestCode) {
            case PERM_REQ_START_UP:
                List<String> permissionsToAsk = new ArrayList<String>();
                for (String permission : PERMISSIONS) {
                    // Only permissions recorded as not granted are asked again.
                    if (!mPermissionsMap.get(permission)) {
                        permissionsToAsk.add(permission);
                    }
                }
                // Outside first-time use, neither location nor audio is asked for at startup; only
                // the critical permissions remain.
                if (!CameraApp.getInstance().getSettings().getFirstTimeUseSetting().getValue()) {
                    if (permissionsToAsk.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Outside first time use, location is not asked for and location recording is turned off
                        permissionsToAsk.remove(Manifest.permission.ACCESS_FINE_LOCATION);
                        CameraApp.getInstance().getSettings().getLocationSetting().setValue(false);
                    }
                    permissionsToAsk.remove(Manifest.permission.RECORD_AUDIO);
                }
                String[] arr = permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
                // Set before the request call, so isWaitingUserAction() is already true while the
                // system dialog is showing.
                mWaitingUserAction = true;
                activity.requestPermissions(arr, PERM_REQ_START_UP);
                break;
            case PERM_REQ_LOCATION_ONLY_BACK:
            case PERM_REQ_LOCATION_ONLY_FRONT:
                mWaitingUserAction = true;
                // Both location codes ask for the same permission; the code itself is what later
                // tells permissionRequestResult() which camera to switch to.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            requestCode);
                break;
            case PERM_REQ_AUDIO_ONLY_BACK:
            case PERM_REQ_AUDIO_ONLY_FRONT:
                mWaitingUserAction = true;
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                            requestCode);
                break;
        }
    }

    public boolean shouldRequestOptionalPermissions() {
        FirstTimeUseSetting ftu = CameraApp.getInstance().getSettings().getFirstTimeUseSetting();
        // Reloads the persisted first-time-use value first, so a change stored elsewhere is seen
        // here.
        ftu.getPersistBehavior().performRead(ftu);
        // True only during first-time use, while some optional permission is missing and the last
        // startup request did not record it as denied.
        return ftu.getValue() && !mOptionalPermissionsDenied && mMissingOptionalPermissions;
    }

    public static boolean isCriticalPermission(String permission) {
        return permission.equals(Manifest.permission.CAMERA) ||
               permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean doNotShowAgain(int requestCode, Activity activity) {
        boolean dontAskAgain = false;
        switch (requestCode) {
            case PERM_REQ_LOCATION_ONLY_BACK:
            case PERM_REQ_LOCATION_ONLY_FRONT:
                // The platform returns false here, for example, once the user has chosen not to be
                // asked again, which makes this method return true.
                dontAskAgain = !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case PERM_REQ_AUDIO_ONLY_BACK:
            case PERM_REQ_AUDIO_ONLY_FRONT:
                dontAskAgain = !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                break;
        }
        // Any other request code, including startup, reports false.
        return dontAskAgain;
    }
}
