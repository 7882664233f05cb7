/*
 * Sends a password reset request for the typed e-mail and reports the outcome in a dialog.
 * onCreate wires the views and the language spinner; onSubmit checks the input and hands a
 * ServerCall to submit. submit runs the call on the activity's single-thread executor, then
 * returns to the UI thread to enable the button again and show showMessage's dialog. submit,
 * ServerCall and showMessage are package-private statics, so other form screens of this package
 * can reuse the same flow.
 */
package com.dranomex.leader.nadc.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dranomex.leader.nadc.LocalizedActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the server (reset_pass) to send a new password to the e-mail the user enters. On success
 * the screen closes once the message is read; on failure the server's message is shown.
 */
public class PasswordResetActivity extends LocalizedActivity {

    private EditText mEmail;
    private View mSubmit;
    /**
     * A single thread, so requests from this screen run one after another.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        mEmail = (EditText) findViewById(R.id.view_username);
        mSubmit = findViewById(R.id.view_submit);
        LoginActivity.setupSpinner(this, (Spinner) findViewById(R.id.languageSpinner));
    }

    public void onSubmit(View v) {
        // Surrounding spaces are trimmed; a field of only spaces counts as empty.
        final String email = mEmail.getText().toString().trim();
        if (email.isEmpty()) {
            showMessage(this, getString(R.string.password_reset_empty), false);
            return;
        }
        // The success message is formatted with the entered e-mail.
        submit(this, mSubmit, mExecutorService, new ServerCall() {
            @Override
            public boolean call(BackendCommunicator communicator) throws Exception {
                return communicator.resetPassword(email);
            }
        }, getString(R.string.password_reset_ok, email));
    }

    /**
     * One request of a form screen of this package, made off the main thread.
     */
    interface ServerCall {
        boolean call(BackendCommunicator communicator) throws Exception;
    }

    /**
     * Makes the call with the submit button disabled, then shows okMessage, or the server's
     * message when the call fails.
     */
    static void submit(final LocalizedActivity activity, final View submitButton, ExecutorService executorService,
                       final ServerCall serverCall, final String okMessage) {
        // Disabling the button blocks a second submit until the result arrives.
        submitButton.setEnabled(false);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                // The activity is passed as the communicator's context.
                communicator.initialize(activity);
                boolean ok = false;
                try {
                    // An exception counts as failure and falls back to the communicator's last
                    // error message.
                    ok = serverCall.call(communicator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String message = ok ? okMessage : communicator.getLastErrorMessage();
                // Copied into a final local so the inner Runnable can read it.
                final boolean done = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is enabled again on both success and failure.
                        submitButton.setEnabled(true);
                        showMessage(activity, message, done);
                    }
                });
            }
        });
    }

    /**
     * With done set, closing the message closes the screen.
     */
    static void showMessage(final Activity activity, String message, final boolean done) {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.agree, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal closes the screen after success, not only the positive
                        // button.
                        if (done) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
