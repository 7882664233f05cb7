/*
 * Feeds a RecyclerView with programme item cards and filters them by day, hall and search text.
 * The constructor keeps the full list and builds the shown list at once. Each setter stores its
 * value and calls applyFilters. applyFilters rebuilds mFilteredProgramItems, refreshes the whole
 * list and tells the listener whether anything is left. onBindViewHolder fills a card from the
 * shown item at that position. The static getSpeakerView builds a single speaker row that other
 * screens can reuse.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows programme items filtered by the selected day, the selected hall and a search string;
 * mFilteredProgramItems is what is displayed and indexed by position.
 */
public class ExpoProgramItemAdapter extends RecyclerView.Adapter<ExpoProgramItemViewHolder> {

    private final Context mContext;
    /**
     * The full list is held by reference, so a caller that changes it must call applyFilters
     * before the shown list reflects the change.
     */
    private final ArrayList<ExpoProgramItem> mExpoProgramItems;
    private final ArrayList<ExpoProgramItem> mFilteredProgramItems = new ArrayList<>();
    private final ExpoProgramItemViewHolder.ExpoProgramItemListener mListener;
    /**
     * The day is shown in every cell, as in the favourites, which have no day tabs.
     */
    private final boolean mShowDate;
    /**
     * The hall tabs filter the items only when the exposition shows its hall menu.
     */
    private final boolean mFilterByHall;
    /**
     * This prefix is put in front of speaker image paths that are not absolute http or https URLs.
     */
    private final String mApiHost;
    private String mSearchString;
    /**
     * -1 means no day is selected: every day passes the filter and each cell shows its date.
     */
    private long mSelectedDayTimestamp = -1;
    /**
     * Null or empty means no hall filter.
     */
    private String mSelectedHallName;

    public ExpoProgramItemAdapter(Context context, ArrayList<ExpoProgramItem> expoProgramItems,
                                  ExpoProgramItemViewHolder.ExpoProgramItemListener listener,
                                  boolean showDate, boolean filterByHall) {
        mContext = context;
        mExpoProgramItems = expoProgramItems;
        mListener = listener;
        mShowDate = showDate;
        mFilterByHall = filterByHall;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        // applyFilters already calls mListener.onReloadResult here, so the listener must be ready
        // to take a result while the adapter is still being built.
        applyFilters();
    }

    /**
     * The live list is returned, not a copy.
     */
    public ArrayList<ExpoProgramItem> getExpoProgramItems() {
        return mExpoProgramItems;
    }

    public ArrayList<ExpoProgramItem> getFilteredProgramItems() {
        return mFilteredProgramItems;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
        applyFilters();
    }

    /**
     * The start of the day (DranomexHelper.getStartOfDay) whose items are shown.
     */
    public void setSelectedDayTimestamp(long selectedDayTimestamp) {
        mSelectedDayTimestamp = selectedDayTimestamp;
        applyFilters();
    }

    /**
     * The raw localized hall name, as the hall tab carries it.
     */
    public void setSelectedHallName(String selectedHallName) {
        mSelectedHallName = selectedHallName;
        applyFilters();
    }

    /**
     * Rebuilds the shown list from all items. An item with no hall is shown under every hall.
     */
    public void applyFilters() {
        mFilteredProgramItems.clear();
        for (ExpoProgramItem item : mExpoProgramItems) {
            // The start of the item's day is compared with the selected day start. For example, an
            // item at 14:00 passes exactly when its midnight equals the selected timestamp.
            if (mSelectedDayTimestamp >= 0
                    && DranomexHelper.getStartOfDay(item.getLocalDateStart()).getTime() != mSelectedDayTimestamp) {
                continue;
            }
            // Items are dropped only when hall filtering is on, a hall is selected, the item has a
            // hall and the names differ ignoring case.
            if (mFilterByHall && !TextUtils.isEmpty(mSelectedHallName) && !TextUtils.isEmpty(item.getHallNameLocalized())
                    && !mSelectedHallName.equalsIgnoreCase(item.getHallNameLocalized())) {
                continue;
            }
            // The search is a case-insensitive substring match on the item's own search string, so
            // "expo" matches "EXPO Day".
            if (!TextUtils.isEmpty(mSearchString) && !item.getSearchString().toLowerCase().contains(mSearchString.toLowerCase())) {
                continue;
            }
            mFilteredProgramItems.add(item);
        }
        // The list is rebuilt wholesale, so positions are not stable and the whole data set is
        // reported as changed.
        notifyDataSetChanged();
        // This is reported after every rebuild, even when the result is the same as before.
        mListener.onReloadResult(mFilteredProgramItems.isEmpty());
    }

    /**
     * Items without a class name get cells of their own, which keep the layout's colours.
     */
    @Override
    public int getItemViewType(int position) {
        // Both types use the same layout. The separate type only stops a card that was coloured
        // from being reused for an item that keeps the default colours, which would never get its
        // colours reset.
        return mFilteredProgramItems.get(position).getClassName() == null ? 1 : 0;
    }

