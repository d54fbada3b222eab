/*
 * Drives the account-deletion dialogs and both content providers end to end in one Robolectric
 * test, printing what happens instead of asserting it. The test method walks through the
 * confirmation, fills in the credentials window and submits it. It then prints the messages logged
 * under the UnityPlayer tag, shows the success window, and inserts and reads back one row through
 * each provider URI. The helpers act on the dialog that ShadowAlertDialog recorded last, so each
 * press applies to whichever window opened most recently.
 */
package de.cyrerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import de.cyrerel.accountdeletion.DeleteAccountPlugin;
import de.cyrerel.institutioncontentprovider.InstitutionContract;
import de.cyrerel.subscriptioncontentprovider.SubscriptionContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part, with Robolectric as Android's host.
 * Not part of the test run; started with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeleteAccountPlugin.showInitialDeleteConfirmation(activity, "Delete account?", "All your data will be deleted.",
                "Continue", "Cancel", "Log in to delete", "E-mail", "Password", "Log in", "Delete");
        // Pressing the positive button of the initial confirmation is expected to open the login
        // window, which latestDialog() returns from here on.
        press(AlertDialog.BUTTON_POSITIVE);
        // The custom frame holds one layout whose first child is the e-mail field and second the
        // password field, and this cast chain depends on that order.
        ViewGroup fields = (ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("pilot@example.org");
        ((EditText) fields.getChildAt(1)).setText("secret");
        press(AlertDialog.BUTTON_POSITIVE);
        // What the plug-in sent becomes visible only through log entries tagged UnityPlayer;
        // nothing is checked, only printed.
        ShadowLog.getLogsForTag("UnityPlayer").forEach(log -> System.out.println("Sent to the game: " + log.msg));
        DeleteAccountPlugin.showSuccessWindow(activity, "Done", "Your account is deleted.", "OK");
        System.out.println("Shown: " + shadowOf(latestDialog()).getTitle() + " - " + shadowOf(latestDialog()).getMessage());

        ContentResolver resolver = activity.getContentResolver();
        ContentValues subscription = new ContentValues();
        subscription.put(SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EMAIL, "pilot@example.org");
        subscription.put(SubscriptionContract.SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-12-31");
        saveAndRead(resolver, Uri.parse("content://de.cyrerel.android.PlaneWash.subscriptionprovider"), subscription);
        ContentValues licence = new ContentValues();
        licence.put(InstitutionContract.SubscriptionEntry.COLUMN_NAME_LICENSE, "school-1");
        licence.put(InstitutionContract.SubscriptionEntry.COLUMN_NAME_EXPIRY_DATE, "2027-06-30");
        saveAndRead(resolver, Uri.parse("content://de.cyrerel.android.PlaneWash.institutioncontract"), licence);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        // Idling the main looper runs work posted by the click, such as showing the next dialog,
        // before the caller asks latestDialog() again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveAndRead(ContentResolver resolver, Uri uri, ContentValues values) {
        // insert returns the new row's URI, and the query with every argument null reads all
        // columns of all rows back for printing.
        System.out.println("Saved at " + resolver.insert(uri, values) + ", read back:");
        System.out.println(DatabaseUtils.dumpCursorToString(resolver.query(uri, null, null, null, null)));
    }
}
