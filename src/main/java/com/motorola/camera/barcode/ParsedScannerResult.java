/*
 * Turns a decoded barcode into two display strings and, for some content types, an activity launch
 * request. The constructor parses the ScannerResult's zxing Result with ResultParser and then
 * calls handle, so all three public fields are filled during construction. handle switches on the
 * parsed type: contacts, email, URI, geo, calendar and WiFi each get a label and a detail line.
 * Only email, URI, geo and calendar build an Intent for mAction, and every other type gets empty
 * strings.
 */
package com.motorola.camera.barcode;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.motorola.camera.Util;

public class ParsedScannerResult
{
    private static final String TAG = ParsedScannerResult.class.getSimpleName();
    /**
     * Typed result from ResultParser; its runtime subclass matches getType(), which is what makes
     * the casts in handle valid.
     */
    ParsedResult                mParsedResult;
    /**
     * Headline for the scan: a fixed label such as "Email", or the contact name or page title when
     * present; empty for unhandled types.
     */
    public String               mFirstLine;
    /**
     * Detail line shown under mFirstLine; stays null for a contact with no phone numbers.
     */
    public String               mSecondline;
    /**
     * Launch request for acting on the scan; it stays null for contacts, WiFi and unhandled types,
     * so a caller has no action to offer for them.
     */
    public Util.ActivityLaunchRequestInfo mAction;

    /**
     * generate a parsed result which we process and can display/perform an
     * action on
     */
    public ParsedScannerResult(ScannerResult res)
    {
        mParsedResult = ResultParser.parseResult(res.result);
        handle();
    }

    private void handle()
    {
        Log.d(TAG, "scanned type: " + mParsedResult.getType());
        Log.d(TAG, "scanned string: " + mParsedResult.toString());

        /*
         * for all scanned results, we want to only show the readable
         * information of that result, such as any contact info, and if
         * possible, a method to take action on the scanned data
         */
        switch (mParsedResult.getType())
        {
            case ADDRESSBOOK:
                AddressBookParsedResult address = (AddressBookParsedResult) mParsedResult;
                // Only the first name is shown; a contact without names falls back to the generic
                // label.
                if (address.getNames().length > 0)
                {
                    mFirstLine = address.getNames()[0];
                }
                else
                {
                    mFirstLine = "Contact";
                }
                // Only the first phone number is used; without one, mSecondline is left null.
                if (address.getPhoneNumbers() != null && address.getPhoneNumbers().length > 0)
                {
                    mSecondline = address.getPhoneNumbers()[0];
                }
                break;

            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) mParsedResult;
                mFirstLine = "Email";
                mSecondline = email.getEmailAddress();

                // The mailto URI from zxing carries the address, and SENDTO with that data targets
                // apps that handle mailto: links.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email.getMailtoURI()));
                String subject = email.getSubject();
                String body = email.getBody();

                emailIntent.putExtra(Intent.EXTRA_EMAIL, mSecondline);
                // Subject and body are attached only when non-empty, so the composer gets no blank
                // extras.
                if (subject != null && !subject.isEmpty())
                {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if (body != null && !body.isEmpty())
                {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                }

                mAction = new Util.ActivityLaunchRequestInfo(emailIntent, null,
                        Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0);
                break;

            case URI:
                URIParsedResult uri = (URIParsedResult) mParsedResult;
                // A title from the code is preferred, otherwise the generic "Web" label; the raw
                // URI serves both as the detail line and as the data of a VIEW intent.
                mFirstLine = (uri.getTitle() != null) ? uri.getTitle() : "Web";
                mSecondline = uri.getURI();

                Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getURI()));
                mAction = new Util.ActivityLaunchRequestInfo(uriIntent, null,
                        Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0);
                break;

            case GEO:
                GeoParsedResult geo = (GeoParsedResult) mParsedResult;
                mFirstLine = "Location";
                mSecondline = geo.getDisplayResult();

                // Builds a geo: URI from the coordinates; for example, latitude 40.5 and longitude
                // -3.2 give "geo:40.5,-3.2", which is opened with VIEW.
                Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 
                        geo.getLatitude() + "," + geo.getLongitude()));
                mAction = new Util.ActivityLaunchRequestInfo(geoIntent, null,
                        Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0);
                break;

            case CALENDAR:
                CalendarParsedResult date = (CalendarParsedResult) mParsedResult;
                mFirstLine = "Calendar";
                mSecondline = date.getSummary();

                // INSERT on the events content URI opens an event editor prefilled from the extras
                // below; the times are epoch milliseconds taken from the parsed Date values.
                Intent dateIntent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                dateIntent.putExtra(CalendarContract.Events.TITLE, date.getSummary());
                dateIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getStart().getTime());
                // The end time is optional, so it is added only when present; location and
                // description are put even when they are null.
                if (date.getEnd() != null)
                {
                    dateIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date.getEnd().getTime());
                }
                dateIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, date.getLocation());
                dateIntent.putExtra(CalendarContract.Events.DESCRIPTION, date.getDescription());
                
                mAction = new Util.ActivityLaunchRequestInfo(dateIntent, null,
                        Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0);
                break;

            case WIFI:
                // WiFi codes only show the network name; no action is built, so mAction stays
                // null.
                WifiParsedResult wifi = (WifiParsedResult) mParsedResult;
                mFirstLine = "WiFi";
                mSecondline = wifi.getSsid();
                break;

            // Plain text, product codes and any other types get empty lines and no action.
            default:
                mFirstLine = "";
                mSecondline = "";
                break;
        }
    }
}
