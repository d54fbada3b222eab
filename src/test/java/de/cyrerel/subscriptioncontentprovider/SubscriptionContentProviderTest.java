package de.cyrerel.subscriptioncontentprovider;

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
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private String[] queryRows(String column, String selection, String... selectionArgs) {
        try (Cursor cursor = resolver.query(URI, new String[]{column}, selection, selectionArgs, SubscriptionEntry._ID)) {
            String[] rows = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                rows[i] = cursor.getString(0);
            }
            return rows;
        }
    }

    @Test
    public void insertSavesTheFirstRowAndOverwritesItLater() {
        Uri row = resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_APP_NAME, "PlaneWash", SubscriptionEntry.COLUMN_NAME_DURATION, "30"));
        assertEquals(Uri.withAppendedPath(URI, "1"), row);
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(URI)));

        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_DURATION, "365"));
        assertEquals(1, queryRows(SubscriptionEntry.COLUMN_NAME_DURATION, null).length);
        assertEquals("365", queryRows(SubscriptionEntry.COLUMN_NAME_DURATION, null)[0]);
        assertEquals("PlaneWash", queryRows(SubscriptionEntry.COLUMN_NAME_APP_NAME, null)[0]);
    }

    @Test
    public void queryReturnsTheSelectedValuesOrNothing() {
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_EMAIL, "pilot@example.org", SubscriptionEntry.COLUMN_NAME_USER_ID, "7"));
        String selection = SubscriptionEntry.COLUMN_NAME_USER_ID + " = ?";
        assertEquals("pilot@example.org", queryRows(SubscriptionEntry.COLUMN_NAME_EMAIL, selection, "7")[0]);
        assertEquals(0, queryRows(SubscriptionEntry.COLUMN_NAME_EMAIL, selection, "8").length);
    }

    @Test
    public void updateChangesTheMatchingRowOnly() {
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_USER_ID, "7", SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2026-12-31"));
        String selection = SubscriptionEntry.COLUMN_NAME_USER_ID + " = ?";
        ContentValues renewed = values(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-12-31");
        assertEquals(0, resolver.update(URI, renewed, selection, new String[]{"8"}));
        assertEquals("2026-12-31", queryRows(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, null)[0]);
        assertEquals(1, resolver.update(URI, renewed, selection, new String[]{"7"}));
        assertEquals("2027-12-31", queryRows(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, null)[0]);
    }

    @Test
    public void deleteRemovesTheSubscription() {
        resolver.insert(URI, values(SubscriptionEntry.COLUMN_NAME_PURCHASE_TOKEN, "token"));
        assertEquals(1, resolver.delete(URI, null, null));
        assertEquals(0, queryRows(SubscriptionEntry.COLUMN_NAME_PURCHASE_TOKEN, null).length);
    }

    @Test
    public void getTypeNamesTheRowsAndOtherUrisAreRefused() {
        assertEquals("vnd.android.cursor.dir/" + URI + ".subscriptions", resolver.getType(URI));
        Uri other = Uri.withAppendedPath(URI, "subscriptions");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, values(SubscriptionEntry.COLUMN_NAME_DURATION, "1"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
    }

    @Test
    public void upgradeFromVersionOneKeepsTheRow() {
        upgradeKeepsTheRow(1, "");
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheRow() {
        upgradeKeepsTheRow(2, ", email TEXT, user_id TEXT, expiry_date TEXT");
    }

    private void upgradeKeepsTheRow(int version, String versionColumns) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("SubscriptionDatabase.db"), null);
        old.execSQL("CREATE TABLE subscriptions (_id INTEGER PRIMARY KEY, subscription_date TEXT,"
                + " duration TEXT, app_name TEXT, purchase_token TEXT" + versionColumns + ")");
        old.insert("subscriptions", null, values(SubscriptionEntry.COLUMN_NAME_APP_NAME, "PlaneWash"));
        old.setVersion(version);
        old.close();

        assertEquals(1, resolver.update(URI, values(SubscriptionEntry.COLUMN_NAME_EMAIL, "pilot@example.org",
                SubscriptionEntry.COLUMN_NAME_USER_ID, "7", SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-12-31",
                SubscriptionEntry.COLUMN_NAME_PASSWORD, "secret"), null, null));
        assertEquals("PlaneWash", queryRows(SubscriptionEntry.COLUMN_NAME_APP_NAME, null)[0]);
        assertEquals("pilot@example.org", queryRows(SubscriptionEntry.COLUMN_NAME_EMAIL, null)[0]);
        assertEquals("7", queryRows(SubscriptionEntry.COLUMN_NAME_USER_ID, null)[0]);
        assertEquals("2027-12-31", queryRows(SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, null)[0]);
        assertEquals("secret", queryRows(SubscriptionEntry.COLUMN_NAME_PASSWORD, null)[0]);
    }
}
