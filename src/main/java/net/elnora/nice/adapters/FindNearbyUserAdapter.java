/*
 * Shows nearby users as list rows with an avatar, a name, a declaration and a follow or unfollow
 * button, reusing row views through a ViewHolder. updateList replaces the backing list, and append
 * adds a further page onto it. A button click does not change the row here. It sends an add or
 * delete request through AddDelFriendBiz, passing the row position and the Handler given to the
 * constructor. No code in this class updates a bean's relation status after that request.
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
import net.elnora.nice.bean.NearbyUserBean;
import net.elnora.nice.biz.AddDelFriendBiz;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.RoundRectangleImageView;

public class FindNearbyUserAdapter extends BaseAdapter implements View.OnClickListener {
	private List<NearbyUserBean> users;
	private Context mContext;
	private Handler handler;

	public FindNearbyUserAdapter(Context context, List<NearbyUserBean> beans,
			Handler handler) {
		this.mContext = context;
		this.handler = handler;
		updateList(beans);
	}

	public void updateList(List<NearbyUserBean> users) {
		if (users != null)
			this.users = users;
		else if (this.users == null)
			this.users = new ArrayList<NearbyUserBean>();
		notifyDataSetChanged();
	}
	
	/**
	 * Adds to the held list in place, so the list passed to the constructor or to updateList is
	 * itself extended. The constructor always sets users, so addAll always has a list to extend. A
	 * null argument only makes sure a list exists.
	 */
	public void append(List<NearbyUserBean> users) {
		if (users != null)
			this.users.addAll(users);
		else if (this.users == null)
			this.users = new ArrayList<NearbyUserBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public NearbyUserBean getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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

		NearbyUserBean bean = users.get(position);
		ImageLoaderUtils.getInstance().displayUserHeadPic(bean.getHeadPic(),
				holder.headPic);
		setTextView(bean.getNiceName(), holder.tvUserName);
		// A null or empty declaration ends up as a single space, because setTextView replaces
		// empty text with " ".
		String declaration = bean.getDeclaration();
		if (declaration != null && declaration.length() > 0)
			setTextView(bean.getDeclaration(), holder.tvDeclaration);
		else
			setTextView("", holder.tvDeclaration);
		// Status 0 shows a follow button; any other status shows unfollow, as onClick sends it.
		if (bean.getRelationStatus() == 0) {
			holder.btnRelationStatus.setText("加 关 注");
			holder.btnRelationStatus
					.setBackgroundResource(R.drawable.my_friend_btn_add_selector2);
		} else {
			holder.btnRelationStatus.setText("取消关注");
			holder.btnRelationStatus
					.setBackgroundResource(R.drawable.my_friend_btn_add_selector1);
		}
		// The position tag is set again on each bind, since the button may belong to a recycled
		// view.
		holder.btnRelationStatus.setTag(position);
		holder.btnRelationStatus.setOnClickListener(this);
		return convertView;
	}
	
	/**
	 * Does nothing for a null view. Null or empty text is written as one space, so the view never
	 * holds empty text.
	 */
	private void setTextView(String text, TextView textView) {
		if (textView == null)
			return;
		if (text != null && text.length() > 0) {
			textView.setText(text);
		} else {
			textView.setText(" ");
		}
	}

	private class ViewHolder {
		private RoundRectangleImageView headPic;
		private TextView tvUserName;
		private TextView tvDeclaration;
		private Button btnRelationStatus;
	}

	@Override
	public void onClick(View v) {
		String add_del_type;
		switch (v.getId()) {
		case R.id.btn_relation_status:
			// The button's tag holds the row position. The bean's current status then chooses
			// between the add and delete request types.
			int position = (Integer) v.getTag();
			NearbyUserBean bean = users.get(position); 
			if (bean.getRelationStatus() == 0) {
				add_del_type = AddDelFriendBiz.ADD_FRIEND;
			} else {
				add_del_type = AddDelFriendBiz.DEL_FRIEND;
			}
			// The position is sent with the request so the Handler's receiver can tell which row
			// the result belongs to.
			AddDelFriendBiz.addDelFriend(position, bean.getUId(), add_del_type, "1", handler);
			break;

		default:
			break;
		}
	}
}
