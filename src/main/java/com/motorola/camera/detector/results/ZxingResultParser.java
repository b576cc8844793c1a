/*
 * Converts a ZXing barcode Result into a Tidbit. createTidbit derives a key from the format and
 * text length, marks the Tidbit as a 2D or 1D code, and then calls parseResult. parseResult lets
 * ZXing's ResultParser classify the payload and dispatches to one of the overloaded parse methods,
 * each of which builds a typed data object and stores it in the Tidbit's mData. It also records on
 * mAlwaysAwareData an analytics source taken from the format table and a content kind taken from
 * the payload type. A payload type without a case leaves mData unset and the content at UNKNOWN.
 */
package com.motorola.camera.detector.results;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_CONTENT;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_SOURCE;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Event;
import com.motorola.camera.detector.results.tidbit.Geo;
import com.motorola.camera.detector.results.tidbit.Message;
import com.motorola.camera.detector.results.tidbit.Product;
import com.motorola.camera.detector.results.tidbit.Text;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.detector.results.tidbit.WifiAp;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parser class for converting com.google.zxing.Result objects to Tidbits.
 */
public class ZxingResultParser {

    private static final String TAG = ZxingResultParser.class.getSimpleName();

    private ZxingResultParser() {}

    /**
     * Formats in this set give the Tidbit an mSource of SOURCE_2D_CODE, and every other format
     * gives SOURCE_1D_CODE.
     */
    private static final Set<BarcodeFormat> FORMATS_2D = EnumSet.of(
        BarcodeFormat.AZTEC,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE
    );

    /**
     * The key is the format's enum ordinal plus the decoded text length, so different scans can
     * collide; for example, ordinal 3 with 10 characters and ordinal 5 with 8 characters both give
     * 13.
     */
    public static int getKey(Result result) {
        return result.getBarcodeFormat().ordinal() + result.getText().length();
    }

    public static Tidbit createTidbit(Result result) {
        // The key and mSource depend only on the format and raw text, so they are set before the
        // payload is interpreted.
        Tidbit tidbit = new Tidbit(getKey(result));
        tidbit.mSource = FORMATS_2D.contains(result.getBarcodeFormat()) ? Tidbit.SOURCE_2D_CODE : Tidbit.SOURCE_1D_CODE;
        parseResult(tidbit, result);
        return tidbit;
    }

    /**
     * Maps each listed ZXing format to its analytics source; for a format that is not listed, get
     * returns null, and that null source is what parseResult passes to setType.
     */
    private static final Map<BarcodeFormat, OBJECT_SOURCE> mSourceAnalytics = new EnumMap<BarcodeFormat, OBJECT_SOURCE>(BarcodeFormat.class);
    static{
        mSourceAnalytics.put(BarcodeFormat.AZTEC, OBJECT_SOURCE.AZTEC);
        mSourceAnalytics.put(BarcodeFormat.CODABAR, OBJECT_SOURCE.CODABAR);
        mSourceAnalytics.put(BarcodeFormat.CODE_39, OBJECT_SOURCE.CODE_39);
        mSourceAnalytics.put(BarcodeFormat.CODE_93, OBJECT_SOURCE.CODE_93);
        mSourceAnalytics.put(BarcodeFormat.CODE_128, OBJECT_SOURCE.CODE_128);
        mSourceAnalytics.put(BarcodeFormat.DATA_MATRIX, OBJECT_SOURCE.DATA_MATRIX);
        // EAN_8 is recorded under the EAN_13 analytics source, so the two are counted together.
        mSourceAnalytics.put(BarcodeFormat.EAN_8, OBJECT_SOURCE.EAN_13);
        mSourceAnalytics.put(BarcodeFormat.EAN_13, OBJECT_SOURCE.EAN_13);
        mSourceAnalytics.put(BarcodeFormat.ITF, OBJECT_SOURCE.ITF);
        mSourceAnalytics.put(BarcodeFormat.MAXICODE, OBJECT_SOURCE.MAXICODE);
        mSourceAnalytics.put(BarcodeFormat.PDF_417, OBJECT_SOURCE.PDF_417);
        mSourceAnalytics.put(BarcodeFormat.QR_CODE, OBJECT_SOURCE.QR_CODE);
        mSourceAnalytics.put(BarcodeFormat.RSS_14, OBJECT_SOURCE.RSS_14);
        mSourceAnalytics.put(BarcodeFormat.RSS_EXPANDED, OBJECT_SOURCE.RSS_EXPANDED);
        mSourceAnalytics.put(BarcodeFormat.UPC_A, OBJECT_SOURCE.UPC_A);
        mSourceAnalytics.put(BarcodeFormat.UPC_E, OBJECT_SOURCE.UPC_E);
        mSourceAnalytics.put(BarcodeFormat.UPC_EAN_EXTENSION, OBJECT_SOURCE.UPC_EAN_EXTENSION);
    }

