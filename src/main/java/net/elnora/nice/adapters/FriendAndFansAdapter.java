/*
 * Lists followed users or fans, each with an avatar, a nickname, a declaration and a follow
 * toggle, and inflates the layout id passed in as resource. A toggle click builds a signed request
 * with the current user's uid, the friend's uid and an add or delete flag, then sends it through
 * AsyncHttpRequestUtil. The activity's progress indicator is shown from onStart until onFinish.
 * When the response has r_e 0, parseJson flips the Friend's isFriend flag and redraws the list,
 * which swaps the button's label and background on the next bind. Any other code only shows the
 * server's r_c text.
 */
package net.elnora.nice.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.bean.Friend;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.AddDelFriendBiz;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.RoundRectangleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注和粉丝适配器
 * 
 */
public class FriendAndFansAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Friend> list;
	/**
	 * Layout resource inflated for each new row. getView also compares it with two ids to decide
	 * which views to hide.
	 */
	private int resource;
	private BaseActivity activity;

	class ViewHolder {
		private RoundRectangleImageView avatar_image;
		private TextView user_name;
		private TextView description;
		private Button fans_follower_btn;
		private ImageView friend_info_arrow;
	}

	/**
	 * The list is stored by reference through updateList, which puts an empty list in place if the
	 * argument is null.
	 */
	public FriendAndFansAdapter(BaseActivity activity, List<Friend> list, ImageLoader imageLoader,
			DisplayImageOptions options, int resource) {
		this.resource = resource;
		this.activity = activity;
		updateList(list);
	}

	public void updateList(List<Friend> list) {
		if (list != null)
			this.list = list;
		else if (this.list == null)
			this.list = new ArrayList<Friend>();
		notifyDataSetChanged();
	}

	/**
	 * Extends the held list in place. The constructor always sets list, so addAll always has a
	 * target.
	 */
	public void appendList(List<Friend> list) {
		if (list != null)
			this.list.addAll(list);
		else if (this.list == null)
			this.list = new ArrayList<Friend>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, resource, null);
			holder = new ViewHolder();
			holder.avatar_image = (RoundRectangleImageView) convertView.findViewById(R.id.avatar_image);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.fans_follower_btn = (Button) convertView.findViewById(R.id.fans_follower_btn);
			holder.friend_info_arrow = (ImageView) convertView.findViewById(R.id.friend_info_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (resource == R.id.friend_btn) {
			holder.fans_follower_btn.setVisibility(View.GONE);
		}
		if (resource == R.id.fans_btn) {
			holder.friend_info_arrow.setVisibility(View.GONE);
		}
		ImageLoaderUtils.getInstance().displayUserHeadPic(list.get(position).getHead_pic(), holder.avatar_image);
		holder.user_name.setText(list.get(position).getNickname());
		if (!TextUtils.isEmpty(list.get(position).getNickname())) {
		}
		Friend friend = list.get(position);
		String declaration = friend.getDeclaration();
		if (declaration != null && declaration.length() > 0)
			holder.description.setText(declaration);
		else
			holder.description.setText("");
		// Visibility, label and background are set on every bind because the row view may be
		// recycled from a row in the other state.
		if (friend.isFriend()) {
			holder.fans_follower_btn.setVisibility(View.VISIBLE);
			holder.fans_follower_btn.setText("取消关注");
			holder.fans_follower_btn.setBackgroundResource(R.drawable.my_friend_btn_add_selector1);
		} else {
			holder.fans_follower_btn.setVisibility(View.VISIBLE);
			holder.fans_follower_btn.setText("加 关 注");
			holder.fans_follower_btn.setBackgroundResource(R.drawable.my_friend_btn_add_selector2);
		}
		holder.fans_follower_btn.setTag(position);
		holder.fans_follower_btn.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The position is captured for the async callback. parseJson later indexes the list with
		// it, so it refers to whichever Friend is at that index when the response arrives.
		final int position = (Integer) v.getTag();
		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("friend_id", list.get(position).getUid());
		// The Friend's current isFriend value chooses the request: delete when already followed,
		// add otherwise.
		if (list.get(position).isFriend()) {
			params.put("add_del_friend", AddDelFriendBiz.DEL_FRIEND);
		} else {
			params.put("add_del_friend", AddDelFriendBiz.ADD_FRIEND);
		}
		String url = UrlHelper.getAbsoluteUrl("yes/yesAddDelFriend");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		// onStart shows the progress indicator and onFinish hides it, so it is hidden again after
		// a success or a failure alike.
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				activity.showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				parseJson(content, position);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {

			}

			@Override
			public void onFinish() {
				activity.hideProgress();
				super.onFinish();
			}

		});

	}

	private static final String LOG_TAG = "FriendAndFansAdapter";

	/**
	 * r_e 0 means the change succeeded, and r_c is toasted in both branches. JSON errors or any
	 * other exception, such as an index that no longer exists, are caught and printed, leaving the
	 * list unchanged.
	 */
	private void parseJson(String jsonStr, int position) {
		LogUtil.i(LOG_TAG, "jsonStr:" + jsonStr);
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			if (rCode == 0) {
				Toast.makeText(activity, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
				Friend friend = list.get(position);
				// Flips the relation flag. For example, a followed friend (true) becomes false,
				// and after notifyDataSetChanged its button shows the follow label and background.
				friend.setFriend(friend.isFriend() ? false : true);
				notifyDataSetChanged();
			} else {
				Toast.makeText(activity, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
