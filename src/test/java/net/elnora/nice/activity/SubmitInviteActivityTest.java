/*
 * Drives the invite screens through Robolectric against the test server that AppTestCase exposes
 * as server. The first two tests log in, type an inviter number, submit it, and then check the
 * toast and the invitations row stored under the user's uid. The last two open the invite web page
 * and check how its WebViewClient splits links: pages on the test host stay in the WebView, and
 * any other site goes to a browser intent.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

public class SubmitInviteActivityTest extends AppTestCase {

	@Test
	public void inviterAccountIsStoredAndTheSuccessPageShown() throws Exception {
		String uid = registerAndLogIn();
		SubmitInviteActivity invite = open(SubmitInviteActivity.class);
		type(invite, R.id.submit_invite_num, "13800000060");
		click(invite, R.id.tv_submit);
		// The submit finishes asynchronously, so success is detected by the number field leaving
		// the view tree; the toast is read only after that.
		waitUntil(() -> invite.findViewById(R.id.submit_invite_num) == null);
		assertEquals("提交成功", toast());
		// For this number, the row stored for the uid must carry "60" as its inviter.
		assertEquals("60", server.db.find("invitations", "uid", uid).getString("inviter"));
	}

	@Test
	public void unknownInviterIsRefused() throws Exception {
		String uid = registerAndLogIn();
		SubmitInviteActivity invite = open(SubmitInviteActivity.class);
		type(invite, R.id.submit_invite_num, "13800009999");
		click(invite, R.id.tv_submit);
		waitUntil(() -> "邀请人帐号不存在".equals(toast()));
		// After a refusal the form is still shown and no invitations row exists for the uid, so
		// the refused number changed nothing.
		assertNotNull(invite.findViewById(R.id.submit_invite_num));
		assertNull(server.db.find("invitations", "uid", uid));
	}

	@Test
	public void invitePageIsLoadedInTheWebView() throws Exception {
		InviteNewUserActivity page = open(InviteNewUserActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wv_invite_new_user);
		assertEquals(server.host() + "yes/invite", shadowOf(web).getLastLoadedUrl());
		// The text that LossWeightKnowledgeDetailsActivityTest.read returns for the loaded URL
		// must contain 邀请.
		assertTrue(LossWeightKnowledgeDetailsActivityTest.read(shadowOf(web).getLastLoadedUrl()).contains("邀请"));
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() throws Exception {
		InviteNewUserActivity page = open(InviteNewUserActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wv_invite_new_user);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A false result means the WebView loads the URL itself; a true result means the client
		// handled it, and the intent checked below is the one it started.
		assertFalse(client.shouldOverrideUrlLoading(web, server.host() + "yes/invite?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/news"));
		Intent browse = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://www.example.com/news", browse.getDataString());
	}
}
