/*
 * Lets the user submit a question with a title and body. doClick validates that both fields are
 * non-empty after trimming, then sendQuestion sends an async GET to yes/subQuestion with the
 * user's id, name, title, question text and type "10". parseSubQuestionsJson clears the form and
 * closes the screen on code 200000, and in every parsed case it shows the server's r_c text as a
 * toast.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeQuestionsActivity extends BaseActivity {
    private EditText etTitle;
    private EditText etContent;
    private static final String LOG_TAG ="MakeQuestionsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_make_thin_questions_activity_layout);
        initViews();
    }

    private void initViews() {
        etTitle = (EditText)findViewById(R.id.et_title_make_thin_questions);
        etContent = (EditText)findViewById(R.id.et_content_make_thin_questions);
    }

    /**
     * Dispatches by view id; submitting only happens when chkEditText passes.
     */
    public void doClick(View view){
        switch (view.getId()){
            case R.id.tv_back_make_thin_questions:
                finish();
                break;
            case R.id.tv_submit_make_thin_questions:
                if(chkEditText()){
                    sendQuestion();
                }
                break;

        }
    }

    /**
     * 检测输入的标题和内容是否为空
     * @return 标题和内容是否都不为空
     */
    private boolean chkEditText() {

        String editTitle = etTitle.getText().toString().trim();
        // After trim, the string can never be null, so the test reduces to emptiness. For example,
        // a title of three spaces trims to "" and is rejected.
        if(editTitle == null || "".equals(editTitle) || editTitle.length() <= 0){
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reuses the same variable to check the content field with the same rule.
        editTitle = etContent.getText().toString().trim();
        if(editTitle == null || "".equals(editTitle) || editTitle.length() <= 0){
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 提交问题
     */

    private void sendQuestion() {
        NiceUserInfo info = NiceUserInfo.getInstance();
        RequestParams params = new RequestParams();
        params.put("sign", MD5Utils.getSign());
        params.put("uid", info.getUId());
        params.put("uName", info.getName());
        // Sends the untrimmed text, so leading and trailing spaces that the check ignored still
        // reach the server.
        params.put("title", etTitle.getText().toString());
        params.put("question",etContent.getText().toString());
        params.put("type", "10");
        String url = UrlHelper.getAbsoluteUrl("yes/subQuestion");

        LogUtil.i(LOG_TAG, "params:" + params);
        LogUtil.i(LOG_TAG, "url:" + url);

        // The request handle is not kept, so a second submit tap while a request is pending sends
        // another request.
        AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtil.i(LOG_TAG, "content:" + content);

                parseSubQuestionsJson(content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // On a network failure, the fields keep their text so the user can retry.
                Toast.makeText(MakeQuestionsActivity.this, "网络不给我力哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 将从网络获取的数据进行解析
     */
    private void parseSubQuestionsJson(String jsonStr) {

        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int rCode = jObject.getInt("r_e");
            // On success, the fields are cleared and finish is called, but the toast below still
            // shows the server message.
            if(rCode == 200000){
                etTitle.setText("");
                etContent.setText("");
                finish();
            }
            // r_c is read as plain text for both success and error codes. If it is missing,
            // JSONException skips the toast.
            String rContent = jObject.getString("r_c");
            Toast.makeText(this, rContent,Toast.LENGTH_SHORT).show();

            LogUtil.i(LOG_TAG, "parseSubQuestionsJson->rCode:" + rCode);
            LogUtil.i(LOG_TAG, "parseSubQuestionsJson->rContent:" + rContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
