/*
 * Holds the fields of a scanned contact as public strings and index-parallel arrays, and turns
 * them into user actions: insert into contacts, dial, email, SMS, open a URL, share as a vCard
 * file, copy to the clipboard, and show on a map. getAllActions first removes duplicate phone
 * numbers in place, then calls each builder in a fixed order and keeps only the non-null results.
 * The static builders take the Contact as an argument, while the others read the fields directly.
 * Each builder returns null when its required data is missing or when TidbitAction.isSupported
 * rejects the intent. getContactActionWithImage is called separately to add a photo row to an
 * insert action that has already been built.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports Kind.Contact. Callers fill the public fields directly; nothing here checks them on
 * assignment.
 */
public class Contact implements ITidbitData {

    /**
     * Side of the square contact photo in pixels. The scanned image is scaled so its longer side
     * equals this value, then centered on a black square of this size.
     */
    private static final int CONTACT_IMAGE_MAX_DIM = 720;

    private static final String EMPTY_STRING = "";
    private static final String NEW_LINE = "\n";
    /**
     * Matches any non-digit character. removeDuplicatePhones strips these, so "555-1234" and
     * "(555) 1234" both compare as "5551234".
     */
    public static final String NUMERIC_REGEX = "[^0-9]";
    private static final String TAG = Contact.class.getSimpleName();

    /**
     * getPhoneType compares these labels with equals, so case matters. Any other label maps to
     * Phone.TYPE_OTHER, and the raw text is sent instead.
     */
    public static final String TYPE_FAX = "Fax";
    public static final String TYPE_HOME = "Home";
    public static final String TYPE_MOBILE = "Mobile";
    public static final String TYPE_WORK = "Work";

    /**
     * Intent extra key that getContactAction sets to true on the insert intent, for the contacts
     * editor to read.
     */
    private static final String FINISH_CONTACTS_ACTIVITY = "finishActivityOnSaveCompleted";
    /**
     * Maps slot 0, 1 and 2 to {value extra, type extra} for the primary, secondary and tertiary
     * phone. getContactAction stops at index 3, so get(i) never returns null there.
     */
    private static final SparseArray<String[]> mNumberExtras = new SparseArray<String[]>();
    static {
        mNumberExtras.put(0, new String[]{ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.PHONE_TYPE});
        mNumberExtras.put(1, new String[]{ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE});
        mNumberExtras.put(2, new String[]{ContactsContract.Intents.Insert.TERTIARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE});
    }

    /**
     * Same slot-to-extra table as for phones, used for the first three emails.
     */
    private static final SparseArray<String[]> mEmailExtras = new SparseArray<String[]>();
    static {
        mEmailExtras.put(0, new String[]{ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.EMAIL_TYPE});
        mEmailExtras.put(1, new String[]{ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE});
        mEmailExtras.put(2, new String[]{ContactsContract.Intents.Insert.TERTIARY_EMAIL,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE});
    }

    private static final String VCARD_ADDRESS = "ADR";
    private static final String VCARD_BDAY = "BDAY:";
    private static final String VCARD_BEGIN = "BEGIN:VCARD\r\n";
    private static final String VCARD_EMAIL = "EMAIL";
    private static final String VCARD_END = "END:VCARD\r\n";
    /**
     * vcardEscape escapes each of these characters with a backslash, in order. Backslash comes
     * first so the backslashes added before commas and semicolons are not escaped again.
     */
    private static final String VCARD_ESCAPE_CHARS = "\\,;";
    private static final String VCARD_FILE_NAME = "vcard.vcf";
    private static final String VCARD_FULLNAME = "FN:";
    private static final String VCARD_GEO = "GEO:";
    private static final String VCARD_NAME = "N:";
    /**
     * Regex replacement text that yields a literal backslash followed by n. The doubling is needed
     * because replaceAll treats a backslash in the replacement as an escape.
     */
    private static final String VCARD_NEWLINE_REPLACE = "\\\\n";
    /**
     * Tries CRLF before a lone CR or LF, so a "\r\n" break becomes one escaped newline rather than
     * two.
     */
    private static final String VCARD_NEWLINE_SEARCH = "\\r\\n|\\r|\\n";
    private static final String VCARD_NEW_LINE = "\r\n";
    private static final String VCARD_NICKNAME = "NICKNAME:";
    private static final String VCARD_NOTE = "NOTE:";
    private static final String VCARD_ORG = "ORG:";
    private static final String VCARD_TEL = "TEL";
    private static final String VCARD_TITLE = "TITLE:";
    private static final String VCARD_TYPE = "TYPE=";
    private static final String VCARD_URL = "URL:";
    private static final String VCARD_VERSION = "VERSION:3.0\r\n";

