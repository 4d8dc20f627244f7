/*
 * Shows a user's friend list with pull-to-refresh paging, plus a keyword search that reuses the
 * same list view and adapter. currentStatus decides which feed the pull gestures drive. In friend
 * mode, page 1 comes from getFirstPageFriends and later pages from getNextPageFriends. In search
 * mode, searchFirstPage and searchFriends send requests through SearchFriendsBiz with the local
 * handler, whose what=0 messages reach parseSearchFriendJson. Each of the three request paths
 * cancels the unfinished requests of the other two, and the search button's text ("搜索" or "取消")
 * acts as the toggle between starting a search and going back to friends.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.elnora.nice.R;
import net.elnora.nice.adapters.FriendAndFansAdapter;
import net.elnora.nice.bean.Friend;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.SearchFriendsBiz;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的（关注，好友）
 */
public class MyFriendsActivity extends BaseActivity implements View.OnClickListener
        , PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String LOG_TAG = "MyFriendsActivity";

    /**
     * One adapter serves both modes; updateList switches it between the friend list and
     * searchList.
     */
    private FriendAndFansAdapter friendAdapter;

    /**
     * Friend rows: replaced on each page-1 reply and appended to by next-page replies. In friend
     * mode, item clicks read from it.
     */
    protected List<Friend> list;

    private PullToRefreshListView friend_listview;

    private ImageView title_left_img;

    /** 搜索输入框 */
    private EditText etSearch;
    /** 搜索输入框外层布局 */
    private LinearLayout rlSearchBox;
    /** 好友列表 */
    private RelativeLayout rlFriendList;
    /** 没有好友 */
    private RelativeLayout rlNoFriend;
    private Button searchBtn;

    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    private String uid;

    /**
     * Page number sent by the next-page request. It starts at 2 because page 1 always comes from
     * getFirstPageFriends.
     */
    private int page = 2;

    /**
     * Source of page. It is reset to 2 on every page-1 reply and advanced only after a successful
     * next-page reply.
     */
    private AtomicInteger pageCounter = new AtomicInteger(2);
    /**
     * Kept so a running request can be checked with isFinished or cancelled when another feed
     * starts.
     */
    private RequestHandle getFirstHandle;
    private RequestHandle getNextHandle;
    private RequestHandle searchHandle;

    private final String TAG = "FriendAndFans";

    /**
     * Search results: replaced by a page-1 result and appended to by later pages, so the friend
     * list survives a search.
     */
    private List<Friend> searchList = new ArrayList<Friend>();

    /**
     * Last search page asked for. A pull-up increments it before sending, and it is stepped back
     * when nothing is sent or the handler gets message 4.
     */
    private int searchFriendPage = 1;

    private Handler handler = null;

    /**
     * Either FRIEND_STATUS or SEARCH_STATUS. It picks the feed that pulls reload or extend and the
     * list that item clicks read.
     */
    private int currentStatus = 1;

    private int FRIEND_STATUS = 1;
    private int SEARCH_STATUS = 2;

    /**
     * BUTTON_SEARCH follows the button's toggle text; PULL_SEARCH ignores it and reruns the
     * current text with the given page.
     */
    private int BUTTON_SEARCH = 1;

    private int PULL_SEARCH = 2;

    @SuppressLint("HandlerLeak") @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friendship_and_fans);
        Bundle bundle = getIntent().getExtras();
        // Without a "uid" extra (the hub and the fans and nearby screens) the list is the current
        // user's.
        uid = bundle == null ? NiceUserInfo.getInstance().getUId() : bundle.getString("uid");
        // initViews must run first, as setListener uses title_left_img and friend_listview, which
        // it assigns.
        initViews();
        setListener();

        // Message codes: 0 carries a search reply in obj with its page in arg2; 1 shows progress;
        // 2 hides it, closing the pull header only when arg1 is 0; 4 reports a network failure.
        handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    parseSearchFriendJson((String) msg.obj, msg.arg2);
                    break;
                case 1:
                    showProgress();
                    break;
                case 2:
                    if (msg.arg1 == 0)
                        friend_listview.onRefreshComplete();
                    hideProgress();
                    break;
                case 4:
                    Toast.makeText(MyFriendsActivity.this,"网络不给力哦...",Toast.LENGTH_SHORT).show();
                    // Rolls back the pull-up increment so the same page is asked for again: if a
                    // pull-up made it 3 and failed, it returns to 2, and the next ++ asks for 3
                    // again.
                    searchFriendPage = searchFriendPage - 1;
                    break;
                }
            }
        };
        // The first load is not a pull, so onStart shows the progress dialog.
        getFirstPageFriends(false);
    }

    /**
     * On r_e 0, r_c is the result array; otherwise r_c holds a message that is shown as a toast.
     */
    private void parseSearchFriendJson(String jsonStr, int page) {
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int rCode = jObject.getInt("r_e");
            if (rCode == 0) {
                LogUtil.i(TAG, "array:" + jObject.getString("r_c"));
                // After a result the button reads "取消", so the next press leaves search and
                // reloads friends.
                searchBtn.setText("取消");
                JSONArray jArray = jObject.getJSONArray("r_c");
                LogUtil.i(TAG, "length:" + jArray.length());
                List<Friend> friends = new ArrayList<Friend>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jBean = jArray.getJSONObject(i);
                    Friend friend = new Friend();
                    // An attention value of 1 marks the user as already a friend; any other value
                    // clears the flag.
                    friend.setFriend(jBean.getInt("attention") == 1);
                    friend.setHead_pic(jBean.getString("head_pic"));
                    friend.setNickname(jBean.getString("nickname"));
                    friend.setUid(jBean.getString("uid"));
                    friends.add(friend);
                }
                // A page-1 result replaces earlier results and later pages append: ten rows each
                // on pages 1 and 2 give twenty rows.
                if (page == 1)
                    searchList = friends;
                else
                    searchList.addAll(friends);
                // Pointing the adapter at searchList leaves list untouched for the return to
                // friend mode.
                friendAdapter.updateList(searchList);
                friendAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        title_left_img = (ImageView) this.findViewById(R.id.title_left_img);
        friend_listview = (PullToRefreshListView) this.findViewById(R.id.friend_listview);
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        friend_listview.setMode(PullToRefreshBase.Mode.BOTH);
        // Opens the header for the initial load; the onFinish of getFirstPageFriends closes it.
        friend_listview.onRefreshing(true);
        friend_listview.setOnRefreshListener(this);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setText("搜索");
        searchBtn.setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.search_text);
        // list is not loaded yet at this point; rows arrive later through updateList.
        friendAdapter =
                new FriendAndFansAdapter(this, list, imageLoader, options,
                        R.layout.friend_and_fans_item);
        friend_listview.getRefreshableView().setAdapter(friendAdapter);

        // 顶部搜索布局
        rlSearchBox = (LinearLayout) findViewById(R.id.rl_search_box);
        rlSearchBox.setOnClickListener(this);
        // 好友列表
        rlFriendList = (RelativeLayout) findViewById(R.id.rl_friend_lv);
        // 我的关注
        findViewById(R.id.tv_my_fans).setOnClickListener(this);
        // 找人聊
        findViewById(R.id.tv_find_friend).setOnClickListener(this);
        // 还不是我好友，刷新列表
        findViewById(R.id.tv_refresh).setOnClickListener(this);
        // 没有好友时显示
        rlNoFriend = (RelativeLayout) findViewById(R.id.rl_friend_no_friend);
    }

    private void setListener() {
        title_left_img.setOnClickListener(this);
        friend_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(MyFriendsActivity.this, MyHomePageActivity.class);
                // The pull-to-refresh list puts a header row at position 0, hence the minus one.
                // The row is read from the list on screen: search results or friends.
                Friend friend = (currentStatus == SEARCH_STATUS ? searchList : list).get(position - 1);
                intent.putExtra("uid", friend.getUid());
                intent.putExtra("name", friend.getNickname());
                intent.putExtra("pic",friend.getHead_pic());
                startActivity(intent);
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        /** 标题左边 返回箭头点击事件 */
        case R.id.title_left_img:
            finish();
            break;
        /** 搜索 */
        case R.id.rl_search_box:
            startActivity(new Intent(this, SearchUserActivity.class));
            break;
        case R.id.search_btn:
            // searchFirstPage resets paging to page 1, and searchFriends may set currentStatus
            // back to FRIEND_STATUS on empty input or a cancel.
            currentStatus = SEARCH_STATUS;
            searchFirstPage(BUTTON_SEARCH, false);
            break;
        case R.id.tv_my_fans:
            startActivity(new Intent(this, MyFansActivity.class));
            break;
        case R.id.tv_refresh:
            getFirstPageFriends(false);
            break;
        case R.id.tv_find_friend:
            startActivity(new Intent(this, FindNearbyUsersActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * For BUTTON_SEARCH the button text decides the action: "搜索" starts a search and "取消" returns
     * to the friend list. For PULL_SEARCH the current text is searched again at the given page.
     */
    private void searchFriends(int type, int page, boolean isRefresh) {
        if (type == BUTTON_SEARCH) {
            if ("搜索".equals(searchBtn.getText())) {
                String searchContent = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(searchContent)) {
                    Toast.makeText(MyFriendsActivity.this, "搜索内容不能为空...",
                            Toast.LENGTH_SHORT).show();
                    etSearch.setText("");
                    // No search started, so the pulls stay with the friend list.
                    currentStatus = FRIEND_STATUS;
                } else {
                    // Friend requests are cancelled because their replies call updateList(list),
                    // which would swap the adapter away from the search results.
                    if (getFirstHandle != null && !getFirstHandle.isFinished())
                        getFirstHandle.cancel(true);
                    if (getNextHandle != null && !getNextHandle.isFinished())
                        getNextHandle.cancel(true);
                    searchHandle = SearchFriendsBiz.searchFriend(searchContent, page, isRefresh, handler);
                    searchBtn.setText("取消");
                    currentStatus = SEARCH_STATUS;
                }
            } else if ("取消".equals(searchBtn.getText())) {
                searchBtn.setText("搜索");
                currentStatus = FRIEND_STATUS;
                getFirstPageFriends(isRefresh);
            }
        } else {
            String searchContent = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(searchContent)) {
                Toast.makeText(MyFriendsActivity.this, "搜索内容不能为空...",
                        Toast.LENGTH_SHORT).show();
                etSearch.setText("");
                // The pull sent nothing: its header closes, and a pull-up's page is asked for again.
                friend_listview.onRefreshComplete();
                if (page > 1)
                    searchFriendPage--;
            } else {
                if (getFirstHandle != null && !getFirstHandle.isFinished())
                    getFirstHandle.cancel(true);
                if (getNextHandle != null && !getNextHandle.isFinished())
                    getNextHandle.cancel(true);
                // This is the same request as the button path, but the button text is left alone,
                // since only a button press toggles it.
                searchHandle = SearchFriendsBiz.searchFriend(searchContent, page, isRefresh, handler);
            }
        }
    }

    /**
     * Starting again at page 1 makes the next pull-up ask for page 2.
     */
    private void searchFirstPage(int type, boolean isRefresh) {
        currentStatus = SEARCH_STATUS;
        searchFriendPage = 1;
        searchFriends(type, 1, isRefresh);
    }

    @Override public void onResume() {
        // Built on each resume. The default head picture covers loading, empty-URI and failed
        // images, and RGB_565 keeps decoded bitmaps at two bytes per pixel.
        options =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_pic)
                        .showImageForEmptyUri(R.drawable.default_head_pic)
                        .showImageOnFail(R.drawable.default_head_pic).cacheInMemory(true)
                        .cacheOnDisc(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
        super.onResume();
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentStatus == FRIEND_STATUS)
            getFirstPageFriends(true);
        else {
            searchFirstPage(PULL_SEARCH, true);
        }
        LogUtil.i(TAG, "onPullDownToRefresh->currentStatus:" + currentStatus);
    }

    /**
     * Pre-increment: after page 1, the first pull-up sends page 2. The value is rolled back by
     * message 4 or by empty search text.
     */
    @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentStatus == FRIEND_STATUS)
            getNextPageFriends();
        else
            searchFriends(PULL_SEARCH, ++searchFriendPage, true);
    }

    /**
     * While a page-1 request is still running, a new call only shows a toast. Otherwise it cancels
     * next-page and search requests and asks for page 1. A pull passes isRefresh true, which skips
     * the progress dialog because the pull header already shows progress.
     */
    private void getFirstPageFriends(boolean isRefresh) {
        currentStatus = FRIEND_STATUS;
        if (getFirstHandle != null && !getFirstHandle.isFinished()) {
            Toast.makeText(this, "正在获取好友列表,请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            if (getNextHandle != null && !getNextHandle.isFinished())
                getNextHandle.cancel(true);
            if (searchHandle != null && !searchHandle.isFinished())
                searchHandle.cancel(true);
            RequestParams params = new RequestParams();
            params.put("sign", MD5Utils.getSign());
            params.put("uid", uid);
            params.put("page", "1");
            // The next-page request uses the same endpoint; only the page parameter differs.
            String url = UrlHelper.getAbsoluteUrl("yes/yesGetFriendList");
            LogUtil.i("FriendAndFans", "params:" + params);
            LogUtil.i("FriendAndFans", "url:" + url);

            getFirstHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

                @Override public void onStart() {
                    if (!isRefresh)
                        showProgress();
                }

                @Override public void onSuccess(int statusCode, String content) {
                    parseGetFirstPageJson(content, isRefresh);
                }

                // Any failure swaps the list panel for the empty-state panel.
                @Override public void onFailure(int statusCode, Throwable error, String content) {

                    Toast.makeText(MyFriendsActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();

                    rlFriendList.setVisibility(View.GONE);
                    rlNoFriend.setVisibility(View.VISIBLE);
                }

                // The progress dialog was started in onStart for a load that is no pull; the
                // header is closed after every load, as initViews opens it for the first one.
                @Override public void onFinish() {
                    if (!isRefresh)
                        hideProgress();
                    friend_listview.onRefreshComplete();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * On r_e 0, r_c is the friend array; otherwise r_c is a message shown as a toast.
     */
    private void parseGetFirstPageJson(String content, boolean isRefresh) {
        LogUtil.i(LOG_TAG, "parseGetFirstPageJson->content:" + content);
        try {
            JSONObject jObject = new JSONObject(content);
            int rCode = jObject.getInt("r_e");
            String rContent = jObject.getString("r_c");
            if (rCode == 0) {
                String allMessage = jObject.getString("r_c");
                list = JSON.parseArray(allMessage, Friend.class);
                // Page 1 is loaded, so the next-page counter starts at 2 and only moves after a
                // successful next-page reply; a failed pull-up retries the same page.
                pageCounter = new AtomicInteger(2);
                page = 2;

                // An empty array leaves the adapter and the panels unchanged; only the "没有好友" text
                // switches to the empty-state panel.
                if (list.size() > 0) {
                    rlFriendList.setVisibility(View.VISIBLE);
                    rlNoFriend.setVisibility(View.GONE);
                    if (isRefresh) {
                        friendAdapter.updateList(list);
                        friendAdapter.notifyDataSetChanged();
                        friend_listview.onRefreshComplete();
                    } else {
                        friendAdapter.updateList(list);
                        friendAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                Toast.makeText(MyFriendsActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT)
                        .show();
            }
            // Checked whatever r_e is, because this reply text stands for having no friends.
            if ("没有好友".equals(rContent)) {
                rlFriendList.setVisibility(View.GONE);
                rlNoFriend.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one next-page request runs at a time: a second pull-up while one is pending gets a
     * toast. Otherwise it cancels page-1 and search requests and sends the current page.
     */
    private void getNextPageFriends() {

        if (getNextHandle != null && !getNextHandle.isFinished()) {
            Toast.makeText(this, "正在获取好友列表,请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            if (getFirstHandle != null && !getFirstHandle.isFinished())
                getFirstHandle.cancel(true);
            if (searchHandle != null && !searchHandle.isFinished())
                searchHandle.cancel(true);
            RequestParams params = new RequestParams();
            params.put("sign", MD5Utils.getSign());
            params.put("uid", uid);
            params.put("page", String.valueOf(page));
            String url = UrlHelper.getAbsoluteUrl("yes/yesGetFriendList");
            LogUtil.i("FriendAndFans", "params:" + params);
            LogUtil.i("FriendAndFans", "url:" + url);

            getNextHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

                @Override public void onStart() {
                    super.onStart();
                }

                @Override public void onSuccess(int statusCode, String content) {
                    parseGetNextJson(content);
                }

                // page is not advanced on failure, so the next pull-up retries the same page. The
                // empty-state panel appears only if the adapter has no rows.
                @Override public void onFailure(int statusCode, Throwable error, String content) {

                    if (friendAdapter.getCount() <= 0) {
                        rlFriendList.setVisibility(View.GONE);
                        rlNoFriend.setVisibility(View.VISIBLE);
                    }

                    Toast.makeText(MyFriendsActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
                }

                // Closes the pull-up footer whether the request succeeded or failed.
                @Override public void onFinish() {
                    friend_listview.onRefreshComplete();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * On r_e 0, the page's friends are appended to list. A null parse result appends nothing but
     * still advances the page.
     */
    private void parseGetNextJson(String jsonStr) {
        LogUtil.i(LOG_TAG, "parseGetNextJson->jsonStr:" + jsonStr);
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int rCode = jObject.getInt("r_e");
            if (rCode != 0) {
                Toast.makeText(MyFriendsActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                String allMessage = jObject.getString("r_c");
                List<Friend> upRefreshList = JSON.parseArray(allMessage, Friend.class);
                if (upRefreshList != null) {
                    for (int i = 0; i < upRefreshList.size(); i++) {
                        list.add(upRefreshList.get(i));
                    }
                }
                rlFriendList.setVisibility(View.VISIBLE);
                rlNoFriend.setVisibility(View.GONE);
                // The page only advances after a successful reply: with pageCounter at 2 the first success
                // makes page 3.
                page = pageCounter.addAndGet(1);
                friendAdapter.updateList(list);
                friendAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
