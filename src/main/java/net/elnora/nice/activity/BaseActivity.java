package net.elnora.nice.activity;

import net.elnora.nice.AppManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The base of the app's screens: a progress dialog, the keyboard, the device's identity, and the
 * side menu of the screens that have one.
 */
public class BaseActivity extends FragmentActivity {

	protected SlidingMenu sm;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("加载中...");
		}
		if (!progress.isShowing() && !isFinishing())
			progress.show();
	}

	public void hideProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	public void hideKeyBoard() {
		View focus = getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public String getIMEIinfo() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUAinfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
