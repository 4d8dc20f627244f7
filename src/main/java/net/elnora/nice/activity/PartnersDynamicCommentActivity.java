/*
 * Shows one partner-feed post passed in through the intent, its comment list, and a box for
 * sending a comment or a reply. onCreate fills the header views from the MoodMsgBean, registers
 * ReplyReceiver and builds handler, then asks HttpHelpers for the comment list with that handler.
 * handler routes SEND_COMMENT messages to parseSendCommentRespJson, GET_COMMENT messages to
 * parseCommentList and HttpHelpers.ON_FAILURE to a toast. A successful send starts another list
 * fetch, so the list and count refresh after each comment. A "comment_reply" broadcast arms
 * strReply so the next sent comment is prefixed with the addressed nickname.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.PartnersDynamicCommentAdapter;
import net.elnora.nice.bean.MoodMsgBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.PartnersDynamicCommentBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同道动态评论页面.
 */
@SuppressLint("HandlerLeak")
public class PartnersDynamicCommentActivity extends BaseActivity {

	private static final String LOG_TAG = "PartnersDynamicCommentActivity";

	private RoundImageView imgHeaderPic;

	private TextView tvUserName;

	private TextView tvTime;

	private TextView tvContent;

	private ImageView imgPic;

	private TextView tvCommentCount;

	private ListView lvComment;

	private PartnersDynamicCommentAdapter adapter;

	private EditText etReply;

	/**
	 * The post being shown, read from the "PARTNERS_DYNAMIC_FLAG" extra; its message id keys every
	 * comment fetch and send.
	 */
	private MoodMsgBean bean;

	/** 评论条数. */
	private String countStr = "共有{n}条评论";

	/**
	 * Built in onCreate before the first request, since each HttpHelpers call here is handed this
	 * instance to report back through.
	 */
	private Handler handler;

	/** 如果是回复某人的评论，需要在文本最前面添加"@name". */
	private String strReply = "";

	/**
	 * Message codes that handler switches on; a message with any other what, apart from
	 * HttpHelpers.ON_FAILURE, is ignored.
	 */
	public static final int SEND_COMMENT = 0;

