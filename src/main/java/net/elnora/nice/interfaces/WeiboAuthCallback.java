/*
 * Callbacks for a Weibo authorization: completion with a token-validity flag and a message, an SDK
 * exception, or cancellation.
 */
package net.elnora.nice.interfaces;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthCallback {
	
	/**
	 * 获取微博Token的回调接口
	 */
	public void onWeiBoComplete(Boolean isTokenValid, String message);	
	
	/**
	 * 微博授权异常的回调
	 * 
	 * @param e
	 *            异常信息
	 */
	public void onWeiboException(WeiboException e);
	
	/**
	 * 取消授权的回调
	 */
	public void onWeiBoCancel();
	
}
