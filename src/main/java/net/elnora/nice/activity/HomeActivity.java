/*
 * Hosts four child activities as tabs of one TabHost and switches between them from a bottom radio
 * group by tab tag. An inner broadcast receiver hides or shows the bottom bar when one of six
 * show/gone actions arrives. That receiver lives from onCreate to onDestroy, and because it is an
 * inner class it writes straight to the activity's mBottomBar.
 */
package net.elnora.nice.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;

import net.elnora.nice.R;

public class HomeActivity extends TabActivity {

	// 底部菜单左键的父布局
	private ViewGroup mBottomBar;
	// tab页面核心TabHost
	private TabHost tabHost;
	/**
	 * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private AnimationReceiver anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		mBottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
		tabHost = this.getTabHost();
		
		
		anim = new AnimationReceiver();
		IntentFilter filter = new IntentFilter();
		// The actions come in show/gone pairs and must match the case labels in AnimationReceiver;
		// an action added here but not there reaches its default branch and changes nothing.
		filter.addAction("way_show");
		filter.addAction("dyna_show");
		filter.addAction("way_gone");
		filter.addAction("dyna_gone");
		filter.addAction("question_show");
		filter.addAction("question_gone");
		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(anim, filter);

		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent().setClass(this, DynamicActivity.class);
		// The tag given to newTabSpec is the key the radio listener passes to setCurrentTabByTag,
		// so each tag string here must equal the one used there exactly.
		spec = tabHost
				.newTabSpec("瘦动态")
				.setIndicator("瘦动态")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, WayActivity.class);
		spec = tabHost.newTabSpec("瘦方法")
				.setIndicator("瘦方法").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FindActivity.class);
		spec = tabHost.newTabSpec("发现")
				.setIndicator("发现").setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, MeActivity.class);
		spec = tabHost.newTabSpec("我").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);

		// Index 0 is the DynamicActivity tab, the first one added above.
		tabHost.setCurrentTab(0);
		
		
		RadioGroup group = (RadioGroup) this
				.findViewById(R.id.radioGroup_home_bottom_nav);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Each checked radio id maps to one tab tag; any other id falls to default and
				// leaves the current tab unchanged.
				switch (checkedId) {
				case R.id.radio_btn_1:
					tabHost.setCurrentTabByTag("瘦动态");
					break;
				case R.id.radio_btn_2:
					tabHost.setCurrentTabByTag("瘦方法");
					break;
				case R.id.radio_btn_4:
					tabHost.setCurrentTabByTag("发现");
					break;
				case R.id.radio_btn_5:
					tabHost.setCurrentTabByTag("我");
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(anim);
		super.onDestroy();
	}
	
	/**
	 * A dynamically registered receiver with no handler runs onReceive on the main thread, so it
	 * can change the bar's visibility directly.
	 */
	class AnimationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A switch on a String throws if the action is null; broadcasts delivered through the
			// filter in onCreate carry one of its six actions.
			switch (action) {
			case "way_gone":
			case "dyna_gone":
			case "question_gone":
				// GONE removes the bar from layout as well as hiding it, so the tab content can
				// take the freed height.
				mBottomBar.setVisibility(View.GONE);
				break;
			case "way_show":
			case "dyna_show":
			case "question_show":
				mBottomBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
		
	}


}
