/*
 * Maps a favourite-program answer from the server into items, each converted by toFavProgr into a
 * FavProgr.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.FavProgr;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

/**
 * JSON object structure of favorite program data
 * received from Leader.
 */
public class RawGetFavProgr extends RawApiAnswer {

    public List<FavProgrRecordItem> RECORDITEMS;

    public static class FavProgrRecordItem {
        public long id;
        public long   program_id;
        public long   user_id;
        public String created;
        public long   trash;

        /**
         * The records carry no exposition id, so the caller supplies it and every item converted
         * with that argument gets the same value. trash becomes true only for 1, and created goes
         * through SystemUtils.StringToDateLong.
         */
        public FavProgr toFavProgr(long expositionId) {
            final FavProgr favProgr = new FavProgr();
            favProgr.setApiId(this.id);
            favProgr.setUserId(this.user_id);
            favProgr.setProgramId(this.program_id);
            favProgr.setExpositionId(expositionId);
            favProgr.setCreated(SystemUtils.StringToDateLong(this.created));
            favProgr.setTrash(this.trash == 1);

            return favProgr;
        }
    }
}
