/*
 * Maps a favourite-companies answer from the server into items, which toFavComp turns into FavComp
 * objects carrying the server id as api id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

/**
 * JSON object structure of favorite company data
 * received from Leader.
 */
public class RawGetFavComp extends RawApiAnswer {

    public List<FavCompRecordItem> RECORDITEMS;

    public static class FavCompRecordItem {

        public long  id;
        public long  trash;
        public long  company_id;
        public long  exposition_id;
        public long  user_id;
        public String created;

        /**
         * trash maps to true only for 1, and created is parsed with SystemUtils.StringToDateLong.
         * user_id is not copied.
         */
        public FavComp toFavComp() {
            FavComp favComp = new FavComp();
            favComp.setApiId(this.id);
            favComp.setCompanyId(this.company_id);
            favComp.setExpositionId(this.exposition_id);
            favComp.setCreated(SystemUtils.StringToDateLong(this.created));
            favComp.setTrash(this.trash == 1);
            return favComp;
        }
    }

}
