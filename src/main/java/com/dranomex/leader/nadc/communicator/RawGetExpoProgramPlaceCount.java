package com.dranomex.leader.nadc.communicator;

import java.util.List;

/**
 * JSON object structure of expo program place count data received from Leader.
 */
public class RawGetExpoProgramPlaceCount extends RawApiAnswer {

    /**
     * Count of place-count records reported by the server.
     */
    public int RECORDCOUNT;
    public List<RawGetExpoProgramPlaceCountItem> RECORDITEMS;

    public static class RawGetExpoProgramPlaceCountItem {

        /**
         * Every field starts at -1, so a key missing from the JSON can be told apart from a real
         * 0.
         */
        public int type_id = -1;
        public int trash = -1;
        public int published = -1;

        public int places = -1;
        public int places_confirm = -1;
        public int user_confirm = -1;
    }

}
