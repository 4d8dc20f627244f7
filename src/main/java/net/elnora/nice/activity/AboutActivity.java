/*
 * Shows the about layout. The back view closes the screen, and clicks from any other view wired to
 * doClick are ignored.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;

/**
 * 关于YES: a page of text.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_layout);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
