/*
 * Keeps the device's copy of programme questions along with two upload queues built on it.
 * insertOrReplace reuses an existing row, found by local or server id, and keeps a pending
 * deletion mark. Local questions wait with a server id of 0 and are read with
 * selectAllNotTransferred, then get their id through updateProgramQuestionId. Deletions go through
 * markAsDeletedProgramQuestionId and selectMarkedToDelete, and the row then goes through
 * deleteByInternalId. deleteAllUploaded clears the synced rows and leaves both queues in place.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code ProgramQuestions}. Questions asked on the device wait with
 * program_question_id 0 until add_program_question gives them a server id; a deleted question
 * that the server knows keeps its row, marked in the status column, until del_program_question
 * succeeds.
 */
public class ProgramQuestionsProvider {

    /**
     * Stored in the integer status column through Integer.valueOf, and passed as this string in
     * selection arguments.
     */
    private static final String STATUS_MARKED_TO_DELETE = "-1";

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ProgramQuestionsProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A question that already has a row (by local id, or by server id for downloaded questions)
     * is rewritten in that row, so repeated downloads and the user's own uploaded questions are
     * not doubled.
     */
    public long insertOrReplace(ProgramQuestion programQuestion) {
        ContentValues values = buildContentValuesFromProgramQuestion(programQuestion);
        // A positive local id makes the write replace that exact row.
        if (programQuestion.getInternalId() > 0) {
            values.put("_id", programQuestion.getInternalId());
        } else if (programQuestion.getProgramQuestionId() > 0) {
            // Downloaded questions have no local id, so their row is found by server id; the first
            // match by _id is used.
            Cursor cursor = mDataBase.query("ProgramQuestions", new String[]{"_id", "status"}, "program_question_id = ?",
                    new String[]{String.valueOf(programQuestion.getProgramQuestionId())}, null, null, "_id");
            if (cursor.moveToFirst()) {
                values.put("_id", cursor.getLong(0));
                // A question the user deleted but has not yet sent stays marked. Without this
                // step, downloading it again would overwrite the -1 status and bring the question
                // back.
                if (!cursor.isNull(1) && STATUS_MARKED_TO_DELETE.equals(cursor.getString(1))) {
                    values.put("status", Integer.valueOf(STATUS_MARKED_TO_DELETE));
                }
            }
            cursor.close();
        }
        // With _id set, CONFLICT_REPLACE deletes and reinserts that row under the same _id;
        // without it, a new row is added. Returns the row id, or -1 on failure.
        return mDataBase.insertWithOnConflict("ProgramQuestions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Keeps the questions not uploaded yet and the deletions not sent yet.
     */
    public int deleteAllUploaded() {
        // Example: server id 12 with a NULL status is removed, while server id 0 and server id 12
        // with status -1 stay. IS NOT, unlike <>, also matches a NULL status.
        return mDataBase.delete("ProgramQuestions", "program_question_id > ? AND status IS NOT ?",
                new String[]{"0", STATUS_MARKED_TO_DELETE});
    }

    public void deleteByInternalId(long internalId) {
        mDataBase.delete("ProgramQuestions", "_id = ?", new String[]{String.valueOf(internalId)});
    }

    /**
     * A question the server does not know yet is simply removed; any other is marked for
     * del_program_question.
     */
    public void markAsDeletedProgramQuestionId(ProgramQuestion programQuestion) {
        // An id of 0 or below means the server has no copy, so there is nothing to send.
        if (programQuestion.getProgramQuestionId() <= 0) {
            deleteByInternalId(programQuestion.getInternalId());
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(STATUS_MARKED_TO_DELETE));
        // The row is found by local id, and its server id is kept for del_program_question.
        mDataBase.update("ProgramQuestions", values, "_id = ?",
                new String[]{String.valueOf(programQuestion.getInternalId())});
    }

    /**
     * Stores the server id given by add_program_question.
     */
    public void updateProgramQuestionId(ProgramQuestion programQuestion) {
        ContentValues values = new ContentValues();
        values.put("program_question_id", programQuestion.getProgramQuestionId());
        // Once this is positive, the row drops out of selectAllNotTransferred.
        mDataBase.update("ProgramQuestions", values, "_id = ?",
                new String[]{String.valueOf(programQuestion.getInternalId())});
    }

    public ArrayList<ProgramQuestion> selectAllNotTransferred() {
        // Matches 0 and also any negative id.
        return select("program_question_id <= ?", new String[]{"0"});
    }

    public ArrayList<ProgramQuestion> selectMarkedToDelete() {
        return select("status = ?", new String[]{STATUS_MARKED_TO_DELETE});
    }

    /**
     * The questions and replies of one programme item in the order they were written, without
     * the ones marked as deleted.
     */
    public ArrayList<ProgramQuestion> selectByProgramId(long programId) {
        // IS NOT keeps rows whose status is NULL, which a plain <> comparison would drop.
        return select("program_id = ? AND status IS NOT ?",
                new String[]{String.valueOf(programId), STATUS_MARKED_TO_DELETE});
    }

    private ArrayList<ProgramQuestion> select(String selection, String[] selectionArgs) {
        // Null columns fetch everything buildProgramQuestionFromCursor reads; rows with equal
        // created values fall back to _id, so the order is stable.
        Cursor cursor = mDataBase.query("ProgramQuestions", null, selection, selectionArgs, null, null, "created, _id");
        ArrayList<ProgramQuestion> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(buildProgramQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private ProgramQuestion buildProgramQuestionFromCursor(Cursor cursor) {
        ProgramQuestion programQuestion = new ProgramQuestion();
        programQuestion.setInternalId(cursor.getLong(cursor.getColumnIndex("_id")));
        programQuestion.setProgramQuestionId(cursor.getLong(cursor.getColumnIndex("program_question_id")));
        programQuestion.setProgramId(cursor.getLong(cursor.getColumnIndex("program_id")));
        programQuestion.setSpeakerId(cursor.getLong(cursor.getColumnIndex("speaker_id")));
        programQuestion.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        programQuestion.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
        int statusIndex = cursor.getColumnIndex("status");
        // Checking isNull keeps a NULL status as null instead of the 0 that getInt would give.
        programQuestion.setStatus(cursor.isNull(statusIndex) ? null : cursor.getInt(statusIndex));
        programQuestion.setPidQuestion(cursor.getLong(cursor.getColumnIndex("pid_question")));
        programQuestion.setQuestionText(cursor.getString(cursor.getColumnIndex("questionText")));
        programQuestion.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        programQuestion.activate();
        return programQuestion;
    }

    /**
     * _id is left out here; insertOrReplace adds it when the row already exists.
     */
    private ContentValues buildContentValuesFromProgramQuestion(ProgramQuestion programQuestion) {
        ContentValues values = new ContentValues();
        values.put("program_question_id", programQuestion.getProgramQuestionId());
        values.put("program_id", programQuestion.getProgramId());
        values.put("speaker_id", programQuestion.getSpeakerId());
        values.put("user_id", programQuestion.getUserId());
        values.put("created", programQuestion.getCreated());
        // A null status is stored as NULL; insertOrReplace may put the pending mark over it
        // afterwards.
        values.put("status", programQuestion.getStatus());
        values.put("pid_question", programQuestion.getPidQuestion());
        values.put("questionText", programQuestion.getQuestionText());
        values.put("author_name", programQuestion.getAuthorName());
        return values;
    }
}
