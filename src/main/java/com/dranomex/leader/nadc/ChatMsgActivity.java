/*
 * Shows the chat message layout; no intent extras are read here, including under the key it
 * declares.
 */
package com.dranomex.leader.nadc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChatMsgActivity extends AppCompatActivity {
    public static final String CHAT_MSG_ID_BUNDLE_KEY = "chatMsgId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_msg);
    }
}