	public static final int GET_COMMENT = 5;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private ReplyReceiver reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_partners_dynamic_comment_activity);

		// The extras must be present; if getExtras() returns null the activity fails here.
		bean = (MoodMsgBean) getIntent().getExtras().get("PARTNERS_DYNAMIC_FLAG");
		// The adapter is set up first so parseCommentList always finds one, and the header views
		// are looked up before setViewData writes to them.
		initListView();
		initViews();
		setViewData();

		// 注册广播.
		reply = new ReplyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_reply");
		this.registerReceiver(reply, filter);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_COMMENT:
					parseSendCommentRespJson((String) msg.obj);
					break;
				case GET_COMMENT:
					LogUtil.i(LOG_TAG, "GET_COMMENT:" + msg.obj);
					parseCommentList((String) msg.obj);
					break;

				case HttpHelpers.ON_FAILURE:
					Toast.makeText(PartnersDynamicCommentActivity.this, "网络不给力哦...",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// handler is passed so the reply can be delivered back through it.
		HttpHelpers.getDynamicCommentContentList(bean.getMessageId(), handler);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reply);
		super.onDestroy();
	}

	private void parseCommentList(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jObject = jsonObject.getJSONObject("r_c");
			JSONArray jArray = jObject.getJSONArray("comment");
			// An empty array returns before touching the adapter, so the previous list and count
			// stay on screen.
			if (jArray == null || jArray.length() == 0) {
				return;
			}
			LogUtil.i(LOG_TAG, "length:" + jArray.length());
			List<PartnersDynamicCommentBean> commentBeans = new ArrayList<>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jBean = jArray.getJSONObject(i);
				PartnersDynamicCommentBean bean = new PartnersDynamicCommentBean();
				bean.setComment_id(jBean.getString("comment_id"));
				bean.setContent(jBean.getString("content"));
				bean.setHeadPicUrl(jBean.getString("head_pic"));
				bean.setItem_id(jBean.getString("item_id"));
				bean.setNickname(jBean.getString("nickname"));
				bean.setTime(jBean.getString("time"));
				bean.setUser_id(jBean.getString("user_id"));
				// Only a digg_status of 1 counts as liked; 0 or any other value gives false.
				bean.setDigg_status(jBean.getInt("digg_status") == 1 ? true
						: false);
				commentBeans.add(bean);
			}
			// The whole list is replaced rather than appended, and the count shows the number of
			// entries received, e.g. 7 entries give "共有7条评论".
			adapter.updateList(commentBeans);

			tvCommentCount.setText(countStr.replace("{n}",
					String.valueOf(jArray.length())));

		} catch (JSONException e) {
			// A missing key or malformed body throws before updateList, so the list on screen is
			// left unchanged.
			e.printStackTrace();
		}
	}

	private void parseSendCommentRespJson(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The server's r_c text is toasted whatever the result code, so failure messages are
			// shown too.
			String rContent = jsonObject.getString("r_c");
			Toast.makeText(PartnersDynamicCommentActivity.this, rContent,
					Toast.LENGTH_SHORT).show();
			int rCode = jsonObject.getInt("r_e");
			// Only 200000 counts as success; the list is then fetched again through the same
			// handler.
			if (rCode == 200000) {
				// 发送评论成功,重新获取评论数据.
				HttpHelpers.getDynamicCommentContentList(bean.getMessageId(),
						handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件.
	 */
	private void initViews() {
		imgHeaderPic = (RoundImageView) findViewById(R.id.img_header_pic_partners_dynamic_comment);
		tvUserName = (TextView) findViewById(R.id.tv_user_name_partners_dynamic_comment);
		tvTime = (TextView) findViewById(R.id.tv_time_partners_dynamic_comment);
		tvContent = (TextView) findViewById(R.id.tv_content_partners_dynamic_comment);
		imgPic = (ImageView) findViewById(R.id.img_pic_partners_dynamic_comment);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count_partners_dynamic_comment);
		etReply = (EditText) findViewById(R.id.et_reply_partners_dynamic_comment);
	}

	/**
	 * 初始化listView.
	 */
	private void initListView() {
		lvComment = (ListView) findViewById(R.id.lv_partners_dynamic_comment);
		adapter = new PartnersDynamicCommentAdapter(this, null);
		lvComment.setAdapter(adapter);
	}

	/**
	 * 设置页面数据.
	 */
	private void setViewData() {
		ImageLoaderUtils.getInstance().displayImageWithCache(
				bean.getHeadPic(), imgHeaderPic);
		tvUserName.setText(bean.getNickname());
		tvTime.setText(bean.getMessageTime());
		tvContent.setText(bean.getMessageContent());
		String smallPicUrl = bean.getSmallPic();
		// A null or empty small picture url hides the image view with GONE, so it takes no space.
		if (smallPicUrl == null || "".equals(smallPicUrl)) {
			imgPic.setVisibility(View.GONE);
		} else {
			imgPic.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().displayImageWithCache(
					bean.getSmallPic(), imgPic);
		}
		// Shows the post's own comment count until a fetched list overwrites it.
		tvCommentCount.setText(countStr.replace("{n}",
				String.valueOf(bean.getCommentNum())));
	}

	/**
	 * 页面监听事件.
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_send_comment_partners_dynamic_comment:
			// A uid of "0" opens the login dialog instead of sending.
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				String comm = etReply.getText().toString().trim();
				if ("".equals(comm)) {
					Toast.makeText(PartnersDynamicCommentActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// When a reply is armed the prefix goes in front of the typed text, e.g.
					// "@name：" plus "hi" sends "@name：hi"; the emptiness check above looks only at
					// the typed text, so a prefix alone is never sent.
					if (!"".equals(strReply)) {
						comm = strReply + etReply.getText().toString().trim();
					}
					HttpHelpers.sendDynamicComment(bean.getMessageId(), comm,
							8, handler);
					// Clearing both the box and strReply makes the next comment a plain one unless
					// another reply broadcast arrives.
					etReply.setText("");
					strReply = "";
				}
			}

			break;

		case R.id.tv_back_partners_dynamic_comment:
			finish();
			break;

		case R.id.img_header_pic_partners_dynamic_comment:
			// 如果是当前登录用户，则跳到我的房间
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				// When the signed-in uid matches the post's uid, MyRoomActivity opens; otherwise
				// MyHomePageActivity opens with the poster's uid.
				if (NiceUserInfo.getInstance().getUId().equals(bean.getUid())) {
					intent = new Intent(this, MyRoomActivity.class);
					startActivity(intent);
				} else {
					// 跳转到妞色房间
					intent = new Intent(this, MyHomePageActivity.class);
					intent.putExtra("uid", bean.getUid());
					startActivity(intent);
				}
			}
			break;
		case R.id.img_pic_partners_dynamic_comment:
			// 显示大图页面.
			intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("big_pic", bean.getBigPic());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a "comment_reply" broadcast into reply mode: focuses the input box, toggles the soft
	 * keyboard and stores "@" plus the "reply_name" extra and a full-width colon in strReply,
	 * which doClick prepends on the next send.
	 */
	class ReplyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "comment_reply":
				etReply.setFocusable(true);
				etReply.setFocusableInTouchMode(true);
				etReply.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				strReply = "@" + intent.getExtras().getString("reply_name")
						+ "：";
				break;

			default:
				break;
			}

		}

	}
}
