/*
 * Shows one visitor's card, read from the per-user database for the visitor id in the arguments.
 * onAttach keeps the host as MainFragmentInterface for the user GUID; onCreateView runs every
 * query and fills every field in a single pass. Each form answer is matched to its question
 * through a map keyed by question id. An answer to a question backed by a directory is shown by
 * the chosen entry's title. join builds the location, contacts and answer lines so that empty
 * parts leave no stray separators.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Anket;
import com.dranomex.leader.nadc.providers.AnketProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.providers.VisitorAval;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.HashMap;

/**
 * One visitor of the directory: photo, name, company, post and place, the contacts only when the
 * visitor shows them (view_contacts "1"), and the visitor's form answers.
 */
public class VisitorDetailsFragment extends Fragment {
    /**
     * Private key; newInstance is the only way the visitor id gets into the arguments.
     */
    private static final String VISITOR_ID_BUNDLE_KEY = "visitorId";

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    public static VisitorDetailsFragment newInstance(long visitorId) {
        Bundle args = new Bundle();
        args.putLong(VISITOR_ID_BUNDLE_KEY, visitorId);
        VisitorDetailsFragment fragment = new VisitorDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement MainFragmentInterface.
        mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_details, container, false);
        Context context = requireContext();
        String language = AuxManager.getInstance(context).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        // When no visitor has this id, the inflated layout is returned with its default contents.
        Visitor visitor = new VisitorProvider(databaseManager.getDb(), language).selectByVisitorId(requireArguments().getLong(VISITOR_ID_BUNDLE_KEY));
        if (visitor == null) return view;

        String avatar = visitor.getAvatar();
        // An empty avatar uses the placeholder drawable. A value starting with "http", in any
        // case, is loaded as it stands. Anything else is treated as a path on the API host:
        // "/img/a.png" becomes getApiHost() + "/img/a.png".
        Object image = TextUtils.isEmpty(avatar) ? context.getDrawable(R.drawable.no_image)
                : avatar.toLowerCase().startsWith("http") ? avatar : AuxManager.getInstance(context).getApiHost() + avatar;
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(image).circleCrop().into((ImageView) view.findViewById(R.id.avatarImageView));

        ((TextView) view.findViewById(R.id.fullNameTextView)).setText(visitor.getFullName());
        ((TextView) view.findViewById(R.id.companyTextView)).setText(visitor.getCompany());
        ((TextView) view.findViewById(R.id.postTextView)).setText(visitor.getPost());
        ((TextView) view.findViewById(R.id.locationTextView)).setText(join(", ", visitor.getCity(), visitor.getCountry()));
        // Only the exact string "1" shows the contacts; null or any other value leaves the text
        // view as the layout defines it.
        if ("1".equals(visitor.getViewContacts())) {
            ((TextView) view.findViewById(R.id.contactsTextView)).setText(join("\n", visitor.getEmail(), visitor.getMobilePhone(),
                    visitor.getPhone(), visitor.getWhatsApp(), visitor.getTelegram()));
        }

        // Answers from a directory hold the id of the chosen entry.
        HashMap<Long, Anket> ankets = new HashMap<>();
        // Only the questions of the visitor's own exposition are loaded, so answers to any other
        // question are skipped below.
        for (Anket anket : new AnketProvider(databaseManager.getDb(), language).selectByExpoId(visitor.getExpositionId())) {
            ankets.put(anket.getId(), anket);
        }
        DirectoryProvider directoryProvider = new DirectoryProvider(databaseManager.getDb(), language);
        StringBuilder answers = new StringBuilder();
        for (VisitorAval visitorAval : visitor.getAvals()) {
            // The int id is widened to long because a HashMap keyed by Long never matches an
            // Integer key.
            Anket anket = ankets.get((long) visitorAval.getAnketId());
            // A null value is turned into an empty string, so the checks below need no null test.
            String value = visitorAval.getValue() == null ? "" : visitorAval.getValue();
            if (anket == null) continue;
            // The directory is queried only for a question with a directory and an all-digit
            // value. For example, "42" shows entry 42's title, while "abc" or an unknown entry
            // shows the raw value.
            Directory directory = anket.getDirectoryId() > 0 && !value.isEmpty() && TextUtils.isDigitsOnly(value)
                    ? directoryProvider.select(Long.parseLong(value)) : null;
            // Each line reads "Title: value, other"; join drops an empty value or an empty
            // valueOther together with its comma.
            answers.append(DranomexHelper.getLocalizedString(anket.getTitle(), anket.getTitleEn(), language)).append(": ")
                    .append(join(", ", directory == null ? value : directory.getTitle(language), visitorAval.getValueOther())).append('\n');
        }
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(answers.toString().trim());
        // The trim above removes the newline after the last answer.
        return view;
    }

    /**
     * Parts that are null or empty are skipped, and the separator is placed only between kept
     * parts. For example, join(", ", "", "Paris", null, "France") gives "Paris, France", and
     * all-empty parts give "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }
}
