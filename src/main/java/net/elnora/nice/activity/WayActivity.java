/*
 * Main page of the "way" section with two modes chosen by way_group. One mode is a pull-to-refresh
 * list of articles paged through HttpHelpers.getLossWeightKnowledge. The other is a three-tab
 * ViewPager of question fragments with a sliding indicator. Results arrive on a Handler created in
 * onStart as GET_FIRST, GET_NEXT or ON_FAILURE messages and are parsed into the shared adapter.
 * currentPage tracks paging, and the two RequestHandles stop a first-page and a next-page load
 * from running at once. Touch moves on the list show or hide the toolbar and broadcast WAY_SHOW or
 * WAY_GONE.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.LossWeightKnowledgeAdapter;
import net.elnora.nice.adapters.NiceViewPageAdapter;
import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.fragments.AllQuestionFragment;
import net.elnora.nice.fragments.ProposeQuestionFragment;
import net.elnora.nice.fragments.TakePartQuestionFragment;
import net.elnora.nice.utils.AnimUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.WayToolDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @description 这是“路”的主页面
 * 
 */
public class WayActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener {
	private PullToRefreshListView lv;
	private static final String LOG_TAG = "WayActivity";
	/** mToobar里的顶级按钮 */
	private ImageButton more, propose;
	/** 帖子mCurrentPage */
	private int currentPage = 1;

	// 路页面的上菜单
	private RadioGroup way_group;
	/**
	 * Tabs matching pager pages 0, 1 and 2; onPageSelected and doClick keep them in step with the
	 * pager.
	 */
	private RadioButton btn_1, btn_2, btn_3;
	/** 图层ImageView的布局 */
	private RelativeLayout thin_layout;
	/** 底层的图层 */
	private ImageView mMoveBg;
	/** 第一次进入路界面直接到帖子界面 */
	private boolean isChecked = true;
	/** 帖子fragment */
	private AllQuestionFragment allQuestion;
	/** 参与度fragment */
	private TakePartQuestionFragment takePartQuestion;
	/** 建议fragment */
	private ProposeQuestionFragment proposeQuestion;

	private List<Fragment> questionFragments;
	private NiceViewPageAdapter mViewPageAdapter;
	private ViewPager mViewPager;
	public static LinearLayout way_tool_bar;
	/**
	 * Y of the previous touch event, compared against by TouchListener.
	 */
	private float oldY = 0;
	/**
	 * One Intent reused for every toolbar broadcast; only its action changes.
	 */
	private Intent intent;

