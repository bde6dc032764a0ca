/*
 * Loads the product map from the product_data preferences when constructed. The JSON under the
 * products key is read with Gson, using ProductDataMapTypeToken for the generic map type. In every
 * case, products ends up non-null.
 */
package com.example.Tobaccoprinter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.Tobaccoprinter.model.ProductInfo;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品数据管理类
 */
public class ProductDataManager {
    
    public Map<String, ProductInfo> products;
    public Gson gson;
    public SharedPreferences preferences;
    
public ProductDataManager(Context context) {
    preferences = context.getSharedPreferences("product_data", Context.MODE_PRIVATE);
    gson = new Gson();
    products = new HashMap<>();
    
    // 从本地加载商品数据
    try {
        // If the key is absent or its value is empty, nothing is parsed and the map stays empty.
        String productsJson = preferences.getString("products", "");
        if (!productsJson.isEmpty()) {
            // A TypeToken subclass is needed because a plain Class cannot carry the String and
            // ProductInfo type arguments.
            Type type = new ProductDataMapTypeToken(this).getType();
            products = gson.fromJson(productsJson, type);
            // Gson can return null, for example for the JSON literal null, so an empty map
            // replaces it.
            if (products == null) {
                products = new HashMap<>();
            }
            Log.d("ProductDataManager", "从本地加载了 " + products.size() + " 个商品信息");
        }
    } catch (Exception e) {
        Log.e("ProductDataManager", "加载商品数据失败", e);
        // Bad JSON or a wrong type also leaves an empty, usable map instead of failing the
        // constructor.
        products = new HashMap<>();
    }
}
}
