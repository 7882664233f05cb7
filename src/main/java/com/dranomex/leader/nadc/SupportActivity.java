/*
 * The typed message is stored locally through AddMessageProvider, an UPLOAD_DATA command is sent
 * to ServiceDranomexApi, and the screen closes. When launched with a positive exposition id, that
 * exposition is loaded from the per-user database and its phone and chat links are added to the
 * layout. Each link opens through an implicit intent, and a failure to open one only shows a
 * toast.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.fragments.MainMenuFragment;
import com.dranomex.leader.nadc.helpers.SupportChat;
import com.dranomex.leader.nadc.helpers.SupportPhone;
import com.dranomex.leader.nadc.providers.AddMessageProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * Sends a message to the support team: it is queued in support_request and sent by the upload
 * (add_message). With an exposition id (MainMenuFragment.EXPOSITION_ID_BUNDLE_KEY) the screen also
 * offers that exposition's support phone and chat links.
 */
public class SupportActivity extends LocalizedActivity {

    /**
     * Per-user database opened in onCreate and reused by sendMessage to queue the message.
     */
    private DatabaseManager mDatabaseManager;
    private EditText mMessageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.main_menu_item_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // -1 when the extra is missing; the check on the next line treats any id of zero or below
        // as no exposition, so the contact blocks stay hidden.
        long expositionId = getIntent().getLongExtra(MainMenuFragment.EXPOSITION_ID_BUNDLE_KEY, -1);
        Exposition exposition = expositionId > 0 ? new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage).select(expositionId) : null;
        if (exposition != null) {
            bindSupportPhone(exposition.getSupportPhone(this));
            bindSupportChats(exposition.getSupportChats(this));
        }

        mMessageEditText = findViewById(R.id.editText);
        findViewById(R.id.confirmButton).setOnClickListener(v -> sendMessage());
    }

    private void bindSupportPhone(SupportPhone supportPhone) {
        // Without a phone the caption and number views keep the visibility the layout gives them.
        if (supportPhone == null || supportPhone.isEmpty()) {
            return;
        }
        TextView textView = findViewById(R.id.textView);
        textView.setText(supportPhone.getTextLocalized(mDesiredLanguage));
        textView.setVisibility(View.VISIBLE);
        final String phone = supportPhone.getPhoneLocalized(mDesiredLanguage);
        // The caption can show even when the localized number is empty; the number view is only
        // shown and made clickable when there is one.
        if (!TextUtils.isEmpty(phone)) {
            TextView phoneTextView = findViewById(R.id.phoneTextView);
            phoneTextView.setText(phone);
            phoneTextView.setVisibility(View.VISIBLE);
            // ACTION_DIAL opens the dialler with the number filled in rather than placing the
            // call.
            phoneTextView.setOnClickListener(v -> openUri("tel:" + phone, Intent.ACTION_DIAL));
        }
    }

    /**
     * Adds one button per chat under linearLayout, with the raw link as its text and the chat's
     * drawable on the left; an empty list adds nothing.
     */
    private void bindSupportChats(ArrayList<SupportChat> supportChats) {
        if (supportChats == null) {
            return;
        }
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        for (final SupportChat supportChat : supportChats) {
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setText(supportChat.getLink());
            button.setCompoundDrawablesWithIntrinsicBounds(supportChat.getDrawable(), 0, 0, 0);
            button.setOnClickListener(v -> openUri(supportChat.getLink(), Intent.ACTION_VIEW));
            linearLayout.addView(button);
        }
    }

    private void openUri(String uri, String action) {
        try {
            // Any failure to start, such as no app handling the scheme, becomes a toast instead of
            // a crash.
            startActivity(new Intent(action, Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_suitable_application_is_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queues the message and asks the service to upload it.
     */
    private void sendMessage() {
        // Trimmed so a message of only spaces counts as empty and is refused with an error on the
        // field, leaving the screen open.
        String message = mMessageEditText.getText().toString().trim();
        if (message.isEmpty()) {
            mMessageEditText.setError(getString(R.string.support_message_hint));
            return;
        }
        new AddMessageProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(message);
        // The row is written before the service is started, so the upload it triggers can find the
        // new message.
        startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        Toast.makeText(this, R.string.support_message_sent, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
