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
 * Registers a new account on the server (add_user); the server sends the password to the given
 * e-mail. Last name, first name and e-mail are required. On success the screen closes once the
 * message is read; on failure the server's message is shown.
 */
public class RegistrationActivity extends LocalizedActivity {

    private EditText mLastName;
    private EditText mFirstName;
    private EditText mSecondName;
    private EditText mEmail;
    private EditText mMobilePhone;
    private View mSubmit;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mLastName = (EditText) findViewById(R.id.editLastName);
        mFirstName = (EditText) findViewById(R.id.editFirstName);
        mSecondName = (EditText) findViewById(R.id.editSecondName);
        mEmail = (EditText) findViewById(R.id.editEmail);
        mMobilePhone = (EditText) findViewById(R.id.editMobilePhone);
        mSubmit = findViewById(R.id.view_submit);
        LoginActivity.setupSpinner(this, (Spinner) findViewById(R.id.languageSpinner));
    }

    public void onSubmit(View v) {
        final String lastName = mLastName.getText().toString().trim();
        final String firstName = mFirstName.getText().toString().trim();
        final String secondName = mSecondName.getText().toString().trim();
        final String email = mEmail.getText().toString().trim();
        final String mobilePhone = mMobilePhone.getText().toString().trim();
        if (lastName.isEmpty() || firstName.isEmpty() || email.isEmpty()) {
            showMessage(getString(R.string.error_reqfields), false);
            return;
        }
        mSubmit.setEnabled(false);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(RegistrationActivity.this);
                boolean added = false;
                try {
                    added = communicator.addUser(email, mobilePhone, firstName, lastName, secondName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String message = added ? getString(R.string.registration_ok, email)
                        : communicator.getLastErrorMessage();
                final boolean done = added;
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
