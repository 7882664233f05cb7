package com.dranomex.leader.nadc;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawGetFaq;
import com.dranomex.leader.nadc.providers.Faq;
import com.dranomex.leader.nadc.providers.FaqProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;

/**
 * Lists the help entries (Faq rows) of the type given under "type_id": 2 for exhibitor managers,
 * 1 for everyone else and by default.
 */
public class HelpActivity extends LocalizedActivity {
    public static final String TYPE_ID_BUNDLE_KEY = "type_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.main_menu_item_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int typeId = getIntent().getIntExtra(TYPE_ID_BUNDLE_KEY, 1);
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ArrayList<Faq> faqs = new FaqProvider(databaseManager.getDb(), mDesiredLanguage).selectByTypeId(typeId);
        if (faqs.isEmpty()) {
            // Before sign-in there is no local table: the entries come from the server
            loadFaqs(typeId);
        }
        showFaqs(faqs);
    }

    private void loadFaqs(final int typeId) {
        new Thread(() -> {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(this);
            final ArrayList<Faq> faqs = new ArrayList<>();
            try {
                RawGetFaq answer = communicator.getFaq();
                if ("OK".equals(answer.RES) && answer.RECORDITEMS != null) {
                    for (RawGetFaq.FaqRecordItem item : answer.RECORDITEMS) {
                        if (item.type_id == typeId) {
                            faqs.add(item.toFaq(null));
                        }
                    }
                }
            } catch (Exception e) {
                DranomexHelper.logError("HelpActivity", "getFaq", e);
            }
            runOnUiThread(() -> showFaqs(faqs));
        }).start();
    }

    private void showFaqs(ArrayList<Faq> faqs) {
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        findViewById(R.id.emptyText).setVisibility(faqs.isEmpty() ? View.VISIBLE : View.GONE);
        boolean isRu = "ru".equalsIgnoreCase(mDesiredLanguage);
        for (Faq faq : faqs) {
            View cell = LayoutInflater.from(this).inflate(R.layout.cell_faq, linearLayout, false);
            // English falls back to the Russian text where the entry has none.
            String title = isRu || TextUtils.isEmpty(faq.getTitleEn()) ? faq.getTitle() : faq.getTitleEn();
            String text = isRu || TextUtils.isEmpty(faq.getFaqEn()) ? faq.getFaq() : faq.getFaqEn();
            ((TextView) cell.findViewById(R.id.titleTextView)).setText(title);
            TextView textView = cell.findViewById(R.id.descriptionTextView);
            textView.setText(Html.fromHtml(text == null ? "" : text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(cell);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
