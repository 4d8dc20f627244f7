/*
 * Shows LossWeightKnowledgeBean articles in a ListView, with HTML title and summary plus comment,
 * read and like counts, and lets a logged-in user comment on, like or share a row. A user id of
 * "0" counts as not logged in, and those taps open LoginDialog instead. Liking is asynchronous.
 * makeDigg sends the news id and row position through HttpHelpers with mHandler, and parseDiggJson
 * updates the matching bean when the reply comes back. updatelist and the two append methods
 * change the list and redraw.
 */
package net.elnora.nice.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.LossWeightKnowledgeCommentActivity;
import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.share.ShareHelper;
import net.elnora.nice.widget.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LossWeightKnowledgeAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Activity mContext;
	private List<LossWeightKnowledgeBean> lists;
	private Handler mHandler;

	/**
	 * updatelist runs before mHandler is created. Given null, it starts an empty list so getCount
	 * never reads a null list.
	 */
	@SuppressLint("HandlerLeak")
	public LossWeightKnowledgeAdapter(Activity context,
			List<LossWeightKnowledgeBean> lists) {
		mContext = context;
		updatelist(lists);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A what of 0 is parsed only when arg2 equals HttpHelpers.DIGG_SUCCESS. Any
					// other arg2 drops the reply without a toast.
					if (msg.arg2 == HttpHelpers.DIGG_SUCCESS) {
						parseDiggJson(msg);
					}

					break;
				case HttpHelpers.ON_FAILURE:
					Toast.makeText(mContext, "网络不给力哦...", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
	}

	private void parseDiggJson(Message msg) {
		int position = msg.arg1;
		String jsonStr = (String) msg.obj;
		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonStr);
			// Both conditions must hold: r_e is 200000 and r_c contains 成功. The count is stored as
			// a String, so it is parsed, raised and stored back ("7" becomes "8"), and diggStatus
			// 1 marks the row liked.
			if (jObject.getInt("r_e") == 200000
					&& jObject.getString("r_c").contains("成功")) {
				LossWeightKnowledgeBean lossWeightKnowledgeBean = lists
						.get(position);
				int num = Integer
						.parseInt(lossWeightKnowledgeBean.getDiggNum());
				lossWeightKnowledgeBean.setDiggNum(String.valueOf(num + 1));
				lossWeightKnowledgeBean.setDiggStatus(1);
				notifyDataSetChanged();
			}
			// The server text is toasted whether or not the like succeeded.
			Toast.makeText(mContext, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-null list replaces the current one by reference. Null keeps the current list, or
	 * creates an empty one the first time.
	 */
	public void updatelist(List<LossWeightKnowledgeBean> list) {

		if (list != null) {
			this.lists = list;
		} else {
			if (lists == null) {
				lists = new ArrayList<>();
			}
		}
		notifyDataSetChanged();

	}

	/**
	 * Adds to the held list itself, which is the caller's own list when updatelist was given one.
	 */
	public void append(List<LossWeightKnowledgeBean> list) {

		this.lists.addAll(list);
		notifyDataSetChanged();
	}

	public void append(LossWeightKnowledgeBean lossWeightKnowledgeBean) {

		this.lists.add(lossWeightKnowledgeBean);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return lists.size();
	}

	@Override
	public LossWeightKnowledgeBean getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zoom_loss_weight_knowledge_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title_loss_weight_knowledge);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_loss_weight_knowledge);
			viewHolder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_loss_weight_knowledge);
			viewHolder.tvReadNum = (TextView) convertView
					.findViewById(R.id.tv_read_loss_weight_knowledge);
			viewHolder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.tv_praise_loss_weight_knowledge);
			viewHolder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_share_loss_weight_knowledge);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.content_loss_weight_knowledge);
			// Listeners are attached only when the row is inflated. Every click comes to this
			// adapter, which finds the row from the tag.
			viewHolder.tvPraiseNum.setOnClickListener(this);

			viewHolder.tvCommentNum.setOnClickListener(this);

			viewHolder.tvShare.setOnClickListener(this);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 复用的item也要更新位置
		viewHolder.tvPraiseNum.setTag(position);
		viewHolder.tvCommentNum.setTag(position);
		viewHolder.tvShare.setTag(position);

		LossWeightKnowledgeBean lossWeightKnowledgeBean = lists.get(position);

		// Title and summary are parsed as HTML, so their markup is shown as styled text.
		CharSequence title = Html.fromHtml(lossWeightKnowledgeBean.getTitle());
		CharSequence summary = Html.fromHtml(lossWeightKnowledgeBean
				.getSummary());
		viewHolder.tvTitle.setText(title);
		viewHolder.tvContent.setText(summary);

		setTextViewContent(viewHolder.tvCommentNum,
				lossWeightKnowledgeBean.getCommentNum());// 评论,会话

		setTextViewContent(viewHolder.tvReadNum,
				lossWeightKnowledgeBean.getViewNum());// 阅读

		setTextViewContent(viewHolder.tvPraiseNum,
				lossWeightKnowledgeBean.getDiggNum());// 赞
		viewHolder.ll.setVisibility(View.VISIBLE);

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvCommentNum;
		TextView tvReadNum;
		TextView tvPraiseNum;
		TextView tvShare;
		LinearLayout ll;

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		LoginDialog loginDialog = null;
		switch (v.getId()) {
		case R.id.tv_comment_loss_weight_knowledge:// 评论
			// A uid of "0" means not logged in. The dialog is shown and nothing else happens.
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				loginDialog = new LoginDialog(mContext);
				loginDialog.show();
			} else {
				intent = new Intent(mContext,
						LossWeightKnowledgeCommentActivity.class);
				// The whole bean is passed as an extra keyed by its simple class name.
				intent.putExtra(LossWeightKnowledgeBean.class.getSimpleName(),
						lists.get(((Integer) v.getTag())));
				mContext.startActivity(intent);
			}
			break;

		case R.id.tv_praise_loss_weight_knowledge:// 赞一个
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				loginDialog = new LoginDialog(mContext);
				loginDialog.show();
			} else {
				int position = (Integer) v.getTag();
				makeDigg(position);
			}
			break;
		case R.id.tv_share_loss_weight_knowledge:// 分享

			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				loginDialog = new LoginDialog(mContext);
				loginDialog.show();
			} else {
				int position = (Integer) v.getTag();
				new ShareHelper(mContext).share(lists.get(position));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 赞
	 * 
	 * @param position
	 *            :那个项目
	 */
	private void makeDigg(int position) {
		// A diggStatus of 1 means already liked, so no request is sent. Otherwise the news id and
		// position go out and the reply lands in mHandler.
		LossWeightKnowledgeBean lossWeightKnowledgeBean = lists.get(position);
		if (lossWeightKnowledgeBean.getDiggStatus() == 1) {
			Toast.makeText(mContext, "你已经赞过了", Toast.LENGTH_SHORT).show();
		} else {
			HttpHelpers.makeDigg(lossWeightKnowledgeBean.getNewsId(), position,
					1, mHandler);

		}

	}

	/**
	 * 给评论,赞设置文字内容
	 * 
	 * @param tv
	 * @param content
	 */
	private void setTextViewContent(TextView tv, String content) {
		// Adds two leading spaces with no check on the value, so "15" shows as "  15".
		tv.setText("  " + content);
	}

}
