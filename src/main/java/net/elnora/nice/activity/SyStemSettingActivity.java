/*
 * Builds the system settings screen: a back link and six rows, all routed to this activity's
 * onClick. The rows open the about, common problems, feedback and YesShow abstract screens; the
 * customer-service row shows a login dialog when the uid is "0" and otherwise opens the account
 * manager. The exit row logs the user out, opens the login screen with canBack set to false, and
 * blanks the saved user name and password.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.PreferenUtil;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.popupwindow.ContactCustomerServiceWindow;

/**
 * 设置----系统设置
 */
public class SyStemSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBack;
    private RelativeLayout rlAbout;
    private RelativeLayout rlCustomer;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlCommonProblems;
    private RelativeLayout rlExitLoad;
    private RelativeLayout rlYesShowAbstract;
    private ContactCustomerServiceWindow pWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_activity_layout);
        initViews();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        findRelativeLayout(rlAbout, R.id.rl_system_setting_about);
        findRelativeLayout(rlCustomer, R.id.rl_customer_service);
        findRelativeLayout(rlFeedback, R.id.rl_feedback);
        findRelativeLayout(rlCommonProblems, R.id.rl_common_problems);
        findRelativeLayout(rlExitLoad, R.id.rl_exit_load);
        findRelativeLayout(rlYesShowAbstract, R.id.rl_yes_show_abstract);
    }

    /**
     * Registers this activity as the click listener of the row found by resId, so each row's tap
     * lands in onClick.
     */
    private void findRelativeLayout(RelativeLayout rl, int resId) {
        RelativeLayout rl1 = (RelativeLayout) findViewById(resId);
        rl1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_customer_service:
                // A uid of "0" is treated as not logged in, so the login dialog is shown instead
                // of the account screen.
                if (NiceUserInfo.getInstance().getUId().equals("0")) {
                    LoginDialog dialog = new LoginDialog(this);
                    dialog.show();
                } else {
                    startActivity(new Intent(this, AccountManagerActivity.class));
                }
                break;
            case R.id.rl_common_problems:
                startActivity(new Intent(this, CommonProblemsActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_yes_show_abstract:
                startActivity(new Intent(this, YesShowAbstractActivity.class));
                break;
            case R.id.rl_system_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_exit_load:
                // Logout runs before the login screen opens; the stored name and password are
                // blanked after it starts.
                NiceUserInfo.logOut();
                Intent load = new Intent(this, LoginActivity.class);
                load.putExtra("canBack",false);
                startActivity(load);
                PreferenUtil pUtil = new PreferenUtil(this);
                pUtil.setUserName("");
                pUtil.setUserPwd("");
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // A showing window takes the back press and is dismissed; otherwise the usual back
        // handling runs.
        if (null != pWindow && pWindow.isShowing()) {
            pWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
