/*
 * Draws one answer cell per value of a choice question, plus an optional "Other" cell, or a single
 * input cell for text, number, rating, date and time questions, and writes every change straight
 * into the question's selected answers. Cell kinds come from getAnswerType and getItemViewType,
 * and onCreateViewHolder inflates a layout for each kind. The bind methods read the stored answer
 * back into the widgets. The AnswerListener callbacks go the other way and write the answer
 * through setAnswer, so mIsBinding must stay set while a cell is filled. A single choice or a user
 * rating may press the screen's Next button when the question asks for it.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The answer cells of one question. A choice question gets a cell per value (and an "Other" cell
 * when the question allows its own text); the other types get one cell with their input. Every
 * change is written at once into the question's selected answers, which hold the question's own
 * values (dates as yyyy-MM-dd, times as HH:mm).
 */
public class QuestionAnswersViewAdapter extends GenericAdapterRecyclerView implements AnswerViewHolder.AnswerListener
{
    /**
     * Every stored date and time is written and read in these patterns with Locale.US, so stored
     * answers do not depend on the device locale.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * The one question all cells answer; its selected answers list is changed in place, so the
     * caller sees every edit without a save step.
     */
    protected SurveyQuestion mQuestion;
    /**
     * Language read once at construction; titles shown in cells and radio titles matched in
     * onCheckChanged both use it.
     */
    protected String mLang;

    /**
     * Set while a cell is bound, so that the widgets' own change callbacks are not taken as answers.
     */
    private boolean mIsBinding;

    /**
     * The layout manager is not used here; the keyboard flag is taken from whether the question
     * allows an "Other" text.
     */
    public QuestionAnswersViewAdapter(GridLayoutManager layoutManager, SurveyQuestion question, Context context)
    {
        this(question, context, question.getIsOther());
    }

    /**
     * Subclasses pass their own keyboard flag and question; the language comes from AuxManager at
     * this point and is not refreshed later.
     */
    protected QuestionAnswersViewAdapter(SurveyQuestion question, Context context, boolean isKeyboardRequired)
    {
        super(context, isKeyboardRequired);
        mQuestion = question;
        mLang = AuxManager.getInstance(context).getDesiredLanguage();
    }

    /**
     * The question a cell answers: here always the adapter's question.
     */
    protected SurveyQuestion getQuestion(int position)
    {
        return mQuestion;
    }

    /**
     * The kind of cell a question is answered with; types without a cell of their own are chosen
     * from their values like select.
     */
    protected static QuestionType getAnswerType(SurveyQuestion question)
    {
        // For example a question of a type not listed here, such as a list type, falls to select
        // and gets the choice layout from getChoiceLayout.
        switch (question.getQuestionType())
        {
            case check:
            case multi:
            case rating:
            case text:
            case memo:
            case integer:
            case _double:
            case currency:
            case date:
            case time:
            case datetime:
                return question.getQuestionType();
            default:
                return QuestionType.select;
        }
    }

    private static boolean isMultipleChoice(SurveyQuestion question)
    {
        // Uses the raw question type, so only check and multi toggle values; select and the types
        // mapped to select replace the answer.
        return question.getQuestionType() == QuestionType.check || question.getQuestionType() == QuestionType.multi;
    }

    private static boolean isChoice(SurveyQuestion question)
    {
        // Goes through getAnswerType, so every type mapped to select also counts as a choice.
        QuestionType type = getAnswerType(question);
        return type == QuestionType.select || type == QuestionType.check || type == QuestionType.multi;
    }

    private int getValuesCount()
    {
        // Non-choice questions always have exactly one cell, however many values they list.
        return isChoice(mQuestion) ? mQuestion.getValues().size() : 1;
    }

