/*
 * Fills a drop-down with contact e-mail addresses. The adapter's filter passes the typed text to
 * runQueryOnBackgroundThread, which asks the contacts filter URI for matching rows. Each row is
 * shown, and inserted when picked, as an RFC 822 "name <address>" string.
 */
package com.motorola.Camera.WebUpload.Email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.util.Rfc822Token;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Suggests e-mail addresses from the contacts as the user types; a chosen suggestion becomes
 * "Name <address>".
 */
public class EmailAddressAdapter extends ResourceCursorAdapter {
    /**
     * convertToString reads these columns by position: 1 is the display name and 2 the address.
     */
    private static final String[] PROJECTION = { Email._ID, Email.DISPLAY_NAME, Email.ADDRESS };

    private final ContentResolver mContentResolver;

    public EmailAddressAdapter(Context context) {
        // Starts with no cursor until the first filter query; flags 0 turns off automatic requery.
        super(context, android.R.layout.simple_dropdown_item_1line, null, 0);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final String convertToString(Cursor cursor) {
        // No comment part is given, so only the name and address appear; Rfc822Token adds quoting
        // to the name where RFC 822 needs it.
        return new Rfc822Token(cursor.getString(1), cursor.getString(2), null).toString();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint becomes an empty filter, and Uri.encode keeps the typed text as a
        // single path segment.
        String filter = constraint == null ? "" : constraint.toString();
        Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(filter));
        return mContentResolver.query(uri, PROJECTION, null, null, null);
    }
}
