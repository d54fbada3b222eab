/*
 * Exposes a single-table SQLite store of institution license data through the ContentProvider
 * interface. onCreate only builds the helper, and the database opens on first use. insert never
 * adds a row while one exists; it overwrites the first row instead. delete passes the caller's
 * filter straight to SQLite, and update does nothing. Changes notify observers of the caller's
 * URI, which query registers on its cursor.
 */
package de.cyrerel.institutioncontentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/*
Für Institutionen
 */
public class InstitutionContentProvider extends ContentProvider {

    /**
     * A URI passes query and getType only when its full text occurs inside this string. The bare
     * authority URI passes, but the same URI with /licenses appended fails.
     */
    private static final String AUTHORITY = "content://de.cyrerel.android.PlaneWash.institutioncontract";
    private static final String PATH_SUBSCRIPTIONS = "licenses";
    private static final String DATABASE_NAME = "InstitutionDatabase.db";
    private static final int DATABASE_VERSION = 3;
    private SubscriptionDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new SubscriptionDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        if (AUTHORITY.contains(uri.toString())) {
            cursor = db.query(
                    InstitutionContract.SubscriptionEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null, null,
                    sortOrder
            );
            // Lets observers of this URI see the notifyChange calls made by insert and delete.
            if (getContext() != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (AUTHORITY.contains(uri.toString())) {
            return "vnd.android.cursor.dir/" + AUTHORITY + "." + PATH_SUBSCRIPTIONS;
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newRowId = -1;

        // Reads all rows only to find the first one. The try block closes this cursor before
        // newRowId is checked.
        try (Cursor cursor = db.query(
                InstitutionContract.SubscriptionEntry.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int rowIdColumnIndex = cursor.getColumnIndex(InstitutionContract.SubscriptionEntry._ID);
                if (rowIdColumnIndex != -1) {
                    long existingRowId = cursor.getLong(rowIdColumnIndex);
                    // Overwrites the first row with the given values. newRowId then holds the
                    // count of changed rows (normally 1), not a row id, so the returned URI ends
                    // in that count.
                    newRowId = db.update(InstitutionContract.SubscriptionEntry.TABLE_NAME, values, InstitutionContract.SubscriptionEntry._ID + " = ?",
                            new String[]{String.valueOf(existingRowId)});
                }
            } else {
                // Reached only on an empty table. Gives the new row id, or -1 on failure.
                newRowId = db.insert(InstitutionContract.SubscriptionEntry.TABLE_NAME, null, values);
            }
        }

        // Null is returned only when the insert failed or _ID was not found. An update that
        // changed zero rows still yields a URI ending in /0.
        if (newRowId != -1) {
            Uri insertedUri = ContentUris.withAppendedId(uri, newRowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return insertedUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection removes every row, as SQLiteDatabase.delete does.
        int rowsDeleted = db.delete(InstitutionContract.SubscriptionEntry.TABLE_NAME, selection, selectionArgs);
        if (rowsDeleted > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Reports no change and leaves the table untouched, so rows change only through insert.
        return 0;
    }

    static class SubscriptionDbHelper extends SQLiteOpenHelper {
        SubscriptionDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when no database file exists. onUpgrade leaves an existing table
            // unchanged.
            String CREATE_SUBSCRIPTIONS_TABLE = "CREATE TABLE " + InstitutionContract.SubscriptionEntry.TABLE_NAME + " (" +
                    InstitutionContract.SubscriptionEntry._ID + " INTEGER PRIMARY KEY," + // Primärschlüssel
                    InstitutionContract.SubscriptionEntry.COLUMN_NAME_DEVICE_IDENTIFIER + " TEXT," +
                    InstitutionContract.SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE + " TEXT," +
                    InstitutionContract.SubscriptionEntry.COLUMN_NAME_TOKEN + " TEXT," +
                    InstitutionContract.SubscriptionEntry.COLUMN_NAME_LICENSE + " TEXT)";
            db.execSQL(CREATE_SUBSCRIPTIONS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Hier muss die Logik für Schema-Upgrades implementiert werden.
        }
    }
}
