/*
 * Shows a dialog for one expo program item, which it reads through a callback listener, and lets
 * the current user book a place or give it up. onCreateDialog inflates the views and fills them
 * once with no count data, which hides both action buttons. onActivityCreated then runs
 * GetExpoProgramPlaceCount, and its result goes back into setupWidgets to decide which button
 * appears. Confirm and Cancel each open a yes/back prompt, and yes runs SetExpoProgramConfirm with
 * status 1 or -1. On success the dialog closes and the listener is told to set the favorite flag
 * and refresh its list.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawApiAnswer;
import com.dranomex.leader.nadc.communicator.RawGetExpoProgramPlaceCount;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.WorkTime;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Dialog for one program item: loads free-place counts, then shows Confirm or Cancel for the
 * current user. It needs a callback listener set before it is shown, because setupWidgets
 * dereferences it without a null check; onActivityCreated closes a dialog that has none.
 */
public class ExpoTourDialog extends AppCompatDialogFragment {

    private final static String LOG_TAG = ExpoTourDialog.class.getSimpleName();


    /**
     * Set in onAttach and cleared in onDetach. onCreateDialog checks it, and the task callbacks
     * use it for resources and toasts.
     */
    private Context mContext;

    private ProgressBar mProgressBar;
    private Button mConfirmButton;
    private Button mCancelButton;

    private TextView mLabelsTextView;
    private TextView mNameTextView;
    private TextView mBeforeTextView;
    private ImageView mImageView;


    /**
     * Source of the item and the user id, and target of the favorite and refresh calls. It is
     * assigned only through setCallbackListener, which the newInstance overloads with a listener
     * also use.
     */
    private ExpoTourDialogInterface mCallbackListener;
    /**
     * Holds the latest confirmation prompt opened from Confirm or Cancel so that onPause can close
     * it; each tap replaces the reference.
     */
    private AlertDialog mAlertDialog;

    /**
     * Builds a dialog with no listener, so setCallbackListener must be called before it is shown,
     * or onActivityCreated dismisses it.
     */
    public static ExpoTourDialog newInstance() {
        return new ExpoTourDialog();
    }


    public static ExpoTourDialog newInstance(ExpoTourDialogInterface callbackListener) {
        ExpoTourDialog expoTourDialog = new ExpoTourDialog();
        expoTourDialog.setCallbackListener(callbackListener);
        return expoTourDialog;
    }

    public static ExpoTourDialog newInstance(ExpoTourDialogInterface callbackListener, long currentUserId) {
        ExpoTourDialog expoTourDialog = new ExpoTourDialog();
        Bundle args = new Bundle();
        expoTourDialog.setCallbackListener(callbackListener);
        return expoTourDialog;
    }


    public void setCallbackListener(ExpoTourDialogInterface callbackListener) {
        mCallbackListener = callbackListener;
    }

    /**
     * Supplies the item and user the dialog works on and receives the outcome: after a successful
     * request setFavorite gets true for a confirm and false for a cancel, and then
     * updateRecyclerView is called.
     */
    public interface ExpoTourDialogInterface {
        public void updateRecyclerView();
        public ExpoProgramItem getExpoProgramItem();
        public long getCurrentUserId();
        public void setFavorite(boolean favorite);
    }


    /**
     * Closes any confirmation prompt still open when the fragment pauses; the main dialog is left
     * to the fragment lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With no attached context nothing can be inflated, so the base dialog is returned and
        // none of the view fields get assigned.
        if (mContext == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the builder attaches the view to the dialog itself.
        View dialogView = inflater.inflate(R.layout.dialog_expo_tour, null);
        dialogBuilder.setView(dialogView);


        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        mConfirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        mCancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        mLabelsTextView = (TextView) dialogView.findViewById(R.id.labelsTextView);
        mNameTextView = (TextView) dialogView.findViewById(R.id.nameTextView);
        mBeforeTextView = (TextView) dialogView.findViewById(R.id.beforeTextView);
        mImageView = (ImageView) dialogView.findViewById(R.id.imageView);

        // First fill with no count data: image and texts are set, and both action buttons stay
        // hidden until the place-count request returns.
        setupWidgets(null);

        // The neutral button only closes the dialog; booking is done through the layout's own
        // Confirm and Cancel buttons.
        dialogBuilder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = dialogBuilder.create();

        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, so the keyboard
            // does not cover it.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return alertDialog;
    }

    /**
     * Needs onCreateDialog to have run with a context, since mProgressBar is assigned only there.
     */
    public void setWaitingMode(boolean isWaiting) {
        if (isWaiting) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }


