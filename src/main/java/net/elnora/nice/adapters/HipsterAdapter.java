/*
 * Shows HipsterInfoBean entries in a ListView, one row each with head picture, name, count, member
 * level, picture URL text and PK status. The adapter shows no rows until addList supplies a list.
 * addList replaces the held list and redraws.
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
import net.elnora.nice.bean.HipsterInfoBean;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.RoundImageView;

public class HipsterAdapter extends BaseAdapter {
	private Context context;
	private List<HipsterInfoBean> list;

	public HipsterAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list rather than appending to it. Passing null makes getCount return 0.
	 */
	public void addList(List<HipsterInfoBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list != null && !list.isEmpty()) ? list.size() : 0;
	}

	@Override
	public HipsterInfoBean getItem(int position) {

		// Indexes the list directly, so addList must have supplied one first.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view = null;
		// Only new rows are inflated and looked up. Recycled rows reuse the ViewHolder kept in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pk_hipster_list_item, null);
			view = new ViewHolder();
			view.head_pic = (RoundImageView) convertView
					.findViewById(R.id.hipster_header_pic_item);
			view.hipster_name = (TextView) convertView
					.findViewById(R.id.hipster_name_item);
			view.hipster_count = (TextView) convertView
					.findViewById(R.id.hipster_count_num_item);
			view.hipster_memlevel = (TextView) convertView
					.findViewById(R.id.hipster_memlevel_num_item);
			view.pic_url = (TextView) convertView.findViewById(R.id.pic_url);
			view.pk_status = (TextView) convertView.findViewById(R.id.pk_status);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		HipsterInfoBean hipsterInfoBean = list.get(position);
		view.hipster_name.setText(hipsterInfoBean.getNickname());
		// The count is converted with String.valueOf so setText gets text rather than an int,
		// which TextView would treat as a string resource id.
		view.hipster_count.setText(String.valueOf(hipsterInfoBean.getCount()));
		view.hipster_memlevel.setText(hipsterInfoBean.getMemlevel());
		// The head picture URL is shown as text and also loaded into the round image.
		view.pic_url.setText(hipsterInfoBean.getHead_pic());
		ImageLoaderUtils.getInstance().displayImageWithCache(
				hipsterInfoBean.getHead_pic(), view.head_pic);
		// Appending "" turns the status into its string form before it is shown.
		view.pk_status.setText(hipsterInfoBean.getPK_status() + "");
		return convertView;
	}

	class ViewHolder {
		RoundImageView head_pic; // 大头像
		TextView hipster_name; // 达人现在名字
		TextView hipster_count; // 达人现在评分
		TextView hipster_memlevel; // 达人徽章
		TextView pic_url; // 头像的URL
		TextView pk_status;
	}
}
