/*
 * Turns one meeting's list of entries (messages, images and file links) into RecyclerView cells,
 * with one extra header cell in front that shows the other party's profile. Adapter position 0 is
 * always the header, view type 3. Positions 1..n map to list index position-1, and each entry's
 * getType picks its layout. The header parses the profile's JSON message, which holds FIELDNAMES
 * and RECORDITEMS objects, into a name, company, email, phone, messenger buttons and extra
 * label/value rows. Share, add-to-contacts and export taps go out through CallbackListener; image
 * taps open ShowImageDialog, and file and messenger taps start ACTION_VIEW intents.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.ShowImageDialog;
import com.dranomex.leader.nadc.providers.CodeUserProfile;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves all four cell layouts through a single ViewHolder class. The profile, meeting
 * and callback fields are set once in the constructor and read on every bind.
 */
public class MeetExtRecyclerViewAdapter extends RecyclerView.Adapter<MeetExtRecyclerViewAdapter.ViewHolder> {

    private static final boolean SHOW_DEBUG_INFO = false;

    private Spannable mSpannable;

    /**
     * Source of the header cell's JSON. It may be null, and loadCodeUserProfile checks for that
     * before it parses anything.
     */
    private CodeUserProfile mCodeUserProfile;

    /**
     * Entries shown at adapter positions 1..n. The getter below hands out this same list instance.
     */
    private ArrayList<ManagerMeetExt> mManagerMeetExtArrayList;

    /**
     * Captured once in the constructor, so getItemCount reflects the list size at that moment, not
     * later additions or removals.
     */
    private Integer mCellsCount;

    /**
     * Unboxed when passed to loadCodeUserProfile, so it must not be null or header binding throws.
     */
    private Boolean mIsVisitorMode;

    /**
     * Used for resources, Glide and startActivity. Image taps cast it to FragmentActivity to show
     * the dialog, so it must be one for those taps to work.
     */
    private Context mContext;

    /**
     * Read only when a visitor_status_id field is turned into a status title.
     */
    private DatabaseManager mDatabaseManager;

    /**
     * Supplies the cart GUID and the two meeting ids shown in the header's debug text.
     */
    private ManagerMeet mManagerMeet;

    /**
     * Called without null checks from share, export and add-to-contacts taps, so a listener is
     * required.
     */
    private CallbackListener mCallbackListener;

    /**
     * Starts as 7 in dp units, and the constructor replaces it with pixels for RoundedCorners.
     */
    private int mCornerRadius = 7;

    public MeetExtRecyclerViewAdapter(final Boolean isVisitorMode,
                                      final CodeUserProfile codeUserProfile,
                                      final ArrayList<ManagerMeetExt> managerMeetExtArrayList,
                                      final Context context,
                                      final DatabaseManager databaseManager,
                                      final ManagerMeet managerMeet,
                                      CallbackListener callbackListener) {
        this.mIsVisitorMode = isVisitorMode;
        this.mCodeUserProfile = codeUserProfile;
        this.mManagerMeetExtArrayList = managerMeetExtArrayList;
        this.mCellsCount = managerMeetExtArrayList.size();
        this.mContext = context;
        this.mDatabaseManager = databaseManager;
        this.mManagerMeet = managerMeet;
        // applyDimension multiplies by the screen density and intValue truncates. For example, at
        // density 1.5, 7 dp gives 10.5, stored as 10 px; at density 2.0 it gives 14.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, context.getResources().getDisplayMetrics())).intValue();
        mCallbackListener = callbackListener;
    }


    /**
     * Takes a raw list index, unlike getItem, which first subtracts one for the header. Passing an
     * adapter position here would be off by one.
     */
    public ManagerMeetExt getMeetExtByPosition(final int pPosition) {
        return mManagerMeetExtArrayList.get(pPosition);
    }

    public ArrayList<ManagerMeetExt> getManagerMeetExtArrayList() {
        return mManagerMeetExtArrayList;
    }

