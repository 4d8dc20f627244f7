/*
 * Holds one nearby user: coordinates, head picture, nickname, declaration, two id fields and an
 * int relation status, all as received.
 */
package net.elnora.nice.bean;

/**
 * A user near the current one, with whether the current user follows them.
 */
public class NearbyUserBean {

	/**
	 * The coordinates are strings with setters only, so they are stored but cannot be read back
	 * through this class.
	 */
	private String coor_x;
	private String coor_y;
	private String headPic;
	private int relationStatus;
	/**
	 * uId and userId are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String uId;
	private String userId;
	private String niceName;
	private String declaration;

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(int relationStatus) {
		this.relationStatus = relationStatus;
	}

	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}


}
