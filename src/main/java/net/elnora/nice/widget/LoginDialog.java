package net.elnora.nice.widget;

import net.elnora.nice.R;
import net.elnora.nice.activity.LoginActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

/**
 * Asks a guest to log in before a screen that needs an account.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	public LoginDialog(Context context) {
		// A tab's screen has no window of its own to show a dialog on: its host's is used.
		super(context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context);
		// This must come before setContentView; Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog_layout);
		findViewById(R.id.btn_exit_dialog_positive).setOnClickListener(this);
		findViewById(R.id.btn_exit_dialog_negative).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exit_dialog_positive)
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
		// Either button closes the dialog.
		dismiss();
	}
}
