// Stand-in for the phone's own data, part of the host system and not of this app: the Contacts
// provider (authority com.android.contacts) and the Call Log provider (authority call_log), backed
// by SQLite, with just the URIs and columns the app uses. It is not in the app's manifest: the
// start and the tests register it for both authorities with Robolectric.setupContentProvider.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Keeps contacts, phones and calls in an in-memory SQLite database, so rows vanish with the
 * provider, unlike the real providers, which store them on disk.
 */
public class PhoneDataProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, photo_thumb_uri TEXT, lookup TEXT,"
                + " starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, \"new\" INTEGER, name TEXT,"
                + " numbertype INTEGER, numberlabel TEXT)");
        return true;
    }

    // content://call_log/calls, content://com.android.contacts/data/phones, .../contacts
    private String table(Uri uri) {
        if (uri.getPath().startsWith("/calls")) {
            return "calls";
        }
        return uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Ids after the table path are ignored, so contacts/5 is read as the whole contacts table,
        // unlike the real provider.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insert(table, null, values);
        if (table.equals("contacts") && !values.containsKey("lookup")) {
            ContentValues lookup = new ContentValues();
            lookup.put("lookup", String.valueOf(id));
            db.update("contacts", lookup, "_id = ?", new String[]{String.valueOf(id)});
        } else if (table.equals("phones")) {
            ContentValues hasPhone = new ContentValues();
            hasPhone.put("has_phone_number", 1);
            db.update("contacts", hasPhone, "_id = ?", new String[]{values.getAsString("contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    // content://com.android.contacts/contacts/as_vcard/<lookup>: that contact's vCard
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String lookup = uri.getLastPathSegment();
        Cursor contact = db.query("contacts", new String[]{"_id", "display_name"}, "lookup = ?",
                new String[]{lookup}, null, null, null);
        if (!contact.moveToFirst()) {
            contact.close();
            throw new FileNotFoundException(uri.toString());
        }
        VCard vCard = new VCard();
        vCard.setFormattedName(contact.getString(1));
        Cursor phones = db.query("phones", new String[]{"data1"}, "contact_id = ?",
                new String[]{contact.getString(0)}, null, null, "_id");
        while (phones.moveToNext()) {
            vCard.addTelephoneNumber(phones.getString(0));
        }
        phones.close();
        contact.close();
        File file = new File(getContext().getCacheDir(), "vcard.vcf");
        try {
            Ezvcard.write(vCard).go(file);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, whereas the real provider returns MIME types.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and returns 0, unlike the real provider; update below likewise changes
        // no row.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