    /**
     * The place-count request starts here, once per activity creation, after the dialog views
     * exist. Its callbacks touch the views and mContext, which may already be cleared if the
     * fragment detached meanwhile; the catch only logs that. A dialog that the system recreated,
     * for example after a rotation, has no listener and so no item, and it closes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mCallbackListener == null) {
            dismiss();
            return;
        }

        final Bundle args = getArguments();

        // The item and user id are read from the listener now and fixed in the task; the anonymous
        // callback routes the task's results back to this dialog's views.
        GetExpoProgramPlaceCount getExpoProgramPlaceCount = new GetExpoProgramPlaceCount(mContext, mCallbackListener.getExpoProgramItem(), mCallbackListener.getCurrentUserId(), new GetExpoProgramPlaceCountInterface() {
            @Override
            public void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfterExecute(boolean isSuccess, RawGetExpoProgramPlaceCount rawGetExpoProgramPlaceCount) {
                try {
                    mProgressBar.setVisibility(View.GONE);
                    // On failure the task passes either null, when no answer object was produced,
                    // or an answer whose MESSAGE explains the problem, such as the wrong-ticket
                    // text built in doInBackground.
                    if (isSuccess) {
                        // Second fill: same image and texts, now with the first count record
                        // deciding which button is visible.
                        setupWidgets(rawGetExpoProgramPlaceCount);
                    } else {
                        String msg = rawGetExpoProgramPlaceCount == null
                                ? mContext.getResources().getString(R.string.error_no_inet_connection)
                                : rawGetExpoProgramPlaceCount.MESSAGE;
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        getExpoProgramPlaceCount.execute();

    }

    /**
     * Runs twice per dialog, with null and then with the count answer, so the click listeners set
     * here are replaced on the second run. Any exception, for example from a null item, is printed
     * and leaves the views as far as they got.
     */
    private void setupWidgets(RawGetExpoProgramPlaceCount rawGetExpoProgramPlaceCount) {
        try {
            // API host used as a prefix for image paths that are not absolute URLs.
            String baseUrl = AuxManager.getInstance(mContext).getApiHost();
            final ExpoProgramItem expoProgramItem = mCallbackListener.getExpoProgramItem();
            String image = expoProgramItem.getImage();

            // 7 dp in pixels for the corner radius, for example 14 px at density 2.0; intValue
            // drops any fractional pixel.
            Float toDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics());

            // A null or empty image path shows the bundled no_image drawable with the same
            // center-inside and rounded-corner transform.
            if (TextUtils.isEmpty(image)) {
                Glide.with(mContext)
                        .load(mContext.getDrawable(R.drawable.no_image))
                        .transform(new MultiTransformation<Bitmap>(new CenterInside(), new RoundedCorners(toDp.intValue())))
                        .into(mImageView);
            } else {
                // Absolute http or https URLs, matched case-insensitively, load as given. Any
                // other value is appended directly to baseUrl with no separator added, so any
                // slash must come from one of the two strings.
                if(image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext)
                            .load(image)
                            .transform(new MultiTransformation<Bitmap>(new CenterInside(), new RoundedCorners(toDp.intValue())))
                            .into(mImageView);
                } else {
                    Glide.with(mContext)
                            .load(baseUrl + image)
                            .transform(new MultiTransformation<Bitmap>(new CenterInside(), new RoundedCorners(toDp.intValue())))
                            .into(mImageView);
                }
            }



            // Only the first record is used; no records, or no answer yet, hides both buttons.
            if (rawGetExpoProgramPlaceCount != null && rawGetExpoProgramPlaceCount.RECORDITEMS.size() != 0) {
                // Confirm shows only when free places remain and the user has not confirmed. For
                // example, places 20 and places_confirm 20 give 0 and hide it, while places 20,
                // places_confirm 19 and user_confirm 0 show it.
                if (rawGetExpoProgramPlaceCount.RECORDITEMS.get(0).places - rawGetExpoProgramPlaceCount.RECORDITEMS.get(0).places_confirm > 0
                        && rawGetExpoProgramPlaceCount.RECORDITEMS.get(0).user_confirm != 1) {
                    mConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    mConfirmButton.setVisibility(View.GONE);
                }

                // Cancel depends only on user_confirm being 1, whatever the free places. A
                // confirmed user sees Cancel alone, and the two buttons are never visible
                // together.
                if (rawGetExpoProgramPlaceCount.RECORDITEMS.get(0).user_confirm == 1) {
                    mCancelButton.setVisibility(View.VISIBLE);
                } else {
                    mCancelButton.setVisibility(View.GONE);
                }

            } else {
                mCancelButton.setVisibility(View.GONE);
                mConfirmButton.setVisibility(View.GONE);
            }


