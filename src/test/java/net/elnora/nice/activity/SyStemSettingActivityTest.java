/*
 * Covers the settings screen and the side menu of RecordHistoryActivity: the help rows, logging
 * out, changing the password, sending feedback, the update check and calling customer service.
 * Each test opens a screen with the AppTestCase helpers and acts on its views. It then checks the
 * next started activity or service, the latest toast or dialog, or the rows the test server
 * stored. goesOnAsAGuest is shared by both logout paths and checks that the app afterwards has no
 * user.
 */
package net.elnora.nice.activity;

import static net.elnora.nice.activity.InformationActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.service.UpdateAppService;
import net.elnora.nice.utils.PreferenUtil;
import net.elnora.nice.widget.LoginDialog;

public class SyStemSettingActivityTest extends AppTestCase {

	@Test
	public void commonProblemsAndFeedbackRowsOpenTheirOwnScreens() throws Exception {
		SyStemSettingActivity settings = open(SyStemSettingActivity.class);
		// Each row is passed to next together with the screen class it must start.
		next(settings, R.id.rl_common_problems, CommonProblemsActivity.class);
		next(settings, R.id.rl_feedback, FeedbackActivity.class);
	}

	@Test
	public void logOutOpensTheLoginScreenWithoutWayBackAndForgetsTheUser() throws Exception {
		registerAndLogIn();
		SyStemSettingActivity settings = open(SyStemSettingActivity.class);
		LoginActivity login = (LoginActivity) next(settings, R.id.rl_exit_load, LoginActivity.class);
		// Logging out leaves the stored name and password as empty strings, not null.
		assertEquals("", new PreferenUtil(settings).getUserName());
		assertEquals("", new PreferenUtil(settings).getUserPwd());
		// The login screen must survive a back press; isFinishing staying false checks this.
		login.onBackPressed();
		assertFalse(login.isFinishing());
		goesOnAsAGuest(login);
	}

	@Test
	public void sideMenuLogOutForgetsTheUser() throws Exception {
		registerAndLogIn();
		RecordHistoryActivity history = open(RecordHistoryActivity.class);
		click(history, R.id.img_title_more_home);
		// The side menu is a PopupWindow, found as the latest popup through the application's
		// shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.rl_exit_load_sliding_menu).performClick();
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is replayed into a new LoginActivity so that the guest checks run on
		// the screen the menu started.
		goesOnAsAGuest(open(LoginActivity.class, intent));
	}

	/** 先逛逛 goes on to home, where 我 shows no name and 个人资料 asks for a login. */
	private static void goesOnAsAGuest(LoginActivity login) {
		click(login, R.id.tv_try_login);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		MeActivity me = open(MeActivity.class);
		// With no user, the name row is empty.
		assertEquals("", text(me, R.id.rl_manage_name));
		click(me, R.id.rl_manage);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// A null next activity shows that 个人资料 stopped at the login dialog and did not open a
		// screen.
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void passwordIsChangedWithTheOldOne() throws Exception {
		String uid = registerAndLogIn();
		SyStemSettingActivity settings = open(SyStemSettingActivity.class);
		// On the settings screen, the row with this id is expected to start
		// AccountManagerActivity.
		AccountManagerActivity account = (AccountManagerActivity) next(settings, R.id.rl_customer_service,
				AccountManagerActivity.class);
		type(account, R.id.et_pwd, "secret");
		type(account, R.id.et_new_pwd, "better");
		type(account, R.id.et_new_pwd_two, "better");
		click(account, R.id.tv_submit);
		// The activity finishes only once the server has accepted the change, so the test waits on
		// isFinishing.
		waitUntil(() -> account.isFinishing());
		assertEquals("密码修改成功", toast());
		assertEquals("better", server.db.user(uid).getString("pwd"));
	}

	@Test
	public void wrongOldPasswordOrUnequalNewOnesAreRefused() throws Exception {
		String uid = registerAndLogIn();
		AccountManagerActivity account = open(AccountManagerActivity.class);
		type(account, R.id.et_pwd, "secret");
		type(account, R.id.et_new_pwd, "better");
		type(account, R.id.et_new_pwd_two, "bettor");
		click(account, R.id.tv_submit);
		// The mismatch is reported without waiting, so the check happens on the device before any
		// request is sent.
		assertEquals("两次输入的新密码不一致", toast());
		// The second attempt repairs the mismatch but gives a wrong old password, so this refusal
		// comes back from the server; hence the waitUntil.
		type(account, R.id.et_pwd, "guess");
		type(account, R.id.et_new_pwd_two, "better");
		click(account, R.id.tv_submit);
		waitUntil(() -> "原密码错误".equals(toast()));
		assertFalse(account.isFinishing());
		// After the refusal the server still holds the old password.
		assertEquals("secret", server.db.user(uid).getString("pwd"));
	}

	@Test
	public void feedbackIsStoredWithItsContact() throws Exception {
		String uid = registerAndLogIn();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		// Focusing the feedback field starts SubmitFeedbackActivity; that intent is captured and
		// opened.
		feedback.findViewById(R.id.et_feedback).requestFocus();
		Intent intent = shadowOf(feedback).getNextStartedActivity();
		SubmitFeedbackActivity submit = open(SubmitFeedbackActivity.class, intent);
		click(submit, R.id.tv_submit);
		// Empty content is refused on the device with this toast.
		assertEquals("提问内容不能为空哦~", toast());
		type(submit, R.id.et_submit_feedback_content, "记录页能加个饮水吗");
		type(submit, R.id.et_contact, "12345");
		click(submit, R.id.tv_submit);
		waitUntil(() -> submit.isFinishing());
		assertEquals("提交成功,谢谢你的反馈", toast());
		List<JSONObject> rows = server.db.all("feedback", "uid", uid);
		assertEquals(1, rows.size());
		assertEquals("记录页能加个饮水吗", rows.get(0).getString("title"));
		// The server stores the content alone as the title, and the content plus a tab and the
		// contact suffix as the question, with type "9".
		assertEquals("记录页能加个饮水吗\t联系方式:12345", rows.get(0).getString("question"));
		assertEquals("9", rows.get(0).getString("type"));
		assertEquals(WayActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuChecksForANewerVersion() throws Exception {
		registerAndLogIn();
		RecordHistoryActivity history = open(RecordHistoryActivity.class);
		click(history, R.id.img_title_more_home);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.rl_chk_update_sliding_menu).performClick();
		Intent check = shadowOf(history).getNextStartedService();
		// The update service gets the local version "1.0" as an extra; the test builds and starts
		// the service itself with that intent.
		assertEquals("1.0", check.getStringExtra(UpdateAppService.LOCAL_VERSION_FLAG));
		// startCommand receives flags 0 and startId 1.
		Robolectric.buildService(UpdateAppService.class, check).create().startCommand(0, 1);
		// the history's progress dialog is an AlertDialog too
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The dialog title names the newer version that the test server reports.
		assertEquals("发现新版本1.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sideMenuDialsCustomerService() throws Exception {
		RecordHistoryActivity history = open(RecordHistoryActivity.class);
		click(history, R.id.img_title_more_home);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.rl_customer_service_sliding_menu).performClick();
		// Choosing customer service opens a second popup, which is now the latest one.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// On this popup the negative button is the one that dials.
		window.getContentView().findViewById(R.id.btn_exit_dialog_negative).performClick();
		Intent dial = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
