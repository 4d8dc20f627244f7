/*
 * Shows the order history for the user whose uid NiceUserInfo holds, and lets the user pay an
 * unpaid order or reorder a plan. Each onResume or refresh tap calls the order-list endpoint with
 * sign and uid. parseOrderListJson then fills the shared list field, builds or updates MyAdapter,
 * and switches between the list and the empty view. Row buttons send further requests: pay asks
 * for a pay URL for the order number and opens PayViewActivity, reorder either pays a matching
 * unpaid order or places a new one, and cancel sends the cancellation and then reloads. Every
 * reply handled here has the same shape: an integer r_e that is 0 on success, and r_c carrying the
 * data or a message.
 */
package net.elnora.nice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.service.PayViewActivity;
import net.elnora.nice.activity.service.SelectServiceActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.OrderInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself listens for clicks on the two fixed links, while row buttons get their own
 * listeners inside MyAdapter.
 */
public class OrderHistoryFragment extends Fragment implements OnClickListener {
	private static final String LOG_TAG = "OrderHistoryFragment";

	private ListView order_listView;

	private View mRootView;

	/**
	 * Holds the latest order list from a successful fetch; getView and the reorder search read it
	 * directly, and a successful cancel clears it in place.
	 */
	private List<OrderInfo> list;

	DisplayImageOptions options;

	private MyAdapter adapter;

	/**
	 * Sent as imei and userua with pay and reorder requests, using whatever value the fields hold
	 * when each request is built.
	 */
	public String imei;

	public String ua;

	ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;

	RelativeLayout rl_no_order_list;

	@Override
	public void onAttach(Activity activity) {
		// Kept for toasts, intents and row inflation in the network callbacks and adapter.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view is built each time the page is recreated, which is why parseOrderListJson
		// compares the adapter against the ListView's current one.
		mRootView = inflater.inflate(R.layout.mine_order_list, null);
		initViews();
		return mRootView;
	}

