/*
 * Serializable holder for one progress entry: weight, intake heat, burned heat, basal metabolic
 * rate and time as strings, plus an int result. Values are stored as set.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class HistoryRecordBean implements Serializable {
	private static final long serialVersionUID = -272535533278379743L;

	/**  记录编号 */
	private String progress_id;
	/**  体重 */
	private String weight;
	/**  摄入热量 */
	private String intake_heat;
	/**  消耗热量 */
	private String deplete_heat;
	/**  基础代谢率 */
	private String bmr;

	/** 时间	*/
	private String time;
	/** 结果	*/
	private int result;
	
	/**
	 * Progress ids are strings, unlike the int ids in some other beans.
	 */
	public String getProgress_id() {
		return progress_id;
	}
	public void setProgress_id(String id) {
		this.progress_id = id;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getIntake_heat() {
		return intake_heat;
	}
	public void setIntake_heat(String intake_heat) {
		this.intake_heat = intake_heat;
	}
	public String getDeplete_heat() {
		return deplete_heat;
	}
	public void setDeplete_heat(String deplete_heat) {
		this.deplete_heat = deplete_heat;
	}
	/**
	 * Time is an unparsed string; any ordering or formatting is left to callers.
	 */
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getBmr() {
		return bmr;
	}
	public void setBmr(String bmr) {
		this.bmr = bmr;
	}
	/**
	 * Result is the only numeric field and defaults to 0 when the bean is left unfilled.
	 */
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
