/*
 * Holds the current user's profile in one static instance shared by the whole process. Screens
 * read it through getInstance, and the edit screens write single fields after the server accepts
 * them. A uid of "0" marks a guest, which the feed checks before a like. logOut swaps in a fresh
 * instance instead of clearing fields, so every field returns to its default at once.
 */
package net.elnora.nice.bean;

/**
 * The user who uses the app; uid "0" is a guest until login.
 */
public class NiceUserInfo {

	/**
	 * Created eagerly when the class loads and only ever replaced by a new object, so getInstance
	 * never returns null.
	 */
	private static NiceUserInfo instance = new NiceUserInfo();

	/**
	 * The guest id is the default, so a fresh instance after logOut is a guest again.
	 */
	private String uid = "0";
	private String name;
	private String head_pic;
	private String coin;
	/**
	 * An int, unlike the string counts beside it.
	 */
	private int taskNum;
	private String declaration;
	private String gender;
	private String height;
	private String weight;
	private String birthday;
	private String telephone;
	private String area;
	private String userTime;
	private String integral;
	private String moodNum;
	private String realtionNum;
	private String fansNum;

	public static NiceUserInfo getInstance() {
		return instance;
	}

	/** Forgets the user: a guest again, with none of the user's data. */
	public static void logOut() {
		// A reference taken before this call keeps pointing at the old user; the edit screens
		// avoid this by calling getInstance at the moment of use.
		instance = new NiceUserInfo();
	}

	public String getUId() {
		return uid;
	}

	public void setUId(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUserTime() {
		return userTime;
	}

	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setMoodNum(String moodNum) {
		this.moodNum = moodNum;
	}

	public void setRealtionNum(String realtionNum) {
		this.realtionNum = realtionNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
}
