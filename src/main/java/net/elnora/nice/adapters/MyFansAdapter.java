/*
 * Shows FanBean users in a ListView. Each row has a head picture, nickname, declaration and a
 * follow button whose text and background follow the bean's relation status. Tapping the button
 * sends an add or delete request through AddDelFriendBiz with the row position and the Handler
 * supplied by the caller, so the result goes to that caller and not to this adapter. updateList
 * replaces the list and append adds to it, and both redraw.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.bean.FanBean;
import net.elnora.nice.biz.AddDelFriendBiz;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.widget.RoundRectangleImageView;

public class MyFansAdapter extends BaseAdapter implements View.OnClickListener{

	private static final String LOG_TAG = "MyFansAdapter";
	private Context mContext;
	private List<FanBean> fans;
	private Handler handler;
	/**
	 * handler is kept only so it can be passed on with each friend request.
	 */
	public MyFansAdapter(Context context, List<FanBean> fans,Handler handler) {
		mContext = context;
		this.handler=handler;
		updateList(fans);

	}

	/**
	 * A non-null list replaces the current one by reference. Null keeps the current list or starts
	 * an empty one, so fans is not null after construction.
	 */
	public void updateList(List<FanBean> fans) {
		if (fans != null) {
			this.fans = fans;
		} else {
			if (this.fans == null) {
				this.fans = new ArrayList<>();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-null list is added to the held list, which may be the caller's own. Null only makes
	 * sure a list exists.
	 */
	public void append(List<FanBean> fans) {
		if (fans != null) {
			this.fans.addAll(fans);
		} else {
			if (this.fans == null) {
				this.fans = new ArrayList<>();
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return fans.size();
	}

	@Override
	public FanBean getItem(int position) {

		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_fans_list_item, null);
			holder = new ViewHolder();
			holder.headPic = (RoundRectangleImageView) convertView
					.findViewById(R.id.head_pic);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDeclaration = (TextView) convertView
					.findViewById(R.id.tv_declaration);
			holder.btnRelationStatus = (Button) convertView
					.findViewById(R.id.btn_relation_status);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		FanBean fanBean = fans.get(position);
		ImageLoaderUtils.getInstance().displayUserHeadPic(
				fanBean.getHeadPic(), holder.headPic);
		// setTextView shows a single space for null or empty text.
		setTextView(fanBean.getNickName(), holder.tvUserName);
		String declaration = fanBean.getDeclaration();
		if(declaration!=null&&declaration.length()>0){
			setTextView(fanBean.getDeclaration(), holder.tvDeclaration);
		}else{
			setTextView("", holder.tvDeclaration);
		}
		
		
		// 0=不是好友关系，1=是好友关系
		if (fanBean.getRelationStatus() == 0) {
			holder.btnRelationStatus.setText("加 关 注");
			holder.btnRelationStatus
			.setBackgroundResource(R.drawable.my_friend_btn_add_selector2);
		} else if (fanBean.getRelationStatus() == 1) {
			holder.btnRelationStatus.setText("取消关注");
			holder.btnRelationStatus
			.setBackgroundResource(R.drawable.my_friend_btn_add_selector1);
		}
		// The position is tagged again on every bind so a recycled button points at its current
		// row.
		holder.btnRelationStatus.setTag(position);
		holder.btnRelationStatus.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder {
		RoundRectangleImageView headPic;
		TextView tvUserName;
		TextView tvDeclaration;
		Button btnRelationStatus;
	}

	private void setTextView(String content, TextView textView) {
		// A missing TextView is skipped.
		if (textView != null) {
			if (content != null && content.length() > 0) {
				textView.setText(content);
			} else {
				textView.setText(" ");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_relation_status:
			int position=(Integer)v.getTag();
			FanBean fanBean = fans.get(position);
			String add_del_type;
			// Status 0 sends ADD_FRIEND, and any other status, not only 1, sends DEL_FRIEND. The
			// bean is not changed here.
			if (fanBean.getRelationStatus() == 0) {
				add_del_type = AddDelFriendBiz.ADD_FRIEND;

			} else {
				add_del_type = AddDelFriendBiz.DEL_FRIEND;

			}
			LogUtil.i(LOG_TAG, "position:"+position);
			LogUtil.i(LOG_TAG, "bean.getUserId():"+fanBean.getUserId());
			LogUtil.i(LOG_TAG, "add_del_type:"+add_del_type);
			// The user id, the add or delete type, the fixed "2" and the caller's handler go to
			// addDelFriend along with the position.
			AddDelFriendBiz.addDelFriend(position, fanBean.getUserId(), add_del_type, "2", handler);
			break;

		default:
			break;
		}

	}

}
