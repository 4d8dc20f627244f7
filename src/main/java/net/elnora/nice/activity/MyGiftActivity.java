/*
 * Fetches the current user's goods from the getGoodsList endpoint and shows them in a grid;
 * tapping an item opens ToolStoreTagEndActivity with that item's goods_id. The request is sent
 * from onStart whenever the adapter has no rows, so coming back to a still-empty screen tries
 * again. parseGoods rebuilds the list field, which feeds the adapter and is also where clicks look
 * up goods_id by position.
 */
package net.elnora.nice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.ToolStoreAdapter;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.ToolStoreBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的装饰画
 */
public class MyGiftActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ToolStoreFragment";
    /**
     * Refers to this activity itself; it is used as the context for the adapter and for starting
     * the detail screen.
     */
    private Activity tContext;
    private ToolStoreAdapter adapter;
    private GridView grid;
    /**
     * Rebuilt by each parse, and read by position on item clicks.
     */
    private List<ToolStoreBean> list;
    private RequestHandle getGoodsInfoHandle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_tool_store_layout);
        tContext = this;

        init();
    }

    private void init() {
        // The adapter is created only once, so it keeps its rows if init runs again.
        if (adapter == null) {
            adapter = new ToolStoreAdapter(tContext);
        }
        grid = (GridView) findViewById(R.id.pk_tool_store_girdview);
        // 去掉Gridview点击的阴影
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override public void onStart() {
        // onStart runs after onCreate, so the adapter already exists. A non-empty grid is not
        // fetched again.
        if (adapter == null || adapter.getCount() == 0) {

            getGoodsInfo();

        }
        super.onStart();
    }

    private void getGoodsInfo() {
        // Cancels a request still pending from an earlier onStart before sending a new one.
        if (getGoodsInfoHandle != null && !getGoodsInfoHandle.isFinished()) {
            getGoodsInfoHandle.cancel(true);
        }
        RequestParams params = new RequestParams();
        params.put("uid", NiceUserInfo.getInstance().getUId());
        params.put("sign", MD5Utils.getSign());
        String url = UrlHelper.getAbsoluteUrl("yes/getGoodsList");
        LogUtil.w(TAG, params.toString());
        LogUtil.w(TAG, url);
        getGoodsInfoHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

            // Shows the progress dialog for the request. Success and failure hide it, and onFinish
            // hides it again.
            @Override public void onStart() {
                showProgress();
                LogUtil.w(TAG, "getGoodsInfo->onStart");
                super.onStart();
            }

            @Override public void onSuccess(int statusCode, String content) {
                hideProgress();
                LogUtil.w(TAG, "getGoodsInfo->onSuccess:" + content);
                parseGoods(content);
            }

            @Override public void onFailure(int statusCode, Throwable error, String content) {
                hideProgress();
                LogUtil.w(TAG, "getGoodsInfo->onFailure" + content);
            }

            @Override public void onFinish() {

                hideProgress();

                super.onFinish();
            }
        });
    }

    /**
     * code 999 means success, with the items under data. Any other code leaves list empty and
     * hands that empty list to the adapter.
     */
    private void parseGoods(String json) {
        list = new ArrayList<ToolStoreBean>();

        try {
            JSONObject object = new JSONObject(json);

            if (object.getInt("code") == 999) {
                JSONArray data = object.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    ToolStoreBean bean = new ToolStoreBean();

                    // goods_id arrives as a string and is stored as an int.
                    bean.setGoods_id(Integer.parseInt(obj.getString("goods_id")));
                    bean.setGoods_name(obj.getString("goods_name"));
                    bean.setShop_price(obj.getString("shop_price"));
                    bean.setThumb(obj.getString("thumb"));

                    list.add(bean);
                }
            }
            adapter.addList(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.e(TAG, "进来了");
        Intent intent = new Intent(tContext, ToolStoreTagEndActivity.class);
        // Uses the grid position directly as the index into list, as the grid has no header rows.
        intent.putExtra("goods_id", list.get(position).getGoods_id());
        tContext.startActivity(intent);
    }

    /**
     * Ends the screen when the rl_gift_back view is the one clicked; any other view is ignored.
     */
    public void doClick(View v) {
        switch (v.getId()) {
        case R.id.rl_gift_back:
            finish();
            break;

        default:
            break;
        }
    }
}
