/*
 * Shows one exposition's photo gallery as a three-column grid and opens a full-size image screen
 * when a thumbnail is tapped. The exposition id travels in the fragment arguments from
 * newInstance. onAttach takes the host activity as the callback interface and opens that user's
 * database. onActivityCreated then loads the exposition and its gallery rows in the preferred
 * language and binds them to the RecyclerView. onResume and onPause swap the action bar between
 * the gallery title and the host's custom view.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.GalleryViewAdapter;
import com.dranomex.leader.nadc.ImageUrlActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.ExpoGalleryProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.Gallery;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class ExpoGalleryFragment extends Fragment {
    private static final String LOG_TAG = "ExpoGalleryFragment";

    /**
     * Key under which newInstance stores the exposition id; bindRecyclerView reads it back with
     * getLong, which gives 0 if the key is absent.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated once per fragment
     * instance.
     */
    private View mView;
    private DatabaseManager mDatabaseManager;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private Exposition mExposition;

    /**
     * Host activity, set in onAttach and cleared in onDetach; it supplies the user GUID for the
     * database and image screen, and the interface settings used for the title.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    /**
     * Builds the fragment with the exposition id in its arguments, so the id survives the fragment
     * being recreated by the system.
     */
    public static ExpoGalleryFragment newInstance(long expositionId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ExpoGalleryFragment fragment = new ExpoGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ExpoGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view and RecyclerView, so
        // an earlier grid stays in place.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gallery, container, false);
            mRecyclerView = mView.findViewById(R.id.recyclerView);
        }

        return mView;
    }

    private void bindRecyclerView() {
        try {
            Bundle extras = getArguments();
            // Without arguments nothing is loaded and the grid stays empty.
            if(extras == null) {
                return;
            }

            long expositionId = extras.getLong(EXPOSITION_ID_BUNDLE_KEY);

            // Both providers use the same database and language, so the exposition title and
            // gallery captions match.
            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionId);

            ExpoGalleryProvider galleryProvider = new ExpoGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            ArrayList<Gallery> galleryList = galleryProvider.selectByExpoId(expositionId);

            // Spacing is given in dp and turned into pixels per item, so the visual gap is the
            // same across screen densities.
            int spanCount = 3; // 3 columns
            int spacing = 8; // dp

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, spanCount);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.setHasFixedSize(true);

            // Decorations stack, so without this check each rebind would add another 8 dp of
            // padding around every cell.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        if (parent.getAdapter() == null) {
                            return;
                        }

                        int itemCount = parent.getAdapter().getItemCount();

                        // applyDimension scales dp by the display density and intValue truncates:
                        // 8 dp at density 1.5 gives 12 px, and at 1.33 gives 10.64, which becomes
                        // 10.
                        int space = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics())).intValue();

                        // Equal space on all four sides means neighbouring cells sit two spacings
                        // apart, for example 16 dp between columns, while the outer edges get one
                        // spacing.
                        outRect.left = space;
                        outRect.right = space;
                        outRect.top = space;
                        outRect.bottom = space;
                    }
                });
            }

            // Создаем адаптер, передаем ему список изображений и слушателя нажатий
            GalleryViewAdapter adapter = new GalleryViewAdapter(mContext, galleryList,
                    new GalleryViewAdapter.CallbackListener() {
                        @Override
                        public void onClick(int position) {
                            //show large image
                            Intent intent = new Intent(mContext, ImageUrlActivity.class);
                            // The position is an index into galleryList, in the order
                            // selectByExpoId returned it. The image screen also gets the
                            // exposition id and user GUID, so it can load the same set.
                            intent.putExtra("title", mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
                            intent.putExtra("index", position);
                            intent.putExtra("expoId", mExposition.getId());
                            intent.putExtra("userGuid", mCallbackListener.getUserGUID());
                            startActivity(intent);
                        }
                    });

            // Устанавливаем адаптер
            mRecyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            // Any failure while loading or binding is only printed, which leaves the grid without
            // an adapter.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // The cast throws if the host does not implement the interface; it is rethrown with a
            // message that names the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException cce) {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the references to the activity so the fragment does not hold it after detach.
        mContext = null;
        mCallbackListener = null;
    }

    private void bindSelectedMode() {
        bindRecyclerView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // When leaving, shows the host's custom view again if it has one; otherwise it titles the
        // bar with the exposition's short name, which bindRecyclerView loaded.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(null);

            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
        }

        // The title comes from the EXPO_GALLERY interface string in the context's language when
        // settings exist; otherwise the built-in gallery string resource is used.
        InterfaceSettings settings = mCallbackListener.getInterfaceSettings();

        if (settings != null) {
            InterfaceString string = (InterfaceString) settings.getInterfaceStrings().get(MainMenuItemType.EXPO_GALLERY);
            actionBar.setTitle(string.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_photo_gallery));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