    /**
     * Maps view types to layouts: 1 is an image cell, 2 a file link, 3 the profile header, and any
     * other value a plain message.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_img, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_file, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart_details, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_msg, parent, false);
        }
        // The same ViewHolder looks up every id, so fields whose ids are absent from the inflated
        // layout end up null.
        return new ViewHolder(view);
    }

    /**
     * Binds in order: the type-specific part, then either the header or the shared message text
     * and date. A single try wraps all of it, so an exception only gets logged and leaves the cell
     * partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            // img
            if (getItemViewType(position) == 1) {
                // getItem subtracts one, so position 1 reads list index 0.
                String imageUrl = getItem(position).getFileUrl();
                String imagePath = getItem(position).getFilePath();
                int defDrawableId;

                defDrawableId = R.drawable.no_image;

                // The placeholder's intrinsic size becomes the override size below, so Glide
                // decodes every image to the same box as the no-image picture.
                Drawable noImageDrawable = mContext.getResources().getDrawable(R.drawable.no_image);
                int height = noImageDrawable.getIntrinsicHeight();
                int width = noImageDrawable.getIntrinsicWidth();

                // Whether a file exists at this local path decides between loading from disk and
                // loading from imageUrl.
                File file = new File(imagePath);

                // Set before the branch, so the callback always gets both the local path and the
                // URL and can pick whichever works.
                holder.mShareImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbackListener.onShareImageClicked(imagePath, imageUrl);
                    }
                });

                // A local copy is preferred; the remote URL is used only when no file exists at
                // imagePath.
                if (file.exists()) {
                    File imgFile = new File(imagePath);

                    // CenterCrop runs before RoundedCorners in the MultiTransformation, so the
                    // corners are cut from the already cropped image.
                    Glide.with(mContext)
                            .load(imgFile)
                            .placeholder(defDrawableId)
                            .error(defDrawableId)
                            .override(width, height)
                            .transform(
                                    new MultiTransformation(
                                            new CenterCrop(),
                                            new RoundedCorners(mCornerRadius)
                                    )
                            )
                            .into(holder.mImageView);
                    // The dialog gets only the entry's internal id in its bundle and looks the
                    // entry up itself.
                    holder.mImageView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The entry is re-read by the bound position when the tap
                                    // happens, not when the cell is bound.
                                    bundle.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                                    ShowImageDialog popup = ShowImageDialog.newInstance(bundle);
                                    popup.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                                }
                            }
                    );
                } else {
                    // Same transformations and size as the local branch, so both sources look the
                    // same in the grid.
                    Glide.with(mContext)
                            .load(imageUrl)
                            .placeholder(defDrawableId)
                            .error(defDrawableId)
                            .override(width, height)
                            .transform(new MultiTransformation(
                                    new CenterCrop(),
                                    new RoundedCorners(mCornerRadius)
                            )).into(holder.mImageView);

                    // Same handler as the local branch; the dialog is opened by id whichever
                    // source filled the view.
                    holder.mImageView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                                    ShowImageDialog popup = ShowImageDialog.newInstance(bundle);
                                    popup.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                                }
                            }
                    );
                }
            }
            // file
            if (getItemViewType(position) == 2) {
                // The underline spans the whole text, from 0 to its length, so the entire label
                // looks like a link.
                SpannableString content = new SpannableString(getItem(position).getMsg());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.mTextView.setText(content);

                holder.mTextView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String fileUrl = getItem(position).getFileUrl();

                                    // ACTION_VIEW with the entry's URL leaves the choice of app to
                                    // the system.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(fileUrl));
                                    // With no app able to handle the URL, startActivity throws; that
                                    // happens in a click handler, outside the try of onBindViewHolder,
                                    // so it is caught here.
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }
            // Every non-header type, images and files included, goes to the else branch, so the
            // message text and relative date are set after the type-specific binding above.
            if (getItemViewType(position) == 3) {
                bindViewHolderInfo(holder);
            } else {
                String msg = getItem(position).getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    // Html.fromHtml treats raw newlines as whitespace, so each one becomes a break
                    // tag. For example, "a\nb" becomes "a<br/>b" and shows on two lines.
                    msg = msg.replaceAll("\n", "<br/>");
                }
                holder.mTextView.setText(Html.fromHtml(msg));

                // getDateCheck is passed as epoch milliseconds. Minute resolution with a three-day
                // transition shows recent times as relative text plus the time of day, and older
                // times as an absolute date.
                CharSequence meetDate = DateUtils.getRelativeDateTimeString(mContext, getItem(position).getDateCheck(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0);
                holder.mMeetExtTextView.setText(meetDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name and company are cleared first, so text from a recycled holder can't remain when
     * loadCodeUserProfile returns early.
     */
    private void bindViewHolderInfo(@NonNull ViewHolder holder) {
        holder.mVisitorNameTextView.setText(null);
        holder.mCompanyTextView.setText(null);

        // holder.mLinearLayout is the container that receives the extra field rows and the
        // non-exhibitor notice.
        loadCodeUserProfile(
                holder,
                holder.mLinearLayout,
                mIsVisitorMode
        );

        try {
            // Joins the cart GUID with the meeting's server id and internal id separated by a
            // slash, for example ids 15 and 3 give "15/3". Any exception, such as a missing
            // meeting, puts its message into the same view instead.
            String guid = "Код: " + mManagerMeet.getCartGuid();
            String meetId = "ID встречи: " + String.valueOf(mManagerMeet.getId()) + "/" + String.valueOf(mManagerMeet.getInternalId());
            holder.mDebugTextView.setText(guid + "\n" + meetId);
        } catch (Exception e) {
            holder.mDebugTextView.setText(e.getMessage());
        }
    }

