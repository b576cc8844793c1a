/*
 * Report screen for the "KPI" event group. Its switch preference keeps ReportFragment's default of
 * false.
 */
package com.motorola.camera.fragments;

import android.os.Bundle;

public class KpiReportFragment extends ReportFragment {

    private static final String REPORT_GROUP = "KPI";

    public static ReportFragment newInstance(String message) {
        ReportFragment fragment = new KpiReportFragment();

        Bundle args = new Bundle(2);
        args.putString(EXTRA_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getGroup() {
        return REPORT_GROUP;
    }
}
