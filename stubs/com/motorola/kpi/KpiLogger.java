// Stand-in for the maker's performance logger com.motorola.kpi.KpiLogger: writes the KPI
// record to the log instead of the device's KPI service.
package com.motorola.kpi;

import android.util.Log;

public class KpiLogger {
    public static void Prod(int type, String appName, String eventName, KpiExtraLogs[] extras) {
        StringBuilder sb = new StringBuilder(appName).append(':').append(eventName).append(" type=").append(type);
        if (extras != null) {
            for (KpiExtraLogs e : extras) {
                sb.append(' ').append(e.name).append('=').append(e.value);
            }
        }
        Log.i("KPI", sb.toString());
    }
}
