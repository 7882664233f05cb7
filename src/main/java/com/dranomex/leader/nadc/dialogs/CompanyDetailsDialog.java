/*
 * Shows one company's details from the local database in an alert dialog. init reads the company
 * id from the arguments and loads the matching company, dismissing the dialog when none is found.
 * init runs in onCreate and again in onCreateDialog after the views are located, and loadData then
 * fills the views from mCompany. Images are fetched with Glide from the API host. Each text field
 * that is empty for this company is hidden instead of being left blank.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.CodeUserProfile;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class CompanyDetailsDialog extends DialogFragment
{
    /**
     * Argument key holding the company id, read with getLong; when the fragment has no arguments,
     * init uses id 0.
     */
    public static final String COMPANY_ID_JSON_KEY = "company_id";

    private static final String LOG_TAG = "CompanyDetailsDialog";

    private Context mContext;

    private UserProfile mUserProfile;

    private DatabaseManager mDatabaseManager;

    private ImageView mCompanyImageImageView;

    private ImageView mCompanyLogoImageView;

    private TextView mNameTextView;

    private TextView mDescriptionTextView;

    private TextView mWebsiteTextView;

    private TextView mEmailTextView;

    private TextView mContactsTextView;

    private android.widget.ProgressBar mProgressBar;

    private RecyclerView mPersonsRecyclerView;

    /**
     * Company currently shown. It is null when the lookup in init finds nothing, and loadData then
     * returns without touching any view.
     */
    private Company mCompany;

    private CodeUserProfile mCodeUserProfile;

    //******************************************************************************************

    public static CompanyDetailsDialog newInstance(Bundle args)
    {
        CompanyDetailsDialog companyDetailsDialog = new CompanyDetailsDialog();
        companyDetailsDialog.setArguments(args);
        return companyDetailsDialog;
    }

    //******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }

    //******************************************************************************************

    private void init()
    {
        // Enables AppCompat loading of vector drawables from resources. The setting is static, so
        // it applies to the whole process, not just this dialog.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // 0 is the id used when the fragment has no arguments.
        long companyId = 0;
        if(getArguments() != null)
        {
            companyId = getArguments().getLong(COMPANY_ID_JSON_KEY);
        }

        mUserProfile = UserProfile.getInstance();
        // Depends on mContext from onAttach, which runs before onCreate. The provider reads
        // company text in the user's chosen language.
        mDatabaseManager = DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());
        CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        mCompany = companyProvider.select(companyId);

        // An unknown company ends the dialog at once; loadData checks the same null so nothing is
        // filled from it.
        if(mCompany == null)
        {
            dismiss();
        }
    }

    //******************************************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if(mContext == null)   // before onAttach, onCreate
        {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.fragment_company_details, null);
        dlg.setView(view);

        // Every view is looked up in the inflated layout before loadData, which writes to them.
        mCompanyLogoImageView = (ImageView) view.findViewById(R.id.companyLogoImageView);
        mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
        mDescriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        mWebsiteTextView = (TextView) view.findViewById(R.id.websiteTextView);
        mEmailTextView = (TextView) view.findViewById(R.id.emailTextView);
        mContactsTextView = (TextView) view.findViewById(R.id.contactsTextView);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        mCompanyImageImageView = (ImageView) view.findViewById(R.id.companyImageImageView);
        mPersonsRecyclerView = (RecyclerView) view.findViewById(R.id.personsRecyclerView);

        dlg.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // init runs again here, re-reading the arguments and reloading mCompany from the database
        // right before loadData uses it.
        init();

        loadData();

        return dlg.create();
    }

    //******************************************************************************************

    private void loadData()
    {
        // the dialog is already being dismissed when the company is unknown
        if(mCompany == null) return;

        // Image and logo paths are appended directly to the API host with no separator added, so
        // the stored paths must already fit the host's format. fitCenter scales each image to fit
        // its view.
        String hostApi = AuxManager.getInstance(mContext).getApiHost();
        Glide.with(mContext).load(hostApi + mCompany.getImage()).fitCenter().into(mCompanyImageImageView);
        Glide.with(mContext).load(hostApi + mCompany.getLogo()).fitCenter().into(mCompanyLogoImageView);

        // Name, description and contacts are parsed as HTML, while website and email are set as
        // plain text. A field for which TextUtils.isEmpty is true (null or zero length) is set
        // GONE so it takes no space.
        if(!TextUtils.isEmpty(mCompany.getNameLocalized()))
            mNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
        else
            mNameTextView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(mCompany.getDescriptionLocalized()))
            mDescriptionTextView.setText(Html.fromHtml(mCompany.getDescriptionLocalized()));
        else
            mDescriptionTextView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(mCompany.getWebsite()))
            mWebsiteTextView.setText(mCompany.getWebsite());
        else
            mWebsiteTextView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(mCompany.getEmail()))
            mEmailTextView.setText(mCompany.getEmail());
        else
            mEmailTextView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(mCompany.getContactsLocalized()))
            mContactsTextView.setText(Html.fromHtml(mCompany.getContactsLocalized()));
        else
            mContactsTextView.setVisibility(View.GONE);
    }

    //******************************************************************************************

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Context used by init, the inflater and Glide; onAttach runs before onCreate, where init
        // first needs it.
        this.mContext = context;
    }

    //******************************************************************************************

    public void setWaitingMode(boolean enabled)
    {
        // Only valid after onCreateDialog has found mProgressBar; before that the field is null.
        mProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    //******************************************************************************************
}
