/*
 * Binds a list of QuestionDetailBean answers to list rows and reuses row views through a
 * ViewHolder kept in each view's tag. Each row's avatar, praise, share and comment views get the
 * row position as their tag and this adapter as their click listener, so onClick reads the tag
 * back to find the bean. A praise click calls HttpHelpers.makeDigg with mHandler. The handler's
 * reply goes to parseDiggJson, which raises the count, marks the bean as praised and redraws the
 * list when the result code is 200000.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.MyHomePageActivity;
import net.elnora.nice.bean.MsgForPDBean;
import net.elnora.nice.bean.QuestionDetailBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.share.ShareHelper;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mContext;
	private List<QuestionDetailBean> commentBeans;

	public AnswerAdapter(Activity context, List<QuestionDetailBean> bean) {
		this.mContext = context;
		updateList(bean);
	}

	/**
	 * A null argument keeps the current list and only creates an empty one if none exists yet, so
	 * getCount never sees null. A non-null list is stored by reference, so the caller's later
	 * changes show up after the next notify.
	 */
	public void updateList(List<QuestionDetailBean> beans) {
		if (beans != null)
			commentBeans = beans;
		else if (commentBeans == null)
			commentBeans = new ArrayList<QuestionDetailBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentBeans.size();
	}

	@Override
	public QuestionDetailBean getItem(int position) {
		return commentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups run only for a new row view. A recycled view
		// brings its holder back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.answer_adapter_layout, null);
			holder = new ViewHolder();

			holder.userHeadPic = (RoundImageView) convertView
					.findViewById(R.id.img_answer_header_pic_thin_question_details);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_user_professor_answer_thin_question_details);
			holder.tvCommentTime = (TextView) convertView
					.findViewById(R.id.tv_time_professor_answer_thin_question_details);
			holder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.tv_content_professor_answer_thin_question_details);
			holder.tvDiggNum = (TextView) convertView
					.findViewById(R.id.tv_praise_thin_question_details);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_share_thin_question_details);
			holder.tvComm = (TextView) convertView
					.findViewById(R.id.tv_comment_thin_question_details);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		QuestionDetailBean bean = commentBeans.get(position);

		ImageLoaderUtils.getInstance().displayImageWithCache(
				bean.getHeadPicUrl(), holder.userHeadPic);
		// Tags and listeners are set again on every bind because a recycled view may still carry
		// another row's position.
		holder.userHeadPic.setTag(position);
		holder.userHeadPic.setOnClickListener(this);
		holder.tvDiggNum.setTag(position);
		holder.tvDiggNum.setOnClickListener(this);
		holder.tvDiggNum.setText("   " + bean.getDiggNum());

		holder.tvComm.setTag(position);
		holder.tvComm.setOnClickListener(this);
		holder.tvShare.setTag(position);
		holder.tvShare.setOnClickListener(this);

		holder.tvUserName.setText(bean.getNiceName());
		holder.tvCommentTime.setText(bean.getTime());
		holder.tvCommentContent.setText(bean.getContent());

		return convertView;
	}

	class ViewHolder {
		RoundImageView userHeadPic;
		TextView tvUserName;
		TextView tvCommentTime;
		TextView tvCommentContent;
		TextView tvDiggNum, tvShare, tvComm;

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter.
	 * handleMessage therefore runs there, where it can show toasts and notify the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				parseDiggJson(msg);
				break;
			case HttpHelpers.ON_FAILURE:
				Toast.makeText(mContext, "网络不给力...", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	// 解析点赞返回的数据
	private void parseDiggJson(Message msg) {
		try {
			// msg.obj is read as the response body and arg1 as the row index into commentBeans.
			// Bad JSON or a missing r_c or r_e key throws JSONException, which is only printed, so
			// the bean stays unchanged.
			JSONObject json = new JSONObject((String) msg.obj);
			String rc = json.getString("r_c");
			int rCode = json.getInt("r_e");
			MsgForPDBean bean = new MsgForPDBean();
			bean.setContent(rc);
			bean.setPosition(msg.arg1);
			bean.setrCode(rCode);

			int position = bean.getPosition();
			QuestionDetailBean commentBean = commentBeans.get(position);

			// Only r_e 200000 counts as a successful praise. For example, a count of 4 becomes 5
			// and isDigg becomes true, which makes onClick refuse a second request for that row.
			// The r_c text is toasted whatever the code is.
			if (bean.getrCode() == 200000) {
				commentBean.setDiggNum(commentBean.getDiggNum() + 1);
				commentBean.setDigg(true);
				notifyDataSetChanged();
			}
			Toast.makeText(mContext, bean.getContent(), Toast.LENGTH_SHORT)
					.show();

			if (rc.contains("成功"))
				bean.setState(1);
			else
				bean.setState(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position that getView stored on the clicked view.
		Integer tag = (Integer) v.getTag();
		Intent intent = null;

		switch (v.getId()) {
		case R.id.tv_praise_thin_question_details:
			// Praise is blocked on the client by the isDigg flag, which is set only after a
			// successful response.
			boolean isDigg = commentBeans.get(tag).isDigg();
			if (isDigg) {
				Toast.makeText(mContext, "你已经赞过这条心情了...", Toast.LENGTH_SHORT)
						.show();
			} else {
				String messageId = commentBeans.get(tag).getComment_id();
				// The row position goes with the request, so the reply can be matched back to its
				// row in parseDiggJson.
				HttpHelpers.makeDigg(messageId, tag, 6, mHandler);
			}
			break;

		case R.id.tv_share_thin_question_details:
			new ShareHelper(mContext).share(commentBeans.get((Integer) v
					.getTag()));
			break;
		case R.id.img_answer_header_pic_thin_question_details:
			// Opens the profile page of the answer's author, passing its user id as the extra
			// "uid".
			intent = new Intent(mContext, MyHomePageActivity.class);
			intent.putExtra("uid",
					commentBeans.get((Integer) v.getTag()).getUser_id());
			mContext.startActivity(intent);
			break;
		}
	}

}
