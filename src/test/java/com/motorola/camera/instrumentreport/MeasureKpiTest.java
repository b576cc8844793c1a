/*
 * Records two shot-to-shot KPI samples through MeasureKpi and waits until both are stored as rows
 * in the instrument-report database. It then shows the KPI report fragment, which must list one
 * group whose value is the average of the two samples. storedRows counts matching rows, and
 * waitFor keeps idling the main looper so that background writes and loads can finish.
 */
package com.motorola.camera.instrumentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.motorola.camera.CameraKpi;
import com.motorola.camera.R;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fragments.ReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureKpiTest {

    /**
     * Counts the rows for one key tag with the KPI key type, using the bundle-shaped selection and
     * arguments the accessor takes.
     */
    private static int storedRows(String keyTag) {
        Bundle query = new Bundle();
        query.putString(InstrumentReportDBAccessor.ROW_SELECTION, "keytag = ? and keytype = ?");
        query.putStringArray(InstrumentReportDBAccessor.SELECTION_ARGS,
                new String[] {keyTag, InstrumentReportDBHelper.KEY_TYPE_KPI});
        Cursor cursor = InstrumentReportDBAccessor.getInstance().queryData(query);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Runs the main looper until the condition holds (the work runs on background threads). */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition)
            throws Exception {
        // Gives up after five seconds and returns false, so the caller's assertTrue fails instead
        // of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Each pass idles the main looper before checking, and the short sleep gives
            // background threads time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void recordedKpiIsStoredAndListedByTheKpiReport() throws Exception {
        MeasureKpi measureKpi = new MeasureKpi();
        measureKpi.onKpiUpdate(CameraKpi.KPI.SHOT_TO_SHOT_O, 250);
        measureKpi.onKpiUpdate(CameraKpi.KPI.SHOT_TO_SHOT_O, 350);
        // The samples 250 and 350 must land as two separate rows before the report is opened.
        assertTrue(waitFor(() -> storedRows(CameraKpi.KPI.SHOT_TO_SHOT_O.name()) == 2));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReportFragment report = KpiReportFragment.newInstance("KPI");
        // commitNow attaches the fragment synchronously, so getView already returns its view on
        // the next line.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, report).commitNow();
        final ExpandableListView list =
                (ExpandableListView) report.getView().findViewById(R.id.instrumentReport);
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));

        // one group per key tag and camera, showing the rounded average
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        android.view.View group = adapter.getGroupView(0, false, null, list);
        assertTrue(((TextView) group.findViewById(R.id.tagHeader)).getText().toString()
                .startsWith(activity.getString(R.string.shot_to_shot_report)));
        // The two samples average to (250 + 350) / 2 = 300, which is shown as the group's value.
        assertEquals("300", ((TextView) group.findViewById(R.id.tagValue)).getText().toString());
    }
}