    @Override
    public int getItemCount()
    {
        // The "Other" cell is added only for choice questions; a text question with isOther still
        // has one cell. Example: 3 values with isOther gives 4 cells.
        return getValuesCount() + (mQuestion.getIsOther() && isChoice(mQuestion) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions past the values are the "Other" cell; with 3 values, position 3 gets the other
        // view type.
        if (position >= getValuesCount())
            return QuestionType.other.getTypeId();
        return getAnswerType(getQuestion(position)).getTypeId();
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        int layout;
        // The view type is a QuestionType id, so it maps back to the same kind getItemViewType
        // chose.
        switch (QuestionType.fromTypeId(viewType))
        {
            case text:
            case memo:
            case integer:
            case _double:
            case currency:
                layout = R.layout.grid_cell_answer_text;
                break;
            case rating:
                layout = R.layout.grid_cell_answer_rating;
                break;
            case date:
                layout = R.layout.grid_cell_answer_date;
                break;
            case time:
                layout = R.layout.grid_cell_answer_time;
                break;
            case datetime:
                layout = R.layout.grid_cell_answer_datetime;
                break;
            case other:
                layout = R.layout.grid_cell_answer_other;
                break;
            default:
                // Select, check and multi share the layout subclasses can swap through
                // getChoiceLayout.
                layout = getChoiceLayout();
                break;
        }
        // The adapter is passed twice, as the holder's click target and as its change listener;
        // both end up in the callbacks below.
        return new AnswerViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false), this, this);
    }

    protected int getChoiceLayout()
    {
        return R.layout.grid_cell_answer_select;
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position)
    {
        // Setting text, rating or picker values in the bind methods fires the widgets' listeners
        // synchronously; with the flag set, setAnswer and the other callbacks return early instead
        // of rewriting the answer.
        mIsBinding = true;
        super.onBindViewHolder(holder, position);
        bindTitle(holder, position);
        // Cleared only after bindTitle, so a subclass title bind is covered by the same guard.
        mIsBinding = false;
    }

    /**
     * A single question's title is shown by the screen above the cells.
     */
    protected void bindTitle(AnswerViewHolder holder, int position)
    {
    }

    @Override
    protected SurveyQuestion getSurveyQuestion()
    {
        return mQuestion;
    }

    @Override
    protected String getItem(int position)
    {
        // Shown text in the desired language, built from both value lists at the same index.
        return getLocalizedValue(getQuestion(position), position);
    }

    @Override
    protected String getItemRu(int position)
    {
        // Stored answers always use entries of getValues, whatever the display language; this is
        // the value compared with the selected answers.
        return getValue(getQuestion(position).getValues(), position);
    }

    @Override
    protected String getItemEn(int position)
    {
        return getValue(getQuestion(position).getValuesEn(), position);
    }

    private static String getValue(List<String> values, int index)
    {
        // A missing list or a short one yields null instead of an index error, such as an English
        // list shorter than the main list.
        return values != null && index < values.size() ? values.get(index) : null;
    }

    protected String getLocalizedValue(SurveyQuestion question, int index)
    {
        return DranomexHelper.getLocalizedString(getValue(question.getValues(), index), getValue(question.getValuesEn(), index), mLang);
    }

    @Override
    protected boolean isItemSelected(int position)
    {
        // A cell is shown selected when its raw value is among the selected answers.
        return getQuestion(position).getSelectedAnswers().contains(getItemRu(position));
    }

    @Override
    protected void bindViewHolderRating(AnswerViewHolder holder, int position)
    {
        List<String> values = getQuestion(position).getValues();
        // One star per value, and at least one star when the list is empty.
        holder.mRatingBar.setNumStars(Math.max(values.size(), 1));
        holder.mRatingBar.setStepSize(1);
        List<String> selected = getQuestion(position).getSelectedAnswers();
        // The stored value's index plus one gives the stars, so the 2nd of 5 values shows 2 stars;
        // a stored value not in the list gives indexOf -1 and 0 stars.
        holder.mRatingBar.setRating(selected.isEmpty() ? 0 : values.indexOf(selected.get(0)) + 1);
    }

    @Override
    protected void bindViewHolderText(AnswerViewHolder holder, int position)
    {
        // Only the keyboard kind differs between these types; the stored answer stays the typed
        // text in every case.
        switch (getQuestion(position).getQuestionType())
        {
            case integer:
                holder.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case _double:
            case currency:
                holder.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case memo:
                holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            default:
                holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // An empty string when nothing is stored, so the field clears when a holder is reused.
        holder.mEditText.setText(getSelectedAnswer(position));
    }

    @Override
    protected void bindViewHolderDate(AnswerViewHolder holder, int position)
    {
        // With no stored date the picker shows today, as parse falls back to now.
        Calendar calendar = parse(getSelectedAnswer(position), DATE_FORMAT);
        holder.mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void bindViewHolderTime(AnswerViewHolder holder, int position)
    {
        Calendar calendar = parse(getSelectedAnswer(position), TIME_FORMAT);
        // setCurrentHour and setCurrentMinute take the 24-hour fields from the parsed HH:mm.
        holder.mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        holder.mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void bindViewHolderDateTime(AnswerViewHolder holder, int position)
    {
        // Date and time answers are stored as one string, such as 2024-03-05 14:30, and fill both
        // pickers.
        Calendar calendar = parse(getSelectedAnswer(position), DATE_FORMAT + " " + TIME_FORMAT);
        holder.mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        holder.mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        holder.mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    protected String getSelectedAnswer(int position)
    {
        List<String> selected = getQuestion(position).getSelectedAnswers();
        // Only the first selected answer is used for single-value cells; an empty list reads as an
        // empty string.
        return selected.isEmpty() ? "" : selected.get(0);
    }

    /**
     * The time of an answer in the given format; now when there is none yet.
     */
    private static Calendar parse(String answer, String format)
    {
        // Starts as now; it stays now when the answer is empty or does not match the pattern.
        Calendar calendar = Calendar.getInstance();
        try
        {
            if (answer.length() > 0)
                calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(answer));
        }
        catch (ParseException e)
        {
            // A stored value in the wrong pattern is only logged; the widget then shows the
            // current date or time.
            DranomexHelper.logError("QuestionAnswersViewAdapter", "parse", e);
        }
        return calendar;
    }

    /**
     * Replaces the answer of the question at a cell by one value, or clears it for an empty one.
     * Callbacks that come while binding or from a cell without position are ignored.
     */
    protected void setAnswer(int adapterPosition, String value)
    {
        // Both the binding guard and the position check keep recycled or detached holders from
        // writing into the question.
        if (mIsBinding || adapterPosition == RecyclerView.NO_POSITION)
            return;
        List<String> selected = getQuestion(adapterPosition).getSelectedAnswers();
        // Clearing first makes this a single-value answer; multiple choices are kept by
        // onAnswerClick instead.
        selected.clear();
        if (value != null && value.length() > 0)
            selected.add(value);
    }

    private void setDateAnswer(int adapterPosition, int year, int month, int day, int hour, int minute, String format)
    {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep the current values, but the patterns drop them, so they
        // never reach the answer.
        calendar.set(year, month, day, hour, minute);
        setAnswer(adapterPosition, new SimpleDateFormat(format, Locale.US).format(calendar.getTime()));
    }

    /**
     * Goes on to the next question as the Next button does, if the question asks for it.
     */
    protected void onAnswered()
    {
        // Only an Activity context can be searched for the button; any other context or a missing
        // button skips the step.
        if (mQuestion.getIsAutoNext() && mContext instanceof Activity)
        {
            View nextButton = ((Activity) mContext).findViewById(R.id.nextButton);
            if (nextButton != null)
                nextButton.performClick();
        }
    }

    @Override
    public void onAnswerClick(AnswerViewHolder answerViewHolder, int adapterPosition)
    {
        // Only choice cells react to clicks; text, rating and date cells take their answer from
        // their widgets.
        if (adapterPosition == RecyclerView.NO_POSITION || !isChoice(mQuestion))
            return;

        if (adapterPosition >= getValuesCount())
        {
            showOtherAnswerDialog();
            return;
        }

        // The raw value is what gets stored, not the localized title.
        String value = getItemRu(adapterPosition);
        List<String> selected = mQuestion.getSelectedAnswers();
        if (isMultipleChoice(mQuestion))
        {
            // remove returns false when the value was absent, so one click toggles: selecting adds
            // it, clicking again removes it.
            if (!selected.remove(value))
                selected.add(value);
            // Only this cell changes in a multiple choice, so only it is rebound.
            notifyItemChanged(adapterPosition);
        }
        else
        {
            selected.clear();
            selected.add(value);
            // A single choice replaces any "Other" text, so at most one answer is kept.
            mQuestion.setSelectedOtherAnswer(null);
            // All cells are rebound because the previously chosen cell must lose its selection.
            notifyDataSetChanged();
            // Called after the answer is stored, so moving to the next question sees the new
            // choice.
            onAnswered();
        }
    }

    /**
     * The "Other" text is typed in a dialog; for a single choice it replaces the chosen value.
     */
    private void showOtherAnswerDialog()
    {
        final EditText editText = new EditText(mContext);
        editText.setHint(R.string.program_question_answer_hint);
        // The dialog opens with the current "Other" text so it can be edited.
        editText.setText(mQuestion.getSelectedOtherAnswer());

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.general_option_other)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String text = editText.getText().toString().trim();
                        // Blank or whitespace-only text removes the "Other" answer.
                        mQuestion.setSelectedOtherAnswer(text.length() > 0 ? text : null);
                        // For a single choice, a non-empty "Other" text drops the chosen value; a
                        // multiple choice keeps both.
                        if (text.length() > 0 && !isMultipleChoice(mQuestion))
                            mQuestion.getSelectedAnswers().clear();
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after, int adapterPosition)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count, int adapterPosition)
    {
        // Each keystroke replaces the answer with the trimmed text; an empty field clears it.
        setAnswer(adapterPosition, s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s, int adapterPosition)
    {
    }

    @Override
    public void onRatingChanged(float rating, int adapterPosition, boolean fromUser)
    {
        // Guarded here as well as in setAnswer, since onAnswered must not run for a rating set
        // while binding.
        if (mIsBinding || adapterPosition == RecyclerView.NO_POSITION)
            return;
        List<String> values = getQuestion(adapterPosition).getValues();
        // Stars become a 0-based value index, capped at the last value: with 5 values, 3 stars
        // gives index 2 and values.get(2); 0 stars gives -1 and clears the answer.
        int index = Math.min((int) rating, values.size()) - 1;
        setAnswer(adapterPosition, index >= 0 ? values.get(index) : null);
        // Only a user's own nonzero rating moves on to the next question.
        if (fromUser && index >= 0)
            onAnswered();
    }

    @Override
    public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int adapterPosition)
    {
        // Both pickers are read together, so a change in either stores the full date and time.
        setDateAnswer(adapterPosition, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DATE_FORMAT + " " + TIME_FORMAT);
    }

    /**
     * A radio button reports its title; the answer is the value with that title.
     */
    @Override
    public void onCheckChanged(String answerText, int adapterPosition)
    {
        if (mIsBinding || adapterPosition == RecyclerView.NO_POSITION)
            return;
        SurveyQuestion question = getQuestion(adapterPosition);
        // The loop does not stop at a match, so a later value with the same title wins.
        for (int i = 0; i < question.getValues().size(); i++)
        {
            if (getLocalizedValue(question, i).equals(answerText))
                setAnswer(adapterPosition, question.getValues().get(i));
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int adapterPosition)
    {
        // The time part is zeroed and then left out by the date-only pattern.
        setDateAnswer(adapterPosition, year, monthOfYear, dayOfMonth, 0, 0, DATE_FORMAT);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int adapterPosition)
    {
        // The date 2000-01-01 only fills the Calendar; the HH:mm pattern stores just the time.
        setDateAnswer(adapterPosition, 2000, 0, 1, hourOfDay, minute, TIME_FORMAT);
    }

    /**
     * The first item of a drop-down list is "not selected".
     */
    @Override
    public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id, int adapterPosition)
    {
        if (mIsBinding || adapterPosition == RecyclerView.NO_POSITION)
            return;
        // List item positions are one past the value index, so item 2 stores values.get(1) and
        // item 0 clears the answer.
        setAnswer(adapterPosition, position > 0 ? getQuestion(adapterPosition).getValues().get(position - 1) : null);
    }
}
