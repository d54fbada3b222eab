/*
 * Exercises the licence content provider through the application's ContentResolver under
 * Robolectric. saveLicense inserts a licence and token and asserts that the returned URI ends in
 * row 1. tokens reads token and expiry date back as one space-joined string per row. Together they
 * check that a later insert overwrites the one stored row, that selection by licence works for
 * query and delete, and that only the base URI is accepted.
 */
package de.cyrerel.institutioncontentprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.cyrerel.institutioncontentprovider.InstitutionContract.SubscriptionEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstitutionContentProviderTest {
    private static final Uri URI = Uri.parse("content://de.cyrerel.android.PlaneWash.institutioncontract");
    private static final String BY_LICENSE = SubscriptionEntry.COLUMN_NAME_LICENSE + " = ?";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void saveLicense(String license, String token) {
        ContentValues values = new ContentValues();
        values.put(SubscriptionEntry.COLUMN_NAME_LICENSE, license);
        values.put(SubscriptionEntry.COLUMN_NAME_TOKEN, token);
        // Row 1 is expected even after an earlier insert, which is how the tests see that the
        // provider keeps a single row instead of appending.
        assertEquals(Uri.withAppendedPath(URI, "1"), resolver.insert(URI, values));
    }

    private String[] tokens(String selection, String... selectionArgs) {
        String[] projection = {SubscriptionEntry.COLUMN_NAME_TOKEN, SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE};
        try (Cursor cursor = resolver.query(URI, projection, selection, selectionArgs, null)) {
            String[] rows = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                // String concatenation turns a missing value into the word null, so a licence
                // saved without an expiry date reads back as "first null".
                rows[i] = cursor.getString(0) + " " + cursor.getString(1);
            }
            return rows;
        }
    }

    @Test
    public void insertSavesTheLicenceAndALaterInsertOverwritesIt() {
        ContentValues expiry = new ContentValues();
        expiry.put(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-06-30");
        // This insert carries only the expiry date; the later insert adds licence and token to the
        // same row, so the read returns "second" together with this date.
        resolver.insert(URI, expiry);
        saveLicense("school-2", "second");
        assertArrayEquals(new String[]{"second 2027-06-30"}, tokens(null));
    }

    @Test
    public void queryReturnsTheSelectedLicenceOrNothing() {
        saveLicense("school-1", "first");
        assertArrayEquals(new String[]{"first null"}, tokens(BY_LICENSE, "school-1"));
        assertEquals(0, tokens(BY_LICENSE, "school-2").length);
    }

    @Test
    public void getTypeNamesTheRowsAndOtherUrisAreRefused() {
        assertEquals("vnd.android.cursor.dir/" + URI + ".licenses", resolver.getType(URI));
        Uri other = Uri.withAppendedPath(URI, "licenses");
        // A path appended to the base URI is rejected with IllegalArgumentException by both query
        // and getType.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
    }

    @Test
    public void deleteRemovesOnlyAMatchingLicence() {
        saveLicense("school-1", "first");
        // delete returns the number of removed rows: 0 for a licence that does not match, which
        // leaves the row in place, then 1 for the matching one.
        assertEquals(0, resolver.delete(URI, BY_LICENSE, new String[]{"school-2"}));
        assertEquals(1, tokens(null).length);
        assertEquals(1, resolver.delete(URI, BY_LICENSE, new String[]{"school-1"}));
        assertEquals(0, tokens(null).length);
    }
}
