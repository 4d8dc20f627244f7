package net.elnora.nice.bean;

/**
 * The reply to a like, as a list row handles it: message, row position and result code.
 */
public class MsgForPDBean {

	private String content;
	/**
	 * The list row the like was for, so the reply can update that row.
	 */
	private int position;
	/**
	 * The server's result code for the like.
	 */
	private int rCode;
	private int state;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getrCode() {
		return rCode;
	}

	public void setrCode(int rCode) {
		this.rCode = rCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}


}
