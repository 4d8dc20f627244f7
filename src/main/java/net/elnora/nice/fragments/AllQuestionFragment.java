/*
 * Shows the question list in a pull-to-refresh list. Page 1 loads on every resume and again on
 * pull-down, and pull-up appends the next page. Each load sends a signed request, parses the r_c
 * array into QuestionBean objects, and then either replaces or extends the adapter's list; the
 * shared currentPage tracks the last page merged. Two RequestHandle fields keep a refresh and a
 * next-page load from overlapping, because starting one cancels the other. While the adapter is
 * empty the list is swapped for a loading or failure view, and vertical drags show or hide the
 * host's tool bar and broadcast the change.
 */
package net.elnora.nice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.AllQuestionDetailsActivity;
import net.elnora.nice.activity.WayActivity;
import net.elnora.nice.adapters.ThinBodyQuestionAnswerAdapter;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllQuestionFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String LOG_TAG = "AllQuestionFragment";
    private PullToRefreshListView lv;
    /**
     * First visible row, saved in onPause and restored in initViews when the view is rebuilt.
     */
    private int lvFirstViewPosition;
    private ThinBodyQuestionAnswerAdapter adapter;
    private View mRootView;
    /**
     * Last page merged into the adapter; it goes back to 1 after a non-empty refresh.
     */
    private int currentPage = 1;
    private View loadingView;
    private View loadFailedView;
    public static final String QUESTION_GONE = "question_gone";
    public static final String QUESTION_SHOW = "question_show";
    /**
     * Y of the last touch event, used as the baseline for the next move step.
     */
    private float oldY = 0;
    private Intent intent;
    /**
     * The running next-page load and the running page-1 refresh; each is null until first used.
     */
    private RequestHandle getNextHandler;
    private RequestHandle getFirstHandler;
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.zoom_thin_body_question_answer_fragment, null);
        loadingView = mRootView.findViewById(R.id.include_loading);
        loadFailedView = mRootView.findViewById(R.id.include_loading_failed);
        mRootView.findViewById(R.id.bn_refresh).setOnClickListener(this);
        intent = new Intent();
        initViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        // Reloads page 1 each time the fragment resumes, replacing the list; isRefresh is false
        // because no pull gesture needs completing.
        getQuestion(1, false, false);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext,
                AllQuestionDetailsActivity.class);
        // The clicked position is shifted down by one before indexing the adapter, and the chosen
        // QuestionBean travels as an extra keyed by LOG_TAG.
        intent.putExtra(LOG_TAG, adapter.getItem(position - 1));
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down while a refresh is still running is ignored; otherwise any running next-page
        // load is cancelled before page 1 is requested.
        if (getFirstHandler == null || getFirstHandler.isFinished()) {
            if (getNextHandler != null && !getNextHandler.isFinished())
                getNextHandler.cancel(true);
            getFirstHandler = getQuestion(1, false, true);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only one next-page load runs at a time, so a second pull-up just shows a wait toast,
        // while a running refresh is cancelled instead.
        if (getNextHandler != null && !getNextHandler.isFinished()) {
            Toast.makeText(mContext, "正在获取，请稍候...", Toast.LENGTH_SHORT)
                    .show();
        } else {

            if (getFirstHandler != null && !getFirstHandler.isFinished()) {
                getFirstHandler.cancel(true);
            }
            // currentPage is incremented before the request; a failed load takes it back, so the
            // next pull-up asks for the same page again.
            getNextHandler = getQuestion(++currentPage, true, true);
        }

    }

    private void initViews() {
        this.lv = (PullToRefreshListView) mRootView
                .findViewById(R.id.lv_thin_body_q_a);
        // The adapter outlives view recreation, so an existing list is reattached rather than
        // emptied.
        if (adapter == null) {
            adapter = new ThinBodyQuestionAnswerAdapter(mContext, null);
        }
        lv.getRefreshableView().setAdapter(adapter);
        lv.getRefreshableView().setSelection(lvFirstViewPosition);
        // BOTH turns on pull-down refresh and pull-up paging on the same list.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        lv.getRefreshableView().setOnItemClickListener(this);
        lv.getRefreshableView().setOnTouchListener(new TouchListener());
    }

    public void stickOnClick() {
        // Scrolls the list back to its first row.
        this.lv.setSelection(0);
    }

    @Override
    public void onPause() {
        this.lvFirstViewPosition = lv.getRefreshableView()
                .getFirstVisiblePosition();
        super.onPause();
    }

    /**
     * limit carries the page number, not a row count, so page 3 sends limit "3"; type is fixed at
     * 0. isAppend chooses appending over replacing, and isRefresh tells onFinish to end the pull
     * gesture's refresh state.
     */
    private RequestHandle getQuestion(int limit, final boolean isAppend,
                              final boolean isRefresh) {
        // 自己的信息：uid sign
        // 请求参数：type limit

        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(0));
        params.put("uid", NiceUserInfo.getInstance().getUId());
        params.put("sign", MD5Utils.getSign());
        params.put("limit", String.valueOf(limit));

        String url = UrlHelper.getAbsoluteUrl("NewsApp/getQuestionList");
        LogUtil.i(LOG_TAG, "params:" + params);
        LogUtil.i(LOG_TAG, "url:" + url);

        return AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The loading view replaces the list only when nothing is shown yet; later loads
                // keep the current rows on screen.
                if (adapter == null || adapter.getCount() == 0) {
                    lv.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadFailedView.setVisibility(View.GONE);
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtil.i(LOG_TAG, "content:" + content);
                parseListJsonStr(content, isAppend);
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                Toast.makeText(mContext,"网络不给力哦...", Toast.LENGTH_LONG)
                        .show();
                if (isAppend)
                    currentPage--;
            }

            @Override
            public void onFinish() {
                if (isRefresh) {
                    lv.onRefreshComplete();
                }
                // Decided by the adapter's row count after the response: a failed first load
                // leaves 0 rows and shows the retry view, while a failed append keeps the list
                // visible.
                if (adapter == null || adapter.getCount() == 0) {
                    lv.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.GONE);
                }
                super.onFinish();
            }
        });

    }

    private void parseListJsonStr(String jsonStr, boolean isAppend) {

        try {
            // A body that isn't JSON, or an item missing any field read below, throws
            // JSONException. The whole page is then dropped and currentPage is left as the caller
            // set it.
            JSONObject jObject = new JSONObject(jsonStr);
            int returnCode = jObject.getInt("r_e");

            // 如果成功，返回问题列表的Json
            if (returnCode == 200000) {
                JSONArray jArray = jObject.getJSONArray("r_c");

                LogUtil.i(LOG_TAG, "jArray.length:" + jArray.length());

                List<QuestionBean> beans = new ArrayList<QuestionBean>();
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);

                    // 将JsonObject数据解析到QuestionBean类中
                    QuestionBean bean = new QuestionBean();
                    bean.setAskTime(jObject.getString("ask_time"));
                    bean.setHeadPicUrl(jObject.getString("head_pic"));
                    bean.setQuestion(jObject.getString("question"));
                    bean.setQuestion_id(jObject.getString("question_id"));
                    bean.setUserId(jObject.getString("user_id"));
                    bean.setUserName(jObject.getString("user_name"));
                    bean.setStatus(jObject.getString("status"));
                    bean.setComm_num(jObject.getInt("comment_num"));
                    beans.add(bean);
                }
                // An empty page changes nothing; a non-empty refresh replaces the list and resets
                // currentPage to 1.
                if (beans != null && !beans.isEmpty()) {
                    if (isAppend) {
                        adapter.appendBeans(beans);
                    } else {
                        adapter.updateList(beans);
                        currentPage = 1;
                    }
                }
            } else {
                // Any other code shows r_c as the toast text and, for an append, moves currentPage
                // back one, so a pull-up from page 3 that asked for 4 returns to 3.
                Toast.makeText(mContext, jObject.getString("r_c"),Toast.LENGTH_SHORT).show();
                if (isAppend)
                    currentPage--;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_refresh:
                // The retry button reloads page 1 without refresh handling, since no pull gesture
                // is active.
                getQuestion(1, false, false);
                break;
            default:
                break;
        }
    }

    // 根据滑动方向显示或隐藏工具栏
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    oldY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newY = event.getY();
                    // A move of more than 10 pixels down since the last event shows the bar and
                    // broadcasts QUESTION_SHOW, and more than 10 up hides it with QUESTION_GONE.
                    // For example, oldY 200 and newY 185 give -15, which hides the bar.
                    if (newY - oldY > 10) {
                        WayActivity.way_tool_bar.setVisibility(View.VISIBLE);
                        intent.setAction(QUESTION_SHOW);
                        mContext.sendBroadcast(intent);
                    } else if (newY - oldY < -10) {
                        WayActivity.way_tool_bar.setVisibility(View.INVISIBLE);
                        intent.setAction(QUESTION_GONE);
                        mContext.sendBroadcast(intent);
                    }
                    // The baseline moves on every move event, so the 10-pixel threshold applies to
                    // each step rather than to the whole drag.
                    oldY = newY;
                    break;
            }
            // Returning false leaves the event to the list, so scrolling and item clicks still
            // work.
            return false;
        }

    }
}