    /**
     * Adds one for the header, so an empty list still yields a single header cell.
     */
    @Override
    public int getItemCount() {
        return mCellsCount + 1;
    }

    /**
     * Converts an adapter position to a list index. Position 0 would ask for index -1 and throw,
     * so call it only for positions of 1 and above.
     */
    public ManagerMeetExt getItem(int pPosition) {
        return mManagerMeetExtArrayList.get(pPosition - 1);
    }

    /**
     * Position 0 is forced to the header type. Any other position uses its entry's getType
     * narrowed to int, and values other than 1, 2 or 3 fall to the message layout in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 3;
        } else {
            return (int) mManagerMeetExtArrayList.get(position - 1).getType();
        }
    }

    /**
     * Chooses one of four header states. Outside visitor mode with no profile message, it shows
     * the empty stub. In visitor mode, a profile that is neither an exhibitor nor of unknown
     * status gets a single notice row, and a missing profile gets its detail views hidden.
     * Otherwise it parses the JSON and fills the detail views.
     */
    private void loadCodeUserProfile(ViewHolder pViewHolder, final LinearLayout pLinearLayout, boolean isVisitorMode) {
        // 8 dp in pixels, used as the bottom padding of each value row.
        final int padding8dp = Float.valueOf(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        mContext.getResources().getDisplayMetrics()
                )
        ).intValue();
        final int heightButton = Float.valueOf(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        46,
                        mContext.getResources().getDisplayMetrics()
                )
        ).intValue();

        try {
            if (!isVisitorMode &&
                    (mCodeUserProfile == null ||
                            mCodeUserProfile.getMessage() == null)
            ) {
                // Passing false shows the empty placeholder and hides all detail views.
                setStubHidden(pViewHolder, false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Declared outside the try, so the JSONException handler can read the record and the field
        // loop can use the keys iterator.
        JSONObject jsonObjectFieldNames = null;
        JSONObject jsonObjectCodeUserProfile = null;
        Iterator<String> keysCode = null;

        try {
            if (isVisitorMode) {
                // A known profile that is not an exhibitor gets only the notice row. Every contact
                // view is hidden and the method returns before any JSON is parsed.
                if (mCodeUserProfile != null &&
                        !mCodeUserProfile.isExhibitor() &&
                        !mCodeUserProfile.isUnknownStatus()
                ) {
                    setStubHidden(pViewHolder, true);
                    pLinearLayout.setVisibility(View.VISIBLE);
                    pLinearLayout.removeAllViews();
                    // The notice row uses getFieldTextView, so it has an icon at its start and
                    // white link color.
                    pLinearLayout.addView(getFieldTextView(
                            mContext.getResources().getDrawable(R.drawable.ic_account_question_white_24dp),
                            mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor)));
                    pViewHolder.mPhoneContainer.setVisibility(View.GONE);
                    pViewHolder.mEmailContainer.setVisibility(View.GONE);
                    pViewHolder.mAvatarImageView.setVisibility(View.GONE);
                    pViewHolder.mVisitorNameTextView.setVisibility(View.GONE);
                    pViewHolder.mCompanyTextView.setVisibility(View.GONE);
                    pViewHolder.mExportContactButton.setVisibility(View.GONE);
                    pViewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
                    return;
                }
                // A missing profile in visitor mode hides the detail views but leaves the empty
                // placeholder's visibility as it was.
                if (mCodeUserProfile == null ||
                        mCodeUserProfile.getMessage() == null
                ) {
                    pViewHolder.mAvatarImageView.setVisibility(View.GONE);
                    pViewHolder.mPhoneContainer.setVisibility(View.GONE);
                    pViewHolder.mEmailContainer.setVisibility(View.GONE);
                    pViewHolder.mVisitorNameTextView.setVisibility(View.GONE);
                    pViewHolder.mCompanyTextView.setVisibility(View.GONE);
                    pViewHolder.mExportContactButton.setVisibility(View.GONE);
                    pViewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
                    return;
                }
            }

            // Both earlier checks have returned if the profile or its message is null, so the
            // parse below always has a non-null message.
            setStubHidden(pViewHolder, true);
            pLinearLayout.setVisibility(View.VISIBLE);
            pLinearLayout.removeAllViews();
            // The message must contain FIELDNAMES and RECORDITEMS objects. getJSONObject throws if
            // either is missing, and the outer catch then only logs, with the stub already hidden
            // and the layout cleared.
            JSONObject jsonObject = new JSONObject(mCodeUserProfile.getMessage());
            jsonObjectFieldNames = jsonObject.getJSONObject("FIELDNAMES");
            jsonObjectCodeUserProfile = jsonObject.getJSONObject("RECORDITEMS");
            // FIELDNAMES maps each record key to the label shown for it. The keys of RECORDITEMS
            // drive the field loop further down.
            keysCode = jsonObject.getJSONObject("RECORDITEMS").keys();

            // The avatar is always the rounded no-image drawable here, and the add-to-contacts tap
            // later reads this picture.
            Glide.with(mContext)
                    .load(mContext.getResources().getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                    .into(pViewHolder.mAvatarImageView);

            Glide.with(mContext)
                    .load(mContext.getResources().getDrawable(R.drawable.ic_dgw_01))
                    .transform(new RoundedCorners(mCornerRadius))
                    .into(pViewHolder.mWhatsAppImageButton);

            Glide.with(mContext)
                    .load(mContext.getResources().getDrawable(R.drawable.ic_tlogo_s))
                    .transform(new RoundedCorners(mCornerRadius))
                    .into(pViewHolder.mTelegramImageButton);

            // The export button passes no data; the listener is expected to work from its own
            // meeting state.
            pViewHolder.mExportContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbackListener.onExportMeetPdfClicked();
                }
            });

            //add to addr book
            try {
                // Every field defaults to an empty string, so keys missing from the record produce
                // empty values rather than nulls.
                String firstname = "";
                String secondname = "";
                String lastname = "";
                String mobilePhone = "";
                String email = "";
                String company = "";
                String post = "";
                String phone = "";

                String fullName = "";
                if (jsonObjectCodeUserProfile.has("firstname")) {
                    firstname = jsonObjectCodeUserProfile.getString("firstname");
                }
                if (jsonObjectCodeUserProfile.has("secondname")) {
                    secondname = jsonObjectCodeUserProfile.getString("secondname");
                }
                if (jsonObjectCodeUserProfile.has("lastname")) {
                    lastname = jsonObjectCodeUserProfile.getString("lastname");
                }

                if (jsonObjectCodeUserProfile.has("mobilephone")) {
                    mobilePhone = jsonObjectCodeUserProfile.getString("mobilephone");
                }

                if (jsonObjectCodeUserProfile.has("email")) {
                    email = jsonObjectCodeUserProfile.getString("email");
                }

                if (jsonObjectCodeUserProfile.has("company")) {
                    company = jsonObjectCodeUserProfile.getString("company");
                }
                if (jsonObjectCodeUserProfile.has("post")) {
                    post = jsonObjectCodeUserProfile.getString("post");
                }

                if (jsonObjectCodeUserProfile.has("phone")) {
                    phone = jsonObjectCodeUserProfile.getString("phone");
                }

                // Joins the three name parts and collapses runs of spaces. For example, "Ann", ""
                // and "Lee" become "Ann  Lee" and then "Ann Lee"; an empty first name leaves a
                // leading space, as in " B C".
                fullName = String.format(Locale.US, "%s %s %s", firstname, secondname, lastname)
                        .replaceAll(" +", " ");
                pViewHolder.mVisitorNameTextView.setText(fullName);


                String whatsAppText = mobilePhone;
                if (TextUtils.isEmpty(mobilePhone)) {
                    whatsAppText = "";
                }

                // Removes spaces, parentheses, commas, dots, tabs and line breaks, but keeps
                // hyphens. A leading plus then causes every plus to be removed. For example, "+1
                // (555) 010.2000" becomes "+15550102000" and then "15550102000".
                whatsAppText = whatsAppText.replaceAll("[ (),.\n\r\t]", "");
                if (whatsAppText.indexOf("+") == 0) {
                    whatsAppText = whatsAppText.replaceAll("\\+", "");
                }

                final String finalWhatsAppText = whatsAppText;
                pViewHolder.mWhatsAppImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cleaned number goes into the phone parameter of the WhatsApp send
                        // URL; a failing startActivity is only logged.
                        String uriText = String.format(Locale.US, "https://api.whatsapp.com/send?phone=%s", finalWhatsAppText);

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
                            mContext.startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The button is shown only when some text is left after cleanup, so an absent
                // mobilephone hides it.
                if (!TextUtils.isEmpty(whatsAppText)) {
                    pViewHolder.mWhatsAppImageButton.setVisibility(View.VISIBLE);
                } else {
                    pViewHolder.mWhatsAppImageButton.setVisibility(View.GONE);
                }


                String telegramText = mobilePhone;
                if (TextUtils.isEmpty(mobilePhone)) {
                    telegramText = "";
                }

                // Same cleanup as for WhatsApp. Text made only of digits and plus signs gets a
                // leading plus if it lacks one, so "1 555 0102" becomes "+15550102". Anything
                // else, such as a username, is left unchanged.
                telegramText = telegramText.replaceAll("[ (),.\n\r\t]", "");
                if (telegramText.matches("[0-9+]+")) {
                    if (telegramText.indexOf("+") != 0) {
                        telegramText = "+" + telegramText;
                    }
                }

                final String finalTelegramText = telegramText;
                pViewHolder.mTelegramImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cleaned text becomes the path of a t.me link, whether it is a
                        // plus-prefixed number or a name.
                        String uriText = String.format(Locale.US, "https://t.me/%s", finalTelegramText);

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
                            mContext.startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (!TextUtils.isEmpty(telegramText)) {
                    pViewHolder.mTelegramImageButton.setVisibility(View.VISIBLE);
                } else {
                    pViewHolder.mTelegramImageButton.setVisibility(View.GONE);
                }

                // Copies into final locals because the click handler below is an anonymous class
                // and can capture only effectively final values.
                final String fullName2 = fullName;
                final String finalMobilePhone = mobilePhone;
                final String finalEmail = email;
                final String finalCompany = company;
                final String finalPost = post;
                final String finalPhone = phone;
                pViewHolder.mAddToContactsImageButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String fullName = fullName2;

                                // The bitmap comes from the avatar view's drawing cache at tap
                                // time, not from the profile data.
                                pViewHolder.mAvatarImageView.buildDrawingCache();
                                Bitmap bm = pViewHolder.mAvatarImageView.getDrawingCache();

                                // addNew, overwriteMails and overwritePhone are all passed as
                                // true, matching the interface's flag order.
                                mCallbackListener.onAddToAddrBookClicked(
                                        fullName,
                                        finalMobilePhone,
                                        finalEmail, finalCompany,
                                        finalPost,
                                        finalPhone,
                                        bm, true, true, true);
                            }
                        }
                );
            } catch (JSONException e) {
                // The JSON parse fell part-way, so the name falls back to the record's FIO value
                // or is cleared. A failure here returns before the field loop.
                try {
                    e.printStackTrace();
                    if (jsonObjectCodeUserProfile.has("FIO")) {
                        pViewHolder.mVisitorNameTextView.setText(jsonObjectCodeUserProfile.getString("FIO"));
                    } else {
                        pViewHolder.mVisitorNameTextView.setText(null);
                    }
                } catch (Exception eba) {
                    eba.printStackTrace();
                    return;
                }
            }

            // emptyArray stays true until some field is actually displayed. isEmail and isPhone
            // record whether those fields had values.
            boolean emptyArray = true;
            boolean isEmail = false;
            boolean isPhone = false;

            while (keysCode.hasNext()) {
                String key = keysCode.next();
                // Name parts are skipped because they already appear in the name view. The
                // comparison ignores case.
                if (key.equalsIgnoreCase("lastname") ||
                        key.equalsIgnoreCase("firstname") ||
                        key.equalsIgnoreCase("secondname") ||
                        key.equalsIgnoreCase("FIO")
                ) {
                    continue;
                }

                // Only keys that have a label in FIELDNAMES are shown; record keys without one are
                // ignored.
                if (jsonObjectFieldNames.has(key)) {
                    String name = jsonObjectFieldNames.getString(key);
                    String value = jsonObjectCodeUserProfile.getString(key);
                    // Empty values and a lone "-" count as unfilled and are skipped entirely.
                    if (value != null && value.length() != 0 && !value.equals("-")) {
                        // The numeric status id is replaced by the directory title in the app's
                        // chosen language. If the lookup fails, the label has already changed to
                        // the status string while the raw id stays as the value.
                        if (key.equalsIgnoreCase("visitor_status_id")) {
                            try {
                                name = mContext.getResources().getString(R.string.status);
                                value = new DirectoryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage())
                                        .select(Long.valueOf(value))
                                        .getTitle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Fields labelled KeyPass are skipped before emptyArray is cleared, so on
                        // their own they never make the header visible.
                        if (name.equalsIgnoreCase("KeyPass")) {
                            continue;
                        }
                        emptyArray = false;
                        if (key.equalsIgnoreCase("FIO")) {
                            // the full name is shown in its own view
                        } else if (key.equalsIgnoreCase("company")) {
                            // Company goes into its dedicated view instead of a generated row.
                            pViewHolder.mCompanyTextView.setText(value);
                        } else if (key.equalsIgnoreCase("email")) {
                            // Shows the email container and linkifies addresses, so tapping one
                            // starts a mail app.
                            isEmail = true;
                            pViewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                            pViewHolder.mEmailTextView.setText(value);
                            if (!TextUtils.isEmpty(value)) {
                                Linkify.addLinks(pViewHolder.mEmailTextView, Linkify.EMAIL_ADDRESSES);
                            }
                        } else if (key.equalsIgnoreCase("mobilephone")) {
                            // LinkMovementMethod makes the links tappable. After the general
                            // Linkify pass, the whole-text pattern goes through the phone match
                            // and transform filters and becomes a tel: link.
                            isPhone = true;
                            pViewHolder.mMobilePhoneTextView.setVisibility(View.VISIBLE);
                            pViewHolder.mMobilePhoneTextView.setText(value);
                            pViewHolder.mMobilePhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            Pattern p1 = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                            if (!TextUtils.isEmpty(value)) {
                                Linkify.addLinks(pViewHolder.mMobilePhoneTextView, Linkify.ALL);
                                Linkify.addLinks(pViewHolder.mMobilePhoneTextView, p1, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                            }
                        } else {
                            // Every other field becomes a grey 16sp label row and a black 16sp
                            // value row with 8 dp below it, added to the container in key order.
                            TextView tw = new TextView(mContext);
                            tw.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            tw.setText(name);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tw.setLayoutParams(params);
                            tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tw.setTextColor(mContext.getResources().getColor(R.color.lightGrayColor));

                            TextView tw1 = new TextView(mContext);
                            tw1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tw1.setLayoutParams(params);
                            tw1.setText(value);
                            tw1.setTextColor(Color.parseColor("#000000"));
                            tw1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            if (!TextUtils.isEmpty(value)) {
                                Linkify.addLinks(tw1, Linkify.ALL);
                            }
                            tw1.setPadding(0, 0, 0, padding8dp);

                            pLinearLayout.addView(tw);
                            pLinearLayout.addView(tw1);
                        }
                    }
                }
            }

            // With no email value, the view shows the not-filled-in string in the field color.
            if (isEmail) {
                pViewHolder.mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                pViewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                pViewHolder.mEmailTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                pViewHolder.mEmailTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }

            // With no mobile phone value, the view shows the not-filled-in string in the field
            // color.
            if (isPhone) {
                pViewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
            } else {
                pViewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
                pViewHolder.mMobilePhoneTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                pViewHolder.mMobilePhoneTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }

            // If nothing was displayed, the whole header collapses to zero height and GONE.
            // Otherwise its height is set back to WRAP_CONTENT, because layout params stay with
            // the reused view.
            if (emptyArray) {
                pViewHolder.mLinearLayout.removeAllViews();
                pViewHolder.itemView.setVisibility(View.GONE);
                ((RecyclerView.LayoutParams) pViewHolder.itemView.getLayoutParams()).height = 0;
            } else {
                pViewHolder.itemView.setVisibility(View.VISIBLE);
                ((RecyclerView.LayoutParams) pViewHolder.itemView.getLayoutParams()).height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pHidden set to true means the empty placeholder is hidden and the name, company, email,
     * phone, export and add-to-contacts views are shown. false means the reverse.
     */
    private void setStubHidden(@NonNull ViewHolder pViewHolder, final boolean pHidden) {
        pViewHolder.mVisitorNameTextView.setVisibility(pHidden ? View.VISIBLE : View.GONE);
        pViewHolder.mCompanyTextView.setVisibility(pHidden ? View.VISIBLE : View.GONE);
        pViewHolder.mEmptyLinearLayout.setVisibility(pHidden ? View.GONE : View.VISIBLE);
        pViewHolder.mEmailContainer.setVisibility(pHidden ? View.VISIBLE : View.GONE);
        pViewHolder.mPhoneContainer.setVisibility(pHidden ? View.VISIBLE : View.GONE);
        pViewHolder.mExportContactButton.setVisibility(pHidden ? View.VISIBLE : View.GONE);
        pViewHolder.mAddToContactsImageButton.setVisibility(pHidden ? View.VISIBLE : View.GONE);
    }

    /**
     * Overload that uses the adapter's own context.
     */
    private TextView getFieldTextView(Drawable pDrawable, String pString) {
        return getFieldTextView(mContext, pDrawable, pString);
    }

    /**
     * Builds one icon row: the drawable at the start with an 8 dp gap, 18sp vertically centred
     * text, white link color and 8 dp bottom padding. It is static, so it needs only the context
     * passed in.
     */
    private static TextView getFieldTextView(Context pContext, Drawable pDrawable, String pString) {
        final int padding8dp = Float.valueOf(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        pContext.getResources().getDisplayMetrics()
                )
        ).intValue();

        int color = pContext.getResources().getColor(R.color.color_white);

        TextView textView = new TextView(pContext);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setCompoundDrawablesWithIntrinsicBounds(pDrawable, null, null, null);
        textView.setCompoundDrawablePadding(padding8dp);
        textView.setLinkTextColor(color);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setPadding(0, 0, 0, padding8dp);
        textView.setText(pString);

        return textView;
    }

    /**
     * Holds references for all four layouts at once. Each lookup returns null when its id is
     * absent from the inflated layout, so only the fields of the bound type are usable.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mMeetExtTextView;
        public ImageView mImageView;

        public TextView mDebugTextView;

        public TextView mVisitorNameTextView;
        public TextView mCompanyTextView;
        public TextView mEmailTextView;
        public TextView mMobilePhoneTextView;
        public TextView mPhoneTextView;

        public LinearLayout mLinearLayout;
        public LinearLayout mEmptyLinearLayout;

        public CardView mEmailContainer;
        public CardView mPhoneContainer;

        public ImageView mAvatarImageView;

        public ImageButton mAddToContactsImageButton;

        public ImageButton mExportContactButton;

        public ImageButton mShareImageButton;

        public ImageButton mWhatsAppImageButton;
        public ImageButton mTelegramImageButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // In message and file cells this view carries the entry text.
            mTextView = (TextView) itemView.findViewById(R.id.email_text_view);
            mMeetExtTextView = (TextView) itemView.findViewById(R.id.meetExtDate);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);

            mDebugTextView = (TextView) itemView.findViewById(R.id.debugTextView);

            mWhatsAppImageButton = (ImageButton) itemView.findViewById(R.id.whatsappImageButton);
            mTelegramImageButton = (ImageButton) itemView.findViewById(R.id.telegramImageButton);

            mVisitorNameTextView = (TextView) itemView.findViewById(R.id.visitorNameTextView);
            mCompanyTextView = (TextView) itemView.findViewById(R.id.companyTextView);
            mEmailTextView = (TextView) itemView.findViewById(R.id.emailTextView);
            mMobilePhoneTextView = (TextView) itemView.findViewById(R.id.mobilePhoneTextView);
            mPhoneTextView = (TextView) itemView.findViewById(R.id.phoneTextView);

            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            mEmptyLinearLayout = (LinearLayout) itemView.findViewById(R.id.emptyLinearLayout);

            mEmailContainer = (CardView) itemView.findViewById(R.id.emailLinearLayout);
            mPhoneContainer = (CardView) itemView.findViewById(R.id.mobilePhoneLinearLayout);

            mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);

            mAddToContactsImageButton = (ImageButton) itemView.findViewById(R.id.addToContactsImageButton);

            mExportContactButton = (ImageButton) itemView.findViewById(R.id.exportContactButton);

            mShareImageButton = (ImageButton) itemView.findViewById(R.id.shareImageButton);
        }
    }

    /**
     * Callbacks for actions triggered from the adapter's cells.
     */
    public interface CallbackListener {

        /**
         * callback for Contact Insert action
         *
         * @param name           - new/old Contact name
         * @param number         - number
         * @param mailsText      - mails
         * @param company        - company
         * @param post           - work pos
         * @param phone          - work phone
         * @param bitmap         - photo
         * @param addNew         - contact not exist yet
         * @param overwriteMails - overwrite mails
         * @param overwritePhone - overwrite phone numbers
         */
        void onAddToAddrBookClicked(final String name,
                                    final String number,
                                    final String mailsText,
                                    final String company,
                                    final String post,
                                    final String phone,
                                    final Bitmap bitmap,
                                    final boolean addNew,
                                    final boolean overwriteMails,
                                    final boolean overwritePhone);

        /**
         * callback for share image action
         *
         * @param imagePath local image path
         * @param fileUrl image url
         */
        void onShareImageClicked(final String imagePath, final String fileUrl);

        /**
         * callback for export contact action
         */
        void onExportMeetPdfClicked();
    }
}