	protected void initViews() {
		order_listView = (ListView) mRootView.findViewById(R.id.order_list);
		rl_no_order_list = (RelativeLayout) mRootView
				.findViewById(R.id.rl_no_order_list);

		mRootView.findViewById(R.id.tv_select_service).setOnClickListener(
				this);
		mRootView.findViewById(R.id.tv_refresh).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_service:
			startActivity(new Intent(context, SelectServiceActivity.class));
			break;
		case R.id.tv_refresh:
			updateOrderList();
			break;
		}
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so coming back from PayViewActivity or SelectServiceActivity
		// shows the orders' current states.
		updateOrderList();
		super.onResume();
	}

	private void updateOrderList() {

		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		NiceUserInfo userInfo = NiceUserInfo.getInstance();
		params.put("uid", userInfo.getUId());

		String url = UrlHelper.getAbsoluteUrl("yes/yesOrderDetailList");
		LogUtil.i(LOG_TAG, "url:" + url);
		LogUtil.i(LOG_TAG, "params:" + params);
		// The reply arrives on a callback; a failed request only shows a toast and leaves the list
		// and empty view as they were.
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				parseOrderListJson(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				Toast.makeText(context, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}

			public void onFinish() {
				super.onFinish();
			};

		});
	}

	private void parseOrderListJson(String jsonStr) {
		LogUtil.i(LOG_TAG, "jsonStr:" + jsonStr);
		// A null body changes nothing on screen.
		if (jsonStr != null) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				// A missing r_e or r_c throws JSONException, which is caught below and leaves the
				// views unchanged.
				int rCode = jObject.getInt("r_e");
				if (rCode == 0) {
					String orderInfoList = jObject.getString("r_c");
					LogUtil.i(LOG_TAG, orderInfoList);

					// fastjson reads r_c as a JSON array of OrderInfo; an empty array "[]" takes
					// the empty-view branch.
					list = JSON.parseArray(orderInfoList, OrderInfo.class);

					if (list != null && !list.isEmpty()) {
						order_listView.setVisibility(View.VISIBLE);
						rl_no_order_list.setVisibility(View.GONE);

						// The adapter is created once for each ListView (a page's view is made
						// again when it comes back) and then reused, so later refreshes only
						// swap its data and keep the ListView's scroll state.
						if (adapter == null || order_listView.getAdapter() != adapter) {
							adapter = new MyAdapter(list);
							order_listView.setAdapter(adapter);
						} else {
							adapter.updateList(list);
						}

					} else {
						order_listView.setVisibility(View.GONE);
						rl_no_order_list.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-zero r_e hides the list and shows r_c as the error text.
					order_listView.setVisibility(View.GONE);
					rl_no_order_list.setVisibility(View.VISIBLE);
					Toast.makeText(context, jObject.getString("r_c"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Handles the reply that JumpToPay(String) gets from yesOrderPay: on r_e 0, r_c is the pay URL
	 * passed to PayViewActivity as payurl; otherwise r_c is shown as a toast. A body that is not
	 * JSON is only printed.
	 */
	private void parseJumpToPayJson(String content) {
		try {
			JSONObject jObject = new JSONObject(content);
			int rCode = jObject.getInt("r_e");
			if (rCode == 0) {
				String payUrl = jObject.getString("r_c");
				Intent intent = new Intent(context, PayViewActivity.class);
				intent.putExtra("payurl", payUrl);
				// The user may have left the screen before the reply came.
				if (isAdded()) {
					startActivity(intent);
				}
			} else {
				Toast.makeText(context, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The row count comes from orderInfos, but getView reads rows from the fragment's list. After
	 * each successful fetch both fields refer to the same list object, which keeps the count and
	 * the rows in step.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<OrderInfo> orderInfos;

		public MyAdapter(List<OrderInfo> list) {
			updateList(list);

		}

		/**
		 * A null argument keeps the current list, or makes an empty one if there is none, so
		 * getCount never sees null; the redraw follows in every case.
		 */
		private void updateList(List<OrderInfo> list) {
			if (list != null) {
				orderInfos = list;
			}
			else {
				if (orderInfos == null) {
					orderInfos = new ArrayList<OrderInfo>();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orderInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return orderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row caches its views in a ViewHolder stored as the view's tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.mine_order_item,
						null);
				holder = new ViewHolder();
				holder.order_no = (TextView) convertView
						.findViewById(R.id.order_no);
				holder.money = (TextView) convertView
						.findViewById(R.id.total_money);
				holder.create_at = (TextView) convertView
						.findViewById(R.id.created_at);
				holder.service_name = (TextView) convertView
						.findViewById(R.id.service_name);
				holder.or_state = (TextView) convertView
						.findViewById(R.id.or_state);
				holder.pay_btn = (Button) convertView
						.findViewById(R.id.pay_btn);
				// 订单取消
				holder.btn_order_cancel = (Button)convertView.findViewById(R.id.btn_order_item_order_cancel);
				// 重新下单
				holder.btn_order_item_order_repay = (Button)convertView.findViewById(R.id.btn_order_item_order_repay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row reads from the fragment's list, the same object the adapter holds after a
			// fetch.
			final OrderInfo orderInfo = list.get(position);

			holder.order_no.setText(orderInfo.getOrder_sn());
			holder.money.setText(orderInfo.getMoney());
			holder.create_at.setText(orderInfo.getDate());
			holder.service_name.setText(orderInfo.getName());
			String orderState = orderInfo.getState();

			// Only state "1" shows the pay button. A state outside "0" to "4" changes none of
			// these views, so a recycled row keeps the text and buttons of the row it last showed.
			if ("0".equals(orderState)) {
				holder.or_state.setText("已取消");
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if ("1".equals(orderState)) {
				holder.or_state.setText("未付款");
				holder.pay_btn.setVisibility(View.VISIBLE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if ("2".equals(orderState)) {
				holder.or_state.setText("已付款");
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if ("3".equals(orderState)) {
				holder.or_state.setText("已退款");
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if ("4".equals(orderState)) {
				holder.or_state.setText("已无效");
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}

			// The listener is set each time the button is shown. This replaces the one a recycled
			// row carried, so a tap sends this row's order num.
			if (holder.pay_btn.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				holder.pay_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i(LOG_TAG,
								"OnClickListener num=" + orderInfo.getNum());
						JumpToPay(orderInfo.getNum());
					}
				});
			}

			// 绑定取消订单事件
			if (holder.btn_order_cancel.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				holder.btn_order_cancel.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.i(LOG_TAG,
							"OnClickListener num=" + orderInfo.getNum());
						orderCancel(orderInfo.getNum());
					}});
			}

			// 绑定重新下单
			if (holder.btn_order_item_order_repay.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				holder.btn_order_item_order_repay.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// After a successful cancel the list is cleared until the reload returns;
						// in that window the tap does nothing.
						if(list != null && !list.isEmpty()){
							Log.i(LOG_TAG,
									"OnClickListener num=" + orderInfo.getNum());
							String name = orderInfo.getName();
							String serviceType = "";
							// The service type code (1, 2, 3, 7 or 8, as SelectServiceActivity
							// sends it) comes from the plan in the order name. A name with none
							// of them does nothing.
							if(name.contains("1个月")){
								serviceType = "1";
							}else if(name.contains("3个月")){
								serviceType = "2";
							}else if(name.contains("6个月")){
								serviceType = "3";
							}else if(name.contains("12个月")){
								serviceType = "7";
							}else if(name.contains("耳穴特色服务")){
								serviceType = "8";
							}else{
								return;
							}
							// Example: reordering a cancelled "3个月" order while another "3个月"
							// order is in state "1" pays that other order's num instead of
							// creating a new order. The clicked order itself is skipped through
							// equals.
							for(int i=0;i<list.size();i++){
								if(list.get(i).equals(orderInfo)){
									continue;
								}
								if(name.equals(list.get(i).getName()) && "1".equals(list.get(i).getState())){
									// 有相同服务类型的“未付款”订单,直接跳转到支付
									JumpToPay(list.get(i).getNum());
									return;
								}
							}
							// 创建新的订单,跳到支付
							PlaceOrder(serviceType);
						}
					}});

			}

			return convertView;
		}

		/**
		 * 重新下单
		 */
		private void PlaceOrder(String serviceType) {
			// Sends the chosen service type with pay_type fixed to "2"; the reply goes to
			// JumpToPay(JSONObject), and a failure is only logged.
			RequestParams params = new RequestParams();
			NiceUserInfo userInfo = NiceUserInfo.getInstance();

			params.put("sign", MD5Utils.getSign());
			params.put("uid", userInfo.getUId());
			params.put("service_type", serviceType);
			params.put("pay_type", "2");
			params.put("imei", imei);
			params.put("userua", ua);

			String url = UrlHelper.getAbsoluteUrl("yes/yesPay");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "PlaceOrder->onSuccess/content:"+content);
					try {
						// A body that is not JSON, or a reply missing r_c or r_e, ends here and is
						// only printed.
						JSONObject jObject=new JSONObject(content);
						JumpToPay(jObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:statusCode"+statusCode);
					LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:error"+error.getMessage());
					LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:content"+content);
				}

				@Override
				public void onFinish() {
					LogUtil.i(LOG_TAG, "PlaceOrder->onFinish");
					super.onFinish();
				}

			});

		}

		/**
		 * 跳转到支付
		 * @param t
		 * @throws JSONException 
		 */
		private void JumpToPay(JSONObject t) throws JSONException {
			// On a non-zero "r_e", "r_c" is an error message, shown rather than opened as the pay
			// URL.
			String payUrl = t.getString("r_c");
			// r_c is read before the r_e check, so it must be present on both success and failure,
			// or JSONException reaches the caller.
			if (t.getInt("r_e") != 0) {
				Toast.makeText(context, payUrl, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(context, PayViewActivity.class);
			intent.putExtra("payurl", payUrl);
			Log.i(LOG_TAG,"payUrl:" +payUrl);
			// This is the same guard as in parseJumpToPayJson, since the fragment may be detached
			// when the reply arrives.
			if (isAdded()) {
				startActivity(intent);
			}
		}

		/**
		 * 根据订单号取消订单
		 * @param order_no
		 */
		private void orderCancel(String order_no) {
			// Sends the order num to yesOrderCancel; the reply goes to parseOrderCancelJson, and a
			// failed request shows nothing.
			RequestParams params =new RequestParams();
			//sign uid num
			params.put("sign", MD5Utils.getSign());
			params.put("num", order_no);
			NiceUserInfo userInfo = NiceUserInfo.getInstance();
			params.put("uid",userInfo.getUId());

			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderCancel");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
				public void onStart() {
					LogUtil.i(LOG_TAG, "orderCancel->onStart");
					super.onStart();
				};

				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "orderCancel->onSuccess:statusCode"+statusCode);
					LogUtil.i(LOG_TAG, "orderCancel->onSuccess:content"+content);
					parseOrderCancelJson(content);

				}

				@Override
				public void onFailure(int statusCode, Throwable error,
									  String content) {

				}

				public void onFinish() {

					super.onFinish();
				};

			});

		}

		/**
		 * 解析订单取消返回的json数据
		 * @param content
		 */
		private void parseOrderCancelJson (String content){
			try {
				JSONObject jObject = new JSONObject(content);
				int rCode = jObject.getInt("r_e");
				if (rCode == 0) {
					// 取消成功
					Toast.makeText(context, jObject.getString("r_c"),
							Toast.LENGTH_SHORT).show();

					//  再次调用
					list.clear();
					// orderInfos is the same object as the list cleared just above, so this redraw
					// shows no rows until the reply from updateOrderList fills them again.
					adapter.notifyDataSetChanged();
					updateOrderList();
				} else {
					// 取消失败,也重新调下接口
					updateOrderList();
					Toast.makeText(context, jObject.getString("r_c"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}

		}

		/**
		 * 根据订单号跳转到支付页面
		 *
		 * @param order_no
		 */
		private void JumpToPay(String order_no) {
			// Asks yesOrderPay for the pay URL of an existing order by its num. parseJumpToPayJson
			// handles the reply, and a failed request is only logged.
			LogUtil.i(LOG_TAG, "JumpToPay order_no:" + order_no);
			// sign=&uid=&num=&imei=&userua=
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			NiceUserInfo niceuserInfo = NiceUserInfo.getInstance();
			params.put("uid", niceuserInfo.getUId());
			params.put("num", order_no);
			params.put("imei", imei);
			params.put("userua", ua);

			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderPay");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {
						public void onStart() {

							super.onStart();
						};

						@Override
						public void onSuccess(int statusCode, String content) {

							LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->statusCode:" + statusCode);
							LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->content:" + content);
							parseJumpToPayJson(content);
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
						                      String content) {
							LogUtil.i(LOG_TAG, "JumpToPay->onFailure->statusCode:"+statusCode);
							LogUtil.i(LOG_TAG, "JumpToPay->onFailure->error:"+error.getMessage());
							LogUtil.i(LOG_TAG, "JumpToPay->onFailure->content:"+content);
						}

						public void onFinish() {
							LogUtil.i(LOG_TAG, "onFinish");
							super.onFinish();
						};

					});
		}

	}

	/**
	 * Holds one row's views between getView calls; the reorder and cancel buttons are listed here
	 * alongside the pay button.
	 */
	class ViewHolder {
		private TextView order_no;
		private TextView or_state;
		private TextView money;
		private TextView create_at;
		private TextView service_name;

		private Button pay_btn;
		private Button btn_order_cancel;
		private Button btn_order_item_order_repay;
	}

}
