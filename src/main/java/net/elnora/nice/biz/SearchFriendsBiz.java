/*
 * Runs a paged nickname search for the signed-in user and passes its lifecycle to a Handler, using
 * the same codes as the contact add/remove request. The Handler gets 1 on start, then 0 with the
 * raw JSON body on success or 4 on failure, then 2 on finish. The returned RequestHandle lets the
 * caller check or cancel a search still in flight, for example before asking for another page.
 */
package net.elnora.nice.biz;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

public class SearchFriendsBiz {
    private static final String LOG_TAG = "SearchFriendsBiz";

    /**
     * 请求查找好友的结果数据。在最后一项的时候，加载更多的联系人
     *
     * @param searchInfo 输入的联系人信息
     * @param page       页数
     * @param isRefresh  是否是刷新的操作
     */
    public static RequestHandle searchFriend(final String searchInfo, final int page,
                                     final boolean isRefresh, final Handler handler) {
        // 自己的信息：uid sign
        // 联系人：search_content  page

        RequestParams params = new RequestParams();
        params.put("uid", NiceUserInfo.getInstance().getUId());
        params.put("search_content", searchInfo);
        // The page number is sent as a decimal string, so page 3 becomes "3".
        params.put("page", page + "");
        params.put("sign", MD5Utils.getSign());

        String url = UrlHelper.getAbsoluteUrl("yes/yesSearchNickname");
        LogUtil.i(LOG_TAG, "params:" + params);
        LogUtil.i(LOG_TAG, "url:" + url);
        return AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(1);
                super.onStart();
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(2);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = content;
                // arg2 carries back the requested page, so the handler knows which page this body
                // answers; unlike the add/remove request, arg1 is not set here.
                msg.arg2 = page;
                handler.sendMessage(msg);
                LogUtil.i(LOG_TAG, "onSuccess->content:" + content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                Message msg = new Message();
                if (isRefresh) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = 1;
                }
                handler.sendEmptyMessage(4);

            }
        });

    }
}
