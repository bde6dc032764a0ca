/*
 * Serializable holder for one product record whose fields match the columns of the smokeinfo
 * table; index, unit, type, jiaoyou and the tiao fields are stored under smoke-prefixed column
 * names. All text fields start as empty strings and printerTotal as 0, so a new instance has no
 * nulls until a setter receives one. Getters and setters read and assign the fields directly, with
 * no checks.
 */
package com.example.Tobaccoprinter;

import java.io.Serializable;

public class SmokeInfo  implements Serializable { //实现Serializable接口
	
	private String index="";
	/**
	 * The persistence methods match on this value when updating, deleting single records and
	 * merging batches.
	 */
	private String code=""; 
	private String price="";
	private String name="";
	private String spell="";
	private String pinyin="";
	private String madeaddress="";
	private String specification="";
	private String unit="";  //单位
	private String type="";
	private String jiaoyou="";
	
	/**
	 * This is the one numeric field: it is stored in a SMALLINT column, and write_to_database
	 * compares it with zero.
	 */
	private int printerTotal=0;
	
	private String tiaoprice="";
	private String tiaocode="";
	private String tiaounit="";
	
	private String yuliu1=""; //预留
	private String yuliu2=""; //预留
	private String yuliu3=""; //预留
	public String getCode() {
		return code;
	}
	public String getIndex() {
		return index;
	}
	public String getMadeaddress() {
		return madeaddress;
	}
	public String getName() {
		return name;
	}
	public String getPinyin() {
		return pinyin;
	}
	public String getPrice() {
		return price;
	}
	public int getPrinterTotal()
	{
		return printerTotal;
	}
	public String getSpecification() {
		return specification;
	}
	public String getSpell() {
		return spell;
	}
	public String getUnit() {
		return unit;
	}
	public String getjiaoyou() {
		return jiaoyou;
	}
	public String gettiaocode() {
		return tiaocode;
	}
	public String gettiaoprice() {
		return tiaoprice;
	}
	public String gettiaounit() {
		return tiaounit;
	}
	public String gettype() {
		return type;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setIndex(String index)
	{
		this.index = index;
	}
	public void setMadeaddress(String madeaddress) {
		this.madeaddress = madeaddress;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPrinterTotal(int printerTotal)
	{
		this.printerTotal = printerTotal;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setjiaoyou(String jiaoyou) {
		this.jiaoyou = jiaoyou;
	}
	public void settiaocode(String tiaocode) {
		this.tiaocode = tiaocode;
	}
	public void settiaoprice(String tiaoprice) {
		this.tiaoprice = tiaoprice;
	}
	public void settiaounit(String tiaounit) {
		this.tiaounit = tiaounit;
	}
	public void settype(String type) {
		this.type = type;
	}
	
}
