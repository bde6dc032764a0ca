/*
 * Binding settings for one label element: whether binding is on, the source kind, the field key,
 * and the fallback text, plus Excel file and sheet names. BarcodeElement.applyDataBinding reads
 * enabled, sourceField and defaultValue to decide its content. fromJsonObject and toJsonObject
 * move all six settings through JSON, storing the source kind by its SourceType key. copy yields a
 * separate instance for duplicated elements.
 */
package com.example.Tobaccoprinter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元素数据绑定配置类
 */
public class DataBinding implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A no-argument instance is disabled with source NONE and empty strings, and a binding in that
     * state leaves element content unchanged.
     */
    private boolean enabled = false;
    private SourceType sourceType = SourceType.NONE;
    private String sourceField = "";      // 使用的字段key
    private String defaultValue = "";     // 默认值（当数据为空时使用）
    private String excelFilePath = "";    // Excel文件路径
    private String excelSheetName = "";   // Excel工作表名称

    public DataBinding() {
    }

    /**
     * The Excel path and sheet keep their empty defaults here; null arguments are stored as given.
     */
    public DataBinding(boolean enabled, SourceType sourceType, String sourceField, String defaultValue) {
        this.enabled = enabled;
        this.sourceType = sourceType;
        this.sourceField = sourceField;
        this.defaultValue = defaultValue;
    }

    // 从JSON对象创建
    public static DataBinding fromJsonObject(JSONObject json) throws JSONException {
        DataBinding binding = new DataBinding();
        binding.enabled = json.optBoolean("enabled", false);
        // A missing or unrecognised key becomes NONE, since fromKey falls back to it.
        binding.sourceType = SourceType.fromKey(json.optString("sourceType", "none"));
        // Absent keys become empty strings, matching the no-argument defaults.
        binding.sourceField = json.optString("sourceField", "");
        binding.defaultValue = json.optString("defaultValue", "");
        binding.excelFilePath = json.optString("excelFilePath", "");
        binding.excelSheetName = json.optString("excelSheetName", "");
        return binding;
    }
    /**
     * All fields are strings or enum constants, so copying the references gives an independent
     * binding.
     */
    public DataBinding copy() {
        DataBinding copy = new DataBinding();
        copy.enabled = this.enabled;
        copy.sourceType = this.sourceType;
        copy.sourceField = this.sourceField;
        copy.defaultValue = this.defaultValue;
        copy.excelFilePath = this.excelFilePath;
        copy.excelSheetName = this.excelSheetName;
        return copy;
    }

    // Getters
    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSourceField() {
        return sourceField;
    }

    public boolean isEnabled() {return enabled;}

    // 转换为JSON对象
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enabled", enabled);
        // The lowercase key is stored, e.g. "excel", not the enum name, and fromKey expects that
        // key when reading it back.
        json.put("sourceType", sourceType.getKey());
        json.put("sourceField", sourceField);
        json.put("defaultValue", defaultValue);
        json.put("excelFilePath", excelFilePath);
        json.put("excelSheetName", excelSheetName);
        return json;
    }

    @Override
    public String toString() {
        return "DataBinding{" +
                "enabled=" + enabled +
                ", sourceType=" + sourceType +
                ", sourceField='" + sourceField + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", excelFilePath='" + excelFilePath + '\'' +
                ", excelSheetName='" + excelSheetName + '\'' +
                '}';
    }

    /**
     * 数据源类型枚举
     */
    public enum SourceType {
        /**
         * Keys are what JSON stores, so renaming one stops saved bindings from matching; labels
         * are the display text.
         */
        NONE("none", "不关联"),
        DATABASE("database", "商品库"),
        EXCEL("excel", "Excel数据"),
        FIXED("fixed", "固定值");

        private final String key;
        private final String label;
        SourceType(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Case-sensitive exact match on the key; null, "EXCEL" or any unknown string returns NONE.
         */
        public static SourceType fromKey(String key) {
            for (SourceType type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return NONE;
        }
        public String getKey() {return key;}
        public String getLabel() {return label;}
    }

}
