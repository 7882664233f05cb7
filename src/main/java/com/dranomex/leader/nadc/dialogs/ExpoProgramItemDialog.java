/*
 * Dialog fragment that shows the image of an expo program item supplied by a callback listener.
 * onAttach stores the context, and onCreateDialog builds an alert dialog with a back button from
 * the item layout, keeping the image view. onActivityCreated then calls setupWidgets, which asks
 * the listener for the item and loads its image with Glide, applying center-inside and rounded
 * corners. Absolute http or https paths are loaded as given, other paths get the API host
 * prefixed, and an empty path shows the no_image drawable. onDetach clears the context.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.utils.AuxManager;

public class ExpoProgramItemDialog extends AppCompatDialogFragment {

    public TextView mNameTextView;
    public TextView mPrenameTextView;
    public TextView mDescriptionTextView;
    public TextView mDateTextView;
    public TextView mDurationTextView;
    public TextView mHallNameTextView;
    public TextView mLabelsTextView;
    public TextView mSpeakersTextView;
    public Button mBroadcastImageButton;
    public Button mMoreImageButton;
    public ImageView mImageView;
    public CheckBox mCheckBox;
    public LinearLayout mSpeakersLinearLayout;
    /**
     * Valid between onAttach and onDetach, which sets it back to null. onCreateDialog and
     * setupWidgets both depend on it.
     */
    private Context mContext;
    /**
     * Source of the item to show. It is set only through setCallbackListener or the newInstance
     * overloads, never from arguments, so a new instance has none until one is set.
     */
    private ExpoTourDialogInterface mCallbackListener;
    private AlertDialog mAlertDialog;

    private static final String LOG_TAG = "ExpoProgramItemDialog";


    public ExpoProgramItemDialog() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause()
    {
        super.onPause();

        if(mAlertDialog != null) mAlertDialog.dismiss();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getArguments();


        // Runs after onCreateDialog has located mImageView, which setupWidgets loads into.
        setupWidgets();
    }

    //******************************************************************************************

    private void setupWidgets() {
        // Any exception here, such as a null listener or image view, is caught and printed. The
        // dialog stays open without the image.
        try {


            String host = AuxManager.getInstance(mContext).getApiHost();
            String image = mCallbackListener.getExpoProgramItem().getImage();


            // Converts 7dp to pixels for the corner radius and truncates the result. At density
            // 2.0 this gives 14px; at 2.625 it gives 18.375, cut to 18.
            int radius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();

            if (!TextUtils.isEmpty(image)) {

                // Lower-casing makes the scheme check case-insensitive, so an upper-case HTTPS
                // prefix also counts as absolute. Any other non-empty path is treated as relative
                // to the API host.
                if (image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext)
                            .load(image)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                            .into(mImageView);
                } else {
                    Glide.with(mContext)
                            .load(host + image)
                            .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                            .into(mImageView);
                }
            } else {
                // A null or empty image path falls back to the bundled no_image drawable, with the
                // same crop and corners.
                Glide.with(mContext)
                        .load(mContext.getDrawable(R.drawable.no_image))
                        .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius)))
                        .into(mImageView);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    //******************************************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (mContext == null)   // before onAttach, onCreate
        {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the alert dialog supplies the container; only
        // mImageView is taken from it here.
        View view = inflater.inflate(R.layout.dialog_expo_program_item, null);
        mImageView = view.findViewById(R.id.imageView);


        dlg.setView(view);

        dlg.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = dlg.create();

        // getWindow can return null, hence the check. ADJUST_RESIZE shrinks the dialog window when
        // the soft keyboard opens, instead of letting the keyboard cover it.
        Window window = dialog.getWindow();
        if(window != null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        return dialog;
    }


    //******************************************************************************************

    public void setCallbackListener(ExpoTourDialogInterface callbackListener) {
        this.mCallbackListener = callbackListener;
    }


    //******************************************************************************************

    public static ExpoProgramItemDialog newInstance() {
        ExpoProgramItemDialog dialogFragment = new ExpoProgramItemDialog();

        return dialogFragment;
    }

    //******************************************************************************************

    public static ExpoProgramItemDialog newInstance(ExpoTourDialogInterface callbackListener) {
        ExpoProgramItemDialog dialogFragment = new ExpoProgramItemDialog();

        dialogFragment.setCallbackListener(callbackListener);

        return dialogFragment;
    }

    //******************************************************************************************

    public static ExpoProgramItemDialog newInstance(ExpoTourDialogInterface callbackListener, long id) {

        ExpoProgramItemDialog dialogFragment = new ExpoProgramItemDialog();

        Bundle bundle = new Bundle();

        dialogFragment.setCallbackListener(callbackListener);

        return dialogFragment;
    }

    public void setWaitingMode(boolean enabled) {
    }

    //******************************************************************************************

    public void setButtonsState(boolean enabled) {
    }

    //******************************************************************************************

    public interface ExpoTourDialogInterface
    {
        public long getCurrentUserId();

        public ExpoProgramItem getExpoProgramItem();

        public void setFavorite(boolean enabled);

        public void updateRecyclerView();
    }

    //******************************************************************************************
    //******************************************************************************************
    //******************************************************************************************

}
