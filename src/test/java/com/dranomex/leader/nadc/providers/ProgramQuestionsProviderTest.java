/*
 * Follows ProgramQuestionsProvider through its upload cycle. A question with programQuestionId 0
 * waits for transfer until updateProgramQuestionId gives it a server id. A later download replaces
 * it rather than doubling it. Marking a question as deleted hides it, and only server-known
 * questions are queued for deletion. deleteAllUploaded keeps those pending deletions and local
 * questions. A database written at version 103 is upgraded with its questions kept.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The speaker-question queue that sendAddProgramQuestion and sendDeleteProgramQuestion read.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramQuestionsProviderTest {

    /**
     * Replaced in the upgrade test by a provider on a different database.
     */
    private ProgramQuestionsProvider mProvider;

    @Before
    public void setUp() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        mProvider = new ProgramQuestionsProvider(db, "ru");
    }

    /**
     * Every question built here belongs to program 5. An id of 0 marks one not yet on the server,
     * as the not-transferred queue shows.
     */
    private ProgramQuestion question(long programQuestionId, String text) {
        ProgramQuestion question = new ProgramQuestion();
        question.setProgramId(5);
        question.setProgramQuestionId(programQuestionId);
        question.setQuestionText(text);
        return question;
    }

    @Test
    public void askedQuestionWaitsUntilUploadedAndIsNotDoubledByTheDownload() {
        mProvider.insertOrReplace(question(0, "mine"));
        mProvider.insertOrReplace(question(50, "downloaded"));

        ArrayList<ProgramQuestion> queue = mProvider.selectAllNotTransferred();
        assertEquals(1, queue.size());
        ProgramQuestion mine = queue.get(0);
        assertEquals("mine", mine.getQuestionText());

        mine.setProgramQuestionId(77);
        // The server id 77 is written to the row that was read from the queue, so the question
        // leaves the queue.
        mProvider.updateProgramQuestionId(mine);
        assertTrue(mProvider.selectAllNotTransferred().isEmpty());

        // The next download brings the uploaded question back under its server id.
        mProvider.insertOrReplace(question(77, "mine"));
        mProvider.insertOrReplace(question(50, "downloaded"));
        // Two rows and not three: question 77 replaced the uploaded row, and 50 replaced the
        // earlier 50.
        assertEquals(2, mProvider.selectByProgramId(5).size());
    }

    @Test
    public void deletedQuestionIsQueuedOnlyWhenTheServerKnowsIt() {
        mProvider.insertOrReplace(question(0, "unsent"));
        mProvider.insertOrReplace(question(50, "sent"));
        for (ProgramQuestion question : mProvider.selectByProgramId(5)) {
            // After marking, neither question is listed or waiting for upload. Only the
            // server-known 50 waits for deletion.
            mProvider.markAsDeletedProgramQuestionId(question);
        }

        assertTrue(mProvider.selectByProgramId(5).isEmpty());
        assertTrue(mProvider.selectAllNotTransferred().isEmpty());
        ArrayList<ProgramQuestion> toDelete = mProvider.selectMarkedToDelete();
        assertEquals(1, toDelete.size());
        assertEquals(50, toDelete.get(0).getProgramQuestionId());

        // A reload keeps the deletion that was not sent yet, and drops the rest of the uploaded.
        mProvider.insertOrReplace(question(60, "other"));
        // A new local question with id 0, which the reload must keep.
        mProvider.insertOrReplace(question(0, "new"));
        mProvider.deleteAllUploaded();
        // The download that follows brings the deleted question back with the server's status: it stays marked.
        ProgramQuestion downloaded = question(50, "sent");
        downloaded.setStatus(1);
        mProvider.insertOrReplace(downloaded);
        // The re-downloaded question 50 is still marked for deletion.
        assertEquals(1, mProvider.selectMarkedToDelete().size());
        // The local "new" question survived deleteAllUploaded and is still waiting for upload.
        assertEquals(1, mProvider.selectAllNotTransferred().size());
        // Only "new" is listed: 60 was dropped by the reload and 50 stays hidden.
        assertEquals(1, mProvider.selectByProgramId(5).size());

        // The internal id read before the reload still finds the row, so the re-download kept that
        // internal id.
        mProvider.deleteByInternalId(toDelete.get(0).getInternalId());
        assertTrue(mProvider.selectMarkedToDelete().isEmpty());
    }

    /**
     * A question asked before the update to version 104 is kept, and replies get their author.
     */
    @Test
    public void questionWrittenAtVersion103IsKeptByTheUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        // The database is first created at the current version and closed, so that the file
        // exists.
        new DranomexDatabaseOpenHelper(app, "old").getWritableDatabase().close();
        // Opening the file directly, and not through the helper, runs no upgrade.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("old.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Version 103 had no reply columns.
        old.execSQL("ALTER TABLE ProgramQuestions DROP COLUMN pid_question");
        old.execSQL("ALTER TABLE ProgramQuestions DROP COLUMN author_name");
        // A local question stored in the old layout, with id 0.
        old.execSQL("INSERT INTO ProgramQuestions (program_question_id, program_id, speaker_id, questionText) "
                + "VALUES (0, 5, 1, 'mine')");
        // Version 103 makes the next open through the helper run the upgrade.
        old.setVersion(103);
        old.close();

        // The reply uses pidQuestion and authorName, which only the upgraded table has.
        mProvider = new ProgramQuestionsProvider(new DranomexDatabaseOpenHelper(app, "old").getWritableDatabase(), "ru");
        ProgramQuestion reply = question(51, "reply");
        reply.setPidQuestion(50);
        reply.setAuthorName("Speaker");
        mProvider.insertOrReplace(reply);

        ArrayList<ProgramQuestion> questions = mProvider.selectByProgramId(5);
        assertEquals(2, questions.size());
        // The old question is kept and listed before the reply.
        assertEquals("mine", questions.get(0).getQuestionText());
        assertEquals("Speaker", questions.get(1).getAuthorName());
        assertEquals(50, questions.get(1).getPidQuestion());
    }
}
