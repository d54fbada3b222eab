/*
 * Exposes a single-table SQLite store of subscription data, including e-mail, password, user id
 * and expiry date, through the ContentProvider interface. The helper is built in onCreate and
 * opens or upgrades the database on first use. insert overwrites the first existing row rather
 * than adding another. update applies the caller's filter, and delete clears the whole table
 * whatever its arguments. Each successful change notifies observers of the caller's URI, which
 * query registers on the cursors it returns.
 */
package de.cyrerel.subscriptioncontentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SubscriptionContentProvider extends ContentProvider {
    /**
     * query, update and getType accept a URI only when its full text occurs inside this string.
     * The bare authority URI passes, but the same URI with /subscriptions appended fails. insert
     * and delete do not check the URI.
     */
    private static final String AUTHORITY = "content://de.cyrerel.android.PlaneWash.subscriptionprovider";
    private static final String PATH_SUBSCRIPTIONS = "subscriptions";
    private static final String DATABASE_NAME = "SubscriptionDatabase.db";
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
                    SubscriptionContract.SubscriptionEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null, null,
                    sortOrder
            );
            // Lets observers of this URI see the notifyChange calls from insert, update and
            // delete.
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

        // Reads all rows only to learn whether a first row exists. The try block closes the cursor
        // afterwards.
        try (Cursor cursor = db.query(
                SubscriptionContract.SubscriptionEntry.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int rowIdColumnIndex = cursor.getColumnIndex(SubscriptionContract.SubscriptionEntry._ID);
                if (rowIdColumnIndex != -1) {
                    long existingRowId = cursor.getLong(rowIdColumnIndex);
                    // Overwrites the first row. newRowId then holds the count of changed rows
                    // (normally 1), not a row id, so the returned URI ends in that count.
                    newRowId = db.update(SubscriptionContract.SubscriptionEntry.TABLE_NAME, values, SubscriptionContract.SubscriptionEntry._ID + " = ?",
                            new String[]{String.valueOf(existingRowId)});
                }
            } else {
                // Reached only on an empty table. Gives the new row id, or -1 on failure.
                newRowId = db.insert(SubscriptionContract.SubscriptionEntry.TABLE_NAME, null, values);
            }
        }

        // Null comes back only when the insert failed or _ID was not found. An update that changed
        // zero rows still yields a URI ending in /0 and a notification.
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
        // The selection and its arguments are ignored, so every row is removed. Observers are told
        // only if at least one row existed.
        int rowsDeleted = db.delete(SubscriptionContract.SubscriptionEntry.TABLE_NAME, null, null);
        if (rowsDeleted > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        if (AUTHORITY.contains(uri.toString())) {
            // Unlike insert, this applies the caller's selection, so a null selection changes
            // every row. Observers are notified only when some row changed.
            rowsUpdated = db.update(SubscriptionContract.SubscriptionEntry.TABLE_NAME, values, selection,
                    selectionArgs);
            if (rowsUpdated != 0 && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsUpdated;
    }

    static class SubscriptionDbHelper extends SQLiteOpenHelper {
        SubscriptionDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get all columns at once, so onUpgrade must add the same columns for
            // older files to end up with this layout.
            String CREATE_SUBSCRIPTIONS_TABLE = "CREATE TABLE " + SubscriptionContract.SubscriptionEntry.TABLE_NAME + " (" +
                    SubscriptionContract.SubscriptionEntry._ID + " INTEGER PRIMARY KEY," + // Primärschlüssel
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_SUBSCRIPTION_DATE + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_DURATION + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_APP_NAME + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_PURCHASE_TOKEN + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EMAIL + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_PASSWORD + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_USER_ID + " TEXT," +
                    SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE + " TEXT)";
            db.execSQL(CREATE_SUBSCRIPTIONS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps run in order, so an old file catches up fully. A version 1 file gets
            // email, user_id and expiry_date and then password, while a version 2 file gets only
            // password.
            if (oldVersion < 2) { // Von alter Version zu Version 2
                db.execSQL("ALTER TABLE " + SubscriptionContract.SubscriptionEntry.TABLE_NAME + " ADD COLUMN " + SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EMAIL + " TEXT;");
                db.execSQL("ALTER TABLE " + SubscriptionContract.SubscriptionEntry.TABLE_NAME + " ADD COLUMN " + SubscriptionContract.SubscriptionEntry.COLUMN_NAME_USER_ID + " TEXT;");
                db.execSQL("ALTER TABLE " + SubscriptionContract.SubscriptionEntry.TABLE_NAME + " ADD COLUMN " + SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE + " TEXT;");
                // onCreate wird normalerweise nicht erneut aufgerufen, wenn upgrade stattfindet,
                // sondern onUpgrade übernimmt die Änderungen.
                // Deshalb sollte die onCreate Methode nicht aufgerufen werden.
            }
            if (oldVersion<3){
                //neue Spalte, Passwort, hinzugefügt
                db.execSQL("ALTER TABLE " + SubscriptionContract.SubscriptionEntry.TABLE_NAME + " ADD COLUMN " + SubscriptionContract.SubscriptionEntry.COLUMN_NAME_PASSWORD + " TEXT;");
            }
            // Füge weitere "if"-Blöcke für weitere Versionen hinzu
        }
    }
}
