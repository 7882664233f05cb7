/*
 * Maps manager meetings from the server, and toManagerMeet turns each record into an activated
 * ManagerMeet keyed by the server id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

/** JSON object structure of manager meetings data received from Leader. */
public class RawGetManagerMeets extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ManagerMeetRecordItem> RECORDITEMS;


    public static class ManagerMeetRecordItem {

        public long   id;
        public long   exposition_id;
        public long   company_id;
        public String date;
        public String status;
        public int    trash;
        public String  cart_guid;
        public String  meet_num;
        public String other_manager;
        public String  visitor_name;

        /**
         * Every converted meeting starts as not archived, whatever the server sent. date is parsed
         * by SystemUtils.StringToDateLong and trash passes as an int. Status, cart guid, meet
         * number and other manager are copied as text, and visitor_name is not copied.
         */
        public ManagerMeet toManagerMeet() {
            ManagerMeet managerMeet = new ManagerMeet(this.id);
            managerMeet.setExpositionId(this.exposition_id);
            managerMeet.setDate(SystemUtils.StringToDateLong(this.date));
            managerMeet.setStatus(this.status);
            managerMeet.setTrash(this.trash);
            managerMeet.setCartGuid(this.cart_guid);
            managerMeet.setCompanyId(this.company_id);
            managerMeet.setMeetNum(this.meet_num);
            managerMeet.setOtherManager(this.other_manager);
            managerMeet.setIsArchived(false);
            managerMeet.activate();
            return managerMeet;
        }
    }
}
