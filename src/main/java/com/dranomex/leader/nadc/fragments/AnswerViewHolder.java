/*
 * Holds the views of one answer row in a RecyclerView and turns each user edit on them into a call
 * on an AnswerListener, tagged with the row's adapter position. One holder class serves several
 * row layouts, so every widget except the parent layout may be absent and is wired only when
 * found. Paired controls are coupled: the two radio buttons act as a single choice, and a date
 * picker alongside a time picker reports as one combined value.
 */
package com.dranomex.leader.nadc.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.Calendar;

public class AnswerViewHolder extends RecyclerView.ViewHolder {

    public EditText mEditText;
    public TextView mTextView;
    public View mParentLayout;
    public RatingBar mRatingBar;
    public TextView mQuestionTextView;
    public DatePicker mDatePicker;
    public TimePicker mTimePicker;
    public RadioButton mFirstRadioButton;
    public RadioButton mSecondRadioButton;
    public Spinner mSpinner;

    public Boolean mNotifyingEnabled = false;
    private AnswerListener mAnswerListener;

    private RecyclerView.Adapter mRecyclerViewAdapter;

    /**
     * The listener and adapter may be null. The listener is null-checked in most handlers, but the
     * spinner and rating handlers call it directly, so rows with those widgets need a non-null
     * listener.
     */
    public  AnswerViewHolder(View view, AnswerListener answerListener, RecyclerView.Adapter recyclerViewAdapter) {
        super(view);

        mRecyclerViewAdapter = recyclerViewAdapter;

        mAnswerListener = answerListener;

        // findViewById returns null for ids the inflated layout lacks, which is why each optional
        // widget is null-checked before a listener is attached.
        mEditText = (EditText) view.findViewById(R.id.editText);
        mTextView = (TextView) view.findViewById(R.id.email_text_view);

        mParentLayout = view.findViewById(R.id.relativeLayout);
        mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        mQuestionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        mFirstRadioButton = (RadioButton) view.findViewById(R.id.firstRadioButton);
        mSecondRadioButton = (RadioButton) view.findViewById(R.id.secondRadioButton);
        mSpinner = (Spinner) view.findViewById(R.id.languageSpinner);

        // The two radio buttons form one choice: checking either sets the other to the opposite
        // state. setChecked only notifies when the state actually changes, so checking the first
        // button runs the second's handler nested inside the first's. The listener therefore
        // receives the second button's text (now unchecked) and then the first's. The echo back to
        // the first button does nothing because it is already checked.
        if(mFirstRadioButton != null && mSecondRadioButton != null) {
            mFirstRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnswerViewHolder.this.mSecondRadioButton.setChecked(!isChecked);
                    // Each callback passes getAdapterPosition at the moment of the event. That
                    // value is RecyclerView.NO_POSITION (-1) while the row is being removed or
                    // before a pending adapter change is laid out.
                    if (mAnswerListener != null)
                        mAnswerListener.onCheckChanged(buttonView.getText().toString(), getAdapterPosition());
                }
            });
            mSecondRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnswerViewHolder.this.mFirstRadioButton.setChecked(!isChecked);
                    if (mAnswerListener != null)
                        mAnswerListener.onCheckChanged(buttonView.getText().toString(), getAdapterPosition());
                }
            });
        }

        // Every layout used here must contain the parent layout, since its click listener is
        // attached without a null check. A tap passes the holder itself, so the listener can reach
        // any of its views.
        mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnswerListener != null)
                    mAnswerListener.onAnswerClick(AnswerViewHolder.this, getAdapterPosition());
            }
        });

        // When both pickers are present they describe one moment, so a change in either reports
        // both pickers through onDateTimeChanged. Rows with only one picker get the separate
        // onDateChanged or onTimeChanged callbacks below.
        if(mDatePicker != null && mTimePicker != null) {
            // Blocking descendant focus keeps the pickers' child views from taking focus.
            mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setIs24HourView(true);
            // The date picker starts at today's date. Calendar.MONTH is zero-based like
            // DatePicker's month argument, so no offset is needed; for example, March is passed as
            // 2.
            Calendar calendar = Calendar.getInstance();
            mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (mAnswerListener != null)
                                mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, getAdapterPosition());
                        }
                    });
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    if (mAnswerListener != null)
                        mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, getAdapterPosition());
                }
            });
        }
        else {
            if(mDatePicker != null) {
                mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                Calendar calendar = Calendar.getInstance();
                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                if (mAnswerListener != null)
                                    mAnswerListener.onDateChanged(view, year, monthOfYear, dayOfMonth, getAdapterPosition());
                            }
                        });
            }
            if(mTimePicker != null) {
                mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                mTimePicker.setIs24HourView(true);
                mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                        if (mAnswerListener != null)
                            mAnswerListener.onTimeChanged(view, hourOfDay, minute, getAdapterPosition());
                    }
                });
            }
        }

        if(mEditText != null){
            // Only the before and on callbacks are forwarded. afterTextChanged is left empty, so
            // the listener's afterTextChanged is not called from this holder.
            mEditText.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if(mAnswerListener != null) {
                        mAnswerListener.beforeTextChanged(s, start, count, after, getAdapterPosition());
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(mAnswerListener != null) {
                        // Exceptions thrown by the listener while text changes are logged rather
                        // than propagated into the EditText's change dispatch. beforeTextChanged
                        // has no such guard.
                        try {
                            mAnswerListener.onTextChanged(s.toString(), start, before, count, getAdapterPosition());
                            // the adapter is not notified here
                            if(mRecyclerViewAdapter != null && mNotifyingEnabled)
                                ;
                        }
                        catch(Exception e){
                            DranomexHelper.logError("ANSWER_VIEW_HOLDER", "ERROR", e);
                        }
                    }
                }
            });
        }

        if(mSpinner != null){
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Forwards the spinner's own position and id plus the row's adapter position.
                    // A cleared selection is ignored.
                    mAnswerListener.onSpinnerItemSelected(parent, view, position, id, getAdapterPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //do nothing
                }
            });
        }
        if(mRatingBar != null){
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is passed on so the listener can tell a user's change apart from
                    // one made by setRating in code.
                    mAnswerListener.onRatingChanged(rating, getAdapterPosition(), fromUser);
                    // the adapter is not notified here
                    if(mRecyclerViewAdapter != null && mNotifyingEnabled)
                        ;
                }
            });
        }
    }

    /**
     * Callbacks the adapter implements for answer edits. Each method's last argument is the
     * adapter position of the row that raised it.
     */
    public interface AnswerListener{
        void beforeTextChanged(CharSequence s, int start, int count, int after, int adapterPosition);
        void onTextChanged(CharSequence s, int start, int before, int count, int adapterPosition);
        void afterTextChanged(Editable s, int adapterPosition);
        void onAnswerClick(AnswerViewHolder answerViewHolder, int adapterPosition);
        void onRatingChanged(float rating, int adapterPosition, boolean fromUser);
        void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int adapterPosition);
        void onCheckChanged(String answerText, int adapterPosition);
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int adapterPosition);
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int adapterPosition);
        void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id, int adapterPosition);
    }
}
