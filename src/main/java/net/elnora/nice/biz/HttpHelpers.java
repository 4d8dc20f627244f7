package net.elnora.nice.biz;

import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * The requests that several screens share. Each reply reaches the caller's Handler as the
 * message its switch expects, with the raw response text in obj.
 */
public class HttpHelpers {

	private static final String LOG_TAG = "HttpHelpers";

	/** what of a failed request for every caller but the article list. */
	public static final int ON_FAILURE = 4;
	/** arg2 of a like reply, so a screen can tell it from its other what-0 replies. */
	public static final int DIGG_SUCCESS = 1111;

	/**
	 * Every request built from this carries the logged-in uid and a sign that changes with the
	 * date (see MD5Utils).
	 */
	private static RequestParams params() {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sign", MD5Utils.getSign());
		return params;
	}

	/** Sends the reply as message what (arg1, arg2 as given), or onFailure with arg1 if it fails. */
	private static RequestHandle get(String path, RequestParams params, final Handler handler,
			final int what, final int arg1, final int arg2, final int onFailure) {
		return AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(path), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, content);
						// obj holds the raw reply text. Each caller parses it itself.
						Message msg = handler.obtainMessage(what, arg1, arg2, content);
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						// A failure carries arg1 only: no arg2 and no text. A failed like
						// therefore has no DIGG_SUCCESS to tell it apart.
						handler.sendMessage(handler.obtainMessage(onFailure, arg1, 0));
					}
				});
	}

	/**
	 * 瘦身知识列表: page 1 comes back as what 2, later pages as what 3, a failure as what 11; arg1
	 * is the page.
	 */
	public static RequestHandle getLossWeightKnowledge(int page, Handler handler, boolean isRefresh) {
		RequestParams params = params();
		params.put("limit", String.valueOf(page));
		// Example: page 1 gives what 2 with arg1 1, and page 4 gives what 3 with arg1 4. Either
		// page fails as what 11.
		return get(UrlHelper.GET_LOSS_WEIGHT_KNOWLEDGE, params, handler, page == 1 ? 2 : 3, page, 0, 11);
	}

	/** 文章详情 with its comments: what 0. */
	public static RequestHandle getLossWeightKnowledgeDetails(String newsId, Handler handler) {
		RequestParams params = params();
		params.put("news_id", newsId);
		return get(UrlHelper.GET_LOSS_WEIGHT_KNOWLEDGE_DETAILS, params, handler, 0, 0, 0, ON_FAILURE);
	}

	/** 添加评论 on the item of the given type: what 0. */
	public static RequestHandle sendDynamicComment(String itemId, String content, int type,
			Handler handler) {
		RequestParams params = params();
		params.put("item_id", itemId);
		params.put("content", content);
		params.put("type", String.valueOf(type));
		return get(UrlHelper.ADD_COMMENT, params, handler, 0, 0, 0, ON_FAILURE);
	}

	/** 点赞 the item of the given type: what 0, arg1 the row position, arg2 DIGG_SUCCESS. */
	public static RequestHandle makeDigg(String itemId, int position, int type, Handler handler) {
		RequestParams params = params();
		params.put("item_id", itemId);
		params.put("type", String.valueOf(type));
		// arg1 carries the position back, so the screen can update that one row when the reply
		// comes.
		return get(UrlHelper.DIGG, params, handler, 0, position, DIGG_SUCCESS, ON_FAILURE);
	}

	/** A mood with its comments: what 5. */
	public static RequestHandle getDynamicCommentContentList(String moodId, Handler handler) {
		RequestParams params = params();
		params.put("mood_id", moodId);
		return get(UrlHelper.GET_MOOD_DETAIL, params, handler, 5, 0, 0, ON_FAILURE);
	}

	/** Whether uid follows followId: an empty message whose what is is_relation (0 or 1). */
	public static RequestHandle parseRelation(String uid, String followId, final Handler handler) {
		// Built without params(), so the request carries the uid passed in and no sign.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("follow_id", followId);
		// There is no onFailure here: on a network error the handler receives no message at all.
		return AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(UrlHelper.ISRELATION), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject rc = new JSONObject(content).getJSONObject("r_c");
							// The flag itself becomes the message's what. A reply without
							// r_c.is_relation is only logged and sends nothing.
							handler.sendEmptyMessage(rc.getInt("is_relation"));
						} catch (Exception e) {
							LogUtil.e(LOG_TAG, "parseRelation: " + content);
						}
					}
				});
	}

	/** 关注 (addDelFriend 0) or 取消关注 (1) the user followId: what 3. */
	public static RequestHandle doAttention(String followId, int addDelFriend, Handler handler) {
		RequestParams params = params();
		params.put("friend_id", followId);
		params.put("add_del_friend", String.valueOf(addDelFriend));
		return get(UrlHelper.ADDFRIEND, params, handler, 3, 0, 0, ON_FAILURE);
	}
}
