/*
 * Shows a tabbed developer debug screen while the camera state machine is in DEBUG_UI and hides it
 * on exit. On first inflation it builds report and settings fragments filtered by DeveloperMenu
 * flags, hands them to a ViewPager through a fragment pager adapter, and adds ActionBar tabs in
 * the same order. Tab selection and page swipes drive each other by position index. Entering
 * DEBUG_UI shows the action bar and posts a message whose callback sizes the pager below the bar,
 * shows the view and refreshes the fragments.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.fragments.CalibrationDataFragment;
import com.motorola.camera.fragments.CpuReportFragment;
import com.motorola.camera.fragments.CurrentReportFragment;
import com.motorola.camera.fragments.DebugFragmentFactory;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fragments.RequeryBehavior;
import com.motorola.camera.fragments.SettingsFragment;
import com.motorola.camera.fragments.VideoReportFragment;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugUi extends AbstractComponent {

    private ViewPager mViewPager;
    private ActionBar mActionBar;
    /**
     * Inflation is requested only for DEBUG_UI; the list is wrapped unmodifiable so callers of
     * viewStubInflationStates cannot alter it.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> states = new ArrayList<States>();
        states.add(States.DEBUG_UI);
        sInflationStates = Collections.unmodifiableList(states);
    }

    /**
     * The callback ignores the message contents, so any message runs the full resize, show and
     * refresh sequence; returning true marks the message handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            adjustLayout();
            show();

            // The cast and mViewPager both depend on inflateViewStub having run, so this callback
            // must not fire before inflation.
            MyPageAdapter adapter = ((MyPageAdapter) mViewPager.getAdapter());

            for (int n = 0; n < adapter.getCount(); n++) {
                // getItem here returns the instance stored in the adapter's list, so the refresh
                // reaches the fragments created in getFragments.
                Fragment f = adapter.getItem(n);

                // Re-query visible report fragments and reload settings fragments.
                if (f instanceof RequeryBehavior && f.isVisible()) {
                    ((RequeryBehavior) f).reQuery();
                } else if (f instanceof SettingsFragment) {
                    ((SettingsFragment) f).reloadSettings();
                }
            }
            return true;
        }
    });

    public DebugUi(View root, EventListener evtListener) {
        super(root, evtListener);
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    @Override
    protected void inflateViewStub() {
        super.inflateViewStub();

        // mViewStub is cleared after inflating because a ViewStub can be inflated only once.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        // Both the fragment manager for the pager and the action bar for the tabs come from this
        // Activity.
        Activity activity = (Activity) mParentView.getContext();
        assert activity != null;

        List<Fragment> fragments = getFragments();

        MyPageAdapter pageAdapter = new MyPageAdapter(activity.getFragmentManager(), fragments);
        mViewPager = (ViewPager) mParentView.findViewById(R.id.debug_ui_pager);
        mViewPager.setAdapter(pageAdapter);

        // Swiping selects the tab at the same index and the tab listener selects the page at the
        // same index, so tab order and fragment order must match one to one.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        mActionBar.setSelectedNavigationItem(position);
                    }
                });

        // The page listener reads mActionBar only when a page is selected, so assigning it here,
        // before any tab exists, is early enough.
        mActionBar = activity.getActionBar();
        assert mActionBar != null;

        // The bar stays hidden until DEBUG_UI is entered; passing 0 with the home and title mask
        // clears those two options so only the tabs remain.
        mActionBar.hide();
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Do nothing
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Do nothing
            }
        };

        // Tab order must match getFragments: CALIBRATION_REPORT, then two tabs for FEATURE_CONFIG,
        // then KPI_REPORT, CURRENT_REPORT, VIDEO_REPORT, CPU_REPORT. FEATURE_CONFIG adds two tabs
        // because it adds two fragments.
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            // This label is a literal string, while the other tabs read their labels from string
            // resources.
            mActionBar.addTab(mActionBar.newTab().setText("Calibration Data")
                    .setTabListener(tabListener));
        }

        // Features
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.FEATURE_CONFIG)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.ui_settings_tab_label))
                    .setTabListener(tabListener));
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.feature_settings_tab_label))
                    .setTabListener(tabListener));
        }

        // KPI
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.kpi_tab_label))
                    .setTabListener(tabListener));
        }

        // Current
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.current_tab_label))
                    .setTabListener(tabListener));
        }

        // Video Analysis
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.VIDEO_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.video_analysis_tab_label))
                    .setTabListener(tabListener));
        }

        // CPU
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CPU_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.cpu_tab_label))
                    .setTabListener(tabListener));
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        switch (state) {
        case DEBUG_UI:
            // The bar is shown before the message is posted so that it has a measured height when
            // adjustLayout runs.
            mActionBar.show();
            // Defer the layout adjust until ActionBarHeight is known.
            mHandler.sendEmptyMessage(0x01);
            break;

        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);

        // Only leaving DEBUG_UI hides the bar and the view; exits from other states are passed
        // only to the base class.
        if (States.DEBUG_UI.equals(state)) {
            mActionBar.hide();
            hide();
        }
    }

    /**
     * Builds fresh fragments in the fixed order the tabs rely on, and FEATURE_CONFIG contributes
     * two fragments from the factory, UI then FEATURE. If no flag is enabled the list is empty and
     * the pager has no pages.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            fragments.add(new CalibrationDataFragment());
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.FEATURE_CONFIG)) {
            fragments.add(DebugFragmentFactory.getDebugFragment(DebugFragmentFactory.DebugFragType.UI));
            fragments.add(DebugFragmentFactory.getDebugFragment(DebugFragmentFactory.DebugFragType.FEATURE));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT)) {
            fragments.add(KpiReportFragment.newInstance(KpiReportFragment.class.getSimpleName()));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            fragments.add(CurrentReportFragment.newInstance(CurrentReportFragment.class
                    .getSimpleName()));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.VIDEO_REPORT)) {
            fragments.add(new VideoReportFragment());
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CPU_REPORT)) {
            fragments.add(new CpuReportFragment());
        }

        return fragments;
    }

    /**
     * Serves pages straight from the list it was given: a position indexes that list, and the
     * count is its size.
     */
    private static class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    private void adjustLayout() {
        // The pager is sized to the raw display height minus the bar height and offset down by
        // that height. For example, a raw height of 1920 and a bar of 144 give a pager 1776 tall
        // with a 144 top margin, so it fills the space below the bar.
        int actionBarHeight = mActionBar.getHeight();
        Point displaySize = CameraApp.getInstance().getRawSize();

        // Setup a new layout param that places the ViewPager below the
        // action bar.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, displaySize.y - actionBarHeight);

        l.leftMargin = 0;
        l.topMargin = actionBarHeight;

        mViewPager.setLayoutParams(l);
    }

}
