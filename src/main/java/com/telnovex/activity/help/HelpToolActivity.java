/*
 * Shows a web page whose address, title and closing animation come from intent extras or, when the
 * screen is opened from a push notification, from that notification's JSON custom content, which
 * overrides the extras. Every onResume reapplies the action bar and WebView setup through init,
 * but it loads the page only when the address differs from the last one loaded. Back moves through
 * the page history before leaving the screen. onPause pauses the WebView and reports the stop to
 * the push manager.
 */
package com.telnovex.activity.help;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.telnovex.R;

import java.lang.reflect.InvocationTargetException;

@SuppressLint("SetJavaScriptEnabled")
public class HelpToolActivity extends SherlockActivity {

	private WebView myWebView;
	private WebSettings settings; 
	private View Loadingview;
	private String translate;
	private String url;
	private String title;
	/** The url last loaded, so that a resume reloads nothing and keeps where the user went. */
	private String loaded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_helptool);			
        Loadingview =findViewById(R.id.helptoolloading);     
        if(this.getIntent().getExtras()!=null){
        translate=this.getIntent().getExtras().getString("translate");
        url = this.getIntent().getExtras().getString("Url");        //转向网址 
        title = this.getIntent().getExtras().getString("Name");		//标题 
        }
        else{
        	// Without extras every field is empty, so init shows a blank title and loads nothing;
        	// extras that lack a key leave that field null, and init's null check covers url.
        	url="";
        	title="";
        	translate="";
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returns the tapped notification, if any; its JSON uses the same keys as the intent
		// extras.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String CustomContent = click.getCustomContent();
			if (CustomContent != null && CustomContent.length() != 0) {
				// A notification without "Url" sets url to null, which init treats as nothing to
				// load.
				JSONObject jsonObjectmap = JSONObject.parseObject(CustomContent);					
		        translate=jsonObjectmap.getString("translate");
		        url = jsonObjectmap.getString("Url");        //转向网址 
		        title = jsonObjectmap.getString("Name");		//标题 
		
		    }
	     }
		// Runs on every resume, so the settings and the client are applied again each time.
		init();
		
	}

	
	private void init() {
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable color=(ColorDrawable) getResources().getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(color);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setHomeButtonEnabled(true);
		myWebView = (WebView) findViewById(R.id.help_webView);
		settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		// Images are held back until onPageFinished lifts the block, so the text appears first.
		settings.setBlockNetworkImage(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if(url!=null&&!url.equals("")&&!url.equals(loaded)){
			loaded = url;
			myWebView.loadUrl(url);
			
		}
		myWebView.setWebViewClient(new WebViewClient() {
			// Returning true after loading in the same view keeps followed links inside this
			// screen instead of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		    @Override
		    public void onPageFinished(WebView view, String url) {
		   	 super.onPageFinished(view, url);		   	
		   	 settings.setBlockNetworkImage(false);
		   	 Loadingview.setVisibility(View.GONE);
		    }
			@Override
			@SuppressLint("NewApi")
			public void onReceivedLoginRequest(WebView view, String realm,
					String account, String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
			}
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends the form data whenever the page asks, without prompting.
				resend.sendToTarget();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Looks up WebView.onPause at runtime, so a platform without it ends in
			// NoSuchMethodException, which is only logged; the push stop below runs either way.
			myWebView.getClass()
					.getMethod("onPause", (Class[]) null)
					.invoke(myWebView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		XGPushManager.onActivityStoped(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history, and the default handling closes the screen only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {		
		case android.R.id.home:	
			finish();
			// Comparing from the literal works when translate is null, and any other value keeps
			// the default closing transition.
			if("down".equals(translate)){
			this.overridePendingTransition(0, R.anim.slide_up_out);
			}
			else if("right".equals(translate)){
			this.overridePendingTransition(0, R.anim.push_right_in);
			}
			break;		
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
}
