/*
 * Shows a feedback page whose text field acts as a button. When the field gains focus,
 * SubmitFeedbackActivity is started and focus is handed back to the root layout. The back view
 * finishes the activity.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.elnora.nice.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnFocusChangeListener {
    private EditText etFeedback;
    private RelativeLayout rlRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        rlRootView = (RelativeLayout) findViewById(R.id.rl_feedback_root);
        // The root takes focus first, so the field does not start with focus and open the submit
        // screen at once.
        rlRootView.requestFocus();
        etFeedback.setOnFocusChangeListener(this);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            startActivity(new Intent(this, SubmitFeedbackActivity.class));
            // Moving focus away again lets the next tap on the field gain focus and open the
            // submit screen once more.
            rlRootView.requestFocus();
        }
    }
}
