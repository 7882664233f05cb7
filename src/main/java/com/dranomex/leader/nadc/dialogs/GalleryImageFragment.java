/*
 * Shows one gallery image in a zoomable view with a share button. newInstance stores an optional
 * expo or comp gallery id and a user guid in the arguments. onCreateView opens that user's
 * database, looks up the gallery row and hands it to bind, which loads the image URL with Glide.
 * With no arguments, no database or no row the view stays empty. mContext comes from onAttach and
 * is used by the lookups, the share and the URL.
 */
package com.dranomex.leader.nadc.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.CompGalleryProvider;
import com.dranomex.leader.nadc.providers.ExpoGalleryProvider;
import com.dranomex.leader.nadc.providers.Gallery;
import com.dranomex.leader.nadc.ui.TouchImageView;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class GalleryImageFragment extends Fragment {

    private static final String LOG_TAG = GalleryImageFragment.class.getSimpleName();

    public static final String EXPO_GALLERY_ID_BUNDLE_KEY = "expoGalleryId";
    public static final String COMP_GALLERY_ID_BUNDLE_KEY = "compGalleryId";
    public static final String USER_GUID_BUNDLE_KEY = "userGuid";

    private TouchImageView mTouchImageView;
    private View mView;

    private Context mContext;

    /**
     * Each id key is written only when the id is non-null, so containsKey later tells which
     * gallery type was requested.
     */
    public static GalleryImageFragment newInstance(Long expoGalleryId, Long compGalleryId, String userGuid) {
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();
        Bundle args = new Bundle();

        if (expoGalleryId != null) {
            args.putLong(EXPO_GALLERY_ID_BUNDLE_KEY, expoGalleryId);
        }
        if (compGalleryId != null) {
            args.putLong(COMP_GALLERY_ID_BUNDLE_KEY, compGalleryId);
        }

        args.putString(USER_GUID_BUNDLE_KEY, userGuid);

        galleryImageFragment.setArguments(args);

        return galleryImageFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Gallery gallery;

        // The inflated view is kept and reused when the view is created again; the image view
        // lookup and the binding still run each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_touch_image, container, false);
        }

        mTouchImageView = mView.findViewById(R.id.touchImageView);

        Bundle args = getArguments();
        if (args == null) {
            return mView;
        }

        DatabaseManager databaseManager = null;
        if (args.containsKey(USER_GUID_BUNDLE_KEY)) {
            // The database is opened for the given user guid, and without a guid nothing is looked
            // up.
            databaseManager = DatabaseManager.getInstance(mContext, args.getString(USER_GUID_BUNDLE_KEY));
        }

        if (databaseManager == null) {
            return mView;
        }

        // When both keys are set, the comp gallery wins; the -1 default is never reached because
        // each key is checked before it is read.
        if (args.containsKey(COMP_GALLERY_ID_BUNDLE_KEY)) {
            CompGalleryProvider compGalleryProvider = new CompGalleryProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            gallery = compGalleryProvider.selectById(args.getLong(COMP_GALLERY_ID_BUNDLE_KEY, -1));
        } else if (args.containsKey(EXPO_GALLERY_ID_BUNDLE_KEY)) {
            ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            gallery = expoGalleryProvider.selectById(args.getLong(EXPO_GALLERY_ID_BUNDLE_KEY, -1));
        } else {
            gallery = null;
        }

        if (gallery == null) {
            return mView;
        }

        bind(gallery);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bind(Gallery gallery) {

        // The share button is optional in the layout, and without it only the image is bound.
        ImageButton shareImageButton_fragmentTouchImage = mView.findViewById(R.id.shareImageButton);
        if (shareImageButton_fragmentTouchImage != null) {
            shareImageButton_fragmentTouchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap fetches the full image again as a Bitmap and passes it to
                    // ShowImageDialog.shareImageAndText with no extra text.
                    CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ShowImageDialog.shareImageAndText(mContext, resource, null, null);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    };

                    Glide.with(mContext).asBitmap().load(gallery.getFullUrl(mContext)).into(customTarget);
                }
            });
        }

        // Tied to the fragment so the load follows its lifecycle; DiskCacheStrategy.ALL caches
        // original and transformed data, and light grey shows until the image arrives.
        Glide.with(this)
                .load(gallery.getFullUrl(mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(Color.LTGRAY))
                .into(mTouchImageView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }
}
