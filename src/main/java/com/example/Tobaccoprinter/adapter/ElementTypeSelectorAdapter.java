/*
 * Declares a selector adapter for element types whose rows reuse the item_element_type layout.
 * onCreateViewHolder inflates that layout with the parent's context, and the holder looks up the
 * icon and label views. The nested ElementTypeItem class and OnElementTypeSelectedListener
 * interface declare no members.
 */
package com.example.Tobaccoprinter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.R;

/**
 * 元素类型选择适配器
 */
public class ElementTypeSelectorAdapter extends RecyclerView.Adapter<ElementTypeSelectorAdapter.ElementTypeViewHolder> {

    /**
     * 元素类型条目
     */
    public static class ElementTypeItem {
    }

    /**
     * 元素类型选择监听器
     */
    public interface OnElementTypeSelectedListener {
    }

    @NonNull
    @Override
    public ElementTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView while leaving attachment to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_element_type, parent, false);
        return new ElementTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ElementTypeViewHolder holder, int position) {
        throw null;
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    /**
     * 元素类型视图持有者
     */
    public static class ElementTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ElementTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.element_type_icon);
            label = itemView.findViewById(R.id.element_type_label);
        }
    }
}
