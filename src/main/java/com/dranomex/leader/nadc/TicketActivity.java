/*
 * Shows a visitor's pass for one exposition in one of three modes chosen by intent extras. The
 * default mode draws an EAN-13 barcode of the visitor code with the visitor's status and profile
 * details; the other two show the first page of the stored ticket PDF or vcard PDF. onCreate loads
 * the exposition by id and closes the screen when it or its visitor code is missing, then sets up
 * the button, bottom bar and title before filling the chosen mode. In PDF modes a missing local
 * file sends the remote URL to the browser. onResume and onPause share defaultBrightness to keep
 * the window at full brightness while the screen is visible.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.CodeUserProfileProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.ui.TouchImageView;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.List;

public class TicketActivity extends BottomNavBarActivity {
    /**
     * Intent extra keys read in onCreate: the exposition id as a long (default -1) and two
     * booleans. With both booleans false the barcode mode is used. When both are true, openPdf
     * wins for the file choice but vcardPdf wins for the title.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String OPEN_PDF_BUNDLE_KEY = "openPdf";
    public static final String VCARD_PDF_BUNDLE_KEY = "vcardPdf";
    private static final String LOG_TAG = "TicketFragment";
    private TouchImageView mTouchImageView;
    private TouchImageView mFullScreenTouchImageView;
    private UserProfile mUserProfile;
    private TextView mVisitorStatusTextView;
    private TextView mFullNameTextView;
    private TextView mPostTextView;
    private TextView mCompanyTextView;
    private Button mTicketButton;
    /**
     * Window brightness saved by onResume before it forces full brightness, and written back by
     * onPause; the initial 128 is replaced on the first onResume, which runs before any onPause.
     */
    float defaultBrightness = 128;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) {   onBackPressed();  } });
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        mTicketButton = findViewById(R.id.ticketButton);
        mTouchImageView = findViewById(R.id.touchImageView);
        mFullScreenTouchImageView = findViewById(R.id.fullScreenTouchImageView);
        mUserProfile = UserProfile.getInstance();
        // The database is obtained for the current user's GUID, and every provider below reads
        // from it.
        final DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ExpositionProvider provider = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        long expoId = -1;
        final boolean openPdf;
        final boolean vcardPdf;
        Intent intent = getIntent();
        if(intent!=null){
            expoId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            openPdf = intent.getBooleanExtra(OPEN_PDF_BUNDLE_KEY, false);
            vcardPdf = intent.getBooleanExtra(VCARD_PDF_BUNDLE_KEY, false);
        }
        else
        {
            openPdf=false;
            vcardPdf=false;
        }
        // Either PDF mode relabels the button. It then opens the stored PDF, or the remote URL
        // when no local copy exists. Plain ticket mode has nothing to open, so it hides the button.
        if(openPdf || vcardPdf)
        {
            mTicketButton.setText(getResources().getString(R.string.pdf_ticketext));
        }
        else mTicketButton.setVisibility(View.GONE);
        // A missing or unknown id ends the activity here, before the button listener, bottom bar
        // or images are set up.
        final Exposition exposition = provider.select(expoId);
        if (exposition==null){
            finish();
            return;
        }
        String visitorCode = exposition.getVisitorCode();
        if(exposition==null || visitorCode==null){
            finish();
            return;
        }
        mTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url="";
                try {
                    File expoTicketFile = null;
                    if(openPdf) {
                        expoTicketFile = exposition.getTicketLocalFile(TicketActivity.this);
                        url = exposition.getTicketUrl();
                    }
                    else if(vcardPdf) {
                        expoTicketFile = exposition.getVcardLocalFile(TicketActivity.this);
                        url = exposition.getVcardUrl();
                    }

                    // The button is shown only in a PDF mode, so one of the files is set here.
                    // When the file is absent, the remote URL is opened instead.
                    if(expoTicketFile.exists()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority string must match the FileProvider declared for the app,
                        // and the file must lie under one of its configured paths, or
                        // getUriForFile throws; the catch below then swallows it and nothing
                        // opens.
                        Uri contentUri = FileProvider.getUriForFile(TicketActivity.this, "com.dranomex.leader.nadc.provider", expoTicketFile);


                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Every activity found for the view intent is granted read and write
                        // access to the content URI, on top of the grant flags the intent carries
                        // itself.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setDataAndType(contentUri, "application/pdf");
                        startActivity(intent);
                    }
                    else
                    {
                        openInBrowser(url);
                    }
                 } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        String visitorLanguage = AuxManager.getInstance(this).getDesiredLanguage();
        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(databaseManager.getDb(), visitorLanguage);
        DirectoryProvider directoryProvider = new DirectoryProvider(databaseManager.getDb(), visitorLanguage);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Bottom-bar index of the MENU item for this exposition, passed with MENU to
        // setupBottomNavBar.
        Integer toId = exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU);
        setupBottomNavBar(exposition, databaseManager, bottomNavigationView, null, toId, MainMenuItemType.MENU);
        // The title follows the mode with vcardPdf checked first: vcardPdf gives the VCARDEXT
        // string, otherwise openPdf gives TICKETEXT, otherwise TICKET. Each string is looked up
        // for this context's interface language through the inherited mExposition.
        actionBar.setTitle(vcardPdf?mExposition.getInterfaceSettings(this).getInterfaceStrings().get(MainMenuItemType.VCARDEXT).get(InterfaceLanguage.initFromContext(this), this):openPdf?mExposition.getInterfaceSettings(this).getInterfaceStrings().get(MainMenuItemType.TICKETEXT).get(InterfaceLanguage.initFromContext(this), this):mExposition.getInterfaceSettings(this).getInterfaceStrings().get(MainMenuItemType.TICKET).get(InterfaceLanguage.initFromContext(this), this));
        if(!openPdf && !vcardPdf) {
            mFullScreenTouchImageView.setVisibility(View.GONE);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // The visitor code is URI-encoded as UTF-8 before EAN-13 encoding. If the writer
            // rejects the code it throws, and the catch at the end of this block then also skips
            // the status and profile views.
            String visitorQRCode = Uri.encode(exposition.getVisitorCode(), "utf-8");
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                Float densityFrom1To10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,  getResources().getDisplayMetrics());
                // The barcode matrix is as wide as the screen in pixels and 320 px tall. The loop
                // below copies it pixel by pixel into an ARGB bitmap of the same size, with set
                // modules black and the rest white.
                BitMatrix bitMatrix = multiFormatWriter.encode(visitorQRCode, BarcodeFormat.EAN_13, width, 320);
                int width2 = width;
                Bitmap bitmap = Bitmap.createBitmap(width2, 320, Bitmap.Config.ARGB_8888);
                for (int x = 0; x < width2; x++) {
                    for (int y = 0; y < 320; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                if (bitmap != null) {
                    mTouchImageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_other), Toast.LENGTH_SHORT).show();
                }

                mVisitorStatusTextView = findViewById(R.id.visitorStatusTextView);
                mFullNameTextView = findViewById(R.id.fullNameTextView);
                mCompanyTextView = findViewById(R.id.companyTextView);
                mPostTextView = findViewById(R.id.postTextView);
                String qr = exposition.getVisitorCode();
                // EAN-13 check digit over the first 12 digits
                int sumOdd = 0;
                int sumEven = 0;
                // Position i counts from the left starting at 1, and even positions get weight 3.
                // For "000000000001" only position 12 is nonzero, so the sum is 3, mod is 3 and
                // controlSum is 7; a sum divisible by 10 gives 0. The code needs at least 12
                // characters, or charAt throws into the catch below.
                for (int i = 12; i >= 1; i--) {
                    int digit = Character.getNumericValue(qr.charAt(i - 1));
                    if (i % 2 == 0) {
                        sumOdd += digit * 3;
                    } else {
                        sumEven += digit;
                    }
                }
                int mod = (sumEven + sumOdd) % 10;
                int controlSum = mod == 0 ? mod : 10 - mod;

                long id = exposition.getId();
                // The profile code key is the full visitor code, then the check digit, then "-"
                // and the exposition id: for example "0000000000017-5" for id 5. The lookup also
                // takes the requested id narrowed to int. Its visitor status id selects a
                // directory entry whose title is shown; with no entry the status view is hidden.
                int visitorStatusId = codeUserProfileProvider.select(qr + controlSum + "-" + id, Long.valueOf(expoId).intValue()).getVisitorStatusId();
                Directory visitorStatus = directoryProvider.select(visitorStatusId);
                if (visitorStatus != null) {
                    mVisitorStatusTextView.setText(visitorStatus.getTitle());
                } else {
                    mVisitorStatusTextView.setVisibility(View.GONE);
                }

                // Name, company and post are each shown only when non-empty and set GONE
                // otherwise, so blank fields take no space in the layout.
                String userFullName = mUserProfile.getFullName();
                String userCompany = mUserProfile.getCompany();
                String userPost = mUserProfile.getPost();
                if (!TextUtils.isEmpty(userFullName)) {
                    mFullNameTextView.setText(userFullName);
                    mFullNameTextView.setVisibility(View.VISIBLE);
                } else mFullNameTextView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userCompany)) {
                    mCompanyTextView.setText(userCompany);
                    mCompanyTextView.setVisibility(View.VISIBLE);
                } else mCompanyTextView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userPost)) {
                    mPostTextView.setText(userPost);
                    mPostTextView.setVisibility(View.VISIBLE);
                } else mPostTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            mFullScreenTouchImageView.setVisibility(View.VISIBLE);
            try {
                File expoTicketFile = null;
                String url = "";
                // Same file choice as the button: openPdf takes the ticket file and URL, otherwise
                // vcardPdf takes the vcard ones.
                if(openPdf) {
                    expoTicketFile = exposition.getTicketLocalFile(this);
                    url = exposition.getTicketUrl();
                }
                else if(vcardPdf) {
                    expoTicketFile = exposition.getVcardLocalFile(this);
                    url = exposition.getVcardUrl();
                }
                if(expoTicketFile.exists()) {
                    // PdfRenderer takes ownership of the descriptor and closes it with the
                    // renderer. Only page 0 is drawn, at the page's own size, and the page is
                    // closed before the renderer as PdfRenderer requires. A PDF with no pages
                    // leaves the image empty.
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(expoTicketFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer pdfRenderer = new PdfRenderer(pfd);
                    if (pdfRenderer.getPageCount() > 0) {
                        PdfRenderer.Page page = pdfRenderer.openPage(0);
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        mFullScreenTouchImageView.setVisibility(View.VISIBLE);
                        mFullScreenTouchImageView.setImageBitmap(bitmap);
                        page.close();
                    }
                    pdfRenderer.close();
                }
                else
                {
                    // Without a local file the remote URL goes to the browser and this screen is
                    // left via back, so it does not stay open with an empty image.
                    openInBrowser(url);
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Saving must come before the overwrite: onPause restores this value, so reading it after
        // setting 1.0 would leave the window at full brightness.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        defaultBrightness = layoutParams.screenBrightness;
        layoutParams.screenBrightness = (float) 1.0;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Opens url with whatever app handles ACTION_VIEW for it; a failure, such as no matching app,
     * is printed and otherwise ignored.
     */
    private void openInBrowser(String url)
    {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = defaultBrightness;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The up arrow finishes the activity, and every item, home or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
