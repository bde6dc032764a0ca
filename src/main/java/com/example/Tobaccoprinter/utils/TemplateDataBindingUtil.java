/*
 * Fills a label template's elements with one product's fields, either in place or on a copy used
 * for previewing. applyProductData flattens the SmokeInfo into a map under fixed string keys, with
 * null fields stored as empty strings, and passes that map to each element's applyDataBinding.
 * createPreviewTemplate copies the template, restores its name and local path on the copy, binds
 * the product to the copy, and falls back to returning the source template if anything throws.
 */
package com.example.Tobaccoprinter.utils;

import android.util.Log;

import com.example.Tobaccoprinter.SmokeInfo;
import com.example.Tobaccoprinter.model.DataSourceField;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;

import java.util.HashMap;
import java.util.List;

public class TemplateDataBindingUtil {
    public static void applyProductData(LabelTemplate labelTemplate, SmokeInfo smokeInfo) {
        // Null template or product only logs a warning and returns, leaving the template
        // unchanged.
        if (labelTemplate == null) {
            Log.w("TemplateDataBindingUtil", "Template is null");
            return;
        }
        if (smokeInfo == null) {
            Log.w("TemplateDataBindingUtil", "SmokeInfo is null");
            return;
        }
        List<DataSourceField> dataSourceFields = DataSourceManager.dataSourceFields;
        HashMap<String, Object> hashMap = new HashMap<>();
        // Each of the eleven keys is put unconditionally and null values become "", so elements
        // always find every key present with a non-null value.
        hashMap.put("name", smokeInfo.getName() != null ? smokeInfo.getName() : "");
        hashMap.put("code", smokeInfo.getCode() != null ? smokeInfo.getCode() : "");
        hashMap.put("price", smokeInfo.getPrice() != null ? smokeInfo.getPrice() : "");
        hashMap.put("madeaddress", smokeInfo.getMadeaddress() != null ? smokeInfo.getMadeaddress() : "");
        hashMap.put("specification", smokeInfo.getSpecification() != null ? smokeInfo.getSpecification() : "");
        hashMap.put("unit", smokeInfo.getUnit() != null ? smokeInfo.getUnit() : "");
        hashMap.put("type", smokeInfo.gettype() != null ? smokeInfo.gettype() : "");
        hashMap.put("tiaoprice", smokeInfo.gettiaoprice() != null ? smokeInfo.gettiaoprice() : "");
        hashMap.put("tiaocode", smokeInfo.gettiaocode() != null ? smokeInfo.gettiaocode() : "");
        hashMap.put("spell", smokeInfo.getSpell() != null ? smokeInfo.getSpell() : "");
        hashMap.put("pinyin", smokeInfo.getPinyin() != null ? smokeInfo.getPinyin() : "");
        List<LabelElement> elements = labelTemplate.getElements();
        // A null or empty element list only logs; the closing log line below still runs.
        if (elements == null || elements.isEmpty()) {
            Log.w("TemplateDataBindingUtil", "Template has no elements");
        } else {
            Log.d("TemplateDataBindingUtil", "Applying data to " + elements.size() + " elements");
            for (LabelElement labelElement : elements) {
                // Each element gets its own try, so one element that throws is logged by id and
                // the rest are still bound; the summary log after the loop prints even when some
                // failed.
                try {
                    labelElement.applyDataBinding(hashMap);
                } catch (Exception e) {
                    Log.e("TemplateDataBindingUtil", "Error applying data binding to element: " + labelElement.getId(), e);
                }
            }
            Log.d("TemplateDataBindingUtil", "Data binding applied to all elements");
        }
        Log.d("TemplateDataBindingUtil", "Applied product data to template: " + smokeInfo.getName());
    }

    public static LabelTemplate createPreviewTemplate(LabelTemplate labelTemplate, SmokeInfo smokeInfo) {
        try {
            LabelTemplate copy = labelTemplate.copy();
            // The source's name and local path are set on the copy explicitly, so the preview
            // keeps both whatever copy() carries over.
            copy.setTemplateName(labelTemplate.getTemplateName());
            copy.setLocalPath(labelTemplate.getLocalPath());
            Log.d("TemplateDataBindingUtil", "创建数据绑定预览模板 - 保持原始名称: " + labelTemplate.getTemplateName());
            Log.d("TemplateDataBindingUtil", "创建数据绑定预览模板 - 保持原始路径: " + labelTemplate.getLocalPath());
            // With a null product the caller gets an unbound copy.
            if (smokeInfo != null) {
                applyProductData(copy, smokeInfo);
            }
            return copy;
        } catch (Exception e) {
            Log.e("TemplateDataBindingUtil", "Error creating preview template", e);
            return labelTemplate;
        }
    }
}
