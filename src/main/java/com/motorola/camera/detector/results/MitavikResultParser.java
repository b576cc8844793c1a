/*
 * Turns a business-card text-recognition result into a contact Tidbit, or returns null when the
 * card lacks either an identity or a usable way to reach someone. createTidbit hands off to
 * parseResult, which sorts each recognized field into per-kind lists, copies the non-empty lists
 * into arrays on a Contact, and then builds a Tidbit only if a name or company and at least one
 * contact method are present. validatePhone decides whether the first phone number counts as a
 * contact method by parsing it with the phone number library.
 */
package com.motorola.camera.detector.results;

import android.os.SystemClock;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_CONTENT;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_SOURCE;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.MocrBusinessCardExt.MocrBcrFieldExt;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.util.ArrayList;
import java.util.List;

public class MitavikResultParser {
    /**
     * Fallback regions that validatePhone tries, in this order, after the device locale's country;
     * the first region that yields a valid number ends the search.
     */
    private static final String[] VALID_REGIONS = new String[] {"BR", "US", "GB", "ES", "IN", "CA", "DE", "AU", "FR"};

    private static final String TAG = MitavikResultParser.class.getSimpleName();

    private MitavikResultParser() {}

    public static Tidbit createTidbit(MocrBusinessCardExt mitavikResult) {
        return parseResult(mitavikResult);
    }

    private static Tidbit parseResult(MocrBusinessCardExt bCard) {
        Tidbit result = null;
        if (Util.VERBOSE) Log.v(TAG, "Decoded bCard text: \n === BEGIN === \n " + bCard.toString() + "\n === END ===");
        Contact bcardResult = new Contact();
        // Numbers and their type labels are appended together, so index i of numberTypeList labels
        // index i of numberList; emailList and emailTypeList are paired the same way.
        List<String> numberList = new ArrayList<String>();
        List<String> numberTypeList = new ArrayList<String>();
        List<String> addressList = new ArrayList<String>();
        List<String> emailList = new ArrayList<String>();
        List<String> emailTypeList = new ArrayList<String>();
        List<String> nameList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();
        for (MocrBcrFieldExt field : bCard.getFields()) {
            switch (field.type) {
                case Name :
                    nameList.add(field.text);
                    break;
                case Web :
                    urlList.add(field.text);
                    break;
                case Phone :
                    numberList.add(field.text);
                    // A plain Phone field is labelled "Work", while Mobile and Fax fields keep
                    // their own labels.
                    numberTypeList.add("Work");
                    break;
                case Mobile :
                    numberList.add(field.text);
                    numberTypeList.add("Mobile");
                    break;
                case Fax:
                    numberList.add(field.text);
                    numberTypeList.add("Fax");
                    break;
                case Job:
                    // Job and Company hold one value each, so if the card yields several of either
                    // kind, the last field read overwrites the earlier ones.
                    bcardResult.title = field.text;
                    break;
                case Address:
                    addressList.add(field.text);
                    break;
                case Email:
                    emailList.add(field.text);
                    emailTypeList.add("Work");
                    break;
                case Company:
                    bcardResult.org = field.text;
                    break;
            }
        }
        // Each array is assigned only when its list has entries, so an empty list leaves that
        // Contact field at whatever default Contact gives it.
        if (!numberList.isEmpty()) {
            bcardResult.phoneNumbers = numberList.toArray(new String[numberList.size()]);
            bcardResult.phoneTypes = numberTypeList.toArray(new String[numberTypeList.size()]);
        }
        if (!emailList.isEmpty()) {
            bcardResult.emails = emailList.toArray(new String[emailList.size()]);
            bcardResult.emailTypes = emailTypeList.toArray(new String[emailTypeList.size()]);
        }
        if (!urlList.isEmpty()) {
            bcardResult.urls = urlList.toArray(new String[urlList.size()]);
        }
        if (!addressList.isEmpty()) {
            bcardResult.addresses = addressList.toArray(new String[addressList.size()]);
        }
        if (!nameList.isEmpty()) {
            bcardResult.names = nameList.toArray(new String[nameList.size()]);
        }
        boolean hasName = false;
        boolean hasContactMethod = false;
        if (!nameList.isEmpty() || (bcardResult.org != null && !bcardResult.org.isEmpty())) {
            hasName = true;
        }
        // Only the first phone number is validated, and && binds tighter than ||, so this means (a
        // number exists and the first one is valid) or any email or any URL exists; for example,
        // one invalid number plus one URL still counts.
        if (!numberList.isEmpty() && validatePhone(numberList.iterator().next()) || !emailList.isEmpty() || !urlList.isEmpty()) {
            hasContactMethod = true;
        }
        if (hasName && hasContactMethod) {
            // The Tidbit key is the length of the first name, or of the company text when there is
            // no name; hasName guarantees org is non-null and non-empty on that branch. For
            // example, a first name of "Ann Lee" gives 7.
            result = new Tidbit(nameList.isEmpty() ? bcardResult.org.length() : nameList.get(0).length());
            result.mData = bcardResult;
            result.mSource = Tidbit.SOURCE_BUSINESS_CARD;
            result.mAlwaysAwareData.setType(OBJECT_SOURCE.BUSINESS_CARD, OBJECT_CONTENT.CONTACT);
            if (Util.DEBUG) Log.d(TAG, "Contact: "+result.mData.toString());
        }
        return result;
    }

