/*
 * Static catalogue of the data-source fields a template can bind to. The static block fills the
 * list once, at class load, with eleven entries. Each entry gives a key, a display label, a field
 * type, a description and a sample value.
 */
package com.example.Tobaccoprinter.utils;

import com.example.Tobaccoprinter.model.DataSourceField;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源管理器
 * 管理数据源字段定义
 */
public class DataSourceManager {
    
    /**
     * Public and mutable; callers see the entries in the order the static block adds them.
     */
    public static final List<DataSourceField> dataSourceFields = new ArrayList<>();
    
    static {
        // 添加数据源字段
        dataSourceFields.add(new DataSourceField("name", "品名", DataSourceField.FieldType.STRING, "商品名称", "娃哈哈"));
        // Has the same display label as the tiaocode entry; only the key tells the two apart.
        dataSourceFields.add(new DataSourceField("code", "条码", DataSourceField.FieldType.STRING, "商品条码", "6901234567890"));
        // Typed DECIMAL, while tiaoprice below is typed NUMBER.
        dataSourceFields.add(new DataSourceField("price", "价格", DataSourceField.FieldType.DECIMAL, "商品价格", "3.00"));
        dataSourceFields.add(new DataSourceField("madeaddress", "产地", DataSourceField.FieldType.STRING, "生产地址", "山东"));
        dataSourceFields.add(new DataSourceField("specification", "规格", DataSourceField.FieldType.STRING, "商品规格", "500ml"));
        dataSourceFields.add(new DataSourceField("unit", "单位", DataSourceField.FieldType.STRING, "计量单位", "元"));
        dataSourceFields.add(new DataSourceField("type", "分类", DataSourceField.FieldType.STRING, "商品分类", "烤烟"));
        dataSourceFields.add(new DataSourceField("tiaoprice", "条价", DataSourceField.FieldType.NUMBER, "整条价格", "30"));
        dataSourceFields.add(new DataSourceField("tiaocode", "条码", DataSourceField.FieldType.STRING, "整条条码", "6901234567890"));
        dataSourceFields.add(new DataSourceField("spell", "简拼", DataSourceField.FieldType.STRING, "拼音简写", "whh"));
        dataSourceFields.add(new DataSourceField("pinyin", "拼音", DataSourceField.FieldType.STRING, "完整拼音", "wahaha"));
    }
}
