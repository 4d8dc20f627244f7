/*
 * Supplies a ViewPager with fragments from an internal list, managed by the activity's support
 * fragment manager.
 */
package net.elnora.nice.adapters;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of a ViewPager, one fragment each.
 */
public class NiceViewPageAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public NiceViewPageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	/**
	 * Appends to the pages already held and then notifies, so calling it twice with the same list
	 * shows those fragments twice.
	 */
	public void addFragment(List<Fragment> list) {
		fragments.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
