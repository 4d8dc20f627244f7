/*
 * Lists questions, showing each asker's avatar, name, question time, question text and an answer
 * count. updateList replaces the list, and appendBeans adds a further batch to the end of the list
 * already held; both refresh the view. Tapping an avatar opens the user's own room if the asker is
 * the logged-in user, and otherwise opens the asker's home page.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.MyHomePageActivity;
import net.elnora.nice.activity.MyRoomActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.RoundImageView;

public class ThinBodyQuestionAnswerAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;

	/**
	 * Never null after the constructor, because updateList assigns only a non-null list or a new
	 * empty one; getCount relies on this.
	 */
	private List<QuestionBean> beans;

	public ThinBodyQuestionAnswerAdapter(Context context,
			List<QuestionBean> beans) {
		this.mContext = context;
		updateList(beans);
	}

	/**
	 * The list is stored by reference, not copied. Passing null keeps the current list, or creates
	 * an empty one on the first call, and still refreshes the view.
	 */
	public void updateList(List<QuestionBean> beans) {
		if (beans != null) {
			this.beans = beans;
		} else {
			if (this.beans == null) {
				this.beans = new ArrayList<QuestionBean>();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * addAll adds to the very list last given to updateList, so the caller's own list grows too. A
	 * null argument does nothing and triggers no refresh.
	 */
	public void appendBeans(List<QuestionBean> beans) {
		if (beans != null) {
			if (this.beans == null) {
				this.beans = new ArrayList<QuestionBean>();
			}
			this.beans.addAll(beans);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The list cannot be null here because of the guarantee that updateList keeps.
		return beans.size();
	}

	@Override
	public QuestionBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zoom_thin_body_question_answer_item, null);

			viewHolder = new ViewHolder();
			viewHolder.img_header_pic = (RoundImageView) convertView
					.findViewById(R.id.img_header_pic_thin_body_item);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name_thin_body_item);
			viewHolder.tv_question_time = (TextView) convertView
					.findViewById(R.id.tv_question_time_thin_body);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_thin_body_item);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state_thin_body_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuestionBean bean = beans.get(position);

		// The position is stored on every bind so that onClick can find the asker, even when the
		// view has been recycled from another row.
		viewHolder.img_header_pic.setTag(position);
		viewHolder.img_header_pic.setOnClickListener(this);
		ImageLoaderUtils.getInstance().displayImageWithCache(bean.getHeadPicUrl(), viewHolder.img_header_pic);
		viewHolder.tv_user_name.setText(bean.getUserName());
		viewHolder.tv_question_time.setText(bean.getAskTime());
		viewHolder.tv_content.setText(bean.getQuestion());
		// A status of "已回答" adds one to comm_num. For example, comm_num 2 shows " 3人回答" when
		// answered and " 2人回答" for any other status.
		if ("已回答".equals(bean.getStatus())) {
			viewHolder.tv_state.setText(" " + (bean.getComm_num() + 1) + "人回答");
		} else {
			viewHolder.tv_state.setText(" " + (bean.getComm_num()) + "人回答");
		}

		return convertView;
	}

	class ViewHolder {
		RoundImageView img_header_pic;
		TextView tv_user_name;
		TextView tv_question_time;
		TextView tv_content;
		TextView tv_state;
	}

	@Override
	public void onClick(View v) {
		// Only avatar taps are handled; other view ids fall through and are ignored.
		switch (v.getId()) {
		// The logged-in uid is compared with the asker's id. A match opens MyRoomActivity and
		// returns; anything else opens MyHomePageActivity with the asker's id under "uid".
		case R.id.img_header_pic_thin_body_item:
			// 头像
			if (NiceUserInfo.getInstance().getUId()
					.equals(beans.get((Integer) v.getTag()).getUserId())) {
				Intent intent = new Intent(mContext, MyRoomActivity.class);
				mContext.startActivity(intent);
				return;
			}
			Intent intent = new Intent(mContext, MyHomePageActivity.class);
			intent.putExtra("uid", beans.get((Integer) v.getTag()).getUserId());
			mContext.startActivity(intent);
			break;
		}
	}
}
