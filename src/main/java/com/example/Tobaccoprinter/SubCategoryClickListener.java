/*
 * Captures a subcategory key and its item list when the row is built, so a later click calls
 * highlightSubCategory on the icon selector with that same pair.
 */
package com.example.Tobaccoprinter;

import android.view.View;

import java.util.List;

/**
 * 二级分类点击监听器
 */
public final class SubCategoryClickListener implements View.OnClickListener {
    public final IconSelectorActivity activity;
    public final String key;
    public final List items;

    public SubCategoryClickListener(final IconSelectorActivity activity, final String key, final List items) {
        this.activity = activity;
        this.key = key;
        this.items = items;
    }

    @Override
    public final void onClick(View v) {
        activity.highlightSubCategory(key, items);
    }
}
