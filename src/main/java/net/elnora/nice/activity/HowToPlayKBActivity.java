/*
 * Shows the K币 rules layout. Any view that calls doClick closes the screen, so no id check is
 * made.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;

/**
 * K币玩法
 */
public class HowToPlayKBActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play_kb_activity_layout);
	}

	public void doClick(View v) {
		finish();
	}
}
