/*
 * Shows the news list for one exposition, whose id arrives as a long extra in the launching
 * intent. onCreate opens the current user's database through DatabaseManager and looks up the
 * exposition with ExpositionProvider in the desired language. If no exposition is found, the
 * screen closes before any list is built. Otherwise setupRecyclerView adds spacing between cards
 * and attaches a NewsAdapter that reads from a NewsProvider over the same database and language.
 * The up arrow closes the screen.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.NewsProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class NewsActivity extends LocalizedActivity {

    /**
     * Intent extra key for the exposition id; callers must store it as a long, because onCreate
     * reads it with getLongExtra.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    private NewsAdapter mNewsAdapter;
    private DatabaseManager mDatabaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database is chosen by the user guid from the inherited mUserProfile, and this one
        // manager feeds both the exposition lookup and the news provider.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        Intent intent = getIntent();
        // -1 is the fallback when there is no intent or no extra; it is still passed to select,
        // and a null result closes the screen.
        long expoId = -1;
        if (intent != null) {
            expoId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
        }

        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).select(expoId);
        if (mExposition != null) {
            toolbar.setTitle(getResources().getString(R.string.main_menu_item_news));
            setTitle(getResources().getString(R.string.main_menu_item_news));
        } else {
            // The return keeps setupRecyclerView from running, since it reads mExposition.getId()
            // and mExposition is null here.
            finish();
            return;
        }

        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // set a LinearLayoutManager to handle Android
        // RecyclerView behavior
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The count check stops a second decoration from being added, which would stack its
        // offsets, if setupRecyclerView runs again on the same view.
        if(mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    final int position = parent.getChildAdapterPosition(view);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    final int itemCount = parent.getAdapter().getItemCount();
                    // between and last are both 8dp turned into whole pixels; at density 2.0 that
                    // is 16 px, and intValue drops any fraction.
                    final int between = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    final int last = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    // Only the first card gets a top offset: 8dp when isCematMode is on, otherwise
                    // 0; the top of other cards is not set here.
                    if(position == 0) {
                        if(AppContract.isCematMode()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        }
                        else {
                            outRect.top = 0;
                        }
                    }
                    // Every card but the last gets between below it and the last card gets last;
                    // with both at 8dp the gap is the same either way.
                    if(position < itemCount - 1) {
                        outRect.bottom = between;
                    }
                    else {
                        outRect.bottom = last;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());

        // The click callback is empty, so tapping a card does nothing on this screen.
        mNewsAdapter = new NewsAdapter(this, mExposition.getId(), newsProvider,  new NewsViewHolder.NewsCallbackListener() {
            @Override
            public void onClicked(int position) {

            }
        });
        mRecyclerView.setAdapter(mNewsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true is returned for any item, so every selection counts as handled, but only home
        // closes the screen.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return true;
    }
}
