/*
 * Shows the user's profile from the NiceUserInfo singleton, refreshes it from the server, and lets
 * the user replace the head picture. onCreate requests the profile; parseUserJson copies the reply
 * into the singleton and calls setViewData, which onResume also calls so values held in the
 * singleton are redrawn each time the screen returns. Tapping the picture opens an
 * InfoPopupWindow, which also receives activity results through onActivityResult. getPhoto uploads
 * an image file, and parseJson stores the returned url, clears the image caches and posts handler
 * messages that redisplay the picture and fetch the profile again. After a successful upload, a
 * back press starts DownHeadPicService with the stored picture url.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import net.elnora.nice.widget.popupwindow.InfoPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = "InformationActivity";

	private RoundImageView header_img;
	private RelativeLayout rl_name;
	private RelativeLayout rl_declaration;
	private RelativeLayout rl_telephone;
	private RelativeLayout rl_gender;
	private RelativeLayout rl_area;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_height;
	private RelativeLayout rl_target_weight;
	private RelativeLayout rl_target_time;

	private TextView tv_name;
	private TextView tv_declaration;
	private TextView tv_telephone;
	private TextView tv_gender;
	private TextView tv_area;
	private TextView tv_birthday;
	private TextView tv_height;
	private TextView tv_target_weight;
	private TextView tv_target_time;
	private TextView tv_finish;

	/**
	 * Created on each tap of the head picture, or in onActivityResult when none exists, and
	 * dismissed in onPause.
	 */
	private InfoPopupWindow myWindow;

	/**
	 * Message what 0 shows the picture whose url is in msg.obj and marks showSavePic; what 1
	 * fetches the profile again. Only parseJson posts to it.
	 */
	private Handler handler;

	/**
	 * Set only by the handler's what 0 branch, after an upload succeeds; onBackPressed reads it to
	 * decide whether to start the service.
	 */
	private boolean showSavePic = false;

	/**
	 * Failure counter shared by every getUserInfo call in this activity and never reset. Trace:
	 * failures make it 1 and 2 with a retry each, the third makes it 3 and stops; after that, a
	 * later failure, such as of the refetch after an upload, is not retried.
	 */
	private int count = 0;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);

		initViews();

		getUserInfo();

		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Set before the picture is shown, so a back press from now on starts the
					// service with the new url.
					showSavePic = true;
					ImageLoaderUtils.getInstance()
							.displayUserHeadPicWithOutCache((String) msg.obj,
									header_img);
					break;
				case 1:
					getUserInfo();
					break;
				default:
					break;
				}
			}
		};

	}

	private void initViews() {
		header_img = (RoundImageView) findViewById(R.id.img_header_pic_home_my_yes);
		rl_name = (RelativeLayout) findViewById(R.id.rl_new_name);
		rl_declaration = (RelativeLayout) findViewById(R.id.rl_declaration_of_thin_body);
		rl_telephone = (RelativeLayout) findViewById(R.id.rl_telephone_number);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_brithday);
		rl_height = (RelativeLayout) findViewById(R.id.rl_new_height);
		rl_target_weight = (RelativeLayout) findViewById(R.id.rl_new_weight);
		rl_target_time = (RelativeLayout) findViewById(R.id.rl_target_time);

		tv_name = (TextView) findViewById(R.id.tv_name_info);
		tv_declaration = (TextView) findViewById(R.id.tv_declaration_info);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone_info);
		tv_gender = (TextView) findViewById(R.id.tv_gender_info);
		tv_area = (TextView) findViewById(R.id.tv_area_info);
		tv_birthday = (TextView) findViewById(R.id.tv_brithday_info);
		tv_height = (TextView) findViewById(R.id.tv_new_height_info);
		tv_target_weight = (TextView) findViewById(R.id.tv_new_weight_info);
		tv_target_time = (TextView) findViewById(R.id.tv_target_time_info);

		tv_finish = (TextView) findViewById(R.id.tv_finish);
		// The title view doubles as the close control; onClick finishes the activity when it is
		// tapped.
		tv_finish.setText("我");

		header_img.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_declaration.setOnClickListener(this);
		rl_telephone.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_target_weight.setOnClickListener(this);
		rl_target_time.setOnClickListener(this);

		tv_finish.setOnClickListener(this);

	}

	@Override
	protected void onResume() {

		// Runs on every resume, not only the first, so values changed in the singleton while
		// another screen was in front are redrawn.
		setViewData();

		super.onResume();
	}

	protected void onPause() {
		// Closes any open popup so it is not still showing over the screen when the activity is
		// paused.
		if (myWindow != null) {
			myWindow.dismiss();
		}
		super.onPause();
	}

	private void setViewData() {
		NiceUserInfo info = NiceUserInfo.getInstance();
		
		ImageLoaderUtils.getInstance().displayUserHeadPicWithOutCache(
				info.getHead_pic(), header_img);
		setTextView(info.getName(), tv_name);
		setTextView(info.getDeclaration(), tv_declaration);
		setTextView(info.getTelephone(), tv_telephone);
		setTextView(info.getGender(), tv_gender);
		setTextView(info.getArea(), tv_area);
		setTextView(info.getBirthday(), tv_birthday);
		setTextView(info.getHeight(), tv_height);
		setTextView(info.getWeight(), tv_target_weight);
		setTextView(info.getUserTime(), tv_target_time);

	}

	private void setTextView(String info, TextView tv) {

		// Null, empty and the literal text "null" all show the placeholder text in place of a
		// value.
		if (info == null || "null".equals(info) || "".equals(info)) {
			tv.setText("请填写");
		} else {
			tv.setText(info);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_finish:
			finish();
			break;
		case R.id.img_header_pic_home_my_yes:

			myWindow = new InfoPopupWindow(this, this, this, true);
			myWindow.setOutsideTouchable(true);
			// A PopupWindow closes on outside touches only when it has a background, so an empty
			// drawable is set together with setOutsideTouchable.
			myWindow.setBackgroundDrawable(new BitmapDrawable());
			myWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.rl_new_name:
			startActivity(new Intent(this, UserNameActivity.class));
			break;

		case R.id.rl_declaration_of_thin_body:
			startActivity(new Intent(this, UserDeclareActivity.class));
			break;

		case R.id.rl_telephone_number:
			startActivity(new Intent(this, UserTelephoneActivity.class));
			break;

		case R.id.rl_gender:
			startActivity(new Intent(this, UserGenderActivity.class));
			break;

		case R.id.rl_area:
			startActivity(new Intent(this, UserAreaActivity.class));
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

		case R.id.rl_target_time:
			startActivity(new Intent(this, UserTargetTimeActivity.class));
			break;

		default:
			break;
		}

	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		// The request carries the sign from MD5Utils and the current uid as query parameters of a
		// GET.
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		String url = UrlHelper.getAbsoluteUrl("NewsApp/getSpaceInfo");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);

		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.i(LOG_TAG, "getUserInfo->onStart");
			}

			@Override
			public void onSuccess(int statusCode, String result) {
				LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:" + result);
				// The response handler is created on the main thread, so this callback also runs
				// there and parseUserJson may update views.
				parseUserJson(result);
			}

			@Override
			public void onFailure(int statusCode, Throwable tr, String result) {
				LogUtil.i(LOG_TAG, "getUserInfo->onSuccess:" + tr.getMessage());
				// A failed request is sent again, at most 3 times in all.
				if (++count < 3) {
					// The retry is sent at once, with no delay between attempts.
					getUserInfo();
				}
			}

			@Override
			public void onFinish() {
				LogUtil.i(LOG_TAG, "getUserInfo->onFinish");
				super.onFinish();
			}

		});

	}

	private void parseUserJson(String userJson) {
		LogUtil.i(LOG_TAG, "parseUserJson");

		JSONObject jObject;
		try {
			jObject = new JSONObject(userJson);
			// r_e is read as text and compared with "200000"; getString also returns the text of a
			// numeric value, so a number with those digits matches too. Any other code leaves the
			// singleton and the views unchanged.
			String rCode = jObject.getString("r_e");
			LogUtil.i(LOG_TAG, "rCode:" + rCode);
			if ("200000".equals(rCode)) {
				NiceUserInfo userInfo = NiceUserInfo.getInstance();

				JSONObject rContent = jObject.getJSONObject("r_c");

				// getInt and getString throw when a key is absent, which ends parsing: fields set
				// before that key keep their new values, and the later ones and setViewData are
				// skipped. area and user_time use optString, which gives an empty string when
				// absent, so setTextView shows the placeholder.
				userInfo.setTaskNum(rContent.getInt("task_num"));
				userInfo.setCoin(rContent.getString("coin"));
				userInfo.setHead_pic(rContent.getString("head_pic"));
				userInfo.setDeclaration(rContent.getString("declaration"));
				userInfo.setGender(rContent.getString("gender"));
				userInfo.setHeight(rContent.getString("height"));
				userInfo.setWeight(rContent.getString("weight"));
				userInfo.setBirthday(rContent.getString("birthday"));
				userInfo.setTelephone(rContent.getString("telephone"));
				userInfo.setName(rContent.getString("nickname"));
				userInfo.setMoodNum(rContent.getString("mood_num"));
				userInfo.setRealtionNum(rContent.getString("realtion_num"));
				userInfo.setFansNum(rContent.getString("fans_num"));
				userInfo.setArea(rContent.optString("area"));
				userInfo.setUserTime(rContent.optString("user_time"));

				setViewData();
			}

		} catch (JSONException e) {
			// Parse errors are only printed; the screen keeps showing what the singleton held
			// before.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when succeed is false. Otherwise it posts the file as the pic_file part
	 * together with sign and uid; if RequestParams cannot open the file, the FileNotFoundException
	 * is printed and no request is sent.
	 */
	public void getPhoto(boolean succeed, File image) {
		if (succeed) {
			RequestParams params = new RequestParams();
			try {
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
							public void onSuccess(int statusCode, String result) {
								LogUtil.i(LOG_TAG, "getPhoto->onSuccess:"
										+ result);

								parseJson(result);

							}

							@Override
							public void onFailure(int statusCode, Throwable tr,
									String result) {
								// Unlike getUserInfo, a failed upload is not retried; the user
								// only sees a short toast.
								Toast.makeText(InformationActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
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

	private void parseJson(String result) {

		JSONObject jObject;
		try {
			jObject = new JSONObject(result);
			// Here r_e is read as an int and 0 means success; a value that is not numeric makes
			// getInt throw, which is caught below, and nothing is updated.
			int rCode = jObject.getInt("r_e");
			if (rCode == 0) {
				String url = jObject.getString("r_c");
				LogUtil.i(LOG_TAG, "上传头像成功后url:" + url);
				// The url is stored first so that setViewData, the refetch and onBackPressed all
				// read the new picture.
				NiceUserInfo.getInstance().setHead_pic(url);

				// Both caches are emptied so that no previously cached head picture is shown for
				// the url.
				ImageLoaderUtils.getInstance().clearDiscCache();
				ImageLoaderUtils.getInstance().clearMemoryCache();

				Message msg = new Message();
				msg.what = 0;
				msg.obj = url;
				// Order of effects: the what 1 message is sent without delay and handled first,
				// refetching the profile; the what 0 message arrives 500 ms later and redisplays
				// the picture from this url.
				handler.sendMessageDelayed(msg, 500);

				Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(1);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		// True only after an upload succeeded during this visit to the screen.
		if (showSavePic) {
			startDownloadService(NiceUserInfo.getInstance().getHead_pic());
		}

		super.onBackPressed();
	}

	private void startDownloadService(String url) {
		// A null url starts no service, and the back press still goes ahead.
		if (url != null) {
			Intent startService = new Intent(this, DownHeadPicService.class);
			startService.putExtra("download_url_flag", url);
			startService(startService);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the picker result to the popup; a screen recreated while the picker or camera
		// was open has none yet, so one is made to take the result.
		if (myWindow == null)
			myWindow = new InfoPopupWindow(this, this, this, true);
		myWindow.onActivityResult(requestCode, resultCode, data);
	}

}
