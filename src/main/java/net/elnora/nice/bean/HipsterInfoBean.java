/*
 * Serializable holder for one user's standing in a season: season number, check-in count, level
 * key, nickname, avatar URL and sign-up flag.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class HipsterInfoBean implements Serializable {
	private static final long serialVersionUID = -4454771094095944463L;

	/**  赛季的顺序编号 */
	private int pk_id;
	/**  本周或本月打卡天数 */
	private int count;
	/**  达人级别信息(对应备注缓存表中的Key) */
	private String memlevel;
	/**  昵称 */
	private String nickname;
	/**  头像URL */
	private String header_pic;
	/** 是否报名了此赛季 */
	private boolean pk_status;
	/**
	 * Accessor names differ from field names, for example setHead_pic writes header_pic, so any
	 * code that maps by accessor name must use these spellings.
	 */
	public void setPK_id(int id) {
		this.pk_id = id;
	}
	public int getPK_id() {
		return pk_id;
	}
	/**
	 * Count defaults to 0 until set.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	public void setMemlevel(String memlevel) {
		this.memlevel = memlevel;
	}
	public String getMemlevel() {
		return memlevel;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setHead_pic(String pic) {
		this.header_pic = pic;
	}
	public String getHead_pic() {
		return header_pic;
	}
	/**
	 * pk_status is false until set, so an unfilled bean reads as not signed up.
	 */
	public void setPK_status(boolean status) {
		this.pk_status = status;
	}
	public boolean getPK_status() {
		return pk_status;
	}
}