    private static void parseResult(Tidbit tidbit, Result result) {
        if (Util.DEBUG) Log.d(TAG,"parsing: " + result.getBarcodeFormat().name());
        // The source lookup uses only the barcode format, independent of what the payload turns
        // out to be.
        OBJECT_SOURCE source = mSourceAnalytics.get(result.getBarcodeFormat());
        // Stays UNKNOWN unless one of the switch cases below replaces it.
        OBJECT_CONTENT content = OBJECT_CONTENT.UNKNOWN;
        // ResultParser inspects the decoded text and returns a subclass matching its payload type;
        // each case casts to the subclass that goes with the reported type.
        ParsedResult parsedResult = ResultParser.parseResult(result);
        switch (parsedResult.getType()) {
            case ADDRESSBOOK:
                parseContact(tidbit, (AddressBookParsedResult) parsedResult);
                content = OBJECT_CONTENT.CONTACT;
                break;
            case CALENDAR:
                parseEvent(tidbit, (CalendarParsedResult) parsedResult);
                content = OBJECT_CONTENT.CALENDAR_EVENT;
                break;
            case EMAIL_ADDRESS:
                parseMessage(tidbit, (EmailAddressParsedResult) parsedResult);
                content = OBJECT_CONTENT.MESSAGE;
                break;
            case GEO:
                parseLocation(tidbit, (GeoParsedResult) parsedResult);
                content = OBJECT_CONTENT.LOCATION;
                break;
            case ISBN:
                parseIsbn(tidbit, (ISBNParsedResult) parsedResult);
                content = OBJECT_CONTENT.ISBN;
                break;
            case PRODUCT:
                // Both product result classes report type PRODUCT, but they are separate
                // ParsedResult subclasses, so the instanceof check picks the cast and overload
                // that fits this object.
                if (parsedResult instanceof ExpandedProductParsedResult) {
                    parseProduct(tidbit, (ExpandedProductParsedResult) parsedResult);
                } else {
                    parseProduct(tidbit, (ProductParsedResult) parsedResult);
                }
                content = OBJECT_CONTENT.PRODUCT;
                break;
            case SMS:
                parseMessage(tidbit, (SMSParsedResult) parsedResult);
                content = OBJECT_CONTENT.MESSAGE;
                break;
            case TEL:
                // A phone payload is stored in the Contact shape but reported as PHONE_NUMBER
                // content rather than CONTACT.
                parseContact(tidbit, (TelParsedResult) parsedResult);
                content = OBJECT_CONTENT.PHONE_NUMBER;
                break;
            case TEXT:
                parseText(tidbit, (TextParsedResult) parsedResult);
                content = OBJECT_CONTENT.TEXT;
                break;
            case URI:
                parseUri(tidbit, (URIParsedResult) parsedResult);
                content = OBJECT_CONTENT.URI;
                break;
            case VIN:
                parseVin(tidbit, (VINParsedResult) parsedResult);
                content = OBJECT_CONTENT.VIN;
                break;
            case WIFI:
                parseWifi(tidbit, (WifiParsedResult) parsedResult);
                content = OBJECT_CONTENT.WIFI;
                break;
        }
        // Runs for every payload, including types with no case, which are reported with content
        // UNKNOWN.
        tidbit.mAlwaysAwareData.setType(source, content);

    }

    /**
     * Copies each address-book field from ZXing onto a new Contact; the parallel type arrays
     * (phone, email, address types) keep the pairing ZXing gives them.
     */
    private static void parseContact(Tidbit  tidbit, AddressBookParsedResult addressBookResult) {
        // Every parse method returns early on a null result, leaving mData unset; the content kind
        // is still recorded by parseResult.
        if (addressBookResult == null) return;
        Contact contact = new Contact();
        contact.names = addressBookResult.getNames();
        contact.nicknames = addressBookResult.getNicknames();
        contact.pronunciation = addressBookResult.getPronunciation();
        contact.phoneNumbers = addressBookResult.getPhoneNumbers();
        contact.phoneTypes = addressBookResult.getPhoneTypes();
        contact.emails = addressBookResult.getEmails();
        contact.emailTypes = addressBookResult.getEmailTypes();
        contact.instantMessenger = addressBookResult.getInstantMessenger();
        contact.note = addressBookResult.getNote();
        contact.addresses = addressBookResult.getAddresses();
        contact.addressTypes = addressBookResult.getAddressTypes();
        contact.title = addressBookResult.getTitle();
        contact.org = addressBookResult.getOrg();
        contact.urls = addressBookResult.getURLs();
        contact.birthday = addressBookResult.getBirthday();
        contact.geo = addressBookResult.getGeo();
        tidbit.mData = contact;
    }

    private static void parseContact(Tidbit  tidbit, TelParsedResult telResult) {
        if (telResult == null) return;
        Contact contact = new Contact();
        // Wrapped in a one-element array so consumers can read it like an address-book contact's
        // phone list.
        contact.phoneNumbers = new String[] {telResult.getNumber()};

        tidbit.mData = contact;
    }

