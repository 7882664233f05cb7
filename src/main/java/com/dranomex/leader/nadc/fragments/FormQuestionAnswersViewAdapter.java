/*
 * Binds one row per sub-question of a form question, instead of one row per answer value.
 * Overriding getQuestion makes the base class's binding code work on the sub-question at each
 * position. Check and multi sub-questions are bound through the select path, so every choice input
 * takes one value and uses the form select layout. Each cell shows its own title instead of a
 * single shared question heading.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

import java.util.ArrayList;

/**
 * The cells of a form question: one per sub-question, with its title (marked '*' when required)
 * above its input. A choice sub-question takes one value, from a radio pair when it has two values
 * and from a drop-down list otherwise.
 */
public class FormQuestionAnswersViewAdapter extends QuestionAnswersViewAdapter
{
    public FormQuestionAnswersViewAdapter(GridLayoutManager layoutManager, SurveyQuestion question, Context context)
    {
        super(question, context, true);
    }

    @Override
    protected SurveyQuestion getQuestion(int position)
    {
        return mQuestion.getSubQuestions().get(position);
    }

    @Override
    public int getItemCount()
    {
        // A form without sub-questions shows no rows.
        return mQuestion.getSubQuestions() == null ? 0 : mQuestion.getSubQuestions().size();
    }

    @Override
    public int getItemViewType(int position)
    {
        QuestionType type = getAnswerType(getQuestion(position));
        // Check and multi sub-questions use the select view type, so all choice inputs share one
        // holder layout and one binding path.
        return (type == QuestionType.check || type == QuestionType.multi ? QuestionType.select : type).getTypeId();
    }

    @Override
    protected int getChoiceLayout()
    {
        return R.layout.grid_cell_answer_form_select;
    }

    @Override
    protected void bindTitle(AnswerViewHolder holder, int position)
    {
        SurveyQuestion question = getQuestion(position);
        holder.mQuestionTextView.setVisibility(View.VISIBLE);
        // A required sub-question titled "Email" is shown as "Email *".
        holder.mQuestionTextView.setText(question.getLocalizedTitle(mLang) + (question.getIsRequired() ? " *" : ""));
    }

    @Override
    protected void bindViewHolderSelect(@NonNull AnswerViewHolder holder, int position)
    {
        SurveyQuestion question = getQuestion(position);
        ArrayList<String> titles = new ArrayList<>();
        // The titles follow the order of the values, so an index in titles matches the same index
        // in getValues().
        for (int i = 0; i < question.getValues().size(); i++)
            titles.add(getLocalizedValue(question, i));
        // indexOf gives -1 when nothing is selected yet or the stored answer is not one of the
        // values.
        int selectedIndex = question.getValues().indexOf(getSelectedAnswer(position));
        boolean isPair = titles.size() == 2;

        holder.mFirstRadioButton.setVisibility(isPair ? View.VISIBLE : View.GONE);
        holder.mSecondRadioButton.setVisibility(isPair ? View.VISIBLE : View.GONE);
        holder.mSpinner.setVisibility(isPair ? View.GONE : View.VISIBLE);

        // Exactly two values are shown as a radio pair. Any other count, including zero or one,
        // uses the drop-down list.
        if (isPair)
        {
            holder.mFirstRadioButton.setText(titles.get(0));
            holder.mSecondRadioButton.setText(titles.get(1));
            if (selectedIndex == 0)
                holder.mFirstRadioButton.setChecked(true);
            else if (selectedIndex == 1)
                holder.mSecondRadioButton.setChecked(true);
        }
        else
        {
            // A "not selected" entry at index 0 moves every value down one place. So selectedIndex
            // + 1 maps -1 to that entry, and with values A, B, C and answer B it maps 1 to 2.
            titles.add(0, mContext.getString(R.string.not_selected));
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(holder.mSpinner.getContext(), android.R.layout.simple_spinner_item, titles);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.mSpinner.setAdapter(spinnerAdapter);
            holder.mSpinner.setSelection(selectedIndex + 1);
        }
    }

    /**
     * The rows are answered through their own inputs only.
     */
    @Override
    public void onAnswerClick(AnswerViewHolder answerViewHolder, int adapterPosition)
    {
    }
}
