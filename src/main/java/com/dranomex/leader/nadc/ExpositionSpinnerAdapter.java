/*
 * Spinner adapter that shows each exposition's short name, with one layout for the closed spinner
 * and another for the drop-down rows. It reads the caller's list by position on every call and
 * registers no observers. ExpositionSpinnerListener is built with the same list, so a selected
 * position maps to the same exposition in both.
 */
package com.dranomex.leader.nadc;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dranomex.leader.nadc.providers.Exposition;

import java.util.ArrayList;

class ExpositionSpinnerAdapter implements SpinnerAdapter {
    final MainActivity activity;
    final ArrayList<Exposition> expositions;

    ExpositionSpinnerAdapter(final MainActivity activity, final ArrayList<Exposition> expositions) {
        this.activity = activity;
        this.expositions = expositions;
    }

    /**
     * A recycled row passed in as convertView is reused, and a new one is inflated only when it is
     * null; both layouts put the name into the same email_text_view id.
     */
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.title_spinner_dropdown, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.email_text_view)).setText(this.expositions.get(position).getShortName());
        return convertView;
    }

    public int getCount() {
        return this.expositions.size();
    }

    public Object getItem(final int position) {
        return this.expositions.get(position);
    }

    /**
     * For a valid position this returns the exposition's database id; otherwise it falls back to
     * the position itself, so position 5 in a three-item list yields 5.
     */
    public long getItemId(final int position) {
        if (position >= 0 && this.expositions.size() > position) {
            return this.expositions.get(position).getId();
        }
        return position;
    }

    public int getItemViewType(final int position) {
        return 1;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.exposition_title_spinner_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.email_text_view)).setText(this.expositions.get(position).getShortName());
        return convertView;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The ids come from the expositions themselves, not from positions, which is what lets them
     * count as stable.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isEmpty() {
        return false;
    }

    public void registerDataSetObserver(final DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(final DataSetObserver observer) {
    }
}
