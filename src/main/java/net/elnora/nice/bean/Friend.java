/*
 * Holds one user row as plain fields: uid, nickname, head picture, declaration and a friend flag.
 */
package net.elnora.nice.bean;

/**
 * A row of the friend list or a nickname search; fastjson fills it by its setters.
 */
public class Friend {

	private String uid;
	private String nickname;
	private String head_pic;
	private String declaration;
	/**
	 * Defaults to false when nothing sets it.
	 */
	private boolean friend;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The accessor names keep the underscore, so the bean property is head_pic, matching the
	 * field.
	 */
	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}


}