    private static void parseEvent(Tidbit  tidbit, CalendarParsedResult calendarResult) {
        if (calendarResult == null) return;
        Event event = new Event();
        event.summary = calendarResult.getSummary();
        // Start and end times are copied as ZXing gives them, with separate all-day flags for each
        // end.
        event.start = calendarResult.getStart();
        event.startAllDay = calendarResult.isStartAllDay();
        event.end = calendarResult.getEnd();
        event.endAllDay = calendarResult.isEndAllDay();
        event.location = calendarResult.getLocation();
        event.organizer = calendarResult.getOrganizer();
        event.attendees = calendarResult.getAttendees();
        event.description = calendarResult.getDescription();
        event.latitude = calendarResult.getLatitude();
        event.longitude = calendarResult.getLongitude();
        // NaN coordinates are replaced by Event.NOT_SET, which lies outside any valid latitude or
        // longitude, so the stored values are never NaN.
        if (Double.isNaN(event.latitude)) event.latitude = Event.NOT_SET;
        if (Double.isNaN(event.longitude)) event.longitude = Event.NOT_SET;
        tidbit.mData = event;
    }

    private static void parseMessage(Tidbit  tidbit, EmailAddressParsedResult emailResult) {
        if (emailResult == null) return;
        Message message = new Message();
        // Email payloads fill email, subject and body, while SMS payloads below fill numbers and
        // vias instead; both share the Message type and MESSAGE content.
        message.email = emailResult.getEmailAddress();
        message.subject = emailResult.getSubject();
        message.body = emailResult.getBody();
        tidbit.mData = message;
    }

    private static void parseMessage(Tidbit  tidbit, SMSParsedResult smsResult) {
        if (smsResult == null) return;
        Message message = new Message();
        // numbers and vias come from the SMS result as arrays, so one code can address several
        // recipients.
        message.numbers = smsResult.getNumbers();
        message.vias = smsResult.getVias();
        message.subject = smsResult.getSubject();
        message.body = smsResult.getBody();
        tidbit.mData = message;
    }

    private static void parseLocation(Tidbit  tidbit, GeoParsedResult geoResult) {
        if (geoResult == null) return;
        Geo geo = new Geo();
        // Coordinates and altitude are copied unchanged, with no NaN substitution of the kind done
        // for events.
        geo.latitude = geoResult.getLatitude();
        geo.longitude = geoResult.getLongitude();
        geo.altitude = geoResult.getAltitude();
        tidbit.mData = geo;
    }

    private static void parseProduct(Tidbit  tidbit, ProductParsedResult productResult) {
        if (productResult == null) return;
        Product product = new Product();
        // Plain product codes store ZXing's normalized product ID, whereas the expanded variant
        // below stores its raw product ID.
        product.productId = productResult.getNormalizedProductID();
        tidbit.mData = product;
    }

    private static void parseProduct(Tidbit  tidbit, ExpandedProductParsedResult productResult) {
        if (productResult == null) return;
        Product product = new Product();
        product.productId = productResult.getProductID();
        tidbit.mData = product;
    }

    private static void parseIsbn(Tidbit  tidbit, ISBNParsedResult isbnResult) {
        if (isbnResult == null) return;
        Product product = new Product();
        // ISBN and VIN payloads reuse Product with only productId set; the content kind recorded
        // in parseResult is what tells them apart.
        product.productId = isbnResult.getISBN();
        tidbit.mData = product;
    }

    /**
     * The annotation covers the forLanguageTag call; the runtime SDK check inside keeps older
     * devices from reaching it, so on those devices locale is left unset.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void parseText(Tidbit  tidbit, TextParsedResult textResult) {
        if (textResult == null) return;
        Text text = new Text();
        text.text = textResult.getText();
        // Locale.forLanguageTag() requires API 21
        if(textResult.getLanguage() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The language tag comes from the barcode payload and is only read when ZXing reports
            // one.
            text.locale = Locale.forLanguageTag(textResult.getLanguage());
        }
        tidbit.mData = text;
    }

    private static void parseUri(Tidbit  tidbit, URIParsedResult uriResult) {
        if (uriResult == null) return;
        Url url = new Url();
        // Stores the URI string exactly as ZXing extracted it.
        url.url = uriResult.getURI();
        tidbit.mData = url;
    }

    private static void parseVin(Tidbit  tidbit, VINParsedResult vinResult) {
        if (vinResult == null) return;
        Product product = new Product();
        product.productId = vinResult.getVIN();
        tidbit.mData = product;
    }

    private static void parseWifi(Tidbit  tidbit, WifiParsedResult wifiResult) {
        if (wifiResult == null) return;
        WifiAp wifiAp = new WifiAp();
        // SSID, encryption type, password and the hidden-network flag are copied straight from the
        // Wi-Fi payload onto a WifiAp.
        wifiAp.ssid = wifiResult.getSsid();
        wifiAp.networkEncryption = wifiResult.getNetworkEncryption();
        wifiAp.password = wifiResult.getPassword();
        wifiAp.hidden = wifiResult.isHidden();
        tidbit.mData = wifiAp;
    }

}
