/*
 * Holds one answer under a question as plain fields. Unlike the other comment and question beans
 * here it is not Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package net.elnora.nice.bean;

/**
 * A comment (answer) under a question.
 */
public class QuestionDetailBean {
	private String comment_id;
	private String content;
	private String headPicUrl;
	private String item_id;
	/**
	 * ShareHelper.share(QuestionDetailBean) puts this name before the content of the shared text.
	 */
	private String niceName;
	private String time;
	private String user_id;
	/**
	 * Nothing here keeps the digg flag and diggNum in step, so code that changes one has to update
	 * the other.
	 */
	private boolean digg;
	private int diggNum;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public boolean isDigg() {
		return digg;
	}

	public void setDigg(boolean digg) {
		this.digg = digg;
	}

	public int getDiggNum() {
		return diggNum;
	}

	public void setDiggNum(int diggNum) {
		this.diggNum = diggNum;
	}
}
