/*
 * Shows sport records, one row each with the sport name, its duration in 分钟 and its heat in 千卡.
 * The list is held as passed, and a null list gives zero rows. Row views are reused through a
 * ViewHolder kept in each row's tag.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.bean.SportRecordBean;

public class RecordSportListAdapter extends BaseAdapter {

	private Context context;
	private List<SportRecordBean> list;
	/**
	 * Scratch field for the row being bound, overwritten on each getView call.
	 */
	private SportRecordBean bean;

	public RecordSportListAdapter(Context con, List<SportRecordBean> records) {
		context = con;
		list = records;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0, so getItem and getView are never asked for a position on
		// a null list.
		return list != null && !list.isEmpty() ? list.size() : 0;
	}

	@Override
	public SportRecordBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reocrd_sport_tag_end, null);
			view = new ViewHolder();
			view.text_01 = (TextView) convertView
					.findViewById(R.id.record_sport_list_item_text_01);
			view.text_02 = (TextView) convertView
					.findViewById(R.id.record_sport_list_item_text_02);
			view.text_03 = (TextView) convertView
					.findViewById(R.id.record_sport_list_item_text_03);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// For example, a sport time of 30 and heat of 120 show as "时间：30分钟" and "热量：120千卡".
		bean = list.get(position);

		view.text_01.setText(bean.getSport_name());
		view.text_02.setText("时间：" + bean.getSport_time() + "分钟");
		view.text_03.setText("热量：" + bean.getHeat() + "千卡");

		return convertView;
	}

	class ViewHolder {
		TextView text_01, text_02, text_03;
	}
}
