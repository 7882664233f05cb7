/*
 * Loads one speaker from the local database by the id in the arguments, shows the photo, name and
 * HTML description, and adds the speaker as a new contact in the address book. onAttach sets the
 * context and database manager, and onViewCreated then needs them to load the speaker. The add
 * button either writes the contact at once or asks for the contacts permission first and writes it
 * once granted. The contact is written by the static addToAddressBook, which builds one batch of
 * inserts and can be called from elsewhere with other fields. onResume and onPause put the
 * speaker's name into the toolbar title and take it out again.
 */
package com.dranomex.leader.nadc.fragments;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shows one speaker: photo, name and description, and adds the speaker to the address book.
 * Needs a host that implements MainFragmentInterface.
 */
public class SpeakerDetailsFragment extends Fragment {

    /**
     * Argument keys written by newInstance; only the speaker id is read back in this class.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String SPEAKER_ID_BUNDLE_KEY = "speakerId";

    /**
     * Host activity from onAttach; null after onDetach, so callbacks that run later use a copy
     * taken beforehand.
     */
    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * Null when the id matches no speaker; the add button and the toolbar title then do nothing.
     */
    private Speaker mSpeaker;
    private ImageView mAvatarImageView;
    private TextView mFullNameTextView;
    private TextView mDescriptionTextView;

    /**
     * Asks for WRITE_CONTACTS; the speaker is added once it is granted.
     */
    private final ActivityResultLauncher<String> mContactsPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean granted) {
                    // A refusal leaves no message; pressing the button again asks again.
                    if (granted) {
                        addSpeakerToAddressBook();
                    }
                }
            });

    public static SpeakerDetailsFragment newInstance(long expositionId, int speakerId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putInt(SPEAKER_ID_BUNDLE_KEY, speakerId);

        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        mAvatarImageView = view.findViewById(R.id.avatarImageView);
        mFullNameTextView = view.findViewById(R.id.fullnameTextView);
        mDescriptionTextView = view.findViewById(R.id.descriptionTextView);
        view.findViewById(R.id.addToContactsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission held the contact is written at once; otherwise the request
                // result decides it.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    addSpeakerToAddressBook();
                } else {
                    mContactsPermissionLauncher.launch(Manifest.permission.WRITE_CONTACTS);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        // The database manager from onAttach must exist here; the speaker is looked up in the
        // desired language.
        mSpeaker = new SpeakerProvider(mDatabaseManager.getDb(), language).selectBySpeakerId(getArguments().getInt(SPEAKER_ID_BUNDLE_KEY));
        if (mSpeaker == null) {
            return;
        }

        mFullNameTextView.setText(mSpeaker.getLocalizedName(language));
        // The description is stored as HTML and shown with its markup rendered.
        mDescriptionTextView.setText(Html.fromHtml(mSpeaker.getLocalizedDescription(language)));
        if (TextUtils.isEmpty(mSpeaker.getImage())) {
            // Without an image path a placeholder is shown, with the same round crop as a real
            // photo.
            Glide.with(this).load(R.drawable.no_image).circleCrop().into(mAvatarImageView);
        } else {
            Glide.with(this).load(getImageUrl()).circleCrop().into(mAvatarImageView);
        }
    }

    private String getImageUrl() {
        String image = mSpeaker.getImage();
        // The scheme check ignores case; any other value is taken as a path on the API host and
        // joined to it unchanged, so an image "/img/a.jpg" becomes the host followed by
        // "/img/a.jpg".
        return image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")
                ? image : AuxManager.getInstance(mContext).getApiHost() + image;
    }

    /**
     * The description goes in as the job title; the photo is loaded first when there is one.
     */
    private void addSpeakerToAddressBook() {
        if (mSpeaker == null) {
            return;
        }
        // Kept in a final local because the photo loads asynchronously, and mContext may be null
        // by then.
        final Context context = mContext;
        String language = AuxManager.getInstance(context).getDesiredLanguage();
        final String name = mSpeaker.getLocalizedName(language);
        // The HTML is turned into plain text, since the contact field takes no markup.
        final String jobTitle = Html.fromHtml(mSpeaker.getLocalizedDescription(language)).toString().trim();
        if (TextUtils.isEmpty(mSpeaker.getImage())) {
            // No photo, phone, e-mail, company or notes; the mobile, work and toast flags do not
            // matter without a phone or e-mail, and the toast is shown.
            addToAddressBook(context, name, null, null, null, jobTitle, null, null, true, true, true);
            return;
        }
        // The photo is loaded as a Bitmap so it can be compressed into the contact; the contact is
        // written only when loading ends.
        Glide.with(this).asBitmap().load(getImageUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                addToAddressBook(context, name, null, null, null, jobTitle, null, resource, true, true, true);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed photo load still adds the contact, just without a photo.
                addToAddressBook(context, name, null, null, null, jobTitle, null, null, true, true, true);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Writes a new contact into the address book in one batch; phone, e-mail, company with job
     * title, notes and photo are written only when given. The caller holds WRITE_CONTACTS.
     *
     * @param isMobilePhone the phone is stored as a mobile number, else as a work number
     * @param isWorkEmail   the e-mail is stored as a work address, else as another one
     * @param showResult    a toast tells whether the contact was added
     */
    public static void addToAddressBook(Context context, String displayName, String phone, String email, String company,
                                        String jobTitle, String notes, Bitmap photo,
                                        boolean isMobilePhone, boolean isWorkEmail, boolean showResult) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A raw contact with null account type and name is a local contact tied to no sync
        // account. It must stay the first operation, because every data row refers back to index
        // 0.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        // The name row is always written, even when displayName is empty.
        addData(operations, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, values);

        if (!TextUtils.isEmpty(phone)) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            // For example isMobilePhone false stores the number as TYPE_WORK.
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, isMobilePhone
                    ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            addData(operations, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, values);
        }

        if (!TextUtils.isEmpty(email)) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, isWorkEmail
                    ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            addData(operations, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, values);
        }

        // One organization row holds both fields; the company is written as null when only a job
        // title is given, as for a speaker.
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(jobTitle)) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle);
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            addData(operations, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, values);
        }

        if (!TextUtils.isEmpty(notes)) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, notes);
            addData(operations, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, values);
        }

        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is compressed to JPEG at quality 90 and stored as bytes in the photo row.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            addData(operations, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, values);
        }

        try {
            // All rows go to the contacts provider in one applyBatch call.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            if (showResult) {
                Toast.makeText(context, context.getString(R.string.contact_added, displayName), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showResult) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One data row of the raw contact inserted first in the batch.
     */
    private static void addData(ArrayList<ContentProviderOperation> operations, String mimeType, ContentValues values) {
        // withValueBackReference puts the id of operation 0's result, the new raw contact, into
        // RAW_CONTACT_ID, so the order in the list matters.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValues(values)
                .build());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The host must implement MainFragmentInterface; it also gives the user GUID that
            // picks the database.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host that lacks the interface.
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // The database manager and speaker are kept; only the host references are dropped.
        mCallbackListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search field is hidden while a speaker is shown.
        mCallbackListener.setSearchVisibility(false);
        // Assumes an AppCompatActivity host; the toolbar title and Up button change only when a
        // speaker was found.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && mSpeaker != null) {
            // The exposition spinner gives way to the speaker's name, as on the speakers list.
            MainActivity.showScreenTitle(getActivity(), mFullNameTextView.getText());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null title puts back the host's normal toolbar title when the fragment goes off
        // screen.
        MainActivity.showScreenTitle(getActivity(), null);
    }
}
