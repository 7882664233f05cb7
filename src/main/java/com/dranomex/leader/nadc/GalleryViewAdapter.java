package com.dranomex.leader.nadc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.providers.Gallery;

import java.util.ArrayList;

/**
 * Thumbnails of a company or exposition gallery; a tap reports the position of the image.
 */
public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<Gallery> mGalleryList;
    private CallbackListener mCallbackListener;

    public GalleryViewAdapter(Context context, ArrayList<Gallery> galleryList, CallbackListener callbackListener) {
        mContext = context;
        mGalleryList = galleryList;
        mCallbackListener = callbackListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_gallery_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(mContext)
                .load(mGalleryList.get(position).getFullUrl(mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_image)
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mGalleryList.size();
    }

    public interface CallbackListener {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
            // The position is read at click time, so it follows later changes of the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            });
        }
    }
}
