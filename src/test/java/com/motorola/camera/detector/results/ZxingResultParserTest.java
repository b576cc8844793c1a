/*
 * Feeds decoded texts, as zxing Results of a given barcode format, to
 * ZxingResultParser.createTidbit, and checks the data and actions of each tidbit. Contact cards
 * become insert-contact intents, Wi-Fi codes a connect action followed by a clipboard one, and
 * plain text a clipboard action. Calendar events become an insert-event intent, and product
 * barcodes a product with a normalized number. Tests that expect an intent first register a
 * handler for that kind of intent with the shadow package manager, so the intent resolves.
 */
package com.motorola.camera.detector.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.motorola.camera.CameraApp;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_CONTENT;
import com.motorola.camera.detector.results.tidbit.Event;
import com.motorola.camera.detector.results.tidbit.Product;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Decoded code texts turned into tidbits and their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ZxingResultParserTest {

    private static Tidbit parse(String text, BarcodeFormat format) {
        // Only the text and the format are given; the raw bytes and result points are null.
        return ZxingResultParser.createTidbit(new Result(text, null, null, format));
    }

    /** Lets the package manager resolve intents shaped like this one. */
    private static void handled(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        // Any intent that matches the given one now resolves to this handler activity.
        shadowOf(CameraApp.getInstance().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void mecardGivesInsertContactIntentWithFields() {
        handled(new Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE));
        // MECARD gives the name as last,first; the intent puts it in display order as "Ann Lee".
        Tidbit tidbit = parse("MECARD:N:Lee,Ann;TEL:+16502530000;EMAIL:ann@example.com;ORG:Acme;;",
                BarcodeFormat.QR_CODE);

        TidbitAction action = tidbit.getAllActions().get(0);
        assertEquals(TidbitAction.Resource.CONTACT, action.mResource);
        Intent intent = ((IntentAction) action).getData();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("Ann Lee", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+16502530000", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ann@example.com", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Acme", intent.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void vcardPhoneTypesStayWithTheirNumbers() {
        handled(new Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE));
        // The first number has no type, and the second is typed Work.
        Tidbit tidbit = parse("BEGIN:VCARD\nN:Lee;Ann\nTEL:+16502530000\nTEL;TYPE=Work:+16502530001\n"
                + "END:VCARD", BarcodeFormat.QR_CODE);

        Intent intent = ((IntentAction) tidbit.getAllActions().get(0)).getData();
        assertEquals("+16502530000", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The untyped first number adds no PHONE_TYPE extra. The typed second one carries
        // TYPE_WORK under the secondary keys, so each type stays with its own number.
        assertFalse(intent.hasExtra(ContactsContract.Intents.Insert.PHONE_TYPE));
        assertEquals("+16502530001", intent.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
                intent.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, -1));
    }

    @Test
    public void wifiCodeGivesConnectActionWithNetworkDetails() {
        // The fields are S for the network name, T for the security type, P for the password and H
        // for whether the network is hidden. The double semicolon ends the code.
        List<TidbitAction> actions = parse("WIFI:S:HomeNet;T:WPA;P:s3cret;H:true;;",
                BarcodeFormat.QR_CODE).getAllActions();

        assertEquals(TidbitAction.Type.WIFI_AP, actions.get(0).mType);
        Bundle network = ((WiFiAction) actions.get(0)).getData();
        assertEquals("HomeNet", network.getString(WiFiAction.WIFI_SSID));
        assertEquals("WPA", network.getString(WiFiAction.WIFI_NW_ENCRYPTION));
        assertEquals("s3cret", network.getString(WiFiAction.WIFI_PASSWORD));
        assertTrue(network.getBoolean(WiFiAction.WIFI_HIDDEN));
        // The second action offers the text for the clipboard.
        assertEquals(TidbitAction.Type.CLIPBOARD, actions.get(1).mType);
    }

    @Test
    public void plainTextGoesToClipboard() {
        List<TidbitAction> actions = parse("see you at noon", BarcodeFormat.QR_CODE).getAllActions();

        // Text that matches no other format gives only the clipboard action.
        assertEquals(1, actions.size());
        ClipData clip = ((ClipboardAction) actions.get(0)).getData();
        assertEquals("see you at noon", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void calendarEventKeepsStartAndEnd() {
        handled(new Intent(Intent.ACTION_INSERT).setType(Event.MIME_TYPE_EVENT));
        // Both times are in UTC, and the end is 90 minutes after the start.
        Tidbit tidbit = parse("BEGIN:VEVENT\nSUMMARY:Review\nDTSTART:20250102T100000Z\n"
                + "DTEND:20250102T113000Z\nEND:VEVENT", BarcodeFormat.QR_CODE);

        Event event = (Event) tidbit.mData;
        // The two values differ by 5400000 ms, the 90 minutes between DTSTART and DTEND.
        assertEquals(1735812000000L, event.start.getTime());
        assertEquals(1735817400000L, event.end.getTime());
        assertFalse(event.startAllDay);
        // The calendar intent carries the same millisecond times, with the summary as its title.
        Intent intent = ((IntentAction) Event.getEventAction(event)).getData();
        assertEquals(1735812000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1735817400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Review", intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void allDayEventIsMarkedAllDay() {
        // A date-only DTSTART marks the event as all-day.
        Event event = (Event) parse("BEGIN:VEVENT\nSUMMARY:Holiday\nDTSTART;VALUE=DATE:20250102\n"
                + "END:VEVENT", BarcodeFormat.QR_CODE).mData;

        assertTrue(event.startAllDay);
    }

    @Test
    public void productCodesKeepTheirNormalizedNumber() {
        // UPC-E is expanded to its 12-digit UPC-A form. Number system 0 and digits 123456, whose
        // last digit is 6, give manufacturer 12345, then 0000, then 6, then check digit 5:
        // 012345000065.
        Tidbit upcE = parse("01234565", BarcodeFormat.UPC_E);
        assertEquals(Tidbit.SOURCE_1D_CODE, upcE.mSource);
        assertEquals("012345000065", ((Product) upcE.mData).productId);

        Tidbit isbn = parse("9780201379624", BarcodeFormat.EAN_13);
        assertEquals("9780201379624", ((Product) isbn.mData).productId);
        // An EAN-13 starting with 978 is an ISBN. The low byte of the always-aware type holds the
        // content kind.
        assertEquals(OBJECT_CONTENT.ISBN.mCheckInData, isbn.mAlwaysAwareData.getType() & 0xff);
    }
}
