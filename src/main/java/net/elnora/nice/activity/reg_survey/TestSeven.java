/*
 * Final step of the registration survey. The user picks one of nine options for question 7, and
 * the group listener writes that choice into static GlobalParams fields as 1 for the chosen option
 * and 0 for the rest. The right button checks that an option is checked, then submitTest sends the
 * uid, a sign from MD5Utils and whatever the earlier steps left in their GlobalParams fields as
 * one GET request. On success the user is sent to HomeActivity and AppManager is asked to close
 * the survey screens and LoginActivity. On failure the server's r_c text is shown and the user
 * stays on this screen.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.AppManager;
import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.activity.HomeActivity;
import net.elnora.nice.activity.LoginActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.tsz.afinal.http.FinalHttp;
import net.tsz.afinal.http.MyAjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试7
 */
public class TestSeven extends BaseActivity implements View.OnClickListener {

    /**
     * Back control: onClick finishes this screen so the previous survey step shows again.
     */
    private TextView left_tv;
    /**
     * Submit control: onClick sends the survey only once one of the nine options is checked.
     */
    private Button right_tv;
    /**
     * Radio group for question 7. Its listener, not the buttons themselves, writes the answer into
     * GlobalParams.
     */
    private RadioGroup title_7;
    /**
     * The nine option buttons are read only by the check in onClick; the values that are sent come
     * from GlobalParams.
     */
    private RadioButton title_7_1;
    private RadioButton title_7_2;
    private RadioButton title_7_3;
    private RadioButton title_7_4;
    private RadioButton title_7_5;
    private RadioButton title_7_6;
    private RadioButton title_7_7;
    private RadioButton title_7_8;
    private RadioButton title_7_9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_7);
        // init must run before setListener, because setListener attaches listeners to the views
        // that init looks up. Both need setContentView first so that findViewById can find those
        // views.
        init();
        setListener();
    }

    private void init() {
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (Button) findViewById(R.id.right_tv);
        title_7 = (RadioGroup) findViewById(R.id.title_7);
        title_7_1 = (RadioButton) findViewById(R.id.title_7_1);
        title_7_2 = (RadioButton) findViewById(R.id.title_7_2);
        title_7_3 = (RadioButton) findViewById(R.id.title_7_3);
        title_7_4 = (RadioButton) findViewById(R.id.title_7_4);
        title_7_5 = (RadioButton) findViewById(R.id.title_7_5);
        title_7_6 = (RadioButton) findViewById(R.id.title_7_6);
        title_7_7 = (RadioButton) findViewById(R.id.title_7_7);
        title_7_8 = (RadioButton) findViewById(R.id.title_7_8);
        title_7_9 = (RadioButton) findViewById(R.id.title_7_9);
    }

    private void setListener() {
        left_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        title_7.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case rewrites all nine fields because the group reports only the newly
                // checked id, so the previous option's 1 has to be cleared here. Choosing
                // title_7_4 after title_7_2 leaves 0,0,0,1,0,0,0,0,0. An id that matches no case,
                // such as -1 when the group is cleared, leaves the fields unchanged.
                switch (checkedId) {
                    case R.id.title_7_1:
                        GlobalParams.title_7_1 = 1;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_2:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 1;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_3:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 1;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_4:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 1;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_5:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 1;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_6:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 1;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_7:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 1;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_8:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 1;
                        GlobalParams.title_7_9 = 0;
                        break;
                    case R.id.title_7_9:
                        GlobalParams.title_7_1 = 0;
                        GlobalParams.title_7_2 = 0;
                        GlobalParams.title_7_3 = 0;
                        GlobalParams.title_7_4 = 0;
                        GlobalParams.title_7_5 = 0;
                        GlobalParams.title_7_6 = 0;
                        GlobalParams.title_7_7 = 0;
                        GlobalParams.title_7_8 = 0;
                        GlobalParams.title_7_9 = 1;
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.left_tv:
                // Only this screen closes. The answers in the static GlobalParams fields stay as
                // they were.
                finish();
                break;
            case R.id.right_tv:
                // This check reads the views, while the request reads GlobalParams. The group
                // listener keeps the two in step, so a checked option here means exactly one
                // title_7 field is 1.
                if (!title_7_1.isChecked() &&
                        !title_7_2.isChecked() &&
                        !title_7_3.isChecked() &&
                        !title_7_4.isChecked() &&
                        !title_7_5.isChecked() &&
                        !title_7_6.isChecked() &&
                        !title_7_7.isChecked() &&
                        !title_7_8.isChecked() &&
                        !title_7_9.isChecked()) {
                    // Nothing is sent until an option is picked, and this toast is the only
                    // feedback.
                    Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitTest();
                break;
        }
    }

    /**
     * Builds the request from the current user's uid, the sign from MD5Utils.getSign() and all 45
     * answer fields, then sends it with FinalHttp. Progress, the reply text and navigation are all
     * handled in the callback below.
     */
    private void submitTest() {
        final String uid = NiceUserInfo.getInstance().getUId();
        String sign = MD5Utils.getSign();
        // The name list and the value list are paired by position, with 47 entries each: uid and
        // sign, then questions 1 to 7 with 6, 4, 4, 7, 8, 7 and 9 fields. Numeric answers become
        // strings through + "", so a chosen option is sent as 1 and the others as 0, while
        // title_6_7 carries TestSix's free text. Adding or moving a field means changing both
        // lists at the same spot.
        String url = UrlHelper.generateDefaultHostUrl("yes/yesWJ", UrlHelper.generateStringArrs("uid", "sign",
                "title_1_1", "title_1_2", "title_1_3", "title_1_4", "title_1_5", "title_1_6",
                "title_2_1", "title_2_2", "title_2_3", "title_2_4", "title_3_1", "title_3_2", "title_3_3", "title_3_4",
                "title_4_1", "title_4_2", "title_4_3", "title_4_4", "title_4_5", "title_4_6", "title_4_7",
                "title_5_1", "title_5_2", "title_5_3", "title_5_4", "title_5_5", "title_5_6", "title_5_7", "title_5_8",
                "title_6_1", "title_6_2", "title_6_3", "title_6_4", "title_6_5", "title_6_6", "title_6_7",
                "title_7_1", "title_7_2", "title_7_3", "title_7_4", "title_7_5", "title_7_6", "title_7_7", "title_7_8", "title_7_9"),
                UrlHelper.generateStringArrs(uid, sign,
                        GlobalParams.title_1_1 + "",GlobalParams.title_1_2 + "",
                        GlobalParams.title_1_3 + "",GlobalParams.title_1_4 + "",
                        GlobalParams.title_1_5 + "",GlobalParams.title_1_6 + "",
                        GlobalParams.title_2_1 + "",GlobalParams.title_2_2 + "",
                        GlobalParams.title_2_3 + "",GlobalParams.title_2_4 + "",
                        GlobalParams.title_3_1 + "",GlobalParams.title_3_2 + "",
                        GlobalParams.title_3_3 + "",GlobalParams.title_3_4 + "",
                        GlobalParams.title_4_1 + "",GlobalParams.title_4_2 + "",
                        GlobalParams.title_4_3 + "",GlobalParams.title_4_4 + "",
                        GlobalParams.title_4_5 + "",GlobalParams.title_4_6 + "",GlobalParams.title_4_7 + "",
                        GlobalParams.title_5_1 + "",GlobalParams.title_5_2 + "",GlobalParams.title_5_3 + "",
                        GlobalParams.title_5_4 + "",GlobalParams.title_5_5 + "",GlobalParams.title_5_6 + "",GlobalParams.title_5_7 + "",GlobalParams.title_5_8 + "",
                        GlobalParams.title_6_1 + "",GlobalParams.title_6_2 + "",GlobalParams.title_6_3 + "",GlobalParams.title_6_4 + "",
                        GlobalParams.title_6_5 + "",GlobalParams.title_6_6 + "", GlobalParams.title_6_7 + "",
                        GlobalParams.title_7_1 + "",GlobalParams.title_7_2 + "",GlobalParams.title_7_3 + "",GlobalParams.title_7_4 + "",GlobalParams.title_7_5 + "",
                        GlobalParams.title_7_6 + "",GlobalParams.title_7_7 + "",GlobalParams.title_7_8 + "",GlobalParams.title_7_9 + ""));
        // The callback works on this activity through TestSeven.this: it shows and hides the
        // progress indicator, shows toasts and starts the next screen.
        FinalHttp.get_static(url, new MyAjaxCallBack(null, null, true) {

            // Reply text from the r_c key, set in onPinBackground and shown by onPSuccess. It
            // stays null until onPinBackground runs.
            private String result;

            @Override
            public void onStart() {
                // Progress is shown when the request starts; onPSuccess and onPFailure both hide
                // it.
                TestSeven.this.showProgress();
                super.onStart();
            }

            @Override
            public void onPinBackground(JSONObject jObj) throws JSONException {
                // getString throws JSONException when r_c is missing, and this method passes that
                // on rather than catching it.
                result = jObj.getString("r_c");
            }

            @Override
            public void onPSuccess(JSONObject t) {
                TestSeven.this.hideProgress();
                Toast.makeText(TestSeven.this, result, Toast.LENGTH_SHORT).show();
                // HomeActivity is started before clearTestActivity closes the survey screens, this
                // one included, and LoginActivity.
                startActivity(new Intent(TestSeven.this, HomeActivity.class));
                clearTestActivity();
            }

            @Override
            public void onPFailure(JSONObject t) {
                TestSeven.this.hideProgress();
                try {
                    // The failure text comes straight from the failure JSON. If r_c is missing,
                    // the exception is only printed, no toast appears, and the user stays here to
                    // submit again.
                    Toast.makeText(TestSeven.this, t.getString("r_c"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks AppManager to kill each survey step, including TestFiveAdd and this activity, plus
     * LoginActivity. A survey screen added to the flow has to be listed here to be closed on
     * success.
     */
    private void clearTestActivity() {
        AppManager.getInstance().killActivity(TestOne.class);
        AppManager.getInstance().killActivity(TestTwo.class);
        AppManager.getInstance().killActivity(TestThree.class);
        AppManager.getInstance().killActivity(TestFour.class);
        AppManager.getInstance().killActivity(TestFive.class);
        AppManager.getInstance().killActivity(TestFiveAdd.class);
        AppManager.getInstance().killActivity(TestSix.class);
        AppManager.getInstance().killActivity(TestSeven.class);
        AppManager.getInstance().killActivity(LoginActivity.class);
    }
}
