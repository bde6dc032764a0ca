/*
 * One click listener class serving four roles picked by mode, with target and data held as plain
 * objects and cast in onClick to the types that mode needs. Mode 0 forwards to HomeFragment's
 * static print-direction handler, mode 1 stores a rotation in the activity and refreshes its
 * rotation buttons, mode 2 passes a banner item and position to the banner adapter's listener, and
 * any other mode notifies the category adapter's listener and moves its selection highlight. A
 * mode paired with the wrong target or data type throws ClassCastException at click time, not at
 * construction.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.adapter.BannerAdapter;
import com.example.Tobaccoprinter.adapter.HierarchicalCategoryAdapter;
import com.example.Tobaccoprinter.model.BannerItem;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;  // 0: 打印方向选择, 1: 旋转方向选择, 2: Banner点击, 其他: 分类点击
    public final Object target;
    public final Object data;
    public final int value;

    // 构造函数 - 打印方向选择
    public MultiActionClickListener(Object target, int value, Button[] buttons, int mode) {
      // For mode 0 target must be a HomeFragment and for mode 1 a TemplateEditorActivity; the
      // buttons array is kept in data for either.
      this.target = target;
      this.value = value;
      this.data = buttons;
      this.mode = mode;
    }

    // 构造函数 - Banner和分类点击
    public MultiActionClickListener(RecyclerView.Adapter target, Object data, int value, int mode) {
      this.target = target;
      this.data = data;
      this.value = value;
      this.mode = mode;
    }

    @Override
    public void onClick(View v) {
      switch (mode) {
        case 0: // 打印方向选择
          HomeFragment fragment = (HomeFragment) target;
          int direction = value;
          Button[] buttons = (Button[]) data;
          HomeFragment.onPrintDirectionSelected(fragment, direction, buttons, v);
          break;
        case 1: // 旋转方向选择
          TemplateEditorActivity activity = (TemplateEditorActivity) target;
          int rotation = value;
          Button[] rotationButtons = (Button[]) data;
          activity.rotation = rotation;
          // rotation / 90 turns degrees into a button index: 0 → 0, 90 → 1, 270 → 3; integer
          // division truncates, so 135 would also select index 1.
          activity.updateRotationButtons(rotationButtons, rotation / 90);
          break;
        case 2: // Banner点击
          BannerAdapter bannerAdapter = (BannerAdapter) target;
          BannerItem bannerItem = (BannerItem) data;
          int position = value;
          // With no listener set, the click is ignored.
          if (bannerAdapter.listener != null) {
            bannerAdapter.listener.onBannerClick(bannerItem, position);
          }
          break;
        default: // 分类点击
          HierarchicalCategoryAdapter categoryAdapter = (HierarchicalCategoryAdapter) target;
          HierarchicalCategoryAdapter.CategoryDisplayItem item = (HierarchicalCategoryAdapter.CategoryDisplayItem) data;
          int pos = value;
          
          // Selection state is updated only when a listener is present; without one, clicks
          // neither notify nor move the highlight.
          if (categoryAdapter.listener != null) {
            // Notify the listener about the selected item
            categoryAdapter.listener.onCategoryClick(item, pos);
            
            // 更新选中状态
            int previousSelected = categoryAdapter.selectedPosition;
            // The old position is saved before overwriting so both rows can be redrawn; clicking
            // the already selected row notifies that same row twice.
            categoryAdapter.selectedPosition = pos;
            
            // 刷新之前选中的项目和当前选中的项目
            if (previousSelected != RecyclerView.NO_POSITION) {
              categoryAdapter.notifyItemChanged(previousSelected);
            }
            // If pos is NO_POSITION (-1), the selection is cleared and only the previously
            // selected row is redrawn.
            if (categoryAdapter.selectedPosition != RecyclerView.NO_POSITION) {
              categoryAdapter.notifyItemChanged(categoryAdapter.selectedPosition);
            }
          }
          break;
      }
    }

  }
