/*
 * Shows the weight-loss PK rules layout; doClick closes the screen whichever view triggered it.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;

/**
 * 减肥PK规则
 */
public class HowToPlayPKActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play_pk_layout);
	}

	public void doClick(View v) {
		finish();
	}
}
