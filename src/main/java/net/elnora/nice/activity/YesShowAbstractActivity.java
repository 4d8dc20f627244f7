/*
 * Shows a fixed page from the layout yes_show_abstract_activity_layout; the only handled tap,
 * tv_back, closes it, and any other id is ignored.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;

/**
 * YES简介: a page of text.
 */
public class YesShowAbstractActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yes_show_abstract_activity_layout);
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
