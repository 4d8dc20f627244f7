/*
 * Shows the logged-in user's points and K coins and submits exchanges from points to coins. Three
 * layouts (loading, failed, content) are switched so that exactly one is visible. The profile
 * fetch retries itself on network failure, up to three attempts, and the refresh button starts a
 * new round. A successful exchange clears the input and fetches the profile again. The parsed
 * profile is stored in the NiceUserInfo singleton before the two balance labels are filled.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyKbExchangeActivity extends BaseActivity {

	private static final String LOG_TAG = "MyKbActivity";

	private EditText etExchangeKb;

	private TextView tvMyScore;

	private TextView tvMyKb;

	/**
	 * A pending exchange blocks a second submit until it finishes.
	 */
	private RequestHandle exChangeHandle;

	private RequestHandle getUserInfoHandle;

	private View include_loading;
	private View include_loading_failed;
	private RelativeLayout rl_mid_my_kb;

	/**
	 * Counts failed profile attempts. It is checked against a limit of 3 in getUserInfo and
	 * reset when the refresh button is pressed.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_kb_activity_layout);

		etExchangeKb = (EditText) findViewById(R.id.et_exchange_kb);
		tvMyScore = (TextView) findViewById(R.id.tv_my_score);
		tvMyKb = (TextView) findViewById(R.id.tv_my_kb);
		
		rl_mid_my_kb = (RelativeLayout) findViewById(R.id.rl_mid_my_kb);
		include_loading = findViewById(R.id.include_loading);
		include_loading_failed = findViewById(R.id.include_loading_failed);

		// Balances are loaded here, again after each successful exchange, and when the refresh
		// button is pressed.
		getUserInfo();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.bn_refresh: //重新请求网络数据
			// Resetting the counter gives the refresh button a new round of three attempts.
			count = 0;
			getUserInfo();
			break;
		case R.id.tv_back_my_kb:
			finish();
			break;
		case R.id.btn_exchange_kb:
			String num = etExchangeKb.getText().toString().trim();
			// Only empty input is rejected here. Any other trimmed text is sent as the coin amount
			// without a numeric check.
			if (TextUtils.isEmpty(num)) {
				Toast.makeText(this, "输入不能为空...", Toast.LENGTH_SHORT).show();
			} else {
				submitExchange(num);
			}

			break;
		case R.id.tv_my_kb_how_to_pay:
			startActivity(new Intent(this, HowToPlayKBActivity.class));
			break;

		default:
			break;
		}
	}

	private void onLoading() {
		rl_mid_my_kb.setVisibility(View.GONE);
		include_loading.setVisibility(View.VISIBLE);
		include_loading_failed.setVisibility(View.GONE);
	}
	
	private void loadingFailed() {
		rl_mid_my_kb.setVisibility(View.GONE);
		include_loading.setVisibility(View.GONE);
		include_loading_failed.setVisibility(View.VISIBLE);
	}
	
	private void onResponseSuccess() {
		rl_mid_my_kb.setVisibility(View.VISIBLE);
		include_loading.setVisibility(View.GONE);
		include_loading_failed.setVisibility(View.GONE);
	}

	/**
	 * 提交积分兑换K币数
	 * 
	 * @param num
	 */
	private void submitExchange(String num) {
		// 判断是否正在提交
		if (exChangeHandle != null && !exChangeHandle.isFinished()) {
			Toast.makeText(this, "正在提交,请稍后...", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("uid", NiceUserInfo.getInstance().getUId());
			params.put("coin", num);
			params.put("sign", MD5Utils.getSign());
			String url = UrlHelper.getAbsoluteUrl("yes/exchangeK");
			exChangeHandle = AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							showProgress();
							super.onStart();
						}

						@Override
						public void onFinish() {
							// The progress is hidden in onFinish, so it closes after both success
							// and failure.
							hideProgress();
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							LogUtil.i(LOG_TAG, "submitExchange->onSuccess:content" + content);
							parseExchangeJson(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							Toast.makeText(MyKbExchangeActivity.this, "网络不给力哦...", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * 解析积分兑换K币返回来的Json
	 * @param jsonStr
	 */
	private void parseExchangeJson(String jsonStr) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			String rContent = jObject.getString("r_c");
			// Here success is the integer 200000. The server's r_c message is shown whatever the
			// outcome.
			if (rCode == 200000) {
				etExchangeKb.setText("");
				getUserInfo();//重新刷新用户信息...
			}
			Toast.makeText(this, rContent, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取个人资料信息
	 */
	private void getUserInfo() {
		// Retry limit. Failed attempts are counted in onFailure, so the third failure shows the
		// failed layout.
		if (count >= 3) {
			loadingFailed();
		} else {
			// 若已发送请求并没有执行完成，则取消
			if (getUserInfoHandle != null && !getUserInfoHandle.isFinished()) {
				getUserInfoHandle.cancel(true);
			}
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			String url = UrlHelper.getAbsoluteUrl("NewsApp/getSpaceInfo");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			getUserInfoHandle = AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// Every attempt, retries included, hides the content and shows the
							// loading layout.
							onLoading();
							super.onStart();
							LogUtil.i(LOG_TAG, "getUserInfo->onStart");
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:" + content);
							// The content layout is shown on any HTTP success, even when r_e is
							// not "200000". In that case the labels keep their previous text.
							onResponseSuccess();
							parseUserJson(content);
						}

						@Override
						public void onFailure(int statusCode,
								Throwable error, String content) {
							LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:" + error.getMessage());
							// Example: the first failure makes count 1 and retries, the second
							// makes it 2 and retries, and the third makes it 3, so the next call
							// shows the failed layout.
							count++;
							getUserInfo();
						}

						@Override
						public void onFinish() {
							LogUtil.i(LOG_TAG, "getUserInfo->onFinish");
							super.onFinish();
						}

					});
		}
	}

	/**
	 * 解析返回来的个人信息数据
	 * 
	 * @param content
	 */
	private void parseUserJson(String content) {
		LogUtil.i(LOG_TAG, "parseUserJson");
		try {
			JSONObject jObject = new JSONObject(content);
			String rCode = jObject.getString("r_e");
			LogUtil.i(LOG_TAG, "rCode:" + rCode);
			if ("200000".equals(rCode)) {
				// Values go into the shared singleton, so other screens that read NiceUserInfo see
				// the refreshed balances too.
				NiceUserInfo userInfo = NiceUserInfo.getInstance();
				JSONObject rContent = jObject.getJSONObject("r_c");
				userInfo.setTaskNum(rContent.getInt("task_num"));
				userInfo.setCoin(rContent.getString("coin"));
				userInfo.setHead_pic(rContent.getString("head_pic"));
				userInfo.setDeclaration(rContent.getString("declaration"));
				userInfo.setGender(rContent.getString("gender"));
				userInfo.setHeight(rContent.getString("height"));
				userInfo.setWeight(rContent.getString("weight"));
				userInfo.setBirthday(rContent.getString("birthday"));
				userInfo.setTelephone(rContent.getString("telephone"));
				userInfo.setIntegral(rContent.getString("integral"));
				userInfo.setMoodNum(rContent.getString("mood_num"));
				userInfo.setRealtionNum(rContent.getString("realtion_num"));
				userInfo.setFansNum(rContent.getString("fans_num"));
				setViewsData(userInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param userInfo
	 */
	private void setViewsData(NiceUserInfo userInfo) {
		// The {num} placeholder is replaced by the stored string. For example, an integral of
		// "120" gives "我的积分：120分".
		tvMyScore.setText("我的积分：{num}分".replace("{num}", userInfo.getIntegral()));
		tvMyKb.setText("我的K币：{num}个".replace("{num}", userInfo.getCoin()));
		LogUtil.d(LOG_TAG, "我的积分:" + userInfo.getIntegral());
		LogUtil.d(LOG_TAG, "我的K币:" + userInfo.getCoin());
	}
}
