/*
 * Pops up a focusable, wrap-content window inflated from a layout with two buttons. The
 * btn_cu_positive button only closes the window. The btn_exit_dialog_negative button opens the
 * dialer with a fixed number prefilled and then closes the window.
 */
package net.elnora.nice.widget.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import net.elnora.nice.R;

public class ContactCustomerServiceWindow extends PopupWindow implements
		View.OnClickListener {

	private String phone = "4000000000";
	private Context mContext;

	public ContactCustomerServiceWindow(Context context) {
		super();
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.customer_popupwindow_layout, null);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by an outside touch
		// or the back key.
		setBackgroundDrawable(new BitmapDrawable());
		view.findViewById(R.id.btn_cu_positive)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_exit_dialog_negative)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cu_positive:
			dismiss();
			break;
		case R.id.btn_exit_dialog_negative:
			// ACTION_DIAL with a tel: URI only opens the dial screen with the number filled in and
			// does not place the call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}

}
