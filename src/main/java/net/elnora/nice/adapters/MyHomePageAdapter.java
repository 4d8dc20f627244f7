package net.elnora.nice.adapters;

import java.util.List;

import net.elnora.nice.bean.MyHomePageBean;
import android.app.Activity;

/**
 * The timeline of a user's space: the same mood rows as the friend room.
 */
public class MyHomePageAdapter extends FriendRoomAdapter {

	public MyHomePageAdapter(Activity context, List<MyHomePageBean> list) {
		// The rows are drawn by FriendRoomAdapter; this class only takes MyHomePageBean items.
		super(context, list);
	}
}
