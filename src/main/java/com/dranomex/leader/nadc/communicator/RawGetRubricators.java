/*
 * Holds a decoded rubricator reply and turns each record into a Rubricator provider object. The
 * public fields carry the same key names as the reply sample below, and toRubricator is called on
 * each item to copy it into a Rubricator.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Rubricator;

import java.util.List;

public class RawGetRubricators extends RawApiAnswer {

    /**
     * RECORDCOUNT : 37
     * RECORDITEMS : [{"id":"38","exposition_id":"2","company_id":"7","directory_id":"131","directory_pid":"0","value":"Дизельные моторы","value_en":"Diesel engines"},{"id":"39","exposition_id":"2","company_id":"7","directory_id":"133","directory_pid":"0","value":"Запасные части для карьерной и вскрышной техники","value_en":"Spare parts for heavy mining equipment"},{"id":"40","exposition_id":"2","company_id":"7","directory_id":"134","directory_pid":"0","value":"Масла и смазки","value_en":"Oils and lubricants"},{"id":"41","exposition_id":"2","company_id":"7","directory_id":"132","directory_pid":"81","value":"Оптика","value_en":"Optics"}]
     */

    public List<RubricatorRecordItem> RECORDITEMS;

    /**
     * One record of the reply. The sample sends every number as quoted text, but these fields hold
     * them as longs.
     */
    public static class RubricatorRecordItem {

        public long id;
        public long exposition_id;
        public long company_id;
        public long directory_id;
        public long directory_pid;
        public String value;
        public String value_en;

        /**
         * Builds a Rubricator keyed by id and copies the exposition, company, directory and parent
         * directory ids and the value one to one. directory_pid is copied unchanged and is 0 in
         * most sample rows.
         */
        public Rubricator toRubricator() {
            Rubricator rubricator = new Rubricator(id);
            rubricator.setExpositionId(exposition_id);
            rubricator.setCompanyId(company_id);
            rubricator.setDirectoryId(directory_id);
            rubricator.setDirectoryPid(directory_pid);
            rubricator.setValue(value);
            rubricator.setValueEn(""); // English value is always left empty
            return rubricator;
        }
    }
}
