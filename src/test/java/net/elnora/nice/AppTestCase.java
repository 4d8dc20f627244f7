package net.elnora.nice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.elnora.nice.activity.LoginActivity;
import net.elnora.nice.activity.reg_survey.TestOne;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.server.NiceServer;

/**
 * The app against the stand-in server: the server runs on a free loopback port that the app's
 * nice.host setting points at, before any app class loads.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	protected static final NiceServer server;
	/**
	 * This counter is static, so phone numbers stay distinct across every test class in the run.
	 */
	private static int phones = 0;

	static {
		try {
			// Port 0 lets the system pick a free port.
			server = new NiceServer(0).start();
		} catch (Exception e) {
			// A failed start fails class loading, so every subclass errors out rather than running
			// without a server.
			throw new ExceptionInInitializerError(e);
		}
		// This runs in the static initializer, before any subclass test, so the app finds the
		// address when its classes first load.
		System.setProperty("nice.host", server.host());
	}

	@Before
	public void logOut() {
		// Each test starts as a guest. uid "0" is the value registerAndLogIn waits to see change.
		NiceUserInfo.getInstance().setUId("0");
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible, so its
		// views can be found and clicked.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Runs the main looper until the condition holds (at most 30 s: a loaded machine is slow). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 1500 rounds with a 20 ms sleep make the 30 s limit. The looper is idled first so the
		// condition sees replies posted to the main thread.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, for replies that change nothing that can be waited on. */
	protected static void settle() throws Exception {
		// 25 rounds of 20 ms is about half a second.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** A phone number that no account has yet. */
	protected static String newPhone() {
		// %04d pads to four digits, so the first call gives 13900000001. Past 9999 the number
		// grows a digit.
		return String.format("1390000%04d", ++phones);
	}

	/** Registers a new account through the login screen, which logs it in; gives its uid. */
	protected static String registerAndLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_username, newPhone());
		type(login, R.id.et_login_userpwd, "secret");
		click(login, R.id.tv_login_quick_login);
		// Waits for the uid to leave the "0" set by logOut.
		waitUntil(() -> !"0".equals(NiceUserInfo.getInstance().getUId()));
		// a new account goes on to the sign-up survey, which these tests leave aside
		assertEquals(TestOne.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return NiceUserInfo.getInstance().getUId();
	}
}
