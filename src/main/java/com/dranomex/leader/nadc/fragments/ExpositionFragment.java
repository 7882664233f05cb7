/*
 * Shows one exposition loaded by id from the local database, either as separate native views or as
 * an HTML page in a WebView. newInstance puts the id and the mode into the arguments. onCreate
 * reads the mode, and onCreateView inflates the matching layout once and caches it.
 * onActivityCreated and onSyncCompleted both fill it through bindSelectedMode. onAttach casts the
 * host context to MainFragmentInterface and opens that user's database, and onResume and onPause
 * set and then restore the host's action bar.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.badge.BadgeDrawable;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ExpositionFragment extends Fragment
		 {
	/**
	 * Argument keys: the exposition id is read by both bind methods, and the mode flag is read in
	 * onCreate.
	 */
	public final static String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
	public final static String WEB_VIEW_MODE_BUNDLE_KEY = "webViewMode";

        private Context mContext;
	/**
	 * Cached root view: once inflated it is returned again by later onCreateView calls, so the
	 * found child views stay valid.
	 */
	private View mView;
	private TextView mDatesTextView;
	private ImageView mExpoImageView;
	private ConstraintLayout mConstraintLayout;
	private TextView mLocationTextView;
	private TextView mDescriptionTextView;
	private TextView mContactsTextView;
	private TextView mWebsiteTextView;
	private TextView mVisitorStatusTextView;
	BadgeDrawable mBadgeDrawable;

	private MainFragmentInterface mCallbackListener;
	private DatabaseManager mDatabaseManager;
	private Exposition mExposition;
	/**
	 * Stays false when no arguments are given. It chooses both the layout inflated and the bind
	 * method run, so the two choices always agree.
	 */
	private boolean mIsWebViewMode = false;
	private WebView mWebView;
	private TextView mOrganizerTextView;
	private static final String LOG_TAG = "ExpositionFragment";

    /**
     * Both values go into the arguments bundle rather than fields, so the framework can restore
     * them when it recreates the fragment.
     */
    public static ExpositionFragment newInstance(long expositionId, boolean isWebViewMode) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putBoolean(WEB_VIEW_MODE_BUNDLE_KEY, isWebViewMode);
        ExpositionFragment fragment = new ExpositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            mIsWebViewMode = args.getBoolean(WEB_VIEW_MODE_BUNDLE_KEY);
        }
  		  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Only the views of the chosen mode are looked up, and the other mode's fields stay
			// null. Binding must therefore use the same flag, which bindSelectedMode does.
			if(mView==null) {
				if(mIsWebViewMode) {
					mView =inflater.inflate(R.layout.fragment_exposition_info_webview, container, false);
					mWebView = mView.findViewById(R.id.webView);
				}
				else {
					mView = inflater.inflate(R.layout.fragment_exposition_info, container, false);
					mExpoImageView = mView.findViewById(R.id.expoImageView);
					mDatesTextView = mView.findViewById(R.id.datesTextView);
					mLocationTextView = mView.findViewById(R.id.locationTextView);
					mDescriptionTextView = mView.findViewById(R.id.descriptionTextView);
					mOrganizerTextView = mView.findViewById(R.id.organizerTextView);
					mContactsTextView = mView.findViewById(R.id.contactsTextView);
					mWebsiteTextView = mView.findViewById(R.id.websiteTextView);
          mConstraintLayout = mView.findViewById(R.id.constraintLayout);
          mVisitorStatusTextView = mView.findViewById(R.id.visitorStatusTextView);
				}
			}
			        return mView;
    }

    /**
     * Needs onAttach to have set mContext and mDatabaseManager, and needs the native layout. Any
     * exception, such as a missing row, is printed by the outer catch and stops the remaining
     * views from being filled.
     */
    public void bindViews() {
        try {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }
            // getLong yields 0 when the key is absent.
            long entityId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(),  AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = provider.select(entityId);

            // Day, full month name and time in the device locale, with no year; for example "05
            // March 09:00".
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM HH:mm", java.util.Locale.getDefault());

            // изображение
			Glide.with(mContext)
					.load(mExposition.getImageUrl())
					.fitCenter()
					.into(mExpoImageView);


            // The stored values are passed to Date as epoch milliseconds.
            java.sql.Date dtStart = new Date(mExposition.getDateStart());
            java.sql.Date dtEnd = new Date(mExposition.getDateFinish());

            // Locale.US only governs the outer format; both dates are already text. The result
            // looks like "05 March 09:00 — 07 March 18:00".
            mDatesTextView.setText(String.format(Locale.US, "%s — %s", dateFormatter.format(dtStart), dateFormatter.format(dtEnd)));

            // адрес и город
            if (!TextUtils.isEmpty(mExposition.getCity()) && !TextUtils.isEmpty(mExposition.getAddress())) {
                // Needs both city and address, otherwise the row is hidden. Passing the fromHtml
                // result to %s turns it into plain text, which drops address markup.
                mLocationTextView.setText(String.format(Locale.US, "%s, %s", mExposition.getCity(), Html.fromHtml(mExposition.getAddress())));
            } else {
                mLocationTextView.setVisibility(View.GONE);
            }

            // описание
            mDescriptionTextView.setText(Html.fromHtml(mExposition.getLocalizedDescription()));
            // Makes link spans from the description HTML clickable.
            mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Own try block, so a failed company lookup only hides the organizer row and the
            // contacts and website below are still bound.
            try {
                // компания-организатор
                CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                Company company = companyProvider.select(mExposition.getCompanyId());
                StringBuilder org = new StringBuilder();
                // The name and contacts are joined by <br>. Newlines in the contacts become <br>
                // because fromHtml treats plain newlines as spaces.
                if (company.getNameLocalized()!=null) {
                    org.append(company.getNameLocalized());
                }

                if (company.getContactsLocalized()!=null) {
                    if (org.length() > 0) {
                        org.append("<br>");
                    }

                    org.append(company.getContactsLocalized().replace("\n", "<br>"));
                }


                // Shown as "label: name" followed by the contacts on new lines. %s turns the
                // Spanned into plain text, so only the line breaks survive.
                if (org.length() > 0) {
                    mOrganizerTextView.setText(String.format(Locale.US, "%s: %s",
                            mContext.getResources().getString(R.string.fragment_exposition_organizer),
                            Html.fromHtml(org.toString().trim())));
                    mOrganizerTextView.setVisibility(View.VISIBLE);
                } else {
                    mOrganizerTextView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mOrganizerTextView.setVisibility(View.GONE);
            }

            // контакты организатора
            String contacts = mExposition.getContactsLocalized();
            // Null contacts stay null; TextUtils.isEmpty below treats null as empty.
            if(contacts != null) {contacts = contacts.replace("\n", "<br/>");}
			 String sPrefix =  mContext.getResources().getString(R.string.visitor_status_visitor);
             // The label depends on isAvailableAsForManager. The row is then hidden, so this text
             // is not displayed here.
             if(mExposition.isAvailableAsForManager())
              {sPrefix = mContext.getResources().getString(R.string.visitor_status_manager);}
            mVisitorStatusTextView.setText(String.format(Locale.US, "%s", sPrefix));
 		    mVisitorStatusTextView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(contacts)) {
                // Converted to plain text and trimmed, which removes the trailing newlines
                // fromHtml leaves after block tags.
                mContactsTextView.setText(Html.fromHtml(contacts).toString().trim());
				mContactsTextView.setVisibility(View.VISIBLE);
				mContactsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
            	mContactsTextView.setVisibility(View.GONE);
            }

            // When there is no website the text is cleared but the view is left visible.
            if (!TextUtils.isEmpty(mExposition.getWebsite())) {
                mWebsiteTextView.setText(String.format(Locale.US, "%s: %s",
                        mContext.getResources().getString(R.string.fragment_exposition_website),
                        mExposition.getWebsite()));
                mWebsiteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mWebsiteTextView.setText(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mExposition from an earlier bind, otherwise it throws. The id goes under "EXPO_ID" to
     * a dialog owned by the child fragment manager.
     */
    public void showNotifications()
    {
        Bundle bundle = new Bundle();
        bundle.putLong("EXPO_ID", mExposition.getId());
        final ChatMsgListDialogFragment fragment = ChatMsgListDialogFragment.newInstance(bundle);

        fragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the activity to MainActivity. The custom action bar view is hidden while this page
        // is resumed, and onPause shows it again.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if(actionBar!=null) {
            if(actionBar.getCustomView()!=null)
                actionBar.getCustomView().setVisibility(View.GONE);
        }

        // The title is the PAGEEXPO string from the interface settings, resolved for the context's
        // language. Without settings the string resource is used.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if(interfaceSettings!=null)
        {
            InterfaceString menuItemString = (InterfaceString)interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEEXPO);
            InterfaceLanguage il = InterfaceLanguage.initFromContext(mContext);
            actionBar.setTitle(menuItemString.get(il, mContext));
        }
        else
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_description));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Wrapped in try because mExposition may still be null if binding failed.
        try {
            ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
            if(actionBar!=null)
            {
                actionBar.setTitle(null);
                if(actionBar.getCustomView()!=null)
                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                else {
                    // With no custom view, the title is set back to the exposition's short name in
                    // the desired language.
                    String shortName = mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage());
                    actionBar.setTitle(shortName);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the same exposition and renders its HTML description in the WebView with JavaScript
     * enabled. Errors are printed, leaving the WebView empty.
     */
    private void bindWebView() {
        try {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }

            long entityId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = provider.select(entityId);

            mExposition = provider.select(entityId);

            mWebView.getSettings().setJavaScriptEnabled(true);

            // http and https links open through an ACTION_VIEW intent outside the WebView, and so
            // do tel: and mailto:. Returning true keeps the WebView from loading them, even when
            // no app handled the intent. Any other URL returns false, so the WebView loads it
            // itself.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        try {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if(url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
          String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
          // The HTML is Base64-encoded so that characters such as '#' or '%' in the markup cannot
          // be read as URL syntax by loadData. Only &quot; is unescaped first; other entities are
          // left for the WebView to render.
          String descHtml = mExposition.getDescHtml(desiredLanguage).replaceAll("&quot;", "\"");
            String dataString = Base64.encodeToString(descHtml.getBytes("UTF-8"), Base64.DEFAULT);
            // "base64" makes loadData decode dataString, and utf-8 matches the bytes encoded just
            // above.
            mWebView.loadData(dataString, "text/html; charset=utf-8", "base64");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
     public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists and after onAttach has supplied the context and the database.
        bindSelectedMode();
    }


    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context is kept as the callback listener, and the database is opened for the
		// user GUID the host reports.
		this.mContext=context;

        		try {
			mCallbackListener = (MainFragmentInterface) mContext;
			mDatabaseManager =  DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
		} catch (ClassCastException e) {
			// Rethrown with a message naming the host that lacks the interface.
			throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clears the context and listener but keeps mDatabaseManager. After this, binding would
		// fail on mContext, which onSyncCompleted guards against.
		mContext = null;
		mCallbackListener = null;
	}

  public void updateBadge(int count){

  }

	/**
	 * Host callbacks. This fragment calls getUserGUID in onAttach and getInterfaceSettings in
	 * onResume.
	 */
	public interface MainFragmentInterface {
		long getCurrentUserId();
		boolean isDemoMode();
		String getUserGUID();
		void setSyncOnResume(boolean param);

		void setVisitorSearchString(String s);

		String getVisitorSearchString();

		ArrayList<Directory> getVisitorCategories();

		InterfaceSettings getInterfaceSettings();

		void showNotAuthorizedAlert();

		void selectBottomMenuItem(MainMenuItemType menuItemType);
        void setSearchVisibility(boolean visible);

        String getCurrentUsername();
	}

	public void onSyncCompleted() {
        // Skipped when the fragment is not added, because mContext is null after detach.
        if(!isAdded()) {
            return;
        }
        bindSelectedMode();
	}

    /**
     * Picks the bind method from the mode read in onCreate, matching the layout inflated in
     * onCreateView.
     */
    private void bindSelectedMode() {
        if(mIsWebViewMode) {
            bindWebView();
        } else {
            bindViews();
        }
    }
}
