package net.elnora.nice.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;

/** Helpers of the social tests: users, follows and moods put straight into the stand-in. */
public abstract class SocialTestCase extends AppTestCase {

	/**
	 * A fresh phone number gives each user a distinct login name; the returned id is the user's
	 * uid.
	 */
	protected static String user(String nickname) {
		JSONObject user = new JSONObject();
		user.put("name", newPhone());
		user.put("pwd", "secret");
		user.put("nickname", nickname);
		user.put("head_pic", server.host() + "img/head.png");
		return server.db.add("users", user).getString("id");
	}

	/**
	 * The direction matters: uid follows followId.
	 */
	protected static void follow(String uid, String followId) {
		JSONObject follow = new JSONObject();
		follow.put("uid", uid);
		follow.put("follow_id", followId);
		server.db.add("follows", follow);
	}

	/**
	 * The time is fixed so the tests do not depend on the clock; the returned id is the mood's id.
	 */
	protected static String mood(String uid, String content) {
		JSONObject mood = new JSONObject();
		mood.put("uid", uid);
		mood.put("content", content);
		mood.put("time", "2026-12-12 08:00");
		mood.put("small_pic", "");
		mood.put("big_pic", "");
		return server.db.add("moods", mood).getString("id");
	}

	protected static boolean follows(String uid, String followId) {
		for (JSONObject f : server.db.all("follows", "uid", uid))
			if (followId.equals(f.getString("follow_id")))
				return true;
		return false;
	}

	/** The list inside a pull list, laid out so that its rows exist. */
	protected static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** Rows of the list's adapter, not counting header rows. */
	protected static int rows(ListView list) {
		// A null adapter counts as no rows, and footer rows are subtracted as well as header rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether a button's text fits inside its padding; needs native graphics, where a button's background pads it. */
	protected static boolean showsWhole(View button) {
		TextView text = (TextView) button;
		return text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() >= text.getLayout().getHeight();
	}

	/** The view of adapter row i (after the header rows). */
	protected static View row(ListView list, int i) {
		list.measure(0, 0);
		// The 4000-pixel height lets a whole page of rows be laid out at once.
		list.layout(0, 0, 480, 4000);
		// getChildAt counts only laid-out children, so the first visible position is subtracted.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}
}
