/*
 * Shows the comment list for one weight-loss knowledge item and lets the user post a new comment.
 * onCreate reads the item bean and an optional comment list from the intent extras. If the list is
 * absent, it requests the item details, and the handler passes the response to parseGetNewsJson.
 * That method refreshes the bean, the title and commentNum, then fills the adapter through
 * parseCommentList. A successful submit clears the input and requests the details again, and
 * leaving the screen returns commentNum as the result.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.elnora.nice.R;
import net.elnora.nice.adapters.PartnersDynamicCommentAdapter;
import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.PartnersDynamicCommentBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LossWeightKnowledgeCommentActivity extends BaseActivity {
	/** 日志 **/
	private static final String LOG_TAG = "LossWeightKnowledgeCommentActivity";
	private TextView tvTitle;
	private EditText etReply;
	private ListView lvCommentList;
	/** 减肥知识bean **/
	private LossWeightKnowledgeBean bean;
	private PartnersDynamicCommentAdapter adapter;
	private Handler handler;
	private RequestHandle submitHandle;
	/** 评论条数 **/
	private int commentNum = -1;
	private ArrayList<PartnersDynamicCommentBean> beans;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loss_weight_knowledge_comment_activity_layout);
		// getExtras() is used without a null check. The bean must be present because its id and
		// title are read below, while the comment list may be missing.
		bean = (LossWeightKnowledgeBean) getIntent().getExtras().get(
				LossWeightKnowledgeBean.class.getSimpleName());
		beans = (ArrayList<PartnersDynamicCommentBean>) getIntent().getExtras().getSerializable(
				PartnersDynamicCommentBean.class.getSimpleName());
		initViews();
		adapter = new PartnersDynamicCommentAdapter(this, null);
		lvCommentList.setAdapter(adapter);
		// A what of 0 carries a raw details JSON string, ON_FAILURE shows a network toast, and any
		// other code is ignored. The handler is created after the adapter because the parse
		// methods write to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					parseGetNewsJson((String) msg.obj);
					break;
				case HttpHelpers.ON_FAILURE:
					Toast.makeText(LossWeightKnowledgeCommentActivity.this, "网络不给力...", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		// When comments were passed in, no details request is made here, so the title comes only
		// from the passed bean.
		if (beans!=null) {
			LogUtil.i(LOG_TAG, beans.size()+"");
			adapter.updateList(beans);
		}else {
			// 没有传入的beans时从网络获取
			HttpHelpers.getLossWeightKnowledgeDetails(bean.getNewsId(), handler);
			LogUtil.i(LOG_TAG, "beans==null");
		}
		LogUtil.i(LOG_TAG, "title:"+bean.getTitle());
		setViewData();
	}

	public void parseGetNewsJson(String jsonStr) {
		LogUtil.i(LOG_TAG, "parseGetNewsJson:" + jsonStr);
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int r_e = jObject.getInt("r_e");
			// 200000 is the success code. For any other code, r_c is read as a message string and
			// shown.
			if (r_e != 200000) {
				Toast.makeText(this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			} else {
				JSONObject rContent = jObject.getJSONObject("r_c");
				if (rContent != null) {
					LogUtil.i(LOG_TAG, "rContent:" + rContent);
					bean.setCommentNum(rContent.getString("comment_num"));
					bean.setDiggNum(rContent.getString("digg_num"));
					bean.setNewsId(rContent.getString("news_id"));
					bean.setTitle(rContent.getString("title"));
					bean.setViewNum(rContent.getString("view_num"));
					bean.setTime(rContent.getString("time"));
					bean.setDiggStatus(rContent.getInt("digg_status"));
					setViewData();
					// parseInt throws NumberFormatException on a non-numeric count, and the
					// JSONException catch below does not handle that.
					commentNum = Integer.parseInt(rContent.getString("comment_num"));
					if (rContent.has("comment")) {
						// Passes the whole response string, so parseCommentList parses it a second
						// time to reach the comment array.
						parseCommentList(jsonStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseCommentList(String jsonStr) {
		LogUtil.i(LOG_TAG, "parseCommentList");
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			JSONObject rContent = jObject.getJSONObject("r_c");
			JSONArray jArray = rContent.getJSONArray("comment");
			// An empty array returns before updateList, so the rows already shown stay in place.
			if (jArray == null || jArray.length() == 0) {
				return;
			}
			LogUtil.i(LOG_TAG, "length:" + jArray.length());
			ArrayList<PartnersDynamicCommentBean> commentBeans = new ArrayList<PartnersDynamicCommentBean>();
			for (int i = 0; i < jArray.length(); i++) {
				jObject = jArray.getJSONObject(i);
				// This local bean shadows the field of the same name. Only the comment is filled
				// here, and the knowledge item is untouched.
				PartnersDynamicCommentBean bean = new PartnersDynamicCommentBean();
				bean.setComment_id(jObject.getString("comment_id"));
				bean.setContent(jObject.getString("content"));
				bean.setHeadPicUrl(jObject.getString("head_pic"));
				bean.setNickname(jObject.getString("nickname"));
				bean.setTime(jObject.getString("time"));
				bean.setUser_id(jObject.getString("user_id"));
				commentBeans.add(bean);
			}
			if (commentBeans != null) {
				adapter.updateList(commentBeans);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etReply = (EditText) findViewById(R.id.et_reply_partners_dynamic_comment);
		lvCommentList = (ListView) findViewById(R.id.lv_partners_dynamic_comment);
	}

	private void setViewData() {
		tvTitle.setText(bean.getTitle());
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_loss_weight_knowledge_comment:
			Intent intent = new Intent();
			// The count is stored under the details activity's simple class name, the same key
			// onBackPressed uses.
			intent.putExtra(LossWeightKnowledgeDetailsActivity.class.getSimpleName(), commentNum);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_send_comment_partners_dynamic_comment:
			submitComment();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// setResult runs before super.onBackPressed finishes the activity, so the count reaches
		// the caller.
		intent.putExtra(LossWeightKnowledgeDetailsActivity.class.getSimpleName(), commentNum);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private void submitComment() {
		String comment = etReply.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// A new send is refused while the previous request handle exists and has not finished,
			// which blocks duplicate posts from repeated taps.
			if (submitHandle != null && !submitHandle.isFinished()) {
				Toast.makeText(this, "正在提交，请稍候...", Toast.LENGTH_SHORT).show();
			} else {
				submit(comment);
			}
		}
	}

	private void submit(String content) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("item_id", bean.getNewsId());
		params.put("type", "1");
		params.put("content", content);
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper.getAbsoluteUrl("yes/addComment");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		// The returned handle is kept for the in-progress check in submitComment, and the success
		// body goes to parseSubmitJson.
		submitHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "content:" + content);
				parseSubmitJson(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(LossWeightKnowledgeCommentActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void parseSubmitJson(String content) {
		try {
			JSONObject jObject = new JSONObject(content);
			int r_e = jObject.getInt("r_e");
			// On success, the input is cleared and the details are fetched again. That response
			// comes back through handler case 0, which updates commentNum and the list.
			if (r_e == 200000) {
				etReply.setText("");
				HttpHelpers.getLossWeightKnowledgeDetails(bean.getNewsId(), handler);
			}
			// The r_c text is shown for both success and error codes.
			Toast.makeText(this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
