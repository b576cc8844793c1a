/*
 * Robolectric tests of web upload. A send intent with one picture opens WebUpload, whose settings
 * button opens the address list, and the addresses are kept through WebUploadDbAdapter, whose rows
 * the helpers read and write directly. An upload counts as a broadcast with the background-send
 * action, collected after the main looper has run past the upload delay. The tests cover sending
 * after a return from settings, restarting during settings, leaving with back before the delay,
 * and adding, deduplicating and deleting addresses.
 */
package com.motorola.Camera.WebUpload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebUploadTest {

    /**
     * Reads the name column of every row in table order, the add-address placeholder included.
     */
    private static List<String> addresses() {
        WebUploadDbAdapter db = new WebUploadDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.fetchAllWebAddrs();
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow(WebUploadDbAdapter.KEY_NAME)));
        }
        c.close();
        db.close();
        return names;
    }

    /**
     * Types the address into the add dialog and presses its confirm view; the dialog must finish
     * whether or not the address gets stored, as the blank case shows.
     */
    private static void addAddress(Intent started, String address) {
        assertEquals(WebAddAddrDlg.class.getName(), started.getComponent().getClassName());
        WebAddAddrDlg dlg = Robolectric.buildActivity(WebAddAddrDlg.class, started).setup().get();
        ((MultiAutoCompleteTextView) dlg.findViewById(R.id.username_edit)).setText(address);
        dlg.findViewById(R.id.web_add_addr_dlg).performClick();
        assertEquals(true, dlg.isFinishing());
    }

    /**
     * Stores the add-address placeholder first and then one real address, the same layout the
     * settings screen keeps, so WebUpload has exactly one address to send to.
     */
    private static ActivityController<WebUpload> sendWithOneAddress() {
        WebUploadDbAdapter db = new WebUploadDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createWebAddr(RuntimeEnvironment.getApplication().getString(R.string.add_web_upload_address));
        db.createWebAddr("friend@example.com");
        db.close();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DCIM/Camera/a.jpg"));
        return Robolectric.buildActivity(WebUpload.class, send).setup();
    }

    private static List<String> uploadsSentTo() {
        // Runs the main looper forward by UPLOAD_TIMEOUT so that any delayed send fires before the
        // broadcasts are read; each TO extra is one upload's recipient list.
        ShadowLooper.idleMainLooper(WebUpload.UPLOAD_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.email.intent.action.SENDBACKGROUND".equals(i.getAction()))
                .map(i -> i.getStringExtra("TO")).collect(Collectors.toList());
    }

    @Test
    public void returningFromSettingsSendsEachFileOnceToEachAddress() {
        WebUpload upload = sendWithOneAddress().get();
        upload.findViewById(R.id.web_setting).performClick();
        Intent started = Shadows.shadowOf(upload).getNextStartedActivity();
        Shadows.shadowOf(upload).receiveResult(started, Activity.RESULT_CANCELED, null);
        // The shown list starts with a newline, and both the list and the TO extra end the address
        // with a comma.
        assertEquals("\nfriend@example.com,", ((TextView) upload.findViewById(R.id.start_web_upload)).getText().toString());
        // Exactly one send after the settings result: returning from settings must not queue a
        // second upload.
        assertEquals(List.of("friend@example.com,"), uploadsSentTo());
    }

    @Test
    public void webUploadRestartsAfterTheSettingsScreen() {
        ActivityController<WebUpload> ctl = sendWithOneAddress();
        WebUpload upload = ctl.get();
        upload.findViewById(R.id.web_setting).performClick();
        Intent started = Shadows.shadowOf(upload).getNextStartedActivity();
        // The activity is stopped and restarted while settings is open, and the result arrives
        // after restart and before resume, which is the order Android delivers it in.
        ctl.pause().stop().restart();
        Shadows.shadowOf(upload).receiveResult(started, Activity.RESULT_CANCELED, null);
        ctl.resume();
        // the framework requeries each managed cursor on a restart (Robolectric only records them)
        for (Cursor managed : Shadows.shadowOf(upload).getManagedCursors()) {
            // A true return means the cursor is still usable by the activity after it resumes.
            assertEquals(true, managed.requery());
        }
        // At least one upload still goes out after the restart.
        assertEquals(false, uploadsSentTo().isEmpty());
    }

    @Test
    public void backBeforeTheDelaySendsNothing() {
        ActivityController<WebUpload> ctl = sendWithOneAddress();
        // Back is sent to the decor view as a down and up pair, the way a real key press arrives,
        // rather than by calling onBackPressed.
        ctl.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ctl.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(true, ctl.get().isFinishing());
        ctl.pause().stop().destroy();
        // Even after the looper has run past the upload delay, the destroyed activity has sent
        // nothing.
        assertEquals(List.of(), uploadsSentTo());
    }

    @Test
    public void addListAndRemoveAddressesFromWebUpload() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DCIM/Camera/a.jpg"));
        WebUpload upload = Robolectric.buildActivity(WebUpload.class, send).setup().get();
        upload.findViewById(R.id.web_setting).performClick();
        Intent started = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(WebAddrsSetting.class.getName(), started.getComponent().getClassName());

        ActivityController<WebAddrsSetting> settingCtl = Robolectric.buildActivity(WebAddrsSetting.class, started).setup();
        WebAddrsSetting setting = settingCtl.get();
        String placeholder = setting.getString(R.string.add_web_upload_address);
        // an empty table shows only the entry that adds an address
        assertEquals(List.of(placeholder), addresses());

        ListView list = setting.getListView();
        // Item 0 is the placeholder entry, which opens the add dialog for result.
        Shadows.shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(setting).getNextStartedActivityForResult();
        // The surrounding spaces are trimmed before storing, as the stored list below shows.
        addAddress(forResult.intent, "  friend@example.com ");
        // the same address twice is stored once; an empty one not at all
        addAddress(forResult.intent, "friend@example.com");
        addAddress(forResult.intent, "   ");
        assertEquals(List.of(placeholder, "friend@example.com"), addresses());

        // After the OK result, the settings list is expected to hold both rows from the table.
        Shadows.shadowOf(setting).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        // The list is measured and laid out by hand so it builds row views; getView then makes row
        // 1, the real address, whose delete indicator removes it from the table.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.del_indicator).performClick();
        assertEquals(List.of(placeholder), addresses());
    }
}
