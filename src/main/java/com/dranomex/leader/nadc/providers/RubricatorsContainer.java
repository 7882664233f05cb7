/*
 * Result holder filled by RubricatorProvider.selectByExpositionId. Both getters return the live
 * collections, which the provider fills in place.
 */
package com.dranomex.leader.nadc.providers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The rubric values of one exposition: per company id its Rubricator rows, and the set of every
 * directory id used by any company.
 */
public class RubricatorsContainer {

    /**
     * Keyed by company id; a company has a list only if at least one row names it.
     */
    private HashMap<Long, ArrayList<Rubricator>> mRubricators = new HashMap<>();
    private HashSet<Long> mRubricatorValues = new HashSet<>();

    public HashMap<Long, ArrayList<Rubricator>> getRubricators() {
        return mRubricators;
    }

    public HashSet<Long> getRubricatorValues() {
        return mRubricatorValues;
    }
}
