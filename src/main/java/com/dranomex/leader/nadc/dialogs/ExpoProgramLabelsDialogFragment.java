/*
 * Lets the user pick program labels in an alert dialog. The host supplies all labels and a set of
 * selected ones through ExpoProgramLabelsListener. loadData lists every label with a colored dot,
 * marking those in the selected set, and each tap toggles the label's lower-cased form in that set
 * and redraws the list. Clear empties the selected set, while Apply leaves it as it is; both then
 * call onSelectedLabelsUpdate and dismiss. Without a listener the list stays empty and the buttons
 * do nothing.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.LinkedHashSet;

public class ExpoProgramLabelsDialogFragment extends DialogFragment
{
    /**
     * Both the row mark and the toggle compare against label.toLowerCase(), so entries in
     * getSelectedLabels only match when they are lower-case.
     */
    public interface ExpoProgramLabelsListener
    {
        public LinkedHashSet<String> getAllLabels();
        public LinkedHashSet<String> getSelectedLabels();
        public void onSelectedLabelsUpdate();
    }

    private static final String TAG = "ExpoProgramLabelsDialogFragment";

    private Context mContext;

    private ListView mListView;

    private Button mApplyButton;

    private Button mClearButton;

    /**
     * Set via newInstance or setCallbackListener; loadData returns early while it is null.
     */
    private ExpoProgramLabelsListener mCallbackListener;

    //******************************************************************************************

    public void setCallbackListener(ExpoProgramLabelsListener callbackListener)
    {
        this.mCallbackListener = callbackListener;
    }


    //******************************************************************************************

    public static ExpoProgramLabelsDialogFragment newInstance(ExpoProgramLabelsListener callbackListener)
    {
        ExpoProgramLabelsDialogFragment dialogFragment = new ExpoProgramLabelsDialogFragment();
        dialogFragment.setCallbackListener(callbackListener);

        return dialogFragment;
    }

    //******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    //******************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_expo_program_items_labels, container, false);
        return v;
    }

    //******************************************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if(mContext == null)    // before OnAttatch()
        {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The views are found before loadData because it sets the adapter and click listeners on
        // them. setView afterwards only attaches the finished view to the dialog.
        View view = inflater.inflate(R.layout.fragment_expo_program_items_labels, null);

        mListView =  view.findViewById(R.id.listView);
        mApplyButton =  view.findViewById(R.id.applyButton);
        mClearButton =  view.findViewById(R.id.clearButton);

        loadData();

        dlg.setView(view);
        return dlg.create();
    }

    //******************************************************************************************

    private void loadData()
    {
        // Returning here leaves the list without an adapter and both buttons without click
        // listeners.
        if(mCallbackListener == null) return;

        // The array is sized from the current label count, so toArray fills it in place. For a
        // LinkedHashSet the order is insertion order.
        String[] labelsArray = new String[mCallbackListener.getAllLabels().size()];
        String[] allLabels = mCallbackListener.getAllLabels().toArray(labelsArray);

        // This set is edited in place by row taps, so each toggle is already in it before Apply is
        // pressed.
        LinkedHashSet<String> selectedLabels = mCallbackListener.getSelectedLabels();

        BaseAdapter adapter = new BaseAdapter()
        {
            //*******************************************************************************

            @Override
            public int getCount()
            {
                return allLabels.length;
            }

            //*******************************************************************************

            @Override
            public Object getItem(int i)
            {
                return allLabels[i];
            }

            //*******************************************************************************

            @Override
            public long getItemId(int i)
            {
                // The position doubles as the id, since labels carry no id of their own.
                return i;
            }

            //*******************************************************************************

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if(convertView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.cell_label, parent, false);
                }

                TextView textView = convertView.findViewById(R.id.label_text_view);

                String label = (String) getItem(position);

                textView.setText(label);

                ImageView startImageView = convertView.findViewById(R.id.startImageView);
                ImageView endImageView = convertView.findViewById(R.id.endImageView);

                // The dot is a solid ColorDrawable in the color DranomexHelper returns for the
                // label, cropped to a circle by Glide.
                Glide.with(mContext).load(new ColorDrawable(DranomexHelper.getColorForLabelLabMed(label))).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(startImageView);
                // The mark shows when the lower-cased label is in the set; for example, a row
                // "Surgery" is marked when the set holds "surgery".
                endImageView.setVisibility(selectedLabels.contains(label.toLowerCase()) ? View.VISIBLE : View.GONE);


                return convertView;
            }

            //*******************************************************************************

        };

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {

                // Removes the lower-cased label if it is present and adds it otherwise. For
                // example, tapping "Surgery" twice first adds "surgery", then removes it.
                String label = (String) adapter.getItem(i);

                if(selectedLabels.contains(label.toLowerCase()))
                    selectedLabels.remove(label.toLowerCase());
                else
                    selectedLabels.add(label.toLowerCase());

                // Redraws the rows so the mark reflects the change at once.
                adapter.notifyDataSetChanged();

            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the selected set again and empties it, then notifies the host so it sees
                // the empty selection before the dialog closes.
                mCallbackListener.getSelectedLabels().clear();
                mCallbackListener.onSelectedLabelsUpdate();

                dismiss();
            }
        });

        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds no step of its own: toggles are already in the selected set, so Apply only
                // notifies the host and closes.
                mCallbackListener.onSelectedLabelsUpdate();
                dismiss();
            }
        });


    }


    //******************************************************************************************
    //******************************************************************************************
    //******************************************************************************************


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Context stored for onCreateDialog, which builds a plain dialog until it is set, and for
        // the adapter's inflater and Glide.
        this.mContext = context;
    }

    //******************************************************************************************

    private void showError(boolean isError)
    {
    }

    //******************************************************************************************

}
