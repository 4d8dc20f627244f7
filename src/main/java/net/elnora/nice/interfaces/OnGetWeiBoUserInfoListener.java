package net.elnora.nice.interfaces;

/**
 * Callback for a Weibo user lookup; uid is expected to be null whenever isSuccess is false.
 */
public interface OnGetWeiBoUserInfoListener {
	
	/**
	 * 获取微博用户信息的回调方法
	 * 
	 * @param isSuccess 
	 * 			是否成功
	 * @param uid 
	 * 			如果成功 则为用户id 否则传null
	 */
	public void onOnGetWeiBoUserFinish(boolean isSuccess, String uid);
}
