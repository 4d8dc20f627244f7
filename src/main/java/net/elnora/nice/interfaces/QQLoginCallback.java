/*
 * Callback invoked when a QQ login completes; it passes no result data to the listener.
 */
package net.elnora.nice.interfaces;

public interface QQLoginCallback {
	
	/**
	 * QQ登录完成之后的回调方法
	 */
	public void onQQLoginComplete();
	
}
