package com.dranomex.leader.nadc.login;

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
        final String email = mEmail.getText().toString().trim();
        if (email.isEmpty()) {
            showMessage(getString(R.string.password_reset_empty), false);
            return;
        }
        mSubmit.setEnabled(false);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(PasswordResetActivity.this);
                boolean reset = false;
                try {
                    reset = communicator.resetPassword(email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String message = reset ? getString(R.string.password_reset_ok, email)
                        : communicator.getLastErrorMessage();
                final boolean done = reset;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSubmit.setEnabled(true);
                        showMessage(message, done);
                    }
                });
            }
        });
    }

    /**
     * With done set, closing the message closes the screen.
     */
    private void showMessage(String message, final boolean done) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.agree, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (done) {
                            finish();
                        }
                    }
                })
                .show();
    }
}
