/*
 * Checks that the debug menu pages its reports. isMenuEnabled is false at first, and after an
 * account is added to the shadow AccountManager, isReportEnabled reports the KPI report as
 * enabled. A DebugUi is built over a ViewStub for the debug_ui layout inside a RelativeLayout, and
 * it is sent the DEBUG_UI state entry. After the main looper is idled, the pager must hold seven
 * pages with one action-bar tab each, with fixed fragment classes at the checked indexes.
 * Selecting a tab must then move the pager to the same index.
 */
package com.motorola.camera.instrumentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fragments.CalibrationDataFragment;
import com.motorola.camera.fragments.CpuReportFragment;
import com.motorola.camera.fragments.CurrentReportFragment;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fragments.VideoReportFragment;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.uicomponents.DebugUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuTest {

    /**
     * A listener that consumes no events and ignores activity launches and permission checks, so
     * the DebugUi can be built without a camera activity behind it.
     */
    private static final EventListener NO_EVENTS = new EventListener() {
        @Override
        public boolean dispatchEvent(Event event) {
            // Returning false reports every event as not handled.
            return false;
        }

        @Override
        public void startActivity(Util.ActivityLaunchRequestInfo info) {
        }

        @Override
        public void checkPermission(int mode) {
        }
    };

    @Test
    public void debugMenuPagesTheReports() {
        assertFalse(DeveloperMenu.isMenuEnabled());
        // Adding the account is what the following isReportEnabled assertion relies on.
        shadowOf(AccountManager.get(CameraApp.getInstance()))
                .addAccount(new Account("developer@motorola.com", "com.google"));
        assertTrue(DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the camera layout holds the debug menu in a RelativeLayout
        RelativeLayout root = new RelativeLayout(activity);
        // The stub needs a parent view to inflate into, so the RelativeLayout is attached as the
        // activity's content before the DebugUi is built.
        activity.setContentView(root);
        ViewStub stub = new ViewStub(activity, R.layout.debug_ui);
        root.addView(stub);
        DebugUi debugUi = new DebugUi(stub, NO_EVENTS);
        debugUi.onCameraStateEntry(States.DEBUG_UI);
        // Idling the main looper runs whatever the state entry posted, so the pager and its tabs
        // exist before findViewById is called.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.debug_ui_pager);
        PagerAdapter adapter = pager.getAdapter();
        // calibration, the two feature pages, KPI, current, video, CPU: one tab each
        assertEquals(7, adapter.getCount());
        assertEquals(7, activity.getActionBar().getTabCount());
        // The adapter is cast to the v13 FragmentPagerAdapter so that getItem can return the
        // fragment at each index.
        android.support.v13.app.FragmentPagerAdapter pages =
                (android.support.v13.app.FragmentPagerAdapter) adapter;
        // Only indexes 0 and 3 to 6 are checked by class; the pages at indexes 1 and 2 are counted
        // but not typed.
        assertTrue(pages.getItem(0) instanceof CalibrationDataFragment);
        assertTrue(pages.getItem(3) instanceof KpiReportFragment);
        assertTrue(pages.getItem(4) instanceof CurrentReportFragment);
        assertTrue(pages.getItem(5) instanceof VideoReportFragment);
        assertTrue(pages.getItem(6) instanceof CpuReportFragment);

        // the tabs move the pager
        activity.getActionBar().setSelectedNavigationItem(3);
        // Tab index and pager index are expected to match one to one.
        assertEquals(3, pager.getCurrentItem());
    }
}