    public static boolean validatePhone(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean match = false;

        long start = 0;
        // start stays 0 unless DEBUG is set, and it is read only in the debug timing logs.
        if (Util.DEBUG) start = SystemClock.elapsedRealtime();
        // The trimmed text is used only to detect the leading plus; the untrimmed number is what
        // gets parsed.
        boolean starts_with_country_code = number.trim().startsWith("+");
        if (starts_with_country_code) {
            if(Util.DEBUG)Log.d(TAG, "Validating against country code.");
            try {
                // A null default region means the number must carry its own country code, which
                // the plus guarantees; a parse error here returns false at once, without trying
                // any region.
                Phonenumber.PhoneNumber PhoneNumber = phoneUtil.parse(number, null);
                match = phoneUtil.isValidNumber(PhoneNumber);
                return match;
            } catch (NumberParseException err) {
                return false;
            }
        }
        try {
            // If parsing for the locale's country throws or gives an invalid number, control falls
            // through to the fixed region list.
            String current_locale = java.util.Locale.getDefault().getCountry();
            if(Util.DEBUG)Log.d(TAG, "Validating current locale: "+current_locale);
            final Phonenumber.PhoneNumber PhoneNumber = phoneUtil.parse(number, current_locale);
            match = phoneUtil.isValidNumber(PhoneNumber);
            if(match) {
                if(Util.DEBUG)Log.d(TAG, "Number: "+number+" Validated for locale: "+current_locale+"time taken: "+(SystemClock.elapsedRealtime()-start));
                return match;
            }
        } catch (NumberParseException err) {
        }
        // A parse error in one region is swallowed and the next region is tried; if none matches,
        // match is still false when the loop ends.
        for (String region : VALID_REGIONS) {
            if(Util.DEBUG)Log.d(TAG, "Validating locale: "+region);
            try {
                final Phonenumber.PhoneNumber PhoneNumber = phoneUtil.parse(number, region);
                match = phoneUtil.isValidNumber(PhoneNumber);
                if(match) {
                    if(Util.DEBUG)Log.d(TAG, "Number: "+number+" Validated for locale: "+region+"time taken: "+(SystemClock.elapsedRealtime()-start));
                    return match;
                }
            } catch (NumberParseException err) {
            }
        }
        if(Util.DEBUG) Log.d(TAG, "Validation failed, time taken: "+(SystemClock.elapsedRealtime()-start));
        return match;
    }

}
