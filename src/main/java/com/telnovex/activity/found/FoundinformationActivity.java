/*
 * Shows one post received as a serialized FoundList under the "foundlist" extra, with its avatar,
 * emoji-rendered text, images, counts and a paged list of replies fetched from a remote HTTP
 * service. onCreate builds the views inside the pull-to-refresh scroll view and then calls
 * setdata, which fills them and triggers the first reply load. Pulling down reloads the first
 * page, pulling up appends the next page, and praise or a posted reply updates the shared data
 * entity. Back key and the home button both return that entity to the caller, so the list it came
 * from can show the new reply and praise counts.
 */
package com.telnovex.activity.found;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.telnovex.R;
import com.telnovex.activity.other.ImagePagerActivity;
import com.telnovex.bean.FoundList;
import com.telnovex.bean.reversion;
import com.telnovex.emoji.EmojiParser;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.emoji.SelectFaceHelper;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshScrollView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 信息发现详情
 */
public class FoundinformationActivity extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * The "login" preferences, read only for the "openid" value sent with praise and reply
	 * requests.
	 */
	private SharedPreferences preferences;
	/**
	 * Options for ImageLoader when showing post images; avatars go through fb instead.
	 */
	private DisplayImageOptions options;
	private FinalHttp fh; // 网络访联的
	/**
	 * The post being shown; replaced in onCreate by the intent extra and mutated when counts
	 * change, then handed back as the activity result.
	 */
	private FoundList data; // 详情
	private LinearLayout img;// 加载 大图
	/**
	 * Holds the single vertical container built in onCreate; addImage always appends to index 0.
	 */
	private List<LinearLayout> img_list;// 加载 大图
	private RoundedCornerImageView head_image;// 头像
	private TextView found_content;// 内容
	private TextView found_name;// 名字
	private TextView found_time;// 时间
	private LinearLayout review;
	private LinearLayout layout_answer;// 回复按钮
	private LinearLayout layout_praise;// 赞
	private TextView answer;// 回复统计
	private TextView Praise;// 赞
	private Intent intent;// 返回
	/**
	 * Replies loaded so far, in server order; null until the first successful getReply, and its
	 * last element's id is the cursor for the next page.
	 */
	private List<reversion> ReData;// 回复数据
	private PullToRefreshScrollView mPullScrollView;// 上啦下来
	private ScrollView mScrollView;// 滚动条
	private View home;// 加载之前的布局
	/**
	 * Never written by the shown code, so it stays 0.
	 */
	int imagesheight = 0;
	private FinalBitmap fb; // 自动显示图片的
	private ImageView expression; // 表情
	private View addFaceToolView;// 表情
	private Button send; // 发送
	/**
	 * Set in onCreate to a third of the screen width left after subtracting the image-width
	 * dimension.
	 */
	int width; // 图片占屏幕比例大小
	private EditText info_input;

	/**
	 * 请求码
	 */
	private int requestCode = 0;

	/**
	 * 页面大小
	 */
	private int count = 10;

	/**
	 * 最多 图片个数
	 */
	private int maximgcount = 3;
	/**
	 * Tracks whether the emoji panel is open so the expression button can toggle between it and
	 * the soft keyboard.
	 */
	private boolean isexpressionImages = false; // 录入多个表情的动作变化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry so the post, not the reply box, is visible first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		// FinalBitmap loads avatars: 4 loader threads and a 10 MB disk cache (1024 * 1024 * 10 =
		// 10,485,760 bytes).
		fb = FinalBitmap.create(this);
		fb.configBitmapLoadThreadSize(4);
		fb.configDiskCacheSize(1024 * 1024 * 10);
		fb.configRecycleImmediately(false);
		fb.configMemoryCacheSize(4);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						// Scales each post image so its width matches the screen width. For a
						// 540-pixel-wide bitmap on a 1080-pixel screen, scale is 2.0, so the
						// cropped 539-pixel width comes out about 1078 pixels wide.
						if (bmp != null) {
							RectF rect = new RectF(0, 0, bmp.getWidth(),
									bmp.getHeight());
							float scale = ((float) getWindowManager()
									.getDefaultDisplay().getWidth())
									/ (float) bmp.getWidth();
							Matrix matrix = new Matrix();
							// The source and destination rectangles are the same, so this mapping
							// leaves the bitmap unchanged and the effective transform is the
							// uniform postScale below.
							matrix.setRectToRect(rect, rect,
									Matrix.ScaleToFit.CENTER);
							matrix.postScale(scale, scale);
							bmp = Bitmap.createBitmap(bmp, 0, 0,
									bmp.getWidth() - 1, bmp.getHeight() - 1,
									matrix, true);
						}
						return bmp;
					}
				}).build();
		fh = new FinalHttp();
		data = new FoundList();
		img_list = new ArrayList<LinearLayout>();
		// Assumes the launching intent carries extras; getExtras() returning null would throw
		// here.
		requestCode = getIntent().getExtras().getInt("requestCode");
		int image_width = (int) getResources().getDimension(
				R.dimen.found_imagewidth);
		// Example: screen 1080 px and found_imagewidth 60 px gives (1080 - 60) / 3 = 340.
		width = (getWindowManager().getDefaultDisplay().getWidth() - image_width) / 3;
		data = (FoundList) getIntent().getExtras().getSerializable("foundlist");// 实体带过来
		setContentView(R.layout.foundtext);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable background = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);
		addFaceToolView = findViewById(R.id.add_tool); // 初始表情
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.foundmaintion_refeshableview);
		// 初始化下拉刷新控件的属性
		mPullScrollView.setPullLoadEnabled(true);
		// Pull-up paging happens only on an explicit pull, not when scrolling reaches the bottom.
		mPullScrollView.setScrollLoadEnabled(false);
		mPullScrollView.setOldtime(String.valueOf(Util.getStringToday()));
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down discards the loaded replies and fetches the first page again.
				getReply();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Paging needs the id of the last reply already shown; with nothing loaded there
				// is no cursor, so the pull indicators are just reset.
				if (ReData != null && ReData.size() > 0) {
					// The URL path is post id, last reply id, then page size (10).
					fh.get("http://app.disclose-service.example/appdisclose/GetReplyNext/"
							+ data.getId() + "/"
							+ ReData.get(ReData.size() - 1).getId()
							+ "/" + count,
							new AjaxCallBack<String>() {

								@Override
								public void onSuccess(String t) {
									// Both indicators are completed on every response so whichever
									// pull started the request stops spinning.
									mPullScrollView.onPullDownRefreshComplete();
									mPullScrollView.onPullUpRefreshComplete();
									JSONObject json = Util.GetJsonObject(t);
									if (json != null) {
										if (json.getIntValue("Result") == 1) {
											JSONObject json_data = json
													.getJSONObject("data");
											JSONArray array = JSONArray
													.parseArray(json_data
															.getString("contents"));
											for (int i = 0; i < array.size(); i++) {
												reversion mReversion = JSON
														.parseObject(
																array.getString(i),
																reversion.class);
												ReData.add(mReversion);
											}
											// Rows are cleared and rebuilt from the full list
											// after appending, so addreview never draws a reply
											// twice.
											review.removeAllViews();
											addreview(ReData);
											// A returned count of zero or less means the server
											// had no further replies, and the user is told there
											// is no more data.
											if (json_data.getIntValue("count") <= 0) {
												SendMessage.sendMessage(
														FoundinformationActivity.this,
														"没有数据了");
											}
										} else {
											SendMessage
													.showToast(
															FoundinformationActivity.this,
															json.getString("ResultErr"));
										}
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									// On network failure only the indicators are reset; the loaded
									// replies stay as they were.
									mPullScrollView.onPullDownRefreshComplete();
									mPullScrollView.onPullUpRefreshComplete();
								}
							});
				} else {
					mPullScrollView.onPullDownRefreshComplete();
					mPullScrollView.onPullUpRefreshComplete();
				}
			}
		});
		mScrollView = mPullScrollView.getRefreshableView();
		// The inflated header is created only once per activity instance, so it is added to the
		// scroll view only once.
		if (home == null) {
			home = LayoutInflater.from(this).inflate(R.layout.main_found, null);
		}
		mScrollView.addView(home);
		img = (LinearLayout) home.findViewById(R.id.found_image);
		// Runs once, so img_list ends up with exactly one container for addImage to fill.
		for (int i = 0; i < 1; i++) {
			LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout imgh = new LinearLayout(this);
			imgh.setLayoutParams(mparams);
			imgh.setOrientation(LinearLayout.VERTICAL);
			img_list.add(imgh);
			img.addView(imgh);
		}
		head_image = (RoundedCornerImageView) home
				.findViewById(R.id.head_image);
		// Tapping the avatar opens FoundActvity with fixed extras plus this poster's name and
		// userid, so that screen lists the poster's own posts.
		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到 圈子页面 跳转到 发现动态
				Intent intent = new Intent(FoundinformationActivity.this,
						FoundActvity.class);
				Bundle bu = new Bundle();
				bu.putString("Id", "zhCircle");
				bu.putString("Name", data.getNickName());
				bu.putString("Type", "DisClose");
				bu.putString("Items", "");
				bu.putString("ShowType", "D");
				bu.putString("Posttype", "MyDisclose");
				bu.putString("userid", data.getUserId());
				intent.putExtras(bu);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
		});
		found_content = (TextView) home.findViewById(R.id.found_content);
		found_name = (TextView) home.findViewById(R.id.found_name);
		found_time = (TextView) home.findViewById(R.id.found_time);
		review = (LinearLayout) home.findViewById(R.id.found_review);
		layout_answer = (LinearLayout) home.findViewById(R.id.buy)
				.findViewById(R.id.layout_answer);
		layout_praise = (LinearLayout) home.findViewById(R.id.buy)
				.findViewById(R.id.layout_praise);
		answer = (TextView) home.findViewById(R.id.answer);
		Praise = (TextView) home.findViewById(R.id.Praise);
		// setdata must come after all the findViewById calls above, because it writes to those
		// views and getReply's callbacks use review and answer.
		if (data != null) {
			setdata();
		}
		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);
		send = (Button) findViewById(R.id.help_send);
		info_input = (EditText) findViewById(R.id.help_input);
		// The activity itself handles praise, send and emoji-toggle clicks in onClick.
		layout_praise.setOnClickListener(this);
		send.setOnClickListener(this);
		expression.setOnClickListener(this);
		// Touching the input closes the emoji panel and restores the emoji icon; returning false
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
	}

	/**
	 * 数据加载
	 */
	private void setdata() {
		// The post text passes through two steps: EmojiParser.parseEmoji first, then
		// ParseEmojiMsgUtil turns the result into a SpannableString with emoji images.
		fb.display(head_image, data.getHeadUrl()); // 图像
		String content = EmojiParser.getInstance(this).parseEmoji(
				data.getContent());
		SpannableString spannableString = ParseEmojiMsgUtil
				.getExpressionString(this, content);
		found_content.setText(spannableString); // 文字
		found_name.setText(data.getNickName()); // 名字
		found_time.setText(Util.gettimebyString(data.getTime())); // 时间
		// The same URL list is passed as both the shown images and the full-size images opened on
		// tap.
		addImage(data.getImages(), data.getImages());
		answer.setText(data.getReplyCount()); // 评论
		Praise.setText(data.getPraiseCount());
		// Replies are fetched every time the header is filled, so opening the screen always shows
		// the first page.
		getReply();
	}

	/**
	 * 回复数据
	 */
	private void getReply() {
		// 获取评论的
		fh.get("http://app.disclose-service.example/appdisclose/GetReplyFront/"
				+ data.getId() + "/0/" + count,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						mPullScrollView.onPullDownRefreshComplete();
						mPullScrollView.onPullUpRefreshComplete();
						Log.i("t", t);
						JSONObject json = Util.GetJsonObject(t);
						if (json != null) {
							// The last-refresh time is updated only when the body parses as JSON.
							mPullScrollView.setOldtime(String
									.valueOf(Util.getStringToday()));
							if (json.getIntValue("Result") == 1) {
								// Reuses or creates the list and empties it, because this response
								// replaces any earlier pages.
								if (ReData != null) {
									ReData.clear();
								} else {
									ReData = new ArrayList<reversion>();
								}
								review.removeAllViews();
								JSONObject json_data = json
										.getJSONObject("data");
								JSONArray array = JSONArray
										.parseArray(json_data
												.getString("contents"));
								// Writes the server count into data so the caller sees it when the
								// activity finishes.
								data.setReplyCount(json_data
										.getString("count"));// レスポンスカウント
																// 表示用の
								answer.setText(json_data.getString("count"));
								// Builds a result intent holding the updated data; the back
								// handlers build their own intent from the same data object.
								intent = new Intent(); // 信息提交
								Bundle bundle = new Bundle();
								bundle.putSerializable("foundlist", data); // 把序列化对象给bundle
								intent.putExtras(bundle);
								for (int i = 0; i < array.size(); i++) {
									reversion mReversion = JSON.parseObject(
											array.getString(i),
											reversion.class);
									ReData.add(mReversion);
								}
								addreview(ReData);
							} else {
								SendMessage.showToast(
										FoundinformationActivity.this,
										json.getString("ResultErr"));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mPullScrollView.onPullDownRefreshComplete();
						mPullScrollView.onPullUpRefreshComplete();
					}

				});
	}

	// 添加 图片上去
	private void addImage(List<String> imageurls, List<String> bigimages) {
		// One LayoutParams object is shared by every image, and each loop pass sets the same
		// 24-pixel top margin on it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int spacing_width = (int) (getResources().getDimension(
				R.dimen.new_list_margin));
		for (int i = 0; i < imageurls.size(); i++) {
			// A final copy of the loop index, so each click listener opens the pager at the image
			// that was tapped.
			final int index = i;
			ImageView image = new ImageView(this);
			params.setMargins(0, 24, 0, 0);
			image.setLayoutParams(params);
			// CENTER adds no scaling; the post-processor in options has already sized the bitmap
			// to the screen width.
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setPadding(0, 0, 0, 0);
			ImageLoader.getInstance().displayImage(imageurls.get(i), image,
					options);

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("urls", bigimages);
					// Set on the pager class's static field before launch, so ImagePagerActivity
					// reads the "list" type when it starts.
					ImagePagerActivity.EXTRA_IMAGE_TYPE = "list";
					Util.imageBrowser(FoundinformationActivity.this, index, data);
				}
			});
			img_list.get(0).addView(image);
		}
	}

	// 回复
	private void addreview(List<reversion> list) {
		// Appends one item_review row per reply and adds nothing for a null or empty list. Callers
		// clear review first, or rows would repeat.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				View layout_review = LayoutInflater.from(this).inflate(
						R.layout.item_review, null);
				RoundedCornerImageView image = (RoundedCornerImageView) layout_review
						.findViewById(R.id.re_head);
				TextView nickName = (TextView) layout_review
						.findViewById(R.id.nickname);
				TextView time = (TextView) layout_review
						.findViewById(R.id.re_time);
				TextView content = (TextView) layout_review
						.findViewById(R.id.re_content);
				fb.display(image, list.get(i).getHeadUrl());
				nickName.setText(list.get(i).getNickName());
				String output = EmojiParser.getInstance(this).parseEmoji(list.get(i).getContent());
				SpannableString spannableString = ParseEmojiMsgUtil
						.getExpressionString(this, output);
				content.setText(spannableString);
				time.setText(Util.gettimebyString(list.get(i).getTime()));
				review.addView(layout_review);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_praise: // 赞
			// Praise request path: post id, then the user's openid from preferences.
			fh.get("http://app.disclose-service.example/appdisclose/GetPraise/"
					+ data.getId() + "/" + preferences.getString("openid", null),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							JSONObject json = Util.GetJsonObject(t);
							if (json != null) {
								if (json.getIntValue("Result") == 1) {
									JSONObject json_data = json
											.getJSONObject("data");
									// The server's count replaces both the shown number and data's
									// praise count, so the display is not incremented locally.
									Praise.setText(json_data.getString("count")
											+ "");
									data.setPraiseCount(json_data
											.getString("count"));
									intent = new Intent(); // 信息提交
									Bundle bundle = new Bundle();
									bundle.putSerializable("foundlist", data); // 把序列化对象给bundle
									intent.putExtras(bundle);
								} else {
									SendMessage
											.showToast(
													FoundinformationActivity.this,
													json.getString("ResultErr"));
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							SendMessage
									.showToast(FoundinformationActivity.this,
											"连接服务器失败");
						}
					});
			break;
		case R.id.team_singlechat_id_expression: // 表情
			// The face helper is created on the first tap and then reused; it fills
			// addFaceToolView and reports picks through mOnFaceOperateListener.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
				mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
			}
			// When closed: show the panel, switch the icon to the keyboard image and hide the
			// keyboard. When open, the reverse. The flag flips after either branch.
			if (!isexpressionImages) {
				addFaceToolView.setVisibility(View.VISIBLE);
				expression
						.setBackgroundResource(R.drawable.toolviewinputtext2x);
				Util.hiddenSoft(this);
			} else {
				addFaceToolView.setVisibility(View.GONE);
				expression
						.setBackgroundResource(R.drawable.toolviewemotion2x);
				Util.ShowSoftFast(this);
			}
			isexpressionImages = !isexpressionImages;
			break;
		case R.id.help_send:
			// Sending always closes the keyboard and the emoji panel and resets the toggle, even
			// when the input is empty.
			Util.hiddenSoft(this);
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);// 隐藏表情框
			if (info_input == null || info_input.getText().toString().equals("")) {
				SendMessage.showToast(FoundinformationActivity.this, "评论内容不能为空");
				break;
			}
			// Turns the emoji spans in the input back into the plain text form sent to the server.
			String msgStr = ParseEmojiMsgUtil.convertToMsg(info_input.getText(),
					this);
			// The input is cleared before the request completes, so the typed text is not kept if
			// posting fails.
			info_input.setText("");
			AjaxParams params = new AjaxParams();
			params.put("infoid", data.getId());
			params.put("openid", preferences.getString("openid", null));
			params.put("content", msgStr);
			fh.post("http://app.disclose-service.example/appdisclose/PostReply/", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject json = Util.GetJsonObject(t);
					if (json != null) {
						if (json.getIntValue("Result") == 1) {
							SendMessage.showToast(
									FoundinformationActivity.this, "提交成功");
							// After a successful post the first page is reloaded, which also
							// refreshes the reply count from the server.
							getReply();
						} else {
							SendMessage
									.showToast(FoundinformationActivity.this,
											json.getString("ResultErr"));
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					SendMessage
							.sendMessage(FoundinformationActivity.this, "请求失败");
				}
			});
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; any other key goes to the superclass and its result
		// is returned.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open emoji panel and stays on the screen. Only a back press
			// with the panel hidden finishes the activity.
			if (addFaceToolView != null
					&& addFaceToolView.getVisibility() == View.VISIBLE) { // 要不要显示表情框
				isexpressionImages = false;
				addFaceToolView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(); // 主要是实现 返回时把数据设立
				Bundle bundle = new Bundle();
				bundle.putSerializable("foundlist", data); // 把序列化对象给bundle
				intent.putExtras(bundle);
				// Returns data, with any updated reply and praise counts, under
				// Util.FOUNDRESULTCODE.
				setResult(Util.FOUNDRESULTCODE, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_in);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 表情选择后的回调函数.
	 */
	SelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListener() {
		/**
		 * 插入表情
		 */
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			// Selected emoji are appended at the end of the text, not at the cursor.
			if (spanEmojiStr != null) {
				info_input.append(spanEmojiStr);
			}
		}

		/**
		 * 删除图标执行这个方法
		 */
		@Override
		public void onFaceDeleted() {
			// Deletes the character before the cursor, or a whole bracketed emoji token when the
			// text there ends with "]". Example: "hi[smile]" with the cursor at 9 gives charBefore
			// "]" and start 2, so delete(2, 9) leaves "hi".
			int selection = info_input.getSelectionStart();
			String text = info_input.getText().toString();
			// With the cursor at 0 there is nothing before it, so nothing is deleted.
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
	/** 表情选择帮助类 */
	private SelectFaceHelper mFaceHelper;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button does the same as back with the emoji panel closed: return
		// data and finish.
		case android.R.id.home:
			Intent intent = new Intent(); // 主要是实现 返回时把数据设立
			Bundle bundle = new Bundle();
			bundle.putSerializable("foundlist", data); // 把序列化对象给bundle
			intent.putExtras(bundle);
			setResult(Util.FOUNDRESULTCODE, intent);
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;
		case R.id.share:
			String content = data.getContent();
			String title = data.getTitle();
			// A null content becomes "" so the checks below can run. For title "News", empty
			// content gives "News:..." and content "abc" gives "News:abc".
			if (content == null) {
				content = "";
			}
			if (content.equals("")) {
				title += ":...";
			} else {
				title += ":" + content;
			}
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("title", title);
			datas.put("InfoUrl", data.getInfoUrl());
			datas.put("content", content);
			// Only the first post image is attached to the share, and only when the post has
			// images.
			if (data.getImages() != null && data.getImages().size() > 0) {
				datas.put("image", data.getImages().get(0).toString());
			}
			Util.showShare(false, null, this, datas);
			break;
		default:
			break;
		}
		// The superclass is still called for every item, including the ones handled above.
		return super.onMenuItemSelected(featureId, item);
	}
}
