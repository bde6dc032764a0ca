/*
 * Declares the category adapter type for a RecyclerView, together with a nested
 * OnCategoryClickListener interface that has no methods and a nested ViewHolder type; it holds no
 * fields or category data of its own.
 */
package com.example.Tobaccoprinter.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        throw null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    public interface OnCategoryClickListener {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder() {
            super(null);
        }
    }

}
