/*
 * Shows one shop item, picked by the goods_id passed in the starting Intent, and lets the user
 * exchange K coins for it. Each onResume requests yes/getGoods. parseGoods fills the views, keeps
 * the picture URL in image and prefills the coin field with shop_price. The exchange button sends
 * the field's text and goods_id to yes/deductKB, and parseExchange either shows a toast or opens
 * ToolStoreExchangeActivity with the returned thumb and closes this screen. Both requests show a
 * progress indicator while running and hide it on success or failure.
 */
package net.elnora.nice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 * 
 */
public class ToolStoreTagEndActivity extends BaseActivity {

	private final static String TAG = "ToolStoreTagEndActivity";
	private Context context;
	/** 商品名称 */
	private TextView goods_name;
	/** 商品图片 */
	private ImageView goods_pic;
	/** 商品颜色 */
	private TextView goods_color;
	/** 商品价格 */
	private TextView goods_price;
	/** 商品K币兑换 */
	private TextView goods_price_exchange;
	/** 商品热度 */
	private TextView goods_hits;

	// 商品表格属性
	private LinearLayout table;
	/** 是否展示 */
	private TextView goods_show;
	/** 适用对象 */
	private TextView goods_object;
	/** 尺寸 */
	private TextView goods_size;
	/** 材质 */
	private TextView goods_phong;
	/** 重量 */
	private TextView goods_weight;
	/** 防水 */
	private TextView goods_water_proof;
	/** 原产地 */
	private TextView goods_place;
	/** 防震 */
	private TextView goods_shockproof;
	/** 功能 */
	private TextView goods_funtion;
	/** K币数量 */
	private EditText edit;

	/**
	 * Picture URL from the last successful parseGoods; it is null until then, so tapping the
	 * picture earlier starts PhotoViewActivity with a null big_pic extra.
	 */
	private String image;

