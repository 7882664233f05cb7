/*
 * Lists the items of one exposition and opens a details screen when one is tapped. newInstance
 * stores the exposition id in the arguments. onAttach requires the host to implement
 * ExpositionFragment.MainFragmentInterface and gets the per-user DatabaseManager.
 * onActivityCreated then calls bindViews, which loads the exposition and builds the adapter in
 * setupRecyclerView. onActionSearch reruns the item search with a query, and onSyncCompleted
 * rebuilds the list, so both depend on onAttach having run first.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.ItemDetailsActivity;
import com.dranomex.leader.nadc.ItemViewHolder;
import com.dranomex.leader.nadc.ItemsAdapter;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.ItemCard;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class ItemsFragment extends Fragment
{
    /**
     * Key for the exposition id in the fragment arguments, read by bindViews and
     * setupRecyclerView.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private static final String LOG_TAG = "ItemsFragment";
    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private RecyclerView mRecyclerView;
    private ConstraintLayout mEmptyView;
    private ItemsAdapter mItemsAdapter;
    private ItemProvider mItemProvider;
    private Exposition mExposition;
    /**
     * Inflated once and reused, so later onCreateView calls return the same view tree.
     */
    private View mView;
    private long mExpositionId;



    public ItemsFragment ()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.     */
    public static ItemsFragment newInstance (long expositionId)
    {
        Bundle args = new Bundle();

        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ItemsFragment fragment = new ItemsFragment();
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_items, container, false);

        // The views are looked up again on each call, even when the cached view is returned.
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mEmptyView = mView.findViewById(R.id.empty);

        return mView;
    }



    /**
     * Needs mDatabaseManager from onAttach and reads mExposition, which bindViews loads first.
     * Without arguments it returns after setting the layout manager and attaches no adapter.
     */
    private void setupRecyclerView()
    {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        Bundle args = getArguments();
        if (args == null)
            return;

        mExpositionId = args.getLong(ItemsFragment.EXPOSITION_ID_BUNDLE_KEY);

        final String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        mItemProvider = new ItemProvider(mDatabaseManager.getDb(), language);

        // Loads all items of the exposition with an empty query; onActionSearch passes the same
        // arguments with the user's query.
        final ArrayList<ItemCard> itemCards = mItemProvider.search(false,
            "", 0, 0, false, 0, 0, mExpositionId);
        // A missing exposition gives the adapter an empty name instead of null.
        final String expositionName = (mExposition != null ? mExposition.getName(language) : "");

        mItemsAdapter = new ItemsAdapter(mContext, itemCards, expositionName, new ItemViewHolder.ItemCallbackListener() {

            @Override
            public void onClicked (int position)
            {
                final Intent intent = new Intent(mContext, ItemDetailsActivity.class);

                // The card is read from the adapter's current list, so after a search the tap
                // opens the item from the filtered results.
                intent.putExtra("itemId", mItemsAdapter.getItemCards().get(position).getId());
                // Sets the host's sync-on-resume flag to false before the details activity starts.
                mCallbackListener.setSyncOnResume(false);

                mContext.startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mItemsAdapter);

        // The empty view is toggled only here, from the count of the first load.
        if (mItemsAdapter.getItemCount() == 0)
            mEmptyView.setVisibility(View.VISIBLE);
        else
            mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Public so onSyncCompleted can reload everything; any exception is printed and swallowed,
     * leaving the list as it was.
     */
    public void bindViews()
    {
        try
        {
            final Bundle args = getArguments();
            if (args == null)
                return;

            final long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            final ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
            // mExposition must be set before setupRecyclerView, which takes the exposition name
            // from it.
            mExposition = expositionProvider.select(expositionId);

            setupRecyclerView();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Binding waits until the view exists and the host activity is created.
        bindViews();
    }



    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);

        mContext = context;

        try
        {
            // A host that does not implement the interface fails attachment with a
            // ClassCastException that names the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            // The database is chosen by the user GUID that the host reports.
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        }
        catch (ClassCastException castException)
        {
            /** The activity does not implement the listener */

            castException.printStackTrace();
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared on detach; onSyncCompleted checks isAdded and onActionSearch checks isVisible
        // before using them.
        mContext = null;
        mCallbackListener = null;
    }



    /**
     * Runs only while the fragment is visible and relies on the provider built in
     * setupRecyclerView; a failure is printed and the current list is kept.
     */
    public void onActionSearch (String query)
    {
        if (isVisible())
        {
            try
            {
                ArrayList<ItemCard> itemCards= mItemProvider.search(false, query, 0, 0, false, 0, 0, mExpositionId);

                if (mItemsAdapter != null)
                {
                    mItemsAdapter.setItemCards(itemCards);
                    mItemsAdapter.notifyDataSetChanged();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Ignored when the fragment is not attached; otherwise reloads the exposition and builds a new
     * adapter.
     */
    public void onSyncCompleted ()
    {
        if (!isAdded())
            return;

        bindViews();
    }
}
