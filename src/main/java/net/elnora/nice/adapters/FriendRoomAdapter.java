/*
 * Shows MyHomePageBean posts in a ListView and sends taps on each row to liking, commenting,
 * sharing, a profile screen or a full-size photo. getView binds each row and stores the row
 * position in the tag of each clickable view, and onClick reads that tag back to find the bean in
 * list. Liking is asynchronous. onClick passes the position to HttpHelpers.makeDigg along with
 * mHandler. When the reply arrives, parseDiggJson takes the position from arg1, raises the count
 * on the same bean and redraws. The list given to the constructor is held by reference and never
 * replaced.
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

import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.MyHomePageActivity;
import net.elnora.nice.activity.PartnersDynamicCommentActivity;
import net.elnora.nice.activity.PhotoViewActivity;
import net.elnora.nice.bean.MoodMsgBean;
import net.elnora.nice.bean.MsgForPDBean;
import net.elnora.nice.bean.MyHomePageBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.share.ShareHelper;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRoomAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	/**
	 * Held by reference from the caller. getCount treats null as empty, but getView and onClick
	 * index it directly.
	 */
	private List<MyHomePageBean> list;

	public FriendRoomAdapter(Activity context, List<MyHomePageBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Handles the like reply. A what of 0 has the server JSON in obj and is parsed, and
	 * HttpHelpers.ON_FAILURE only shows a network toast. Any other what is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				parseDiggJson(msg);
				break;

			case HttpHelpers.ON_FAILURE:
				Toast.makeText(context, "网络不给力...", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 点赞成功后,改变对应item,改变点赞数目
	 * 
	 * @param msg
	 */
	private void parseDiggJson(Message msg) {
		// 从Message中取出json字符串
		String json = (String) msg.obj;
		// r_c is read as the message text and r_e as the result code. A missing key or malformed
		// JSON throws JSONException, which is only printed, so no toast appears and no row
		// changes.
		try {
			JSONObject jsonObject = new JSONObject(json);
			String rc = jsonObject.getString("r_c");
			int rCode = jsonObject.getInt("r_e");
			MsgForPDBean msgForPDBean = new MsgForPDBean();
			msgForPDBean.setContent(rc);
			msgForPDBean.setPosition(msg.arg1);
			msgForPDBean.setrCode(rCode);

			int position = msgForPDBean.getPosition();
			// arg1 indexes list directly, so the list must still hold the same rows in the same
			// order as when the like was sent.
			MyHomePageBean partnersDynamicBean = list.get(position);
			// Only 200000 counts as success. For example, a post with diggNum 4 becomes 5 and is
			// marked liked, so the next tap on it reaches the already-liked toast in onClick.
			if (msgForPDBean.getrCode() == 200000) {
				// 赞的数目加一
				int diggNum = partnersDynamicBean.getDiggNum();
				partnersDynamicBean.setDiggNum(diggNum + 1);
				partnersDynamicBean.setDigg(true);
				notifyDataSetChanged();
			}
			// The server's r_c text is toasted whatever the result code was.
			Toast.makeText(context, msgForPDBean.getContent(), Toast.LENGTH_SHORT).show();

			if (rc.contains("成功")) {
				msgForPDBean.setState(1);
		
			} else {
				msgForPDBean.setState(0);
		
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return (list != null && !list.isEmpty()) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and their views looked up once, then the ViewHolder is kept as the
		// row tag. Recycled rows get it back from the tag.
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
			viewHolder.tvType = (TextView) convertView
					.findViewById(R.id.tv_type);

			viewHolder.imgHeadPic = (RoundImageView) convertView
					.findViewById(R.id.img_partners_dynamic_header_pic_home);
			viewHolder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic_partners_dynamic_item);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Everything from here runs for new and recycled rows alike, so tags and listeners are set
		// again for the current position.
		MyHomePageBean partnersDynamicBean = list.get(position);

		// setTextViewContent also tags these counts with the position and registers this adapter
		// as their listener. The counts come from ints, so the text is never empty.
		setTextViewContent(viewHolder.tvDiggNum,
				String.valueOf(partnersDynamicBean.getDiggNum()), position);// 赞
		setTextViewContent(viewHolder.tvCommentNum,
				String.valueOf(partnersDynamicBean.getCommentNum()), position);// 评论

		viewHolder.tvShare.setOnClickListener(this);
		viewHolder.tvShare.setTag(position);

		viewHolder.tvMessageTime.setText(partnersDynamicBean.getMessageTime());// 时间
		viewHolder.tvContent.setText(partnersDynamicBean.getMessageContent());// 内容
		viewHolder.tvNickName.setText(partnersDynamicBean.getNickname());// 姓名

		viewHolder.imgHeadPic.setTag(position);
		viewHolder.imgHeadPic.setOnClickListener(this);
		ImageLoaderUtils.getInstance().displayUserHeadPic(
				partnersDynamicBean.getHeadPic(), viewHolder.imgHeadPic);

		// 判断是否有图片
		String smallPic = partnersDynamicBean.getSmallPic();
		// A null or empty small picture hides the image. Otherwise the image is shown, tagged,
		// loaded from cache, and a tap on it opens the big picture.
		if (smallPic == null || "".equals(smallPic)) {
			viewHolder.img_pic.setVisibility(View.GONE);
		} else {
			viewHolder.img_pic.setVisibility(View.VISIBLE);
			viewHolder.img_pic.setOnClickListener(this);
			viewHolder.img_pic.setTag(position);
			ImageLoaderUtils.getInstance().displayImageWithCache(smallPic,
					viewHolder.img_pic);
		}

		viewHolder.tvCommentNum.setOnClickListener(this);

		return convertView;
	}

	class ViewHolder {
		RoundImageView imgHeadPic;
		ImageView img_pic;
		TextView tvDiggNum;
		TextView tvCommentNum;
		TextView tvShare;
		TextView tvContent;
		TextView tvMessageTime;
		TextView tvNickName;
		TextView tvType;

	}

	@Override
	public void onClick(View v) {

		// Each case takes the row position that getView stored in the view's tag, and the view id
		// decides the action.
		Object tag = v.getTag();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_praise_paratnaers_dynamic:
			// 点赞,判断点击的是某一项的
			boolean isDigg = list.get((Integer) tag).isDigg();
			// A post already marked liked only shows a toast. Otherwise the message id and
			// position go out with mHandler, so the reply can find this row again.
			if (isDigg) {
				Toast.makeText(context, "你已经赞过这条心情了...", Toast.LENGTH_SHORT).show();
			} else {
				String messageId = list.get((Integer) tag).getMessage_id();
				HttpHelpers.makeDigg(messageId, (Integer) tag, 5, mHandler);
			}
			break;
		case R.id.tv_comment_paratnaers_dynamic:// 评论,会话
			// The comment screen receives a MoodMsgBean built by toMood under the key
			// PARTNERS_DYNAMIC_FLAG.
			intent = new Intent(context, PartnersDynamicCommentActivity.class);
			intent.putExtra("PARTNERS_DYNAMIC_FLAG",
					toMood(list.get((Integer) v.getTag())));
			context.startActivity(intent);
			break;
		case R.id.tv_share_paratnaers_dynamic:// 分享
			new ShareHelper(context).share(list.get(((Integer) v.getTag())));
			break;
		case R.id.img_partners_dynamic_header_pic_home:// 点击头像跳转个人首页
			intent = new Intent(context, MyHomePageActivity.class);
			// uid is sent as a String, along with the nickname and head picture URL.
			intent.putExtra("uid", String.valueOf(list.get(((Integer) v.getTag())).getUid()));
			intent.putExtra("name",
					list.get(((Integer) v.getTag())).getNickname());
			intent.putExtra("pic",
					list.get(((Integer) v.getTag())).getHeadPic());
			context.startActivity(intent);
			break;
		case R.id.img_pic_partners_dynamic_item:// 点击弹出大图
			intent = new Intent(context, PhotoViewActivity.class);
			intent.putExtra("big_pic", list.get(((Integer) v.getTag()))
					.getBigPic());
			context.startActivity(intent);
			break;
		default:
			break;
		}

	}

	/** The comment screen reads the mood as a MoodMsgBean. */
	private MoodMsgBean toMood(MyHomePageBean bean) {
		// Copies every field, including both counts and the liked flag, into a new object, so
		// changes to the copy leave the list's bean as it was.
		MoodMsgBean mood = new MoodMsgBean();
		mood.setUid(String.valueOf(bean.getUid()));
		mood.setMessageId(bean.getMessage_id());
		mood.setHeadPic(bean.getHeadPic());
		mood.setNickname(bean.getNickname());
		mood.setMessageTime(bean.getMessageTime());
		mood.setMessageContent(bean.getMessageContent());
		mood.setDiggNum(bean.getDiggNum());
		mood.setCommentNum(bean.getCommentNum());
		mood.setBigPic(bean.getBigPic());
		mood.setSmallPic(bean.getSmallPic());
		mood.setDigg(bean.isDigg());
		return mood;
	}

	/**
	 * 给评论,赞设置文字内容
	 * 
	 * @param tv
	 * @param content
	 */
	private void setTextViewContent(TextView tv, String content, int position) {
		// Non-empty text gets two leading spaces, so "12" shows as "  12", and the view is tagged
		// and made clickable. Null or empty text shows a single space and leaves the tag and
		// listener untouched.
		if (content != null && !"".equals(content)) {
			tv.setText("  " + content);
			tv.setTag(position);
			tv.setOnClickListener(this);
		} else {
			tv.setText(" ");
		}
	}

}
