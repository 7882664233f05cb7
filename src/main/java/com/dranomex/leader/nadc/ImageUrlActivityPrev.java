/*
 * Shows one image, fetched from a URL passed in the launching intent, in a zoomable view under a
 * toolbar whose title also comes from the intent. onCreate reads both intent extras and hands the
 * URL straight to Glide. Tapping the toolbar or choosing its up arrow leaves the screen.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.ui.TouchImageView;

public class ImageUrlActivityPrev extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_url);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    // A tap anywhere on the toolbar acts like the system back button, not only a tap on the up
    // arrow.
    toolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    String imgUrl;
    TouchImageView imgView = (TouchImageView) findViewById(R.id.touchImageView);
    Intent intent = this.getIntent();
    // With no intent the method returns before Glide is asked to load anything, so the view stays
    // empty.
    if (intent != null) {
      imgUrl = intent.getStringExtra(URL_BUNDLE_KEY);
      setTitle(intent.getStringExtra(TITLE_BUNDLE_KEY));
    } else return;

    Glide
        .with(this)
        .load(imgUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(new ColorDrawable(Color.LTGRAY))
        .into(imgView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    // Returns true for every item, so the framework treats any menu selection as handled.
    return true;
  }

  public static final String URL_BUNDLE_KEY = "url";
  public static final String TITLE_BUNDLE_KEY = "title";

  private ViewPager2 mViewPager;
}
