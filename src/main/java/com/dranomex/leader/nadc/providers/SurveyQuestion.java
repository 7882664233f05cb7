/*
 * Holds one survey question, its answer options in two languages, and the answers being given to
 * it. The question fields come from the database through setters, while the chosen answers are
 * filled through getSelectedAnswers and setSelectedOtherAnswer. canMoveToNext checks those
 * answers, recursing into the sub-questions of a form, and getSelectedAnswersString joins them for
 * upload. The Parcel constructor and writeToParcel must keep the same field order, since the whole
 * tree, sub-questions included, is saved and restored this way.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranomex.leader.nadc.surveys.entities.MappingRule;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey or quiz question (Survey_questions row) together with the answers the user is giving
 * to it. The answers live only in memory and travel with the question through the Parcelable
 * state of the survey screen. A question of type formname groups the questions whose sr_formid is
 * its id as its sub-questions.
 */
public class SurveyQuestion implements Parcelable {

    /**
     * Used by the system to rebuild questions, and by the Parcel constructor to read the
     * sub-question list.
     */
    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel source) {
            return new SurveyQuestion(source);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    private Integer mId;
    private int mSurveyId;
    private String mTitle;
    private String mTitleEn;
    /**
     * Both option lists start empty, so a question with no options has lists instead of null.
     */
    private List<String> mValues = new ArrayList<>();
    private List<String> mValuesEn = new ArrayList<>();
    private boolean mIsOther;
    /**
     * Defaults to 0 when no ordering is set.
     */
    private Integer mOrdering = 0;
    private boolean mIsRequired;
    private MappingRule mMappingRule;
    /**
     * Stays other until setQuestionType is called.
     */
    private QuestionType mQuestionType = QuestionType.other;
    private boolean mIsAutoNext;
    private boolean mIsPassed;
    /**
     * 0 means the question belongs to no form; any other value is the id of its formname question.
     */
    private Integer mSrFormId = 0;

    /**
     * Starts empty and is filled through the list that getSelectedAnswers returns.
     */
    private ArrayList<String> mSelectedAnswers = new ArrayList<>();
    private String mSelectedOtherAnswer;
    /**
     * Null unless setSubQuestions is called; writeTypedList and createTypedArrayList keep a null
     * list as null across a parcel.
     */
    private ArrayList<SurveyQuestion> mSubQuestions;

    public SurveyQuestion(int id) {
        mId = id;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected SurveyQuestion(Parcel in) {
        mId = in.readInt();
        mSurveyId = in.readInt();
        mTitle = in.readString();
        mTitleEn = in.readString();
        mValues = in.createStringArrayList();
        mValuesEn = in.createStringArrayList();
        mIsOther = in.readInt() == 1;
        mOrdering = in.readInt();
        mIsRequired = in.readInt() == 1;
        // MappingRule's class loader is needed for the parcel to rebuild that Parcelable type.
        mMappingRule = in.readParcelable(MappingRule.class.getClassLoader());
        // The type is restored by its constant name, so the written name must match a QuestionType
        // constant.
        mQuestionType = QuestionType.valueOf(in.readString());
        mIsAutoNext = in.readInt() == 1;
        mIsPassed = in.readInt() == 1;
        mSrFormId = in.readInt();
        mSelectedAnswers = in.createStringArrayList();
        mSelectedOtherAnswer = in.readString();
        // Each sub-question is read through CREATOR, which rebuilds a whole form recursively.
        mSubQuestions = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mSurveyId);
        dest.writeString(mTitle);
        dest.writeString(mTitleEn);
        dest.writeStringList(mValues);
        dest.writeStringList(mValuesEn);
        dest.writeInt(mIsOther ? 1 : 0);
        dest.writeInt(mOrdering);
        dest.writeInt(mIsRequired ? 1 : 0);
        dest.writeParcelable(mMappingRule, flags);
        dest.writeString(mQuestionType.name());
        dest.writeInt(mIsAutoNext ? 1 : 0);
        dest.writeInt(mIsPassed ? 1 : 0);
        dest.writeInt(mSrFormId);
        dest.writeStringList(mSelectedAnswers);
        dest.writeString(mSelectedOtherAnswer);
        // The sub-question list is written last, and the constructor also reads it last.
        dest.writeTypedList(mSubQuestions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void activate() {
    }

    public String getLocalizedTitle(String lang) {
        // DranomexHelper chooses between mTitle and mTitleEn according to lang.
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, lang);
    }

    /**
     * An optional question can always be left. A required one needs a non-empty chosen answer or
     * "other" text; a form needs every one of its sub-questions to be answerable this way.
     */
    public boolean canMoveToNext(Context context) {
        // A form's own required flag is not checked; only its sub-questions decide, and a form
        // with none can always be left.
        if (mQuestionType == QuestionType.formname) {
            if (mSubQuestions != null) {
                for (SurveyQuestion subQuestion : mSubQuestions) {
                    if (!subQuestion.canMoveToNext(context)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Any non-empty other text is enough, even if no option is chosen.
        if (!mIsRequired || !TextUtils.isEmpty(mSelectedOtherAnswer)) {
            return true;
        }
        // Example: a required question with answers ["", ""] and no other text gives false,
        // ["Yes"] gives true, and an empty list gives false.
        for (String answer : mSelectedAnswers) {
            if (!TextUtils.isEmpty(answer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chosen answers, in the form of the question's values; add_survey_answer gets them
     * joined by ';' like the values themselves.
     */
    public ArrayList<String> getSelectedAnswers() {
        // Returns the stored list itself; there is no setter, so answers are added and removed
        // through this list.
        return mSelectedAnswers;
    }

    public String getSelectedAnswersString() {
        // Example: ["a", "b"] gives "a;b", and an empty list gives an empty string.
        return TextUtils.join(";", mSelectedAnswers);
    }

    /**
     * The free text typed into the "other" answer, or null.
     */
    public String getSelectedOtherAnswer() {
        return mSelectedOtherAnswer;
    }

    public void setSelectedOtherAnswer(String selectedOtherAnswer) {
        mSelectedOtherAnswer = selectedOtherAnswer;
    }

    /**
     * Null for a question that is not a form.
     */
    public ArrayList<SurveyQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    public void setSubQuestions(ArrayList<SurveyQuestion> subQuestions) {
        mSubQuestions = subQuestions;
    }

    public Integer getId() {
        return mId;
    }

    public int getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(int surveyId) {
        mSurveyId = surveyId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public List<String> getValuesEn() {
        return mValuesEn;
    }

    public void setValuesEn(List<String> valuesEn) {
        mValuesEn = valuesEn;
    }

    public boolean getIsOther() {
        return mIsOther;
    }

    public void setIsOther(boolean isOther) {
        mIsOther = isOther;
    }

    public Integer getOrdering() {
        return mOrdering;
    }

    public void setOrdering(Integer ordering) {
        mOrdering = ordering;
    }

    public boolean getIsRequired() {
        return mIsRequired;
    }

    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
    }

    public MappingRule getMappingRule() {
        return mMappingRule;
    }

    public void setMappingRule(MappingRule mappingRule) {
        mMappingRule = mappingRule;
    }

    public QuestionType getQuestionType() {
        return mQuestionType;
    }

    public void setQuestionType(QuestionType questionType) {
        mQuestionType = questionType;
    }

    public boolean getIsAutoNext() {
        return mIsAutoNext;
    }

    public void setIsAutoNext(boolean isAutoNext) {
        mIsAutoNext = isAutoNext;
    }

    public boolean getIsPassed() {
        return mIsPassed;
    }

    public void setIsPassed(boolean isPassed) {
        mIsPassed = isPassed;
    }

    public Integer getSrFormId() {
        return mSrFormId;
    }

    public void setSrFormId(Integer srFormId) {
        mSrFormId = srFormId;
    }
}
