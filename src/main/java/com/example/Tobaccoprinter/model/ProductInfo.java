/*
 * Plain serializable holder for one product's text fields. A core set is filled by the
 * six-argument constructor, and a set of extended fields can be reached only through setters.
 * Every value is a String, including prices, and nothing is parsed, trimmed or validated, so null
 * stays null and formats are whatever the caller supplied. No equals or hashCode is defined, so
 * two instances compare by identity even when every field matches.
 */
package com.example.Tobaccoprinter.model;

import java.io.Serializable;

/**
 * 商品信息实体类
 */
public class ProductInfo implements Serializable {

    /**
     * Core fields; only these six are set by the six-argument constructor.
     */
    private String barcode;           // 条码
    private String productName;       // 商品名称
    private String origin;            // 产地
    private String price;             // 价格
    private String unit;              // 单位
    private String specification;     // 规格

    // 扩展字段
    private String index;            // 索引
    /**
     * The extended fields start as null under either constructor and are filled one by one through
     * their setters.
     */
    private String pinyin;           // 拼音
    private String tiaocode;         // 条码
    private String tiaounit;         // 条单位
    private String tiaoprice;        // 条价
    private String spell;
    private String type;             // 类型
    private String jiaoyou;

    /**
     * 无参构造函数
     */
    public ProductInfo() {}

    /**
     * 有参构造函数
     * @param barcode 条码
     * @param productName 商品名称
     * @param origin 产地
     * @param price 价格
     * @param unit 单位
     * @param specification 规格
     */
    public ProductInfo(String barcode, String productName, String origin, String price,
                      String unit, String specification) {
        // Arguments are stored as given, with no null or format checks, and the extended fields
        // remain null.
        this.barcode = barcode;
        this.productName = productName;
        this.origin = origin;
        this.price = price;
        this.unit = unit;
        this.specification = specification;
    }

    // Getter和Setter方法
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        // Setters overwrite without checks; passing null or an empty string is stored as is.
        this.barcode = barcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getTiaocode() {
        return tiaocode;
    }

    public void setTiaocode(String tiaocode) {
        this.tiaocode = tiaocode;
    }

    public String getTiaounit() {
        return tiaounit;
    }

    public void setTiaounit(String tiaounit) {
        this.tiaounit = tiaounit;
    }

    public String getTiaoprice() {
        return tiaoprice;
    }

    public void setTiaoprice(String tiaoprice) {
        this.tiaoprice = tiaoprice;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJiaoyou() {
        return jiaoyou;
    }

    public void setJiaoyou(String jiaoyou) {
        this.jiaoyou = jiaoyou;
    }

    /**
     * Leaves out index, pinyin, tiaocode, tiaounit and spell, so two objects with identical output
     * can still differ in those fields.
     */
    @Override
    public String toString() {
        return "ProductInfo{" +
                "barcode='" + barcode + '\'' +
                ", productName='" + productName + '\'' +
                ", origin='" + origin + '\'' +
                ", price='" + price + '\'' +
                ", unit='" + unit + '\'' +
                ", specification='" + specification + '\'' +
                ", tiaoprice='" + tiaoprice + '\'' +
                ", type='" + type + '\'' +
                ", jiaoyou='" + jiaoyou + '\'' +
                '}';
    }
}
