/*
 * Contract that every detected data kind implements, plus shared intent constants (MIME types, URI
 * schemes, SMS extras and separators) that implementations use to build their actions.
 */
package com.motorola.camera.detector.results.tidbit;

import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.List;

public interface ITidbitData {

    String EXTRA_SMS_SUBJECT = "subject";
    String EXTRA_SMS_BODY    = "sms_body";

    String COMMA = ",";
    String COLON = ":";
    String SEMICOLON = ";";
    String SPACE = " ";

    String MIME_TYPE_EVENT = "vnd.android.cursor.dir/event";
    String MIME_TYPE_ICAL = "text/calendar";
    String MIME_TYPE_PLAIN = "text/plain";
    String MIME_TYPE_VCARD = "text/x-vcard";

    String SCHEME_EMAIL = "mailto";
    String SCHEME_GEO = "geo";
    /**
     * Address form of the geo URI: the 0,0 centre is a placeholder and the %s receives the
     * URI-encoded query text.
     */
    String SCHEME_GEO_ADDRESS = "geo:0,0?q=%s";
    String SCHEME_SMS = "smsto";
    String SCHEME_TEL = "tel";

    enum Kind {
        Contact, Event, Location, Message, Product, Text, Url, WifiAp
    }

    Kind getKind();

    List<TidbitAction> getAllActions();

    TidbitAction getShareAction();

    TidbitAction getCopyAction();

    /**
     * Number of populated fields; array-valued fields contribute one per element.
     */
    int getFieldsCount();

}
