/*
 * Exercises the home screen and the screens it leads to, under the login state each test sets up.
 * The first test goes from the launcher intent through the try-out button into the home screen. It
 * checks the four tab labels, switches tabs with the bottom radio buttons, and hides and shows the
 * bottom bar by broadcast. The other tests check what a guest may open from the find and me tabs,
 * and that the me tab and the task screen start the right screens for a logged-in user. They also
 * check how the login screen behaves when a screen asks for it and after log-out. The tab helper
 * gives the content intent each tab is built with, so each tab screen opens as the home screen
 * would open it.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.widget.LoginDialog;

public class HomeActivityTest extends AppTestCase {

	@Test
	public void tryOpensHomeWhoseTabsSwitchAndWhoseBarHides() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.elnora.nice");
		LoginActivity login = open(LoginActivity.class, launch);
		click(login, R.id.tv_try_login);
		// The try-out button finishes the login screen and starts home, and the test opens home
		// from that started intent.
		assertTrue(login.isFinishing());
		HomeActivity home = open(HomeActivity.class, shadowOf(login).getNextStartedActivity());

		TabHost tabs = home.getTabHost();
		for (String tag : new String[] { "瘦动态", "瘦方法", "发现", "我" })
			assertEquals(tag, shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
		assertEquals("瘦动态", tabs.getCurrentTabTag());
		click(home, R.id.radio_btn_4);
		assertEquals("发现", tabs.getCurrentTabTag());
		click(home, R.id.radio_btn_5);
		assertEquals("我", tabs.getCurrentTabTag());

		View bar = home.findViewById(R.id.bottom_bar);
		// "question_gone" hides the bottom bar and "dyna_show" shows it again; settle() runs after
		// each broadcast so the receiver has handled it before the check.
		home.sendBroadcast(new Intent("question_gone"));
		settle();
		assertEquals(View.GONE, bar.getVisibility());
		home.sendBroadcast(new Intent("dyna_show"));
		settle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void aGuestGetsTheLoginDialogInFindAndMeButSettingsOpen() throws Exception {
		// No one is logged in here, so the gift row shows the login dialog and starts no screen.
		FindActivity find = open(FindActivity.class, tab("发现"));
		click(find, R.id.rl_gift);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertNull(shadowOf(find).getNextStartedActivity());

		MeActivity me = open(MeActivity.class, tab("我"));
		click(me, R.id.rl_order_manage);
		assertNull(shadowOf(me).getNextStartedActivity());
		click(me, R.id.rl_system);
		assertEquals(SyStemSettingActivity.class.getName(),
				shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meShowsTheUserAndTheTasksOpenTheirScreens() throws Exception {
		registerAndLogIn();
		MeActivity me = open(MeActivity.class, tab("我"));
		assertEquals(net.elnora.nice.bean.NiceUserInfo.getInstance().getName(),
				((TextView) me.findViewById(R.id.rl_manage_name)).getText().toString());
		click(me, R.id.rl_my_room);
		assertEquals(MyRoomActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		FindActivity find = open(FindActivity.class, tab("发现"));
		click(find, R.id.rl_task);
		MyTaskActivity tasks = open(MyTaskActivity.class, shadowOf(find).getNextStartedActivity());
		// rows and screens are parallel: the row at index i must start the screen at index i, so
		// both arrays need the same length and order.
		int[] rows = { R.id.submit_inviter_num_tr, R.id.inviter_new_user_tr, R.id.submit_thin_mood_tr,
				R.id.record_weight_tr, R.id.record_sports_tr, R.id.record_diet_tr, R.id.pk_tr, R.id.tv_exchange_kb };
		Class<?>[] screens = { SubmitInviteActivity.class, InviteNewUserActivity.class, WriteMoodActivity.class,
				RecordWeightActivity.class, SportRecordActivity.class, DietRecordActivity.class,
				LossWeightPkActivity.class, MyKbExchangeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(tasks, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loginAskedByAScreenGoesBackThereAndAfterLogOutThereIsNoWayBack() throws Exception {
		String uid = registerAndLogIn();
		String phone = server.db.user(uid).getString("name");
		LoginActivity asked = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// Log in is clicked with the fields as the screen fills them from the saved account; a
		// login screen opened this way just finishes and starts nothing.
		click(asked, R.id.btn_login_login);
		waitUntil(() -> asked.isFinishing());
		assertNull(shadowOf(asked).getNextStartedActivity());

		Intent out = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("canBack", false);
		LoginActivity loggedOut = open(LoginActivity.class, out);
		// With canBack false, back does not finish the screen, and a login from it then starts
		// home.
		loggedOut.onBackPressed();
		assertFalse(loggedOut.isFinishing());
		type(loggedOut, R.id.et_login_username, phone);
		type(loggedOut, R.id.et_login_userpwd, "secret");
		click(loggedOut, R.id.btn_login_login);
		waitUntil(() -> loggedOut.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
	}

	/** The content of one of the home screen's tabs, as the home screen sets it. */
	private static Intent tab(String tag) {
		// Each call opens a fresh home screen and reads the content intent of the tab with the
		// given tag.
		return shadowOf(shadowOf(open(HomeActivity.class).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}
}
