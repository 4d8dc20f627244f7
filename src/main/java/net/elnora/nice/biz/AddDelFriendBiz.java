/*
 * Sends one add-or-remove-contact request for the signed-in user and reports its progress to the
 * caller's Handler as bare message codes. The Handler gets 1 when the request starts, then either
 * 0 with the raw response body or 4 on failure, then 2 when it ends. The caller's list position
 * comes back in the success message so the UI can update the matching row.
 */
package net.elnora.nice.biz;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

public class AddDelFriendBiz {
    private static final String LOG_TAG = "AddDelFriendBiz";
    /**
     * Pass one of these as add_del_type; it is sent unchanged as add_del_friend.
     */
    public static final String ADD_FRIEND = "0";
    public static final String DEL_FRIEND = "1";

    /**
     * position is never sent to the server; it only returns as arg1 of the success message,
     * alongside the body in obj.
     */
    public static void addDelFriend(final int position, String friendId,String add_del_type,String userType,
                                    final Handler handler) {
        // 自己的信息：uid sign
        // 联系人：type friend_id add_del_friend

        RequestParams params = new RequestParams();
        params.put("sign", MD5Utils.getSign());
        params.put("friend_id", friendId);  // 联系人的uid
        params.put("add_del_friend", add_del_type); // 0:添加 1：删除
        params.put("type", userType);
        params.put("uid", NiceUserInfo.getInstance().getUId());

        String url = UrlHelper.getAbsoluteUrl("yes/yesAddDelFriend");
        LogUtil.i(LOG_TAG, "params:" + params);
        LogUtil.i(LOG_TAG, "url:" + url);
        AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(1);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = position;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(2);
                super.onFinish();
            }
        });

    }

}
