/*
 * Holds one article entry: id, title, summary, time, counts of likes, views and comments kept as
 * strings, plus an int like status. It is Serializable, so the whole entry can be written and read
 * back as one object.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

/**
 * An article (瘦身知识): counts are kept as the server's strings.
 */
public class LossWeightKnowledgeBean implements Serializable {
	/**
	 * Fixed, so that changes to the class do not by themselves break reading back entries
	 * serialized earlier.
	 */
	private static final long serialVersionUID = -3507813417604927262L;

	private String newsId;
	private String summary;
	private String title;
	private String time;
	/**
	 * The counts are strings, so any arithmetic on them needs parsing first.
	 */
	private String diggNum;
	private String viewNum;
	private String commentNum;
	private int diggStatus;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDiggNum() {
		return diggNum;
	}

	public void setDiggNum(String diggNum) {
		this.diggNum = diggNum;
	}

	public String getViewNum() {
		return viewNum;
	}

	public void setViewNum(String viewNum) {
		this.viewNum = viewNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public int getDiggStatus() {
		return diggStatus;
	}

	public void setDiggStatus(int diggStatus) {
		this.diggStatus = diggStatus;
	}

	/**
	 * A static accessor for the serialization id.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// The summary is left out of this text.
		return "LossWeightKnowledgeBean [newsId=" + newsId + ", title=" + title + ", time=" + time
				+ ", diggNum=" + diggNum + ", viewNum=" + viewNum + ", commentNum=" + commentNum
				+ ", diggStatus=" + diggStatus + "]";
	}

}
