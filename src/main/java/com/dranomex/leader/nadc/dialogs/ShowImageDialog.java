/*
 * Shows one image attached to a ManagerMeetExt record in an alert dialog and lets the user share
 * it. The record is looked up by the local id in the arguments; its image comes from the local
 * file when the path is absolute and the file exists, otherwise from the record's URL. The share
 * button repeats that choice, loads the image as a bitmap, writes it as a PNG to the cache and
 * opens a share chooser with a FileProvider URI.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;

public class ShowImageDialog extends AppCompatDialogFragment {

    public static final String MEET_EXT_LOCAL_ID = "meet_ext_local_id";

    /**
     * Held only between onAttach and onDetach; the share callback checks it for null because a
     * load can finish after the dialog is detached.
     */
    private Context mContext;

    public static ShowImageDialog newInstance(Bundle args) {
        ShowImageDialog fragment = new ShowImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an attached context no custom view can be built, so the default dialog is
        // returned.
        if (mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View loginView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_image, null);

        ImageView imageView = loginView.findViewById(R.id.imageView);

        // Both stay empty when there are no arguments, and then no image is requested for the
        // view.
        String path = "";
        String uri = "";

        Bundle args = getArguments();

        if (args != null) {
            // Bundle.getLong yields 0 when the key is missing.
            long meetExtLocalId = args.getLong(MEET_EXT_LOCAL_ID);

            UserProfile userProfile = UserProfile.getInstance();
            DatabaseManager manager = DatabaseManager.getInstance(mContext, userProfile.getUserGuid());

            ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(manager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            ManagerMeetExt managerMeetExt = managerMeetExtProvider.selectByInternalMeetExtId(meetExtLocalId);

            path = managerMeetExt.getFilePath();
            uri = managerMeetExt.getFileUrl();

            // Prefer the local copy when it exists, otherwise load from the URL
            if (path.startsWith(mContext.getFilesDir().toString()) || path.startsWith("/")) {
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    // override caps the decoded size at 1280 by 1280 pixels, and fitCenter scales
                    // the result inside the view; no_image shows while loading and on failure.
                    Glide
                            .with(mContext)
                            .load(imageFile)
                            .placeholder(R.drawable.no_image)
                            .override(1280, 1280)
                            .fitCenter()
                            .error(R.drawable.no_image)
                            .into(imageView);
                } else {
                    Glide
                            .with(mContext)
                            .load(uri)
                            .placeholder(R.drawable.no_image)
                            .override(1280, 1280)
                            .fitCenter()
                            .error(R.drawable.no_image)
                            .into(imageView);
                }
            } else {
                Glide
                        .with(mContext)
                        .load(uri)
                        .placeholder(R.drawable.no_image)
                        .override(1280, 1280)
                        .fitCenter()
                        .error(R.drawable.no_image)
                        .into(imageView);
            }
        }

        // Final copies let the click listener below use the path and URL chosen here.
        final String finalPath = path;
        final String finalUri = uri;

        ImageButton shareImageButtom = loginView.findViewById(R.id.shareImageButton);
        shareImageButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share load uses a CustomTarget with no size, so the bitmap is decoded at its
                // original size without the 1280-pixel cap.
                CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The dialog may have been detached while the bitmap was loading.
                        if (mContext == null) {
                            return;
                        }
                        shareImageAndText(mContext, resource, null, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                };

                if (finalPath.startsWith(mContext.getFilesDir().toString()) || finalPath.startsWith("/")) {
                    File imageFile = new File(finalPath);
                    if (imageFile.exists()) {
                        Glide
                                .with(mContext)
                                .asBitmap()
                                .load(imageFile)
                                .into(target);
                    } else {
                        Glide
                                .with(mContext)
                                .asBitmap()
                                .load(finalUri)
                                .into(target);
                    }
                } else {
                    Glide
                            .with(mContext)
                            .asBitmap()
                            .load(finalUri)
                            .into(target);
                }
            }
        });

        // The positive button has an empty listener; AlertDialog dismisses itself on a button
        // press, so the button only closes the dialog.
        builder.setView(loginView)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog dialog = builder.create();

        // Called before the dialog is shown, while its content is not yet set, so the title bar is
        // removed and only the image view remains.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * The bitmap is saved by getImageToShare and sent as an image/png stream through a chooser
     * titled with the share string.
     */
    public static void shareImageAndText(Context context, Bitmap image, String subject, String text) {
        Uri uri = getImageToShare(context, image);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("image/png");

        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * Writes the bitmap to cache/images/shared_image.png, replacing the previous shared image, and
     * returns a content URI for it. On any failure it shows the exception message in a toast and
     * returns null.
     */
    public static Uri getImageToShare(Context context, Bitmap bitmap) {
        File imagefolder = new File(context.getCacheDir(), "images");
        Uri uri = null;
        try {
            imagefolder.mkdirs();
            File file = new File(imagefolder, "shared_image.png");

            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            // The authority must match a FileProvider whose paths include the cache images folder,
            // otherwise getUriForFile throws and the toast branch runs.
            uri = FileProvider.getUriForFile(context, "com.dranomex.leader.nadc.provider", file);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return uri;
    }
}
