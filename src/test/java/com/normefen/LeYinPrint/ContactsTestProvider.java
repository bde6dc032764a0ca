/*
 * An in-memory contacts provider for tests. insert appends each ContentValues to the static rows
 * list. query builds a MatrixCursor either from the single static contact or from the stored rows
 * whose MIME type matches the URI or the selection. Both fields are static, so tests can seed and
 * inspect them without a provider instance, and onCreate empties rows whenever a provider of this
 * class is set up. getType, delete and update do nothing.
 */
package com.normefen.LeYinPrint;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The contacts provider the device would have, for tests: data rows are kept in memory; a contact
 * URI answers with {@link #contact}; data queries answer with the rows of the asked MIME type.
 */
public class ContactsTestProvider extends ContentProvider {

    /**
     * Kept in insertion order, holding the very ContentValues objects that were passed to insert.
     */
    public static final List<ContentValues> rows = new ArrayList<ContentValues>();
    /**
     * Returned as the only row for any query whose path begins with /contacts.
     */
    public static ContentValues contact = new ContentValues();

    @Override
    public boolean onCreate() {
        // Runs on each setup, so rows from an earlier test do not carry over; contact is not
        // reset.
        rows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<ContentValues>();
        String path = uri.getPath();
        if (path.startsWith("/contacts")) {
            found.add(contact);
        } else {
            // Phone and email URIs fix the MIME type. Any other data URI takes it from the second
            // selection argument, so such a query needs at least two args.
            String mime = path.startsWith("/data/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.startsWith("/data/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : args[1];
            for (ContentValues row : rows) {
                if (mime.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    found.add(row);
                }
            }
        }
        // The cursor's columns are the union of the found rows' keys, in first-seen order, and a
        // row lacking a column gets null there. If nothing is found, the cursor has no columns and
        // no rows.
        Set<String> columns = new LinkedHashSet<String>();
        for (ContentValues row : found) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the new row count, so the first insert returns id 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
