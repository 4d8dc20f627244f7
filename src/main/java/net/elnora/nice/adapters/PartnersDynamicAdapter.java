/*
 * Fills a list of mood rows and turns taps on a row into actions. getView binds each row and
 * stores the row position as the tag of every tappable view, and onClick reads that tag back to
 * find the mood. A like goes through HttpHelpers.makeDigg with mHandler as the callback; the reply
 * carries the position in arg1, and parseDiggJson raises that mood's count locally. updateMoods
 * replaces the data, and appendMood adds the next page to it.
 */
package net.elnora.nice.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.MyHomePageActivity;
import net.elnora.nice.activity.MyRoomActivity;
import net.elnora.nice.activity.PartnersDynamicCommentActivity;
import net.elnora.nice.activity.PhotoViewActivity;
import net.elnora.nice.bean.MoodMsgBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.share.ShareHelper;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瘦动态的列表: one mood a row, with its like count (a tap likes it), its comment count (a tap
 * opens the comments), its share, the writer's head picture and the picture.
 */
public class PartnersDynamicAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	/**
	 * Starts empty, so getCount is 0 until the first page arrives.
	 */
	private List<MoodMsgBean> list = new ArrayList<MoodMsgBean>();

	public PartnersDynamicAdapter(Activity context) {
		this.context = context;
	}

	/** Like replies: what 0 with the row position in arg1, what 4 when the request failed. */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the adapter, because the no-argument Handler
		// constructor binds to that thread; rows are updated directly from here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				parseDiggJson(msg);
				break;
			case HttpHelpers.ON_FAILURE:
				Toast.makeText(context, "网络不给力...", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void parseDiggJson(Message msg) {
		try {
			JSONObject jsonObject = new JSONObject((String) msg.obj);
			// On 200000 the count rises by one and digg is set, so a second tap on that row is
			// refused locally without a request; the server's r_c text is shown on every parsed
			// reply.
			if (jsonObject.getInt("r_e") == 200000) {
				MoodMsgBean bean = list.get(msg.arg1);
				bean.setDiggNum(bean.getDiggNum() + 1);
				bean.setDigg(true);
				notifyDataSetChanged();
			}
			Toast.makeText(context, jsonObject.getString("r_c"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 替换为第一页 */
	public void updateMoods(List<MoodMsgBean> moods) {
		// The adapter keeps the given list object itself, so later appendMood calls add to that
		// same list.
		list = moods;
		notifyDataSetChanged();
	}

	/** 追加下一页 */
	public void appendMood(List<MoodMsgBean> moods) {
		// The held list must accept addAll; the new page goes after the rows already shown.
		list.addAll(moods);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MoodMsgBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up and listeners attached only when a row is inflated; a recycled row
		// reuses its holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zoom_partners_dynamic_fragment_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDiggNum = (TextView) convertView
					.findViewById(R.id.tv_praise_paratnaers_dynamic);
			viewHolder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_paratnaers_dynamic);
			viewHolder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_share_paratnaers_dynamic);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_paratnaers_dynamic);
			viewHolder.tvMessageTime = (TextView) convertView
					.findViewById(R.id.tv_time_paratnaers_dynamic);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.tv_name_partnaers_dynamic);
			viewHolder.imgHeadPic = (RoundImageView) convertView
					.findViewById(R.id.img_partners_dynamic_header_pic_home);
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.img_pic_partners_dynamic_item);
			viewHolder.tvDiggNum.setOnClickListener(this);
			viewHolder.tvCommentNum.setOnClickListener(this);
			viewHolder.tvShare.setOnClickListener(this);
			viewHolder.imgHeadPic.setOnClickListener(this);
			viewHolder.imgPic.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MoodMsgBean bean = list.get(position);
		// Tags are reset on every bind because a recycled view may still carry the position of the
		// row it showed before.
		viewHolder.tvDiggNum.setTag(position);
		viewHolder.tvCommentNum.setTag(position);
		viewHolder.tvShare.setTag(position);
		viewHolder.imgHeadPic.setTag(position);
		viewHolder.imgPic.setTag(position);
		viewHolder.tvDiggNum.setText("  " + bean.getDiggNum());
		viewHolder.tvCommentNum.setText("  " + bean.getCommentNum());
		viewHolder.tvMessageTime.setText(bean.getMessageTime());
		viewHolder.tvContent.setText(bean.getMessageContent());
		viewHolder.tvNickName.setText(bean.getNickname());
		ImageLoaderUtils.getInstance().displayUserHeadPic(bean.getHeadPic(),
				viewHolder.imgHeadPic);
		String smallPic = bean.getSmallPic();
		// Visibility is set in both branches because a recycled row may have been hidden for a
		// mood without a picture.
		if (smallPic == null || "".equals(smallPic)) {
			viewHolder.imgPic.setVisibility(View.GONE);
		} else {
			viewHolder.imgPic.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().displayImageWithCache(smallPic, viewHolder.imgPic);
		}
		return convertView;
	}

	/**
	 * Caches one row's views, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		RoundImageView imgHeadPic;
		ImageView imgPic;
		TextView tvDiggNum;
		TextView tvCommentNum;
		TextView tvShare;
		TextView tvContent;
		TextView tvMessageTime;
		TextView tvNickName;
	}

	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, so this reads the mood of the row that was
		// tapped.
		MoodMsgBean bean = list.get((Integer) v.getTag());
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_praise_paratnaers_dynamic:// 点赞
			// uid "0" is the guest user, who is asked to log in before liking.
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				new LoginDialog(context).show();
			} else if (bean.isDigg()) {
				Toast.makeText(context, "你已经赞过这条心情了...", Toast.LENGTH_SHORT).show();
			} else {
				// The position is passed along so that the reply in mHandler can find this row
				// again as arg1.
				HttpHelpers.makeDigg(bean.getMessageId(), (Integer) v.getTag(), 5, mHandler);
			}
			break;
		case R.id.tv_comment_paratnaers_dynamic:// 评论
			intent = new Intent(context, PartnersDynamicCommentActivity.class);
			// MoodMsgBean is Serializable, which lets the whole mood travel in the intent.
			intent.putExtra("PARTNERS_DYNAMIC_FLAG", bean);
			context.startActivity(intent);
			break;
		case R.id.tv_share_paratnaers_dynamic:// 分享
			new ShareHelper(context).share(bean);
			break;
		case R.id.img_partners_dynamic_header_pic_home:// 个人首页
			// Tapping one's own head picture opens MyRoomActivity; anyone else's opens
			// MyHomePageActivity with their uid as the extra uid.
			if (NiceUserInfo.getInstance().getUId().equals(bean.getUid())) {
				intent = new Intent(context, MyRoomActivity.class);
			} else {
				intent = new Intent(context, MyHomePageActivity.class);
				intent.putExtra("uid", bean.getUid());
			}
			context.startActivity(intent);
			break;
		case R.id.img_pic_partners_dynamic_item:// 大图
			intent = new Intent(context, PhotoViewActivity.class);
			intent.putExtra("big_pic", bean.getBigPic());
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
