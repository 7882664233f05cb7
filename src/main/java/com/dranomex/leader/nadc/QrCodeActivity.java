/*
 * Shows a QR code built from the current user's contact details. onCreate sets the non-drawer
 * theme, sets up the toolbar with an up arrow and a profile title, then calls generateQrCode. That
 * method puts the name, both phones, email and website from the inherited mUserProfile into a
 * Bundle. QrCodeEncoder turns the bundle into a QR_CODE bitmap that fills the image view. If
 * encoding fails, the stack trace is printed and no bitmap is set.
 */
package com.dranomex.leader.nadc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;

import qrCode.Contents;
import qrCode.QrCodeEncoder;

public class QrCodeActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView, or the views are inflated
        // with the previous theme.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.drawer_item_user_profile);

        generateQrCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return true;
    }

    void generateQrCode() {
        Bundle myBundle = new Bundle();
        // The name is stored as last name, a comma, then first name.
        myBundle.putString("name", mUserProfile.getLastName() + "," + mUserProfile.getFirstName());
        // The first two keys of Contents.PHONE_KEYS carry the landline and then the mobile number.
        myBundle.putString(Contents.PHONE_KEYS[0], mUserProfile.getPhone());
        myBundle.putString(Contents.PHONE_KEYS[1], mUserProfile.getMobilePhone());
        myBundle.putString("email", mUserProfile.getEmail());
        myBundle.putString("URL_KEY", mUserProfile.getWebsite());

        // The bundle, the contact type string and the QR_CODE format name are handed to
        // QrCodeEncoder, which builds the bitmap.
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder("Test QR-code encode", myBundle, "CONTACT_TYPE", BarcodeFormat.QR_CODE.toString(), 800);
        try{
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageBitmap(bitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
