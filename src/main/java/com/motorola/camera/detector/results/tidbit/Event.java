/*
 * Holds one calendar event read from a detection in public fields and turns it into a list of
 * actions. The caller fills the fields first, then calls getAllActions, which tries four builders
 * in a fixed order: calendar insert, map view, clipboard copy and iCalendar share. Each builder
 * returns null when it has nothing to offer, and getAllActions drops those nulls. The static UTC
 * date formatter is shared by every instance and is used only when the share action writes the
 * invite file.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Event implements ITidbitData {
    private static final String TAG = Event.class.getSimpleName();

    private static final String ICAL_PRODID = "PRODID:-//ExampleVendor//NONSGML v1.0//EN";
    private static final String ICAL_VERISION = "VERSION:2.0";
    private static final String ICAL_BEGIN = "BEGIN:VCALENDAR";
    private static final String ICAL_END = "END:VCALENDAR";
    private static final String ICAL_BEGIN_EVENT = "BEGIN:VEVENT";
    private static final String ICAL_END_EVENT = "END:VEVENT";
    private static final String ICAL_DTSTAMP = "DTSTAMP:";
    private static final String ICAL_DTSTART = "DTSTART:";
    private static final String ICAL_DTEND = "DTEND:";
    private static final String ICAL_SUMMARY = "SUMMARY:";
    private static final String ICAL_DESC = "DESCRIPTION:";
    private static final String ICAL_LOCATION = "LOCATION:";
    /**
     * The same uptime value is formatted into the UID, so two shares made in the same millisecond
     * get the same UID.
     */
    private static final String ICAL_UID = "UID:%s@camera.example";
    /**
     * iCalendar lines end with CR LF rather than a bare newline, so each write below appends this.
     */
    private static final String ICAL_NEWLINE = "\r\n";
    /**
     * Every share writes to this single name in the external cache, so each call overwrites the
     * previous invite.
     */
    private static final String ICAL_FILE_NAME = "invite.ics";
    /**
     * Produces a 16-character stamp: 8 date digits, a literal T, 6 time digits and a literal Z.
     * The Z is only correct because the static block forces the formatter to UTC.
     */
    private static final String ICAL_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(ICAL_DATE_FORMAT);

    // Constants for getCopyAction()
    private static final String EMPTY_STRING = "";
    private static final String COMMA_DELIM = ", ";
    private static final String BRACKET_OPEN = "[";
    private static final String BRACKET_CLOSE = "]";

    /**
     * Sentinel for a missing coordinate. It lies outside any real latitude or longitude, and the
     * code compares against it with exact equality.
     */
    public static final double NOT_SET = -1000.1;

    static {
        // Without this the formatter would use the device zone, while the pattern still claims UTC
        // with its trailing Z.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String summary;
    public Date start;
    public boolean startAllDay;
    public Date end;
    public boolean endAllDay;
    public String location;
    public String organizer;
    public String[] attendees;
    public String description;
    public double latitude = NOT_SET;
    public double longitude = NOT_SET;

    @Override
    public Kind getKind() {
        return Kind.Event;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        // The order of additions fixes the order of actions in the returned list; null results are
        // skipped, so the list may be empty.
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add event action
        TidbitAction action = Event.getEventAction(this);
        if (action != null) {
            actions.add(action);
        }
        // add geo-location action
        action = Event.getGeoLocationAction(this);
        if (action != null) {
            actions.add(action);
        }
        // add copy action
        action = getCopyAction();
        if (action != null) {
            actions.add(action);
        }
        // add share action
        action = getShareAction();
        if (action != null) {
            actions.add(action);
        }
        return actions;
    }

    /**
     * Builds an ACTION_INSERT intent for the calendar events provider and adds only the fields
     * that are present. Strings must be non-null and non-empty; dates need only be non-null and
     * are sent as epoch milliseconds. Returns null when no field was added, or when
     * TidbitAction.isSupported rejects the intent.
     */
    public static TidbitAction getEventAction(Event event) {
        boolean fieldFound = false;
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(Events.CONTENT_URI);
        intent.setType(MIME_TYPE_EVENT);
        if (event.summary != null && !event.summary.isEmpty()) {
            fieldFound = true;
            intent.putExtra(Events.TITLE, event.summary);
        }
        if (event.description != null && !event.description.isEmpty()) {
            fieldFound = true;
            intent.putExtra(Events.DESCRIPTION, event.description);
        }
        if (event.start != null) {
            fieldFound = true;
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.start.getTime());
        }
        if (event.end != null) {
            fieldFound = true;
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.end.getTime());
        }
        if (event.location != null && !event.location.isEmpty()) {
            fieldFound = true;
            intent.putExtra(Events.EVENT_LOCATION, event.location);
        }
        if (fieldFound) {
            if (TidbitAction.isSupported(intent)) {
                return new IntentAction(TidbitAction.Resource.EVENT, intent);
            }
        }
        return null;
    }

    /**
     * Picks one of two geo URIs. When both coordinates are NOT_SET, it searches the free-text
     * location through the address query form, and an empty location gives null. Otherwise it
     * builds a geo URI from the numbers: latitude 41.5 and longitude -87.25 give the
     * scheme-specific part "41.5,-87.25".
     */
    public static TidbitAction getGeoLocationAction(Event event) {
        String uri = null;
        Intent intent = null;
        // The test needs both coordinates unset; if only one is NOT_SET, control takes the
        // coordinate branch.
        if (event.latitude == NOT_SET && event.longitude == NOT_SET) {
            if (event.location != null && !event.location.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Uri.encode escapes spaces and commas, so an address like "1 Main St, Town"
                // cannot break the q= parameter.
                uri = String.format(SCHEME_GEO_ADDRESS, Uri.encode(event.location));
                intent.setData(Uri.parse(uri));
                if (TidbitAction.isSupported(intent)) {
                    return new IntentAction(TidbitAction.Resource.LOCATION, intent);
                }
            }
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(event.latitude).append(COMMA).append(event.longitude);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.fromParts(SCHEME_GEO, builder.toString(), null));
            if (TidbitAction.isSupported(intent)) {
                return new IntentAction(TidbitAction.Resource.LOCATION, intent);
            }
        }
        return null;
    }

    @Override
    public TidbitAction getShareAction() {
        // can't share without external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // using external cache to share the iCalendar file
        CameraApp app = CameraApp.getInstance();
        File cacheDir = app.getExternalCacheDir();
        File file = new File(cacheDir, ICAL_FILE_NAME);

        // write event data to file
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(ICAL_BEGIN + ICAL_NEWLINE);
            writer.write(ICAL_VERISION + ICAL_NEWLINE);
            writer.write(ICAL_PRODID + ICAL_NEWLINE);
            writer.write(ICAL_BEGIN_EVENT + ICAL_NEWLINE);
            // DTSTAMP is the creation time of the file, not the event time, and is formatted in
            // UTC like the start and end.
            writer.write(String.format(ICAL_UID, SystemClock.uptimeMillis()) + ICAL_NEWLINE);
            writer.write(ICAL_DTSTAMP + DATE_FORMAT.format(new Date()) + ICAL_NEWLINE);
            if (start != null) {
                writer.write(ICAL_DTSTART + DATE_FORMAT.format(start) + ICAL_NEWLINE);
            }
            if (end != null) {
                writer.write(ICAL_DTEND + DATE_FORMAT.format(end) + ICAL_NEWLINE);
            }
            // Free-text properties go through Contact.vcardEscape before writing, and empty
            // strings are omitted entirely.
            if (summary != null && !summary.isEmpty()) {
                writer.write(ICAL_SUMMARY + Contact.vcardEscape(summary) + ICAL_NEWLINE);
            }
            if (description != null && !description.isEmpty()) {
                writer.write(ICAL_DESC + Contact.vcardEscape(description) + ICAL_NEWLINE);
            }
            if (location != null && !location.isEmpty()) {
                writer.write(ICAL_LOCATION + Contact.vcardEscape(location) + ICAL_NEWLINE);
            }
            writer.write(ICAL_END_EVENT + ICAL_NEWLINE);
            writer.write(ICAL_END + ICAL_NEWLINE);
        } catch (IOException e) {
            if (Util.DEBUG) Log.d(TAG, "iCalendar IOException:" + e);
            return null;
        } finally {
            if (writer != null) {
                Util.closeSilently(writer);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_ICAL);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (TidbitAction.isSupported(intent)) {
            return new IntentAction(TidbitAction.Resource.SHARE, intent);
        }
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        TidbitAction action = null;
        String contents = null;
        ArrayList<String> copyStrings = new ArrayList<String>();
        CameraApp app = CameraApp.getInstance();

        try {
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_summary), summary);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_description), description);

            // The start Date is turned into text with Date.toString, and the localized all-day
            // label is appended when startAllDay is set.
            String startString = start + (startAllDay ? app.getString(R.string.aware_copy_event_all_day) : EMPTY_STRING);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_start), startString);

            // A missing end stays null here rather than being concatenated into a string.
            String endString = end == null ? null : end + (endAllDay ? app.getString(R.string.aware_copy_event_all_day) : EMPTY_STRING);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_end), endString);

            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_location), location);

            // Coordinates are copied only when both are set, as one bracketed pair, e.g. "[41.5,
            // -87.25]".
            if (latitude != NOT_SET && longitude != NOT_SET) {
                String gps = BRACKET_OPEN + latitude + COMMA_DELIM + longitude + BRACKET_CLOSE;
                TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_gps), gps);
            }

            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_event_organizer), organizer);

            TidbitAction.addToCopyString(copyStrings,
                    app.getString(R.string.aware_copy_event_attendees),
                    attendees,
                    app.getString(R.string.aware_copy_delim_list));
        } catch (NullPointerException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "NPE: " + e);
            }
        }

        if (copyStrings.size() > 0) {
            StringBuilder strbuf = new StringBuilder();
            // A newline separates entries unless the text so far already ends with one, and none
            // follows the last entry: ["A", "B\n", "C"] joins to "A\nB\nC".
            for (int i = 0; i < copyStrings.size(); i++){
                strbuf.append(copyStrings.get(i));
                if (i < copyStrings.size() - 1) {
                    if (strbuf.charAt(strbuf.length() - 1) != '\n') {
                        // only separate fields WITHOUT newlines (just in case)
                        strbuf.append('\n');
                    }
                }
            }
            contents = strbuf.toString();
        }

        String contentsLabel = CameraApp.getInstance().getResources().getString(R.string.app_name);
        if (contents != null) {
            action = new ClipboardAction(ClipData.newPlainText(contentsLabel, contents));
        }
        return action;
    }

    @Override
    public int getFieldsCount() {
        int result = 0;
        result += (summary == null) ? 0 : 1;
        result += (start == null) ? 0 : 1;
        result += (end == null) ? 0 : 1;
        result += (location == null) ? 0 : 1;
        result += (organizer == null) ? 0 : 1;
        result += (attendees == null) ? 0 : attendees.length;
        result += (description == null) ? 0 : 1;
        result += (latitude == NOT_SET) ? 0 : 1;
        result += (longitude == NOT_SET) ? 0 : 1;
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "summary='" + summary + '\'' +
                ", start=" + start +
                ", startAllDay=" + startAllDay +
                ", end=" + end +
                ", endAllDay=" + endAllDay +
                ", location='" + location + '\'' +
                ", organizer='" + organizer + '\'' +
                ", attendees=" + Arrays.toString(attendees) +
                ", description='" + description + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
