/*
 * Shows one weight-loss knowledge article and lets a logged-in user like, comment on or share it.
 * onCreate reads a serialized bean from the launching intent, fills the header text views from it
 * and loads the article body into a WebView from a URL built from the news id and a signature. It
 * also asks HttpHelpers for the article details. Replies come back to a Handler, which passes like
 * replies and detail replies to separate parsers that update the shared bean and the views. The
 * comment screen is started for result 10010, and the count it returns refreshes the comment
 * label.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.elnora.nice.R;
import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.PartnersDynamicCommentBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.share.ShareHelper;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.widget.LoginDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 减肥知识具体内容界面
 *
 */
public class LossWeightKnowledgeDetailsActivity extends BaseActivity {
	private static final String LOG_TAG = "LossWeightKnowledgeDetailsActivity";
	/**
	 * Filled from bean by setViewData; parseDiggJson later reads tvPraiseNum back as a number
	 * after trimming its two-space prefix.
	 */
	private TextView tvTime,tvTitle,tvReadNum,tvPraiseNum,tvCommentNum,tvShare;
	
	private WebView webView;
	private Handler handler;
	/**
	 * handleMessage compares msg.arg2 with this value; any other arg2 on a what-0 message is
	 * parsed as an article-details reply.
	 */
	public final static int DIGG_SUCCESS = 1111;
	/**
	 * Shared article state: read from the intent, overwritten key by key in parseGetNewsJson, then
	 * handed to the comment screen and to sharing.
	 */
	LossWeightKnowledgeBean bean;
	protected void onResume() {
		super.onResume();
	};
	/**
	 * 评论列表
	 */
	private ArrayList<PartnersDynamicCommentBean> commentBeans;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_loss_weight_knowledge_details_activity_layout);
		// The extras key is the bean class's serialVersionUID as a string, so the sender must use
		// the same key; the log line below dereferences bean, so a missing extra fails here.
		bean = (LossWeightKnowledgeBean) getIntent().getExtras().get(String.valueOf(LossWeightKnowledgeBean.getSerialversionuid()));
		LogUtil.i(LOG_TAG, "bean:"+bean.toString());
		// initViews must run first because setViewData and initWebView use the view fields it
		// assigns.
		initViews();
		setViewData();
		initWebView();
		// Created on the UI thread, so handleMessage may touch views; it must exist before the
		// request below receives it.
		handler = new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpHelpers.ON_FAILURE:
					Toast.makeText(LossWeightKnowledgeDetailsActivity.this, "网络不给力...", Toast.LENGTH_SHORT).show();
					break;
				// A what of 0 is the success path; the payload in obj is the raw JSON string.
				case 0:
					if(DIGG_SUCCESS==msg.arg2){
						parseDiggJson((String)msg.obj);
					}else{
						parseGetNewsJson((String)msg.obj);
					}					
					break;

				default:
					break;
				}
			}
		};
		HttpHelpers.getLossWeightKnowledgeDetails(bean.getNewsId(), handler);
	}
	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Below 100 the progress indicator is shown, and it is hidden at exactly 100.
				if (newProgress < 100) {
					showProgress();
				} else if (newProgress == 100) {
					hideProgress();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(LOG_TAG, "shouldOverrideUrlLoading url:"+url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);			
			}
		});
		// The host comes from the nice.host system property, with a built-in default; {id} and
		// {sign} are literal placeholders replaced next.
		String url = System.getProperty("nice.host", "http://api.slimapp.example/") + "yes/news?news_id={id}&sign={sign}";
		// getSign takes no argument, so the signature does not depend on the news id.
		url = url.replace("{id}", bean.getNewsId()).replace("{sign}", MD5Utils.getSign());
		LogUtil.i(LOG_TAG, "url:"+url);
		webView.loadUrl(url);
	}
	/**
	 * 解析点赞的结果
	 * @param result
	 */
	private void parseDiggJson(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			String rContent = jObject.getString("r_c");
			// Success is judged from the message text containing "成功". The count is bumped
			// locally: a label of "  12" trims to "12" and becomes "  13".
			if(rContent.contains("成功")){
				String countStr = tvPraiseNum.getText().toString().trim();
				int count = Integer.parseInt(countStr);
				count += 1;
				tvPraiseNum.setText("  "+count);
			}
			// Runs whether or not the text reported success, so a later tap shows "你已经赞过了" without
			// sending a request; a non-numeric label throws first and skips this.
			bean.setDiggStatus(1);
			Toast.makeText(LossWeightKnowledgeDetailsActivity.this, rContent, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析查看新闻资讯的结果
	 * @param result
	 */
	public void  parseGetNewsJson(String result){
		LogUtil.i(LOG_TAG, "parseGetNewsJson:"+result);
		try {
			JSONObject jObject = new JSONObject(result);
			// An r_e of 200000 means success and r_c is an object; any other code carries a
			// message string in r_c, which is shown as a toast.
			int rCode = jObject .getInt("r_e") ;
			if(rCode!=200000){
				Toast.makeText(LossWeightKnowledgeDetailsActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			}else{
				//解析Json数据，然后更新UI
				JSONObject rContent = jObject.getJSONObject("r_c");
				if(rContent!=null){
					LogUtil.i(LOG_TAG, "rContent:"+rContent);
					// Each key must be present; a missing one throws JSONException before
					// setViewData runs, leaving bean partly updated.
					bean.setCommentNum(rContent.getString("comment_num"));
					bean.setDiggNum(rContent.getString("digg_num"));
					bean.setNewsId(rContent.getString("news_id"));
					bean.setTitle(rContent.getString("title"));
					bean.setViewNum(rContent.getString("view_num"));
					bean.setTime(rContent.getString("time"));
					bean.setDiggStatus(rContent.getInt("digg_status"));
					//更新UI
					setViewData();
					//获取评论列表数据
					if(rContent.has("comment")){
						// The whole response string is passed on and parsed again there.
						parseCommentList(result);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取评论列表数据
	 * @param result
	 */
	private void parseCommentList(String result) {
		LogUtil.i(LOG_TAG, "parseCommentList");
		try {
			JSONObject jObj = new JSONObject(result);
			JSONArray jArray = jObj.getJSONObject("r_c").getJSONArray("comment");
			// An empty array returns early, so the field keeps its previous list, or null if none
			// was ever set.
			if(jArray==null || jArray.length()==0){
				return;
			}
			LogUtil.i(LOG_TAG, "length:"+jArray.length());
			ArrayList<PartnersDynamicCommentBean> commentBeans = new ArrayList<PartnersDynamicCommentBean>();
			for (int i = 0; i < jArray.length(); i++) {
				//获取每一个JsonObject对象
			JSONObject jObject = jArray.getJSONObject(i);
			// This local shadows the bean field inside the loop.
			PartnersDynamicCommentBean bean = new PartnersDynamicCommentBean();
			bean.setComment_id(jObject.getString("comment_id"));
			bean.setContent(jObject.getString("content"));
			bean.setHeadPicUrl(jObject.getString("head_pic"));
			bean.setNickname(jObject.getString("nickname"));
			bean.setTime(jObject.getString("time"));
			bean.setUser_id(jObject.getString("user_id"));
			commentBeans.add(bean);
			}
			// The field is replaced only after every item parses; one bad item throws and leaves
			// the old list in place.
			if(commentBeans!=null){
				this.commentBeans  = commentBeans;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 初始化View
	 */
	private void initViews() {
		tvTime = (TextView) findViewById(R.id.tv_time_loss_weight_knowledge_details);
		tvTitle = (TextView) findViewById(R.id.tv_title_loss_weight_knowledge_details);
		tvReadNum = (TextView) findViewById(R.id.tv_read_count_loss_weight_knowledge_details);
		tvPraiseNum = (TextView) findViewById(R.id.tv_praise_count_loss_weight_knowledge_details);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_count_loss_weight_knowledge_details);
		tvShare = (TextView) findViewById(R.id.tv_share_count_loss_weight_knowledge_details);
		webView = (WebView) findViewById(R.id.web_loss_weight_knowledge_details);
	}
	/**
	 * 设置View的数据
	 */
	private void setViewData() {
		// The title may hold HTML markup, which is rendered as styled text.
		CharSequence html = Html.fromHtml(bean.getTitle());
		tvTitle.setText(html);
		tvTime.setText("日期:"+bean.getTime());
		tvReadNum.setText("  "+bean.getViewNum());
		tvPraiseNum.setText("  "+bean.getDiggNum());
		tvCommentNum.setText("  "+bean.getCommentNum());
		tvShare.setText("");
	}
	/**
	 * 控件点击回调方法
	 * @param v
	 */
	public void doClick(View v){
		int viewId = v.getId();
		switch (viewId) {
		case R.id.tv_back_loss_weight_knowledge_details:
			finish();
			break;
		case R.id.tv_praise_count_loss_weight_knowledge_details:
			// A uid of "0" counts as not logged in, so the login dialog is shown instead of the
			// action.
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				if (bean.getDiggStatus()==1) {
					Toast.makeText(this, "你已经赞过了", Toast.LENGTH_SHORT).show();
				} else {
					String newsId = bean.getNewsId();
					int position = 0;
					int type = 1;
					// The reply arrives through handler, and arg2 decides which parser handles it.
					HttpHelpers.makeDigg(newsId,position,type,handler);
				}
			}
			break;
		case R.id.tv_comment_count_loss_weight_knowledge_details:
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				Intent commentIntent = new Intent(this,LossWeightKnowledgeCommentActivity.class);
				//资讯对象
				commentIntent.putExtra(LossWeightKnowledgeBean.class.getSimpleName(), bean);
				// commentBeans may be null here, either before any list was parsed or after
				// onActivityResult cleared it.
				commentIntent.putExtra(PartnersDynamicCommentBean.class.getSimpleName(), commentBeans);
				startActivityForResult(commentIntent, 10010);
			}
			break;
		case R.id.tv_share_count_loss_weight_knowledge_details: {
			if ("0".equals(NiceUserInfo.getInstance().getUId())) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				new ShareHelper(this).share(bean);
			}
			break;
		}
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==10010){
			//从评论界面返回，刷新评论数量
			int commentCount = data.getIntExtra(LossWeightKnowledgeDetailsActivity.class.getSimpleName(), -1);
			if (commentCount > Integer.parseInt(bean.getCommentNum().trim())) {
				tvCommentNum.setText("  " + commentCount);
				// 评论列表已变，下次由评论界面重新获取
				commentBeans = null;
			}
		}
		// The superclass is called for every request code, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