    @Override
    public ExpoProgramItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here, because both types share one layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_expo_program_item, parent, false);
        return new ExpoProgramItemViewHolder(itemView, mListener);
    }

    @Override
    public void onBindViewHolder(final ExpoProgramItemViewHolder holder, int position) {
        // A failure part way through is only logged, so the cell keeps whatever was bound before
        // that step.
        try {
            ExpoProgramItem item = mFilteredProgramItems.get(position);
            String language = AuxManager.getInstance(mContext).getDesiredLanguage();

            // Times are shown in Moscow time, as on the details screen.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            holder.mDateTextView.setText(dateFormat.format(item.getLocalDateStart()));
            // The date is shown when the adapter was built with showDate or when no day is
            // selected.
            holder.mDateTextView.setVisibility(mShowDate || mSelectedDayTimestamp < 0 ? View.VISIBLE : View.GONE);
            // If start and end differ, a range such as "10:00 — 11:30" is shown. Otherwise only
            // the start time appears.
            if (item.getDateStart() != item.getDateEnd()) {
                holder.mDurationTextView.setText(String.format(Locale.US, "%s \u2014 %s",
                        timeFormat.format(item.getLocalDateStart()), timeFormat.format(item.getLocalDateEnd())));
            } else {
                holder.mDurationTextView.setText(timeFormat.format(item.getLocalDateStart()));
            }

            setTextOrHide(holder.mHallNameTextView, item.getHallNameStrippedLocalized());
            setTextOrHide(holder.mPrenameTextView, item.getPrenameLocalized());
            holder.mNameTextView.setText(Html.fromHtml(item.getNameLocalized()));
            String labels = item.getLabels();
            // A labels value that is just a comma, with or without spaces, counts as empty and
            // hides the labels view.
            setTextOrHide(holder.mLabelsTextView, labels != null && labels.trim().equals(",") ? null : labels);

            // The broadcast button appears only for items that have a link.
            holder.mBroadcastImageButton.setVisibility(TextUtils.isEmpty(item.getLink()) ? View.GONE : View.VISIBLE);

            // The listener is cleared first, so restoring the state does not count as a toggle.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            // The favourite state is checked against the item's own exposition id.
            holder.mCheckBox.setChecked(item.isFavorite(item.getExpositionId()));
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the box is toggled, not at bind time, because the
                    // holder may have moved since then.
                    mListener.onCheckedChange(holder.getAdapterPosition(), isChecked);
                }
            });

            // The colours come last: an item without a class name throws in getTextColor and
            // keeps the default ones.
            holder.mSpeakersLinearLayout.removeAllViews();
            int textColor = item.getTextColor();
            for (Speaker speaker : item.getSpeakers()) {
                holder.mSpeakersLinearLayout.addView(getSpeakerView(mContext, mApiHost, language, speaker, textColor));
            }
            holder.mCardView.setCardBackgroundColor(item.getBackgroundColor());
            holder.mCheckBox.setButtonDrawable(item.getCheckBoxDrawableId());
            for (TextView textView : new TextView[]{holder.mDateTextView, holder.mDurationTextView, holder.mHallNameTextView,
                    holder.mPrenameTextView, holder.mNameTextView, holder.mLabelsTextView}) {
                textView.setTextColor(textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setTextOrHide(TextView textView, String html) {
        // Null or empty text hides the view, so a recycled cell never shows an older item's text.
        if (TextUtils.isEmpty(html)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(Html.fromHtml(html));
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredProgramItems.size();
    }

    /**
     * A row with the speaker's photo, name and description; a tap opens the speaker's details when
     * the context is MainActivity.
     */
    public static View getSpeakerView(final Context context, String baseUrl, String language, final Speaker speaker, int textColor) {
        // The row is inflated without a parent, and the caller adds it to its own layout.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_cell_speaker_single, null, false);
        SpeakerViewHolder holder = new SpeakerViewHolder(view, new SpeakerViewHolder.SpeakerListener() {
            @Override
            public void onSpeakerClick(int position) {
                // Outside MainActivity, tapping a speaker does nothing.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).showSpeakerDetailsFragment(speaker.getId());
                }
            }
        });

        String image = speaker.getImage();
        // An empty image loads the placeholder, and an http or https URL in any letter case is
        // loaded as it is. Any other value is treated as a path and appended to baseUrl.
        if (TextUtils.isEmpty(image)) {
            Glide.with(context).load(R.drawable.no_image).circleCrop().into(holder.mAvatarImageView);
        } else if (image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")) {
            Glide.with(context).load(image).circleCrop().into(holder.mAvatarImageView);
        } else {
            Glide.with(context).load(baseUrl + image).circleCrop().into(holder.mAvatarImageView);
        }

        holder.mFullNameTextView.setText(speaker.getLocalizedName(language));
        holder.mFullNameTextView.setTextColor(textColor);
        // The description is parsed as HTML and then flattened to plain text, so its markup is
        // dropped.
        holder.mPostTextView.setText(Html.fromHtml(speaker.getLocalizedDescription(language)).toString());
        holder.mPostTextView.setTextColor(textColor);
        // The company name is always hidden in these rows.
        holder.mCompanyNameTextView.setVisibility(View.GONE);
        return view;
    }
}
