package net.elnora.nice.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The head picture popup under its older name.
 */
public class MyPopupWindow extends InfoPopupWindow {

	/**
	 * The same as InfoPopupWindow; every argument is passed on unchanged.
	 */
	public MyPopupWindow(Activity activity, Context context, View.OnClickListener listener, boolean isHeadPic) {
		super(activity, context, listener, isHeadPic);
	}
}
