/*
 * Plain holder for one row of ProgramQuestions, filled from a cursor by ProgramQuestionsProvider
 * and written back by it. Its two ids decide how the provider stores it: a positive mInternalId
 * rewrites that row, and otherwise a positive mProgramQuestionId finds the downloaded row.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A question to a programme item's speaker, or a reply to one (mPidQuestion is then the server id
 * of the question it answers; 0 marks a top-level question). mProgramQuestionId is the server id,
 * 0 until the question has been uploaded; mInternalId is the local row id.
 */
public class ProgramQuestion {

    /**
     * Stays -1 until a row is read or the id is set, so insertOrReplace treats the question as a
     * new row.
     */
    private long mInternalId = -1;
    private long mProgramQuestionId;
    private long mProgramId;
    private long mSpeakerId;
    private long mUserId;
    /**
     * Copied as it is into the created column, which orders the provider's lists together with
     * _id.
     */
    private long mCreated;
    /**
     * Boxed so that a NULL status column stays null; -1 marks a question whose deletion still has
     * to be sent.
     */
    private Integer mStatus;
    private long mPidQuestion;
    private String mQuestionText;
    private String mAuthorName;

    public void activate() {
    }

    public long getInternalId() {
        return mInternalId;
    }

    public void setInternalId(long internalId) {
        mInternalId = internalId;
    }

    public long getProgramQuestionId() {
        return mProgramQuestionId;
    }

    public void setProgramQuestionId(long programQuestionId) {
        mProgramQuestionId = programQuestionId;
    }

    public long getProgramId() {
        return mProgramId;
    }

    public void setProgramId(long programId) {
        mProgramId = programId;
    }

    public long getSpeakerId() {
        return mSpeakerId;
    }

    public void setSpeakerId(long speakerId) {
        mSpeakerId = speakerId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    public long getPidQuestion() {
        return mPidQuestion;
    }

    public void setPidQuestion(long pidQuestion) {
        mPidQuestion = pidQuestion;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setQuestionText(String questionText) {
        mQuestionText = questionText;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }
}
