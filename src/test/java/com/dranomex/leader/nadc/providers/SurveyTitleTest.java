/*
 * Checks Survey.getLocalizedTitle with the language "en". Before activate it returns the Russian
 * title; after activate, with no English title, it returns "Opros". Once an English title is set,
 * that title is returned, and the language "ru" brings the Russian title back.
 */
package com.dranomex.leader.nadc.providers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SurveyTitleTest {

    @Test
    public void titleFollowsLanguageAndFallsBackToRussian() {
        Survey survey = new Survey("en");
        survey.setTitle("Опрос");
        assertEquals("Опрос", survey.getLocalizedTitle());

        survey.activate();
        assertEquals("Opros", survey.getLocalizedTitle());

        survey.setTitleEn("Survey");
        assertEquals("Survey", survey.getLocalizedTitle());
        survey.setLang("ru");
        assertEquals("Опрос", survey.getLocalizedTitle());
    }
}
