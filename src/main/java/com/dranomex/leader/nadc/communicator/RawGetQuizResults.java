package com.dranomex.leader.nadc.communicator;

import java.util.List;

/**
 * JSON object structure of quiz results data received from Leader.
 */
public class RawGetQuizResults extends RawApiAnswer {

    public List<QuizResultRecordItem> RECORDITEMS;


    /**
     * Both values stay strings as the server sends them; answer_count is not parsed as a number.
     */
    public static class QuizResultRecordItem {

        public String answer;
        public String answer_count;
    }
}
