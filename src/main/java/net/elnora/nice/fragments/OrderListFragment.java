/*
 * Shows the signed-in user's orders from the server in a ListView, or an empty-state layout when
 * there are none or the server reports an error, and lets the user pay for unpaid orders. The
 * fragment fetches the list each time it resumes and when the refresh view is tapped.
 * parseOrderListJson stores the result in the shared list field and builds or updates the inner
 * adapter. The adapter's row buttons send pay, place-order or cancel requests, and every reply has
 * the same shape: r_e 0 means success, and r_c holds the data or the message. A successful pay
 * reply opens PayViewActivity with the pay URL.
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

public class OrderListFragment extends Fragment implements OnClickListener {
	private static final String LOG_TAG = "OrderListFragment";
	/**
	 * Set in onAttach and used for every Intent, Toast and row inflation here, so the request
	 * callbacks rely on it having been set first.
	 */
	private Context context;
	private ListView order_listView;
	private MyAdapter adapter;
	/**
	 * The last parsed order list. It is shared with the adapter: getView and the repay handler
	 * read this field directly, and a successful cancel clears it.
	 */
	private List<OrderInfo> list;
	/**
	 * Sent as the imei and userua parameters of the yesPay and yesOrderPay requests. Nothing in
	 * this class assigns them, so they hold whatever the code outside sets, or null.
	 */
	public String imei;
	public String ua;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * The empty-state layout, shown in place of the list when the reply has no orders or r_e is
	 * not 0.
	 */
	RelativeLayout rl_no_order_list;

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.mine_order_list, null);
		// initViews looks up its views inside mRootView, so it must run after the inflate.
		initViews();
		return mRootView;
	}

	protected void initViews() {
		order_listView = (ListView) mRootView.findViewById(R.id.order_list);
		rl_no_order_list = (RelativeLayout) mRootView.findViewById(R.id.rl_no_order_list);
		// Both views are handled by this fragment's onClick: one opens SelectServiceActivity, the
		// other fetches the list again.
		mRootView.findViewById(R.id.tv_select_service).setOnClickListener(this);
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
		// Reloading on every resume means a return from PayViewActivity or SelectServiceActivity
		// shows the orders' current states.
		updateOrderList();
		super.onResume();
	}
	
	/**
	 * Sends the sign and the current uid to yes/yesOrderDetailList. The call returns at once, and
	 * the list changes only later, when the success body reaches parseOrderListJson. A failed
	 * request only shows a network toast, and the views stay as they were.
	 */
	private void updateOrderList() {
		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		String url = UrlHelper.getAbsoluteUrl("yes/yesOrderDetailList");
		LogUtil.i(LOG_TAG, "url:" + url);
		LogUtil.i(LOG_TAG, "params:" + params);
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
			public void onFailure(int statusCode, Throwable error, String content) {
				Toast.makeText(context, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * A null body is ignored. A JSONException, from a missing r_e or r_c or a body that is not
	 * JSON, is only printed and leaves the views unchanged. For example, {"r_e":0,"r_c":[...]}
	 * shows the list, while {"r_e":1,"r_c":"msg"} hides it and toasts msg.
	 */
	private void parseOrderListJson(String jsonStr) {
		LogUtil.i(LOG_TAG, "jsonStr:" + jsonStr);
		if(jsonStr != null) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				int rCode = jObject.getInt("r_e");
				if(rCode == 0) {
					String orderInfoList = jObject.getString("r_c");
					LogUtil.i(LOG_TAG, orderInfoList);
					// r_c is handed to fastjson as JSON array text. The null-or-empty check below
					// sends both an absent and an empty array to the empty-state layout.
					list = JSON.parseArray(orderInfoList, OrderInfo.class);
					if(list != null && !list.isEmpty()) {
						order_listView.setVisibility(View.VISIBLE);
						rl_no_order_list.setVisibility(View.GONE);
						// The adapter is created and attached once for each ListView (a page's
						// view is made again when it comes back). Later refreshes pass the new
						// list to updateList, which keeps the ListView's scroll state.
						if(adapter == null || order_listView.getAdapter() != adapter) {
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
					order_listView.setVisibility(View.GONE);
					rl_no_order_list.setVisibility(View.VISIBLE);
					//请求失败
					Toast.makeText(context, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 跳转到支付页面
	 */
	private void parseJumpToPayJson(String content) {
		try {
			JSONObject jObject = new JSONObject(content);
			int rCode = jObject.getInt("r_e");
			if(rCode == 0) {
				String payUrl = jObject.getString("r_c");
				Intent intent = new Intent(context, PayViewActivity.class);
	            // Both pay paths use the extra key payurl, so a change to this key must be made in
	            // JumpToPay(JSONObject) too.
	            intent.putExtra("payurl",payUrl);
	            // The user may have left the screen before the reply came.
	            if(isAdded()) {
	            	startActivity(intent);
	            }
			} else {
				//支付请求失败
				Toast.makeText(context, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 订单列表页面的数据适配器
	 */
	private class MyAdapter extends BaseAdapter implements OnClickListener {

		/**
		 * Backs getCount and getItem. It is never null after construction, because updateList
		 * falls back to an empty list.
		 */
		private List<OrderInfo> orderInfos;

		public MyAdapter(List<OrderInfo> list) {
			updateList(list);
		}

		/**
		 * A null argument keeps the current list, or an empty one on first use. Otherwise the
		 * reference itself is stored, not a copy. The adapter is notified in every case, so the
		 * ListView redraws.
		 */
		private void updateList(List<OrderInfo> list) {
			if (list != null) {
				this.orderInfos = list;
			} else if (this.orderInfos == null) {
				this.orderInfos = new ArrayList<OrderInfo>();
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return orderInfos.size();
		}

		public Object getItem(int position) {
			return orderInfos.get(position);
		}

		public long getItemId(int position) {
			// The id is only the position, so ids do not follow an order across refreshes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated once, and its child views are cached in a ViewHolder set
			// as its tag. A recycled convertView reuses that holder.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.mine_order_item, null);
				holder = new ViewHolder();
				holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
				holder.money = (TextView) convertView.findViewById(R.id.total_money);
				holder.create_at = (TextView) convertView.findViewById(R.id.created_at);
				holder.service_name = (TextView) convertView.findViewById(R.id.service_name);
				holder.or_state = (TextView) convertView.findViewById(R.id.or_state);
				holder.pay_btn = (Button) convertView.findViewById(R.id.pay_btn);
				holder.btn_order_cancel = (Button) convertView.findViewById(R.id.btn_order_item_order_cancel);
				holder.btn_order_item_order_repay= (Button) convertView.findViewById(R.id.btn_order_item_order_repay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the fragment's list field. After each parse, that is the same object the
			// adapter was given.
			final OrderInfo orderInfo = list.get(position);
			//设置订单默认信息
			holder.order_no.setText(orderInfo.getOrder_sn());
			holder.money.setText(orderInfo.getMoney());
			holder.create_at.setText(orderInfo.getDate());
			holder.service_name.setText(orderInfo.getName());
			// The state codes are 0 cancelled, 1 unpaid, 2 paid, 3 refunded and 4 invalid, and
			// only 1 shows the pay button. A code outside 0–4 matches no branch, so the status
			// text and the button visibility stay as the inflated or recycled view had them.
			String orderState = orderInfo.getState();
			if("0".equals(orderState)) {
				holder.or_state.setText("已取消");	
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			} 
			if("1".equals(orderState)) {
				holder.or_state.setText("未付款");		
				holder.pay_btn.setVisibility(View.VISIBLE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if("2".equals(orderState)) {
				holder.or_state.setText("已付款");
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			} 
			if("3".equals(orderState)) {
				holder.or_state.setText("已退款");		
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			if("4".equals(orderState)) {
				holder.or_state.setText("已无效");		
				holder.pay_btn.setVisibility(View.GONE);
				holder.btn_order_cancel.setVisibility(View.GONE);
				holder.btn_order_item_order_repay.setVisibility(View.GONE);
			}
			// The listener is set again on each bind. Each anonymous listener captures this row's
			// final orderInfo, so a recycled row that moves from order A to order B pays for B.
			if(holder.pay_btn.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				//给去付款按钮添加点击事件
				holder.pay_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i(LOG_TAG, "OnClickListener num=" + orderInfo.getNum());
						JumpToPay(orderInfo.getNum());
					}
					
				});
			}
			// Set only when the cancel button is visible. On click it sends this row's order
			// number to orderCancel.
			if(holder.btn_order_cancel.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				//给取消订单按钮添加点击事件
				holder.btn_order_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i(LOG_TAG, "OnClickListener num=" + orderInfo.getNum());
						orderCancel(orderInfo.getNum());
					}
				});
			}
			// Set only when the repay button is visible. Its handler either pays an existing
			// unpaid order or places a new one.
			if(holder.btn_order_item_order_repay.getVisibility() == View.VISIBLE) {
				Log.i(LOG_TAG, "num=" + orderInfo.getNum());
				//给重新立即支付按钮添加点击事件
				holder.btn_order_item_order_repay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(list != null && !list.isEmpty()) {
							Log.i(LOG_TAG, "OnClickListener num=" + orderInfo.getNum());
							String name = orderInfo.getName();
							String service_type;
							// The service type code (1, 2, 3, 7 or 8, as SelectServiceActivity
							// sends it) comes from the plan in the order name. A name with none
							// of them returns without sending any request.
							if(name.contains("1个月")){
								service_type = "1";
							} else if(name.contains("3个月")) {
								service_type = "2";
							} else if(name.contains("6个月")) {
								service_type = "3";
							} else if(name.contains("12个月")) {
								service_type = "7";
							} else if(name.contains("耳穴特色服务")) {
								service_type = "8";
							} else {
								return;
							}
							// An existing unpaid order for the same service is paid before any new
							// order is placed. For example, if the row "3个月…" is tapped and
							// another row with that exact name has state "1", that row's num goes
							// to JumpToPay(String) and no yesPay request is sent.
							for(int i = 0; i < list.size(); i++) {
								if(!list.get(i).equals(orderInfo) && 
										name.equals(list.get(i).getName()) &&
										"1".equals(list.get(i).getState())) {
									JumpToPay(list.get(i).getNum());
									return;
								}
							}
							PlaceOrder(service_type);
						}
					}
				});
			}
			return convertView;
		}
		/**
		 * Asks yes/yesPay to create an order for service_type, with pay_type 2 and the device
		 * values. The reply body is parsed and passed to JumpToPay(JSONObject), and a body that is
		 * not JSON is only printed. A failure is only logged.
		 */
		private void PlaceOrder(String service_type) {
			RequestParams params = new RequestParams();
			NiceUserInfo info = NiceUserInfo.getInstance();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", info.getUId());
			params.put("service_type", service_type);
			params.put("pay_type", "2");
			params.put("imei", imei);
			params.put("userua", ua);
			String url = UrlHelper.getAbsoluteUrl("yes/yesPay");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							LogUtil.i(LOG_TAG, "PlaceOrder->onSuccess/content:" + content);
							try {
								JSONObject jObject = new JSONObject(content);
								JumpToPay(jObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:statusCode" + statusCode);
							LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:error" + error.getMessage());
							LogUtil.i(LOG_TAG, "PlaceOrder->onFailure:content" + content);
						}

						@Override
						public void onFinish() {
							LogUtil.i(LOG_TAG, "PlaceOrder->onFinish");
							super.onFinish();
						}
					});
		}
		/**
		 * As parseJumpToPayJson, this opens r_c as the pay URL only when r_e is 0, and shows it as
		 * the error otherwise.
		 */
		private void JumpToPay(JSONObject t) throws JSONException {
			// r_c is read before r_e is checked, so a reply with no r_c throws even when it is an
			// error. PlaceOrder's onSuccess catches that.
			String payUrl = t.getString("r_c"); 
			if(t.getInt("r_e") != 0) {
				Toast.makeText(context, payUrl, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent=new Intent(context, PayViewActivity.class);
	        intent.putExtra("payurl",payUrl);
	        Log.i(LOG_TAG,"payUrl:"+payUrl);
			// The page opens only while the fragment is still attached, the same guard as in
			// parseJumpToPayJson.
			if(isAdded()) {
				startActivity(intent);
			}
		}
		/**
		 * 订单取消
		 */
		private void orderCancel(String order_no) {
			// Sends the order number with the sign and uid to yes/yesOrderCancel. The reply goes
			// to parseOrderCancelJson, and a failed request does nothing.
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("num", order_no);
			params.put("uid", NiceUserInfo.getInstance().getUId());
			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderCancel");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					LogUtil.i(LOG_TAG, "orderCancel->onStart");
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "orderCancel->onSuccess:statusCode" + statusCode);
					LogUtil.i(LOG_TAG, "orderCancel->onSuccess:content" + content);
					parseOrderCancelJson(content);
				}
				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
		/**
		 * 订单取消请求数据
		 * 更新订单列表
		 */
		private void parseOrderCancelJson(String content) {
			try {
				JSONObject jObject = new JSONObject(content);
				int rCode = jObject.getInt("r_e");
				// On success the list is cleared and the adapter notified, so the old rows
				// disappear at once. updateOrderList then fetches the new states. A rejected
				// cancel fetches again too, and shows r_c as the reason.
				if(rCode == 0) {
					Toast.makeText(context, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
					list.clear();
					adapter.notifyDataSetChanged();
					updateOrderList();
				} else {
					updateOrderList();
					//取消失败
					Toast.makeText(context, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Asks yes/yesOrderPay for a pay URL for an existing order number. The reply goes to
		 * parseJumpToPayJson, and a failure is only logged.
		 */
		private void JumpToPay(String order_no) {
			LogUtil.i(LOG_TAG, "JumpToPay order_no:" + order_no);
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			params.put("num", order_no);
			params.put("imei", imei);
			params.put("userua", ua);
			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderPay");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->statusCode:" + statusCode);
					LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->content:" + content);
					parseJumpToPayJson(content);
				}
				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->statusCode:" + statusCode);
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->error:" + error.getMessage());
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->content:" + content);
				}
				@Override
				public void onFinish() {
					LogUtil.i(LOG_TAG, "onFinish");
					super.onFinish();
				}
				
			});
		}
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

	/**
	 * 每一个item的Holder
	 */
	class ViewHolder {
		/**
		 * These are filled once when a row view is inflated, and getView rebinds them on each call
		 * without searching the view tree again.
		 */
		private TextView order_no;
		private TextView money;
		private TextView create_at;
		private TextView service_name;
		private TextView or_state;
		private Button pay_btn;
		private Button btn_order_cancel;
		private Button btn_order_item_order_repay;
	}


}
