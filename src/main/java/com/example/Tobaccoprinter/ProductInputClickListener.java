/*
 * Handles the save and cancel buttons of the product entry screen. Type 0 saves; any other type
 * returns RESULT_CANCELED and finishes. Saving checks that the name is non-empty and that the
 * price, if given, parses as a double, focusing the first field that fails. On success it builds a
 * ProductInfo from the trimmed inputs, the activity's barcode and fixed defaults, derives a carton
 * price, returns it under "product_info" with RESULT_OK and finishes the activity.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.ProductInfo;

// 商品录入界面的保存/取消按钮监听
public final class ProductInputClickListener implements View.OnClickListener {
    public final int type;
    public final ProductInputActivity activity;
    
    public ProductInputClickListener(ProductInputActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (type != 0) {
            // 取消：不返回结果直接关闭
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        // Becomes false at the first failed check; later checks are guarded by it, so at most one
        // toast and one focus request happen per click.
        boolean allValid = true;
        
        // 验证商品名称
        String productName = activity.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(productName)) {
            Toast.makeText(activity, "请输入商品名称", Toast.LENGTH_SHORT).show();
            activity.nameInput.requestFocus();
            allValid = false;
        }
        
        // 验证价格（如果输入了价格，需要是数字）
        if (allValid) {
            String priceStr = activity.priceInput.getText().toString().trim();
            // An empty price is accepted and later yields an empty carton price.
            if (!TextUtils.isEmpty(priceStr)) {
                try {
                    // Parsed only to validate; the value is discarded and parsed again below.
                    Double.parseDouble(priceStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "价格格式不正确", Toast.LENGTH_SHORT).show();
                    activity.priceInput.requestFocus();
                    allValid = false;
                }
            }
        }
        
        if (allValid) {
            // 创建商品对象并返回
            ProductInfo product = new ProductInfo();
            // The barcode comes from the activity rather than an input field, and the same value
            // is stored as the carton code further down.
            product.setBarcode(activity.barcode);
            product.setProductName(activity.nameInput.getText().toString().trim());
            product.setPrice(activity.priceInput.getText().toString().trim());
            product.setOrigin(activity.originInput.getText().toString().trim());
            product.setSpecification(activity.specInput.getText().toString().trim());
            product.setUnit("");
            
            // 根据价格计算条价，乘以10
            String priceStr = activity.priceInput.getText().toString().trim();
            if (!TextUtils.isEmpty(priceStr)) {
                // This string already passed validation above, so the catch branch is only a
                // fallback.
                try {
                    double originalPrice = Double.parseDouble(priceStr);
                    // Casting to int truncates toward zero, so "1.25" gives 12.5 and is stored as
                    // "12", while "23.5" gives exactly "235".
                    double tiaoPrice = originalPrice * 10;
                    // 将条价值转换为整数形式的字符串
                    product.setTiaoprice(String.valueOf((int)tiaoPrice));
                } catch (NumberFormatException e) {
                    // 如果转换失败，使用空值
                    product.setTiaoprice("");
                }
            } else {
                // 如果没有价格，使用空值
                product.setTiaoprice("");
            }
            
            product.setType("");
            // Fixed defaults: jiaoyou "10", carton unit "条" and index "0", while unit, type and
            // pinyin stay empty.
            product.setJiaoyou("10");
            product.setPinyin("");
            product.setSpell(activity.spellInput.getText().toString().trim());
            product.setTiaocode(activity.barcode);
            product.setTiaounit("条");
            product.setIndex("0");
            
            // 调试信息 - 检查商品信息对象
            Log.d("ProductInputActivity", "创建商品信息: " + product.getProductName()
                    + ", 条价: " + product.getTiaoprice());

            // 返回结果
            Intent resultIntent = new Intent();
            // The caller reads the product back from the "product_info" extra of the result
            // Intent.
            resultIntent.putExtra("product_info", product);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }
}