    public String birthday;
    public String note;
    public String instantMessenger;
    public String org;
    public String pronunciation;
    public String title;

    /**
     * Name parts in array order. They are joined by spaces for the insert intent and the vCard FN
     * line, and by semicolons for the N line.
     */
    public String[] names;
    public String[] nicknames;
    /**
     * phoneTypes, emailTypes and addressTypes are matched to their value arrays by index. Each may
     * be null or shorter, and every reader checks the length before indexing.
     */
    public String[] phoneNumbers;
    public String[] phoneTypes;
    public String[] emails;
    public String[] emailTypes;
    public String[] addresses;
    public String[] addressTypes;
    public String[] urls;
    /**
     * Used by getMapAction only when it holds exactly two non-empty entries, and by the vCard only
     * when it has at least two; both use the first two entries as the coordinates.
     */
    public String[] geo;

    /**
     * Builds an ACTION_INSERT intent for the contacts app. Simple fields go in as Insert extras.
     * Addresses and websites have no dedicated extra here, so they go in as ContentValues rows
     * under Insert.DATA.
     */
    public static TidbitAction getContactAction(Contact contact) {
        Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(FINISH_CONTACTS_ACTIVITY, true);

        // Contact fields
        boolean hasData = false;
        // Collects the address and website rows. It is attached only if non-empty, and
        // getContactActionWithImage may later append a photo row to it.
        ArrayList<ContentValues> allValues = new ArrayList<ContentValues>();
        if (validArray(contact.names)) {
            StringBuilder fullName = new StringBuilder();
            for (String name : contact.names) {
                if (fullName.length() > 0) {
                    fullName.append(" ");
                }
                fullName.append(name);
            }
            intent.putExtra(ContactsContract.Intents.Insert.NAME, fullName.toString());
            hasData = true;
        }
        if (validArray(contact.emails)) {
            for (int i = 0; i < contact.emails.length; i++) {
                // Only three email slots exist in mEmailExtras, so a fourth or later email is
                // dropped from the insert intent.
                if (i >= 3) {
                    break;
                }
                final String email = contact.emails[i];
                if (validString(email)) {
                    intent.putExtra(mEmailExtras.get(i)[0], email);
                    hasData = true;
                    // A type is sent only when the type array reaches this index. An empty email
                    // is skipped along with its type.
                    if (validArray(contact.emailTypes) && i < contact.emailTypes.length) {
                        intent.putExtra(mEmailExtras.get(i)[1], contact.emailTypes[i]);
                    }
                }
            }
        }
        if (validArray(contact.phoneNumbers)) {
            for (int i = 0; i < contact.phoneNumbers.length; i++) {
                if (i >= 3) {
                    break;
                }
                final String number = contact.phoneNumbers[i];
                if (validString(number)) {
                    intent.putExtra(mNumberExtras.get(i)[0], number);
                    hasData = true;
                    if (validArray(contact.phoneTypes) && i < contact.phoneTypes.length  &&
                            contact.phoneTypes[i] != null) {
                        // map scanned number types to Android's PhoneType constants
                        int androidPhoneType = getPhoneType(contact.phoneTypes[i]);
                        // Known labels become the int PhoneType constant. Unknown labels, for
                        // example "Pager", are put as the raw string under the same type extra so
                        // the label is kept.
                        if (androidPhoneType != Phone.TYPE_OTHER) {
                            intent.putExtra(mNumberExtras.get(i)[1], androidPhoneType);
                        } else {
                            intent.putExtra(mNumberExtras.get(i)[1], contact.phoneTypes[i]);
                        }
                    }
                }
            }
        }
        // Address rows do not set hasData, so a contact with only addresses still yields no insert
        // action.
        if (validArray(contact.addresses)) {
            for (int i = 0; i < contact.addresses.length; i++) {
                if (validString(contact.addresses[i])) {
                    // pass address as a ContentValues data row
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.MIMETYPE,
                            StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(StructuredPostal.FORMATTED_ADDRESS, contact.addresses[i]);
                    if (validArray(contact.addressTypes) && i < contact.addressTypes.length &&
                            validString(contact.addressTypes[i])) {
                        // A non-empty address label is stored as TYPE_CUSTOM with the text in
                        // LABEL. Otherwise the row carries no type.
                        values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                        values.put(StructuredPostal.LABEL, contact.addressTypes[i]);
                    }
                    allValues.add(values);
                }
            }
        }
        if (validString(contact.instantMessenger)) {
            intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, contact.instantMessenger);
            hasData = true;
        }
        if (validString(contact.org)) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.org);
            hasData = true;
        }
        if (validString(contact.title)) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.title);
            hasData = true;
        }
        if (validString(contact.note)) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.note);
            hasData = true;
        }
        if (validArray(contact.urls)) {
            for (String url : contact.urls) {
                if (validString(url)) {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    // The stored URL is the string form of Url.getUri(url), not the raw scanned
                    // text. Like addresses, websites leave hasData unchanged.
                    values.put(Website.URL, Url.getUri(url).toString());
                    allValues.add(values);
                }
            }
        }
        if (!allValues.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, allValues);
        }

        // Returns null if none of name, email, phone, IM, company, title or note was put, or if
        // the intent is not supported.
        return hasData && TidbitAction.isSupported(intent) ?
                new IntentAction(Resource.CONTACT, intent) : null;
    }

    /**
     * Adds the tidbit's image as a contact photo row to the intent of an insert action built by
     * getContactAction. With no image, or if the updated intent is not supported, the passed-in
     * action is returned.
     */
    public static IntentAction getContactActionWithImage(Tidbit tidbit, IntentAction action) {
        IntentAction rvAction = action;
        if (tidbit.mImage != null){
            Intent intent = rvAction.getData();

            ArrayList<ContentValues> allValues = intent.
                    getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
            // The action may have had no address or website rows, in which case there is no DATA
            // list yet to append to.
            if (allValues == null) {
                allValues = new ArrayList<ContentValues>();
            }

            // Add the scanned image as the contact photo, fitted into a square black canvas.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap newImage = Bitmap.createBitmap(CONTACT_IMAGE_MAX_DIM, CONTACT_IMAGE_MAX_DIM,
                    Bitmap.Config.ARGB_8888);
            Bitmap tidbitImage = tidbit.mImage;
            int height = tidbitImage.getHeight();
            int width = tidbitImage.getWidth();
            // Scales the image so its longer side becomes 720 while keeping its aspect ratio. For
            // example, 1000x2000 becomes 360x720, and 2000x1000 becomes 720x360. A square image
            // takes the else branch and becomes 720x720.
            if (height > width) {
                width = width * CONTACT_IMAGE_MAX_DIM / height;
                height = CONTACT_IMAGE_MAX_DIM;
                tidbitImage = Bitmap.createScaledBitmap(tidbitImage, width, height, false);
            } else {
                height = height * CONTACT_IMAGE_MAX_DIM / width;
                width = CONTACT_IMAGE_MAX_DIM;
                tidbitImage = Bitmap.createScaledBitmap(tidbitImage, width, height, false);
            }
            // Rotates by mImageRotation + 90 degrees. At 270 that sum is 360, a full turn, so the
            // step is skipped. A 90-degree turn swaps the sides, so 360x720 becomes 720x360.
            if (tidbit.mImageRotation != 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(tidbit.mImageRotation + 90);
                tidbitImage = Bitmap.createBitmap(tidbitImage, 0, 0,
                        tidbitImage.getWidth(), tidbitImage.getHeight(), matrix, true);
            }
            Canvas canvas = new Canvas(newImage);
            // Fills the square with opaque black, so the margins left by a non-square image are
            // black rather than transparent.
            canvas.drawARGB(255, 0, 0, 0);
            // Centers the image. For a 720x360 image, the offsets are (0, 180).
            canvas.drawBitmap(tidbitImage, (CONTACT_IMAGE_MAX_DIM - tidbitImage.getWidth()) / 2,
                        (CONTACT_IMAGE_MAX_DIM - tidbitImage.getHeight()) / 2, null);
            // The square is encoded as PNG, and those bytes become the Photo.PHOTO value.
            newImage.compress(Bitmap.CompressFormat.PNG, 100, stream);


            byte[] imageBytes = stream.toByteArray();
            ContentValues imageValue = new ContentValues();
            imageValue.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            imageValue.put(Photo.PHOTO, imageBytes);
            allValues.add(imageValue);

            // The list is put back because it may be a new list that the intent does not hold yet.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, allValues);

            if (TidbitAction.isSupported(intent)) {
                rvAction = new IntentAction(Resource.CONTACT, intent);
            }
        }
        return rvAction;
    }

    /**
     * Maps a scanned label to an Android Phone type by exact match. "Fax" becomes TYPE_FAX_WORK,
     * not a home fax. Anything else becomes TYPE_OTHER, which the caller treats as "keep the raw
     * label".
     */
    private static int getPhoneType(String phoneLabel) {
        int type;
        if (phoneLabel.equals(TYPE_FAX)) {
            type = Phone.TYPE_FAX_WORK;
        } else if (phoneLabel.equals(TYPE_MOBILE)) {
            type = Phone.TYPE_MOBILE;
        } else if (phoneLabel.equals(TYPE_WORK)) {
            type = Phone.TYPE_WORK;
        } else if (phoneLabel.equals(TYPE_HOME)) {
            type = Phone.TYPE_HOME;
        } else {
            type = Phone.TYPE_OTHER;
        }
        return type;
    }

    /**
     * Only the first phone number is offered for dialing. This runs after removeDuplicatePhones
     * when called from getAllActions.
     */
    public static TidbitAction getDialAction(Contact contact) {
        if (validArray(contact.phoneNumbers)) {
            Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
            intent.setData(Uri.fromParts("tel", contact.phoneNumbers[0], null));

            // Needs both an app that accepts the intent and a device with the telephony feature;
            // otherwise null.
            return TidbitAction.isSupported(intent) && hasTelephonyFeature() ?
                    new IntentAction(Resource.DIAL, intent) : null;
        }

        return null;
    }

    /**
     * Opens a mailto: composer addressed to the first email only. The address is also given in
     * EXTRA_EMAIL.
     */
    public static TidbitAction getEmailAction(Contact contact) {
        if (validArray(contact.emails)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("mailto", contact.emails[0], null));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contact.emails[0]});

            return TidbitAction.isSupported(intent) ?
                    new IntentAction(Resource.EMAIL, intent) : null;
        }

        return null;
    }

    /**
     * Same as the dial action but with an smsto: URI. It also requires the telephony feature.
     */
    public static TidbitAction getSmsAction(Contact contact) {
        if (validArray(contact.phoneNumbers)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("smsto", contact.phoneNumbers[0], null));

            return TidbitAction.isSupported(intent) && hasTelephonyFeature() ?
                    new IntentAction(Resource.SMS, intent) : null;
        }

        return null;
    }

    /**
     * Coordinates take priority over addresses. geo must have exactly two non-empty entries;
     * otherwise the first address is tried.
     */
    public static TidbitAction getMapAction(Contact contact) {
        if (contact.geo != null && contact.geo.length == 2 &&
                validString(contact.geo[0]) && validString(contact.geo[1])) {
            // using GPS coordinates
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // Builds "geo:first,second" from the two geo entries.
            intent.setData(Uri.fromParts("geo", contact.geo[0] + "," + contact.geo[1], null));

            return TidbitAction.isSupported(intent) ?
                    new IntentAction(Resource.LOCATION, intent) : null;
        } else if (validArray(contact.addresses) && validString(contact.addresses[0])) {
            // using mailing addresses
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // Uses a 0,0 center with the address as a search query. For example, "1 Main St"
            // becomes "geo:0,0?q=1%20Main%20St".
            intent.setData(Uri.parse(String.format("geo:0,0?q=%s",
                    Uri.encode(contact.addresses[0]))));

            return TidbitAction.isSupported(intent) ?
                    new IntentAction(Resource.LOCATION, intent) : null;
        }
        return null;
    }

    /**
     * Asks the application's package manager whether the device reports FEATURE_TELEPHONY.
     */
    private static boolean hasTelephonyFeature() {
        return (CameraApp.getInstance().getBaseContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }

    @Override
    public Kind getKind() {
        return Kind.Contact;
    }

    /**
     * removeDuplicatePhones must run first because it rewrites phoneNumbers and phoneTypes. The
     * insert, dial, SMS, share and copy builders then all see the deduplicated list.
     */
    @Override
    public List<TidbitAction> getAllActions() {
        // Remove duplicate phone numbers before building the actions
        removeDuplicatePhones();

        // The order of the list is insert, dial, email, SMS, URL, share, copy, map. Builders that
        // return null are left out.
        List<TidbitAction> actions = new ArrayList<TidbitAction>();

        // insert contact
        TidbitAction contactAction = getContactAction(this);
        if (contactAction != null) {
            actions.add(contactAction);
        }

        // dial
        TidbitAction dialAction = getDialAction(this);
        if (dialAction != null) {
            actions.add(dialAction);
        }

        // email
        TidbitAction emailAction = getEmailAction(this);
        if (emailAction != null) {
            actions.add(emailAction);
        }

        // send sms
        TidbitAction smsAction = getSmsAction(this);
        if (smsAction != null) {
            actions.add(smsAction);
        }

        // open url
        TidbitAction urlAction = getUrlAction();
        if (urlAction != null) {
            actions.add(urlAction);
        }

        // send Vcard
        TidbitAction vCardAction = getShareAction();
        if (vCardAction != null) {
            actions.add(vCardAction);
        }

        // copy
        TidbitAction copyAction = getCopyAction();
        if (copyAction != null) {
            actions.add(copyAction);
        }

        // view map
        TidbitAction mapAction = Contact.getMapAction(this);
        if (mapAction != null) {
            actions.add(mapAction);
        }

        return actions;
    }

    /**
     * Removes duplicate phone numbers from the scan result.  Duplicates are detected by ignoring any non-digit
     * characters, so "555-1234" is duplicate of "555)1234".  The first/primary entries are kept while all
     * following duplicates are removed.
     */
    public void removeDuplicatePhones() {
        // With fewer than two numbers there is nothing to compare, so the arrays are left
        // untouched.
        if (phoneNumbers != null && phoneNumbers.length > 1) {
            ArrayList<String> keptNumbers = new ArrayList<String>();
            ArrayList<String> keptTypes = new ArrayList<String>();
            Set<String> uniqueNumbers = new HashSet<String>();
            for (int i = 0; i < phoneNumbers.length; i++) {
                // remove any non-digit characters before comparison
                String numberToCompare = phoneNumbers[i].replaceAll(NUMERIC_REGEX, EMPTY_STRING);
                // keep only numbers not already seen
                if (!uniqueNumbers.contains(numberToCompare)) {
                    keptNumbers.add(phoneNumbers[i]);
                    // since we've removed numbers, make sure types correspond with the appropriate number
                    // by keeping with number index
                    if (phoneTypes != null) {
                        // When phoneTypes is shorter than phoneNumbers, a kept number gets a null
                        // type. This keeps the two arrays aligned by index.
                        keptTypes.add(phoneTypes.length > i ? phoneTypes[i] : null);
                    }
                } else if (Util.DEBUG) {
                    Log.d(TAG, "Removing duplicate phone number: " + phoneNumbers[i]);
                }
                // Adding an already-present key leaves the set unchanged. For example, numbers
                // {"555-1234", "(555)1234", "555-9999"} with types {"Work", "Home", "Fax"} become
                // {"555-1234", "555-9999"} with types {"Work", "Fax"}.
                uniqueNumbers.add(numberToCompare);
            }
            phoneNumbers = keptNumbers.toArray(new String[keptNumbers.size()]);
            // keptTypes is empty only when phoneTypes was null, because the first number is always
            // kept. So this test leaves a null phoneTypes as null.
            if (!keptTypes.isEmpty()){
                phoneTypes = keptTypes.toArray(new String[keptTypes.size()]);
            }
        }
    }


    /**
     * Writes the fields as vCard 3.0 text to a cache file and returns an ACTION_SEND intent for
     * it. Returns null without a name, without mounted external storage, on a write error, or if
     * the intent is not supported.
     */
    @Override
    public TidbitAction getShareAction() {
        // requires at least a name of the vcard object
        if (names == null || names.length == 0) {
            return null;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }


        BufferedWriter bw = null;
        // The file name is fixed, so each call overwrites the previous vCard in the external cache
        // dir.
        File vcardFile = new File(CameraApp.getInstance().getExternalCacheDir(),
                VCARD_FILE_NAME);
        try {
            bw = new BufferedWriter(new FileWriter(vcardFile));

            // Contact vCard beginning
            bw.write(VCARD_BEGIN);

            // vCard version number
            bw.write(VCARD_VERSION);

            // Contact name
            if (validArray(names)) {
                // For example, names {"Jane", "Doe"} give "N:Jane;Doe" and "FN:Jane Doe". Empty
                // parts are skipped. If every part is empty, both lines are written with nothing
                // after the colon.
                StringBuilder fullName = new StringBuilder();
                StringBuilder namePart = new StringBuilder();
                for (String name : names) {
                    if (validString(name)) {
                        if (fullName.length() > 0) {
                            fullName.append(" ");
                            namePart.append(";");
                        }
                        fullName.append(vcardEscape(name));
                        namePart.append(vcardEscape(name));
                    }
                }
                bw.write(VCARD_NAME + namePart.toString() + VCARD_NEW_LINE);
                bw.write(VCARD_FULLNAME + fullName.toString() + VCARD_NEW_LINE);
            }

            // Contact nickname
            if (validArray(nicknames)) {
                StringBuilder nicklist = new StringBuilder();
                for (String nickname : nicknames) {
                    if (validString(nickname)) {
                        if (nicklist.length() > 0) {
                            nicklist.append(",");
                        }
                        nicklist.append(vcardEscape(nickname));
                    }
                }
                bw.write(VCARD_NICKNAME + nicklist.toString() + VCARD_NEW_LINE);
            }

            // Email
            if (validArray(emails)) {
                for (int i = 0; i < emails.length; i++) {
                    final String email = emails[i];
                    if (validString(email)) {
                        if (emailTypes != null && i < emailTypes.length && validString(emailTypes[i])) {
                            // Email values and type labels are written without vcardEscape, unlike
                            // phone numbers and addresses.
                            bw.write(VCARD_EMAIL + ";" + VCARD_TYPE + emailTypes[i] + ":"
                                    + email + VCARD_NEW_LINE);
                        } else {
                            bw.write(VCARD_EMAIL + ":" + email + VCARD_NEW_LINE);
                        }
                    }
                }
            }

            // Phone numbers
            if (validArray(phoneNumbers)) {
                for (int i = 0; i < phoneNumbers.length; i++) {
                    final String number = phoneNumbers[i];
                    if (validString(number)) {
                        // Each number is written as "TEL;TYPE=label:number", or "TEL:number" when
                        // no label exists at that index. The label text is written as scanned.
                        if (phoneTypes != null && i < phoneTypes.length && validString(phoneTypes[i])) {
                            bw.write(VCARD_TEL + ";" + VCARD_TYPE + phoneTypes[i] + ":"
                                    + vcardEscape(number) + VCARD_NEW_LINE);
                        } else {
                            bw.write(VCARD_TEL + ":" + vcardEscape(number) + VCARD_NEW_LINE);
                        }
                    }
                }
            }

            // Addresses
            if (validArray(addresses)) {
                for (int i = 0; i < addresses.length; i++) {
                    final String address = addresses[i];
                    if (validString(address)) {
                        if (addressTypes != null && i < addressTypes.length &&
                                validString(addressTypes[i])) {
                            bw.write(VCARD_ADDRESS + ";" + VCARD_TYPE + addressTypes[i] + ":" +
                                    vcardEscape(address) + VCARD_NEW_LINE);
                        } else {
                            bw.write(VCARD_ADDRESS + ":" + vcardEscape(address) + VCARD_NEW_LINE);
                        }
                    }
                }
            }

            // URLs
            if (validArray(urls)) {
                for (String url : urls) {
                    if (validString(url)) {
                        bw.write(VCARD_URL + url + VCARD_NEW_LINE);
                    }
                }
            }

            // Map Geolocation
            if (geo != null && geo.length > 1 && validString(geo[0]) && validString(geo[1])) {
                // The vCard GEO line separates the two coordinates with a semicolon, while the map
                // URI uses a comma.
                bw.write(VCARD_GEO + geo[0] + ";" + geo[1] + VCARD_NEW_LINE);
            }

            // Organization
            if (validString(org)) {
                bw.write(VCARD_ORG + vcardEscape(org) + VCARD_NEW_LINE);
            }

            // Title
            if (validString(title)) {
                bw.write(VCARD_TITLE + vcardEscape(title) + VCARD_NEW_LINE);
            }

            // Birthday
            if (validString(birthday)) {
                bw.write(VCARD_BDAY + vcardEscape(birthday) + VCARD_NEW_LINE);
            }

            // Note
            if (validString(note)) {
                bw.write(VCARD_NOTE + vcardEscape(note) + VCARD_NEW_LINE);
            }

            // vCard end
            bw.write(VCARD_END);
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "VCard IOException:" + e);
            }
            // A partly written file may remain. The finally block still closes the writer before
            // null is returned.
            return null;
        } finally {
            if (bw != null) {
                Util.closeSilently(bw);
            }
        }

        // creates share intent for the vCard file
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        // Shares the file through a file: URI pointing at the external cache copy.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vcardFile));
        return TidbitAction.isSupported(intent) ?
                new IntentAction(Resource.SHARE, intent) : null;
    }

    /**
     * Builds plain text for the clipboard. Each field is appended to items with its localized
     * label, via TidbitAction.addToCopyString, in a fixed order.
     */
    @Override
    public TidbitAction getCopyAction() {
        ArrayList<String> items = new ArrayList<String>();
        final CameraApp cameraApp = CameraApp.getInstance();
        // Separator for multi-value fields, taken from resources. Addresses use a newline instead.
        final String delim = cameraApp.getString(R.string.aware_copy_delim_list);

        try {
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_name), names, delim);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_nickname), nicknames, delim);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_pronunciation),pronunciation);
            if (validArray(phoneNumbers)){
                String[] numbers = new String[phoneNumbers.length];
                for (int index = 0; index < numbers.length; index++) {
                    // Appends the phone's type, formatted with the aware_copy_type string, when a
                    // non-empty label exists at the same index. Otherwise the number is used as
                    // is.
                    numbers[index] = phoneNumbers[index] +
                            (phoneTypes != null && index < phoneTypes.length &&
                            validString(phoneTypes[index]) ?
                            String.format(CameraApp.getInstance().getString(
                                    R.string.aware_copy_type), phoneTypes[index]) : "");
                }
                TidbitAction.addToCopyString(items,
                        cameraApp.getString(R.string.aware_copy_number), numbers, delim);
            }
            if (validArray(emails)){
                String[] emailAddresses = new String[emails.length];
                for (int index = 0; index < emailAddresses.length; index++) {
                    emailAddresses[index] = emails[index] +
                            (emailTypes != null && index < emailTypes.length &&
                            validString(emailTypes[index]) ?
                            String.format(CameraApp.getInstance().getString(
                                    R.string.aware_copy_type), emailTypes[index]) : "");
                }
                TidbitAction.addToCopyString(items,
                        cameraApp.getString(R.string.aware_copy_email), emailAddresses, delim);
            }
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_im), instantMessenger);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_note), note);
            if (validArray(addresses)){
                String[] mailingAddresses = new String[addresses.length];
                for (int index = 0; index < mailingAddresses.length; index++) {
                    mailingAddresses[index] = addresses[index] +
                            (addressTypes != null && index < addressTypes.length &&
                            validString(addressTypes[index])?
                            String.format(CameraApp.getInstance().getString(
                                    R.string.aware_copy_type), addressTypes[index]) : "");
                }
                // Addresses are joined with newlines rather than the list delimiter, since an
                // address may already be long or span several parts.
                TidbitAction.addToCopyString(items,
                        cameraApp.getString(R.string.aware_copy_contact_address), mailingAddresses,
                        NEW_LINE);
            }
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_company), org);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_title), title);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_birthday), birthday);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_contact_url), urls, delim);
            TidbitAction.addToCopyString(items,
                    cameraApp.getString(R.string.aware_copy_gps), geo, delim);
        } catch (NullPointerException e ) {
            // On a NullPointerException the remaining fields are skipped. Items added before it
            // are still copied.
            if (Util.DEBUG) { Log.d(TAG, "NPE: " + e); }
        }


        String fullString = null;
        if (items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size() ; i++) {
                sb.append(items.get(i));
                // add a line break between items unless the item already ends with one
                if (i < items.size()-1 && sb.charAt(sb.length() - 1) != NEW_LINE.charAt(0)) {
                    sb.append(NEW_LINE.charAt(0));
                }
            }
            fullString = sb.toString();
        }

        String copyTitle = CameraApp.getInstance().getResources().getString(R.string.app_name);
        // Returns null when no field produced an item. The clip is labeled with the app name.
        return (fullString != null)
                ? new ClipboardAction(ClipData.newPlainText(copyTitle, fullString)) : null;
    }

    /**
     * Delegates the first URL to Url.getUrlAction. A null, empty or first-empty array yields null.
     */
    public TidbitAction getUrlAction() {
        if (validArray(urls) && validString(urls[0])) {
            return Url.getUrlAction(urls[0]);
        } else {
            return null;
        }

    }

    /**
     * Counts entries, not valid values. Each array adds its full length, including null or empty
     * slots, and each non-null string adds one. Type arrays are not counted. For example, two
     * names, three phones and an org give 6.
     */
    @Override
    public int getFieldsCount() {
        int fields = (names != null)? names.length : 0;

        fields = fields + (nicknames != null ? nicknames.length : 0) +
                (pronunciation != null ? 1 : 0) + (phoneNumbers != null ? phoneNumbers.length : 0) +
                (emails != null ? emails.length : 0) + (instantMessenger != null ? 1 : 0) +
                (note != null ? 1 : 0) + (addresses != null ? addresses.length : 0) +
                (org != null ? 1 : 0) +
                (birthday != null ? 1 : 0) + (title != null ? 1 : 0) +
                (urls != null ? urls.length : 0) + (geo != null ? geo.length : 0);

        return fields;
    }


    @Override
    public String toString() {
        return "Contact{" +
                "names=" + Arrays.toString(names) +
                ", nicknames=" + Arrays.toString(nicknames) +
                ", pronunciation='" + pronunciation + '\'' +
                ", phoneNumbers=" + Arrays.toString(phoneNumbers) +
                ", phoneTypes=" + Arrays.toString(phoneTypes) +
                ", emails=" + Arrays.toString(emails) +
                ", emailTypes=" + Arrays.toString(emailTypes) +
                ", instantMessenger='" + instantMessenger + '\'' +
                ", note='" + note + '\'' +
                ", addresses=" + Arrays.toString(addresses) +
                ", addressTypes=" + Arrays.toString(addressTypes) +
                ", org='" + org + '\'' +
                ", birthday='" + birthday + '\'' +
                ", title='" + title + '\'' +
                ", urls=" + Arrays.toString(urls) +
                ", geo=" + Arrays.toString(geo) +
                '}';
    }

    // Method for escaping special characters in the label for plain text fields.
    public static String vcardEscape(String text) {
        // For example, "a,b;c\r\nd" becomes "a\,b\;c\nd", where each backslash is a literal
        // character.
        String newString = text;
        for (int i = 0; i < VCARD_ESCAPE_CHARS.length(); i++) {
            String character = VCARD_ESCAPE_CHARS.substring(i, i + 1);
            newString = newString.replace(character, "\\" + character);
        }

        // Line breaks are replaced after the character escapes, so the backslash added here is not
        // escaped again.
        return newString.replaceAll(VCARD_NEWLINE_SEARCH, VCARD_NEWLINE_REPLACE);
    }

    /**
     * True for any non-null array with at least one slot; the elements themselves are not checked.
     */
    public static boolean validArray(Object[] array) {
        return (array != null && array.length > 0);
    }

    /**
     * True for any non-null, non-empty string. A string of spaces counts as valid.
     */
    public static boolean validString(String value) {
        return (value != null && !value.isEmpty());
    }
}
