/*
 * Shows the signed-in user's profile from the NiceUserInfo singleton and lets the user change the
 * avatar or open an editor for each field. onCreate fetches the profile with up to three attempts;
 * parseUserJson copies the reply into NiceUserInfo and redraws. onResume also redraws from the
 * singleton each time the screen returns, so changes made in the editor activities show up.
 * Tapping the avatar opens MyPopupWindow, which also receives onActivityResult; getPhoto uploads
 * the chosen file, parseJson stores the new url, clears the image caches and posts it to handler
 * after 500 ms to reload the avatar. Once an avatar has been reloaded, pressing back starts
 * DownHeadPicService with the current url.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.service.DownHeadPicService;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.RoundImageView;
import net.elnora.nice.widget.popupwindow.MyPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = "PersonalActivity";

	private RelativeLayout rl_change_password;
	private View mRootView;
	private RoundImageView userHeadPic;

	private TextView tvUserName;

	private TextView enjoy_tv_title_edit;

	private TextView tvTaskCount;

	private TextView tvCoinsCount;

	/**
	 * "{n}" is replaced with the task number, e.g. 3 gives "3个任务未完成".
	 */
	private String taskStr = "{n}个任务未完成";

	/**
	 * Number of failed profile fetches so far; getUserInfo only sends while it is below 3.
	 */
	private int count = 0;

	private TextView tvDeclaration;

	private RelativeLayout rl_declaration;

	private TextView tvHeightInfo;
	private TextView tvWeightInfo;
	private TextView tvBrithdayInfo;

	private RelativeLayout rl_new_height;
	private RelativeLayout rl_new_weight;
	private RelativeLayout rl_brithday;

	/**
	 * Avatar popup, kept so onPause can dismiss it and onActivityResult can forward results to it.
	 */
	private MyPopupWindow pw;

	/**
	 * Treats every message as a new avatar url in obj, whatever its what.
	 */
	private Handler handler;

	private TextView tv_gender_info;
	private RelativeLayout rl_gender;

	/**
	 * Set once an uploaded avatar has been shown; only then does onBackPressed start the download
	 * service.
	 */
	private boolean showSavePic = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated by hand so every lookup in initViews goes through mRootView.
		mRootView = LayoutInflater.from(this).inflate(
				R.layout.my_yes_home_fragments, null);
		setContentView(mRootView);
		// Views are looked up before getUserInfo starts, since its reply calls setViewsData.
		initViews();
		getUserInfo();
		count = 0;

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				showSavePic = true;
				// 获取图片更新，由于缓存原因，此处不能从缓存获取
				ImageLoaderUtils.getInstance()
						.displayUserHeadPicWithOutCache((String) msg.obj,
								userHeadPic);
			}
		};
	}

	private void initViews() {

		rl_declaration = (RelativeLayout) mRootView
				.findViewById(R.id.rl_declaration_of_thin_body);

		rl_new_height = (RelativeLayout) mRootView
				.findViewById(R.id.rl_new_height);
		rl_new_weight = (RelativeLayout) mRootView
				.findViewById(R.id.rl_new_weight);
		rl_brithday = (RelativeLayout) mRootView.findViewById(R.id.rl_brithday);

		rl_change_password = (RelativeLayout) mRootView
				.findViewById(R.id.rl_change_password);
		
		rl_gender = (RelativeLayout) mRootView.findViewById(R.id.rl_gender);

		tvDeclaration = (TextView) mRootView
				.findViewById(R.id.tv_declaration_of_thin_body_info);
		tvHeightInfo = (TextView) mRootView.findViewById(R.id.tv_new_height_info);
		tvWeightInfo = (TextView) mRootView.findViewById(R.id.tv_new_weight_info);
		tvBrithdayInfo = (TextView) mRootView.findViewById(R.id.tv_brithday_info);
				
		userHeadPic = (RoundImageView) mRootView
				.findViewById(R.id.img_header_pic_home_my_yes);
		tvUserName = (TextView) mRootView
				.findViewById(R.id.tv_username_my_yes);
		tvCoinsCount = (TextView) mRootView
				.findViewById(R.id.tv_coins_count_my_yes);
		tvTaskCount = (TextView) mRootView
				.findViewById(R.id.tv_task_count_my_yes);
		tv_gender_info = (TextView) mRootView.findViewById(R.id.tv_gender_info);
		enjoy_tv_title_edit = (TextView) mRootView
				.findViewById(R.id.enjoy_tv_title_edit);

		enjoy_tv_title_edit.setOnClickListener(this);
		rl_declaration.setOnClickListener(this);
		rl_new_height.setOnClickListener(this);
		rl_new_weight.setOnClickListener(this);
		rl_brithday.setOnClickListener(this);
		rl_change_password.setOnClickListener(this);
		userHeadPic.setOnClickListener(this);
		rl_gender.setOnClickListener(this);

	}

	/**
	 * 设置控件数据.
	 */
	private void setViewsData() {
		LogUtil.i(LOG_TAG, "setViewsData");
		NiceUserInfo info = NiceUserInfo.getInstance();
		// Loads without cache so an avatar replaced on the server is not shown stale.
		ImageLoaderUtils.getInstance().displayUserHeadPicWithOutCache(
				info.getHead_pic(), userHeadPic);
		tvUserName.setText(info.getName());
		// A null coin shows "  0"; otherwise the value follows two spaces.
		tvCoinsCount.setText(info.getCoin() == null ? "  0" : "  "
				+ info.getCoin());
		tvTaskCount.setText(taskStr.replace("{n}",
				String.valueOf(info.getTaskNum())));

		setTextView(info.getDeclaration(), tvDeclaration);
		String height = info.getHeight();
		// Units are added only to real values, so "170" becomes "170cm" while null, "null" or
		// empty reach setTextView unchanged and show the placeholder instead of "nullcm".
		if(height != null && !"null".equals(height) && !"".equals(height)){
			height += "cm";
		}
		setTextView(height, tvHeightInfo);
		
		String weight = info.getWeight();
		if(weight != null && !"null".equals(weight) && !"".equals(weight)){
			weight += "kg";
		}
		setTextView(weight, tvWeightInfo);
		setTextView(info.getBirthday(), tvBrithdayInfo);
		setTextView(info.getGender(), tv_gender_info);

	}

	@Override
	public void onResume() {
		// Redraws from the singleton before the base onResume, picking up edits saved by the
		// editor activities started from onClick.
		setViewsData();
		super.onResume();
	}

	@Override
	public void onPause() {
		// pw exists only after an avatar tap or an activity result, so the null check is needed.
		if (null != pw) {
			pw.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (showSavePic) {
			// Passes the url currently held in NiceUserInfo, which parseJson set to the uploaded
			// one.
			startDownloadService(NiceUserInfo.getInstance().getHead_pic());
		}
		super.onBackPressed();
	}

	private void setTextView(String info, TextView tv) {
		// The literal text "null" counts as blank too, since org.json's getString turns a JSON
		// null into that text.
		if (info == null || "null".equals(info) || "".equals(info)) {
			tv.setText("请填写");
		} else {
			tv.setText(info);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_declaration_of_thin_body:
			startActivity(new Intent(this, UserDeclareActivity.class));
			break;

		case R.id.rl_gender:
			startActivity(new Intent(this, UserGenderActivity.class));
			break;

		case R.id.rl_brithday:
			startActivity(new Intent(this, UserBirthdayActivity.class));
			break;

		case R.id.rl_new_height:
			startActivity(new Intent(this, UserHeightActivity.class));
			break;

		case R.id.rl_new_weight:
			startActivity(new Intent(this, UserWeightActivity.class));
			break;

		case R.id.enjoy_tv_title_edit:
			finish();
			break;

		case R.id.img_header_pic_home_my_yes:
			// A new popup is built on every tap, replacing any earlier one, and gets an empty
			// BitmapDrawable background before being shown at the bottom centre.
			pw = new MyPopupWindow(this, this, this, true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.rl_change_password:
			startActivity(new Intent(this, AccountManagerActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 获取用户信息.
	 */
	private void getUserInfo() {
		// Each failure increments count and calls back here, so with count at 0, 1 and 2 at most
		// three requests go out; after the third failure nothing more happens and the views keep
		// the singleton's current values.
		if (count < 3) {
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());

			String url = UrlHelper.getAbsoluteUrl("NewsApp/getSpaceInfo");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

							super.onStart();
							LogUtil.i(LOG_TAG, "getUserInfo->onStart");
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:"
									+ content);
							parseUserJson(content);

						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:"
									+ error.getMessage());
							// 失败后重试，最多 3 次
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

	private void parseUserJson(String content) {

		LogUtil.i(LOG_TAG, "parseUserJson");
		try {
			JSONObject jObject = new JSONObject(content);
			String rCode = jObject.getString("r_e");
			LogUtil.i(LOG_TAG, "rCode:" + rCode);
			// Success is the string "200000" here; any other code leaves NiceUserInfo and the
			// views as they were.
			if ("200000".equals(rCode)) {
				NiceUserInfo userInfo = NiceUserInfo.getInstance();
				JSONObject rContent = jObject.getJSONObject("r_c");
				// getInt and getString throw on a missing key, so fields set before that key stay
				// updated while the later ones and setViewsData are skipped.
				userInfo.setTaskNum(rContent.getInt("task_num"));
				userInfo.setCoin(rContent.getString("coin"));
				userInfo.setHead_pic(rContent.getString("head_pic"));

				userInfo.setDeclaration(rContent.getString("declaration"));
				userInfo.setGender(rContent.getString("gender"));
				userInfo.setHeight(rContent.getString("height"));
				userInfo.setWeight(rContent.getString("weight"));
				userInfo.setBirthday(rContent.getString("birthday"));
				userInfo.setTelephone(rContent.getString("telephone"));
				userInfo.setMoodNum(rContent.getString("mood_num"));
				userInfo.setRealtionNum(rContent.getString("realtion_num"));
				userInfo.setFansNum(rContent.getString("fans_num"));

				setViewsData();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传头像图片.
	 * 
	 * @param image
	 *            图片文件
	 */
	public void getPhoto(boolean succeed, File image) {

		// When succeed is false, nothing is uploaded.
		if (succeed) {
			RequestParams params = new RequestParams();
			try {
				// Putting a File throws FileNotFoundException when the file does not exist; the
				// catch below only logs it, so nothing is uploaded and no toast appears.
				params.put("pic_file", image);
				params.put("sign", MD5Utils.getSign());
				params.put("uid", NiceUserInfo.getInstance().getUId());

				String apiUrl = UrlHelper.getAbsoluteUrl("yes/yesUploadUserImg");
				LogUtil.i(LOG_TAG, "getPhoto->params:" + params);
				LogUtil.i(LOG_TAG, "getPhoto->apiUrl:" + apiUrl);
				AsyncHttpRequestUtil.post(apiUrl, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								LogUtil.i(LOG_TAG, "getPhoto->onSuccess:"
										+ content);
								parseJson(content);
							}

							@Override
							public void onFailure(int statusCode,
									Throwable error, String content) {
								// Only transport failures toast here; a reply with a non-zero r_e
								// is dropped silently by parseJson.
								Toast.makeText(PersonalActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {

								super.onFinish();
							}

						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	private void parseJson(String jsonStr) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			// Upload success is the integer 0, unlike the "200000" string checked in
			// parseUserJson; r_c then holds the new avatar url.
			if (rCode == 0) {
				String url = jObject.getString("r_c");
				LogUtil.i(LOG_TAG, "上传头像成功后url:" + url);
				NiceUserInfo.getInstance().setHead_pic(url);
				// Both caches are cleared so no cached copy of the old picture is reused when the
				// avatar reloads.
				ImageLoaderUtils.getInstance().clearDiscCache();
				ImageLoaderUtils.getInstance().clearMemoryCache();
				Message msg = new Message();
				msg.obj = url;
				// The url is sent 500 ms later rather than loaded here; handler then sets
				// showSavePic and reloads the avatar without cache.
				handler.sendMessageDelayed(msg, 500);
				Toast.makeText(PersonalActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startDownloadService(String url) {
		// 开启服务，下载用户头像，通知保存.
		if (url != null) {
			Intent startService = new Intent(this, DownHeadPicService.class);
			startService.putExtra("download_url_flag", url);
			startService(startService);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When no popup exists yet, one is built so the result always has a popup to go to.
		if (pw == null)
			pw = new MyPopupWindow(this, this, this, true);
		pw.onActivityResult(requestCode, resultCode, data);
	}

}
