package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.leader.nadc.dialogs.GalleryImageFragment;
import com.dranomex.leader.nadc.providers.CompGalleryProvider;
import com.dranomex.leader.nadc.providers.ExpoGalleryProvider;
import com.dranomex.leader.nadc.providers.Gallery;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * Full-screen pager over the gallery of a company (extra COMP_ID_BUNDLE_KEY) or else of an
 * exposition (EXPO_ID_BUNDLE_KEY), read from the database of the user USER_GUID_BUNDLE_KEY; it
 * opens at the image INDEX_BUNDLE_KEY.
 */
public class ImageUrlActivity extends AppCompatActivity {
    public static final String TITLE_BUNDLE_KEY = "title";
    public static final String INDEX_BUNDLE_KEY = "index";
    public static final String COMP_ID_BUNDLE_KEY = "compId";
    public static final String EXPO_ID_BUNDLE_KEY = "expoId";
    public static final String USER_GUID_BUNDLE_KEY = "userGuid";

    private ViewPager2 mViewPager;
    private ArrayList<Gallery> mGalleryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_url);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(TITLE_BUNDLE_KEY));

        final String userGuid = intent.getStringExtra(USER_GUID_BUNDLE_KEY);
        final boolean isCompGallery = intent.hasExtra(COMP_ID_BUNDLE_KEY);
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, userGuid);
        String language = AuxManager.getInstance(this).getDesiredLanguage();

        if (isCompGallery) {
            mGalleryList = new CompGalleryProvider(databaseManager.getDb(), language).selectByCompId(intent.getLongExtra(COMP_ID_BUNDLE_KEY, -1));
        } else {
            mGalleryList = new ExpoGalleryProvider(databaseManager.getDb(), language).selectByExpoId(intent.getLongExtra(EXPO_ID_BUNDLE_KEY, -1));
        }

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                long galleryId = mGalleryList.get(position).getId();
                return isCompGallery
                        ? GalleryImageFragment.newInstance(null, galleryId, userGuid)
                        : GalleryImageFragment.newInstance(galleryId, null, userGuid);
            }

            @Override
            public int getItemCount() {
                return mGalleryList.size();
            }
        });
        // The pager restores its own page after recreation.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(intent.getIntExtra(INDEX_BUNDLE_KEY, 0), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
