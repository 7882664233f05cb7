/*
 * Collects the registration form, checks the three required fields on the device and hands the
 * add_user request to PasswordResetActivity's shared submit helper, which runs it on this screen's
 * executor. onCreate must run before onSubmit, because it sets the field references that onSubmit
 * reads. The language spinner is wired by the same helper the login screen uses.
 */
package com.dranomex.leader.nadc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranomex.leader.nadc.LocalizedActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;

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
    /**
     * Passed to every submit call; as a single-thread executor it runs queued server calls one at
     * a time, in the order they were submitted.
     */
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

    /**
     * Values are trimmed before the check, so a field holding only spaces counts as empty. Middle
     * name and mobile phone may stay empty and are then sent as "".
     */
    public void onSubmit(View v) {
        final String lastName = mLastName.getText().toString().trim();
        final String firstName = mFirstName.getText().toString().trim();
        final String secondName = mSecondName.getText().toString().trim();
        final String email = mEmail.getText().toString().trim();
        final String mobilePhone = mMobilePhone.getText().toString().trim();
        if (lastName.isEmpty() || firstName.isEmpty() || email.isEmpty()) {
            PasswordResetActivity.showMessage(this, getString(R.string.error_reqfields), false);
            return;
        }
        // The anonymous call captures only the final trimmed strings, so edits made to the fields
        // after the tap do not change what is sent. The success text is formatted with the e-mail
        // before the call starts.
        PasswordResetActivity.submit(this, mSubmit, mExecutorService, new PasswordResetActivity.ServerCall() {
            @Override
            public boolean call(BackendCommunicator communicator) throws Exception {
                // The boolean result is the outcome the helper acts on; an exception thrown here
                // is left for the helper to handle.
                return communicator.addUser(email, mobilePhone, firstName, lastName, secondName);
            }
        }, getString(R.string.registration_ok, email));
    }
}
