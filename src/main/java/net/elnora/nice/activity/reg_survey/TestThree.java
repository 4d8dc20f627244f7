/*
 * Third survey step, a single-choice question with four radio options. The group listener writes
 * the chosen option as 1 and the other three as 0 into static GlobalParams fields, and the right
 * button opens TestFour only once an option is checked. Nothing is sent from here; TestSeven reads
 * these fields when it submits the whole survey.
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

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;

/**
 * 测试3
 */
public class TestThree extends BaseActivity implements View.OnClickListener {

    private TextView left_tv;
    private Button right_tv;
    private RadioGroup title_3;
    private RadioButton title_3_1;
    private RadioButton title_3_2;
    private RadioButton title_3_3;
    private RadioButton title_3_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_3);
        init();
        setListener();
    }

    private void init() {
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (Button) findViewById(R.id.right_tv);
        title_3 = (RadioGroup) findViewById(R.id.title_3);
        title_3_1 = (RadioButton) findViewById(R.id.title_3_1);
        title_3_2 = (RadioButton) findViewById(R.id.title_3_2);
        title_3_3 = (RadioButton) findViewById(R.id.title_3_3);
        title_3_4 = (RadioButton) findViewById(R.id.title_3_4);
    }

    private void setListener() {
        left_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        title_3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // All four fields are rewritten on each change so that only the new choice is 1:
                // picking title_3_3 gives 0,0,1,0. An id that matches no case, such as -1 after
                // the group is cleared, leaves them as they were.
                switch (checkedId) {
                    case R.id.title_3_1:
                        GlobalParams.title_3_1 = 1;
                        GlobalParams.title_3_2 = 0;
                        GlobalParams.title_3_3 = 0;
                        GlobalParams.title_3_4 = 0;
                        break;
                    case R.id.title_3_2:
                        GlobalParams.title_3_1 = 0;
                        GlobalParams.title_3_2 = 1;
                        GlobalParams.title_3_3 = 0;
                        GlobalParams.title_3_4 = 0;
                        break;
                    case R.id.title_3_3:
                        GlobalParams.title_3_1 = 0;
                        GlobalParams.title_3_2 = 0;
                        GlobalParams.title_3_3 = 1;
                        GlobalParams.title_3_4 = 0;
                        break;
                    case R.id.title_3_4:
                        GlobalParams.title_3_1 = 0;
                        GlobalParams.title_3_2 = 0;
                        GlobalParams.title_3_3 = 0;
                        GlobalParams.title_3_4 = 1;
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
                // Back closes only this step, and the answer stored in GlobalParams is kept.
                finish();
                break;
            case R.id.right_tv:
                // The check reads the views rather than GlobalParams. The four tests are joined by
                // &&, so their order does not change the result.
                if (!title_3_1.isChecked() &&
                        !title_3_4.isChecked() &&
                        !title_3_2.isChecked() &&
                        !title_3_3.isChecked()) {
                    Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This screen stays on the back stack under TestFour. TestSeven's success path
                // closes it through AppManager.
                startActivity(new Intent(TestThree.this,TestFour.class));
                break;
        }
    }

}