	/***
	 * 以下为变量定义及引用
	 */
	private LossWeightKnowledgeAdapter adapter;
	/**
	 * First visible list row, saved in onPause and passed to setSelection in initViews.
	 */
	private int lvFirstViewPosition;
	// view
	private Context mContext;
	/** 广播标识显示ToolBar */
	public static final String WAY_SHOW = "way_show";
	/** 广播标识隐藏ToolBar */
	public static final String WAY_GONE = "way_gone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_layout);
		mContext = this;
		intent = new Intent();
		initViews();
		initViewPage();
		// Must come after initViews and initViewPage, since it uses thin_layout, mMoveBg,
		// mViewPager and mViewPageAdapter that they set.
		changeToThinBodyState();
	}

	/** 为UI做配置的操作,handler */
	public static final int CLOSE_REFRESH = 0;
	public static final int GET_FIRST = 2;
	public static final int GET_NEXT = 3;
	public static final int ON_FAILURE = 11;
	/**
	 * Null until onStart and created only once there; both page requests are given this handler,
	 * so it must exist before getFirstPage runs.
	 */
	private Handler handler = null;

	RequestHandle getFirstHandle, getNextHandle;

	@Override
	@SuppressLint("HandlerLeak")
	public void onStart() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every message, success or failure, first ends the pull-to-refresh animation.
					lv.onRefreshComplete();
					switch (msg.what) {
					case GET_FIRST:
						parseJson((String) msg.obj, false);
						break;
					case GET_NEXT:
						parseJson((String) msg.obj, true);
						break;
					case ON_FAILURE:
						Toast.makeText(mContext, "网络不给力哦...",
								Toast.LENGTH_SHORT).show();
						// A failed next page undoes the increment made in getNextPage so the same
						// page is requested again; a failed page 1 leaves the count of the pages listed.
						if (msg.arg1 != 1) {
							currentPage--;
						}
						break;
					default:
						break;
					}
				}
			};
		}
		// Page 1 is fetched only when the list is empty, so a restart with articles already shown
		// does not reload.
		if (adapter == null || adapter.getCount() == 0)
			getFirstPage();
		super.onStart();
	}

	private void parseJson(String string, boolean append) {
		try {
			JSONObject jObject = new JSONObject(string);
			// 200000 is the success code; r_c holds the article array then, and otherwise a
			// message shown as a toast.
			if (jObject.getInt("r_e") == 200000) {
				JSONArray jArray = jObject.getJSONArray("r_c");
				List<LossWeightKnowledgeBean> list = new ArrayList<LossWeightKnowledgeBean>();
				LogUtil.i(LOG_TAG, "length:" + jArray.length());
				// Each element must carry all eight keys; one missing key throws, and since the
				// list is applied only after the loop, the whole page is dropped.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject o = jArray.getJSONObject(i);

					LossWeightKnowledgeBean l = new LossWeightKnowledgeBean();
					l.setCommentNum(o.getString("comment_num"));
					l.setDiggNum(o.getString("digg_num"));
					l.setNewsId(o.getString("news_id"));
					l.setSummary(o.getString("summary"));
					l.setTitle(o.getString("title"));
					l.setViewNum(o.getString("view_num"));
					l.setTime(o.getString("time"));
					l.setDiggStatus(o.getInt("digg_status"));
					list.add(l);
				}
				// A next page is added to the end. Page 1 replaces the list and resets paging:
				// after pages 1 to 3 currentPage is 3, a pull-down sets it to 1, and the next
				// pull-up asks for page 2.
				if (append)
					adapter.append(list);
				else {
					adapter.updatelist(list);
					currentPage = 1;
				}
			} else {
				Toast.makeText(mContext, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		more = (ImageButton) findViewById(R.id.way_more);
		propose = (ImageButton) findViewById(R.id.way_propose);
		way_tool_bar = (LinearLayout) findViewById(R.id.way_tool_bar);
		lv = (PullToRefreshListView) findViewById(R.id.lv_zoom_loss_weight_knowledge);
		// Starts empty and is reused by both first-page replacement and next-page appends.
		if (adapter == null)
			adapter = new LossWeightKnowledgeAdapter(this, null);
		View header_view = View.inflate(mContext, R.layout.way_header_layout,
				null);
		// The caption is no article: a tap on it reaches no onItemClick.
		lv.getRefreshableView().addHeaderView(header_view, null, false);
		lv.getRefreshableView().setAdapter(adapter);
		lv.getRefreshableView().setSelection(lvFirstViewPosition);
		// BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
		// onPullUpToRefresh.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
		lv.getRefreshableView().setOnTouchListener(new TouchListener());

		// 辅助布局
		thin_layout = (RelativeLayout) findViewById(R.id.thin_body_layout);
		mMoveBg = (ImageView) thin_layout.findViewById(R.id.img_main_move_bg_imgv);
		btn_1 = (RadioButton) thin_layout.findViewById(R.id.tv_all_question);
		btn_2 = (RadioButton) thin_layout.findViewById(R.id.tv_take_part);
		btn_3 = (RadioButton) thin_layout.findViewById(R.id.tv_propose);
		/** RadioGroup的监听 */
		way_group = (RadioGroup) findViewById(R.id.way_group);
		way_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// 选中某个button的回调函数
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.loss_weight_knowledge:
							lv.setVisibility(View.VISIBLE);
							more.setVisibility(View.VISIBLE);
							thin_layout.setVisibility(View.GONE);
							propose.setVisibility(View.GONE);
							// true marks list mode; doClick's way_stick case reads it to choose
							// what to scroll.
							isChecked = true;
							break;
						// 辅助body
						case R.id.thin_body_question:
							thin_layout.setVisibility(View.VISIBLE);
							propose.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
							more.setVisibility(View.GONE);
							// 判断是否登录
							if ("0".equals(NiceUserInfo.getInstance().getUId())) {
								Toast.makeText(mContext, "您当前的登录状态是游客...",
										Toast.LENGTH_SHORT).show();
							}
							isChecked = false;
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public void onPause() {
		lvFirstViewPosition = lv.getRefreshableView()
				.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 判断是否登录
		if ("0".equals(NiceUserInfo.getInstance().getUId())) {
			LoginDialog dilog = new LoginDialog(mContext);
			dilog.show();
		} else {
			// 减去两个header view的位置
			LossWeightKnowledgeBean bean = adapter.getItem(position - 2);
			Intent intent = new Intent(mContext,
					LossWeightKnowledgeDetailsActivity.class);
			// The extra key is the bean's serialVersionUID as text, so the details screen must
			// read it with the same key.
			intent.putExtra(String.valueOf(LossWeightKnowledgeBean
					.getSerialversionuid()), bean);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 向下拉获取最新消息
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFirstPage();
	}

	/**
	 * 获取首页数据
	 */
	private void getFirstPage() {
		// Cancelling a pending next page stops a late response from appending to the list being
		// replaced; a first-page request still running only gets a toast.
		if (getNextHandle != null && !getNextHandle.isFinished())
			getNextHandle.cancel(true);
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		getFirstHandle = HttpHelpers
				.getLossWeightKnowledge(1, handler, true);
	}

	/**
	 * 获取下一页的数据
	 */
	private void getNextPage() {
		// Mirrors getFirstPage: a running first-page load is cancelled, and a running next-page
		// load blocks this one.
		if (getFirstHandle != null && !getFirstHandle.isFinished())
			getFirstHandle.cancel(true);
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		// currentPage goes up before the request; from 1 this asks for page 2, and an ON_FAILURE
		// with arg1 other than 1 brings it back to 1.
		getNextHandle = HttpHelpers.getLossWeightKnowledge(
				++currentPage, handler, true);
	}

	/**
	 * 向上拉获取更多内容
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNextPage();
	}

	/***
	 * @param v
	 * '路'的toolBar
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		/** 置顶按钮 */
		case R.id.way_stick:
			// 对于路首页
			if (isChecked) {
				// In list mode this scrolls to the top; otherwise the checked tab's fragment
				// handles it, and the middle tab has no case.
				lv.setSelection(0);
			} else {
				if (btn_1.isChecked()) {
					// 对于帖子界面
					allQuestion.stickOnClick();
				} else if (btn_3.isChecked()) {
					// 对于建议界面
					proposeQuestion.stickOnClick();
				}
			}

			break;
		// 搜索按钮
		case R.id.way_search:
			startActivity(new Intent(this, SearchQuestionActivity.class));
			break;
		// thin_body的点击事件
		case R.id.tv_all_question:
			// Each tab moves the indicator to its index and shows the matching pager page.
			moveFontBg(0);
			mViewPager.setCurrentItem(0);
			break;

		case R.id.tv_take_part:
			moveFontBg(1);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_propose:
			moveFontBg(2);
			mViewPager.setCurrentItem(2);
			break;
		// 显示更多工具对话框
		case R.id.way_more:
			WayToolDialog wayToolDialog = new WayToolDialog(this);
			wayToolDialog.show();
			break;
		// 跳转到发起提问
		case R.id.way_propose:
			// 判断是否登录
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dilog = new LoginDialog(mContext);
				dilog.show();
			} else {
				startActivity(new Intent(this, MakeQuestionsActivity.class));
			}
			break;

		case R.id.way_question:
			// 跳转到发起提问
			// 判断是否登录
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dilog = new LoginDialog(mContext);
				dilog.show();
			} else {
				startActivity(new Intent(this, MakeQuestionsActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/** 按按钮数量设置底层图层的宽度 */
	private void setMoveBgWidth(int size) {
		LinearLayout ll = (LinearLayout) thin_layout
				.findViewById(R.id.ll_main_move_bg_imgv);
		ViewGroup.LayoutParams lp = mMoveBg.getLayoutParams();
		// Gives each tab an equal share of the bar, for example 720 px / 3 = 240 px. Before layout
		// getWidth() is 0, so the width is also 0 then.
		lp.width = ll.getWidth() / size;
	}

	/***
	 * @param mTag
	 *            将要移动到的位置
	 */
	private void moveFontBg(int mTag) {
		// The tag holds the indicator's current left offset in pixels and must already be an
		// Integer; with width 240 and mTag 2 it animates to 480 and stores 480.
		int startLeft = (Integer) mMoveBg.getTag();
		AnimUtil.moveFrontBg(mMoveBg, startLeft, mMoveBg.getWidth()
				* mTag, 0, 0);
		mMoveBg.setTag(mMoveBg.getWidth() * mTag);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs again once the window has focus and the bar has been measured, fixing the 0 width
		// set during onCreate.
		setMoveBgWidth(3);
		super.onWindowFocusChanged(hasFocus);
	}

	/** 初始化ViewPager */
	private void changeToThinBodyState() {
		allQuestion = new AllQuestionFragment();
		takePartQuestion = new TakePartQuestionFragment();
		proposeQuestion = new ProposeQuestionFragment();
		if (questionFragments == null) {
			questionFragments = new ArrayList<Fragment>();
			questionFragments.add(allQuestion);
			questionFragments.add(takePartQuestion);
			questionFragments.add(proposeQuestion);
		}
		this.mViewPager.removeAllViews();
		this.mViewPageAdapter.addFragment(questionFragments);
		setMoveBgWidth(3);
		// The tag must be set before moveFontBg reads it as an Integer on the next line.
		mMoveBg.setTag(0);
		moveFontBg(0);
		this.mViewPager.setCurrentItem(0);
	}

	/** 初始化ViewPage,viewPage,adapter */
	private void initViewPage() {
		this.mViewPager = (ViewPager) thin_layout
				.findViewById(R.id.way_viewpager);
		this.mViewPageAdapter = new NiceViewPageAdapter(this);
		this.mViewPager.setAdapter(mViewPageAdapter);
		// A limit of 5 exceeds the three pages, so no fragment is torn down when swiping.
		this.mViewPager.setOffscreenPageLimit(5);
		this.mViewPager.setOnPageChangeListener(this);
	}

	/***
	 * @category ViewPager监听，用以监听状态的改变
	 */
	/** 滑动状态改变 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 正在滑动的位置 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/** 选择停留一处图层的切换 */
	@Override
	public void onPageSelected(int position) {
		// 调度按钮之间的联动
		moveFontBg(position);
		// Keeps the radio tab matching a page reached by swiping.
		switch (position) {
		case 0:
			btn_1.setChecked(true);
			break;
		case 1:
			btn_2.setChecked(true);
			break;
		case 2:
			btn_3.setChecked(true);
			break;
		default:
			break;
		}
	}

	/***
	 * @category 对于OnTouch的复写，用来实现ToolBar的滑动隐藏效果
	 */
	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			float newY = 0;
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldY = motionEvent.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				newY = motionEvent.getY();
				// Compared per event, not cumulatively, because oldY updates on every move. 300 to
				// 315 (+15) shows the toolbar, 300 to 288 (-12) hides it, and shifts within 10 px
				// change nothing. INVISIBLE keeps the bar's space.
				if (newY - oldY > 10) {
					way_tool_bar.setVisibility(View.VISIBLE);
					intent.setAction(WayActivity.WAY_SHOW);
					mContext.sendBroadcast(intent);
				} else if (newY - oldY < -10) {
					way_tool_bar.setVisibility(View.INVISIBLE);
					intent.setAction(WayActivity.WAY_GONE);
					mContext.sendBroadcast(intent);
				}
				oldY = newY;
				break;
			}
			// Returning false leaves scrolling and item clicks to the list itself.
			return false;
		}
	}
}
