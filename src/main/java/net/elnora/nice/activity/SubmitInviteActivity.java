/*
 * Collects an inviter's account name and submits it to the server, showing one of three layouts.
 * All three are inflated once in onCreate, and changeContentView swaps which one is the content
 * view; the input field lives in the first, and a reply with code 200000 switches to the third.
 * doClick checks the input and submitHandle before submitInviteNum sends, and parseSubmitJson
 * toasts the server's r_c message whatever the code.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInviteActivity extends BaseActivity {
    private static final String LOG_TAG = "SubmitInviteActivity";
    /**
     * Found in the first layout; the reference stays valid after the content view is swapped
     * because the same view object is kept.
     */
    private EditText submitNum;

    private View submit1;
    private View submit2;
    private View submit3;
    private RequestHandle submitHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating up front keeps each layout's views alive, so text typed in the first layout
        // survives swaps.
        submit1 = LayoutInflater.from(this).inflate(R.layout.submit_invite_activity, null);
        submit2 = LayoutInflater.from(this).inflate(R.layout.submit_invite_activity2, null);
        submit3 = LayoutInflater.from(this).inflate(R.layout.submit_invite_activity3, null);
        submitNum = (EditText) submit1.findViewById(R.id.submit_invite_num);
        changeContentView(0);
    }


    /**
     * 0, 1 and 2 select the three layouts in order; any other value leaves the current content
     * view as it is.
     */
    private void changeContentView(int type) {
        switch (type) {
            case 0:
                setContentView(submit1);
                break;

            case 1:
                setContentView(submit2);
                break;

            case 2:
                setContentView(submit3);
                break;
        }
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                String num = submitNum.getText().toString().trim();
                // TextUtils.isEmpty treats the trimmed empty string as missing.
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(SubmitInviteActivity.this, "邀请人通行证帐号不能为空", Toast.LENGTH_SHORT).show();
                } else if (submitHandle != null && !submitHandle.isFinished()) {
                    Toast.makeText(SubmitInviteActivity.this, "正在提交，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    //submit
                    submitInviteNum(num);
                }
                break;
            case R.id.tv_title_invite_back:
                finish();
                break;
        }
    }


    /**
     * Sends sign, uid and the account as inviter_name by GET, and stores the handle so doClick can
     * block repeats. Progress is shown on start and hidden in onFinish, after success or failure.
     */
    private void submitInviteNum(String num) {
        RequestParams params = new RequestParams();
        params.put("sign", MD5Utils.getSign());
        params.put("uid", NiceUserInfo.getInstance().getUId());
        params.put("inviter_name", num);
        String url = UrlHelper.getAbsoluteUrl("yes/subInviterAccount");
        LogUtil.i(LOG_TAG, "params:" + params);
        LogUtil.i(LOG_TAG, "url:" + url);
        submitHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showProgress();
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideProgress();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtil.i(LOG_TAG, "onSuccess->content:" + content);
                parseSubmitJson(content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(SubmitInviteActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both r_e and r_c must be present, or only a stack trace is printed. On 200000 the input is
     * cleared and the third layout shown; for every code the server's r_c text is toasted, so a
     * rejection shows the server's own message.
     */
    private void parseSubmitJson(String jsonStr) {

        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int rCode = jObject.getInt("r_e");
            String rContent = jObject.getString("r_c");
            if(rCode == 200000){
                // Cleared before the switch, so the first layout is blank if it is shown again.
                submitNum.setText("");
                changeContentView(2);
            }
            LogUtil.i(LOG_TAG, "rCode:" + rCode);
            LogUtil.i(LOG_TAG, "rContent:" + rContent);
            Toast.makeText(SubmitInviteActivity.this, rContent, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
