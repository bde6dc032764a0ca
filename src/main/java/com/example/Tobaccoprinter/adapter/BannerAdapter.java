/*
 * Shows banner images in a RecyclerView, one item_banner row per BannerItem. Each bind sets the
 * image from the item's resource id. It then attaches a MultiActionClickListener built from this
 * adapter, the item and its bound position, so click handling is delegated to that class rather
 * than done here.
 */
package com.example.Tobaccoprinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.MultiActionClickListener;
import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.model.BannerItem;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero and no row is ever bound.
     */
    public List<BannerItem> items;
    public LayoutInflater inflater;
    /**
     * Only stored here; onBindViewHolder passes this adapter, not the listener, to
     * MultiActionClickListener.
     */
    public OnBannerClickListener listener;
    
    public BannerAdapter(Context context, List<BannerItem> items, OnBannerClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        BannerItem item = items.get(position);
        
        // Load the banner image
        try {
            // Any exception thrown while setting the item's resource falls back to the play_button
            // drawable, so the row still shows an image.
            holder.image.setImageResource(item.getImageResId());
        } catch (Exception e) {
            // If the image fails to load, show a default image
            holder.image.setImageResource(R.drawable.play_button);
        }
        
        // Set the click listener
        holder.itemView.setOnClickListener(new MultiActionClickListener(
                this,
                item,
                position,
                2
        ));
    }
    
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
        }
    }
    
    public interface OnBannerClickListener {
        void onBannerClick(BannerItem item, int position);
    }
}
