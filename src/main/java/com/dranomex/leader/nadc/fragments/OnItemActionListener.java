/*
 * Callback contract through which a list of MeetCard items reports taps and per-item actions, each
 * call passing the adapter position and the card it refers to.
 */
package com.dranomex.leader.nadc.fragments;

import com.dranomex.leader.nadc.providers.MeetCard;

public interface OnItemActionListener {
    void onActionTapCard(int position, MeetCard meetCard);

    void onActionTapContacts(int position, MeetCard meetCard);

    void onActionSelectTags(int position, MeetCard meetCard);

    void onActionDelete(int position, MeetCard meetCard);

    void onActionAddToArchive(int position, MeetCard meetCard);

    void onActionRemoveFromArchive(int position, MeetCard meetCard);
}
