/*
 * Shows the result of a weight-loss PK between the signed-in user and an opponent. onCreate reads
 * the PK id and binds the views. Each onResume then asks the server for the result by user id and
 * PK id. parseResultInfo fills the user's column directly and stores the opponent's figures in a
 * PkResultInfoBean, which the handler draws once message 1 arrives. The final_result value picks
 * the banner text and any score animation, and value rounds the per-day rates to two decimals.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.PkResultInfoBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class LossWeightPKResultActivity extends BaseActivity {
	private final static String TAG = "LossWeightPKResultActivity";
	private int id;
	private TextView user_origin_weight;
	private TextView user_current_weight;
	private TextView user_lose_weight_days;
	private TextView user_lose_weight_eff;
	private TextView user_record_sport_days;
	private TextView user_deplete_heat;
	private TextView user_deplete_heat_eff;
	private TextView user_intake_heat;
	private TextView user_intake_heat_eff;
	private TextView user_food_weight;
	private TextView user_name;
	private TextView user_score;

	private TextView hipster_origin_weight;
	private TextView hipster_current_weight;
	private TextView hipster_lose_weight_days;
	private TextView hipster_lose_weight_eff;
	private TextView hipster_record_sport_days;
	private TextView hipster_deplete_heat;
	private TextView hipster_deplete_heat_eff;
	private TextView hipster_intake_heat;
	private TextView hipster_intake_heat_eff;
	private TextView hipster_food_weight;
	private TextView hipster_name;
	private TextView hipster_score;

	private TextView result_text;
	private LinearLayout info;
	private ImageView pk_win;
	private RoundImageView user_pic;
	private RoundImageView hipster_pic;
	private PkResultInfoBean bean;
	/**
	 * Set from final_result on each successful response and read only inside parseResultInfo.
	 */
	private int result;// 1标识用户赢了，0标识用户输了，其他表示平局
	private TextView anim_text;
	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_pk_result_layout);
		// The starting intent must carry an int extra "pk_id"; if the key is absent, getInt yields
		// 0 and that id is sent to the server.
		this.id = getIntent().getExtras().getInt("pk_id");
		init();

	}

	/**
	 * Every statistic view is looked up inside the info container, so info must be bound before
	 * them. The animation is loaded once here and reused for each win or draw.
	 */
	private void init() {
		user_name = (TextView) findViewById(R.id.uid_name);
		user_pic = (RoundImageView) findViewById(R.id.uid_header_pic);
		hipster_name = (TextView) findViewById(R.id.hipster_name);
		hipster_pic = (RoundImageView) findViewById(R.id.hipster_header_pic);
		pk_win = (ImageView) findViewById(R.id.pk_win);
		// Hidden until a win result makes it visible, so a loss or draw never shows it.
		pk_win.setVisibility(View.GONE);
		info = (LinearLayout) findViewById(R.id.info);

		user_origin_weight = (TextView) info
				.findViewById(R.id.user_origin_weight);
		user_current_weight = (TextView) info
				.findViewById(R.id.user_current_weight);
		user_lose_weight_days = (TextView) info
				.findViewById(R.id.user_lose_weight_days);
		user_lose_weight_eff = (TextView) info
				.findViewById(R.id.user_lose_weight_eff);
		user_record_sport_days = (TextView) info
				.findViewById(R.id.user_record_sport_days);
		user_deplete_heat = (TextView) info.findViewById(R.id.user_deplete_heat);
		user_deplete_heat_eff = (TextView) info
				.findViewById(R.id.user_deplete_heat_eff);
		user_intake_heat = (TextView) info.findViewById(R.id.user_intake_heat);
		user_intake_heat_eff = (TextView) info
				.findViewById(R.id.user_intake_heat_eff);
		user_food_weight = (TextView) info.findViewById(R.id.user_food_weight);
		user_score = (TextView) info.findViewById(R.id.uid_mark);

		hipster_origin_weight = (TextView) info
				.findViewById(R.id.hipster_origin_weight);
		hipster_current_weight = (TextView) info
				.findViewById(R.id.hipster_current_weight);
		hipster_lose_weight_days = (TextView) info
				.findViewById(R.id.hipster_lose_weight_days);
		hipster_lose_weight_eff = (TextView) info
				.findViewById(R.id.hipster_lose_weight_eff);
		hipster_record_sport_days = (TextView) info
				.findViewById(R.id.hipster_record_sport_days);
		hipster_deplete_heat = (TextView) info
				.findViewById(R.id.hipster_deplete_heat);
		hipster_deplete_heat_eff = (TextView) info
				.findViewById(R.id.hipster_deplete_heat_eff);
		hipster_intake_heat = (TextView) info
				.findViewById(R.id.hipster_intake_heat);
		hipster_intake_heat_eff = (TextView) info
				.findViewById(R.id.hipster_intake_heat_eff);
		hipster_food_weight = (TextView) info
				.findViewById(R.id.hipster_food_weight);
		hipster_score = (TextView) info.findViewById(R.id.hipster_mark);
		// 结果
		result_text = (TextView) info.findViewById(R.id.pk_result_text);
		anim_text = (TextView) info.findViewById(R.id.score_anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.pk_result_score);

	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate means the result is requested again whenever the
		// screen comes back to the foreground.
		getResultInfo(id);
		super.onResume();
	}

	private void getResultInfo(int pkId) {
		RequestParams params = new RequestParams();
		// The server gets both the current user's id and the PK id, and it answers from that
		// user's point of view.
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("pk_id", String.valueOf(pkId));
		String url = UrlHelper.getAbsoluteUrl("yes/getPKResult");

		LogUtil.e(TAG, params + "");
		LogUtil.e(TAG, url);

		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();
				LogUtil.e(TAG, TAG + "->onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The dialog is hidden here and again in onFinish, so it closes before parsing
				// starts.
				hideProgress();
				LogUtil.e(TAG, TAG + "->onSuccess:" + content);
				parseResultInfo(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// A failed request is only logged, so the views keep their layout defaults and no
				// message is shown.
				hideProgress();
				LogUtil.e(TAG, TAG + "->onFailure" + content);
			}

			@Override
			public void onFinish() {
				hideProgress();
				LogUtil.e(TAG, TAG + "->onFinish");
				super.onFinish();
			}
		});
	}

	/**
	 * A response is a JSON object whose r_e is 200000 on success; any other code means r_c holds a
	 * message string, which is shown in a toast.
	 */
	protected void parseResultInfo(String content) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int r_e = jsonObject.getInt("r_e");
			if (r_e != 200000) {
				Toast.makeText(this, jsonObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else if (r_e == 200000) {
				// If uidInfo or pkInfo is missing, the JSONException skips everything after it,
				// including the banner text.
				JSONObject r_c = jsonObject.getJSONObject("r_c");
				result = r_c.getInt("final_result");
				JSONObject uidInfo = r_c.getJSONObject("uidInfo");
				// parseUidInfo and parsePkInfo each catch their own JSONException, so a bad field
				// inside them leaves that side partly filled but the banner below is still set.
				parseUidInfo(uidInfo);
				JSONObject pkInfo = r_c.getJSONObject("pkInfo");
				parsePkInfo(pkInfo);
				// A result of 1 means a win and 0 a loss; any other value, for example 2, falls
				// through to the draw branch.
				if (result == 1) {
					result_text.setText("恭喜您，减肥PK获胜！");
					anim_text.setText("+100分");
					pk_win.setVisibility(View.VISIBLE);
					anim_text.setVisibility(View.VISIBLE);
					anim_text.startAnimation(anim);
					// The score label is hidden 2000 ms later, whatever the animation's own
					// length, so it flashes and then disappears.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							anim_text.setVisibility(View.INVISIBLE);
						}
					}, 2000);
				} else if (result == 0) {
					result_text.setText("很遗憾，您输了，快看PK规则！");
				} else {
					result_text.setText("平分秋色，继续努力！");
					anim_text.setText("+50分");
					anim_text.setVisibility(View.VISIBLE);
					anim_text.startAnimation(anim);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							anim_text.setVisibility(View.INVISIBLE);
						}
					}, 2000);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseUidInfo(JSONObject userInfo) {
		try {
			// Day and amount figures are shown as the server's raw strings with a unit appended,
			// while the three rates are read as doubles and rounded.
			user_origin_weight.setText(userInfo.getString("origin_weight")+"公斤");
			user_current_weight.setText(userInfo.getString("current_weight")+"公斤");
			user_lose_weight_days.setText(userInfo.getString("lose_weight_days")+"天");
			user_record_sport_days.setText(userInfo.getString("record_sport_days")+"天");
			user_deplete_heat.setText(userInfo.getString("deplete_heat")+"千卡");
			user_intake_heat.setText(userInfo.getString("intake_heat")+"千卡");
			user_food_weight.setText(userInfo.getString("food_weight")+"克");
			user_intake_heat_eff.setText(value(userInfo
					.getDouble("intake_heat_eff")) + "千卡/天");
			user_deplete_heat_eff.setText(value(userInfo
					.getDouble("deplete_heat_eff")) + "千卡/天");
			user_lose_weight_eff.setText(value(userInfo
					.getDouble("lose_weight_eff")) + "斤/天");
			user_name.setText(userInfo.getString("nickname"));
			user_score.setText(userInfo.getString("score"));
			ImageLoaderUtils.getInstance().displayImage(
					userInfo.getString("head_pic"), user_pic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parsePkInfo(JSONObject pkInfo) {
		try {
			// A new bean is built on every response, so an earlier result never leaks into the
			// opponent's column.
			bean = new PkResultInfoBean();
			bean.setCurrent_weight(pkInfo.getString("current_weight"));
			bean.setDeplete_heat(pkInfo.getString("deplete_heat"));
			bean.setDeplete_heat_eff(pkInfo.getDouble("deplete_heat_eff"));
			bean.setFood_weight(pkInfo.getString("food_weight"));
			bean.setHead_pic(pkInfo.getString("head_pic"));
			bean.setIntake_heat(pkInfo.getString("intake_heat"));
			bean.setIntake_heat_eff(pkInfo.getDouble("intake_heat_eff"));
			bean.setLose_weight_days(pkInfo.getString("lose_weight_days"));
			bean.setLose_weight_eff(pkInfo.getDouble("lose_weight_eff"));
			bean.setNickname(pkInfo.getString("nickname"));
			bean.setOrigin_weight(pkInfo.getString("origin_weight"));
			bean.setRecord_food_days(pkInfo.getString("record_food_days"));
			bean.setRecord_sport_days(pkInfo.getString("record_sport_days"));
			bean.setRecord_weight_days(pkInfo.getString("record_weight_days"));
			bean.setScore(pkInfo.getString("score"));
			// uid arrives as a string and must hold a decimal integer for parseInt to accept it.
			bean.setUid(Integer.parseInt(pkInfo.getString("uid")));
			// The handler draws the opponent's column later from its message queue, after this
			// parse has finished.
			handler.sendEmptyMessage(1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * new BigDecimal(double) keeps the exact binary value, so 0.456 becomes 0.46 but 2.675, stored
	 * just below 2.675, becomes 2.67. The result is turned back into a double, so 0.5 prints as
	 * "0.5", not "0.50".
	 */
	private double value(double num) {
		BigDecimal bb = new BigDecimal(num);
		bb = bb.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bb.doubleValue();
	}
	/**
	 * Both pk_btn and rl_pk_result_back just close the screen. how_to_pk opens the rules and also
	 * closes this screen, so going back from the rules skips this result.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.pk_btn:
			finish();
			break;
		case R.id.rl_pk_result_back:
			finish();
			break;
		case R.id.how_to_pk:
			startActivity(new Intent(this, HowToPlayPKActivity.class));
			finish();
			break;

		}
	}
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper and its
	 * messages can touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by parsePkInfo once bean is filled, is handled; other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				// bean is assigned before the message is sent, so it is non-null here.
				hipster_origin_weight.setText(bean.getOrigin_weight()+"公斤");
				// The opponent's rows use the same units as the user's column in parseUidInfo, so
				// the two columns line up.
				hipster_current_weight.setText(bean.getCurrent_weight()+"公斤");
				hipster_lose_weight_days.setText(bean.getLose_weight_days()+"天");
				hipster_record_sport_days.setText(bean.getRecord_sport_days()+"天");
				hipster_deplete_heat.setText(bean.getDeplete_heat()+"千卡");
				hipster_intake_heat.setText(bean.getIntake_heat()+"千卡");
				hipster_food_weight.setText(bean.getFood_weight()+"克");
				// The opponent's rates go through the same two-decimal rounding as the user's.
				hipster_intake_heat_eff
						.setText(value(bean
								.getIntake_heat_eff())
								+ "千卡/天");
				hipster_deplete_heat_eff
						.setText(value(bean
								.getDeplete_heat_eff())
								+ "千卡/天");
				hipster_lose_weight_eff
						.setText(value(bean
								.getLose_weight_eff())
								+ "斤/天");
				hipster_name.setText(bean.getNickname());
				hipster_score.setText(bean.getScore());
				// The avatar URL loads through the shared image loader into the opponent's round
				// image view.
				ImageLoaderUtils.getInstance().displayImage(
						bean.getHead_pic(), hipster_pic);
				break;
			}
			
		}
	};
}
