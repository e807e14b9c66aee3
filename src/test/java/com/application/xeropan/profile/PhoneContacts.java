/*
 * An in-memory ContentProvider that test code registers under the contacts authority and fills
 * through the content resolver. Each contact is stored as rows of one data table keyed by contact
 * id, one row for the structured name and one for each e-mail address or phone number given, and
 * queries run straight against that table except for a contact's photo lookup.
 */
package com.application.xeropan.profile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts for a run: ContactsContract's data rows (names, e-mail addresses, phone
 * numbers) kept in an in-memory database and answered as the contacts provider answers them.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Created in onCreate as an SQLite database with no file, so its rows last only as long as
     * this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority. */
    static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with its name and an e-mail address or a phone number (the other null). */
    static void add(long id, String given, String family, String email, String phone) {
        // For a structured name DATA2 and DATA3 hold the given and family name; for e-mail and
        // phone rows DATA1 holds the address or number.
        insert(id, given + " " + family, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, null, given, family);
        if (email != null) {
            insert(id, given + " " + family, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, null, null);
        }
        if (phone != null) {
            insert(id, given + " " + family, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, null, null);
        }
    }

    private static void insert(long id, String name, String mimeType, String data1, String data2, String data3) {
        ContentValues row = new ContentValues();
        row.put(Data.CONTACT_ID, id);
        row.put(Data.DISPLAY_NAME, name);
        row.put(Data.MIMETYPE, mimeType);
        row.put(Data.DATA1, data1);
        row.put(Data.DATA2, data2);
        row.put(Data.DATA3, data3);
        // Goes through the resolver, so it reaches this provider only after install.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // data15 is the column a photo row would use; add never writes one.
        db.execSQL("CREATE TABLE data (contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A photo URI such as contacts/7/photo has segments contacts, 7 and photo, so segment 1 is
        // the contact id; as add writes no photo rows, this answers an empty cursor.
        if ("photo".equals(uri.getLastPathSegment())) {
            // contacts/{id}/photo: that contact's photo row
            return db.query("data", projection, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[]{uri.getPathSegments().get(1), CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null, null, null);
        }
        // Any other URI reads the same table; its projection and selection must name columns
        // created above.
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from db.insert is appended to the given URI.
        return android.content.ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
