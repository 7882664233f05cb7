/*
 * Shows a full-screen pager of instruction images for one exposition and records that the
 * instruction has been seen once the user finishes it. The images are loaded through
 * MobAppImageProvider when the activity is created, and the adapter adds one empty page after
 * them. Each page is an InstructionFragment created through the child fragment manager, so its
 * Next button calls onNextClicked and the empty page calls closeInstruction when it resumes. Both
 * ways out save the not-first-run flag through AuxManager before dismissing.
 */
package com.dranomex.leader.nadc.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.MobAppImage;
import com.dranomex.leader.nadc.providers.MobAppImageProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class InstructionDialogFragment extends DialogFragment implements InstructionFragment.InstructionFragmentInterface {

    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";

    private static final String TAG = "InstructionDialogFragment";
    /**
     * Set in onAttach and used by init and by both ways out, so none of them may run before the
     * fragment is attached.
     */
    private Context mContext;

    private ViewPager2 mViewPager;

    private DatabaseManager mDatabaseManager;

    private ArrayList<MobAppImage> mMobAppImages = new ArrayList<>();

    @Override
    public void onNextClicked() {
        moveToNextSlide();
    }

    @Override
    public void closeInstruction() {
        AuxManager.getInstance(mContext).saveNotFirstRun();
        dismiss();
    }

    public static InstructionDialogFragment newInstance(Bundle bundle) {
        InstructionDialogFragment instructionDialogFragment = new InstructionDialogFragment();
        instructionDialogFragment.setArguments(bundle);
        return instructionDialogFragment;
    }

    public InstructionDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a light Holo theme makes the dialog fill the window instead of showing as
        // a small framed box.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    /**
     * Advances one page, or ends the instruction when the current page is the last image. With 3
     * images the adapter has 4 pages, so Next on index 2 (4 - 2) saves the flag and dismisses
     * instead of moving to the empty page. Does nothing until init has set an adapter.
     */
    public void moveToNextSlide() {
        RecyclerView.Adapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            // The last page is an empty one that closes the instruction, so finish on the last image
            if (mViewPager.getCurrentItem() == (adapter.getItemCount() - 2)) {
                AuxManager.getInstance(mContext).saveNotFirstRun();
                dismiss();
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instruction_viewpager, container, false);
        mViewPager = rootView.findViewById(R.id.viewPager);
        return rootView;
    }

    private void init() {

        // With no arguments the id stays -1; with arguments but no id key, Bundle.getLong yields
        // 0.
        long expositionId = -1;
        if (getArguments() != null) {
            expositionId = getArguments().getLong(EXTRA_EXPOSITION_ID);
        }

        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());

        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        // An empty list leaves only the closing page, so the dialog closes as soon as that page
        // resumes.
        mMobAppImages = mobAppImageProvider.selectByExpositionId(expositionId, 2L);


        mViewPager = getView().findViewById(R.id.viewPager);

        // The child fragment manager makes this dialog the parent of every page, which
        // InstructionFragment casts to its callback interface.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(mContext, getChildFragmentManager(), getLifecycle(), mMobAppImages);
        mViewPager.setAdapter(adapter);

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * One page per image plus a trailing page with a null path, which InstructionFragment treats
     * as the end of the instruction.
     */
    public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        private ArrayList<MobAppImage> mMobAppImages;
        private Context mContext;

        public ViewPagerFragmentAdapter(Context context,
                                        @NonNull FragmentManager fragmentManager,
                                        @NonNull Lifecycle lifecycle,
                                        ArrayList<MobAppImage> mobAppImages) {
            super(fragmentManager, lifecycle);
            mMobAppImages = mobAppImages;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mMobAppImages.size() + 1;
        }

        @Override
        public Fragment createFragment(int position) {
            String path = null;

            if (position < mMobAppImages.size()) {
                MobAppImage mobAppImage = mMobAppImages.get(position);
                // Each image is resolved to its local file for the current desired language, and
                // only the absolute path is passed to the page.
                path = mobAppImage.getImageLocalFile(mContext, AuxManager.getInstance(mContext).getDesiredLanguage()).getAbsolutePath();
            }
            return InstructionFragment.newInstance(path);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window may be unavailable here, so any failure is printed and the pager is
        // still set up.
        try {
            //noinspection ConstantConditions
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // init runs after the view exists because it reads getView() to find the pager.
        init();
    }

    private void showError(boolean show) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
