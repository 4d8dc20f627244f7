/*
 * Fetches the signed-in user's order list, turns the JSON reply into OrderInfo objects and hands
 * them to a Handler between start and finish messages. The Handler gets START_GETORDER_LIST first,
 * then GET_ORDER_LIST_SUCCESS with an ArrayList of orders or GET_ORDER_LIST_FAILURE, then
 * FINISH_GET_ORDER_LIST. getNoPayOrder then picks an order in state "1" out of such a list.
 */
package net.elnora.nice.biz;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.OrderInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderBiz {
    private static final String LOG_TAG = "UserOrderBiz";

    public static final int START_GETORDER_LIST = 1234;
    public static final int FINISH_GET_ORDER_LIST = 1235;
    public static final int GET_ORDER_LIST_FAILURE = 1236;
    public static final int GET_ORDER_LIST_SUCCESS = 1237;

    /**
     * The uid that is sent always comes from NiceUserInfo and is read when the request is built.
     */
    public static void getUserOrders(String uId, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("sign", MD5Utils.getSign());
        params.put("uid",  NiceUserInfo.getInstance().getUId());

        String url = UrlHelper.getAbsoluteUrl("yes/yesOrderDetailList");

        AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                handler.sendEmptyMessage(START_GETORDER_LIST);
            }

            @Override
            public void onSuccess(int i, String content) {
                // Parsing runs inside the success callback, so the handler receives ready
                // OrderInfo objects rather than raw text.
                List<OrderInfo> orderInfoList = parseOrderListJson(content);
                Message msg = new Message();
                msg.what = GET_ORDER_LIST_SUCCESS;
                msg.obj = new ArrayList<OrderInfo>(orderInfoList);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {
                handler.sendEmptyMessage(GET_ORDER_LIST_FAILURE);
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(FINISH_GET_ORDER_LIST);
                super.onFinish();
            }
        });
    }

    /**
     * Returns null for a null body, and an empty list when r_e is not 0 or the text fails JSON
     * parsing. When r_e is 0, the r_c field is read as a string and parsed by fastjson as an array
     * of OrderInfo.
     */
    private static List<OrderInfo> parseOrderListJson(String jsonStr) {
        LogUtil.i(LOG_TAG, "jsonStr:" + jsonStr);
        if (null == jsonStr) {
            return null;
        }
        List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int rCode = jObject.getInt("r_e");
            if (rCode == 0) {
                String orderInfoListStr = jObject.getString("r_c");
                LogUtil.i(LOG_TAG, orderInfoListStr);
                orderInfoList = JSON.parseArray(orderInfoListStr, OrderInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderInfoList;
    }

    /**
     * Scans every order and keeps the last one whose state is "1": with states 1, 2, 1 the third
     * order is returned. Returns null when none match or the list is empty.
     */
    public OrderInfo getNoPayOrder(ArrayList<OrderInfo> allOrders) {
        OrderInfo noPayOrder = null;
        for (OrderInfo order : allOrders) {
            if ("1".equals(order.getState())) {
                noPayOrder = order;
            }
        }
        return noPayOrder;
    }

}
