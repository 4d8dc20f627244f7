/*
 * Shows a payment page in a WebView, loading the URL passed in the "payurl" intent extra. onCreate
 * finds the views, attaches the click listener and web clients, enables JavaScript and then loads
 * the page. The activity's showProgress and hideProgress run as loading progresses, and the back
 * key steps through the web history before leaving.
 */
package net.elnora.nice.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.utils.LogUtil;

public class PayViewActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "PayView";
	
	private WebView pay_webview;
	private ImageView title_left_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pay_view);
		 
		initViews();
		setListener();
		
		WebSettings webSettings = pay_webview.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		pay_webview.requestFocus();
	    
	    Intent intent = getIntent();
	    if( intent != null ){
	    	WebSettings mWebSettings = pay_webview.getSettings();  
	        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        // Assumes the intent carries extras; only the intent itself is checked for null.
	        pay_webview.loadUrl(intent.getExtras().getString("payurl"));
	    }
	}

	protected void initViews(){
		title_left_img = (ImageView) findViewById(R.id.title_left_img);
		pay_webview = (WebView) findViewById(R.id.pay_webview);
	}
	

	private void setListener(){
		title_left_img.setOnClickListener(this);
		pay_webview.setWebChromeClient(new WebChromeClient(){
			View pbView = null;
			public void onProgressChanged( WebView view, int progress){
				super.onProgressChanged(view, progress);
				// Shows progress while loading is below 100 and hides it once progress reaches
				// 100.
				if(progress < 100 && pbView == null){
					showProgress();
				}
				else if(progress == 100){
					hideProgress();
				}
			}
			
			
		});
		
		pay_webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "shouldOverrideUrlLoading url:"+url);
		         // Only logs the URL; returning the default result lets the WebView load it
		         // itself.
		         return super.shouldOverrideUrlLoading(view, url);
			 }
		});
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_img:
			finish();
			break;
		}
	}

	public void onResume()
	{
		super.onResume();
		
	}
	
	public void onBackPressed(){
		// Back goes to the previous web page first and leaves the activity only when there is no
		// history.
		if( pay_webview.canGoBack() ){
			pay_webview.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
