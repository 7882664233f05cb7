/*
 * Defines what a host of question fragments supplies and receives. It reports the current question
 * number, boxed so it may be null, and the total count, and it is told of cancel, back, next and
 * finish presses together with the fragment they came from.
 */
package com.dranomex.leader.nadc.surveys.entities;

import android.app.Fragment;

public interface QuestionTemplateProtocol {
    Integer getQuestionNumber();

    int getQuestionsCount();

    void onCancelButtonPressed(Fragment fragment);

    void onBackButtonPressed(Fragment fragment);

    void onNextButtonPressed(Fragment fragment);

    void onFinishButtonPressed(Fragment fragment);


}
