/*
 * Serializable holder for one user's contest result. It carries score, identity, heat totals,
 * per-kind record-day counts, start, origin and current weights, and three rate values. The rates
 * (deplete_heat_eff, intake_heat_eff, lose_weight_eff) are doubles, while every count, weight and
 * heat value stays a String that callers must parse. Setters store values unchanged.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class PkResultInfoBean implements Serializable {
	private static final long serialVersionUID = -1282578919669806304L;

	/**  分数 */
	private String score;
	/**  头像URL */
	private String head_pic;
	/**  昵称 */
	private String nickname;
	/**  本阶段初体重 */
	private String food_weight;
	/**  达标率 */
	private double deplete_heat_eff;
	/**  消耗热量 */
	private String deplete_heat;
	/**  摄入热量 */
	private String intake_heat;
	/** 用户id */
	private int uid;
	/**
	 * Undocumented intake rate, paired with intake_heat the same way deplete_heat_eff pairs with
	 * deplete_heat.
	 */
	private double intake_heat_eff;
	/**  限时内完成饮食记录天数 */
	private String record_food_days;
	/**  限时内完成运动记录天数 */
	private String record_sport_days;
	/**  限时内完成体重记录天数 */
	private String record_weight_days;
	/** 体重完成占比 */
	private double lose_weight_eff;
	/** 达标天数 */
	private String lose_weight_days;
	/** 当前体重 */
	private String current_weight;
	/** 原始体重 */
	private String origin_weight;
	
	
	/**
	 * Origin and current weight are both strings; any weight change must be computed by parsing
	 * the two.
	 */
	public void setOrigin_weight(String origin_weight) {
		this.origin_weight = origin_weight;
	}
	public String getOrigin_weight() {
		return origin_weight;
	}
	/**
	 * uid is an int, unlike the String score and day counts.
	 */
	public void setUid(int id) {
		this.uid = id;
	}
	public int getUid() {
		return uid;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getScore() {
		return score;
	}
	public void setHead_pic(String pic) {
		this.head_pic = pic;
	}
	public String getHead_pic() {
		return head_pic;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setFood_weight(String food_weight) {
		this.food_weight = food_weight;
	}
	public String getFood_weight() {
		return food_weight;
	}
	/**
	 * Rates are stored as given with no range check, so callers decide whether they are fractions
	 * or percentages.
	 */
	public void setDeplete_heat_eff(double deplete_heat_eff) {
		this.deplete_heat_eff = deplete_heat_eff;
	}
	public double getDeplete_heat_eff() {
		return deplete_heat_eff;
	}
	public void setDeplete_heat(String deplete_heat) {
		this.deplete_heat = deplete_heat;
	}
	public String getDeplete_heat() {
		return deplete_heat;
	}
	public void setIntake_heat_eff(double intake_heat_eff) {
		this.intake_heat_eff = intake_heat_eff;
	}
	public double getIntake_heat_eff() {
		return intake_heat_eff;
	}
	public void setIntake_heat(String intake_heat) {
		this.intake_heat = intake_heat;
	}
	public String getIntake_heat() {
		return intake_heat;
	}
	/**
	 * The three record-day counts are strings; totalling them requires parsing each one.
	 */
	public void setRecord_food_days(String record_food_days) {
		this.record_food_days = record_food_days;
	}
	public String getRecord_food_days() {
		return record_food_days;
	}
	public void setRecord_sport_days(String record_sport_days) {
		this.record_sport_days = record_sport_days;
	}
	public String getRecord_sport_days() {
		return record_sport_days;
	}
	public void setRecord_weight_days(String record_weight_days) {
		this.record_weight_days = record_weight_days;
	}
	public String getRecord_weight_days() {
		return record_weight_days;
	}
	public void setLose_weight_eff(double lose_weight_eff) {
		this.lose_weight_eff = lose_weight_eff;
	}
	public double getLose_weight_eff() {
		return lose_weight_eff;
	}
	public void setLose_weight_days(String lose_weight_days) {
		this.lose_weight_days = lose_weight_days;
	}
	public String getLose_weight_days() {
		return lose_weight_days;
	}
	public void setCurrent_weight(String current_weight) {
		this.current_weight = current_weight;
	}
	public String getCurrent_weight() {
		return current_weight;
	}
}
