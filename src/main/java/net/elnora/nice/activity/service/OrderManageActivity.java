/*
 * Shows the current-order list and the order history as two swipeable pages in a ViewPager, with
 * an indicator bar under the tabs that slides to the selected page. onCreate finds the bar, sets
 * up the pager with its adapter and page listener, and then builds the fragments, passes them the
 * device info and resets to page 0. The bar's width is the container width divided by the tab
 * count. It is recomputed in onStart and when window focus changes. The bar's tag holds its
 * current left offset in pixels, which each move reads as its start point and then updates.
 */
package net.elnora.nice.activity.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.adapters.NiceViewPageAdapter;
import net.elnora.nice.fragments.OrderHistoryFragment;
import net.elnora.nice.fragments.OrderListFragment;
import net.elnora.nice.utils.AnimUtil;

public class OrderManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private ViewPager mViewPager;
	private ImageView mMoveBg;
	private NiceViewPageAdapter mViewPageAdapter;
	
	private OrderListFragment listFragment;
	private OrderHistoryFragment historyFragment;
	
	private List<Fragment> orderFragments=null;
	
	/**
	 * Number of tabs; the indicator container's width is divided by this to size the bar.
	 */
	private int tabnum = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manage_layout);
		
		initViews();
		initViewPage();
		
		// Must run after initViewPage, because it uses mViewPager and mViewPageAdapter.
		showOrderPages();
	}
	
	private void showOrderPages(){
		listFragment = new OrderListFragment();
		historyFragment = new OrderHistoryFragment();
		if( orderFragments == null ){
			orderFragments = new ArrayList<Fragment>();
		    orderFragments.add(listFragment);
		    orderFragments.add(historyFragment);
		}
	    
	    listFragment.imei=getIMEIinfo();
		listFragment.ua=getUAinfo();
		historyFragment.imei=getIMEIinfo();
		historyFragment.ua=getUAinfo();
		
		mViewPager.removeAllViews();
		mViewPageAdapter.addFragment( orderFragments );
	    
	    this.tabnum = 2;
	    setMoveBgWidth(this.tabnum);
	    
	    // Seeds the tag with offset 0, because moveFontBg unboxes the tag as its start point and a
	    // missing tag would fail the Integer cast.
	    mMoveBg.setTag(0);
	    moveFontBg(0);
	    mViewPager.setCurrentItem(0);
	}
	
	private void initViewPage() {
		mViewPager = (ViewPager) findViewById(R.id.chart_viewpager);
		mViewPageAdapter = new NiceViewPageAdapter(this);
		mViewPager.setAdapter(mViewPageAdapter);
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setOnPageChangeListener(this);
	}
	
	private void initViews() {   // 线条移动
		mMoveBg = (ImageView) findViewById(R.id.chart_move_bg_img);
	}
	
	/**
	 * 设置移动横条长短
	 * @param tabnum
	 */
	private void setMoveBgWidth(int tabnum) {
		LinearLayout chart_move_bg = (LinearLayout) findViewById(R.id.chart_move_bg);
		ViewGroup.LayoutParams p = mMoveBg.getLayoutParams();
		// For example, a 720 px container with 2 tabs gives a 360 px bar; before layout getWidth
		// is 0, which is why the width is set again once the window has focus.
		p.width = chart_move_bg.getWidth() / tabnum ;
		mMoveBg.setLayoutParams(p);
	}
	
	/**
	 * 图表移动指示条移动
	 * @param position
	 */
	private void moveFontBg(int position) {
		int startLeft = (Integer) mMoveBg.getTag();
		// Animates from the stored offset to bar width times position, e.g. position 1 with a 360
		// px bar moves from 0 to 360.
		AnimUtil.moveFrontBg(mMoveBg, startLeft, mMoveBg.getWidth() * position, 0, 0);
		// Stores the new offset so the next move starts where this one ended.
		mMoveBg.setTag(mMoveBg.getWidth() * position);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		setMoveBgWidth(this.tabnum);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		setMoveBgWidth(this.tabnum);
		super.onStart();
	}

    /**
     * Back finishes the activity; the two type ids select pages 0 and 1 and move the bar to match.
     */
    public void doClick(View v){
    	switch (v.getId()) {
		case R.id.record_chart_title_back:
			finish();
			break;
		case R.id.chart_weight_type:
			moveFontBg(0);
			mViewPager.setCurrentItem(0);
			break;	
		case R.id.chart_sport_type:
			moveFontBg(1);
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
    }
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the bar in step when the user swipes; after a tab click this runs again with the
		// tag already at the target.
		moveFontBg(arg0);
	}

}
