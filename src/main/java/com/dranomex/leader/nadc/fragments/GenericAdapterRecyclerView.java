/*
 * Binds survey answer options into RecyclerView cells, with a different binding routine for each
 * answer type. onBindViewHolder maps getItemViewType through QuestionType.fromTypeId and sends the
 * cell to one bindViewHolder* method. Check and select cells are styled here. Rating, text, date,
 * time and date-time binding comes from subclasses, and memo, integer, double and currency reuse
 * the text binder. Subclasses also supply the item strings, the selection state and the
 * SurveyQuestion. mSpannable and mFirstLineBreak are scratch fields that each check or select bind
 * overwrites.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

public abstract class GenericAdapterRecyclerView extends RecyclerView.Adapter<AnswerViewHolder>
{
    protected Context mContext;
    /**
     * Read only in bindViewHolderSelect, where it selects the 22dp text size once more than 4
     * items are shown.
     */
    protected boolean mIsKeyboardRequired;

    /**
     * Index just past the first newline of the item text being bound, or 0 when the text has none;
     * it only holds meaning during the bind that set it.
     */
    protected int mFirstLineBreak;
    protected Spannable mSpannable;

    public GenericAdapterRecyclerView (Context context, boolean isKeyboardRequired)
    {
        mContext = context;
        mIsKeyboardRequired = isKeyboardRequired;
    }

    /**
     * Gives bindViewHolderSelect the stored free-text answer for the [Other] cell.
     */
    protected abstract SurveyQuestion getSurveyQuestion ();
    protected abstract String getItem (int position);
    protected abstract String getItemRu (int position);
    protected abstract String getItemEn (int position);

    /**
     * Decides between the plain and the checked background drawable in the check and select
     * binders.
     */
    protected abstract boolean isItemSelected (int position);





    /**
     * Prefers the Russian text and falls back to English, treating null or the literal "null" in
     * any letter case as missing; for example ru "NULL" and en "Hall A" yield "Hall A", and it
     * yields "" when both are missing.
     */
    protected String getLocalizedItemString (int position)
    {
        String itemRu = getItemRu(position), itemEn = getItemEn(position);

        if (itemRu != null && !itemRu.equalsIgnoreCase("null"))
            return itemRu;

        if (itemEn != null && !itemEn.equalsIgnoreCase("null"))
            return itemEn;

        return "";
    }




    /**
     * Shows the first line of the item at normal style and the rest smaller, italic and
     * translucent, then picks the check background by selection state.
     */
    protected void bindViewHolderCheck (AnswerViewHolder holder, int position)
    {
        mSpannable = new SpannableString(getItem(position));
        // For "Yes\nmore" indexOf gives 3, so the spans start at 4 and leave "Yes" and the newline
        // unstyled; with no newline, -1 + 1 gives 0 and no span is set.
        mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
        if (mFirstLineBreak > 0)
        {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour is an ARGB int, so this span sets both colour and transparency for the
            // lines after the first.
            mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mTextView.setText(mSpannable);

        if (!isItemSelected(position))
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check));
        else
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check_checked));
    }

    protected abstract void bindViewHolderRating (AnswerViewHolder holder, int position);

    protected abstract void bindViewHolderText (AnswerViewHolder holder, int position);

    /**
     * Memo answers share the text binder, so a subclass override of bindViewHolderText changes
     * both.
     */
    protected void bindViewHolderMemo (AnswerViewHolder holder, int position)
    {
        bindViewHolderText(holder, position);
    }

    /**
     * Search-select cells get the same sizing, [Other] handling and backgrounds as select cells.
     */
    protected void bindViewHolderSelectSearch (AnswerViewHolder holder, int position)
    {
        bindViewHolderSelect(holder, position);
    }

    /**
     * Sets the text size first and then binds the content, so the [Other] branch can shrink
     * whatever size the first step chose.
     */
    protected void bindViewHolderSelect (@NonNull final AnswerViewHolder holder,
                                         int position)
    {
        // Text size depends on keyboard usage and on the number of answers shown
        if (mIsKeyboardRequired && holder.mTextView != null
            && getItemCount() > 4)
        {
            // This size applies only when a keyboard is needed, the text view exists and there are
            // 5 or more items; with 4 or fewer the branch below decides.
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            if (holder.mEditText != null)
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            if (holder.mQuestionTextView != null)
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
        else
        {
            // Without the keyboard case: 15 or more items give 21dp, 13 or 14 give 25dp, and 12 or
            // fewer give 28dp; for example 13 items give 25dp.
            if (getItemCount() > 14)
            {
                holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                if (holder.mEditText != null)
                    holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                if (holder.mQuestionTextView != null) {
                    holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                }
            }
            else if (getItemCount() > 12)
            {
                holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                if (holder.mEditText != null)
                    holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                if (holder.mQuestionTextView != null) {
                    holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                }
            }
            else
            {
                holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                if (holder.mEditText != null)
                    holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                if (holder.mQuestionTextView != null)
                    holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            }
        }

        // getTextSize returns pixels while the size is set in dp, so it is converted back to dp
        // before 4 is subtracted; 28dp becomes 24dp on any density.
        if (QuestionType.fromTypeId(getItemViewType(position)) == QuestionType.other) {
            // With the keyboard rule's 22dp this gives 18dp, and with 25dp it gives 21dp.
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                holder.mTextView.getTextSize() / mContext.getResources().getDisplayMetrics().density - 4);

            // The [Other] cell puts a fixed label in the question view and the user's own answer
            // in the main text view.
            holder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));

            // A null or empty stored answer counts as unselected, so the plain select background
            // is used.
            final String selectedOtherAnswer = getSurveyQuestion().getSelectedOtherAnswer();
            holder.mTextView.setText(selectedOtherAnswer);

            // Assign background resource of cell and/or change its image
            if (selectedOtherAnswer != null && selectedOtherAnswer.length() > 0)
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.grid_cell_background_answer_select_checked));
            else
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.grid_cell_background_answer_select));

        }
        else
        {
            // In case [Other] type is not used
            mSpannable = new SpannableString(getItem(position));
            // Applies the same first-line styling as bindViewHolderCheck, but with the select
            // drawables for the background.
            mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
            if (mFirstLineBreak > 0)
            {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak,
                    mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.mTextView.setText(mSpannable);

            // Assign background resource of cell and/or change its image
            if (!isItemSelected(position))
            {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(
                        R.drawable.grid_cell_background_answer_select));
            }
            else
            {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(
                        R.drawable.grid_cell_background_answer_select_checked));
            }
        }
    }

    /**
     * Integer, double and currency answers all go to bindViewHolderText unless a subclass
     * overrides them one by one.
     */
    protected void bindViewHolderInteger(AnswerViewHolder holder, int position)
    {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderDouble(AnswerViewHolder holder, int position)
    {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder holder, int position)
    {
        bindViewHolderText(holder, position);
    }

    protected abstract void bindViewHolderDate(AnswerViewHolder holder, int position);

    protected abstract void bindViewHolderTime (AnswerViewHolder holder, int position);

    protected abstract void bindViewHolderDateTime(AnswerViewHolder holder, int position);



    /**
     * Each role decoded from the view type goes to its binder. A role with no case reaches default
     * and leaves the recycled holder exactly as it was last bound.
     */
    @Override
    public void onBindViewHolder (@NonNull final AnswerViewHolder holder, final int position)
    {
        final QuestionType currentRole = QuestionType.fromTypeId(getItemViewType(position));

        switch (currentRole)
        {
            case check:
                bindViewHolderCheck(holder, position);
                break;

            case rating:
                bindViewHolderRating(holder, position);
                break;

            case text:
                bindViewHolderText(holder, position);
                break;

            case memo:
                bindViewHolderMemo(holder, position);
                break;

            case select:
                bindViewHolderSelect(holder, position);
                break;

            case selectSearch:
                bindViewHolderSelectSearch(holder, position);
                break;

            case integer:
                bindViewHolderInteger(holder, position);
                break;

            case _double:
                bindViewHolderDouble(holder, position);
                break;

            case currency:
                bindViewHolderCurrency(holder, position);
                break;

            case date:
                bindViewHolderDate(holder, position);
                break;

            case time:
                bindViewHolderTime(holder, position);
                break;

            case datetime:
                bindViewHolderDateTime(holder, position);
                break;

            // Multi-choice cells use the select binder, so their checked look also comes from
            // isItemSelected.
            case multi:
                bindViewHolderSelect(holder, position);
                break;

            case other: // [Other] type is bound like "select"
                bindViewHolderSelect(holder, position);
                break;

            default:
                break;
        }
    }
}
