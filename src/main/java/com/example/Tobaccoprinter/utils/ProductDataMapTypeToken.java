/*
 * Captures the generic type Map<String, ProductInfo> so Gson can rebuild the map with ProductInfo
 * values.
 */
package com.example.Tobaccoprinter.utils;

import com.example.Tobaccoprinter.model.ProductInfo;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ProductDataMapTypeToken extends TypeToken<Map<String, ProductInfo>> {

    public ProductDataMapTypeToken(ProductDataManager manager) {
        super();
    }
}
