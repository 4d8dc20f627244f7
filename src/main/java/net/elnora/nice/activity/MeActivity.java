/*
 * Shows the "me" page with the user's head picture and name, and routes taps on its rows to other
 * screens. The picture and name are refreshed in onResume, so changes made elsewhere appear when
 * the user returns. Three rows first check for a uid of "0" and show a LoginDialog instead of
 * opening their screen, while the system settings row opens with no check.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.elnora.nice.R;
import net.elnora.nice.activity.service.OrderManageActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.widget.LoginDialog;

public class MeActivity extends BaseActivity {

    private ImageView header;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_layout);
        header = (ImageView) findViewById(R.id.rl_manage_header);
        name = (TextView) findViewById(R.id.rl_manage_name);
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, not only in onCreate, because the name and picture can change
        // on other screens.
        ImageLoaderUtils.getInstance().displayImage(NiceUserInfo.getInstance().getHead_pic(),header);
        name.setText(NiceUserInfo.getInstance().getName());
        super.onResume();
    }

    public void doClick(View v) {
        switch (v.getId()){
            case R.id.rl_manage:
                // A uid of "0" is treated as not logged in. This check calls equals on the uid
                // itself, so a null uid throws here, while the order row's form returns false.
                if(NiceUserInfo.getInstance().getUId().equals("0")){
                    LoginDialog dialog = new LoginDialog(this);
                    dialog.show();
                }else{
                    startActivity(new Intent(this,InformationActivity.class));
                }
                break;
            case R.id.rl_order_manage:
                if("0".equals(NiceUserInfo.getInstance().getUId())){
                    LoginDialog dialog = new LoginDialog(this);
                    dialog.show();
                }else{
                    startActivity(new Intent(this,OrderManageActivity.class));
                }
                break;
            case R.id.rl_system:
               // System settings opens without a login check, unlike the other rows.
               startActivity(new Intent(this,SyStemSettingActivity.class));
                break;
            case R.id.rl_my_room:
                // Uses the same login guard before opening the user's room.
                if(NiceUserInfo.getInstance().getUId().equals("0")){
                    LoginDialog dialog = new LoginDialog(this);
                    dialog.show();
                }else{
                    startActivity(new Intent(this,MyRoomActivity.class));
                }
                break;
        }
    }
}
