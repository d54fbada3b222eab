/*
 * Builds native Android dialogs for a Unity game's account-deletion flow and passes the entered
 * credentials back to Unity. The two confirmation dialogs and the error dialog each open the same
 * e-mail and password form, showDeleteInputWindow, from their positive button. Only that form's
 * submit button talks to Unity, by sending one message. Every negative button has no listener and
 * simply closes its dialog. No state is kept between calls, so every label must be passed in
 * again.
 */
package de.cyrerel.accountdeletion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class DeleteAccountPlugin {

    // Haupt-Dialog: Initiale Lösch-Bestätigung
    public static void showDeleteConfirmation(final Context context, final String title, final String message, final String positiveButton, final String negativeButton, final String emailHint, final String passwordHint) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteInputWindow(context, title, emailHint, passwordHint, positiveButton, negativeButton);
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }

    // Initial-Dialog: Öffnet das Eingabefenster statt direkt zu löschen
    public static void showInitialDeleteConfirmation(final Context context, final String title, final String message, final String positiveButton, final String negativeButton, final String emailTitle, final String emailHint, final String passwordHint, final String loginSubmitButton, final String deleteSubmitButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteInputWindow(context, emailTitle, emailHint, passwordHint, loginSubmitButton, negativeButton);
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }

    // Zeigt ein Dialogfenster zur Eingabe von E-Mail und Passwort
    public static void showDeleteInputWindow(final Context context, final String title, final String emailHint, final String passwordHint, final String submitButton, final String cancelButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The vertical layout puts the e-mail field above the password field, and the password
        // variation masks the typed characters.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText emailInput = new EditText(context);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailInput.setHint(emailHint);
        layout.addView(emailInput);

        final EditText passwordInput = new EditText(context);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(passwordHint);
        layout.addView(passwordInput);

        builder.setTitle(title)
                .setView(layout)
                .setPositiveButton(submitButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read only when submit is pressed, and empty fields are
                        // sent as empty strings, so an untouched form yields just ";".
                        String email = emailInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        // Sends to the Unity object DeleteAccountAndroid, method
                        // OnDeleteConfirmed, with both values joined by ";" and no escaping:
                        // e-mail a and password b give "a;b". Cancel sends nothing.
                        UnityPlayer.UnitySendMessage("DeleteAccountAndroid", "OnDeleteConfirmed", email + ";" + password);
                    }
                })
                .setNegativeButton(cancelButton, null)
                .show();
    }

    // Erfolgs-Dialog zeigen
    public static void showSuccessWindow(Context context, String title, String message, String okText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, null)
                .show();
    }

    // Fehleranzeige mit Nochmal-Button
    public static void showErrorWindowWithRetry(final Context context, final String title, final String message, final String tryAgainText, final String cancelText, final String emailTitle, final String emailHint, final String passwordHint, final String loginSubmitButton, final String cancelInputButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(tryAgainText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteInputWindow(context, emailTitle, emailHint, passwordHint, loginSubmitButton, cancelInputButton);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
