package com.example.Tobaccoprinter.utils;

import com.example.Tobaccoprinter.model.ProductInfo;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The anonymous subclass keeps the full Map<String, ProductInfo> type, so Gson builds ProductInfo
 * values.
 */
class ProductDataManager$1 extends TypeToken<Map<String, ProductInfo>> {

    public ProductDataManager$1(ProductDataManager manager) {
        super();
    }
}
