package net.tsz.afinal.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a FinalHttp request: {"r_e":code,"r_c":...}. r_e 0 is success: onPinBackground
 * reads the reply first, then onPSuccess runs; any other code, an unreadable reply or a failed
 * request goes to onPFailure (a failed request as {"r_e":-1,"r_c":"网络不给力哦..."}).
 */
public abstract class MyAjaxCallBack {

	protected final Context context;
	protected final Object tag;
	protected final boolean inBackground;

	/**
	 * @param inBackground onPinBackground runs on the request's thread rather than the main one
	 */
	public MyAjaxCallBack(Context context, Object tag, boolean inBackground) {
		this.context = context;
		this.tag = tag;
		this.inBackground = inBackground;
	}

	public void onStart() {
	}

	/**
	 * Runs before onPSuccess. It runs on the request's thread when inBackground is set, otherwise
	 * on the main thread.
	 */
	public abstract void onPinBackground(JSONObject jObj) throws JSONException;

	public abstract void onPSuccess(JSONObject t);

	public abstract void onPFailure(JSONObject t);
}
