/*
 * Asks the server whether a newer app version exists and reports the outcome through broadcasts
 * restricted to the app's own package. A start command carrying the local version and a toast flag
 * stores both in fields, issues an asynchronous GET with a signed parameter, then broadcasts a
 * start notice; the response handler parses the returned JSON and compares version segments. Every
 * broadcast uses LOCAL_VERSION_ACTION and repeats the toast flag; receivers tell them apart by
 * TOAST_TYPE, or by the presence of NEW_VERSION_URL when an update is found. The shared flag
 * isChkingAppVersion is set when the request starts and cleared when it finishes.
 */
package net.elnora.nice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.NiceConstants;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppService extends Service {
	private static final String LOG_TAG = "UpdateAppService";
	
	/**
	 * COMMAND takes START_COMM, while TOAST_TYPE takes TOAST_START, ON_FAILURE or NO_UPDATE;
	 * START_COMM and TOAST_START are both 1 but belong to different extras, so they never clash.
	 */
	public static final String COMMAND = "command";	
	public static final String LOCAL_VERSION_ACTION = "KK22_COM_LOCAL_VERSION_ACTION";
	public static final String LOCAL_VERSION_FLAG = "LOCAL_VERSION_FLAG";
	public static final String NEW_VERSION_CODE = "NEW_VERSION_CODE";
	public static final String NEW_VERSION_URL = "NEW_VERSION_URL";	
	public static final String SHOULD_TOAST = "SHOULD_TOAST";	
	public static final String TOAST_TYPE = "TOAST_TYPE";	
	public static final int START_COMM = 1;
	public static final int ON_FAILURE = 2;
	public static final int NO_UPDATE = 3;
	public static final int TOAST_START = 1;
	
	@Override
	public void onCreate() {
		LogUtil.i(LOG_TAG, "onCreate()");
		super.onCreate();
	}

	/**
	 * Returning null means the service can only be started with an intent, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set from each START_COMM intent and read only when the response arrives, so a later command
	 * replaces the values that an earlier response will use.
	 */
	private String localVersion = null;
	private boolean showToast = false;
	private RequestHandle updateHandle;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without the COMMAND extra, including a null intent, return at once with no
		// broadcast. An unknown command value skips the switch but still reaches the start
		// broadcast below.
		if(intent != null && intent.hasExtra(COMMAND)) {
			switch(intent.getIntExtra(COMMAND, -1)) {
			case START_COMM :
				localVersion = intent.getStringExtra(LOCAL_VERSION_FLAG);
				showToast = intent.getBooleanExtra(SHOULD_TOAST, false);
				chkUpdateApp();
				break;
			}
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
		
		LogUtil.i(LOG_TAG, "onStartCommand()");
		LogUtil.i(LOG_TAG, "flags:" + flags);
		LogUtil.i(LOG_TAG, "startId:" + startId);
		// Sent after chkUpdateApp has only issued the request, so it does not wait for the
		// server's answer; it is also sent when chkUpdateApp returned early.
		showStart();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}
	
	public void chkUpdateApp() {
		LogUtil.i(LOG_TAG, "updateApp");	
		// When isChecked is set, no request is made, yet onStartCommand still broadcasts the start
		// notice.
		if(NiceConstants.isChecked) 
			return;
		// Cancels a request that is still running so that only the newest check can deliver a
		// result.
		if (updateHandle != null && !updateHandle.isFinished()) {
			updateHandle.cancel(true);
		}
		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper.getAbsoluteUrl("yes/getVersionDownload");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		updateHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler()
						{
							@Override
							public void onStart() {
								LogUtil.i(LOG_TAG,"updateApp->onStart");	
								// Lets other code see that a check is in flight; onFinish clears
								// it after either success or failure.
								NiceConstants.isChkingAppVersion = true;
								super.onStart();
							}
		
							@Override
							public void onSuccess(int statusCode, String content) {
								LogUtil.i(LOG_TAG,"updateApp->onSuccess:" + content);
								parseVersionJson(content);
							}
		
							@Override
							public void onFailure(int statusCode, Throwable error, String content) {
								LogUtil.i(LOG_TAG,"updateApp->onFailure:" + content);
								showFailure();
							}
		
							@Override
							public void onFinish() {
								LogUtil.i(LOG_TAG,"updateApp->onFinish");	
								NiceConstants.isChkingAppVersion = false;
								super.onFinish();
							}
		
				});
	}

	/**
	 * Set by parseVersionJson before showUpdateDialog reads it; holds the server version with "v"
	 * removed and trimmed.
	 */
	private String netVersion;
	/**
	 * Shows no dialog itself: it broadcasts the server version and download URL without a
	 * TOAST_TYPE, leaving receivers to present it.
	 */
	private void showUpdateDialog(String url) {
		LogUtil.e(LOG_TAG, "showUpdateDialog() ");
		Intent intent = new Intent();
		intent.putExtra(SHOULD_TOAST, showToast);
		intent.putExtra(NEW_VERSION_CODE, netVersion);
		intent.putExtra(NEW_VERSION_URL, url);
		intent.setAction(LOCAL_VERSION_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		LogUtil.i(LOG_TAG, "show_dialog");
	}
	
	private void showStart() {
		LogUtil.i(LOG_TAG, "showStart()");
		Intent intent = new Intent();
		intent.putExtra(SHOULD_TOAST, showToast);
		intent.putExtra(TOAST_TYPE, TOAST_START);
		intent.setAction(LOCAL_VERSION_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	private void showFailure() {
		LogUtil.i(LOG_TAG, "showFailure()");
		Intent intent = new Intent();
		intent.putExtra(SHOULD_TOAST, showToast);
		intent.putExtra(TOAST_TYPE, ON_FAILURE);
		intent.setAction(LOCAL_VERSION_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Response codes other than "999" are ignored and produce no broadcast. Parse errors are
	 * logged and reported as a failure.
	 */
	private void parseVersionJson(String jsonStr) {
		LogUtil.i(LOG_TAG, "parseVersionJson(" + jsonStr +")");
		try {			
			JSONObject jObject = new JSONObject(jsonStr);
			String rCode = jObject.getString("code");
			if ("999".equals(rCode)) {
				netVersion = jObject.getString("version");
				// Removes every "v", so " v1.4 " becomes "1.4" after the trim below.
				if(netVersion.contains("v")){
					netVersion = netVersion.replace("v", "");
				}
				netVersion = netVersion.trim();
				LogUtil.i(LOG_TAG, "version:" + netVersion);	
				LogUtil.i(LOG_TAG, "localVersion:" + localVersion);
				// localVersion is the LOCAL_VERSION_FLAG extra; if it was not supplied, split
				// throws and the catch below reports a failure.
				String[] locals = localVersion.split("\\.");
				String[] nets = netVersion.split("\\.");
				if(locals == null || nets == null){
					return;
				}
				// A version made only of dots, such as ".", splits to no segments and returns here
				// without any broadcast.
				if(locals.length == 0 || nets.length == 0){
					return;
				}
				// Compares segment by segment as integers, so "1.10" is newer than "1.9". When the
				// shared segments are equal, a longer server version with a non-zero extra segment
				// is newer: "1.2.1" against "1.2". A non-numeric segment throws
				// NumberFormatException and ends with a failure broadcast.
				for(int i = 0; i < locals.length && i < nets.length; i++){
					LogUtil.i(LOG_TAG, "locals[" + i + "]:" + locals[i]);	
					LogUtil.i(LOG_TAG, "nets[" + i + "]:" + nets[i]);	
					int l = Integer.parseInt(locals[i]);
					int n = Integer.parseInt(nets[i]);
					if(n > l){
						String url = jObject.getString("download");
						if(url != null){
							showUpdateDialog(url);
						}
						return;
					}
					// The first unequal segment decides; for example local "2.0.3" against server
					// "1.9.9" stops at 1 < 2, and later segments are never read.
					if(l > n){
						LogUtil.i(LOG_TAG, "no_update");
						Intent intent = new Intent();
						intent.putExtra(SHOULD_TOAST, showToast);
						intent.putExtra(TOAST_TYPE, NO_UPDATE);
						intent.setAction(LOCAL_VERSION_ACTION);
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						return;				
					}
				}
				// Reached only when all shared segments match. Local "1.2.0" against server "1.2",
				// or server "1.2.0" against local "1.2", both give no update, since an extra
				// server segment must exceed zero.
				for(int i = locals.length; i < nets.length; i++){
					if(Integer.parseInt(nets[i]) > 0){
						showUpdateDialog(jObject.getString("download"));
						return;
					}
				}
				LogUtil.i(LOG_TAG, "no_update");
				Intent intent = new Intent();
				intent.putExtra(SHOULD_TOAST, showToast);
				intent.putExtra(TOAST_TYPE, NO_UPDATE);
				intent.setAction(LOCAL_VERSION_ACTION);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				return;				
			}
		} catch (JSONException e) {
			LogUtil.i(LOG_TAG, "JSONException e");
			e.printStackTrace();
			showFailure();
		} catch (Exception e){
			LogUtil.i(LOG_TAG, "Exception e:" + e.getMessage());
			e.printStackTrace();
			showFailure();
		}
	}	
}
