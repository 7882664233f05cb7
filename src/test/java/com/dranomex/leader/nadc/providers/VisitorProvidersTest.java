/*
 * Stores one visitor and its answers built from raw records, then finds the visitor by a name
 * search. The visitor read by id comes with only its own answers, deduplicated by question and
 * ordered.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.communicator.RawVisitorAvals;
import com.dranomex.leader.nadc.communicator.RawVisitors;
import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VisitorProvidersTest {

    /**
     * cart_id ties the answer to a visitor (1 or 2 here) and anket_id is the question, as the
     * asserts show.
     */
    private static VisitorAval aval(int cartId, int anketId, String value) {
        RawVisitorAvals.VisitorAvalRecordItem item = new RawVisitorAvals.VisitorAvalRecordItem();
        item.cart_id = cartId;
        item.anket_id = anketId;
        item.value = value;
        return item.toVisitorAval();
    }

    @Test
    public void visitorIsFoundByNameAndReadWithItsOwnAvals() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        RawVisitors.VisitorRecordItem item = new RawVisitors.VisitorRecordItem();
        item.id = 1;
        item.exposition_id = 7;
        item.firstname = "Анна";
        item.lastname = "Иванова";
        item.company = "Acme";
        item.trash = "0";
        VisitorProvider visitors = new VisitorProvider(db, "ru");
        visitors.insertOrReplace(item.toVisitor(0));
        VisitorAvalProvider avals = new VisitorAvalProvider(db, "ru");
        avals.insertOrReplace(aval(1, 2, "b"));
        avals.insertOrReplace(aval(1, 1, "a"));
        avals.insertOrReplace(aval(2, 1, "other visitor"));
        // A second answer for visitor 1 and question 2 replaces "b", so the visitor ends up with
        // two answers and not three.
        avals.insertOrReplace(aval(1, 2, "b2"));

        // The lowercase "анна" finds "Анна", so the search ignores case for Cyrillic as well.
        assertEquals(1, visitors.selectByExpoId(7, "анна").size());
        assertTrue(visitors.selectByExpoId(7, "bob").isEmpty());
        Visitor visitor = visitors.selectByVisitorId(1);
        // The full name is the first name, a space and the last name.
        assertEquals("Анна Иванова", visitor.getFullName());
        ArrayList<VisitorAval> answers = visitor.getAvals();
        assertEquals(2, answers.size());
        // Question 1's answer comes first although it was inserted after question 2's.
        assertEquals("a", answers.get(0).getValue());
        assertEquals("b2", answers.get(1).getValue());
    }
}
