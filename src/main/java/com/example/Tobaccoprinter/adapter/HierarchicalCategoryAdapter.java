/*
 * Shows a category tree as a flat, indented list with one highlighted row. setCategories walks the
 * given roots depth-first into CategoryDisplayItem entries, selects the first one and reports it
 * to the listener at once. Each bind indents by depth, styles the row by whether it is at
 * selectedPosition, and hands clicks to MultiActionClickListener with the item and its position.
 */
package com.example.Tobaccoprinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.MultiActionClickListener;
import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.manager.CategoryHierarchyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分层模板分类适配器
 * 支持展示多级分类结构
 */
public class HierarchicalCategoryAdapter extends RecyclerView.Adapter<HierarchicalCategoryAdapter.ViewHolder> {
    
    public List<CategoryDisplayItem> items;
    public LayoutInflater inflater;
    public OnCategoryClickListener listener;
    /**
     * Index into items of the highlighted row, or NO_POSITION when there are no items. Only
     * setCategories changes it here, so moving the highlight elsewhere needs a fresh bind of both
     * the old and the new rows.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    
    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryDisplayItem item, int position);
    }
    
    /**
     * 分类显示项
     */
    public static class CategoryDisplayItem {
        public CategoryHierarchyManager.CategoryNode node;
        public int depth;
        
        public CategoryDisplayItem(CategoryHierarchyManager.CategoryNode node, int depth) {
            this.node = node;
            this.depth = depth;
        }
    }
    
    public HierarchicalCategoryAdapter(Context context, OnCategoryClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.listener = listener;
    }
    
    /**
     * Neither the list passed in nor any node's children may be null, since both are iterated
     * directly.
     */
    public void setCategories(List<CategoryHierarchyManager.CategoryNode> nodes) {
        items.clear();
        for (CategoryHierarchyManager.CategoryNode node : nodes) {
            addNode(node, 0);
        }
        // Selecting row 0 and calling the listener with it treats the first category as clicked as
        // soon as data arrives; an empty tree gets no callback.
        selectedPosition = items.isEmpty() ? RecyclerView.NO_POSITION : 0;
        notifyDataSetChanged();
        if (listener != null && !items.isEmpty()) {
            listener.onCategoryClick(items.get(0), 0);
        }
    }
    
    /**
     * Adds each node before its children, so a root A with children B and C, where C has child D,
     * gives A(0), B(1), C(1), D(2) in that order.
     */
    public final void addNode(CategoryHierarchyManager.CategoryNode node, int depth) {
        items.add(new CategoryDisplayItem(node, depth));
        for (CategoryHierarchyManager.CategoryNode child : node.children) {
            addNode(child, depth + 1);
        }
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hierarchical_category, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryDisplayItem item = items.get(position);
        CategoryHierarchyManager.CategoryNode node = item.node;
        
        // 设置缩进
        StringBuilder indent = new StringBuilder();
        // Two spaces per level, so a depth 2 node is shown with four leading spaces.
        for (int i = 0; i < item.depth; i++) {
            indent.append("  ");
        }
        String name = indent + node.name;
        
        holder.titleText.setText(name);
        
        // 设置选中状态
        if (position == selectedPosition) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_selected));
            // Padding is set in both branches because a recycled view keeps the values of the row
            // it showed before.
            holder.itemView.setPadding(0, 4, 0, 4);
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.titleText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_normal));
            holder.itemView.setPadding(0, 0, 0, 0);
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiActionClickListener(
                this,
                item,
                position,
                4
        ));
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View indicator;
        
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.category_title);
            indicator = itemView.findViewById(R.id.selected_indicator);
        }
    }
}
