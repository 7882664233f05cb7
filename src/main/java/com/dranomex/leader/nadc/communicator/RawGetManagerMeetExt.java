/*
 * Maps manager-meeting extension records from the server, and toManagerMeetExt converts each into
 * an activated ManagerMeetExt keyed by the server id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

/** JSON object structure of manager meeting extension data received from Leader. */
public class RawGetManagerMeetExt extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ManagerMeetExtRecordItem> RECORDITEMS;


    public static class ManagerMeetExtRecordItem {

        public long   id;
        public long   author_id;
        public long   type;
        public String created;
        public String datecheck;
        public String msg;
        public String filepath;
        public long   trash;

        /**
         * created and datecheck both go through SystemUtils.StringToDateLong. type, trash and
         * author_id pass through as longs, so trash stays a number here instead of the boolean the
         * favourites converters produce. activate() runs after all setters.
         */
        public ManagerMeetExt toManagerMeetExt() {
            final ManagerMeetExt managerMeetExt = new ManagerMeetExt(this.id);
            managerMeetExt.setType(this.type);
            managerMeetExt.setDateCreated(SystemUtils.StringToDateLong(this.created));
            managerMeetExt.setDateCheck(SystemUtils.StringToDateLong(this.datecheck));
            managerMeetExt.setMsg(this.msg);
            managerMeetExt.setFilePath(this.filepath);
            managerMeetExt.setTrash(this.trash);
            managerMeetExt.setAuthorId(this.author_id);
            managerMeetExt.activate();
            return managerMeetExt;
        }
    }
}
