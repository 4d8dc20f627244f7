/*
 * Serializable holder for one food entry: id, name, picture URL and energy value, each stored
 * exactly as set.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class FoodItemBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving it from the class shape.
	 */
	private static final long serialVersionUID = 2088090691200753457L;

	/**  食物编号 */
	private int food_id;
	/**  食物名称 */
	private String food_name;
	/**  食物图片URL */
	private String food_pic;
	/**  每百卡能量（单位:千卡，即kcal能量单位）*/
	private String food_energy;
	public int getFood_id() {
		return food_id;
	}
	public void setFood_id(int id) {
		this.food_id = id;
	}
	public String getFood_name() {
		return food_name;
	}
	public void setFood_name(String Food_name) {
		this.food_name = Food_name;
	}
	public String getFood_pic() {
		return food_pic;
	}
	public void setFood_pic(String Food_pic) {
		this.food_pic = Food_pic;
	}
	/**
	 * Energy is kept as a String, so callers must parse it before doing arithmetic.
	 */
	public String getFood_energy() {
		return food_energy;
	}
	public void setFood_energy(String Food_energy) {
		this.food_energy = Food_energy;
	}
}
