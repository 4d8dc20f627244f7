/*
 * Shows one question from the all-questions list with its answer and comments, and lets the user
 * post a comment. onCreate reads the QuestionBean from the intent, binds the views, then requests
 * the detail. parseJson fills the question and answer views, and parseComment feeds the comment
 * list adapter. A comment is posted through HttpHelpers with the handler; a what-0 reply is
 * parsed, and on code 200000 the detail is requested again. The shared rHandle lets only one
 * detail request run at a time.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.AnswerAdapter;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.bean.QuestionDetailBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 全部提问页的详情页
 *	
 */
public class AllQuestionDetailsActivity extends BaseActivity {
	/**
	 * 用户照片
	 **/
	private RoundImageView imgUserHeaderPic;
	/**
	 * 用户昵称
	 **/
	private TextView tvUserName;
	/**
	 * 用户时间
	 **/
	private TextView tvUserTime;
	/**
	 * 用户内容
	 **/
	private TextView tvUserContent;
	/**
	 * 答者时间
	 **/
	private TextView tvAnswerTime;
	/**
	 * 答者回复内容
	 **/
	private TextView tvAnswerContent;
	/**
	 * 点赞数
	 **/
	private TextView tvAnswerDiggNum;
	/**
	 * 答案布局
	 **/
	private RelativeLayout rl_answer;
	/**
	 * 回复列表
	 **/
	private ListView list;
	/**
	 * 回复文本输入框
	 **/
	private EditText etReply;
	/**
	 * 回复列表适配器
	 **/
	private AnswerAdapter adapter;
	/**
	 * 传过来的问题Bean
	 **/
	private QuestionBean bean;
	
	private static final String LOG_TAG = "AllQuestionDetailsActivity";
	
