/*
 * Reacts to a spinner pick by reopening MainActivity for the chosen exposition, passing its id as
 * the exposition_id extra.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dranomex.leader.nadc.providers.Exposition;

import java.util.ArrayList;

class ExpositionSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;
    final ArrayList<Exposition> expositions;

    ExpositionSpinnerListener(final MainActivity activity, final ArrayList<Exposition> expositions) {
        this.activity = activity;
        this.expositions = expositions;
    }

    public void onItemSelected(final AdapterView<?> parent, View view, final int position, final long rowId) {
        long expositionId = this.expositions.get(position).getId();
        // Picking the exposition already on screen does nothing, which also absorbs the selection
        // callback a spinner fires when it first shows its current item.
        if (this.activity.mExposition.getId() == expositionId) {
            return;
        } else {
            // The current screen is finished before the new one is started; a failure to start is
            // only printed.
            this.activity.finish();

            try {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("exposition_id", expositionId);
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
