/*
 * Shows the broadcasts of one exposition in a list dialog. onCreate reads the exposition id from
 * the arguments and loads the rows from the user's database into mBroadcasts. onCreateDialog
 * builds an adapter over that list whose item id is the broadcast id. A tap passes that id to the
 * hosting MainActivity and closes the dialog.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.providers.BroadcastProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialog listing the live broadcasts of one exposition; a tap opens the broadcast through
 * MainActivity.showStreamingActivity.
 */
public class BroadcastsListDialogFragment extends DialogFragment
{
    /**
     * Argument key for the exposition id, read as a long in onCreate.
     */
    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";

    /**
     * Kept from onAttach because onCreate and onCreateDialog both need a context for the database
     * and for inflation.
     */
    private Context mContext;

    /**
     * Starts empty and is replaced in onCreate by the provider's result, which the adapter then
     * reads.
     */
    private ArrayList<Broadcast> mBroadcasts = new ArrayList<>();

    //******************************************************************************************

    public static BroadcastsListDialogFragment newInstance(Bundle args)
    {
        BroadcastsListDialogFragment fragment = new BroadcastsListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //******************************************************************************************

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.mContext = context;
    }

    //******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments or without the key, -1 is passed to the provider.
        long eid = getArguments() != null ? getArguments().getLong(EXTRA_EXPOSITION_ID, -1) : -1;

        // Opens the per-user database the way the activities do, with the user and the language
        // taken from the UserProfile and AuxManager singletons.
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        mBroadcasts = new BroadcastProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage()).selectByExpositionId(eid);
    }

    //******************************************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_broadcasts_list, null);
        ListView listView = view.findViewById(R.id.broadcastsListView);

        // Dates are shown in the device's time zone, the one RawGetBroadcasts parsed them in.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM HH:mm", Locale.getDefault());
        // The end is printed as a time only, so a row reads as the start day, month and time, then
        // an em dash, then the end time.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        listView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return mBroadcasts.size();
            }

            @Override
            public Object getItem(int i)
            {
                return mBroadcasts.get(i);
            }

            @Override
            public long getItemId(int i)
            {
                // The broadcast id returned here is what onItemClick receives as its id argument.
                return mBroadcasts.get(i).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Rows are recycled: a view is inflated only when the list has none to reuse, and
                // every field is set again below.
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, parent, false);
                }

                Broadcast broadcast = mBroadcasts.get(position);
                ((TextView) convertView.findViewById(R.id.textViewTop)).setText(broadcast.getLocalizedName());
                // The shared notification row has three lines; the middle one is hidden for
                // broadcasts.
                convertView.findViewById(R.id.textViewCenter).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.textViewBottom)).setText(
                        dateFormat.format(broadcast.getDateStartDate()) + " \u2014 " + timeFormat.format(broadcast.getDateEndDate()));

                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
            {
                // Only a MainActivity host can open the stream; under any other host the tap just
                // closes the dialog.
                if (getActivity() instanceof MainActivity)
                {
                    ((MainActivity) getActivity()).showStreamingActivity(id);
                }
                dismiss();
            }
        });

        dlg.setView(view);
        dlg.setTitle(R.string.main_menu_item_broadcasts);
        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // create rather than show: the DialogFragment shows and manages the returned dialog
        // itself.
        return dlg.create();
    }
}
