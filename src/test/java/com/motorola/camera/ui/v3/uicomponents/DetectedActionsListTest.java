/*
 * Lists the actions for a detected web address and checks that choosing one launches its intent.
 * The address reaches DetectedActionsList as a Url inside a Tidbit, set as the ALWAYS_AWARE
 * state's data before that state is entered. A package manager entry makes a browser resolve VIEW
 * intents for the address. The test's listener accepts every event and records each launch
 * request, so the click's result can be checked without starting anything.
 */
package com.motorola.camera.ui.v3.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a detected object are listed, and choosing one launches its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectedActionsListTest {

    @Test
    public void listsTidbitActionsAndLaunchesTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The list's container gets this id; the list itself is later found in the activity by its
        // own id.
        container.setId(R.id.fragment);
        activity.setContentView(container);
        String address = "http://www.example.com/";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser as the resolver for a VIEW intent on the address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(address)), browser);
        final List<Util.ActivityLaunchRequestInfo> launched =
                new ArrayList<Util.ActivityLaunchRequestInfo>();
        EventListener handler = new EventListener() {
            @Override
            public boolean dispatchEvent(Event event) {
                return true;
            }

            @Override
            public void startActivity(Util.ActivityLaunchRequestInfo info) {
                launched.add(info);
            }

            @Override
            public void checkPermission(int mode) {
            }
        };
        Tidbit tidbit = new Tidbit(1);
        Url url = new Url();
        url.url = address;
        tidbit.mData = url;

        // The state data is set before the entry call, because onCameraStateEntry is given only
        // the state.
        States.ALWAYS_AWARE.setStateData(tidbit);
        // the fragment holds its listener weakly
        DetectedActionsList actionsList = new DetectedActionsList(container, handler);
        actionsList.onCameraStateEntry(States.ALWAYS_AWARE);
        // Idling the main looper runs the work the state entry posted, so the list exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.always_aware_actions);
        assertEquals(2, list.getAdapter().getCount());
        // Stays -1 until a row's title matches the web action text. Each row view is built from
        // the adapter, and a later match would replace an earlier one.
        int web = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CharSequence title = ((TextView) row.findViewById(R.id.always_aware_action_text)).getText();
            if (activity.getString(R.string.aware_action_web).contentEquals(title)) {
                web = i;
            }
        }
        assertNotEquals(-1, web);
        list.performItemClick(list.getAdapter().getView(web, null, list), web, 0);

        assertEquals(1, launched.size());
        // Using actionsList after the click keeps it strongly reachable until then.
        assertNotNull(actionsList);
        assertEquals(Intent.ACTION_VIEW, launched.get(0).getIntent().getAction());
        assertEquals(Uri.parse(address), launched.get(0).getIntent().getData());
    }
}
