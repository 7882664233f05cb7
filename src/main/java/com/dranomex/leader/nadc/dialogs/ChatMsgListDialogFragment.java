/*
 * Shows, in an alert dialog, the chat messages stored for one exposition and marks them read.
 * onAttach keeps the context. onCreate reads the exposition id from the arguments, loads that
 * exposition's messages from the local database into mChatMsg, marks its notifications read and
 * sends an update broadcast. onCreateDialog then inflates the list layout, and init binds mChatMsg
 * to the ListView through an inline adapter. As each row is drawn, the adapter also cancels the
 * system notification tied to that message.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ChatMsg;
import com.dranomex.leader.nadc.providers.ChatMsgProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatMsgListDialogFragment extends DialogFragment
{
    /**
     * Argument key for the exposition id. onCreate reads it with getLong, so callers must put it
     * as a long; if arguments exist without this key, the id read is 0.
     */
    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";

    private static final String TAG = "ChatMsgListDialogFragment";

    /**
     * Set in onAttach. The database, inflater and notification calls below all depend on it, and
     * onCreateDialog falls back to a plain dialog while it is still null.
     */
    private Context mContext;

    private DatabaseManager mDatabaseManager;

    private ListView mChatMsgListView;

    /**
     * Messages for the current exposition. It starts empty and is replaced in onCreate, and the
     * adapter reads it on every call instead of keeping its own copy.
     */
    private ArrayList<ChatMsg> mChatMsg = new ArrayList<>();

    //******************************************************************************************

    public static ChatMsgListDialogFragment newInstance(Bundle args)
    {
        ChatMsgListDialogFragment fragment = new ChatMsgListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //******************************************************************************************

    public static void cancelNotification(Context ctx, int notifyId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    //******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no arguments the id falls back to -1, which is passed unchanged to both the query
        // and setReadNotifications.
        long eid;
        if(getArguments() != null)
            eid = getArguments().getLong(EXTRA_EXPOSITION_ID);
        else
            eid = -1;

        // onAttach has already run by the time onCreate runs, so mContext is set here. The
        // database is opened for the current user's guid, and messages are fetched in the user's
        // chosen language.
        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        ChatMsgProvider provider = new ChatMsgProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mChatMsg = provider.selectByExpoId(eid);

        // Runs after the messages are loaded, so the select sees the read flags before this call
        // changes them.
        provider.setReadNotifications(eid);

        // Sent only after the read flags are updated, so anything reacting to it sees the new
        // unread state. The remaining arguments are -1 and null.
        ServiceDranomexApi.sendStartBroadcast(mContext, "UNREAD_MESSAGES_WAS_UPDATED", -1, null);

        int cc = mChatMsg.size();
    }

    //******************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_chat_msg_list, container, false);
        return v;
    }

    //******************************************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (mContext == null)   // before onAttach, onCreate
        {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the AlertDialog supplies the container. mChatMsgListView
        // must be found before init runs, since loadData sets the adapter on it.
        View view = inflater.inflate(R.layout.fragment_chat_msg_list, null);

        mChatMsgListView = (ListView) view.findViewById(R.id.chatMsgListView);

        dlg.setView(view);

        init();

        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        return dlg.create();
    }

    //******************************************************************************************

    private void init()
    {
        loadData();
    }

    //******************************************************************************************

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Calls init a second time once the dialog exists. This builds a fresh adapter over the
        // same mChatMsg and replaces the one set in onCreateDialog.
        init();
    }

    //******************************************************************************************

    private void loadData()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());


        // Anonymous adapter over mChatMsg. getItemId returns each message's own id, and getView
        // reuses convertView when the list recycles a row.
        BaseAdapter adapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return mChatMsg.size();
            }

            @Override
            public Object getItem(int i)
            {
                return mChatMsg.get(i);
            }

            @Override
            public long getItemId(int i)
            {
                return mChatMsg.get(i).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if(convertView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.notification_item, parent, false);
                }

                ChatMsg msg = (ChatMsg) getItem(position);

                // Ties notification removal to display: in this dialog, a message's notification
                // is cleared only when its row is drawn.
                cancelNotification(mContext, msg.getNotificationId());

                // Shows a relative time with minute resolution for messages up to 3 days old. For
                // example, one sent 2 hours ago shows a relative span such as "2 hours ago"
                // followed by its time. Older messages show an absolute date and time, and flags 0
                // keep the default format.
                CharSequence dateStr = DateUtils.getRelativeDateTimeString(mContext,
                        msg.getSent(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.HOUR_IN_MILLIS * 24 * 3,          // 3 days
                        0);


                TextView textViewTop = (TextView) convertView.findViewById(R.id.textViewTop);
                textViewTop.setText(msg.getFullName());

                TextView textViewCenter = (TextView)convertView.findViewById(R.id.textViewCenter);
                // Message text is parsed as HTML, so tags become styling and entities are decoded
                // instead of showing raw.
                textViewCenter.setText(Html.fromHtml(msg.getMessage()));

                TextView textViewBottom = (TextView)convertView.findViewById(R.id.textViewBottom);
                textViewBottom.setText(dateStr);

                return convertView;
            }
        };

        mChatMsgListView.setAdapter(adapter);

        mChatMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
            }
        });

    }

    //******************************************************************************************

    @Override
    public void onResume()
    {
        super.onResume();
    }

    //******************************************************************************************

    @Override
    public void onPause()
    {
        super.onPause();
    }

    //******************************************************************************************

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Stores the context that onCreate and onCreateDialog rely on; onAttach comes before both
        // in the fragment lifecycle.
        this.mContext = context;
    }

    //******************************************************************************************

    private void showError(boolean isError)
    {
    }

    //******************************************************************************************
}
