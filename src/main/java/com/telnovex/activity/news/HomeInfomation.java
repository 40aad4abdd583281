/*
 * Shows one news article in a WebView, with a list of comments and a comment input box below it.
 * onCreate reads the intent extras. If an http or https Url was passed, it loads that page
 * directly; otherwise it fetches the article as JSON by navType and id, and showtext renders the
 * contents as HTML. Each time a page finishes loading, the layouts are shown and getReply fetches
 * up to count comments, which showreView and addcomment turn into rows. The fields filled along
 * the way (mtitle, InfoUrl, image, Summary) are later read by the share menu, and posting a
 * comment needs an openid stored in the "login" preferences.
 */
package com.telnovex.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushManager;
import com.telnovex.R;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.dialog.LoginDialog;
import com.telnovex.emoji.EmojiParser;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.emoji.SelectFaceHelper;
import com.telnovex.listener.URLImageGetter;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("SetJavaScriptEnabled")
public class HomeInfomation extends SherlockActivity implements View.OnClickListener {
	private WebView webview;
	/**
	 * Assigned at the end of init; onPageFinished reads it to lift the network-image block.
	 */
	private WebSettings settings;
	private FinalHttp fh;
	/**
	 * Article id; it is sent to GetInfoContent, GetReply and PostReply and passed to Replymore. It
	 * is an empty string when the extra is absent.
	 */
	private String id;
	private TextView title, time, source, more;
	private LinearLayout comment;
	private Button send;
	private EditText info_input;
	private FinalBitmap fb;
	/**
	 * Rebuilt from scratch on every showreView call, so it only holds the latest batch of
	 * comments.
	 */
	private List<Map<String, Object>> reViewData;// 评论总数据
	String navType;
	String Htitle;
	URLImageGetter imageGetter;
	private SharedPreferences preferences;
	private View Loadingview;
	private ScrollView scrollView;
	private LinearLayout mTopLayout;
	private LinearLayout mBottomLayout;
	/**
	 * Request code for Replymore, matched in onActivityResult to refresh the comments.
	 */
	public static final int REPLYMORE = 102;
	/**
	 * InfoUrl is the shared link; it is set from Url or from the fetched "infoUrl", and stays null
	 * if neither happens.
	 */
	private String image, Source, Summary, InfoUrl;
	private String mtitle = "";
	/**
	 * Number of comments requested per fetch; showreView compares the server's total against it to
	 * decide whether "view all" is enabled.
	 */
	private int count = 5;

