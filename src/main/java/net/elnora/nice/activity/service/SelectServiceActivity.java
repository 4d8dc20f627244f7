/*
 * Shows the paid service plans as swipeable pages with dot indicators and arrows. It fetches their
 * prices on every resume and starts checkout when a pay button is tapped. A tap first downloads
 * the user's order list. If an unpaid order of the same service type exists, the server is asked
 * for that order's pay URL; otherwise a new order is placed and the returned URL is used. Either
 * way PayViewActivity is opened with the URL in the "payurl" extra. imei and ua are captured in
 * onClick and read by the later order requests, so checkout must start from onClick.
 */
package net.elnora.nice.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.OrderInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.tsz.afinal.http.FinalHttp;
import net.tsz.afinal.http.MyAjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectServiceActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private ImageView arrowsLeft;
	private ImageView arrowsRight;
	private TextView oneMonthPrice;// 1个月价格
	private TextView threeMonthPrice;// 3个月的价格
	private TextView sixMonthPrice;// 6个月的价格
	private TextView oneYearPrice;// 12个月的价格
	private TextView auricularPrice;// 耳穴特色服务
	private ViewPagerAdapter vpAdapter;
	/**
	 * Pages shown by the ViewPager, in swipe order; the adapter and the arrow logic in
	 * onPageSelected both read this same list.
	 */
	private List<View> views = new ArrayList<View>();
	private static final String LOG_TAG = "SelectServiceActivity";
	/**
	 * Captured in onClick and sent as "imei" and "userua" by PlaceOrder and JumpToPay(String).
	 */
	private String imei;
	private String ua;
	/**
	 * Kept so a new price request can cancel one that is still running.
	 */
	private RequestHandle getPriceHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_service_main_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		// Refreshes prices on every return to the screen, but only while requestCount allows it.
		getGoodPrice();
		super.onResume();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp_welcome);// 滑动事件
		LayoutInflater inflater = LayoutInflater.from(this);// 得到Inflater
		View oneMonthService = inflater.inflate(R.layout.select_service_activity, null);// 1个月的服务
		View threeMonthService = inflater.inflate(R.layout.select_service_activity_3, null);// 3个月的服务
		View sixMonthService = inflater.inflate(R.layout.select_service_activity_6, null);// 6个月的服务
		View oneYearService = inflater.inflate(R.layout.select_service_activity_12, null);// 12个月的服务
		View auricularService = inflater.inflate(R.layout.select_service_activity_auricular, null);// 耳穴特色服务

		// Page order is auricular, 3, 6, then 12 months; the one-month view is inflated and wired,
		// but this list does not contain it.
		views.add(auricularService);
		views.add(threeMonthService);
		views.add(sixMonthService);
		views.add(oneYearService);

		// Kept as fields so parseGetGoodPriceJson can write the fetched price into each page.
		oneMonthPrice = (TextView) oneMonthService.findViewById(R.id.tv_price_one);
		threeMonthPrice = (TextView) threeMonthService.findViewById(R.id.tv_price_three);
		sixMonthPrice = (TextView) sixMonthService.findViewById(R.id.tv_price_six);
		oneYearPrice = (TextView) oneYearService.findViewById(R.id.tv_price_one_year);
		auricularPrice = (TextView) auricularService.findViewById(R.id.tv_price_auricular);

		// 初始化Adapter
		vpAdapter = new ViewPagerAdapter(views);
		mViewPager.setAdapter(vpAdapter);
		mViewPager.setOnPageChangeListener(new VPOnPagerChangeListener());
		// Highlights the first dot at start, because onPageSelected fires only after a swipe.
		setCurrentDot(0);
		// 绑定回调
		arrowsLeft = (ImageView) findViewById(R.id.arrows_left_select_servlet);
		arrowsRight = (ImageView) findViewById(R.id.arrows_right_select_servlet);
		Button btnPayOneMonth = (Button) oneMonthService.findViewById(R.id.goto_pay_one_month);
		Button btnPayThreeMonth = (Button) threeMonthService.findViewById(R.id.goto_pay_three_month);
		Button btnPaySixMonth = (Button) sixMonthService.findViewById(R.id.goto_pay_six_month);
		Button btnPayOneYear = (Button) oneYearService.findViewById(R.id.goto_pay_one_year);
		Button btnPayAuricular = (Button) auricularService.findViewById(R.id.goto_pay_auriclar);

		// All five buttons share onClick, which tells them apart by view id.
		btnPayOneMonth.setOnClickListener(this);
		btnPayThreeMonth.setOnClickListener(this);
		btnPaySixMonth.setOnClickListener(this);
		btnPayOneYear.setOnClickListener(this);
		btnPayAuricular.setOnClickListener(this);
	}

	/**
	 * Filled on the first setCurrentDot call and reused after that.
	 */
	private View[] dotView = null;

	/**
	 * 设置底点位置
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Looks up the four dot views only once, in the same order as the four pager pages.
		if (dotView == null) {
			int dotViewId[] = { R.id.view_dot_one_welcome, R.id.view_dot_two_welcome, R.id.view_dot_three_welcome,
					R.id.view_dot_four_welcome };
			dotView = new View[dotViewId.length];

			for (int i = 0; i < dotViewId.length; i++) {
				dotView[i] = findViewById(dotViewId[i]);
			}
		}

		// Exactly one dot gets the pressed background. For example, position 2 marks the third dot
		// and resets the other three; a position outside 0..3 leaves every dot normal.
		for (int i = 0; i < dotView.length; i++) {
			if (i != position) {
				dotView[i].setBackgroundResource(R.drawable.select_service_dot_normal);
			} else {
				dotView[i].setBackgroundResource(R.drawable.select_service_dot_press);
			}
		}
	}

	/**
	 * 
	 * ViewPager 适配器
	 * 
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			// Stores the activity's own list, not a copy, so both always see the same pages.
			this.views = views;
		}

		/**
		 * Removes the same View object that instantiateItem added, because the views are reused
		 * and never recreated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * Inserts the prepared page view and returns that view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		/**
		 * Since the key is the view itself, identity comparison is enough to match a page to its
		 * key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 
	 * ViewPager 切换监听器
	 * 
	 */
	class VPOnPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentDot(position);

			// With four pages, page 3 hides the right arrow, page 0 hides the left arrow, and
			// pages 1 and 2 show both.
			if (position == views.size() - 1) {
				arrowsRight.setVisibility(View.GONE);
			} else if (position == 0) {
				arrowsLeft.setVisibility(View.GONE);
			} else {
				arrowsRight.setVisibility(View.VISIBLE);
				arrowsLeft.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only the title back view is handled, and it closes the screen; other ids are ignored.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_back_my_task:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Read before any request so PlaceOrder and JumpToPay can send current values.
		imei = getIMEIinfo();
		ua = getUAinfo();
		// Maps each button to the service type code the server uses; for example, the six-month
		// button sends 3 and the yearly button sends 7.
		switch (v.getId()) {
		case R.id.goto_pay_one_month:
			chkService(1);
			break;
		case R.id.goto_pay_one_year:
			chkService(7);
			break;
		case R.id.goto_pay_three_month:
			chkService(2);
			break;
		case R.id.goto_pay_six_month:
			chkService(3);
			break;
		case R.id.goto_pay_auriclar:
			chkService(8);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否在订单列表里面是否已经有未付款的服务；
	 * 
	 * serviceType 对应的服务类型 1-1个月 2-3个月 3-6个月 7-12个月 8-耳穴特色服务
	 * 
	 * @param serviceType
	 */
	private void chkService(final int serviceType) {
		// A fresh sign is made for each request and sent together with the current user id.
		LogUtil.i(LOG_TAG, "chkService(" + serviceType + ")");
		String sign = MD5Utils.getSign();

		FinalHttp.get_static(
				UrlHelper.generateDefaultHostUrl("yes/yesOrderDetailList",
						UrlHelper.generateStringArrs("uid", "sign"),
						UrlHelper.generateStringArrs(String.valueOf(NiceUserInfo.getInstance().getUId()), sign)),
				new MyAjaxCallBack(SelectServiceActivity.this, null, true) {
					// Filled in onPinBackground and then read by the success or failure callback
					// of the same request.
					List<OrderInfo> orderLists = new ArrayList<OrderInfo>();

					@Override
					public void onStart() {
						showProgress();
						super.onStart();
					}

					@Override
					public void onPinBackground(JSONObject jObj) throws JSONException {
						LogUtil.i(LOG_TAG, "onPinBackground:" + jObj);
						// "r_c" holds the orders as a JSON array string, which fastjson turns into
						// OrderInfo objects.
						String orderInfoList = jObj.getString("r_c");
						LogUtil.i("aa", orderInfoList);
						orderLists = JSON.parseArray(orderInfoList, OrderInfo.class);
					}

					@Override
					public void onPSuccess(JSONObject t) {
						LogUtil.i(LOG_TAG, "onPSuccess:" + t);
						LogUtil.i(LOG_TAG, "onPSuccess:" + (orderLists != null && !orderLists.isEmpty()));
						// Decides between resuming an unpaid order and placing a new one.
						isExistService(serviceType, orderLists);// 判断是否有未付款的订单
						hideProgress();
					}

					@Override
					public void onPFailure(JSONObject t) {
						LogUtil.i(LOG_TAG, "onPFailure:" + t);
						hideProgress();
						try {
							// Error code 400000 skips the list check and places a new order at
							// once.
							if (t.getInt("r_e") == 400000) {// 错误码为400000 ,就直接下单
								PlaceOrder(serviceType);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// When the list is empty, isExistService does nothing, so no order is
						// placed on this path.
						isExistService(serviceType, orderLists);// 判断是否有未付款的订单

						// Emptied so the entries are not reused.
						if (!orderLists.isEmpty()) {
							orderLists.clear();
						}

					}
				});

	}

	/**
	 * 判断是否有未付款的订单
	 * 
	 * @param serviceType
	 * @param orderLists
	 */
	private void isExistService(int serviceType, List<OrderInfo> orderLists) {
		LogUtil.i(LOG_TAG, "isExistService serviceType:" + serviceType);
		// If orderLists is null or empty, the whole method does nothing: it neither pays nor
		// places an order.
		boolean isNoPay = false;
		OrderInfo currentOrderInfo = null;
		if (orderLists != null && !orderLists.isEmpty()) {

			loop: for (int i = 0; i < orderLists.size(); i++) {

				OrderInfo info = orderLists.get(i);
				LogUtil.i(LOG_TAG, info.getName());
				LogUtil.i(LOG_TAG, info.getState());

				// Turns the type code into the text searched for in order names, e.g. 2 becomes
				// "3个月"; any other code leaves it null.
				String serviceName = null;

				if (serviceType == 1) {// 1-1个月
					serviceName = "1个月";
				} else if (serviceType == 2) {// 2-3个月
					serviceName = "3个月";
				} else if (serviceType == 3) {// 3-6个月
					serviceName = "6个月";
				} else if (serviceType == 7) {// 7-12个月
					serviceName = "12个月";
				} else if (serviceType == 8) {// 8-耳穴特色服务
					serviceName = "耳穴特色服务";
				}

				// A substring match, so an order named something like "3个月服务" counts for type 2.
				if (info.getName().contains(serviceName)) {// 判断服务类型
					// The first unpaid match wins and stops the loop; a matching order in any
					// other state only clears the flag, and a later unpaid match can still set it.
					if ("1".equals(info.getState())) {// 判断状态 --1 表示还没付款
						LogUtil.i(LOG_TAG, "chkService(" + serviceType + ")");
						LogUtil.i(LOG_TAG, "已经下单，但状态为还没有付款。");
						isNoPay = true;
						currentOrderInfo = info;
						break loop;// 情况下一步可以去支付
					} else {
						isNoPay = false;
						currentOrderInfo = null;
						LogUtil.i(LOG_TAG, "不知道是什么状态，但你可以全新下单。");
					}
				}
			}

			// Example: orders ["6个月" state "2", "6个月" state "1"] with type 3 resume the second
			// order by its number; if no match is unpaid, a new order is placed.
			if (isNoPay) {
				JumpToPay(currentOrderInfo.getNum());
			} else {
				PlaceOrder(serviceType);// 请求下单
			}

		}
	}

	/**
	 * 去下单获取url，并跳转到pay界面
	 * 
	 * @param serviceType
	 */
	private void PlaceOrder(int serviceType) {
		LogUtil.i(LOG_TAG, "PlaceOrder 全新下单");
		LogUtil.i(LOG_TAG, "serviceType:" + serviceType);
		LogUtil.i(LOG_TAG, "imei:" + imei);
		LogUtil.i(LOG_TAG, "ua:" + ua);

		String sign = MD5Utils.getSign();

		// yesPay creates the order and, on success, answers with the pay URL in "r_c".
		FinalHttp.get_static(
				UrlHelper.generateDefaultHostUrl("yes/yesPay",
						UrlHelper.generateStringArrs("uid", "service_type", "imei", "userua", "sign"),
						UrlHelper.generateStringArrs(String.valueOf(NiceUserInfo.getInstance().getUId()),
								String.valueOf(serviceType), imei, ua, sign)),
				new MyAjaxCallBack(SelectServiceActivity.this, null, true) {

					@Override
					public void onPinBackground(JSONObject jObj) throws JSONException {

					}

					@Override
					public void onPSuccess(JSONObject t) {
						LogUtil.i(LOG_TAG, "onPSuccess:" + t);
						try {
							// Goes straight to the pay screen with the URL from the response.
							JumpToPay(t);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPFailure(JSONObject t) {
						LogUtil.i(LOG_TAG, "onPFailure:" + t);
						try {
							// On failure the server text in "r_c" is shown to the user as is.
							Toast.makeText(SelectServiceActivity.this, t.getString("r_c"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 跳转到支付界面
	 * 
	 * @param t
	 * @throws JSONException
	 */
	private void JumpToPay(JSONObject t) throws JSONException {
		// Reads the pay URL from "r_c" without checking the result code, because only onPSuccess
		// calls this overload.
		String payUrl = t.getString("r_c");
		Intent intent = new Intent(this, PayViewActivity.class);
		intent.putExtra("payurl", payUrl);
		Log.i(LOG_TAG, "payUrl:" + payUrl);
		startActivity(intent);
	}

	/**
	 * Asks the server for the pay URL of an existing unpaid order found by isExistService,
	 * identified by its order number.
	 */
	private void JumpToPay(String order_no) {
		LogUtil.i(LOG_TAG, "JumpToPay order_no:" + order_no);

		// The params below use the imei field as it was set in onClick.
		getIMEIinfo();
		ua = getUAinfo();

		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("num", order_no);
		params.put("imei", imei);
		params.put("userua", ua);

		String url = UrlHelper.getAbsoluteUrl("yes/yesOrderPay");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);

		// The progress shown in onStart is hidden in onFinish, so it closes on success and on
		// failure.
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->statusCode:" + statusCode);
				LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->content:" + content);
				// The body is checked here, since HTTP success alone does not mean the order can
				// be paid.
				parseJumpToPayJson(content);

			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				LogUtil.i(LOG_TAG, "JumpToPay->onFailure->statusCode:" + statusCode);
				LogUtil.i(LOG_TAG, "JumpToPay->onFailure->error:" + error.getMessage());
				LogUtil.i(LOG_TAG, "JumpToPay->onFailure->content:" + content);
			}

			@Override
			public void onFinish() {
				LogUtil.i(LOG_TAG, "onFinish");
				hideProgress();
				super.onFinish();
			}

		});
	}

	private void parseJumpToPayJson(String content) {
		try {
			JSONObject jObject = new JSONObject(content);
			// Here r_e 0 means success and "r_c" is the pay URL; any other code shows "r_c" as a
			// message.
			int rCode = jObject.getInt("r_e");
			if (rCode == 0) {
				String payUrl = jObject.getString("r_c");
				Intent intent = new Intent(SelectServiceActivity.this, PayViewActivity.class);
				intent.putExtra("payurl", payUrl);
				startActivity(intent);
			} else {
				Toast.makeText(SelectServiceActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得商品价格
	 */
	int requestCount = 0;
	/**
	 * requestCount is never reset, so it limits price requests over the whole life of this
	 * activity. Each finished request adds one, and once it passes 3, neither onResume nor a
	 * failure retry sends any more requests.
	 */
	private void getGoodPrice() {
		if (requestCount <= 3) {
			// Cancels an unfinished earlier request so two responses do not both write the price
			// fields.
			if (getPriceHandle != null && !getPriceHandle.isFinished()) {
				getPriceHandle.cancel(true);
			}
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			String url = UrlHelper.getAbsoluteUrl("yes/getGoodsInfo");

			getPriceHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgress();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					parseGetGoodPriceJson(content);
					LogUtil.i(LOG_TAG, "getGoodPrice->onSuccess:" + content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// The retry runs before this request's onFinish adds to requestCount.
					getGoodPrice();//错误就再次请求
				}

				@Override
				public void onFinish() {
					// Counted once per request, on success and on failure alike.
					requestCount++;
					hideProgress();
					super.onFinish();
				}

			});
		}
	}

	private void parseGetGoodPriceJson(String jsonStr) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int code = jObject.getInt("r_e");
			// Prices are applied only for code 200000; other codes are ignored without a message.
			if (code == 200000) {
				JSONArray goods = jObject.getJSONArray("r_c");
				if (goods != null && goods.length() > 0) {
					for (int i = 0; i < goods.length(); i++) {
						JSONObject jGoods = (JSONObject) goods.get(i);
						// goods_id uses the same codes as the service types; for example, goods_id
						// "7" with shop_price "99" sets the yearly page to "￥99". Unknown ids are
						// skipped, and a non-numeric id is caught by the outer handler.
						switch (Integer.parseInt(jGoods.getString("goods_id"))) {
						case 1:
							oneMonthPrice.setText("￥" + jGoods.getString("shop_price"));
							break;
						case 2:
							threeMonthPrice.setText("￥" + jGoods.getString("shop_price"));
							break;
						case 3:
							sixMonthPrice.setText("￥" + jGoods.getString("shop_price"));
							break;
						case 7:
							oneYearPrice.setText("￥" + jGoods.getString("shop_price"));
							break;
						case 8:
							auricularPrice.setText("￥" + jGoods.getString("shop_price"));
							break;

						}
					}
				} else {
					LogUtil.i(LOG_TAG, "获取goods列表有错");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
