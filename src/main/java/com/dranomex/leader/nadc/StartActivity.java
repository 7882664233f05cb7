/*
 * Decides where the app starts without showing any screen of its own: a blank login sends the user
 * to LoginActivity, otherwise the expositions available in the user's own database are counted and
 * that count picks the next activity, after which this activity closes itself.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dranomex.leader.nadc.login.LoginActivity;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The launcher, also opened by the sync notification and by pushes. It shows nothing: a signed-in
 * user goes on to MainActivity when exactly one exposition is available, else to
 * ExpositionsActivity; anyone else goes to LoginActivity.
 */
public class StartActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (TextUtils.isEmpty(mUserProfile.getLogin())) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            DatabaseManager dbm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
            ArrayList<Exposition> expositions = new ExpositionProvider(dbm.getDb(), mDesiredLanguage)
                    .selectAvailableExpositions();
            // Zero expositions also lands on ExpositionsActivity; only a count of exactly one
            // skips the list and passes that exposition's id on.
            if (expositions.size() == 1) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("exposition_id", expositions.get(0).getId());
            } else {
                intent = new Intent(this, ExpositionsActivity.class);
            }
        }
        startActivity(intent);
        // Finishing keeps this routing step out of the back stack.
        finish();
    }
}
