/*
 * Serves a fixed list of nine topic labels to a list or grid, one text cell each, with the
 * position as the item id.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.elnora.nice.R;

/**
 * The nine topics of the "more" dialog (WayToolDialog), in the order of its keywords.
 */
public class WayToolAdapter extends BaseAdapter {
	private static final String[] TOPICS = { "瘦脸", "瘦肚子", "瘦手臂", "瘦腿", "瘦腰",
			"饮食", "运动", "中医", "西医" };
	private Context mContext;

	public WayToolAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return TOPICS.length;
	}

	@Override
	public String getItem(int position) {
		return TOPICS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is inflated against the parent without attaching, so the parent's layout
			// params apply; the layout's root must be a TextView for the cast below.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tool_testtool_item, parent, false);
		}
		((TextView) convertView).setText(TOPICS[position]);
		return convertView;
	}
}
