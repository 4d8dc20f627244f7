/*
 * Serializable holder for one exercise log entry: record id, sport type id, time, heat and sport
 * name, all kept as strings.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class SportRecordBean implements Serializable {
	private static final long serialVersionUID = 8729976530683625906L;

	/**  运动记录编号 */
	private String record_id;
	/**  运动类别编号 */
	private String sport_id;
	/**  运动时间 */
	private String sport_time;
	/**  消耗热量 */
	private String heat;
	/**  运动类别 */
	private String sport_name;
	
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String id) {
		this.record_id = id;
	}
	/**
	 * sport_id links the entry to a sport type by String id.
	 */
	public String getSport_id() {
		return sport_id;
	}
	public void setSport_id(String id) {
		this.sport_id = id;
	}
	/**
	 * Sport time and heat are unparsed strings, unlike the int heat and time in SportTypeBean.
	 */
	public String getSport_time() {
		return sport_time;
	}
	public void setSport_time(String time) {
		this.sport_time = time;
	}
	public String getSport_name() {
		return sport_name;
	}
	public void setSport_name(String name) {
		this.sport_name = name;
	}
	public String getHeat() {
		return heat;
	}
	public void setHeat(String heat) {
		this.heat = heat;
	}
}
