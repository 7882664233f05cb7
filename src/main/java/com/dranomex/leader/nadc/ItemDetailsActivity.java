/*
 * Shows the full record of one item, looked up by the id in the launching intent: its image,
 * title, company, exposition, check date, description and a list of attached files. onCreate
 * builds four providers over the same per-user database and desired language, then loads the item
 * and its related rows into fields. bindViews then copies those fields into the views. Tapping an
 * attachment turns its link into a viewing URI and hands it to whatever installed app can open it.
 * If no item matches the id, the activity closes before any view is filled.
 */
package com.dranomex.leader.nadc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dranomex.leader.nadc.providers.Attach;
import com.dranomex.leader.nadc.providers.AttachProvider;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.Item;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailsActivity extends LocalizedActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_item_details);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    mItemImageView = (ImageView) findViewById(R.id.itemImageView);
    mItemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
    mCompanyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
    mItemDateCheckTextView = (TextView) findViewById(R.id.itemDateCheckTextView);
    mExpoNameTextView = (TextView) findViewById(R.id.expoNameTextView);
    mItemDescriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
    mFilesListBlock = (LinearLayout) findViewById(R.id.filesListBlock);
    mFilesListView = (ListView) findViewById(R.id.filesList);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The database instance is looked up by the user's GUID, so every provider below reads that
    // user's data.
    mDatabaseManager = DatabaseManager.getInstance(ItemDetailsActivity.this, mUserProfile.getUserGuid());

    Intent intent = this.getIntent();
    // -1 is used both when there is no intent and when the extra is missing; either way it goes to
    // selectById, and a null result closes the screen.
    long itemId = -1;
    if (intent != null) {
      itemId = intent.getLongExtra(ITEM_ID_BUNDLE_KEY, -1);
    }

    // All four providers share one database handle and the same desired-language setting.
    ExpositionProvider mExpositionProvider = new ExpositionProvider(
        mDatabaseManager.getDb(),
        AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage()
    );
    CompanyProvider mCompanyProvider = new CompanyProvider(
        mDatabaseManager.getDb(),
        AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage()
    );
    ItemProvider mItemProvider = new ItemProvider(
        mDatabaseManager.getDb(),
        AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage()
    );
    AttachProvider mAttachProvider = new AttachProvider(
        mDatabaseManager.getDb(),
        AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage()
    );

    mItem = mItemProvider.selectById(itemId);
    // finish() does not end onCreate by itself; the return is what keeps the lookups and bindViews
    // from running with a null item.
    if (mItem == null) {
      finish();
      return;
    }
    // Company and exposition may come back null; bindViews then hides their text views instead of
    // filling them.
    mExposition = mExpositionProvider.select(mItem.getExpoId());
    mCompany = mCompanyProvider.select(mItem.getCompanyId());
    mAttaches = mAttachProvider.selectByItemId(mItem.getId());

    // The title goes through Html.fromHtml so that any tags in it are rendered rather than shown
    // as text.
    setTitle(Html.fromHtml(mItem.getTitleLocalized()));

    bindViews();
  }

  private DatabaseManager mDatabaseManager;
  private Item mItem;
  private ArrayList<Attach> mAttaches;
  private Company mCompany;
  private Exposition mExposition;

  private ImageView mItemImageView;
  private TextView mItemNameTextView;
  private TextView mCompanyNameTextView;
  private TextView mItemDateCheckTextView;
  private TextView mExpoNameTextView;
  private TextView mItemDescriptionTextView;
  private LinearLayout mFilesListBlock;
  private ListView mFilesListView;
  private RecyclerView mRecyclerView;

  private void bindViews() {
    // The item's image value is appended to the API host with no separator added, so the two
    // strings must already join into a valid URL.
    String apiHost = AuxManager.getInstance(ItemDetailsActivity.this).getApiHost();
    Glide
        .with(this)
        .load(apiHost + mItem.getImage())
        .placeholder(R.drawable.no_image)
        .addListener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Any exception from the scroll, such as a null result if the layout has no
            // scrollView, is caught and printed, so the image load is unaffected.
            try {
              findViewById(R.id.scrollView).scrollTo(0, 0);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return false;
          }
        })
        .fitCenter()
        .into(mItemImageView);
    mItemNameTextView.setText(Html.fromHtml(mItem.getTitleLocalized()));
    if (mCompany != null) {
      mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
    } else {
      mCompanyNameTextView.setVisibility(View.GONE);
    }
    mItemDateCheckTextView.setText(mItem.getDateCheckString());
    if (mExposition != null) {
      mExpoNameTextView.setText(Html.fromHtml(mExposition.getName(mDesiredLanguage)));
    } else {
      mExpoNameTextView.setVisibility(View.GONE);
    }
    // Html.fromHtml treats a newline as plain whitespace, so each one is first turned into a <br>
    // tag. For example "a\nb" becomes "a<br>b" and shows on two lines. A null text is shown as an
    // empty string.
    String str = mItem.getFullTextLocalized();
    if (str != null) {
      str = str.replace("\n", "<br>");
    }
    mItemDescriptionTextView.setText(Html.fromHtml(str != null ? str : ""));

    // The files block appears only when there is at least one attachment; a null list and an empty
    // list both hide it.
    if (mAttaches != null && mAttaches.size() > 0) {
      FileAdapter mFileAdapter = new FileAdapter(ItemDetailsActivity.this, mAttaches);
      mFilesListView.setAdapter(mFileAdapter);
      mFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The clicked Attach is read back from the list view's adapter at the tapped position.
          Attach attach = (Attach) mFilesListView.getItemAtPosition(position);
          // A click on an attachment with an empty link does nothing.
          if (!attach.getLink().isEmpty()) {
            String uriString;
            // Masking with 0xfffffff keeps the low 28 bits of the current time in milliseconds, so
            // the value is never negative and fits in an int. It is appended as the R query
            // parameter, which makes the URI different on each click.
            int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
            Uri uri;
            if (
                attach.getLink().toLowerCase().startsWith("http://") ||
                attach.getLink().toLowerCase().startsWith("https://")
            ) {
              uriString = "%s?R=%d";
              uri = Uri.parse(String.format(uriString, attach.getLink(), requestCode));
            } else {
              uriString = "https://exhibition-portal.example".concat("%s?R=%d"); // For non-external link
              uri = Uri.parse(String.format(uriString, attach.getLink(), requestCode));
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Log.i("Hyperlink clicked is ::", uri.toString());
            // startActivity throws if no installed app handles ACTION_VIEW for the URI. The
            // exception is caught and a short toast is shown instead.
            try {
              startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(ItemDetailsActivity.this, getResources().getString(R.string.no_suitable_application_is_installed), Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
      // This runs after setAdapter, so the list's rows already exist when the helper is called.
      SystemUtils.setListViewHeightBasedOnChildren(mFilesListView);
      mFilesListBlock.setVisibility(View.VISIBLE);
    } else {
      mFilesListBlock.setVisibility(View.GONE);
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
   * Renders each attachment as one file_item row with a name and an icon chosen by file extension.
   * Rows are reused through convertView, so both fields are set again on every call.
   */
  private class FileAdapter extends ArrayAdapter<Attach> {
    public FileAdapter(Context context, List<Attach> files) {
      super(context, R.layout.file_item, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Attach attach = getItem(position);
      if (convertView == null) {
        // Inflating with a null parent means the layout parameters in the row XML are not resolved
        // against the list.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item, null);
      }

      TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
      String cardTitle = attach.getTitleLocalized();
      // The localized title is preferred; a null or empty title falls back to the raw filename.
      fileName.setText(TextUtils.isEmpty(cardTitle) ? attach.getFilename() : cardTitle);

      ImageView fileIcon = (ImageView) convertView.findViewById(R.id.fileIcon);
      updateFileIcon(fileIcon, attach.getFileExt());

      return convertView;
    }

    /**
     * The match is exact and case-sensitive. For example, "PDF" or ".pdf" fall through every
     * branch and get the error icon.
     */
    void updateFileIcon(ImageView view, String extension) {
      if (extension.equals("7z")) view.setImageResource(R.drawable.ic_action_7z);
      else if (extension.equals("avi")) view.setImageResource(R.drawable.ic_action_avi);
      else if (extension.equals("doc")) view.setImageResource(R.drawable.ic_action_doc);
      else if (extension.equals("docx")) view.setImageResource(R.drawable.ic_action_docx);
      else if (extension.equals("gif")) view.setImageResource(R.drawable.ic_action_gif);
      else if (extension.equals("gz")) view.setImageResource(R.drawable.ic_action_gz);
      else if (extension.equals("jpg")) view.setImageResource(R.drawable.ic_action_jpg);
      else if (extension.equals("mp3")) view.setImageResource(R.drawable.ic_action_mp3);
      else if (extension.equals("mp4")) view.setImageResource(R.drawable.ic_action_mp4);
      else if (extension.equals("mpg")) view.setImageResource(R.drawable.ic_action_mpg);
      else if (extension.equals("pdf")) view.setImageResource(R.drawable.ic_action_pdf);
      else if (extension.equals("png")) view.setImageResource(R.drawable.ic_action_png);
      else if (extension.equals("ppt")) view.setImageResource(R.drawable.ic_action_ppt);
      else if (extension.equals("pptx")) view.setImageResource(R.drawable.ic_action_pptx);
      else if (extension.equals("rar")) view.setImageResource(R.drawable.ic_action_rar);
      else if (extension.equals("txt")) view.setImageResource(R.drawable.ic_action_txt);
      else if (extension.equals("wav")) view.setImageResource(R.drawable.ic_action_wav);
      else if (extension.equals("xls")) view.setImageResource(R.drawable.ic_action_xls);
      else if (extension.equals("xlsx")) view.setImageResource(R.drawable.ic_action_xlsx);
      else if (extension.equals("zip")) view.setImageResource(R.drawable.ic_action_zip);
      else view.setImageResource(R.drawable.ic_action_err);
    }
  }

  /**
   * The intent extra key under which callers such as ItemsActivity pass the item's long id.
   */
  public static final String ITEM_ID_BUNDLE_KEY = "itemId";
}
