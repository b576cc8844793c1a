package com.motorola.camera.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This is an interface to the "dumpsys media.camera" shell command from Android
 * source. It spawns a thread with a timeout.
 */
public class CameraDump {
    private static final String TAG = "CameraDump";

    // Dump permission, defined in AndroidManifest.
    private static final String PERM_CAMERA_DUMP = "com.motorola.permission.CAMERA_DUMP";

    // Time to wait for dumpsys, in milliseconds
    private static final int TIMEOUT = 800;

    /**
     * Value used when a package or application name could not be determined.
     */
    public static final String NOT_FOUND = "NOT_FOUND";
    /**
     * Only overwritten when a holder is found, so a later call that finds none keeps the previous
     * name.
     */
    private String mAppName = NOT_FOUND;

    // We want a "client pid" line, reporting the PID which holds the camera lock
    private static final String REGEX_CLIENT_PID = "^Client.*\\s(\\d+)$";

    /**
     * Matches the -1 that getCameraLockPid returns directly on every failure path.
     */
    private static final int INVALID_PID = -1;

    private static final String CMD_DUMPSYS_MEDIA_CAMERA = "dumpsys media.camera";

    // We exclude top level domain i.e. com, org etc.
    private static final String REGEX_EXCLUDE_TLD = "^\\w+\\.(.*)$";
    /**
     * This package gets its name from a string resource instead of its package label.
     */
    private static final String ANDROID_FLASHLIGHT_PACKAGE_NAME = "com.android.systemui";

    public CameraDump() {
    }

    /**
     * Pulls information about the process holding the camera lock and calls the
     * {@link CameraApp#getAnalytics() CameraAnalytics} interface to report the
     * information.
     */
    public void evaluateProcessInfo() {
        String packageName = NOT_FOUND;
        // If the caller doesn't have permissions to see the other package names, don't bother doing
        // the rest
        if (CameraApp.getInstance().checkCallingOrSelfPermission(PERM_CAMERA_DUMP)
                == PackageManager.PERMISSION_GRANTED) {

            // Returns -1 on an I/O failure, when no line matches, when the number doesn't fit an
            // int, or on interruption.
            int pid = getCameraLockPid();

            if (pid != INVALID_PID) {
                packageName = getPackageName(pid);
            }

            if (Util.DEBUG) {
                Log.d(TAG, "process holding camera lock: " + packageName);
            }
            // Reference comparison works because every not-found path hands back the NOT_FOUND
            // constant itself.
            if (packageName != CameraDump.NOT_FOUND) {
                String version = getPackageVersion(packageName);
                mAppName = getApplicationName(packageName);
                // Stripped only after the version and name lookups, which need the full package
                // name.
                packageName = stripTopLevelDomain(packageName);
                CameraApp.getInstance().getAnalytics().setCameraInUse(packageName, version);
            }
        }
    }

    /** Note: Returns NOT_FOUND when the application holding the camera could not be determined. */
    public String getAppName() {
        return mAppName;
    }

    /**
     * Runs the dumpsys command and parses is output. Returns the PID of the process holding the
     * camera lock.
     *
     * @return The pid of the process holding the camera lock. Returns -1 on any error reading the
     *         pid
     */
    private int getCameraLockPid() {
        int pid = INVALID_PID;
        String pidValue = null;
        Pattern regex = null;
        regex = Pattern.compile(REGEX_CLIENT_PID);
        Process process;
        try {

            process = Runtime.getRuntime().exec(CMD_DUMPSYS_MEDIA_CAMERA);
            Worker worker = new Worker(process);
            try {
                worker.start();
                // Waits at most TIMEOUT ms. The output is read afterwards whether or not dumpsys
                // has finished.
                worker.join(TIMEOUT);
                BufferedReader br = new BufferedReader(new InputStreamReader(process
                        .getInputStream()));
                String line;
                // ready() stops the loop once no buffered input is left, so only output produced
                // so far is parsed.
                while (br.ready() && (line = br.readLine()) != null) {
                    // Use a regex to look through the output for a line that
                    // reports which pid is holding the camera lock
                    Matcher m = regex.matcher(line);
                    // The loop keeps going after a match, so the last matching line wins.
                    if (m.find()) {
                        pidValue = m.group(1);
                    }
                }
                if (pidValue != null) {
                    // The regex guarantees digits, but a value beyond int range throws
                    // NumberFormatException, leaving -1.
                    pid = Integer.valueOf(pidValue).intValue();
                } else {
                    pid = INVALID_PID;
                }
            } catch (NumberFormatException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "pid was not a valid integer", e);
                }
            } catch (InterruptedException e) {
                // timer was interrupted due to run-away process so we kill it
                if (Util.DEBUG) {
                    Log.d(TAG, "dumpsys took too long to run", e);
                }
                worker.interrupt();
            } finally {
                // Always runs, killing dumpsys if it is still running after the timeout.
                process.destroy();
            }
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "couldn't run dumpsys command", e);
            }
        }
        return pid;
    }

    private String getPackageName(int pid) {

        ActivityManager activityManager = (ActivityManager) CameraApp.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        String packageName = NOT_FOUND;

        // Only processes listed by getRunningAppProcesses can match. Otherwise NOT_FOUND is
        // returned.
        for (final ActivityManager.RunningAppProcessInfo info : procList) {
            if (info.pid == pid) {
                packageName = info.processName;
                break;
            }
        }

        return packageName;
    }

    private String getPackageVersion(String packageName) {
        String version = NOT_FOUND;
        PackageInfo info = null;

        try {
            info = CameraApp.getInstance().getBaseContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (info != null) {
                // versionName can be null, and a null is passed on as the version.
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "NameNotFoundException:", e);
            }
        }
        return version;
    }

    private String getApplicationName(String packageName) {
        String applicationName = NOT_FOUND;

        if (ANDROID_FLASHLIGHT_PACKAGE_NAME.equals(packageName)) {
            applicationName = CameraApp.getInstance().getResources().getString(
                    R.string.android_flashlight_app);
        } else {
            PackageManager pm = CameraApp.getInstance().getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "NameNotFoundException for application name:", e);
                }
            }

            if (null != appInfo) {
                CharSequence appLabel = pm.getApplicationLabel(appInfo);
                if (null != appLabel) {
                    applicationName = appLabel.toString();
                }
            }
        }
        return applicationName;
    }

    /**
     * Strips the top level domain from the package name if applicable.
     * Returns the package name with the top level domain stripped out.
     */
    private String stripTopLevelDomain(String packageName) {
        if (packageName == null) {
            return null;
        }

        String strippedPackageName = packageName;
        Pattern regex = null;
        regex = Pattern.compile(REGEX_EXCLUDE_TLD);

        Matcher m = regex.matcher(packageName);
        if (m.find()) {
            // "com.example.app" becomes "example.app". A name with no dot does not match and is
            // returned unchanged.
            strippedPackageName = m.group(1);
        }

        return strippedPackageName;
    }

    /**
     * Blocks in waitFor so the caller can bound its wait with join. Interruption ends the wait
     * quietly.
     */
    private class Worker extends Thread {
        private final Process mProcess;

        private Worker(Process process) {
            mProcess = process;
        }

        @Override
        public void run() {
            try {
                mProcess.waitFor();
            } catch (InterruptedException e) {
                // pass
            }
        }
    }
}
