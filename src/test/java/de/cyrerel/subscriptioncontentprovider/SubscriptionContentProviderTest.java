/*
 * Exercises the subscription content provider through the application's ContentResolver under
 * Robolectric, including a database file left in older schemas. values builds ContentValues from
 * alternating name and value arguments. rows reads the chosen columns back ordered by _ID and
 * joins each row's values with spaces. The tests check that inserts merge into one overwritten row
 * and notify the base URI, that selection by user id drives query, update and delete counts, and
 * that an upgrade keeps old data while adding the newer columns.
 */
package de.cyrerel.subscriptioncontentprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.cyrerel.subscriptioncontentprovider.SubscriptionContract.SubscriptionEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionContentProviderTest {
    private static final Uri URI = Uri.parse("content://de.cyrerel.android.PlaneWash.subscriptionprovider");
    private static final String BY_USER = SubscriptionEntry.COLUMN_NAME_USER_ID + " = ?";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Arguments pair up as name then value, so ("a","1","b","2") puts a=1 and b=2; an odd count
     * throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** Each row's values in the given columns, joined by spaces. */
    private String[] rows(String[] projection, String selection, String... selectionArgs) {
        // Sorting by _ID fixes the row order, so comparing whole arrays gives the same result on
        // every run.
        try (Cursor cursor = resolver.query(URI, projection, selection, selectionArgs, SubscriptionEntry._ID)) {
            String[] rows = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                rows[i] = cursor.getString(0);
                for (int column = 1; column < projection.length; column++) {
                    // Each column after the first gets a leading space, and a null value shows as
                    // the word null.
                    rows[i] += " " + cursor.getString(column);
                }
            }
            return rows;
        }
    }

    @Test
    public void insertSavesTheFirstRowAndOverwritesItLater() {
        String[] projection = {SubscriptionEntry.COLUMN_NAME_APP_NAME, SubscriptionEntry.COLUMN_NAME_DURATION};
        Uri row = resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_APP_NAME, "game", SubscriptionEntry.COLUMN_NAME_DURATION, "30"));
        assertEquals(Uri.withAppendedPath(URI, "1"), row);
        // Checks that the resolver was notified for the base URI, so observers registered on it
        // would learn of the insert.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(notified -> notified.uri.equals(URI)));

        // Only the duration is given here, yet app_name keeps its first value, so the second
        // insert merges into the existing row instead of replacing it.
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_DURATION, "365"));
        assertArrayEquals(new String[]{"game 365"}, rows(projection, null));
    }

    @Test
    public void queryReturnsTheSelectedValuesOrNothing() {
        String[] projection = {SubscriptionEntry.COLUMN_NAME_EMAIL};
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_EMAIL, "pilot@example.org", SubscriptionEntry.COLUMN_NAME_USER_ID, "7"));
        assertArrayEquals(new String[]{"pilot@example.org"}, rows(projection, BY_USER, "7"));
        assertEquals(0, rows(projection, BY_USER, "8").length);
    }

    @Test
    public void updateChangesTheMatchingRowOnly() {
        String[] projection = {SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE};
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_USER_ID, "7", SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2026-12-31"));
        ContentValues renewed = values(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-12-31");
        // update returns the number of changed rows; a user id that does not match changes
        // nothing, as the next read confirms.
        assertEquals(0, resolver.update(URI, renewed, BY_USER, new String[]{"8"}));
        assertArrayEquals(new String[]{"2026-12-31"}, rows(projection, null));
        assertEquals(1, resolver.update(URI, renewed, BY_USER, new String[]{"7"}));
        assertArrayEquals(new String[]{"2027-12-31"}, rows(projection, null));
    }

    @Test
    public void deleteRemovesTheSubscription() {
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_PURCHASE_TOKEN, "token"));
        // A null selection deletes every row, and with one row stored the count is 1.
        assertEquals(1, resolver.delete(URI, null, null));
        assertEquals(0, rows(new String[]{SubscriptionEntry._ID}, null).length);
    }

    @Test
    public void getTypeNamesTheRowsAndOtherUrisAreRefused() {
        assertEquals("vnd.android.cursor.dir/" + URI + ".subscriptions", resolver.getType(URI));
        Uri other = Uri.withAppendedPath(URI, "subscriptions");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
    }

    @Test
    public void upgradeFromVersionOneKeepsTheRow() {
        // The version 1 schema lacks email, user_id and expiry_date, and neither old schema has
        // password, so the upgrade must add all of these columns.
        upgradeKeepsTheRow(1, "");
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheRow() {
        upgradeKeepsTheRow(2, ", email TEXT, user_id TEXT, expiry_date TEXT");
    }

    private void upgradeKeepsTheRow(int version, String versionColumns) {
        // Creates the database file before the provider touches it, so the provider later opens an
        // existing file with an older version number instead of creating a fresh one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("SubscriptionDatabase.db"), null);
        old.execSQL("CREATE TABLE subscriptions (_id INTEGER PRIMARY KEY, subscription_date TEXT,"
                + " duration TEXT, app_name TEXT, purchase_token TEXT" + versionColumns + ")");
        old.insert("subscriptions", null, values(SubscriptionEntry.COLUMN_NAME_APP_NAME, "game"));
        // The version stored in the file is what the next open compares against, and that
        // comparison sends it down the upgrade path.
        old.setVersion(version);
        // Closing releases the file before the provider opens it through the resolver.
        old.close();

        String[] columns = {SubscriptionEntry.COLUMN_NAME_APP_NAME, SubscriptionEntry.COLUMN_NAME_EMAIL,
                SubscriptionEntry.COLUMN_NAME_USER_ID, SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, SubscriptionEntry.COLUMN_NAME_PASSWORD};
        // An update with no selection writes every newer column on the existing row, and a count
        // of 1 shows that the row survived the upgrade.
        assertEquals(1, resolver.update(URI, values(columns[1], "pilot@example.org", columns[2], "7",
                columns[3], "2027-12-31", columns[4], "secret"), null, null));
        // The original app_name next to the four new values shows that old data was kept and that
        // the added columns can be written and read.
        assertArrayEquals(new String[]{"game pilot@example.org 7 2027-12-31 secret"}, rows(columns, null));
    }
}
