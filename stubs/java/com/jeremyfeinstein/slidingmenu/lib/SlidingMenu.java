// Stand-in for the SlidingMenu library: holds a secondary (right-hand) menu view for an activity
// and shows it, without sliding, in a PopupWindow along the right side of the activity's window.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Unlike the library's SlidingMenu, which is a RelativeLayout, this stub is no View; the menu
 * shows in a popup instead.
 */
public class SlidingMenu {

	private final Activity activity;
	private View menu;
	private PopupWindow popup;

	public SlidingMenu(Activity activity) {
		this.activity = activity;
	}

	public void setSecondaryMenu(View view) {
		showContent();
		popup = null;
		menu = view;
	}

	public void setSecondaryMenu(int layoutRes) {
		setSecondaryMenu(LayoutInflater.from(activity).inflate(layoutRes, null));
	}

	public View getSecondaryMenu() {
		return menu;
	}

	/** Shows the menu at the right side of the window; does nothing without a menu view. */
	public void showSecondaryMenu() {
		if (menu == null || isSecondaryMenuShowing() || activity.isFinishing()) {
			return;
		}
		View window = activity.getWindow().getDecorView();
		if (popup == null) {
			int width = window.getWidth() > 0 ? window.getWidth() * 4 / 5
					: ViewGroup.LayoutParams.WRAP_CONTENT;
			popup = new PopupWindow(menu, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// a background lets a touch outside the menu close it
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popup.setOutsideTouchable(true);
		}
		popup.showAtLocation(window, Gravity.RIGHT | Gravity.TOP, 0, 0);
	}

	public boolean isSecondaryMenuShowing() {
		return popup != null && popup.isShowing();
	}

	/** Hides the menu. */
	public void showContent() {
		if (isSecondaryMenuShowing()) {
			popup.dismiss();
		}
	}
}
