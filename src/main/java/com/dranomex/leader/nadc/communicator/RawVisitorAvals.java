/*
 * Holds a decoded visitor answers reply and turns each record into an activated VisitorAval. In
 * the sample, all records share one cart_id and differ by anket_id. value holds a number as text,
 * and value_other holds free text that is often empty.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.VisitorAval;

import java.util.List;

public class RawVisitorAvals extends RawApiAnswer {

    /**
     * RECORDCOUNT : 5
     * RECORDITEMS : [{"anket_id":"1","cart_id":"149","value":"1","value_other":"Ð°"},{"anket_id":"2","cart_id":"149","value":"1","value_other":""},{"anket_id":"8","cart_id":"149","value":"6","value_other":"f"},{"anket_id":"9","cart_id":"149","value":"1","value_other":""},{"anket_id":"11","cart_id":"149","value":"1","value_other":""}]
     */

    public int RECORDCOUNT;
    public List<VisitorAvalRecordItem> RECORDITEMS;

    public static class VisitorAvalRecordItem {

        public int anket_id;
        public int cart_id;
        public String value;
        public String value_other;

        /**
         * Copies the four fields unchanged and calls activate only after all of them are set.
         */
        public VisitorAval toVisitorAval() {
            VisitorAval visitorAval = new VisitorAval();
            visitorAval.setAnketId(anket_id);
            visitorAval.setCartId(cart_id);
            visitorAval.setValue(value);
            visitorAval.setValueOther(value_other);
            visitorAval.activate();
            return visitorAval;
        }
    }
}
