/*
 * One field of a data template: key, display label, value type, description, example value and a
 * required flag. Equality and hashing use only the key, so two fields with the same key but
 * different labels count as the same in sets and maps. getDisplayLabel builds the text shown for
 * the field, adding the example when there is one.
 */
package com.example.Tobaccoprinter.model;

import java.io.Serializable;

/**
 * 数据源字段模型类
 *
 * 描述数据模板中的一个字段，包括字段名称、类型、描述和示例值
 */
public class DataSourceField implements Serializable {
    private static final long serialVersionUID = 1L;

    // 基本属性
    private String key;          // 字段标识符
    private String label;        // 显示名称
    private FieldType type;      // 字段类型
    private String description;  // 字段描述
    private String example;      // 示例值
    private boolean required;    // 是否必填

    public DataSourceField() {
    }

    /**
     * The required flag always starts false here; nothing shown sets it otherwise.
     */
    public DataSourceField(String key, String label, FieldType type, String description, String example) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.description = description;
        this.example = example;
        this.required = false;
    }

    /**
     * 获取显示标签
     */
    public String getDisplayLabel() {
        // Example: label "Price" with example "12.5" gives "Price (12.5)"; a null or empty example
        // gives just "Price". A null label appends the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        if (example != null && !example.isEmpty()) {
            sb.append(" (").append(example).append(")");
        }
        return sb.toString();
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataSourceField that = (DataSourceField) o;

        // 只比较key字段
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // Follows the key-only equals, so fields with equal keys share a hash code.
        return key != null ? key.hashCode() : 0;
    }
    @Override
    public String toString() {
        return "DataSourceField{" +
                "key='" + key + '\'' +
                ", label='" + label + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", example='" + example + '\'' +
                ", required=" + required +
                '}';
    }

    /**
     * 字段类型枚举
     */
    public enum FieldType {
        /**
         * The lowercase keys are what fromKey matches; labels are display text.
         */
        STRING("string", "文本"),
        NUMBER("number", "数字"),
        DECIMAL("decimal", "小数"),
        DATE("date", "日期"),
        BOOLEAN("boolean", "布尔值");

        private final String key;
        private final String label;

        FieldType(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Case-sensitive match; null or an unknown key falls back to STRING.
         */
        public static FieldType fromKey(String key) {
            for (FieldType type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return STRING;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }
}
