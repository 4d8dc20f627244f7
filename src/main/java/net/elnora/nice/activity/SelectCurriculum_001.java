/*
 * Collects the first step of course selection (birthday, sex, body measurements, target weight and
 * two groups of checkbox choices) and writes each answer into the shared map
 * NiceConstants.chooseCourse. onCreate binds the views and attaches listeners. It then refills the
 * fields from that map, or from the NiceUserInfo profile, before setting sex and birthday from the
 * profile and building the date dialog. Checkbox changes keep label lists under the TARGET and
 * WORK keys, and the next button validates the fields in a fixed order and closes the screen only
 * when every check passes.
 */
package net.elnora.nice.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.elnora.nice.R;
import net.elnora.nice.activity.service.MyYesActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.NiceConstants;

/**
 * 课程选择第一步
 */
public class SelectCurriculum_001 extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String LOG_TAG = "SelectCurriculum_01";

	private DatePickerDialog datePickerDialog;

	private EditText et_height, et_current_weight, et_hips, et_arm, et_thigh, et_bust, et_calf, et_waist,
			et_target_weight;
	private Button etBirthday;

	private RadioGroup radioGroupSex;
	/**
	 * Map keys whose values are ArrayList<String> lists holding the text of each checked box in
	 * that group.
	 */
	private static final String TARGET = "nice_target[]";
	private static final String WORK = "work_type[]";
	/**
	 * The first ten ids form the target group and the last six the work group, the same split that
	 * onCheckedChanged uses to pick the map key.
	 */
	private int[] checkBoxIds = { R.id.cb_nice_target_feng_xiong, R.id.cb_nice_target_shou_lian, R.id.cb_nice_target_shou_bi,
			R.id.cb_nice_target_shou_xiong, R.id.cb_nice_target_shou_bei, R.id.cb_nice_target_shou_yao_fu,
			R.id.cb_nice_target_shou_tun, R.id.cb_nice_target_shou_da_tui, R.id.cb_nice_target_shou_xiao_tui,
			R.id.cb_nice_target_ji_rou_tui, R.id.cb_work_type_new_ma_ma, R.id.cb_work_type_new_student,
			R.id.cb_work_type_ban_gong, R.id.cb_work_type_jiu_zhan, R.id.cb_work_type_ying_chou,
			R.id.cb_work_type_jia_ban };
	private CheckBox cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_curriculum_first);
		// Listeners are attached here before setEditText runs, so the checkboxes that setChkBox
		// re-checks go through chkBoxSelect.
		initViews();
		setListener();
		// Runs before setViewsData, so cached measurements and choices are restored before the
		// profile overwrites sex and birthday in the map.
		setEditText();
		setViewsData();
	}

	private void initViews() {
		etBirthday = (Button) findViewById(R.id.et_birthday);
		radioGroupSex = (RadioGroup) findViewById(R.id.radioGroup_sex);
		et_height = (EditText) findViewById(R.id.et_height);
		et_current_weight = (EditText) findViewById(R.id.et_current_weight);
		et_bust = (EditText) findViewById(R.id.et_bust);
		et_waist = (EditText) findViewById(R.id.et_waist);
		et_hips = (EditText) findViewById(R.id.et_hips);
		et_arm = (EditText) findViewById(R.id.et_arm);
		et_thigh = (EditText) findViewById(R.id.et_thigh);
		et_calf = (EditText) findViewById(R.id.et_calf);
		et_target_weight = (EditText) findViewById(R.id.et_target_weight);
		// Every box in both groups shares this activity as its listener.
		for (int i = 0; i < checkBoxIds.length; i++) {
			((CheckBox) findViewById(checkBoxIds[i])).setOnCheckedChangeListener(this);
		}
	}

	private void setListener() {
		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_man) {
					// Sex is stored as a code: "0" for man, "1" for lady.
					NiceConstants.chooseCourse.put("sex", "0");
				} else if (checkedId == R.id.radio_lady) {
					NiceConstants.chooseCourse.put("sex", "1");
				}
			}
		});
	}

	private void setViewsData() {
		NiceUserInfo info = NiceUserInfo.getInstance();

		etBirthday.setText(info.getBirthday());

		String sex = info.getGender();

		// Any gender other than "男", including null, falls to the lady branch.
		if ("男".equals(sex)) {
			radioGroupSex.check(R.id.radio_man);
			NiceConstants.chooseCourse.put("sex", "0");
		} else {
			radioGroupSex.check(R.id.radio_lady);
			NiceConstants.chooseCourse.put("sex", "1");
		}

		String birthday = info.getBirthday();
		String[] bDay = null;
		// The birthday is only split and cached when it holds a dash, and the code expects a
		// year-month-day order.
		if (birthday != null && birthday.contains("-")) {
			bDay = birthday.split("-");
			NiceConstants.chooseCourse.put("birthday", birthday);
		}

		// 时间对话框选择数据
		if (bDay != null) {
			int year = Integer.parseInt(bDay[0]);
			int month = Integer.parseInt(bDay[1]);
			int day = Integer.parseInt(bDay[2]);
			// DatePickerDialog counts months from 0, so a birthday of "1990-5-3" opens at year
			// 1990, month index 4, day 3.
			datePickerDialog = new DatePickerDialog(this, this, year, month - 1, day);
		} else {
			Calendar c = Calendar.getInstance();
			// With no usable birthday the dialog opens one year before today.
			datePickerDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH), c
					.get(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The month is shifted back to 1-based and nothing is zero-padded: picking month index 4,
		// day 3 of 1990 gives "1990-5-3".
		String birthday = new StringBuilder(String.valueOf(year)).append("-").append((monthOfYear + 1)).append("-")
				.append(dayOfMonth).toString();
		etBirthday.setText(birthday);
		NiceConstants.chooseCourse.put("birthday", birthday);
		// This keeps the dialog on the chosen date when it is shown again.
		datePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the two known groups are handled, and each one routes to chkBoxSelect with its own
		// map key.
		switch (buttonView.getId()) {
		case R.id.cb_nice_target_feng_xiong:
		case R.id.cb_nice_target_shou_lian:
		case R.id.cb_nice_target_shou_bi:
		case R.id.cb_nice_target_shou_xiong:
		case R.id.cb_nice_target_shou_bei:
		case R.id.cb_nice_target_shou_yao_fu:
		case R.id.cb_nice_target_shou_tun:
		case R.id.cb_nice_target_shou_da_tui:
		case R.id.cb_nice_target_shou_xiao_tui:
		case R.id.cb_nice_target_ji_rou_tui:
			chkBoxSelect(buttonView, isChecked, TARGET);
			break;
		case R.id.cb_work_type_new_ma_ma:
		case R.id.cb_work_type_new_student:
		case R.id.cb_work_type_ban_gong:
		case R.id.cb_work_type_jiu_zhan:
		case R.id.cb_work_type_ying_chou:
		case R.id.cb_work_type_jia_ban:
			chkBoxSelect(buttonView, isChecked, WORK);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void chkBoxSelect(CompoundButton buttonView, boolean isChecked, String key) {
		String label;
		String chosen;
		// An unchecked box removes the first list entry equal to its label and stops.
		if (!isChecked) {
			ArrayList<String> choices = (ArrayList<String>) NiceConstants.chooseCourse.get(key);
			label = buttonView.getText().toString();
			for (int i = 0; i < choices.size(); i++) {
				chosen = choices.get(i);
				if (label.equals(chosen)) {
					choices.remove(i);
					// Each label is stored at most once, so stopping at the first match is enough.
					return;
				}
			}
		} else {
			ArrayList<String> choices = (ArrayList<String>) NiceConstants.chooseCourse.get(key);
			if (choices == null) {
				choices = new ArrayList<String>();
				// The new list is put into the shared map before the label is added, so the added
				// label is kept.
				NiceConstants.chooseCourse.put(key, choices);
			}
			// The target group allows at most two choices. A third box is refused and unchecked
			// again. That setChecked(false) re-enters this method with isChecked false, and
			// because the label was never added, nothing is removed.
			if (TARGET.equals(key) && choices.size() >= 2
					&& !choices.contains(buttonView.getText().toString())) {
				Toast.makeText(this, "这一组最多只能选择两项哦！", Toast.LENGTH_SHORT).show();
				buttonView.setChecked(false);
			} else if (!choices.contains(buttonView.getText().toString())) {
				choices.add(buttonView.getText().toString());
			}

		}
	}

	/**
	 * Dispatches by view id: back, the birthday button (which opens the prepared date dialog) and
	 * next.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back_select_c_01:
			Intent intent = new Intent(this, MyYesActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back a MyYesActivity already in the task and removes
			// the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.et_birthday:
			datePickerDialog.show();
			break;
		case R.id.tv_next_curriculum_01:
			boolean valid = false;
			try {
				valid = chkEditText();
			} catch (NumberFormatException e) {
				// Text that is no number, such as a lone ".", is wrong input like any other.
			}
			// Values that passed validation stay in chooseCourse even when a later field fails.
			if (valid) {
				finish();
				LogUtil.i(LOG_TAG, "map:" + NiceConstants.chooseCourse);
			} else {
				Toast.makeText(this, "输入有误，请检查...", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The same clear-top return to MyYesActivity as the title back button, then super closes
		// this screen.
		Intent intent = new Intent(this, MyYesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
	}

	/**
	 * 检查EditText是否合法
	 * 
	 * @return true合法， false:不合法
	 */
	private boolean chkEditText() {
		// Set to true only in the innermost branch, after the target weight passes.
		boolean flag = false;
		String chkStr = et_hips.getText().toString();
		// Optional measurements may be left empty and are then skipped. Non-numeric text makes
		// parseDouble throw, which doClick takes as wrong input.
		if (!"".equals(chkStr) && (Double.parseDouble(chkStr) < 40 || Double.parseDouble(chkStr) > 200)) {
			et_hips.setError("臀围范围在40cm-200cm之间有效!");
		} else {
			if (!"".equals(chkStr) && (Double.parseDouble(chkStr) >= 40 && Double.parseDouble(chkStr) <= 200)) {
				NiceConstants.chooseCourse.put("hips", String.valueOf(Double.parseDouble(chkStr)));
			}
			// Height, current weight and target weight are required. The hips, arm, thigh, bust,
			// calf and waist measurements may be empty.
			chkStr = et_height.getText().toString().trim();
			if (!chkStr(chkStr)) {
				et_height.setError("身高不能为空!");
			} else if (Double.parseDouble(chkStr) < 120 || Double.parseDouble(chkStr) > 220) {
				et_height.setError("身高范围在120cm-220cm之间有效!");
			} else {
				NiceConstants.chooseCourse.put("height", String.valueOf(Double.parseDouble(chkStr)));
				chkStr = et_arm.getText().toString().trim();
				if (!"".equals(chkStr) && (Double.parseDouble(chkStr) < 20 || Double.parseDouble(chkStr) > 100)) {
					et_arm.setError("手臂围范围在20cm-100cm之间有效!");
				} else {
					if (!"".equals(chkStr) && (Double.parseDouble(chkStr) >= 20 && Double.parseDouble(chkStr) <= 100)) {
						NiceConstants.chooseCourse.put("arm", String.valueOf(Double.parseDouble(chkStr)));
					}
					chkStr = et_current_weight.getText().toString().trim();
					if (!chkStr(chkStr)) {
						et_current_weight.setError("体重不能为空!");
					} else if (Double.parseDouble(chkStr) < 30 || Double.parseDouble(chkStr) > 200) {
						et_current_weight.setError("体重范围在30kg-200kg之间有效!");
					} else {
						NiceConstants.chooseCourse.put("current_weight", String.valueOf(Double.parseDouble(chkStr)));
						chkStr = et_thigh.getText().toString().trim();
						if (!"".equals(chkStr) && (Double.parseDouble(chkStr) < 20 || Double.parseDouble(chkStr) > 100)) {
							et_thigh.setError("大腿围范围在20cm-100cm之间有效!");
						} else {
							if (!"".equals(chkStr)
									&& (Double.parseDouble(chkStr) >= 20 && Double.parseDouble(chkStr) <= 100)) {
								NiceConstants.chooseCourse.put("thigh", String.valueOf(Double.parseDouble(chkStr)));
							}
							chkStr = et_bust.getText().toString().trim();
							if (!"".equals(chkStr)
									&& (Double.parseDouble(chkStr) < 40 || Double.parseDouble(chkStr) > 200)) {
								et_bust.setError("胸围范围在40cm-200cm之间有效!");
							} else {
								if (!"".equals(chkStr)
										&& (Double.parseDouble(chkStr) >= 40 && Double.parseDouble(chkStr) <= 200)) {
									NiceConstants.chooseCourse.put("bust", String.valueOf(Double.parseDouble(chkStr)));
								}
								chkStr = et_calf.getText().toString().trim();
								if (!"".equals(chkStr)
										&& (Double.parseDouble(chkStr) < 20 || Double.parseDouble(chkStr) > 100)) {
									et_calf.setError("小腿围范围在20cm-100cm之间有效!");
								} else {
									if (!"".equals(chkStr)
											&& (Double.parseDouble(chkStr) >= 20 && Double.parseDouble(chkStr) <= 100)) {
										NiceConstants.chooseCourse.put("calf",
												String.valueOf(Double.parseDouble(chkStr)));
									}
									chkStr = et_waist.getText().toString().trim();
									if (!"".equals(chkStr)
											&& (Double.parseDouble(chkStr) < 40 || Double.parseDouble(chkStr) > 200)) {
										et_waist.setError("腰围范围在40cm-200cm之间有效!");
									} else {
										if (!"".equals(chkStr)
												&& (Double.parseDouble(chkStr) >= 40 && Double.parseDouble(chkStr) <= 200)) {
											NiceConstants.chooseCourse.put("waist",
													String.valueOf(Double.parseDouble(chkStr)));
										}
										chkStr = et_target_weight.getText().toString().trim();
										if (!chkStr(chkStr)) {
											et_target_weight.setError("目标体重不能为空!");
										} else if (Double.parseDouble(chkStr) < 30
												|| Double.parseDouble(chkStr) > 200) {
											et_target_weight.setError("减重目标范围在30kg-200kg之间有效!");
										} else if (Double.parseDouble(chkStr) >= Double
												.parseDouble(et_current_weight.getText().toString().trim())) {
											et_target_weight.setError("减重目标应该小于当前体重!");
										} else {
											NiceConstants.chooseCourse.put("target_weight",
													String.valueOf(Double.parseDouble(chkStr)));
											flag = true;
										}
									}
								}
							}
						}
					}

				}
			}
		}

		return flag;

	}

	/**
	 * 检查字符串是否有效
	 */
	private boolean chkStr(String str) {
		// Returns false only for null or empty text; callers trim first, so whitespace-only input
		// counts as empty.
		if (str == null || str.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 设置EditText并方便数据缓存
	 */
	@SuppressWarnings("unchecked")
	private void setEditText() {
		NiceUserInfo info = NiceUserInfo.getInstance();
		HashMap<String, Object> map = NiceConstants.chooseCourse;

		// Cached map values take priority, so returning to this screen shows the last validated
		// input. Height and weight fall back to the profile, and other fields fall back to empty.
		if (map.get("height") == null) {
			et_height.setText(info.getHeight() == null ? "" : info.getHeight());
		} else {
			et_height.setText((String) map.get("height"));
		}

		if (map.get("current_weight") == null) {
			et_current_weight.setText(info.getWeight() == null ? "" : info.getWeight());
		} else {
			et_current_weight.setText((String) map.get("current_weight"));
		}

		// These measurements have no profile fallback.
		et_hips.setText(map.get("hips") == null ? "" : (String) map.get("hips"));
		et_arm.setText(map.get("arm") == null ? "" : (String) map.get("arm"));
		et_thigh.setText(map.get("thigh") == null ? "" : (String) map.get("thigh"));
		et_bust.setText(map.get("bust") == null ? "" : (String) map.get("bust"));
		et_calf.setText(map.get("calf") == null ? "" : (String) map.get("calf"));
		et_waist.setText(map.get("waist") == null ? "" : (String) map.get("waist"));
		et_target_weight.setText(map.get("target_weight") == null ? "" : (String) map.get("target_weight"));

		// Restores both checkbox groups from their cached label lists.
		setChkBox(TARGET);
		setChkBox(WORK);

	}

	/**
	 * 设置CheckBox选中状态，方便缓存数据
	 * 
	 * @param key
	 *            集合key
	 */
	private void setChkBox(String key) {
		@SuppressWarnings("unchecked")
		ArrayList<String> choices = (ArrayList<String>) NiceConstants.chooseCourse.get(key);
		if (choices != null) {
			String chosen;
			String label;
			// Each cached label is matched against the text of all sixteen boxes, whichever group
			// the key belongs to.
			for (int i = 0; i < choices.size(); i++) {
				chosen = choices.get(i);
				for (int id : checkBoxIds) {
					CheckBox cb = (CheckBox) findViewById(id);
					label = cb.getText().toString();
					if (label.equals(chosen)) {
						// Unchecking first and then checking means the box ends checked. The
						// listener sees the change to checked, and because chkBoxSelect finds the
						// label already in the list, it adds nothing.
						cb.setChecked(false);
						cb.setChecked(true);
					}
				}
			}
		}
	}

}
