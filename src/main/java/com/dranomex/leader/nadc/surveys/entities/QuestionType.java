/*
 * Maps survey question kinds to numeric type ids and to text names. fromTypeId scans every value
 * in turn and returns null for an unknown id. fromString matches names ignoring case and falls
 * back to other.
 */
package com.dranomex.leader.nadc.surveys.entities;

public enum QuestionType {
    unused(0),
    select(3),
    check(7),
    dropdown(5),
    memo(6),
    text(2),
    multi(4),
    rating(8),
    formname(15),
    integer(9),
    _double(10),
    currency(14),
    date(11),
    time(12),
    datetime(13),
    selectSearch(16),
    spec(998),
    other(999);

    /**
     * Ids do not follow declaration order, so ordinal() differs from typeId. Use getTypeId when
     * storing or comparing ids.
     */
    private int typeId;

    QuestionType(int id) {
        typeId = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public static QuestionType fromTypeId(int typeId) {
        for (QuestionType type : QuestionType.values())
            if (type.getTypeId() == typeId)
                return type;
        return null;
    }

    /**
     * "double" maps to _double and "select_search" to selectSearch. unused, dropdown, spec and
     * other have no name here, so "dropdown" yields other. A null argument throws
     * NullPointerException.
     */
    public static QuestionType fromString(String type) {
        if (type.equalsIgnoreCase("select"))
            return select;
        if (type.equalsIgnoreCase("check"))
            return check;
        if (type.equalsIgnoreCase("text"))
            return text;
        if (type.equalsIgnoreCase("memo"))
            return memo;
        if (type.equalsIgnoreCase("multi"))
            return multi;
        if (type.equalsIgnoreCase("rating"))
            return rating;
        if (type.equalsIgnoreCase("formname"))
            return formname;
        if (type.equalsIgnoreCase("integer"))
            return integer;
        if (type.equalsIgnoreCase("double"))
            return _double;
        if (type.equalsIgnoreCase("currency"))
            return currency;
        if (type.equalsIgnoreCase("date"))
            return date;
        if (type.equalsIgnoreCase("time"))
            return time;
        if (type.equalsIgnoreCase("datetime"))
            return datetime;
        if (type.equalsIgnoreCase("select_search"))
            return selectSearch;

        return other;
    }
}
