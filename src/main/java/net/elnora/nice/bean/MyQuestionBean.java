/*
 * Holds one of the user's questions as four plain strings: id, status, time and title, each set
 * and read as received.
 */
package net.elnora.nice.bean;

/**
 * One of the user's own questions (我的提问).
 */
public class MyQuestionBean {
	private String questionId;
	/**
	 * Status is a string, so any check on it is a text comparison.
	 */
	private String status;
	private String time;
	private String title;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
