/*
 * Parses survey rule strings shaped as action;ids;answers into an action and a map from question
 * id to the set of answers listed for it, and carries the result through a Parcel. With one id,
 * mQuestionId and mQuestionAnswer are also filled. With a comma-separated id list, mQuestionId
 * stays null and every listed id gets the same answer set. Parse errors are logged, not thrown, so
 * fields may be left partly set. The nested OnceAnswers converts a map from question id to answer
 * text to and from a flat JSON object.
 */
package com.dranomex.leader.nadc.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingRule implements Parcelable {

    /**
     * Delegates to the Parcel constructor, which must read the fields in the same order that
     * writeToParcel writes them.
     */
    public static final Creator<MappingRule> CREATOR = new Creator<MappingRule>() {
        @Override
        public MappingRule[] newArray(int size) {
            return new MappingRule[size];
        }

        @Override
        public MappingRule createFromParcel(Parcel source) {
            return new MappingRule(source);
        }
    };

    private Action mAction;
    private Integer mQuestionId;
    private String mQuestionAnswer;
    // Ключ - QuestionId, значение - набор установленных ответов для него
    private HashMap<Integer, HashSet<String>> mRules = new HashMap<>();


    /**
     * Reads the action, id, answer text and rule map in writeToParcel's order. Changing the order
     * on one side only misreads every field after the change.
     */
    public MappingRule(Parcel in) {
        mAction = (Action) in.readSerializable();
        mQuestionId = (Integer) in.readValue(Integer.class.getClassLoader());
        mQuestionAnswer = in.readString();
        mRules = (HashMap<Integer, HashSet<String>>) in.readSerializable();
    }

    //  Пример - show;3;да,нет
    public MappingRule(String rule) {
        final char CHAR_SEP_MAIN = ';';
        // Ids and answers share the comma separator, so in "show;3,5;да,нет" both the id part and
        // the answer part split on commas.
        final char CHAR_SEP_IDS = ',';
        final char CHAR_SEP_ANS = ',';
        String[] parts = rule.split(Character.toString(CHAR_SEP_MAIN));
        try {
            // Matching ignores case. A word not listed here leaves mAction null.
            if (parts[0].equalsIgnoreCase("show")) {
                mAction = Action.show;
            } else if (parts[0].equalsIgnoreCase("view_once")) {
                mAction = Action.view_once;
            } else if (parts[0].equalsIgnoreCase("hide")) {
                mAction = Action.hide;
            } else if (parts[0].equalsIgnoreCase("hidden")) {
                mAction = Action.hidden;
            } else if (parts[0].equalsIgnoreCase("fix_select_3")) {
                mAction = Action.fix_select_3;
            }

            // A non-numeric single id throws NumberFormatException, which is caught below. A rule
            // such as "show;3" sets mQuestionId to 3, then fails on parts[2], leaving
            // mQuestionAnswer null and mRules empty.
            mQuestionId = parts[1].contains(Character.toString(CHAR_SEP_IDS)) ? null : Integer.valueOf(parts[1]);
            mQuestionAnswer = parts[2];

            // если указано множественная проверка (множество вопросов - множество ответов)
            // записывать в map
            if (parts.length >= 2 && parts[1].contains(Character.toString(CHAR_SEP_IDS))) {
                String action = parts[0];
                String[] ids = parts[1].split(Character.toString(CHAR_SEP_IDS));
                String[] answers = parts[2].split(Character.toString(CHAR_SEP_ANS));

                for (String id : ids) {
                    // Each id gets its own HashSet, so changing one id's set leaves the others
                    // alone.
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(answers));
                    mRules.put(Integer.valueOf(id), hashSet);
                }

            } else {
                // For example, "show;3;да,нет" gives mQuestionId 3 and mRules {3:{да,нет}}.
                mQuestionId = parts.length >= 2 ? Integer.valueOf(parts[1]) : 0;
                if (parts.length >= 3) {
                    mRules.put(mQuestionId, new HashSet<>(Arrays.asList(parts[2].split(Character.toString(CHAR_SEP_ANS)))));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DranomexHelper.logError(getClass().getName(), "Ошибка разбора", ex);
        }
    }

    /**
     * The output ends with ';' and omits mRules. For example, show;3;да,нет gives
     * "show;3;да,нет;". An unknown action is written as "null", which reads back as unknown.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(mAction).toLowerCase());
        builder.append(';');
        builder.append(mQuestionId);
        builder.append(';');
        builder.append(mQuestionAnswer);
        builder.append(';');
        return builder.toString();
    }

    public Action getAction() {
        return mAction;
    }

    public Integer getQuestionId() {
        return mQuestionId;
    }

    public String getQuestionAnswer() {
        return mQuestionAnswer;
    }

    /**
     * Returns the live map, so a caller's edits change this rule.
     */
    public HashMap<Integer, HashSet<String>> getRules() {
        return mRules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads. The enum and the HashMap travel as
        // Serializable.
        dest.writeSerializable(mAction);
        dest.writeValue(mQuestionId);
        dest.writeString(mQuestionAnswer);
        dest.writeSerializable(mRules);
    }

    public enum Action {
        show, hide, view_once, hidden, fix_select_3
    }

    /**
     * Stores answers as a JSON object whose keys are question ids written as decimal strings, for
     * example {"3":"да"}.
     */
    public static class OnceAnswers {

        private static final String ARRAY_KEY = "array";
        public HashMap<Integer, String> Answers = new HashMap<>();

        /**
         * Invalid JSON leaves Answers empty. A key that is not an integer stops the loop, keeping
         * only the entries read before it, and the exception is swallowed.
         */
        public OnceAnswers(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String answerText = jsonObject.getString(key);
                    Answers.put(Integer.valueOf(key), answerText);
                }
            } catch (Exception ex) {

            }
        }

        /**
         * Returns null only if building the JSON throws. The keys are written as decimal strings,
         * so the constructor can read them back.
         */
        public String getJsonString() {
            String result = null;
            try {
                JSONObject jsonObject = new JSONObject();
                Set<Integer> keySet = Answers.keySet();
                for (Integer key : keySet) {
                    String answerText = Answers.get(key);
                    jsonObject.put(String.valueOf(key), answerText);
                }
                result = jsonObject.toString();

            } catch (JSONException ex) {

            }
            return result;
        }
    }


}
