/*
 * Checks the login screen against the test server. A saved account logs in again without retyping,
 * and a wrong password shows the server's message and keeps the user logged out. A malformed phone
 * is refused before any account is created, and a fresh Weibo login reports no authorization.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.thirdpartylogin.WeiBoLogin;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void registerThenLogInAgainWithTheSavedAccount() throws Exception {
		String uid = registerAndLogIn();
		assertNotNull(server.db.user(uid));
		// Setting the uid to "0", the uid a logged-out user has in these tests, makes the next
		// login observable.
		NiceUserInfo.getInstance().setUId("0");

		LoginActivity login = open(LoginActivity.class);
		assertEquals(server.db.user(uid).getString("name"),
				((android.widget.EditText) login.findViewById(R.id.et_login_username)).getText().toString());
		click(login, R.id.btn_login_login);
		waitUntil(() -> login.isFinishing());
		assertEquals(uid, NiceUserInfo.getInstance().getUId());
	}

	@Test
	public void wrongPasswordGetsTheServersMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_username, "13800000001");
		type(login, R.id.et_login_userpwd, "wrong");
		click(login, R.id.btn_login_login);
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		// After the refusal the uid stays "0" and the screen stays open.
		assertEquals("0", NiceUserInfo.getInstance().getUId());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void malformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
		// The user count is taken first, so the test can show that the quick-login tap added no
		// account.
		int users = server.db.table("users").size();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_username, "12345");
		type(login, R.id.et_login_userpwd, "secret");
		click(login, R.id.tv_login_quick_login);
		settle();
		assertEquals("请输入正确的手机号", toast());
		assertEquals(users, server.db.table("users").size());
	}

	@Test
	public void weiboIsNotSignedInBeforeAnyAuthorization() throws Exception {
		assertFalse(new WeiBoLogin(open(LoginActivity.class)).isAuthSuccess());
	}
}
