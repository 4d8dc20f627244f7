/*
 * Holds one comment as plain fields with getters and setters. It implements Serializable, so a
 * whole comment can travel by Java serialization, for example as an Intent extra.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

/**
 * One comment on a mood, an article or a question.
 */
public class PartnersDynamicCommentBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable after the class changes, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2748318417315398810L;

	private String comment_id;
	private String content;
	private String headPicUrl;
	private String item_id;
	private String nickname;
	private String time;
	private String user_id;
	/**
	 * The getter is getDigg_status rather than an is-prefixed one. A boolean field left unset
	 * reads as false.
	 */
	private boolean digg_status;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public boolean getDigg_status() {
		return digg_status;
	}

	public void setDigg_status(boolean digg_status) {
		this.digg_status = digg_status;
	}


}