	// 从上一个界面传过来的数据
	private int goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_tool_store_end_layout);
		context = this;
		// Read once here and reused by every fetch and exchange; Bundle.getInt yields 0 when the
		// key is absent.
		goods_id = getIntent().getExtras().getInt("goods_id");
		init();
	}

	/**
	 * Binds every view once; the table fields are looked up inside pk_tool_table, but
	 * goods_funtion and the coin field come from the whole layout.
	 */
	private void init() {
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_pic = (ImageView) findViewById(R.id.goods_pic);
		goods_color = (TextView) findViewById(R.id.goods_color);
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_price_exchange = (TextView) findViewById(R.id.goods_price_exchange);
		goods_hits = (TextView) findViewById(R.id.goods_hits);
		table = (LinearLayout) findViewById(R.id.pk_tool_table);
		goods_show = (TextView) table.findViewById(R.id.goods_show);
		goods_object = (TextView) table.findViewById(R.id.goods_object);
		goods_size = (TextView) table.findViewById(R.id.goods_size);
		goods_phong = (TextView) table.findViewById(R.id.goods_phong);
		goods_weight = (TextView) table.findViewById(R.id.goods_weight);
		goods_water_proof = (TextView) table.findViewById(R.id.goods_water_proof);
		goods_place = (TextView) table.findViewById(R.id.goods_place);
		goods_shockproof = (TextView) table.findViewById(R.id.goods_shockproof);
		goods_funtion = (TextView) findViewById(R.id.goods_funtion);
		edit = (EditText) findViewById(R.id.goods_K_coin);
	}

	/**
	 * Click handler for the layout's views; ids it does not list are ignored.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tool_store_tag_end_title_back:

			this.finish();
			break;

		case R.id.goods_pic:
			Intent intent = new Intent(this,
					PhotoViewActivity.class);
			intent.putExtra("big_pic", image);
			startActivity(intent);
			break;

		case R.id.goods_exchange_btn:
			// 兑换 传2个参数  K币和goods_id
			exchangeGoods(edit.getText().toString().trim(), goods_id);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on every return to the foreground, so the item is fetched again after PhotoViewActivity
	 * closes, not only on first display.
	 */
	@Override
	protected void onResume() {
		//获得商品信息
		getGoods(goods_id);
		super.onResume();
	}

	// 访问网络 获得商品信息
	private void getGoods(int goods_id) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("goods_id", String.valueOf(goods_id));

		String url = UrlHelper.getAbsoluteUrl("yes/getGoods");

		LogUtil.i(TAG, params + "");
		LogUtil.i(TAG, url);

		// The progress indicator shown in onStart is hidden in both onSuccess and onFailure, so it
		// does not stay up when the request fails.
		AsyncHttpRequestUtil.get(url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.i(TAG, "getGoods->Start");
						showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(TAG, "getGoods->Success" + content);
						hideProgress();
						parseGoods(content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						hideProgress();
						LogUtil.i(TAG, "getGoods->Failure" + content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	// 解析json对象,获取data值,设置到控件对应的属性
	private void parseGoods(String content) {
		JSONObject json;
		try {
			json = new JSONObject(content);
			int code = json.getInt("code");
			// 999 is the only success code; any other code shows the data value as a toast
			// message.
			if (code != 999) {
				Toast.makeText(context, json.getString("data"),
						Toast.LENGTH_SHORT).show();
			} else if (code == 999) {
				// All values are read before any view is set, so a missing key throws
				// JSONException and the screen stays unchanged; image is the exception, being
				// assigned before the later reads.
				JSONObject dataObj = json.getJSONObject("data");
				final String goods_name = dataObj.getString("goods_name");
				image = dataObj.getString("goods_image");
				final String attr_color = dataObj.getString("attr_color");
				final String market_price = dataObj.getString("market_price");
				final String attr_popularity = dataObj
						.getString("attr_popularity");
				final String shop_price = dataObj.getString("shop_price");
				final String attr_show = dataObj.getString("attr_show");
				final String attr_object = dataObj.getString("attr_object");
				final String attr_size = dataObj.getString("attr_size");
				final String attr_material = dataObj.getString("attr_material");
				final String attr_weight = dataObj.getString("attr_weight");
				final String attr_waterproof = dataObj
						.getString("attr_waterproof");
				final String attr_origin = dataObj.getString("attr_origin");
				final String attr_shockproof = dataObj
						.getString("attr_shockproof");
				final String brand_info = dataObj.getString("brand_info");
				ImageLoaderUtils.getInstance().displayImage(image,goods_pic);
				this.goods_name.setText(goods_name);
				goods_color.setText("礼品颜色："+ attr_color);
				goods_price.setText("市场价格："+ market_price);
				goods_price_exchange
						.setText("K币兑换："+ shop_price);
				goods_hits.setText("礼品人气："+ attr_popularity);
				goods_show.setText(attr_show);
				goods_object.setText(attr_object);
				goods_size.setText(attr_size);
				goods_phong.setText(attr_material);
				goods_weight.setText(attr_weight);
				goods_water_proof.setText(attr_waterproof);
				goods_place.setText(attr_origin);
				goods_shockproof.setText(attr_shockproof);
				goods_funtion.setText(brand_info);

				// Prefills the coin field with the K coin price, so pressing exchange without
				// editing sends exactly that price.
				edit.setText(shop_price);
			}

		} catch (JSONException e) {
			LogUtil.e(TAG, "parseBaiceInfo->JSONException:" + e.getMessage());
		}
	}

	// 访问网络 兑换
	private void exchangeGoods(String coin,int id) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("goods_id", String.valueOf(id));
		params.put("KB", coin);
		String url = UrlHelper.getAbsoluteUrl("yes/deductKB");

		LogUtil.e(TAG, params + "");
		LogUtil.e(TAG, url);

		AsyncHttpRequestUtil.get(url, params,new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
						LogUtil.e(TAG, "parseExchange:onStare");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.e(TAG, "parseExchange:onSuccess->" + content);
						hideProgress();
						parseExchange(content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						hideProgress();
						LogUtil.e(TAG, "parseExchange:onFailure->" + content);
					}

					@Override
					public void onFinish() {

						super.onFinish();
					}

				});
	}

	// 解析json对象
	private void parseExchange(String content) {
		JSONObject json = null;
		try {
			json = new JSONObject(content);
			int code = json.getInt("code");
			// Only the codes 10000, 30000 and 999 get a reaction; any other code shows nothing.
			if (code == 10000) {
				Toast.makeText(context, " 您的网络不给力！", Toast.LENGTH_SHORT)
						.show();
			} else if (code == 30000) {
				Toast.makeText(context, "亲，您的K币不足！", Toast.LENGTH_SHORT)
						.show();

			} else if (code == 999) {
				// thumb comes from this response; finish() removes this page so Back from the
				// exchange screen skips it.
				Intent intent = new Intent(this,
						ToolStoreExchangeActivity.class);
				intent.putExtra("url", json.getString("thumb"));
				startActivity(intent);
				finish();
			}

		} catch (JSONException e) {

			// A malformed response is only printed, with no message to the user.
			e.printStackTrace();
		}

	}

}
