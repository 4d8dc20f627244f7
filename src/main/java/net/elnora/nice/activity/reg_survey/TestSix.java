/*
 * Sixth survey step, a multiple-choice question. Each of six check boxes writes 1 or 0 into its
 * own static GlobalParams field whenever it toggles, and a text field takes extra input. The right
 * button requires at least one checked box and, when title_6_6 is checked, non-empty text. It then
 * stores the trimmed text in GlobalParams.title_6_7 and opens TestSeven, which submits all
 * answers.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;

/**
 * 测试6
 */
public class TestSix extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView left_tv;
    private Button right_tv;
    private CheckBox title_6_1;
    private CheckBox title_6_2;
    private CheckBox title_6_3;
    private CheckBox title_6_4;
    private CheckBox title_6_5;
    private CheckBox title_6_6;
    /**
     * Free text read only when the right button is pressed. It is stored even when title_6_6 is
     * unchecked, but it is required only when that box is checked.
     */
    private EditText title_6_7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_6);
        init();
        setListener();
    }

    private void init() {
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (Button) findViewById(R.id.right_tv);
        title_6_1 = (CheckBox) findViewById(R.id.title_6_1);
        title_6_2 = (CheckBox) findViewById(R.id.title_6_2);
        title_6_3 = (CheckBox) findViewById(R.id.title_6_3);
        title_6_4 = (CheckBox) findViewById(R.id.title_6_4);
        title_6_5 = (CheckBox) findViewById(R.id.title_6_5);
        title_6_6 = (CheckBox) findViewById(R.id.title_6_6);
        title_6_7 = (EditText) findViewById(R.id.title_6_7);
    }

    private void setListener() {
        left_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        title_6_1.setOnCheckedChangeListener(this);
        title_6_2.setOnCheckedChangeListener(this);
        title_6_3.setOnCheckedChangeListener(this);
        title_6_4.setOnCheckedChangeListener(this);
        title_6_5.setOnCheckedChangeListener(this);
        // The EditText gets no listener; onClick reads its text.
        title_6_6.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.left_tv:
                finish();
                break;
            case R.id.right_tv:
                if (!title_6_1.isChecked() &&
                        !title_6_2.isChecked() &&
                        !title_6_3.isChecked() &&
                        !title_6_4.isChecked() &&
                        !title_6_5.isChecked() &&
                        !title_6_6.isChecked()) {
                    Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // trim makes whitespace-only input count as empty: "  " becomes "" and is refused
                // when title_6_6 is checked, while " note " is stored as "note".
                String otherInfo = title_6_7.getText().toString().trim();
                if (title_6_6.isChecked()) {
                    if (TextUtils.isEmpty(otherInfo)) {
                        Toast.makeText(this, "请填写", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                GlobalParams.title_6_7 = otherInfo;
                // This screen is not finished, so going back from TestSeven returns here.
                // TestSeven's success path closes it through AppManager.
                startActivity(new Intent(TestSix.this, TestSeven.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The boxes are independent, unlike radio options, so each case updates only its own
        // field, and unchecking writes 0 back. Checking boxes 1 and 4 leaves 1,0,0,1,0,0.
        switch (compoundButton.getId()) {
            case R.id.title_6_1:
                if (isChecked) {
                    GlobalParams.title_6_1 = 1;
                } else {
                    GlobalParams.title_6_1 = 0;
                }
                break;
            case R.id.title_6_2:
                if (isChecked) {
                    GlobalParams.title_6_2 = 1;
                } else {
                    GlobalParams.title_6_2 = 0;
                }
                break;
            case R.id.title_6_3:
                if (isChecked) {
                    GlobalParams.title_6_3 = 1;
                } else {
                    GlobalParams.title_6_3 = 0;
                }
                break;
            case R.id.title_6_4:
                if (isChecked) {
                    GlobalParams.title_6_4 = 1;
                } else {
                    GlobalParams.title_6_4 = 0;
                }
                break;
            case R.id.title_6_5:
                if (isChecked) {
                    GlobalParams.title_6_5 = 1;
                } else {
                    GlobalParams.title_6_5 = 0;
                }
                break;
            case R.id.title_6_6:
                if (isChecked) {
                    GlobalParams.title_6_6 = 1;
                } else {
                    GlobalParams.title_6_6 = 0;
                }
                break;
        }
    }

}
