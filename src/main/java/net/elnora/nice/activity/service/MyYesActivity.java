/*
 * Shows the user's service page: each time the activity resumes, it asks the server for the
 * service status and swaps the matching panel into rlContent. The loading and load-failed views
 * are switched on and off around that request. Status 1 triggers a second request for the order
 * list, and the newest unpaid order fills the no-pay panel and supplies the order number that the
 * pay button sends. The payment reply gives a URL that is opened in PayViewActivity. Layout
 * buttons reach doClick, and every setter reads and writes currentStatus to decide whether its
 * panel must be re-added.
 */
package net.elnora.nice.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.activity.SelectCurriculum_001;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.OrderInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of several pre-inflated panels in rlContent, chosen by the service status the server
 * reports. currentStatus records which panel is showing, so a repeated status does not rebuild its text.
 */
public class MyYesActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String LOG_TAG="MyYesActivity";
	private final static String NO_BUY_INFO="亲爱的{username}:\n你还没有订购减肥服务，所以暂时无法使用本页面哦！选择调理网YES减肥服务，请专业减肥顾问帮你减肥，让顾问陪你瘦下来吧。";
	private final static String NO_PAY_INFO="亲爱的{username}:\n你已经订购了{service_type}，现在只要完成支付就可以立刻享受减肥服务顾问的专业指导了哦!";
	/**
	 * Works as a template: setWaitCourse copies it and swaps its fixed date phrase for the time
	 * the server sends, and the field itself is not changed here.
	 */
	private static String WAIT_COURSE_TEXT="你完成了减重评测，现在顾问正在为你制定YES减肥方案哦！\n你将于6月21日17:30左右(北京时间)获得你的YES减肥方案和评测报告，到时候只要再进入本页面就可以看到了，请耐心等待。\n在此之前您可以先看看减肥食物库，提前做些准备哦。\n相信你一定能在顾问的专业指导下顺利减肥，加油！";
	
	/**
	 * Holds at most one panel at a time, because every panel setter calls removeAllViews before it
	 * adds its own view.
	 */
	private RelativeLayout rlContent;
	/**
	 * This view and loadFailedView come from the activity layout. They are shown or hidden by
	 * visibility and are never added to rlContent.
	 */
	private View loadView;
	private View loadFailedView;
	private View noPayView;
	private TextView tvNoPayInfo;//可以响应点击
	private View noBuyView;
	private TextView tvNoBuyInfo;//可以响应点击
	private View isPayView;
	private View waitingForTheCourseView;
	private TextView tvWaiting;//可以响应点击
	private View getCourseView;
	private View executeCourseView;
	private View courseTimeOutView;
	
	/**
	 * The newest unpaid order found by getUserOrders; the pay button reads its number.
	 */
	private OrderInfo info;
	
	/**
	 * Starts at -1, which matches no constant, so the first setter to run always draws its panel.
	 */
	private int currentStatus=-1;//目前状态:1:未支付未提交评测 2:已支付未提交评测3:已提交评测未生成方案 4:有方案.等待执行方案5:方案执行状态 6:方案过期7.未订购服务
	private final int NO_BUY=7;
	private final int NO_PAY=1;
	private final int PAY_NO_COURSE=2;
	private final int WAIT_COURSE=3;
	private final int GET_COURSE=4;
	private final int EXECUTE_COURSE=5;
	private final int COURSE_TIME_OUT=6;
	/**
	 * These two values lie outside the server's status codes 1 to 7, so a loading state never
	 * matches a panel status.
	 */
	private final int LOAD_VIEW=9;
	private final int LOAD_FAILED_VIEW=10;
	int current=0;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_yes_activity_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		// Fetching on every resume means the panel is reloaded after the user comes back from the
		// payment or service-selection screens.
		getServiceStatus();
		super.onResume();
	}

	private void initViews()
	{
		rlContent=(RelativeLayout)findViewById(R.id.my_yes_content);
		// Each panel is inflated once with no parent, so it stays detached until it is added to
		// rlContent and is reused on every switch. The TextViews found inside it keep pointing at
		// those same instances.
		noPayView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_no_pay_layout, null);
		tvNoPayInfo=(TextView)noPayView.findViewById(R.id.tv_no_pay_info);
		noBuyView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_no_buy_layout, null);
		tvNoBuyInfo=(TextView)noBuyView.findViewById(R.id.tv_no_buy_info);
		isPayView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_is_pay_layout, null);
		waitingForTheCourseView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_waiting_for_course_layout, null);
		tvWaiting=(TextView)waitingForTheCourseView.findViewById(R.id.tv_waiting_for_course_text);
		getCourseView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_get_course_layout, null);
		executeCourseView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_execute_course_layout, null);
		courseTimeOutView=LayoutInflater.from(this).inflate(R.layout.my_yes_activity_course_time_out_layout, null);
		loadView=findViewById(R.id.include_loading);
		loadFailedView=findViewById(R.id.include_loading_failed);
	}
	
	/**
	 * The status comes from r_c, and time, taken from r_time, is used only for status 3. Status 1
	 * draws nothing yet; its panel appears when getUserOrders returns. The loading views are
	 * hidden for every status, so an unknown status leaves rlContent empty, since setLoadView
	 * already cleared it.
	 */
	private void setViewsData(int status,String time)
	{		
        switch(status)  
        {  
        case 1:  //有订单并且未支付   1:未支付未提交评测  
            getUserOrders(NiceUserInfo.getInstance().getUId());  
            break;  
        case 2:  //有订单 订单已支付 并且未创建调理   2:已支付未提交评测  
            setPayView();  
            break;  
        case 3:  //有调理 调理未到生效时间 3:已提交评测未生成方案  
            setWaitCourse(time);  
            break;  
        case 4:  //有调理 调理已到生效时间  4:有方案.等待执行方案  
            setGetCourseView();  
            break;  
        case 5:  //有调理 调理在进行中   5:方案执行状态  
            setExecuteCourseView();  
            break;  
        case 6:  //有调理 调理已经结束   6:方案过期  
            setCourseTimeOutView();  
            break;  
        case 7:  //7.未订购服务
        	setNoBuyView();
        	break;
        default:  
            break;  
        }  
        //隐藏加载页  
        loadView.setVisibility(View.GONE);  
        loadFailedView.setVisibility(View.GONE);          
	}
	
	private void setNoBuyView()
	{
		// The guard is only about redrawing, and currentStatus is set either way. Because the text is
		// built only on entry, a name change while this status holds is not shown.
		if(currentStatus!=NO_BUY)
		{
			rlContent.removeAllViews();
			rlContent.addView(noBuyView);
			String info=NO_BUY_INFO.replace("{username}", NiceUserInfo.getInstance().getName());
			SpannableString ss = new SpannableString(info);
			// Colors the text red from the first 请 to the end of the string, so the tail of the
			// message stands out whatever length the user name has.
			ss.setSpan(new ForegroundColorSpan(Color.RED),  
					info.indexOf("请"), info.length(),   
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tvNoBuyInfo.setText(ss);
			tvNoBuyInfo.setMovementMethod(LinkMovementMethod.getInstance());
		}
		currentStatus=NO_BUY;
	}
	
	
	private void setNoPayView(OrderInfo _info)
	{
		if(currentStatus!=NO_PAY)
		{
			rlContent.removeAllViews();
			rlContent.addView(noPayView);
			String info=NO_PAY_INFO.replace("{username}", NiceUserInfo.getInstance().getName());
			info=info.replace("{service_type}", _info.getName());
			SpannableString ss = new SpannableString(info);
			// The start is one past the first 了, and the length equals the service name, because
			// {service_type} follows 了 directly in the template. For example, with 了 at index 12
			// and a six-character name, the span is [13, 19), which covers exactly the inserted
			// name.
			ss.setSpan(new ForegroundColorSpan(0xFF03969E),  
			        info.indexOf("了")+1, info.indexOf("了")+_info.getName().length()+1,   
			        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tvNoPayInfo.setText(ss);
			tvNoPayInfo.setMovementMethod(LinkMovementMethod.getInstance());
		}
		currentStatus=NO_PAY;
	}
	
	private void setPayView()
	{
		// The paid panel has no text to fill, so the only work is attaching it.
		if(currentStatus!=PAY_NO_COURSE)
		{
			rlContent.removeAllViews();
			rlContent.addView(isPayView);
		}
		currentStatus=PAY_NO_COURSE;
	}
	
	private void setGetCourseView()
	{
		if(currentStatus!=GET_COURSE)
		{
			rlContent.removeAllViews();
			rlContent.addView(getCourseView);
		}
		currentStatus=GET_COURSE;
	}
	
	private void setExecuteCourseView()
	{
		if(currentStatus!=EXECUTE_COURSE)
		{
			rlContent.removeAllViews();
			rlContent.addView(executeCourseView);
		}
		currentStatus=EXECUTE_COURSE;
	}
	
	private void setCourseTimeOutView()
	{
		if(currentStatus!=COURSE_TIME_OUT)
		{
			rlContent.removeAllViews();
			rlContent.addView(courseTimeOutView);
		}
		currentStatus=COURSE_TIME_OUT;
	}
	
	private void setWaitCourse(String time)
	{
		if(currentStatus!=WAIT_COURSE)
		{
			rlContent.removeAllViews();
			rlContent.addView(waitingForTheCourseView);
			// 模板保持不变，每次都用服务器返回的时间重新生成文本
			String waitText=WAIT_COURSE_TEXT.replace("6月21日", time);
			SpannableString ss = new SpannableString(waitText);
			// Starts just after the first 于 and covers the server time plus the fixed 13-character
			// clock text that follows it. For example, a six-character time gives a red span of 19
			// characters.
			ss.setSpan(new ForegroundColorSpan(Color.RED),  
					waitText.indexOf("于")+1, waitText.indexOf("于")+(time+"17:30左右(北京时间)").length()+1,   
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			// The offsets +4 to +7 pick the three characters right after the four-character 看看减肥.
			// The same range is colored and also made clickable, and a tap goes to this activity's
			// onClick(View).
			ss.setSpan(new ForegroundColorSpan(Color.RED),  
					waitText.indexOf("看看减肥")+4, waitText.indexOf("看看减肥")+7,   
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			ss.setSpan(new Clickable(this),// 设置clickableSpan Range
					 waitText.indexOf("看看减肥")+4, waitText.indexOf("看看减肥")+7,
					 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvWaiting.setText(ss);
					tvWaiting.setMovementMethod(LinkMovementMethod.getInstance());
		}
		currentStatus=WAIT_COURSE;
	}
	
	/**
	 * Setting LOAD_VIEW here means that after any fetch, the next panel setter sees a different
	 * status and re-adds its panel even if the server status has not changed.
	 */
	private void setLoadView()
	{
		if(currentStatus!=LOAD_VIEW)
		{
			rlContent.removeAllViews();
			loadView.setVisibility(View.VISIBLE);
			loadFailedView.setVisibility(View.GONE);
		}
		currentStatus=LOAD_VIEW;
	}

	private void setLoadFailedView()
	{
		if(currentStatus!=LOAD_FAILED_VIEW)
		{
			rlContent.removeAllViews();
			loadView.setVisibility(View.GONE);
			loadFailedView.setVisibility(View.VISIBLE);
		}
		currentStatus=LOAD_FAILED_VIEW;
	}
	
	
	/**
	 * Is public and takes a single View, which is the signature that layout android:onClick
	 * attributes require.
	 */
	public void doClick(View view)
	{
		switch(view.getId())
		{
		    case R.id.tv_back://返回
			    finish();
			    break;
		    case R.id.bn_refresh:
		    	getServiceStatus();
		    	break;
		    case R.id.rl_change_service:
		    	// Three different buttons lead to SelectServiceActivity.
		    	startActivity(new Intent(this,SelectServiceActivity.class));
		    	break;
		    case R.id.btn_execute_course://执行方案
		    	startActivity(new Intent(this,ShowThePlanActivity.class));
		    	break;	
		    case R.id.btn_scheme:
		    	// ShowThePlanActivity gets different extras per button: type 1 here, an empty
		    	// "ttt" for btn_get_course, and none for btn_execute_course.
		    	showPlan(1);
		    	break;
		    case R.id.btn_report:
		    	// The report and basis buttons only show a toast.
		    	Toast.makeText(this, "暂未开启，请到PC端操作", Toast.LENGTH_SHORT).show();
		    	break;
		    case R.id.btn_basis:
		    	Toast.makeText(this, "暂未开启，请到PC端操作", Toast.LENGTH_SHORT).show();
		    	break;
		    case R.id.btn_get_course://查看调理计划。
		    	Intent i=new Intent(this,ShowThePlanActivity.class);
		    	i.putExtra("ttt", "");
		    	startActivity(i);
		    	break;	
		    case R.id.btn_no_course://没有调理计划，在来一次
		    	startActivity(new Intent(this,SelectCurriculum_001.class));
		    	break;
		    case R.id.tv_more_service://更多服务
		    	startActivity(new Intent(this,SelectServiceActivity.class));
		    	break;
		    case R.id.btn_no_buy://继续购买
		    	startActivity(new Intent(this,SelectServiceActivity.class));
		    	break;
		    case R.id.btn_btn1://支付
		    	// info is set only after the order list for status 1 has loaded, and the panel with
		    	// this button shows only when it holds an unpaid order.
		    	JumpToPay(info.getNum());  //传递订单参数
		    	break;
		    default:
		    	break;
		}
	}
	
	private void showPlan(int type) {
		Intent intent = new Intent(this,ShowThePlanActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	
	
	    /** 
	     * 访问网络，获取服务状态 
	     */ 
			private void getServiceStatus() {
				RequestParams params = new RequestParams();
				// The sign and uid pair is sent in the same way by all three requests in this
				// class.
				params.put("sign", MD5Utils.getSign());
				params.put("uid", NiceUserInfo.getInstance().getUId());

				String url = UrlHelper.getAbsoluteUrl("yes/getServiceStatus");
				LogUtil.i(LOG_TAG, "params:" + params);
				LogUtil.i(LOG_TAG, "url:" + url);
				AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {				
					@Override
					public void onStart() {
						// Runs before the request goes out, so the loading view covers the page
						// and currentStatus becomes LOAD_VIEW.
						setLoadView();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "getServiceStatus->onSuccess->statusCode"+statusCode);
						LogUtil.i(LOG_TAG, "getServiceStatus->onSuccess->content"+content);
						parseServiceStatusJson(content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						Toast.makeText(MyYesActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
						// The load-failed view stays until another fetch succeeds.
						setLoadFailedView();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			}

		private void parseServiceStatusJson(String jsonStr) {
			JSONObject jObject;
			// If the content is null or empty, the JSON is malformed or a key is missing, nothing
			// further is called, and the loading view from onStart stays on screen.
			if (jsonStr != null && jsonStr.length() > 0) {
				try {
					jObject = new JSONObject(jsonStr);
		            int rCode = jObject.getInt("r_e");  
		            // For this endpoint the success code is 200000, while the order-list and
		            // payment replies use 0.
		            if (rCode == 200000) {
		            	int status=jObject.getInt("r_c");
		            	String time=jObject.getString("r_time");
		                setViewsData(status,time);                
		            }  
		            else
		            {
		            	//网络请求异常
		            	setLoadFailedView();
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
		
		/***
		 * 获取订单信息 
		 */
		public void getUserOrders(String uId) {
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderDetailList");
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {	
				
				@Override
				public void onStart() {
					// The progress indicator is hidden in onFinish, which the handler calls after
					// both success and failure.
					showProgress();
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					// The copy is made because getNoPayOrder takes an ArrayList. A null list from
					// parseOrderListJson would throw in the ArrayList constructor. Without an unpaid
					// order to show, the page offers a refresh.
					info = getNoPayOrder(new ArrayList<OrderInfo>(parseOrderListJson(content)));
					if (info != null) {
						setNoPayView(info);
					} else {
						setLoadFailedView();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					// Only a toast is shown; rlContent was cleared by setLoadView and gets no
					// panel.
					Toast.makeText(MyYesActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFinish() {
					hideProgress();
					super.onFinish();
				}
			});
		}
	
		private static List<OrderInfo> parseOrderListJson(String jsonStr) {
			LogUtil.i(LOG_TAG, "jsonStr:" + jsonStr);
			if (jsonStr == null) {
				return null;
			}
			List<OrderInfo> list = new ArrayList<OrderInfo>();
			JSONObject jObject;
			try {
				jObject = new JSONObject(jsonStr);
				int rCode = jObject.getInt("r_e");
				// A non-zero r_e or a JSON error returns the empty list, so getNoPayOrder returns
				// null and the caller shows the load-failed view. On success, r_c holds array text
				// that fastjson maps to OrderInfo objects.
				if (rCode == 0) {
					String orderInfoList = jObject.getString("r_c");
					LogUtil.i(LOG_TAG,orderInfoList);
					list = JSON.parseArray(orderInfoList, OrderInfo.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/** 
		 * 查找未支付的订单，如果没有，返回null，如有多个，取最新的一个
		 */  
		public OrderInfo getNoPayOrder(ArrayList<OrderInfo> infos)
		{
			OrderInfo info = null;
			for(OrderInfo order:infos)
			{
				// State "1" marks an unpaid order, and calling equals on the literal means a null
				// state is simply skipped.
				if("1".equals(order.getState()))
				{
					if(info==null)
					{
						info=order;
						continue;
					}
					// Because c >= 0 replaces the current pick, a tie goes to the order later in
					// the list. For example, with equal dates at positions 0 and 2, position 2 is
					// returned. An empty list returns null.
					int c=order.getDate().compareTo(info.getDate());
					if(c>=0)
					{
						info = order;
					}
				}
			}
			return info;
		}

	/**
	 * ClickableSpan already declares onClick(View), so this one override serves both the span and
	 * the listener interface and forwards the tap to the wrapped listener, which here is the
	 * activity.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {    
    private final View.OnClickListener mListener;     
    public Clickable(View.OnClickListener l) {     
        mListener = l;     
    } 
    /** 
     * 重写父类点击事件 
     */    
    @Override   
    public void onClick(View v) {     
    	mListener.onClick(v);     
    }
}
	
	@Override
	public void onClick(View v) {
			
	}
	
	
	/** 
	 * 去支付页面 
	 */ 
		private void JumpToPay(String order_no) { 
			getIMEIinfo();
			getUAinfo();
			LogUtil.i(LOG_TAG, "JumpToPay order_no:" + order_no);
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			// num is the order number from info, and the server uses it to build the payment for
			// that order.
			params.put("num", order_no);
			params.put("imei", getIMEIinfo());
			params.put("userua", getUAinfo());
			String url = UrlHelper.getAbsoluteUrl("yes/yesOrderPay");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);
			AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					showProgress();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->statusCode:" + statusCode);
					LogUtil.i(LOG_TAG, "JumpToPay->onSuccess->content:" + content);
					parseJumpToPayJson(content);			
				}
				
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->statusCode:" + statusCode);
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->error:" + error.getMessage());
					// A failure is only logged, so the user sees the progress indicator disappear
					// with no message.
					LogUtil.i(LOG_TAG, "JumpToPay->onFailure->content:" + content);
				}
				
				@Override
				public void onFinish() {
					LogUtil.i(LOG_TAG, "onFinish");
					hideProgress();
					super.onFinish();
				}
			});
		}
		
		private void parseJumpToPayJson(String content) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(content);
				int rCode = jObject.getInt("r_e");
				// When r_e is 0, r_c holds the payment URL, which is passed as "payurl". Otherwise
				// r_c carries message text that is shown as a toast.
				if (rCode == 0) {
					String payUrl=jObject.getString("r_c");
					Intent intent=new Intent(this, PayViewActivity.class);
					intent.putExtra("payurl", payUrl);
					startActivity(intent);	
				}
				else
				{
					Toast.makeText(this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	
		
}
