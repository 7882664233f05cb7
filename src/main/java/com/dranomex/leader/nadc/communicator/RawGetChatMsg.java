/*
 * Holds one answer's chat message items and turns each one into a ChatMsg model carrying the from
 * and to user ids, the message text, the sent time, the read value, and the name, company, post
 * and avatar fields.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ChatMsg;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

public class RawGetChatMsg extends RawApiAnswer {

    public List<ChatMsgRecordItem> RECORDITEMS; // список записей

    public static class ChatMsgRecordItem {
        public long id; // идентификатор сообщения
        public long exposition_id; // идентификатор выставки
        public long fromuser;
        public long touser;
        public String message;
        public String sent;
        public long read;
        public String lastname;
        public String firstname;
        public String secondname;
        public String company;
        public String post;
        public String avatar;

        /**
         * Builds the ChatMsg from the item id and copies the rest. sent is converted to a long by
         * SystemUtils.StringToDateLong, while read is passed on as the raw long. No activate call
         * is made.
         */
        public ChatMsg toChatMsg(){
            ChatMsg chatmsg = new ChatMsg(id);
            chatmsg.setExpoId(exposition_id);
            chatmsg.setFromUser(fromuser);
            chatmsg.setToUser(touser);
            chatmsg.setMessage(message);
            chatmsg.setSent(SystemUtils.StringToDateLong(sent));
            chatmsg.setRead(read);
            chatmsg.setLastname(lastname);
            chatmsg.setFirstname(firstname);
            chatmsg.setSecondname(secondname);
            chatmsg.setCompany(company);
            chatmsg.setPost(post);
            chatmsg.setAvatar(avatar);
            return chatmsg;
        }
    }
}
