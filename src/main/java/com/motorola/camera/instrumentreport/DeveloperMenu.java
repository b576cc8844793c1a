/*
 * Decides whether the developer report menu and each report type may be shown. isMenuEnabled
 * combines two device properties with the app's user checks, and isReportEnabled also requires
 * every bit of the requested report flag to be present in ENABLED_REPORTS.
 */
package com.motorola.camera.instrumentreport;

import com.motorola.camera.CameraApp;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.Util;

public class DeveloperMenu
{
    private static final String TAG = DeveloperMenu.class.getSimpleName();

    // Value of the rooted-device property on a rooted system.
    private static final String ROOTED_PROP_RESULT = "qe 1/1";
    public static final int NO_REPORTS = 0x0;
    public static final int KPI_REPORT = 0x00000001;
    public static final int CURRENT_REPORT = 0x00000002;
    /**
     * This value sets the same bits as KPI_REPORT and CURRENT_REPORT together, so a check on it
     * passes only when both of those bits are enabled.
     */
    public static final int VIDEO_REPORT = 0x00000003;
    public static final int FEATURE_CONFIG = 0x00000004;
    public static final int CALIBRATION_REPORT = 0x00000008;
    public static final int CPU_REPORT = 0x00000010;
    /**
     * All six flags combined give 0x1F.
     */
    public static final int ALL_REPORTS = KPI_REPORT | CURRENT_REPORT | VIDEO_REPORT |FEATURE_CONFIG |CALIBRATION_REPORT | CPU_REPORT;

    public static final int ENABLED_REPORTS = ALL_REPORTS;


    public static boolean isMenuEnabled()
    {
        boolean isSecureDevice = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.SECURE_DEVICE) == 1;
        boolean isRooted = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.ROOTED_DEVICE).equals(ROOTED_PROP_RESULT);

        // The menu is shown when the user is not a monkey, the build is a test build or the user
        // check passes, and the device is not both rooted and secure; a secure device that is not
        // rooted still qualifies.
        return (!CameraApp.getInstance().isUserAMonkey()
                                                        &&
                                                         (Util.TEST_BUILD || CameraApp.getInstance().isUserAMotorolan())
                                                         &&
                                                        !(isRooted && isSecureDevice)
                                                        );
    }

    public static boolean isReportEnabled(int report)
    {
        // Every bit of report must be enabled: with ENABLED_REPORTS at 0x1F, 0x20 fails and 0x09
        // passes.
        return (isMenuEnabled() && (report & ENABLED_REPORTS) == report);
    }
}
