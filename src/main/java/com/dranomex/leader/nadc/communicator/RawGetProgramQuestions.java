/*
 * Maps questions asked about program items, as sent by the server, and toProgramQuestion turns
 * each record into an activated ProgramQuestion. The server id becomes the program question id,
 * and the reply link pid_question is copied unchanged, so questions and replies arrive in the same
 * list.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ProgramQuestion;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

public class RawGetProgramQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ProgramQuestionRecordItem> RECORDITEMS;


    public static class ProgramQuestionRecordItem {

        public long id;
        public long pid_question;   // поле не пустое, если это само является как бы ответом на вопрос по id в этом поле
        public long user_id;
        public String author_name;
        public long program_id;
        public long speaker_id;
        public String questiontext;
        public String created;
        /**
         * Boxed, so null reaches setStatus when the key is absent.
         */
        public Integer  status;

        public ProgramQuestion toProgramQuestion() {
            ProgramQuestion programQuestion = new ProgramQuestion();
            programQuestion.setProgramId(this.program_id);
            programQuestion.setProgramQuestionId(this.id);
            programQuestion.setQuestionText(this.questiontext);
            programQuestion.setSpeakerId(this.speaker_id);
            programQuestion.setStatus(this.status);
            programQuestion.setUserId(this.user_id);
            programQuestion.setPidQuestion(this.pid_question);
            programQuestion.setAuthorName(this.author_name);
            // created goes through the Moscow variant of SystemUtils, like the program dates.
            programQuestion.setCreated(SystemUtils.StringToDateLongMoscow(this.created));
            programQuestion.activate();
            return programQuestion;
        }
    }
}
