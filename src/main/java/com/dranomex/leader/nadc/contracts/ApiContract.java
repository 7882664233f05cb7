/*
 * Constant holder for values in backend API answers, nested by request and then by response so
 * callers name the exact field they compare.
 */
package com.dranomex.leader.nadc.contracts;

/**
 * Values of the backend API that the answer classes compare with.
 */
public final class ApiContract {

    private ApiContract() {
    }

    public static final class GetSurveyQuestions {

        public static final class Response {

            /**
             * auto_next of a survey question that moves on by itself once answered; numeric flags
             * come as "1"/"0".
             */
            public static final int autoNextYesValue = 1;
        }
    }
}
