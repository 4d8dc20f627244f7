/*
 * Gives every screen a progress dialog made on first use, keyboard hiding, device identity strings
 * and an optional side menu. Each instance registers itself with AppManager in onCreate and leaves
 * it in onDestroy. A subclass that calls initSlidingMenu also gets a receiver for
 * UpdateAppService's version broadcasts. showVersion turns these broadcasts into a download dialog
 * or a toast, and onDestroy unregisters the receiver.
 */
package net.elnora.nice.activity;

import net.elnora.nice.AppManager;
import net.elnora.nice.R;
import net.elnora.nice.activity.service.SelectServiceActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.service.UpdateAppService;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.PreferenUtil;
import net.elnora.nice.widget.popupwindow.ContactCustomerServiceWindow;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The base of the app's screens: a progress dialog, the keyboard, the device's identity, and the
 * side menu of the screens that have one.
 */
public class BaseActivity extends FragmentActivity {

	protected SlidingMenu sm;
	private ProgressDialog progress;
	/**
	 * Set only by initSlidingMenu. When it is non-null a receiver is registered, and onDestroy
	 * must unregister it.
	 */
	private BroadcastReceiver versionReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the screen is destroyed, so it does not outlive its window.
		hideProgress();
		if (versionReceiver != null)
			unregisterReceiver(versionReceiver);
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgress() {
		// The dialog is created on first use and then reused, so repeated calls never stack
		// dialogs.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("加载中...");
		}
		// Showing is skipped while the dialog is already up or once the screen is finishing.
		if (!progress.isShowing() && !isFinishing())
			progress.show();
	}

	public void hideProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	public void hideKeyBoard() {
		// With no focused view there is no window token to pass, so nothing is done.
		View focus = getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public String getIMEIinfo() {
		// Returns the device's Settings.Secure ANDROID_ID value.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUAinfo() {
		// Joins manufacturer, model and Android release with spaces, with the word Android placed
		// before the release.
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Gives this screen the side menu, sliding_menu_left_layout: buy service, customer service,
	 * common problems, about, check for updates and log out.
	 */
	protected void initSlidingMenu() {
		sm = new SlidingMenu(this);
		sm.setSecondaryMenu(R.layout.sliding_menu_left_layout);
		View menu = sm.getSecondaryMenu();
		// The name and head picture are read from NiceUserInfo once, when the menu is built; later
		// changes are not shown.
		NiceUserInfo info = NiceUserInfo.getInstance();
		((TextView) menu.findViewById(R.id.tv_user_name_sliding_menu)).setText(info.getName());
		ImageLoaderUtils.getInstance().displayUserHeadPic(info.getHead_pic(),
				(ImageView) menu.findViewById(R.id.img_header_pic_sliding_menu_left));
		View.OnClickListener rows = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSlidingMenuClick(v);
			}
		};
		// All six rows share one listener, and onSlidingMenuClick tells them apart by id.
		int[] ids = { R.id.rl_buy_service_sliding_menu, R.id.rl_customer_service_sliding_menu,
				R.id.rl_frequently_asked_questions_sliding_menu, R.id.rl_about_yes_sliding_menu,
				R.id.rl_chk_update_sliding_menu, R.id.rl_exit_load_sliding_menu };
		for (int id : ids)
			menu.findViewById(id).setOnClickListener(rows);
		// Call this at most once per screen, since onDestroy unregisters only the receiver held in
		// versionReceiver.
		versionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showVersion(intent);
			}
		};
		registerReceiver(versionReceiver, new IntentFilter(UpdateAppService.LOCAL_VERSION_ACTION));
	}

	private void onSlidingMenuClick(View v) {
		// The menu closes first, so the content is showing when the user comes back to this
		// screen.
		sm.showContent();
		switch (v.getId()) {
		case R.id.rl_buy_service_sliding_menu:
			startActivity(new Intent(this, SelectServiceActivity.class));
			break;
		case R.id.rl_customer_service_sliding_menu:
			new ContactCustomerServiceWindow(this).showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_frequently_asked_questions_sliding_menu:
			startActivity(new Intent(this, CommonProblemsActivity.class));
			break;
		case R.id.rl_about_yes_sliding_menu:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.rl_chk_update_sliding_menu:
			Intent check = new Intent(this, UpdateAppService.class);
			check.putExtra(UpdateAppService.COMMAND, UpdateAppService.START_COMM);
			// If the package lookup fails, the version extra is left out and the service is
			// started anyway.
			try {
				check.putExtra(UpdateAppService.LOCAL_VERSION_FLAG,
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Sets SHOULD_TOAST on the service intent; showVersion shows a toast only for
			// broadcasts that carry that flag.
			check.putExtra(UpdateAppService.SHOULD_TOAST, true);
			startService(check);
			break;
		case R.id.rl_exit_load_sliding_menu:
			// Clears the user in memory and opens login with canBack false, so Back there cannot
			// return into the app. It also wipes the saved name and password so they are not
			// filled in again.
			NiceUserInfo.logOut();
			Intent load = new Intent(this, LoginActivity.class);
			load.putExtra("canBack", false);
			startActivity(load);
			PreferenUtil pUtil = new PreferenUtil(this);
			pUtil.setUserName("");
			pUtil.setUserPwd("");
			break;
		default:
			break;
		}
	}

	/** What UpdateAppService found: a new version to download, or a message. */
	private void showVersion(Intent intent) {
		// A non-null NEW_VERSION_URL takes precedence over any toast information in the same
		// broadcast.
		final String url = intent.getStringExtra(UpdateAppService.NEW_VERSION_URL);
		if (url != null) {
			new AlertDialog.Builder(this)
					.setTitle("发现新版本" + intent.getStringExtra(UpdateAppService.NEW_VERSION_CODE))
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Download hands the address to whichever app handles ACTION_VIEW for
							// it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}).setNegativeButton("以后再说", null).show();
		} else if (intent.getBooleanExtra(UpdateAppService.SHOULD_TOAST, false)) {
			// TOAST_TYPE defaults to 0, and a type that matches none of the three cases shows
			// nothing.
			switch (intent.getIntExtra(UpdateAppService.TOAST_TYPE, 0)) {
			case UpdateAppService.TOAST_START:
				Toast.makeText(this, "正在检查更新...", Toast.LENGTH_SHORT).show();
				break;
			case UpdateAppService.ON_FAILURE:
				Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;
			case UpdateAppService.NO_UPDATE:
				Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
