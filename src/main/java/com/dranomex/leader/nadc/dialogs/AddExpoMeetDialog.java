/*
 * Runs promo code activation as a chain: an input dialog, then a non-cancelable progress dialog
 * while a background thread calls the backend, then a result dialog on the UI thread whose
 * dismissal hands control back through the caller's callbacks.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawActivatePromocode;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;

/**
 * Dialogs that add an exposition to the user's list.
 */
public class AddExpoMeetDialog {

    /**
     * Asks for a promo (activation) code and sends it to the server off the main thread. On
     * success the service refreshes the list of expositions (REFRESH_NEXT_EXPOSITIONS_ONLY); the
     * result, or the server's message, is shown, and closing it runs onActivated or onFailed.
     * onCancel runs when the code dialog is cancelled.
     */
    public static AlertDialog showPromocodeDialog(final Activity activity,
                                                  final Runnable onCancel,
                                                  final Runnable onActivated,
                                                  final Runnable onFailed) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_promocode, null);
        final EditText promocodeEditText = view.findViewById(R.id.editText);
        // onCancel is wired to both the cancel button and back or outside cancellation; the
        // positive button passes the trimmed text on, even when it is empty.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.main_menu_item_activation_code)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancel.run())
                .setOnCancelListener(dialog -> onCancel.run())
                .setPositiveButton(R.string.promocode_activate, (dialog, which) ->
                        activatePromocode(activity, promocodeEditText.getText().toString().trim(), onActivated, onFailed))
                .show();
    }

    private static void activatePromocode(final Activity activity, final String promocode,
                                          final Runnable onActivated, final Runnable onFailed) {
        // Not cancelable, so the request cannot be abandoned from the UI while it runs.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                .content(activity.getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .show();
        // A fresh communicator is created and initialized on the worker thread for each
        // activation, which keeps the network work off the main thread.
        new Thread(() -> {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(activity);
            final RawActivatePromocode answer = communicator.activatePromoCode(promocode);
            // When an answer arrives, its MESSAGE is shown even if RES is not OK; only a missing
            // answer falls back to the communicator's last error.
            final String errorMessage = answer != null ? answer.MESSAGE : communicator.getLastErrorMessage();
            activity.runOnUiThread(() -> {
                // The progress dialog is dismissed first, and if the activity is already finishing
                // nothing else happens, so neither onActivated nor onFailed runs.
                progressDialog.dismiss();
                if (activity.isFinishing()) {
                    return;
                }
                // Success requires RES to be exactly "OK"; any other value, or no answer at all,
                // takes the failure path.
                boolean activated = answer != null && "OK".equals(answer.RES);
                if (activated) {
                    activity.startService(new Intent(activity, ServiceDranomexApi.class)
                            .putExtra("COMMAND_NAME", "REFRESH_NEXT_EXPOSITIONS_ONLY"));
                }
                // The dismiss listener fires however the dialog closes, so exactly one of the two
                // callbacks runs for each result shown.
                new AlertDialog.Builder(activity)
                        .setMessage(activated ? activity.getString(R.string.promocode_activated) : errorMessage)
                        .setPositiveButton(R.string.agree, null)
                        .setOnDismissListener(dialog -> (activated ? onActivated : onFailed).run())
                        .show();
            });
        }).start();
    }
}
