/*
 * Lists the items of one exposition whose id arrives in the launching intent. onCreate opens the
 * user's database and loads the exposition, closing the screen if it is missing. setupRecyclerView
 * then queries the items once and shows them in a vertical list, or shows an empty-state view when
 * there are none. Tapping a row opens ItemDetailsActivity for that item's id.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.ItemCard;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class ItemsActivity extends LocalizedActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_items);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    AuxManager mAuxManager = AuxManager.getInstance(this);

    mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

    // -1 is kept when there is no intent or no extra; the lookup below then decides whether the
    // screen stays open.
    long expoId = -1;
    Intent intent = this.getIntent();
    if (intent != null) {
      expoId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
    }

    ExpositionProvider mExpositionProvider = new ExpositionProvider(
        mDatabaseManager.getDb(),
        mAuxManager.getDesiredLanguage()
    );
    mExposition = mExpositionProvider.select(expoId);
    // The return is needed because finish() alone would let onCreate continue into
    // setupRecyclerView with a null exposition.
    if (mExposition == null) {
      finish();
      return;
    }
  	setTitle(mExposition.getName(mDesiredLanguage));

    // This must be set before setupRecyclerView, which toggles its visibility.
    mEmptyView = findViewById(R.id.empty);

    setupRecyclerView();
  }

  private DatabaseManager mDatabaseManager;
  private Exposition mExposition;
  private ItemsAdapter mItemsAdapter;
  private RecyclerView mRecyclerView;
  private ConstraintLayout mEmptyView;

  private void setupRecyclerView() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(ItemsActivity.this, LinearLayoutManager.VERTICAL, false));

    ItemProvider mItemProvider = new ItemProvider(
        mDatabaseManager.getDb(),
        AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage()
    );
    // Only the exposition id ties this query to the screen; the remaining arguments are passed as
    // false, empty or zero.
    ArrayList<ItemCard> items = mItemProvider.search(false, "", 0,0,false,0,0, mExposition.getId());
    mItemsAdapter = new ItemsAdapter(
        ItemsActivity.this,
        items,
        mExposition.getName(mDesiredLanguage),
        new ItemViewHolder.ItemCallbackListener() {
          @Override
          public void onClicked(int position) {
            Intent intent = new Intent(ItemsActivity.this, ItemDetailsActivity.class);
            intent.putExtra(
                ItemDetailsActivity.ITEM_ID_BUNDLE_KEY,
                mItemsAdapter.getItemCards().get(position).getId()
            );
            startActivity(intent);
          }
        }
    );
    mRecyclerView.setAdapter(mItemsAdapter);
    // The empty view is shown only when the query returned no cards; visibility is set once here
    // and is not updated afterwards.
    if (mItemsAdapter.getItemCount() == 0) {
      mEmptyView.setVisibility(View.VISIBLE);
    } else {
      mEmptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_back, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    return true;
  }

  /**
   * An AsyncTask whose doInBackground reopens the user's database and builds an item provider off
   * the main thread; onPostExecute then runs on the main thread.
   */
  private class DataLoader extends AsyncTask<Void, Void, Void> {

    ArrayList<ItemCard> mNewData;

    public DataLoader() {
    }

    @Override
    protected Void doInBackground(Void... voids) {
      Log.i("DataLoader", "start");
      mDatabaseManager = DatabaseManager.getInstance(ItemsActivity.this, mUserProfile.getUserGuid());
      ItemProvider mItemProvider = new ItemProvider(
          mDatabaseManager.getDb(),
          AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage()
      );
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      mNewData.clear();
    }
  }

  /**
   * The intent extra key under which callers pass the exposition's long id.
   */
  public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
}
