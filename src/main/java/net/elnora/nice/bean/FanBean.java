/*
 * Holds one fan entry as plain fields: user id, nickname, head picture, declaration, a relation id
 * and an int relation status as received.
 */
package net.elnora.nice.bean;

/**
 * A fan of a user, with whether that user follows the fan back.
 */
public class FanBean {

	private String declaration;
	private String headPic;
	private String nickName;
	private String relationId;
	/**
	 * Stored as the server sends it, with no range check.
	 */
	private int relationStatus;
	private String userId;

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Only a setter exists, so the relation id is stored but cannot be read back through this
	 * class.
	 */
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public int getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(int relationStatus) {
		this.relationStatus = relationStatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


}