	// 表情
	private ImageView expression;
	private View addFaceToolView;
	private SelectFaceHelper mFaceHelper;
	/**
	 * True while the face panel is shown. The expression button flips it, and send and back reset
	 * it to false.
	 */
	private boolean isexpressionImages = false;
	/**
	 * Holds only an http or https address after onCreate; any other value is blanked.
	 */
	private String Url;
	private String imageUrl;
	SelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (null != spanEmojiStr) {
				info_input.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			// The cursor position decides what is deleted. If the character before it is ']', the
			// whole bracketed token is removed; for "hi[smile]" with the cursor at 9, lastIndexOf
			// finds '[' at 2 and deletes 2..9, leaving "hi". Otherwise one character goes. At
			// position 0 nothing happens.
			int selection = info_input.getSelectionStart();
			String text = info_input.getText().toString();
			if (selection > 0) {
				String charBefore = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(charBefore) && start >= 0) {
					info_input.getText().delete(start, selection);
					return;
				}
				info_input.getText().delete(selection - 1, selection);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The openid in these preferences decides whether the send button posts or asks the user
		// to log in.
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		fh = new FinalHttp();
		fb = FinalBitmap.create(HomeInfomation.this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			navType = bundle.getString("navType");
			id = bundle.getString("id");
			Htitle = bundle.getString("Htitle");
			mtitle = bundle.getString("title");
			image = bundle.getString("image");
			Url = bundle.getString("Url");
			Source = bundle.getString("source");
			Summary = bundle.getString("content");
		}
		// Null extras become empty strings, so later equals calls and URL concatenation never meet
		// null.
		if (navType == null) {
			navType = "";
		}
		if (id == null) {
			id = "";
		}
		if (Htitle == null) {
			Htitle = "";
		}
		if (mtitle == null) {
			mtitle = "";
		}
		if (image == null) {
			image = "";
		}
		// A value with any other scheme, or none, is cleared, so the article is fetched by id
		// instead of loading that address.
		if (Url == null) {
			Url = "";
		} else if (!isWebUrl(Url)) {
			Url = "";
		}
		if (Source == null) {
			Source = "";
		}
		if (Summary == null) {
			Summary = "";
		}
		// init must run first, because it sets webview and the text views that both branches below
		// use.
		init();
		if (!(Url == null || Url.equals(""))) {
			InfoUrl = Url;
			webview.loadUrl(Url);

		} else {
			Log.i("url", "http://app.newsfeed.example/appinfopage/GetInfoContent/"
					+ navType + "/" + id);
			// The request path is navType followed by id; with missing extras both segments are
			// empty.
			fh.get("http://app.newsfeed.example/appinfopage/GetInfoContent/" + navType
					+ "/" + id, new AjaxCallBack<String>() {
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject json = Util.GetJsonObject(t);
					Log.i("t", t);
					if (json != null) {
						// A Result of 1 means success; otherwise the server's ResultErr is shown.
						// If the body cannot be parsed into JSON, nothing happens.
						if (json.getIntValue("Result") == 1) {
							JSONObject data = JSONObject.parseObject(json
									.getString("data"));
							mtitle = data.getString("title");
							title.setText(data.getString("title"));
							time.setText(data.getString("date"));
							String contents = data.getString("contents");

							Source = data.getString("source");
							InfoUrl = data.getString("infoUrl");
							Htitle = data.getString("TypeName");
							getSupportActionBar().setTitle(Htitle);
							image = data.getString("headUrl");
							Log.i("contents", contents + "");
							// An empty or missing source is replaced by a fixed "unknown source"
							// label before it is displayed.
							if (Source == null || Source.equals("")) {

								Source = "未知来源";
							}
							source.setText(Source);
							// Loading the HTML later triggers onPageFinished, which is what starts
							// the comment fetch.
							showtext(contents);
						} else {
							SendMessage.sendMessage(HomeInfomation.this,
									json.getString("ResultErr"));
						}
					}
				};

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					SendMessage.showToast(HomeInfomation.this, "请求失败");

				}

			});
		}

	}

	private static boolean isWebUrl(String url) {
		// Both comparisons ignore case, and a string without a scheme yields null, which matches
		// neither.
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	/** 初始化 **/
	private void init() {

		// The layout must be set before any findViewById call below, or the views would be null.
		setContentView(R.layout.activity_homeinfomaition);
		getSupportActionBar().setLogo(R.drawable.navigationbar_backz_bule);
		ColorDrawable colorDrawable = (ColorDrawable) getResources()
				.getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle(Htitle);
		getSupportActionBar().setHomeButtonEnabled(true);
		Loadingview = findViewById(R.id.homeloading);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		addFaceToolView = findViewById(R.id.add_tool);
		webview = (WebView) findViewById(R.id.webView1);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		source = (TextView) findViewById(R.id.source);
		more = (TextView) findViewById(R.id.comments_more);
		comment = (LinearLayout) findViewById(R.id.comments);
		mTopLayout = (LinearLayout) findViewById(R.id.info_top);
		mBottomLayout = (LinearLayout) findViewById(R.id.info_butoom);
		info_input = (EditText) findViewById(R.id.help_input);
		send = (Button) findViewById(R.id.help_send);
		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);
		send.setOnClickListener(this);
		more.setOnClickListener(this);
		expression.setOnClickListener(this);
		// Touching the input hides the face panel and restores the emotion icon. Returning false
		// lets the EditText still take focus and place the cursor.
		info_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				addFaceToolView.setVisibility(View.GONE);
				expression
						.setBackgroundResource(R.drawable.toolviewemotion2x);
				return false;
			}
		});
		// 设置WebViewClient
		webview.setWebViewClient(new WebViewClient() {

			// This runs after every page load in the WebView, including links followed inside it,
			// and each run calls getReply again.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Images were blocked in init so the text renders first; they are allowed once the
				// page is done.
				settings.setBlockNetworkImage(false);
				Loadingview.setVisibility(View.GONE);
				// The native title, time and source header is shown only for articles fetched by
				// id, not for pages loaded from Url.
				if (Url == null || Url.equals("")) {
					mTopLayout.setVisibility(View.VISIBLE);
				}
				mBottomLayout.setVisibility(View.VISIBLE);
				getReply();
			}

		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebView progress runs from 0 to 100 while window progress runs to 10000, so 50
				// becomes 5000.
				setProgress(newProgress * 100);
			}

			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
		settings = webview.getSettings();
		settings.setJavaScriptEnabled(true); // 设置支持JavaScript
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 延后从网络获取图片，防止出现阻塞
		settings.setBlockNetworkImage(true);
		// 加载图片
		settings.setLoadsImagesAutomatically(true);
		// 设置渲染优先级
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

	}

	private void getReply() {
		// The path carries the article id and the batch size count.
		fh.get("http://app.newsfeed.example/appinfopage/GetReply/" + id + "/" + count,
				new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject json = Util.GetJsonObject(t);

						if (json != null) {

							if (json.getIntValue("Result") == 1) {

								JSONObject data = JSON.parseObject(json
										.getString("data"));
								// A positive total clears the old rows before rebuilding them. A
								// zero total shows a disabled "no comments yet" label instead.
								if (data.getIntValue("count") > 0) {
									comment.removeAllViews();
									showreView(data);
								} else {
									more.setText("暂无评论");
									more.setEnabled(false);
								}

							}
						}

					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						SendMessage.showToast(HomeInfomation.this, "请求失败");

					}

				});
	}

	@SuppressWarnings("deprecation")
	private void addcomment(List<Map<String, Object>> reViewData) {
		// A null or empty list adds no rows.
		if (!(reViewData == null || reViewData.size() <= 0)) {
			for (int i = 0; i < reViewData.size(); i++) {
				View v = LayoutInflater.from(HomeInfomation.this).inflate(
						R.layout.item_review, null);
				ImageView Head = (ImageView) v.findViewById(R.id.re_head);
				TextView Name = (TextView) v.findViewById(R.id.nickname);
				TextView time = (TextView) v.findViewById(R.id.re_time);
				TextView content = (TextView) v.findViewById(R.id.re_content);
				// FinalBitmap loads the avatar into the ImageView asynchronously.
				fb.display(Head, (String) reViewData.get(i).get("headUrl"));
				// A missing or empty nickname is shown as an anonymous-user label.
				if (reViewData.get(i).get("nickName") == null
						|| reViewData.get(i).get("nickName").toString()
								.equals("")) {
					Name.setText("匿名用户");
				} else {
					Name.setText(reViewData.get(i).get("nickName").toString());
				}
				time.setText(reViewData.get(i).get("time").toString());
				// The raw text is first parsed by EmojiParser, then ParseEmojiMsgUtil turns the
				// result into a SpannableString with face images.
				String unicode = EmojiParser
						.getInstance(HomeInfomation.this).parseEmoji(
								reViewData.get(i).get("content").toString());
				// 显示表情
				SpannableString spannableString = ParseEmojiMsgUtil
						.getExpressionString(HomeInfomation.this, unicode);
				content.setText(spannableString);
				comment.addView(v);
			}
		}
	}

	/** 显示新闻内容 **/
	private void showtext(String contents) {
		// Empty paragraph and line-break blocks are stripped so they leave no blank gaps in the
		// article.
		String newcontents = contents.replace("<p>&nbsp;</p>", "");
		newcontents = newcontents.replace("<p><br/></p>", "");
		newcontents = newcontents.replace("<p></p>", "");
		newcontents = newcontents.replace("<div><br /></div>", "");
		// Content that does not start with a paragraph is wrapped in one with a 16px font and a
		// 1.75 line height.
		if (!newcontents.startsWith("<p>")) {
			newcontents = "<p> <font style = 'font-size:16px;line-height:1.75'>"
					+ newcontents + "</font> </p>";
		}
		webview.loadDataWithBaseURL("", newcontents, "text/html", "UTF-8", "");
	}

	@SuppressWarnings("deprecation")
	private void showreView(JSONObject data) {
		// size is the server's total, while contents may hold fewer items. With a total of 12 and
		// count 5, "view all" is enabled; with a total of 5, the label is cleared and disabled.
		int size = data.getIntValue("count");
		JSONArray reView = JSON.parseArray(data.getString("contents"));
		reViewData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < reView.size(); i++) {
			JSONObject metatype = reView.getJSONObject(i);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", metatype.getIntValue("id"));
			item.put("headUrl", metatype.getString("headUrl"));
			item.put("nickName", metatype.getString("nickName"));
			item.put("time",
					Util.gettimebyString(metatype.getString("time")));
			item.put("content", metatype.getString("content"));
			reViewData.add(item);
		}
		addcomment(reViewData);
		if (size > count) {
			more.setText("查看全部评论");
			more.setEnabled(true);
		} else {
			more.setText("");
			more.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comments_more:
			Intent intent = new Intent(HomeInfomation.this, Replymore.class);
			intent.putExtra("id", id);
			startActivityForResult(intent, REPLYMORE);
			break;
		// 表情
		case R.id.team_singlechat_id_expression:
			// The helper is created on first use and bound to the face panel and the listener
			// above.
			if (null == mFaceHelper) {
				mFaceHelper = new SelectFaceHelper(HomeInfomation.this,
						addFaceToolView);
				mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
			}
			// Opening the panel hides the soft keyboard, and closing it brings the keyboard back;
			// the icon changes to match.
			if (!isexpressionImages) {
				addFaceToolView.setVisibility(View.VISIBLE);
				expression
						.setBackgroundResource(R.drawable.toolviewinputtext2x);
				Util.hiddenSoft(HomeInfomation.this);
			} else {
				addFaceToolView.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.toolviewemotion2x);
				Util.ShowSoftFast(HomeInfomation.this);
			}
			isexpressionImages = !isexpressionImages ? true : false;
			break;
		case R.id.help_send:
			Util.hiddenSoft(HomeInfomation.this);
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
			// A missing or empty openid shows a login dialog, and the return leaves the typed text
			// untouched.
			if (preferences.getString("openid", null) == null
					|| preferences.getString("openid", null).equals("")) {
				final Intent intent1 = new Intent(HomeInfomation.this,
						LoginActivity.class);
				LoginDialog dialog = new LoginDialog(HomeInfomation.this,
						"是否马上登陆？") {
					@Override
					protected void doPositive() {
						startActivity(intent1);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_end);

					}

					@Override
					protected boolean doback() {
						return false;
					}
				};
				dialog.show();
				return;
			}
			if (info_input != null && !info_input.getText().toString()
					.equals("")) {
				// 表情
				String msgStr = ParseEmojiMsgUtil.convertToMsg(
						info_input.getText(), HomeInfomation.this);
				info_input.setText("");
				AjaxParams params = new AjaxParams();

				params.put("infoid", id);
				params.put("openid",
						preferences.getString("openid", null));
				params.put("content", msgStr);
				// The post sends infoid, openid and content; on success the comment list is
				// fetched again so the new comment appears.
				fh.post("https://app.newsfeed.example/appinfopage/PostReply/", params,
						new AjaxCallBack<String>() {
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.i("t", t);
								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									if (json.getIntValue("Result") == 1) {
										getReply();

									} else {
										SendMessage.showToast(
												HomeInfomation.this,
												json.getString("ResultErr"));
									}
								}
							};

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								SendMessage.showToast(HomeInfomation.this,
										"请求失败");

							}

						});

			} else {
				SendMessage.showToast(HomeInfomation.this, "评论内容不能为空");
			}
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the share menu into the action bar.
		getSupportMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the activity with an exit animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;
		// The share map takes its title, link, summary and image from the current fields; InfoUrl
		// may still be null if the article fetch did not succeed.
		case R.id.share:
			Log.i("mtitle", mtitle);
			Map<String, Object> itemshare = new HashMap<String, Object>();
			itemshare.put("title", mtitle);
			itemshare.put("InfoUrl", InfoUrl);
			itemshare.put("content", Summary);
			itemshare.put("image", image);
			Util.showShare(false, null, HomeInfomation.this, itemshare);
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/** 从查看全部评论返回后刷新评论 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The comments are refreshed whatever resultCode Replymore returns.
		if (requestCode == REPLYMORE) {
			getReply();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView together with the activity.
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// WebView.onPause is called through reflection. Any exception is only printed, and the
			// push manager is notified either way.
			webview.getClass().getMethod("onPause").invoke(webview, (Object[]) null);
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

	/** 监听返回按钮 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through the WebView's history, then closes an open face panel, and only
		// otherwise falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& addFaceToolView != null
				&& addFaceToolView.getVisibility() == View.VISIBLE) {
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}

	}

}
