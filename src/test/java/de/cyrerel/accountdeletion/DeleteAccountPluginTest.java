/*
 * Checks the account-deletion dialogs by clicking their buttons under Robolectric and inspecting
 * the latest shown AlertDialog and the messages logged under the UnityPlayer tag. The press helper
 * clicks, drains the main looper and asserts that the clicked window closed. field and
 * assertCredentialsWindow read the two text fields from the dialog's custom view, and submit types
 * credentials and checks the one message sent. The tests expect the log to stay empty unless a
 * credentials window is submitted.
 */
package de.cyrerel.accountdeletion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountPluginTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own activity to
     * host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog press(int button) {
        AlertDialog dialog = latestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every click in these tests is expected to dismiss the window it was made on, whether or
        // not it opens another one.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private static EditText field(AlertDialog dialog, int index) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        return (EditText) layout.getChildAt(index);
    }

    private static String sentToGame() {
        // Joins every logged message in order, so a test with no messages gets an empty result and
        // two messages would run together and fail the single-message check in submit.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).reduce("", String::concat);
    }

    private static AlertDialog assertCredentialsWindow(String title, String emailHint, String passwordHint, String submit, String cancel) {
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(emailHint, field(dialog, 0).getHint().toString());
        assertEquals(passwordHint, field(dialog, 1).getHint().toString());
        assertEquals(submit, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(cancel, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    private static void submit(String email, String password) {
        field(latestDialog(), 0).setText(email);
        field(latestDialog(), 1).setText(password);
        press(AlertDialog.BUTTON_POSITIVE);
        // Expects exactly one message: the object and method name, then e-mail and password joined
        // by a semicolon, so typing a and b gives "DeleteAccountAndroid.OnDeleteConfirmed: a;b".
        assertEquals("DeleteAccountAndroid.OnDeleteConfirmed: " + email + ";" + password, sentToGame());
    }

    @Test
    public void deleteConfirmationOpensTheCredentialsWindowOrCloses() {
        DeleteAccountPlugin.showDeleteConfirmation(activity, "Delete account?", "All data goes.", "Delete", "Keep", "E-mail", "Password");
        press(AlertDialog.BUTTON_POSITIVE);
        // The credentials window is expected to reuse the confirmation's title and button texts,
        // which is why Delete and Keep appear again as its buttons.
        assertCredentialsWindow("Delete account?", "E-mail", "Password", "Delete", "Keep");

        DeleteAccountPlugin.showDeleteConfirmation(activity, "Delete account?", "All data goes.", "Delete", "Keep", "E-mail", "Password");
        AlertDialog confirmation = press(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling opens nothing new, so the latest dialog is still the closed confirmation and
        // no message has been sent.
        assertEquals(confirmation, latestDialog());
        assertEquals("", sentToGame());
    }

    @Test
    public void initialDeleteConfirmationOpensTheLoginWindow() {
        DeleteAccountPlugin.showInitialDeleteConfirmation(activity, "Delete account?", "All data goes.", "Yes", "No",
                "Log in to delete", "Your e-mail", "Your password", "Log in", "Delete now");
        press(AlertDialog.BUTTON_POSITIVE);
        // The login window takes its own title and submit text but keeps the confirmation's
        // negative label, so No is asserted as its cancel button; the "Delete now" text is not
        // checked.
        assertCredentialsWindow("Log in to delete", "Your e-mail", "Your password", "Log in", "No");
    }

    @Test
    public void credentialsWindowSendsWhatWasTypedOrNothing() {
        DeleteAccountPlugin.showDeleteInputWindow(activity, "Log in", "E-mail", "Password", "Delete", "Cancel");
        field(latestDialog(), 0).setText("pilot@example.org");
        // Cancelling after typing an e-mail must send nothing, so partial input is discarded.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", sentToGame());

        DeleteAccountPlugin.showDeleteInputWindow(activity, "Log in", "E-mail", "Password", "Delete", "Cancel");
        submit("pilot@example.org", "secret");
    }

    @Test
    public void successWindowShowsItsTextsAndClosesOnOk() {
        DeleteAccountPlugin.showSuccessWindow(activity, "Done", "Your account is deleted.", "OK");
        AlertDialog dialog = latestDialog();
        assertEquals("Done", shadowOf(dialog).getTitle().toString());
        assertEquals("Your account is deleted.", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void errorWindowRetriesInTheCredentialsWindowOrCloses() {
        DeleteAccountPlugin.showErrorWindowWithRetry(activity, "Failed", "Wrong password.", "Retry", "Cancel",
                "Log in again", "Your e-mail", "Your password", "Log in", "Back");
        AlertDialog error = press(AlertDialog.BUTTON_POSITIVE);
        // assertNotSame shows that Retry opens a separate credentials window rather than showing
        // the error dialog again.
        assertNotSame(error, assertCredentialsWindow("Log in again", "Your e-mail", "Your password", "Log in", "Back"));
        submit("pilot@example.org", "new-secret");

        DeleteAccountPlugin.showErrorWindowWithRetry(activity, "Failed", "Wrong password.", "Retry", "Cancel",
                "Log in again", "Your e-mail", "Your password", "Log in", "Back");
        AlertDialog cancelled = press(AlertDialog.BUTTON_NEGATIVE);
        // Cancel on the error window opens nothing further, so the closed error dialog stays the
        // latest one.
        assertEquals(cancelled, latestDialog());
    }
}
