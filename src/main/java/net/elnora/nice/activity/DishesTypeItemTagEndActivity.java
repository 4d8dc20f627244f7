/*
 * Shows one dish's details, using the FoodItemBean passed in the starting intent to get the food
 * id. Each onResume requests the details unless an earlier request is still running.
 * parseFoodDetailJSON fills in the name, appraisal, image and nutrition table. For ids above 1000
 * it then requests the preparation method, which parseMethos shows as HTML. The four meal buttons
 * set a type and open RecordDietActivity, passing the name, the calorie text, the id and that
 * type.
 */
package net.elnora.nice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.FoodItemBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品详情页
 */
public class DishesTypeItemTagEndActivity extends BaseActivity {
	private static final String LOG_TAG = "DishesTypeItemTagEndActivity";
	private TextView food_name;
	private TextView food_calory;
	private TextView food_appraise;
	private TextView food_methods;
	private TextView methods_text;
	private TextView fiber_dietary;
	private TextView fat;
	private TextView protein;
	private TextView carbohydrate;
	private TextView calory;
	private ImageView food_pic;
	private TextView title;
	private FoodItemBean bean;
	private Context context;
	private LinearLayout table;
	/**
	 * Holds the latest detail request, so getFoodDetail can tell whether a request is still
	 * running.
	 */
	private RequestHandle requestHandler;
	/**
	 * The value stays 0 until doClick matches one of the four buttons.
	 */
	private int type;// 膳食类型
	private int food_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_dishes_type_item_tag_end_layout);
		context = this;
		// The activity expects a FoodItemBean in the extras under this key.
		bean = (FoodItemBean) getIntent().getExtras().get(
				"PARTNERS_DYNAMIC_FLAG");
		food_id = bean.getFood_id();
		LogUtil.e(LOG_TAG, bean.getFood_name());
		initView();

	}

	/**
	 * 实例化布局
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.food_tag_01);
		food_name = (TextView) findViewById(R.id.food_tag_02);
		food_calory = (TextView) findViewById(R.id.food_tag_03);
		food_appraise = (TextView) findViewById(R.id.food_tag_appraise);
		food_methods = (TextView) findViewById(R.id.food_tag_methods);
		methods_text = (TextView) findViewById(R.id.food_tag_methods_text);
		food_pic = (ImageView) findViewById(R.id.food_tag_img);
		table = (LinearLayout) findViewById(R.id.food_detail_table);
		fiber_dietary = (TextView) table.findViewById(R.id.food_fiber_dietary);
		fat = (TextView) table.findViewById(R.id.food_fat);
		protein = (TextView) table.findViewById(R.id.food_protein);
		carbohydrate = (TextView) table.findViewById(R.id.food_carbohydrate);
		calory = (TextView) table.findViewById(R.id.food_calory);
		// This threshold must match the one in parseFoodDetailJSON. Ids up to 1000 hide the method
		// views and never fetch a method; larger ids show the views and fetch one.
		if (food_id <= 1000) {
			food_methods.setVisibility(View.GONE);
			methods_text.setVisibility(View.GONE);
		} else {
			food_methods.setVisibility(View.VISIBLE);
			methods_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Details are requested on every resume, not just once, so returning to this screen
		// reloads them.
		getFoodDetail();// 获取菜谱详情
		super.onResume();
	}

	/**
	 * 获取食物详情
	 */
	private void getFoodDetail() {
		// While the previous request is still running, a toast is shown and no second request is
		// sent.
		if (requestHandler != null && !requestHandler.isFinished()) {
			Toast.makeText(context, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		requestHandler = getDetail(
				bean.getFood_id());
	}

	/**
	 * 根据菜谱ID获取菜品详情
	 * 
	 * @param foodId
	 * @return
	 */
	private RequestHandle getDetail(int foodId) {
		RequestParams params = new RequestParams();
		params.put("food_id", String.valueOf(foodId));
		params.put("sign", MD5Utils.getSign());
		final String url = UrlHelper
				.getAbsoluteUrl("yes/yesGetFoodDetail");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						hideProgress();
						LogUtil.i(LOG_TAG, LOG_TAG + "onSuccess:" + content);
						parseFoodDetailJSON(content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						LogUtil.i(LOG_TAG, LOG_TAG + "onFailure:" + content);
						hideProgress();
					}
				});
	}

	/**
	 * 解析
	 * 
	 * @param js
	 */
	private void parseFoodDetailJSON(String js) {
		try {
			JSONObject jsonObject = new JSONObject(js);
			int rCode = jsonObject.getInt("r_e");
			// With a non-zero code, r_c is read as a text message and shown in a toast; with zero
			// it is read as an object.
			if (rCode != 0) {
				Toast.makeText(context,
						jsonObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else if (rCode == 0) {
				JSONObject r_c = jsonObject.getJSONObject("r_c");
				String appraise = r_c.getString("appraise");
				String pic = r_c.getString("food_pic");
				String name = r_c.getString("food_name");
				title.setText(name);
				food_name.setText(name);
				// An empty appraisal shows the default R.string.appraise text.
				if ("".equals(appraise)) {
					food_appraise.setText(R.string.appraise);
				} else {
					food_appraise.setText(appraise);
				}
				// 加载图片
				ImageLoaderUtils.getInstance().displayImageWithCache(pic,
						food_pic);
				// 营养成份
				JSONObject nutri = r_c.getJSONObject("nutrition");
				// org.json getString returns the text "null" for a JSON null, so a null value, or
				// the literal text "null", shows the R.string._null placeholder.
				if ("null".equals(nutri.getString("df"))) {
					fiber_dietary.setText(R.string._null);
				} else {
					fiber_dietary.setText(nutri.getString("df"));
				}
				if ("null".equals(nutri.getString("protein"))) {
					protein.setText(R.string._null);
				} else {
					protein.setText(nutri.getString("protein"));
				}
				if ("null".equals(nutri.getString("carbohydrate"))) {
					carbohydrate.setText(R.string._null);
				} else {
					carbohydrate.setText(nutri.getString("carbohydrate"));
				}
				if ("null".equals(nutri.getString("fat"))) {
					fat.setText(R.string._null);
				} else {
					fat.setText(nutri.getString("fat"));
				}
				// The "hot" value fills both the table's calorie cell and the header calorie view
				// below.
				if ("null".equals(nutri.getString("hot"))) {
					calory.setText(R.string._null);
				} else {
					calory.setText(nutri.getString("hot"));
				}
				if ("null".equals(nutri.getString("hot"))) {
					food_calory.setText(R.string._null);
				} else {
					food_calory.setText(nutri.getString("hot"));
				}
				// The method is requested only after the details have been parsed, so the two
				// replies are never processed in the reverse order.
				if (food_id > 1000) {
					getMethods();// 获取制作步骤
				}
			}
		} catch (JSONException e) {
			LogUtil.i(LOG_TAG, "parseFoodDetailJSON->JSONException:" + e.getMessage());
		}
	}

	/**
	 * 根据ID获取做法
	 */
	private void getMethods() {
		// Unlike the detail request, this request also sends the user's uid.
		NiceUserInfo info = NiceUserInfo.getInstance();
		RequestParams params = new RequestParams();
		params.put("uid", info.getUId());
		params.put("food_id", String.valueOf(bean.getFood_id()));
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper
				.getAbsoluteUrl("yes/yesMaterialsMethods");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);
		// This request shows no progress indicator, and a failure is only logged.
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG,
						LOG_TAG + "getFoodMethos->onSuccess:" + content);
				parseMethos(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				LogUtil.i(LOG_TAG, LOG_TAG + "onFailure:" + content);
			}
		});
	}

	/**
	 * 解析方法详情
	 * 
	 * @param js
	 */
	private void parseMethos(String js) {
		try {
			JSONObject json = new JSONObject(js);
			int r_e = json.getInt("r_e");
			if (r_e != 0) {
				Toast.makeText(context, json.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else {
				// The menu_name is read from the top level of the reply, not from inside r_c.
				String menu_name = json.getString("menu_name");
				if ("".equals(menu_name)) {
					food_methods.setText(R.string.methods);
				} else {
					// The text is rendered as HTML, so markup in the method text is formatted
					// rather than shown raw.
					food_methods.setText(Html.fromHtml(menu_name));
				}
			}
		} catch (Exception e) {
			LogUtil.i(LOG_TAG, LOG_TAG + "parseMethos->Exception:" + e.getMessage());
		}
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	public void doClick(View v) {
		// An id that matches none of the cases keeps the previous type, but the record screen
		// still opens.
		switch (v.getId()) {
		case R.id.food_btn_01:
			type = 0;
			break;
		case R.id.food_btn_02:
			type = 1;
			break;
		case R.id.food_btn_03:
			type = 2;
			break;
		case R.id.food_btn_04:
			type = 3;
			break;
		}
		Intent intent = new Intent(this, RecordDietActivity.class);
		intent.putExtra("food_name", food_name.getText().toString());
		// This passes the view's current text, so it carries the placeholder text when "hot" was
		// null, or the layout's initial text if no details have loaded yet.
		intent.putExtra("food_calory", food_calory.getText().toString());
		intent.putExtra("food_id", food_id);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public void backClick(View v) {
		// Only the back button's id finishes the activity; any other view passed here does
		// nothing.
		switch (v.getId()) {
		case R.id.tool_dishes_type_item_tag_end_back:
			finish();
			break;
		}
	}
}
