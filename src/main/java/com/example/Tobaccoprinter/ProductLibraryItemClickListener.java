/*
 * Handles a tap on a product row. It resolves which product was tapped, sets that product as the
 * activity's result and opens the edit dialog for it. While a non-blank search has matches, the
 * position is read against filteredSmokeList; otherwise it is read against Data.smokeData. Any
 * exception is caught and reported in a toast.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

class ProductLibraryItemClickListener
  implements AdapterView.OnItemClickListener
{
  public final ProductLibraryActivity activity;

  public ProductLibraryItemClickListener(ProductLibraryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SmokeInfo product = null;
    try
    {
      ArrayList<SmokeInfo> smokeData = Data.smokeData;
      // With no product data at all, the method stops here before any lookup by index.
      if ((smokeData == null) || (smokeData.size() == 0))
      {
        Toast.makeText(this.activity, "没有商品数据", 0).show();
        return;
      }
      // With an active search the position refers to the filtered list
      String keyword = this.activity.searchText;
      // Example: with searchText "abc" and three filtered matches, position 2 picks
      // filteredSmokeList.get(2). A null or blank search, or an empty filtered list, falls back to
      // the full list.
      if ((keyword != null) && (!keyword.trim().isEmpty()) && (this.activity.filteredSmokeList.size() > 0))
      {
        // An out-of-range position leaves product null, which leads to the failure toast instead
        // of an exception.
        if (position < this.activity.filteredSmokeList.size()) {
          product = this.activity.filteredSmokeList.get(position);
        }
      }
      else if (position < Data.smokeData.size())
      {
        product = Data.smokeData.get(position);
      }
      if (product != null) {
        // Opened for a result (the editor's request 1007), the tapped product is the answer.
        this.activity.setResult(Activity.RESULT_OK,
            new Intent().putExtra("product_info", TemplateEditorActivity.toProductInfo(product)));
        // The same position, whether filtered or not, is passed on to the edit dialog.
        ProductLibraryActivity.showEditDialog(this.activity, product, position);
      } else {
        Toast.makeText(this.activity, "获取商品信息失败", 0).show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      StringBuilder message = new StringBuilder();
      message.append("点击错误：");
      message.append(e.getMessage());
      Toast.makeText(this.activity, message.toString(), 0).show();
    }
  }
}
