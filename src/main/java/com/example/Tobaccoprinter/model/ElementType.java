/*
 * Lists the kinds of label element, each paired with a display name, and maps free-form type
 * strings to a constant, using TEXT as the default when the input is null or unrecognized.
 */
package com.example.Tobaccoprinter.model;

import android.util.Log;

/**
 * 元素类型枚举
 * 定义了标签编辑器中支持的所有元素类型
 */
public enum ElementType {
    TEXT("文本"),           // 文本元素
    BARCODE("条码"),        // 条码元素
    QRCODE("二维码"),       // 二维码元素
    IMAGE("图片"),          // 图片元素
    SHAPE("形状"),          // 形状元素
    TABLE("表格"),          // 表格元素
    LOGO("图标");           // 图标元素
    
    /**
     * Fixed per constant and returned by getDisplayName.
     */
    private final String displayName;
    
    ElementType(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * 获取元素类型的显示名称
     * @return 显示名称
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * 从字符串解析元素类型
     * @param typeString 类型字符串
     * @return 对应的元素类型，如果没有找到则返回TEXT
     */
    public static ElementType fromString(String typeString) {
        if (typeString == null) {
            Log.w("ElementType", "fromString: input type string is null, defaulting to TEXT.");
            return TEXT;
        }
        // Try converting by enum name first
        for (ElementType type : ElementType.values()) {
            // Matching ignores case, so "qrcode" and "Image" both resolve here to QRCODE and
            // IMAGE.
            if (type.name().equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        // Fallback for alternative string representations
        if ("Text".equalsIgnoreCase(typeString)) return TEXT;
        if ("Barcode".equalsIgnoreCase(typeString)) return BARCODE;
        // Besides the enum name, QRCODE also accepts "QR_CODE" in any case.
        if ("QrCode".equalsIgnoreCase(typeString) || "QR_CODE".equalsIgnoreCase(typeString)) return QRCODE; // More flexible
        if ("Image".equalsIgnoreCase(typeString)) return IMAGE;
        if ("Shape".equalsIgnoreCase(typeString)) return SHAPE;
        if ("Table".equalsIgnoreCase(typeString)) return TABLE;
        if ("Logo".equalsIgnoreCase(typeString)) return LOGO;

        // 默认返回TEXT类型
        Log.w("ElementType", "fromString: Unknown element type string: '" + typeString + "', defaulting to TEXT.");
        // Any other input, such as "circle", is logged and mapped to TEXT instead of raising an
        // error.
        return TEXT;
    }
}
