/*
 * Lists template manifest entries as cards showing the name, the size in millimetres and a preview
 * thumbnail loaded with Glide. Each bind hides the subtitle, toolbar, side panels and footer,
 * resolves the preview path by its prefix, and routes clicks through AdapterClickListener to the
 * listener. When that same listener also implements OnTemplateActionListener, a long press opens a
 * dialog offering download, share and update. setEntries swaps the whole list and redraws every
 * row.
 */
package com.example.Tobaccoprinter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemplateCardAdapter extends RecyclerView.Adapter<TemplateCardAdapter.ViewHolder> {
    /**
     * Must be non-null when passed to the constructor, because getItemCount calls size() on it;
     * setEntries replaces null with an empty list.
     */
    public List<TemplateManifestEntry> entries;
    public Context context;
    public OnTemplateClickListener listener;

    public TemplateCardAdapter(
            Context context,
            List<TemplateManifestEntry> entries,
            OnTemplateClickListener listener
    ) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_template_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TemplateManifestEntry entry = entries.get(position);
        
        // Set template name
        holder.nameLabel.setText(entry.getName());
        
        // Set template size
        String size = String.format(Locale.getDefault(), "%.0f×%.0fmm", entry.getTemplateWidthMm(), entry.getTemplateHeightMm());
        // The %.0f format rounds each dimension to whole millimetres in the default locale, so
        // 50.4 by 29.6 is shown as 50×30mm.
        holder.sizeLabel.setText(size);
        
        // Hide subtitle
        holder.subtitleLabel.setVisibility(View.GONE);
        
        // Hide toolbar
        if (holder.toolbar != null) {
            // Only the toolbar is null-checked; the panels below are used directly, so the layout
            // must supply their ids.
            holder.toolbar.setVisibility(View.GONE);
        }
        
        // Hide side panels
        holder.leftPanel.setVisibility(View.GONE);
        holder.rightPanel.setVisibility(View.GONE);
        
        // Hide footer panel
        holder.footerPanel.setVisibility(View.GONE);
        
        // Load thumbnail
        String previewImageUrl = entry.getPreviewImageUrl();
        // A null or empty preview path skips Glide and shows the placeholder directly.
        if (previewImageUrl != null && !previewImageUrl.isEmpty()) {
            RequestBuilder<Drawable> requestBuilder;
            
            if (previewImageUrl.startsWith("assets://")) {
                requestBuilder = Glide.with(context)
                        .load("file:///android_asset/" + previewImageUrl.substring("assets://".length()));
            } else if (previewImageUrl.startsWith("http://") || previewImageUrl.startsWith("https://")) {
                requestBuilder = Glide.with(context).load(previewImageUrl);
            } else if (previewImageUrl.startsWith("/")) {
                // A leading slash marks an absolute file path, which is used as is.
                File imageFile = new File(previewImageUrl);
                requestBuilder = Glide.with(context).load(imageFile);
            } else {
                // Any other path is taken relative to the app's internal files directory, so
                // thumbs/a.png loads from getFilesDir()/thumbs/a.png.
                File imageFile = new File(context.getFilesDir(), previewImageUrl);
                requestBuilder = Glide.with(context).load(imageFile);
            }
            
            // The same placeholder is shown while loading and when the load fails, so a broken
            // path looks the same as a missing preview.
            requestBuilder
                    .placeholder(R.drawable.ic_image_placeholder)
                    .error(R.drawable.ic_image_placeholder)
                    .into(holder.thumbnail);
        } else {
            // Set default icon if no preview image
            holder.thumbnail.setImageResource(R.drawable.ic_image_placeholder);
        }
        
        // Click listener
        holder.itemView.setOnClickListener(new AdapterClickListener(
                this,
                entry,
                AdapterClickListener.KIND_TEMPLATE_CARD
        ));

        // Long press offers the card's cloud actions to a listener that takes them.
        if (listener instanceof OnTemplateActionListener) {
            // The listener is checked and captured at bind time, so rows bound earlier keep the
            // actions object they captured even if the field is replaced later.
            OnTemplateActionListener actions = (OnTemplateActionListener) listener;
            holder.itemView.setOnLongClickListener(v -> {
                new AlertDialog.Builder(context)
                        .setTitle(entry.getName())
                        .setItems(new String[]{"下载", "分享", "更新"}, (dialog, which) -> {
                            // Dialog indexes follow the item array: 0 runs download, 1 runs share,
                            // and any other index runs update.
                            if (which == 0) {
                                actions.onTemplateDownload(entry);
                            } else if (which == 1) {
                                actions.onTemplateShare(entry);
                            } else {
                                actions.onTemplateUpdate(entry);
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the card's normal click does not also
                // fire.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Null becomes an empty list; otherwise the given list is kept by reference, and
     * notifyDataSetChanged rebinds every visible card.
     */
    public void setEntries(List<TemplateManifestEntry> entries) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        notifyDataSetChanged();
        Log.d("TemplateCardAdapter", "Adapter data updated. New count: " + this.entries.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameLabel;
        public TextView sizeLabel;
        public TextView subtitleLabel;
        public LinearLayout toolbar;
        public LinearLayout leftPanel;
        public LinearLayout rightPanel;
        public LinearLayout footerPanel;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.template_thumbnail);
            nameLabel = itemView.findViewById(R.id.template_label);
            sizeLabel = itemView.findViewById(R.id.template_size);
            subtitleLabel = itemView.findViewById(R.id.template_subtitle);
            // May be null when item_template_card has no view with this id, which onBindViewHolder
            // allows for.
            toolbar = itemView.findViewById(R.id.template_toolbar);
            leftPanel = itemView.findViewById(R.id.left_panel);
            rightPanel = itemView.findViewById(R.id.right_panel);
            footerPanel = itemView.findViewById(R.id.footer_panel);
        }
    }

    public interface OnTemplateActionListener {
        void onTemplateDownload(TemplateManifestEntry entry);

        void onTemplateShare(TemplateManifestEntry entry);

        void onTemplateUpdate(TemplateManifestEntry entry);
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(TemplateManifestEntry entry);
    }
}
