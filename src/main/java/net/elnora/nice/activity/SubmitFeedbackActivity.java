/*
 * Lets the user type a feedback question and an optional contact, then sends them to the server as
 * a question of type 9. doSubmit builds the request and keeps its handle in submitHandle, so a tap
 * while a request is running sends nothing. parseJson reads the reply: on code 200000 it clears
 * both fields, opens WayActivity and closes this screen, otherwise it toasts the server's r_c
 * text. The progress indicator appears on start and is hidden in onFinish, after both success and
 * failure.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class SubmitFeedbackActivity extends BaseActivity {

    private static final String LOG_TAG = "SubmitFeedbackActivity";
    private EditText etContent;

    private EditText etContact;


    /**
     * 提交
     */
    private RequestHandle submitHandle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_feedback_activity);
        etContent = (EditText) findViewById(R.id.et_submit_feedback_content);
        etContact = (EditText) findViewById(R.id.et_contact);
    }


    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_submit:
                // This toast shows on every tap, before doSubmit checks the content or whether a
                // request is running.
                Toast.makeText(SubmitFeedbackActivity.this, "提交", Toast.LENGTH_SHORT).show();
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        String content = etContent.getText().toString().trim();
        // Empty or whitespace-only content stops here; a contact alone is not enough to submit.
        if ("".equals(content)) {
            Toast.makeText(SubmitFeedbackActivity.this, "提问内容不能为空哦~", Toast.LENGTH_LONG).show();
        } else {
            String contact = etContact.getText().toString().trim();
            if (!"".equals(contact)) {
                // The contact is appended after a tab and a label, so the question sent carries
                // it.
                content += "\t" + "联系方式:" + contact;
            }
            // A null handle means nothing was sent yet; an unfinished one means a request is in
            // flight, and the tap is then dropped without a message.
            if (submitHandle == null || submitHandle.isFinished()) {
                RequestParams params = new RequestParams();
                params.put("sign", MD5Utils.getSign());
                params.put("uid", NiceUserInfo.getInstance().getUId());
                if (!"".equals(contact)) {
                    // With a contact, the title is the content cut before the appended tab and
                    // label; the question carries both. For "hi" and "123", title is "hi" and
                    // question "hi\t联系方式:123".
                    params.put("title", content.substring(0, content.lastIndexOf("\t联系方式")));
                } else {
                    params.put("title", content);
                }
                params.put("question", content);
                params.put("uName", NiceUserInfo.getInstance().getName());
                params.put("type", "9");

                String url = UrlHelper.getAbsoluteUrl("yes/subQuestion");
                submitHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgress();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        LogUtil.i(LOG_TAG, "onSuccess:" + content);
                        parseJson(content);
                    }


                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        // A failure only toasts; both fields keep their text, so the user can tap
                        // submit again once the handle has finished.
                        Toast.makeText(SubmitFeedbackActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onFinish() {
                        hideProgress();
                        super.onFinish();
                    }
                });
            }
        }
    }

    /**
     * Code 200000 is success, and any other code shows the server's r_c as the message. Malformed
     * JSON or a missing key lands in the catch and shows the same message as a failed request.
     */
    private void parseJson(String json) {
        try {
            JSONObject jObject = new JSONObject(json);
            int rCode = jObject.getInt("r_e");
            if (rCode == 200000) { //提交成功
                Toast.makeText(SubmitFeedbackActivity.this, "提交成功,谢谢你的反馈", Toast.LENGTH_SHORT).show();
                etContact.setText("");
                etContent.setText("");
                // The fields are cleared first, then WayActivity opens and this screen finishes.
                Intent i = new Intent(this, WayActivity.class);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(SubmitFeedbackActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SubmitFeedbackActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
        }
    }
}
