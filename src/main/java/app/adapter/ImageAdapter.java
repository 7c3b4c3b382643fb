/*
 * Shows one item_image row per string in the list and loads each string as a picture source into
 * the row's ImageView. setImages swaps in the list, kept by reference, and the Context that
 * onBindViewHolder hands to Glide, then redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltevia.qimingjieming.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of pictures, one row per link, loaded with Glide.
 */
public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    public List<String> images = new ArrayList<>();
    public Context context;

    public final void setImages(List<String> urls, Context context) {
        this.images = urls;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // into cancels any earlier request on the same view, so a reused row ends up with the
        // picture for its current position.
        Glide.with(this.context).load(this.images.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.pic_image);
        }
    }
}
