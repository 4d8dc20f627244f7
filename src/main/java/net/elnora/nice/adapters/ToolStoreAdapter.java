/*
 * Shows a list of ToolStoreBean goods in grid cells with name, price and thumbnail, and starts a
 * picture screen or a goods screen when the picture or the button in a cell is tapped. addList
 * replaces the whole list and asks the grid to redraw. getView reuses recycled cells through a
 * ViewHolder kept in the cell's tag. It also writes the row position into the picture's and
 * button's tags, so the one shared onClick can find the tapped bean.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.PhotoViewActivity;
import net.elnora.nice.activity.ToolStoreTagEndActivity;
import net.elnora.nice.bean.ToolStoreBean;
import net.elnora.nice.utils.ImageLoaderUtils;

public class ToolStoreAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Null until addList is called; the caller's list is kept by reference, not copied.
	 */
	private List<ToolStoreBean> list;
	private Context context;

	public ToolStoreAdapter(Context con) {
		this.context = con;
	}

	public void addList(List<ToolStoreBean> listBean) {
		this.list = listBean;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports zero while no list has been set, so the grid asks getView for no rows before
		// addList.
		return list == null || list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the bean; code that needs the bean must index the list
		// itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder view;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.pk_tool_store_gridview_item, null);
			view = new ViewHolder();
			view.pic = (ImageView) convertView.findViewById(R.id.tool_pic);
			// The adapter listens for both clickable views in every cell; onClick tells them apart
			// by view id.
			view.pic.setOnClickListener(this);
			view.name = (TextView) convertView.findViewById(R.id.tool_name);
			view.price = (TextView) convertView.findViewById(R.id.tool_price);
			view.btn = (Button) convertView.findViewById(R.id.tool_btn);
			view.btn.setOnClickListener(this);

			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		ToolStoreBean bean = list.get(position);
		// Tags are rewritten on every bind, because a recycled cell may still carry another row's
		// position.
		view.btn.setTag(position);
		view.name.setText(bean.getGoods_name());
		view.price.setText("K币：" + bean.getShop_price());
		ImageLoaderUtils.getInstance().displayImageWithCache(bean.getThumb(),
				view.pic);
		view.pic.setTag(position);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView price;
		Button btn;
	}

	@Override
	public void onClick(View v) {
		// Both cases cast the tag set in getView back to Integer and use it as the list index.
		switch (v.getId()) {
		case R.id.tool_pic:
			// Passes the thumbnail URL under the "big_pic" key, the same URL the cell shows.
			Intent intent2 = new Intent(context, PhotoViewActivity.class);
			intent2.putExtra("big_pic", list.get((Integer) v.getTag())
					.getThumb());
			context.startActivity(intent2);
			break;
		case R.id.tool_btn:
			// Passes the int goods id under the "goods_id" key.
			Intent intent = new Intent(context, ToolStoreTagEndActivity.class);
			intent.putExtra("goods_id", list.get((Integer) v.getTag())
					.getGoods_id());
			context.startActivity(intent);
			break;
		}
	}
}