	/**
	 * 异步请求句柄
	 */
	private RequestHandle rHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_question_details_layout);
		// The extra under "AllQuestionFragment" must be present; bean has to be set before
		// initViews, which reads its status.
		bean = (QuestionBean) getIntent().getExtras().get(
				"AllQuestionFragment");
		// Views are bound before the request starts so that parseJson has targets when the
		// response arrives.
		initViews();
		getQuestionDetail();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		imgUserHeaderPic = (RoundImageView) findViewById(R.id.img_header_pic_thin_question_details);
		tvUserName = (TextView) findViewById(R.id.tv_user_name_thin_question_details);
		tvUserTime = (TextView) findViewById(R.id.tv_time_thin_question_details);
		tvUserContent = (TextView) findViewById(R.id.tv_question_content_thin_question_details);
		list = (ListView) findViewById(R.id.tv_question_list);
		etReply = (EditText) findViewById(R.id.et_reply_partners_dynamic_comment);
		rl_answer = (RelativeLayout) findViewById(R.id.loss_answer_layout);
		// An unanswered question hides the answer block, yet its child views are still looked up
		// here and later written by parseJson.
		if ("未回答".equals(bean.getStatus())) {
			rl_answer.setVisibility(View.GONE);
		}
		tvAnswerTime = (TextView) rl_answer
				.findViewById(R.id.tv_time_professor_answer_thin_question_details);
		tvAnswerContent = (TextView) rl_answer
				.findViewById(R.id.tv_content_professor_answer_thin_question_details);
		tvAnswerDiggNum = (TextView) rl_answer
				.findViewById(R.id.tv_praise_thin_question_details);

		// The adapter starts with a null list; parseComment later replaces its contents through
		// updateList.
		adapter = new AnswerAdapter(this, null);
		list.setAdapter(adapter);
	}

	/**
	 * Handler对象
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 expects msg.obj to be the JSON string returned by the comment post.
			case 0:
				parseSendCommentRespJson((String) msg.obj);
				break;
			
			case HttpHelpers.ON_FAILURE:
				Toast.makeText(AllQuestionDetailsActivity.this, "网络不给力哦...",
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}

	};

	/**
	 * 解析发送评论后的返回数据
	 * 
	 * @param jsonStr
	 */
	private void parseSendCommentRespJson(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// r_c is read before r_e is checked, so the server's message is toasted for success
			// and failure alike. A missing key throws, and nothing is shown.
			String rContent = jsonObject.getString("r_c");
			Toast.makeText(this, rContent, Toast.LENGTH_SHORT).show();
			// 200000 is the success code, the same one parseJson checks.
			if (jsonObject.getInt("r_e") == 200000) {
				// 评论成功后，重新请求数据
				getQuestionDetail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取问题的详细信息
	 */
	private void getQuestionDetail() {
		// A call made while an earlier detail request is unfinished is dropped with a toast,
		// including a refresh triggered by a comment reply.
		if (rHandle != null && !rHandle.isFinished()) {
			Toast.makeText(this, "正在获取，请稍后...", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("question_id", bean.getQuestion_id());
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		String url = UrlHelper.getAbsoluteUrl("newsApp/getQuestionDetail");
		LogUtil.i(LOG_TAG,"params:"+params);
		LogUtil.i(LOG_TAG,"url:"+url);
		// The handle is kept for the in-progress check at the top of this method.
		rHandle = AsyncHttpRequestUtil.get(url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LogUtil.i(LOG_TAG,"getQuestionDetail onStart");
						// showProgress here pairs with hideProgress in onFinish, which the library
						// calls after both success and failure.
						showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG,"getQuestionDetail onStart");
						parseJson(content);
					}

					// A failed request tells the user; the old content stays.
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						Toast.makeText(AllQuestionDetailsActivity.this, "网络不给力哦...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						hideProgress();
						super.onFinish();
					}

				});
	}

	/**
	 * 解析问题的详细信息
	 * @param jsonStr
	 */
	private void parseJson(String jsonStr) {
		LogUtil.i(LOG_TAG,"parseJson jsonStr:"+jsonStr);
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			// Any other r_e leaves the views unchanged. A missing field inside r_c throws at that
			// point, so the setText calls made before it remain.
			if (jObject.getInt("r_e") == 200000) {
				JSONObject j = jObject.getJSONObject("r_c");
				tvAnswerContent.setText(j.getString("answer"));
				tvAnswerTime.setText(j.getString("answer_time"));
				// The digg count is padded with two spaces, e.g. 5 shows as "  5".
				tvAnswerDiggNum.setText("  " + j.getString("digg_num"));
				ImageLoaderUtils
						.getInstance()
						.displayUserHeadPicWithOutCache(
								j.getString("head_pic"), imgUserHeaderPic);
				tvUserName.setText(j.getString("nickname"));
				tvUserTime.setText(j.getString("ask_time"));
				tvUserContent.setText(j.getString("question"));
				JSONArray comment = j.getJSONArray("comment");
				// An empty comment array skips parseComment, so the adapter keeps the list it
				// showed before.
				if (comment != null && comment.length() != 0) {
					parseComment(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析评论
	 * 
	 * @param jArray
	 */
	private void parseComment(JSONArray jArray) {
		try {
			// The whole list is built before updateList, so a malformed item throws before the
			// adapter changes and the old list stays.
			List<QuestionDetailBean> commentBeans = new ArrayList<QuestionDetailBean>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				QuestionDetailBean bean = new QuestionDetailBean();
				bean.setComment_id(jObject.getString("comment_id"));
				bean.setContent(jObject.getString("content"));
				bean.setHeadPicUrl(jObject.getString("head_pic"));
				bean.setItem_id(jObject.getString("item_id"));
				bean.setNiceName(jObject.getString("nickname"));
				bean.setTime(jObject.getString("time"));
				bean.setUser_id(jObject.getString("user_id"));
				// A digg_status of 1 sets digg true; any other number, such as 0 or 2, sets it
				// false.
				bean.setDigg(jObject.getInt("digg_status") == 1);
				bean.setDiggNum(jObject.getInt("digg_num"));
				commentBeans.add(bean);
			}
			adapter.updateList(commentBeans);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面中所有控件的点击处理
	 * 
	 * @param v
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.tv_back_make_thin_questions:
			finish();
			break;
		// 我来提问
		case R.id.question_propose:
			// A uid of "0" counts as not logged in and opens the login dialog instead of the
			// question screen.
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
				return;
			}
			startActivity(new Intent(this, MakeQuestionsActivity.class));
			break;
		// 跳转提问用户的主页
		case R.id.img_header_pic_thin_question_details:
			// Tapping the asker's avatar opens MyRoomActivity when the asker is the current user;
			// otherwise it opens their home page with their uid as an extra.
			if (NiceUserInfo.getInstance().getUId().equals(bean.getUserId())) {
				startActivity(new Intent(this, MyRoomActivity.class));
			} else {
				Intent intent = new Intent(this, MyHomePageActivity.class);
				intent.putExtra("uid", bean.getUserId());
				startActivity(intent);
			}
			break;
		case R.id.btn_send_comment_partners_dynamic_comment:
			// 发表评论
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
				return;
			}
			// The text is trimmed, so input made only of whitespace is rejected as empty.
			String comm = etReply.getText().toString().trim();
			if ("".equals(comm)) {
				Toast.makeText(this, "请输入回答内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The reply comes back later through handler as a what-0 message, after which the
			// detail is reloaded on success.
			HttpHelpers.sendDynamicComment(bean.getQuestion_id(), comm,
					10, handler);
			// The input is cleared and the keyboard hidden as soon as the request is handed off,
			// without waiting for the server reply.
			etReply.setText("");
			hideKeyBoard();
			break;

		default:
			break;
		}
	}
}
