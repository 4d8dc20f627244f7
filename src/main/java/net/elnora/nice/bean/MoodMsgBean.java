/*
 * Holds one mood of the feed: the writer's uid, nickname and head picture, the message id, time
 * and text, like and comment counts, small and big pictures, and a liked flag. It is Serializable,
 * so PartnersDynamicAdapter can pass it whole in an Intent to the comment screen.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

/**
 * A mood of the feed (newsApp/moodList), handed to its comment screen.
 */
public class MoodMsgBean implements Serializable {
	private static final long serialVersionUID = 6412950413375468181L;

	private String uid;
	private String messageId;
	private String headPic;
	private String nickname;
	private String messageTime;
	private String messageContent;
	/**
	 * Has only a setter; the value is stored but not read back here.
	 */
	private String type;
	/**
	 * These are ints, unlike the string counts of other beans, so the list can add one after a
	 * like.
	 */
	private int diggNum;
	private int commentNum;
	private String bigPic;
	private String smallPic;
	/**
	 * Set after a successful like and read before the next one, so a row is not liked twice from
	 * this client.
	 */
	private boolean digg;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDiggNum() {
		return diggNum;
	}

	public void setDiggNum(int diggNum) {
		this.diggNum = diggNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public boolean isDigg() {
		return digg;
	}

	public void setDigg(boolean digg) {
		this.digg = digg;
	}


}
