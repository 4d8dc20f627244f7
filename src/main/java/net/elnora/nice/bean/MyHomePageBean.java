/*
 * Serializable holder for one feed post. It carries the post id, the author's avatar, nickname and
 * user id, the post time, text, large and small image paths, like and comment counts, and whether
 * the viewer liked it. Accessors use camelCase names over snake_case fields.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class MyHomePageBean implements Serializable {
	private static final long serialVersionUID = 3885645424567677781L;

	/** 动态ID. */
	private String message_id;
	/** 头像. */
	private String head_pic;
	/** 昵称. */
	private String nickname;
	/** 发布时间. */
	private String message_time;
	/** 动态内容. */
	private String message_content;
	/** 大图. */
	private String big_pic;
	/** 小图. */
	private String small_pic;
	/** 赞的数目. */
	private int diggNum;
	/** 评论的数目. */
	private int commentNum;
	/** 是否赞过. */
	private boolean isDigg;
	/** 动态发表时用户id **/
	private int uid;

	
	
	/**
	 * The author's user id is an int, while the post id is kept as a String.
	 */
	public void setUid(int id) {
		this.uid=id;
	}
	public int getUid() {
		return uid;
	}
	public void setMessage_id(String id) {
		this.message_id = id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setNickname(String name) {
		this.nickname = name;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * getHeadPic and setHeadPic read and write head_pic; the other camelCase accessors follow the
	 * same pattern.
	 */
	public void setHeadPic(String pic) {
		this.head_pic = pic;
	}

	public String getHeadPic() {
		return head_pic;
	}

	public void setMessageTime(String time) {
		this.message_time = time;
	}

	public String getMessageTime() {
		return message_time;
	}

	public void setMessageContent(String content) {
		this.message_content = content;
	}

	public String getMessageContent() {
		return message_content;
	}

	public void setBigPic(String pic) {
		this.big_pic = pic;
	}

	public String getBigPic() {
		return big_pic;
	}

	public void setSmallPic(String pic) {
		this.small_pic = pic;
	}

	public String getSmallPic() {
		return small_pic;
	}

	/**
	 * Both counts default to 0 until set.
	 */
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

	/**
	 * isDigg uses the boolean getter form; setDigg's parameter shadows the field, so the
	 * assignment needs this.
	 */
	public boolean isDigg() {
		return isDigg;
	}

	public void setDigg(boolean isDigg) {
		this.isDigg = isDigg;
	}
}
