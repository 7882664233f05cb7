/*
 * Represents one support chat entry, holding a link and its type (telegram or whatsapp). Entries
 * are built either from newline-separated links, with the type guessed from the link text, or from
 * a JSON object whose keys name the type. The type then chooses the drawable icon shown for the
 * entry.
 */
package com.dranomex.leader.nadc.helpers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SupportChat {

    public enum SupportChatType{
        telegram, whatsapp;

        /**
         * The match ignores case, so "Telegram" and "TELEGRAM" both give telegram. Any other text
         * returns null.
         */
        public static SupportChatType fromString(String str) {
            if (str.toUpperCase().equals("TELEGRAM"))
                return SupportChatType.telegram;
            else if (str.toUpperCase().equals("WHATSAPP"))
                return SupportChatType.whatsapp;
            return null;
        }

    }
    private SupportChatType mType;
    private String mLink;
    private String mText;
    private String mColor;

    public static ArrayList<SupportChat> getSupportChats(String links){
        // Each line becomes one entry, with its type guessed by the single-string constructor.
        // String.split drops trailing empty strings but keeps inner ones, so "a\n\nb" yields three
        // entries.
        String[] linksList = links.split("\n");
        ArrayList<SupportChat> result = new ArrayList<>();
        for (String link : linksList)
            result.add(new SupportChat(link));
        return result;
    }

    public String getColor() {
        return mColor;
    }

    /**
     * Keys that match no type, and keys whose value is empty, are skipped. A JSON error stops the
     * loop, and the entries collected so far are still returned.
     */
    public static ArrayList<SupportChat> getSupportChats(JSONObject jsonObject){
        ArrayList<SupportChat> result = new ArrayList<>();
        try {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                SupportChatType keyType = SupportChatType.fromString(key);
                String link = jsonObject.getString(key);
                if (keyType != null && !TextUtils.isEmpty(link))
                    result.add(new SupportChat(keyType, link));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public SupportChat(final SupportChatType type, final String link){
        mType = type;
        mLink = link;
    }

    public SupportChat(final String link){
        mLink = link;
        // Only text containing api.whatsapp.com gives whatsapp. Every other link becomes telegram,
        // even one that matches neither telegram host.
        if (link.contains("api.whatsapp.com"))
            mType = SupportChatType.whatsapp;
        else if (link.contains("telegram.me") || link.contains("t.me"))
            mType = SupportChatType.telegram;
        else mType = SupportChatType.telegram;
    }

    public String getText() {
        return mText;
    }

    public int getDrawable(){
        // The telegram icon is the default, and only whatsapp replaces it.
        int res = R.drawable.ic_telegram_circle_logo;
        switch (mType){
            case whatsapp:
                res =  R.drawable.ic_wa_green_01;
                break;
        }
        return res;
    }

    public SupportChatType getType() {
        return mType;
    }

    public void setType(SupportChatType mType) {
        this.mType = mType;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }
}
