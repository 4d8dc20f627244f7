/*
 * Runs the weight-loss PK screen, where the logged-in user compares their stats against an
 * opponent picked from a list and then starts a PK. Each onResume calls getPKBasicInfo, which
 * sends an async GET with uid and sign. parseBasicInfo reads the result code r_e, fills the seven
 * stat views from r_c, and passes hipstersInfo to parseHipsterArray, which builds beans for the
 * list adapter. Tapping a row stores the chosen bean and copies its picture, name and status text
 * into the header. onClick then checks the shared fields r_e, status and bean before opening the
 * result screen with the bean's pk_id.
 */
package net.elnora.nice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.HipsterAdapter;
import net.elnora.nice.bean.HipsterInfoBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瘦身PK页
 *
 */
public class LossWeightPkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "LossWeightPKActivity";
	// 资源定义
	private Context tContext;

	private LinearLayout pk_value;
	private TextView origin_weight, current_weight, lose_weight_days, record_sport_days, deplete_heat, intake_heat,
			food_weight;

	private ListView hipster_list;
	private TextView user_name;
	private TextView hipster_name;
	private RoundImageView user_pic;
	private RoundImageView hipster_pic;
	private HipsterAdapter adapter;
	private Button pk_btn;//pk按钮
	private List<HipsterInfoBean> hipsterList;
	/**
	 * Holds the opponent tapped in onItemClick and is null before any tap; onClick reads its pk_id
	 * and PK flag.
	 */
	private HipsterInfoBean bean;
	

	/**
	 * Holds the last r_c object received with code 200000, so onResume can repaint the stats
	 * before the new response arrives; a 700000 response does not update it.
	 */
	private JSONObject r_c;

	/**
	 * Holds the last result code from parseBasicInfo. It is 0 until a response is parsed, and
	 * 700000 blocks the PK button.
	 */
	private int r_e;

	/**
	 * Holds the trimmed text of the tapped row's pk_status view, and the PK button refuses when it
	 * equals "true". It is null until a row is tapped.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_pk_layout);
		tContext = this;
		init();
	}

	// 加载页面布局
	private void init() {
		user_name = (TextView) findViewById(R.id.uid_name);
		user_pic = (RoundImageView) findViewById(R.id.uid_header_pic);

		hipster_name = (TextView) findViewById(R.id.hipster_name);
		hipster_pic = (RoundImageView) findViewById(R.id.hipster_header_pic);
		
		pk_btn = (Button)findViewById(R.id.pk_btn);
		pk_btn.setOnClickListener(this);

		pk_value = (LinearLayout) findViewById(R.id.pk_about_value);
		origin_weight = (TextView) pk_value.findViewById(R.id.origin_weight);
		current_weight = (TextView) pk_value.findViewById(R.id.current_weight);
		lose_weight_days = (TextView) pk_value.findViewById(R.id.lose_weight_days);
		record_sport_days = (TextView) pk_value.findViewById(R.id.record_sport_days);
		deplete_heat = (TextView) pk_value.findViewById(R.id.deplete_heat);
		intake_heat = (TextView) pk_value.findViewById(R.id.intake_heat);
		food_weight = (TextView) pk_value.findViewById(R.id.food_weight);

		hipster_list = (ListView) findViewById(R.id.hipster_candidacy);

		NiceUserInfo userInfo = NiceUserInfo.getInstance();
		user_name.setText(userInfo.getName());
		ImageLoaderUtils.getInstance().displayUserHeadPic(userInfo.getHead_pic(), user_pic);

		// Reuses an existing adapter so the list keeps its HipsterAdapter instance if init runs
		// again.
		if (adapter == null) {
			adapter = new HipsterAdapter(tContext);
		}
		hipster_list.setAdapter(adapter);
		hipster_list.setOnItemClickListener(this);
	}

	/*
	 * 返回、PK及刷新按钮的点击处理
	 */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_pk_back:
			finish();
			break;
		case R.id.pk_btn://pk按钮，进入pk结果页面
			// An empty header name means no opponent is picked. onItemClick fills the name and
			// sets bean at the same time, so the later branches that read bean only run after a
			// pick.
			if ("".equals(hipster_name.getText().toString())) {
				Toast.makeText(tContext, "请选择PK对手", Toast.LENGTH_SHORT).show();
			}else if(r_e ==700000){
				Toast.makeText(tContext, "亲,一天只能PK十次哦！", Toast.LENGTH_SHORT).show();
			}else if("true".equals(status)){
				Toast.makeText(tContext, "您今天已和该用户pk过，改天再来挑战吧!", Toast.LENGTH_SHORT).show();
			}else if(bean.getPK_status()){
				Toast.makeText(tContext, "您今天已和该用户pk过，改天再来挑战吧!", Toast.LENGTH_SHORT).show();
			}else{
				// After the result screen is launched, the header is reset to the placeholder
				// picture and an empty name. The user must then pick again, because the first
				// branch blocks the button while the name is empty.
				Intent intent = new Intent(tContext, LossWeightPKResultActivity.class);
				intent.putExtra("pk_id", bean.getPK_id());
				startActivity(intent);
				hipster_pic.setImageDrawable(getResources().getDrawable(R.drawable.testtool_title_header));
				hipster_name.setText("");
			}
			break;
		case R.id.bn_refresh:
			getPKBasicInfo();
			break;
		}
	}

	/* 刷新PK少侠入口数据 */
	@Override
	public void onResume() {
		// The request is async, so the lines below paint the previous r_c right away. Fresh values
		// overwrite them later in parseBasicInfo.
		getPKBasicInfo();
		if (r_c != null) {
			try {
				origin_weight.setText(r_c.getString("origin_weight") + "公斤");
				current_weight.setText(r_c.getString("current_weight") + "公斤");
				lose_weight_days.setText(r_c.getString("lose_weight_days") + "天");
				record_sport_days.setText(r_c.getString("record_sport_days") + "天");
				deplete_heat.setText(r_c.getString("deplete_heat") + "千卡/天");
				intake_heat.setText(r_c.getString("intake_heat") + "千卡/天");
				food_weight.setText(r_c.getString("food_weight") + "克");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	/**
	 * 获取pk少侠入口的相关基本信息
	 */
	private RequestHandle getPKBasicInfoHandle;

	private void getPKBasicInfo() {
		// Cancels a request still in flight so a resume or refresh tap cannot let an older
		// response overwrite a newer one.
		if (getPKBasicInfoHandle != null && !getPKBasicInfoHandle.isFinished()) {
			getPKBasicInfoHandle.cancel(true);
		}
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper.getAbsoluteUrl("yes/getBasicInfo");
		LogUtil.i(TAG, params.toString());
		LogUtil.i(TAG, url);
		getPKBasicInfoHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// showProgress runs once, but hideProgress is called in onSuccess or onFailure and
				// again in onFinish, so it must tolerate repeated calls.
				showProgress();
				LogUtil.i(TAG, "getPKBasicInfo->OnStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				hideProgress();
				LogUtil.i(TAG, "getPKBasicInfo->onSuccess:" + content);
				parseBasicInfo(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {

				hideProgress();
				// A failed request is only logged, so the stat views keep whatever values were
				// shown before.
				LogUtil.i(TAG, "getPKBasicInfo->onFailure" + content);
			}

			@Override
			public void onFinish() {
				hideProgress();
				LogUtil.i(TAG, "getPKBasicInfo->onFinish");
				super.onFinish();
			}
		});
	}

	/**
	 * 解析相关信息
	 */
	private void parseBasicInfo(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			// isFailure is true only when r_e is neither 200000 nor 700000. For example, 500000
			// gives true && true, so r_c is toasted as a message string; 700000 gives true &&
			// false, so the data branch runs.
			r_e = obj.getInt("r_e");// status
			boolean isFailure = r_e != 200000;
			isFailure = isFailure & (r_e != 700000);
			if (isFailure) {
				Toast.makeText(tContext, obj.getString("r_c"), Toast.LENGTH_SHORT).show();
			} else {
				if (r_e == 200000) {
					// Stored in the field, unlike the 700000 branch, so that onResume can repaint
					// from it later.
					r_c = obj.getJSONObject("r_c");
					origin_weight.setText(r_c.getString("origin_weight") + "公斤");
					current_weight.setText(r_c.getString("current_weight") + "公斤");
					lose_weight_days.setText(r_c.getString("lose_weight_days") + "天");
					record_sport_days.setText(r_c.getString("record_sport_days") + "天");
					deplete_heat.setText(r_c.getString("deplete_heat") + "千卡/天");
					intake_heat.setText(r_c.getString("intake_heat") + "千卡/天");
					food_weight.setText(r_c.getString("food_weight") + "克");
					JSONArray hipster = r_c.getJSONArray("hipstersInfo");
					parseHipsterArray(hipster);
				}
				if (r_e == 700000) {// 今日PK次数已用完
					// This is the daily-limit response, and it still carries the same stats and
					// opponent list. It is read into a local, so r_c keeps the last 200000 data.
					JSONObject object = obj.getJSONObject("r_c");
					origin_weight.setText(object.getString("origin_weight") + "公斤");
					current_weight.setText(object.getString("current_weight") + "公斤");
					lose_weight_days.setText(object.getString("lose_weight_days") + "天");
					record_sport_days.setText(object.getString("record_sport_days") + "天");
					deplete_heat.setText(object.getString("deplete_heat") + "千卡/天");
					intake_heat.setText(object.getString("intake_heat") + "千卡/天");
					food_weight.setText(object.getString("food_weight") + "克");
					JSONArray hipster = object.getJSONArray("hipstersInfo");
					parseHipsterArray(hipster);

				}
			}
		} catch (JSONException e) {
			// Any missing key stops parsing at that point, and views set before the failing key
			// keep their new text.
			LogUtil.e(TAG, "parseBaiceInfo->JSONException:" + e.getMessage());
		}
	}

	/**
	 * 解析PK对手列表
	 */
	private void parseHipsterArray(JSONArray jsArray) {

		try {
			// A fresh list is built on each call, and each element gets its own local bean.
			hipsterList = new ArrayList<HipsterInfoBean>();
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject object = jsArray.getJSONObject(i);
				// A bean of its own: the field bean stays the opponent the user picked.
				HipsterInfoBean bean = new HipsterInfoBean();
				// pk_id and count arrive as strings and are parsed with Integer.parseInt. A
				// non-numeric value throws NumberFormatException, which the JSONException catch
				// below does not handle.
				bean.setPK_id(Integer.parseInt(object.getString("pk_id")));
				bean.setCount(Integer.parseInt(object.getString("count")));
				bean.setMemlevel(object.getString("memlevel"));
				bean.setNickname(object.getString("nickname"));
				String head_pic = object.getString("head_pic");
				// Inserts the pk_id before the file name. For example, with pk_id 42,
				// "p/q//ori.jpg" becomes "p/q/42/ori.jpg"; a URL without "//ori.jpg" is left
				// unchanged.
				head_pic = head_pic.replace("//ori.jpg", "/" + object.getString("pk_id") + "/ori.jpg");
				bean.setHead_pic(head_pic);
				LogUtil.i(TAG, "head_pic:" + head_pic);// 头像的url
				// A pk_status of 1 marks the opponent as already challenged today, and any other
				// integer means not yet.
				bean.setPK_status(object.getInt("pk_status") == 1);
				hipsterList.add(bean);
			}
			// An empty hipstersInfo array skips addList, so the adapter is left as it was.
			if (hipsterList != null && !hipsterList.isEmpty()) {
				adapter.addList(hipsterList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the picture URL, name and status text from the tapped row's views rather than from
		// the bean's fields. onClick relies on both this text and the stored bean.
		bean = adapter.getItem(position);
		TextView hipster_url = (TextView)view.findViewById(R.id.pic_url);
		ImageLoaderUtils.getInstance().displayUserHeadPic(hipster_url.getText().toString(), hipster_pic);
		TextView name = (TextView) view.findViewById(R.id.hipster_name_item);
		hipster_name.setText(name.getText());
		TextView pk_status = (TextView) view.findViewById(R.id.pk_status);
		status = pk_status.getText().toString().trim();
		LogUtil.e(TAG, "pk状态:" + status);
	}

}
