/*
 * Offers a search box and a set of fixed topic buttons, each of which starts SearchListActivity
 * with a keyword. Every route shares one intent built in onCreate, and doClick sets its "keyword"
 * extra before starting it.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.widget.LoginDialog;

/**
 * 瘦身问答
 * 
 */
public class SearchQuestionActivity extends BaseActivity {
	private EditText etSearch;
	private TextView back;
	/**
	 * Created once and reused; each click overwrites the "keyword" extra, so the last value set is
	 * the one sent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_question_layout);
		etSearch = (EditText) findViewById(R.id.search_editText);
		back = (TextView) findViewById(R.id.rl_search_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchQuestionActivity.this.finish();
			}
		});
		intent = new Intent(this, SearchListActivity.class);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// 判断是否已经注册
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				// Only the typed search checks login here; the topic buttons below start the list
				// without this check.
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
				return;
			}
			// 搜索按钮
			if ("".equals(etSearch.getText().toString().trim())) {
				// A blank or whitespace-only entry stops here, and the list is not started.
				Toast.makeText(this, "关键字不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				intent.putExtra("keyword", etSearch.getText().toString().trim());
			}
			break;
		case R.id.loss_face:
			// 瘦脸
			intent.putExtra("keyword", "瘦脸");
			break;
		case R.id.loss_thigh:
			// 瘦大腿
			intent.putExtra("keyword", "瘦大腿");
			break;
		case R.id.loss_waist:
			// 瘦腰
			intent.putExtra("keyword", "瘦腰");
			break;
		case R.id.loss_arm:
			// 瘦手臂
			intent.putExtra("keyword", "瘦手臂");
			break;
		case R.id.loss_food:
			// 节食
			intent.putExtra("keyword", "节食");
			break;
		case R.id.loss_way:
			// 减肥方法
			intent.putExtra("keyword", "减肥方法");
			break;
		case R.id.loss_cookbook:
			// 减肥食谱
			intent.putExtra("keyword", "减肥食谱");
			break;
		case R.id.double_thin:
			// 双下巴
			intent.putExtra("keyword", "双下巴");
			break;
		case R.id.loss_fat:
			// 快速燃脂法
			intent.putExtra("keyword", "快速燃脂法");
			break;
		}
		// Reached after every case that breaks out of the switch, and also for an id that no case
		// matches, which sends the extra left by the previous click, or none.
		startActivity(intent);
	}
}
