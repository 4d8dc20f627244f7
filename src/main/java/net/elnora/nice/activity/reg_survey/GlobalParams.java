/*
 * Holds the answers of a seven-section survey in static fields that the survey screens write as
 * the user picks options, so the answers outlive each screen. The int fields are 0/1 flags, one
 * per option; the String fields hold typed text or fixed labels. TestOne calls clear() when it is
 * created, so each pass through the survey starts empty.
 */
package net.elnora.nice.activity.reg_survey;

public class GlobalParams {
	/**
	 * 第一节：
	 */
	public static int title_1_1,title_1_2;
	/**
	 * Filled by TestOne with the trimmed phone, weight, height and age text, and only when its
	 * second option is chosen.
	 */
	public static String title_1_3,title_1_4,title_1_5,title_1_6;
	/**
	 * 第二节：
	 */
	public static int title_2_1,title_2_2,title_2_3,title_2_4; 
	/**
	 * 第三节：
	 */
	public static int title_3_1,title_3_2,title_3_3,title_3_4; 
	/**
	 * 第四节：
	 */
	public static int  title_4_1,title_4_2,title_4_3,title_4_4,title_4_5,title_4_6,title_4_7; 
	/**
	 * 第五节：
	 */
	public static int  title_5_1,title_5_2,title_5_3,title_5_4,title_5_5,title_5_6; 
	public static String title_5_7,title_5_8; 
	/**
	 * 第六节：
	 */
	public static int  title_6_1,title_6_2,title_6_3,title_6_4,title_6_5,title_6_6; 
	public static String  title_6_7; 
	/**
	 * 第七节：
	 */
	public static int  title_7_1,title_7_2,title_7_3,title_7_4,title_7_5,title_7_6,title_7_7,title_7_8,title_7_9; 

	/**
	 * No answers, as at a fresh start of the app: each survey starts here.
	 */
	public static void clear() {
		title_1_1 = title_1_2 = 0;
		title_1_3 = title_1_4 = title_1_5 = title_1_6 = null;
		title_2_1 = title_2_2 = title_2_3 = title_2_4 = 0;
		title_3_1 = title_3_2 = title_3_3 = title_3_4 = 0;
		title_4_1 = title_4_2 = title_4_3 = title_4_4 = title_4_5 = title_4_6 = title_4_7 = 0;
		title_5_1 = title_5_2 = title_5_3 = title_5_4 = title_5_5 = title_5_6 = 0;
		title_5_7 = title_5_8 = null;
		title_6_1 = title_6_2 = title_6_3 = title_6_4 = title_6_5 = title_6_6 = 0;
		title_6_7 = null;
		title_7_1 = title_7_2 = title_7_3 = title_7_4 = title_7_5 = title_7_6 = title_7_7 = title_7_8 = title_7_9 = 0;
	}
}
