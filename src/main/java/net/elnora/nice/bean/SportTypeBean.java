/*
 * Serializable holder for one kind of exercise. It carries group and sport ids, sport name, large
 * and small image paths, and int heat and time.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class SportTypeBean implements Serializable {
	private static final long serialVersionUID = -3966492845277645893L;
	/** 大图路径. */
	private String big_img;
	/** 组的编号. */
	private String group_id;

	/** 小图路径. */
	private String small_pic;
	/** 运动的编号. */
	private String sport_id;
	/** 运动的名字. */
	private String sport_name;
	/** 卡路里. */
	private int heat;
	/** 时间. */
	private int time;

	/**
	 * Accessor names differ from fields: getBigImagePath reads big_img, and getSmallImagePath
	 * reads small_pic.
	 */
	public String getBigImagePath() {
		return big_img;
	}

	public void setBigImagePath(String bigImagePath) {
		this.big_img = bigImagePath;
	}

	public String getSmallImagePath() {
		return small_pic;
	}

	public void setSmallImagePath(String smallImagePath) {
		this.small_pic = smallImagePath;
	}

	public String getSportName() {
		return sport_name;
	}

	public void setSportName(String sportName) {
		this.sport_name = sportName;
	}

	public String getSport_Id() {
		return sport_id;
	}

	public void setSport_Id(String id) {
		this.sport_id = id;
	}

	public String getGroup_Id() {
		return group_id;
	}

	public void setGroup_Id(String id) {
		this.group_id = id;
	}

	/**
	 * Heat and time are ints defaulting to 0, so an unfilled type reports zero heat and zero time.
	 */
	public int getHeat() {
		return heat;
	}

	public void setHeat(int heat) {
		this.heat = heat;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
