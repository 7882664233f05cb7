/*
 * Shows one instruction page: an image loaded from a file path with a Next button, or, when the
 * path is null, an empty page that asks its parent to close the instruction as soon as it resumes.
 * The parent fragment must implement InstructionFragmentInterface, and both Next and the close
 * request go through it.
 */
package com.dranomex.leader.nadc.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.R;

public class InstructionFragment extends Fragment {

    private static final String LOG_TAG = "InstructionFragment";
    private Context mContext;

    private InstructionFragmentInterface mCallbackListener;

    public static final String PATH_KEY = "path";
    private String mPath;

    private ImageView mImageView;
    private TextView mTextView;
    private Button mNextButton;

    private View mView;

    /**
     * Implemented by the parent fragment: onNextClicked advances the sequence and closeInstruction
     * ends it.
     */
    public interface InstructionFragmentInterface {
        void onNextClicked();

        void closeInstruction();
    }

    public static InstructionFragment newInstance(String path) {
        InstructionFragment fragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        fragment.setArguments(args);
        return fragment;
    }

    public InstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused if the view is created again, so the
        // lookups below find the same widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_instruction, container, false);
        }

        mNextButton = mView.findViewById(R.id.nextButton);
        mImageView = mView.findViewById(R.id.imageView);
        mTextView = mView.findViewById(R.id.textView);


        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from the listener, including a null listener when there is no parent
                // fragment, are printed and ignored.
                try {
                    mCallbackListener.onNextClicked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPath = getArguments().getString(PATH_KEY);
        if (mPath != null) {
            bind(mPath);
        } else {
            mImageView.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }

        return mView;
    }



    @Override
    public void onResume() {
        super.onResume();

        // A page without an image marks the end of the instruction
        if(mPath == null) {
            try {
                mCallbackListener.closeInstruction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bind(String path) {
        // Glide skips the disk cache and reads the file each time, shows no_image until it loads,
        // and fits the image inside the view.
        Glide.with(this)
                .load(path)
                .placeholder(R.drawable.no_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(mImageView);

        mNextButton.setText(mContext.getResources().getString(R.string.slides_next_button));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            // Casting a null parent succeeds and leaves the listener null; a parent of another
            // type is reported by name in the rethrown exception.
            mCallbackListener = (InstructionFragmentInterface) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement InstructionFragmentInterface");
        }
    }
}
