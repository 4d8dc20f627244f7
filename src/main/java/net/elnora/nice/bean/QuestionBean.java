/*
 * Holds one question of a Q&A list as plain serializable fields with getters and setters.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

/**
 * A question in the Q&A lists (瘦身问答).
 */
public class QuestionBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable across compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 4327904217733125631L;

	private String askTime;
	private String headPicUrl;
	private String question;
	private String question_id;
	private String userId;
	private String userName;
	private String status;
	/**
	 * As an int, comm_num reads as 0 when never set, while the String fields read as null.
	 */
	private int comm_num;

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getComm_num() {
		return comm_num;
	}

	public void setComm_num(int comm_num) {
		this.comm_num = comm_num;
	}
}