            // Name and labels are rendered as HTML, while the prename below is set as plain text.
            mNameTextView.setText(Html.fromHtml(expoProgramItem.getNameLocalized()));

            String labels = expoProgramItem.getLabels();
            // A labels value that is only a comma after trimming, such as " , ", counts as empty
            // and hides the row.
            if (TextUtils.isEmpty(labels) || labels.trim().equalsIgnoreCase(",")) {
                mLabelsTextView.setVisibility(View.GONE);
            } else {
                mLabelsTextView.setText(Html.fromHtml(labels));
                mLabelsTextView.setVisibility(View.VISIBLE);
            }

            String prename = expoProgramItem.getPrenameLocalized();
            if (TextUtils.isEmpty(prename)) {
                mBeforeTextView.setVisibility(View.GONE);
            } else {
                mBeforeTextView.setText(prename);
                mBeforeTextView.setVisibility(View.VISIBLE);
            }


            // One callback serves both Confirm and Cancel; the status passed back, 1 or -1,
            // chooses the toast text and the favorite flag.
            final SetExpoProgramConfirmInterface setExpoProgramConfirmInterface = new SetExpoProgramConfirmInterface() {

                @Override
                public void onPreExecute() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAfterExecute(boolean isSuccess, RawApiAnswer rawApiAnswer, int status) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        if (isSuccess) {
                            String msg = status == 1
                                    ? mContext.getResources().getString(R.string.expo_tour_dialog_confirmed)
                                    : mContext.getResources().getString(R.string.expo_tour_dialog_canceled);
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                            // The dialog is dismissed before the listener calls, so the list
                            // refresh runs while the dialog is closing; status 1 gives
                            // setFavorite(true) and -1 gives false.
                            dismiss();
                            mCallbackListener.setFavorite(status == 1);
                            mCallbackListener.updateRecyclerView();
                        } else {
                            // A null answer means the backend call produced no answer object, and
                            // the no-connection text is shown; otherwise the server's MESSAGE is
                            // shown.
                            String msg = rawApiAnswer == null
                                    ? mContext.getResources().getString(R.string.error_no_inet_connection)
                                    : rawApiAnswer.MESSAGE;
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            };

            // Confirm asks first. The prompt text is formatted with the item's localized name, and
            // only yes starts the request with status 1.
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    String text = String.format(mContext.getResources().getString(R.string.expo_tour_dialog_config), expoProgramItem.getNameLocalized());
                    builder.setMessage(text);
                    builder.setNeutralButton(R.string.survey_back_button, null);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reads the item from the listener again rather than using the
                            // captured expoProgramItem.
                            SetExpoProgramConfirm setExpoProgramConfirm = new SetExpoProgramConfirm(mContext, mCallbackListener.getExpoProgramItem(), 1, setExpoProgramConfirmInterface);
                            setExpoProgramConfirm.execute();
                        }
                    });
                    // Kept so that onPause can close this prompt.
                    mAlertDialog = builder.show();
                }
            });


            // Same prompt flow as Confirm, but with the cancel text and status -1.
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    String text = String.format(mContext.getResources().getString(R.string.expo_tour_dialog_cancel), expoProgramItem.getNameLocalized());
                    builder.setMessage(text);
                    builder.setNeutralButton(R.string.survey_back_button, null);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SetExpoProgramConfirm setExpoProgramConfirm = new SetExpoProgramConfirm(mContext, mCallbackListener.getExpoProgramItem(), -1, setExpoProgramConfirmInterface);
                            setExpoProgramConfirm.execute();
                        }
                    });
                    mAlertDialog = builder.show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setButtonsState(boolean state) {
    }


    /**
     * Sends the given status for the item's exposition id and item id on a background thread.
     * onPreExecute and onPostExecute run on the main thread and forward to the callback. Being
     * static, the task reaches the dialog only through the callback it is given.
     */
    public static class SetExpoProgramConfirm extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private ExpoProgramItem mExpoProgramItem;
        private SetExpoProgramConfirmInterface mCallback;
        private boolean isSuccess = false;
        private int mStatusId;
        private RawApiAnswer mRawApiAnswer;

        public SetExpoProgramConfirm(Context context, ExpoProgramItem expoProgramItem, int status, SetExpoProgramConfirmInterface callback) {
            mContext = context;
            mExpoProgramItem = expoProgramItem;
            mStatusId = status;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mCallback.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                BackendCommunicator bc = CommunicatorFactory.createBackendCommunicator();
                bc.initialize(mContext);
                mRawApiAnswer = bc.setExpoProgramConfirm(mExpoProgramItem.getExpositionId(), mExpoProgramItem.getId(), mStatusId);
                // isSuccess becomes true only when RES equals "OK". A null answer or RES throws
                // here and is caught, leaving isSuccess false and mRawApiAnswer as it was
                // assigned.
                isSuccess = mRawApiAnswer.RES.equals("OK");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The status is passed back unchanged, so the callback can tell a confirm from a
            // cancel.
            mCallback.onAfterExecute(isSuccess, mRawApiAnswer, mStatusId);
        }

    }

    /**
     * Main-thread hooks around SetExpoProgramConfirm: before the request, and after it with the
     * result, the answer and the status that was sent.
     */
    public interface SetExpoProgramConfirmInterface {
        void onPreExecute();

        void onAfterExecute(boolean isSuccess, RawApiAnswer rawApiAnswer, int status);
    }


    /**
     * Checks the user's appointments for the exposition first and asks for place counts only when
     * the item's start day is among them. Any exception leaves isSuccess false and the answer as
     * far as it was assigned.
     */
    public static class GetExpoProgramPlaceCount extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private ExpoProgramItem mExpoProgramItem;
        private long mCurrentUserId;

        private GetExpoProgramPlaceCountInterface mCallback;
        private RawGetExpoProgramPlaceCount mRawGetExpoProgramPlaceCount;
        private boolean isSuccess = false;
        private boolean mIsCreatedByCurrentUser = false;


        public GetExpoProgramPlaceCount(Context context, ExpoProgramItem expoProgramItem, long currentUserId, GetExpoProgramPlaceCountInterface callback) {
            mContext = context;
            mExpoProgramItem = expoProgramItem;
            mCallback = callback;
            mCurrentUserId = currentUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mCallback.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                BackendCommunicator bc = CommunicatorFactory.createBackendCommunicator();
                bc.initialize(mContext);

                boolean isWrongTicket = false;

                // The appointments become a map keyed by date; the lookup below works only if
                // those keys are day-start dates built the same way.
                HashMap<java.util.Date, WorkTime> allWorkTimes = bc.getAppointmentsUser(mExpoProgramItem.getExpositionId(), mCurrentUserId).toWorkTimeHashMap();
                // the user's work times must include the day the program item starts
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mExpoProgramItem.getLocalDateStart());
                // Clears hour, minute and second in the default time zone, so a start at 14:30:00
                // becomes 00:00:00 of the same day before the key lookup.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                isWrongTicket = !allWorkTimes.containsKey(calendar.getTime());
                // With no appointment that day, counts are not requested; a locally built answer
                // carries only the wrong-ticket message, which the dialog shows as a toast.
                if (isWrongTicket == true) {
                    isSuccess = false;
                    mRawGetExpoProgramPlaceCount = new RawGetExpoProgramPlaceCount();
                    mRawGetExpoProgramPlaceCount.MESSAGE = mContext.getResources().getString(R.string.expo_tour_wrong_ticket);
                } else {
                    mRawGetExpoProgramPlaceCount = bc.getExpoProgramPlaceCount(mExpoProgramItem.getExpositionId(), mExpoProgramItem.getId());
                    // An "OK" answer with no records still counts as failure, so the dialog shows
                    // the server MESSAGE instead of setting the buttons.
                    isSuccess = mRawGetExpoProgramPlaceCount.RES.equals("OK") && mRawGetExpoProgramPlaceCount.RECORDITEMS.size() > 0;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread; the answer is null if an exception occurred before it was
            // assigned.
            mCallback.onAfterExecute(isSuccess, mRawGetExpoProgramPlaceCount);
        }

    }

    /**
     * Main-thread hooks around GetExpoProgramPlaceCount: before the request, and after it with the
     * success flag and the answer.
     */
    public interface GetExpoProgramPlaceCountInterface {
        void onPreExecute();

        void onAfterExecute(boolean isSuccess, RawGetExpoProgramPlaceCount rawGetExpoProgramPlaceCount);
    }
}
