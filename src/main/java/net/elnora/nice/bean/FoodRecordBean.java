/*
 * Serializable holder for one food log entry, tying record, user and food together by String ids
 * with weight, heat and food name. No field is checked or converted.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class FoodRecordBean implements Serializable {
	private static final long serialVersionUID = 4786121801547532682L;

	/**  记录编号 */
	private String record_id;
	/**  用户编号 */
	private String user_id;
	/**  食物编号 */
	private String food_id;
	/**  食物重量 */
	private String weight;
	
	/**
	 * Heat and food name are undocumented, but they are plain strings like the rest.
	 */
	private String heat;
	private String food_name;
	
	
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String id) {
		this.record_id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String id) {
		this.user_id = id;
	}
	public String getFood_id() {
		return food_id;
	}
	public void setFood_id(String id) {
		this.food_id = id;
	}
	public String getWeight() {
		return weight;
	}
	/**
	 * Weight is stored as given, with no parsing or unit check.
	 */
	public void setWeight(String w) {
		this.weight = w;
	}
	public String getHeat() {
		return heat;
	}
	
	public void setFood_name(String name) {
		food_name=name;
	}
	public String getFood_name() {
		return food_name;
	}
	public void setHeat(String heat) {
		this.heat = heat;
	}
}
