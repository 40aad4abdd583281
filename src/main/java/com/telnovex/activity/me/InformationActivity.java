/*
 * Shows the signed-in member's profile, passed in as a serialized User under "member", and lets
 * the user change the avatar, sex and text fields. Text fields are edited in
 * InformatiionModifyActivity, launched by Change with a type index; its result code (index + 1)
 * picks which field onActivityResult updates. The avatar goes through a gallery pick or camera
 * capture, then the system crop intent, then a multipart upload to SavePhoto. Sex is posted
 * directly to SetData from its dialog. Accepted changes are written to the local FinalDb table
 * through setdata, keyed by the stored userid.
 */
package com.telnovex.activity.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnovex.R;
import com.telnovex.bean.User;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.utilt.BitmapUtils;
import com.telnovex.utilt.OperationFileHelper;
import com.telnovex.utilt.SDCardUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

public class InformationActivity extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult: camera capture, gallery pick (which is then
	 * cropped), crop result, and the field editor.
	 */
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	public static final int modify = 4; // 修改
	public static CircularImage head;
	private String setArea;
	/**
	 * Sex code sent to the server: "0" is shown as 男, "1" as 女.
	 */
	private String setSex = "0";
	/**
	 * Index of the field last opened in the editor; onActivityResult reuses it to pick the
	 * returned extra key from setdata, so it must match the edit that is returning.
	 */
	int code = -1;
	private TextView name, nick, sex, mobi, email;
	private RelativeLayout layout_head, layout_name, layout_nick, layout_sex,
			layout_email, layout_mobi;
	private SharedPreferences preferences;
	String[] headitem = { "相册", "照相" };
	String[] sexitem = { "男", "女" };
	/**
	 * Same key order as the editor's setdata, so an index here names the same extra there.
	 */
	String[] setdata = { "name", "nick", "mobi", "like", "email", "address" };
	private FinalHttp fh;
	private FinalBitmap fb;
	public static Dialog dialog;
	/**
	 * Name of the file the camera writes into under the SD card photo directory; onActivityResult
	 * rebuilds the same path to find the capture.
	 */
	private String ImageName;
	private FinalDb fd;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private User member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = getSharedPreferences("login", MODE_PRIVATE);
		fh = new FinalHttp();
		fb = FinalBitmap.create(this);
		// Local database holding the cached User row that setdata writes.
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		// May be null; then a toast is shown, setInformation draws nothing, and onClick refuses
		// every edit.
		member = (User) getIntent().getSerializableExtra("member");
		setContentView(R.layout.activity_me);
		init();
		if (member == null) {
			SendMessage.sendMessage(this, "获取数据失败");
		}
		setInformation(member);

	}

	private void init() {
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable colorDrawable = (ColorDrawable) getResources()
				.getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle("个人设置");
		getSupportActionBar().setHomeButtonEnabled(true);
		name = (TextView) findViewById(R.id.name);
		nick = (TextView) findViewById(R.id.nick);
		sex = (TextView) findViewById(R.id.sex);
		email = (TextView) findViewById(R.id.email);
		mobi = (TextView) findViewById(R.id.mobi);
		head = (CircularImage) findViewById(R.id.head);
		layout_head = (RelativeLayout) findViewById(R.id.layout_head);
		layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		layout_nick = (RelativeLayout) findViewById(R.id.layout_nick);
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_email = (RelativeLayout) findViewById(R.id.layout_email);
		layout_mobi = (RelativeLayout) findViewById(R.id.layout_mobi);
		layout_head.setOnClickListener(this);
		layout_nick.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_email.setOnClickListener(this);
		layout_mobi.setOnClickListener(this);

	}

	private void setInformation(User member) {
		if (member != null) {
			Log.i("imagepath", member.getPhoto() + "");
			// A null photo or the value "0" means no avatar, so the launcher icon is drawn;
			// anything else is handed to FinalBitmap to load.
			if (member.getPhoto() == null || member.getPhoto().equals("0")) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				head.setImageBitmap(bitmap);
			} else {
				fb.display(head, member.getPhoto());
			}

			// Empty fields show the info_set placeholder; the name row shows the login code rather
			// than the name.
			if (member.getLogincode() == null
					|| member.getLogincode().equals("")) {
				name.setText(R.string.info_set);
			} else {
				name.setText(member.getLogincode());
			}
			if (member.getNick() == null || member.getNick().equals("")) {
				nick.setText(R.string.info_set);
			} else {
				nick.setText(member.getNick());
			}
			Log.i("sex", String.valueOf(member.getSex()));
			// Only "0" and "1" are mapped; any other value leaves the layout's default text.
			if (member.getSex() != null && !member.getSex().equals("")) {
				if (member.getSex().equals("0")) {
					sex.setText("男");
				} else if (member.getSex().equals("1")) {
					sex.setText("女");
				}
			}
			if (member.getEmail() == null || member.getEmail().equals("")) {
				email.setText(R.string.info_set);
			} else {
				email.setText(member.getEmail());
			}
			// A phone number counts as set only at exactly 11 characters, the same rule the editor
			// enforces before submitting.
			if (member.getMobi() == null || member.getMobi().length() != 11) {
				mobi.setText(R.string.info_set);
			} else {
				mobi.setText(member.getMobi());
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every action needs the loaded member, since the handlers read it and update it.
		if (member != null) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.layout_head:
				DefaultDialog setHeadDialog = new DefaultDialog(this,
						headitem, false) {
					@Override
					protected void doPositive() {

					}

					@Override
					protected void doItems(int which) {
						switch (which) {
						// A gallery pick returns under PHOTOZOOM and goes straight to cropping.
						case 0:
							Intent intent1 = new Intent(Intent.ACTION_PICK,
									null);
							intent1.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							InformationActivity.this.startActivityForResult(intent1, PHOTOZOOM);
							break;
						case 1:
							// Camera capture needs mounted external storage; otherwise this choice
							// does nothing.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								SDCardUtil.createImageFile(SDCardUtil.photo);
								// The name comes from today's date string; the same ImageName is
								// read back in onActivityResult to locate the captured file.
								ImageName = "/" + Util.getStringToday()
										+ ".jpg";
								Log.i("file", SDCardUtil.getSDCardPath()
										+ SDCardUtil.photo + ImageName);
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(SDCardUtil
												.getSDCardPath()
												+ SDCardUtil.photo, ImageName)));
								Log.i("ImageName.......", ImageName + "");
								InformationActivity.this.startActivityForResult(intent, PHOTOGRAPH);
							}
							break;
						}
					}
				};
				setHeadDialog.setTitle("上传头像");
				setHeadDialog.create().show();
				break;
			case R.id.layout_name:
				// Codes match the editor's indices: 0 name, 1 nick, 2 mobi, 4 email.
				code = 0;
				Change("name", member.getName(), code);
				break;
			case R.id.layout_nick:
				code = 1;
				Change("nick", member.getNick(), code);
				break;
			case R.id.layout_sex:
				DefaultDialog setSexDialog = new DefaultDialog(this,
						sexitem, false) {

					@Override
					protected void doPositive() {
					}

					@Override
					protected void doItems(int which) {
						switch (which) {
						case 0:
							setSex = "0";
							break;
						case 1:
							setSex = "1";
							break;
						}
						// Sex is saved straight to the server; the label and the local row change
						// only after Result 1.
						AjaxParams params = new AjaxParams();
						params.put("openid", preferences.getString("openid",
								null));
						params.put("sex", setSex);
						fh.post("http://app.service.example/appmember/SetData", params,
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										Log.i("t", t);
										JSONObject json = Util
												.GetJsonObject(t);
										if (json != null
												&& json.getIntValue("Result") == 1) {
											member.setSex(setSex);
											if (member.getSex().equals("0")) {
												sex.setText("男");
											} else {
												sex.setText("女");
											}
											setdata(member);
										} else {
											SendMessage
													.sendMessage(
															InformationActivity.this,
															"修改失败");
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										SendMessage.sendMessage(
												InformationActivity.this, "请求失败");
									}

								});
					}
				};
				setSexDialog.setTitle("性别");
				setSexDialog.create().show();
				break;
			case R.id.layout_email:
				code = 4;
				Change("email", member.getEmail(), code);
				break;
			case R.id.layout_mobi:
				code = 2;
				Change("mobi", member.getMobi(), code);
				break;
			default:
				break;
			}
		} else {
			SendMessage.sendMessage(this, "获取数据失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestCode", requestCode + "");
		Log.i("resultCode", resultCode + "");
		// -2 is the editor's cancel. Activities that succeed return RESULT_OK (-1), which passes
		// through to the photo branches. Field edits return index + 1, e.g. an edited email (index
		// 4) returns 5.
		if (resultCode != -2) {
			if (resultCode == 1) {
				// Reads the extra keyed by setdata[code], relying on code still holding the index
				// set when the editor was launched.
				member.setName(data.getStringExtra(setdata[code]));
				name.setText(member.getName());
			}
			if (resultCode == 2) {
				member.setNick(data.getStringExtra(setdata[code]));
				nick.setText(member.getNick());
			}
			if (resultCode == 3) {
				member.setMobi(data.getStringExtra(setdata[code]));
				mobi.setText(member.getMobi());
			}
			if (resultCode == 5) {
				member.setEmail(data.getStringExtra(setdata[code]));
				email.setText(member.getEmail());
			}

			// The camera writes to the file named earlier instead of returning it in data, so this
			// branch runs before the null check on data.
			if (requestCode == PHOTOGRAPH && resultCode == RESULT_OK) {
				File file = new File(SDCardUtil.getSDCardPath()
						+ SDCardUtil.photo + ImageName);
				CropPhoto(Uri.fromFile(file));
			}
			if (data != null) {
				// The gallery result carries the picked image's URI.
				if (requestCode == PHOTOZOOM) {
					CropPhoto(data.getData());
				}
				// The crop intent asks for return-data, so the 80x80 bitmap arrives in the extras
				// under "data".
				if (requestCode == PHOTORESULT) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = bundle.getParcelable("data");
						// Saved as head.jpg in the photo directory; a null file means it could not
						// be written, and the SD card message is shown.
						File file = BitmapUtils.SavePicInLocal(photo,
								SDCardUtil.photo, "head.jpg");
						if (file != null) {
							// The progress dialog stays up until one of the two callbacks
							// dismisses it.
							dialog = DefaultDialog.showview(this);
							dialog.show();
							String url = "http://app.service.example/appmember/SavePhoto/";
							Log.i("file", file.getAbsolutePath());
							RequestParams params = new RequestParams();
							try {
								params.put("file", file, "image/pjpeg");
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							params.put("openid",
									preferences.getString("openid", null));
							params.put("file", "head");
							Log.i("params", params.toString() + "");
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(this, url, params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											dialog.dismiss();
											String str = "";
											try {
												str = new String(responseBody,
														"UTF-8");
												Log.i("str", str);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											JSONObject json = Util
													.GetJsonObject(str);
											if (json != null) {
												// On Result 1 the cropped bitmap is shown, the
												// server's ImagePath becomes the new photo, the row
												// is saved, and the local photo and image
												// directories are deleted recursively.
												if (json.getIntValue("Result") == 1) {
													head.setImageBitmap(photo);
													member.setPhoto(json
															.getString("ImagePath"));
													setdata(member);
													File file1 = new File(
															SDCardUtil
																	.getSDCardPath()
																	+ SDCardUtil.photo);
													OperationFileHelper
															.RecursionDeleteFile(file1);
													File file2 = new File(
															SDCardUtil
																	.getSDCardPath()
																	+ SDCardUtil.image);
													OperationFileHelper
															.RecursionDeleteFile(file2);
													SendMessage.sendMessage(
															InformationActivity.this,
															"上传成功");
												} else {
													SendMessage.sendMessage(
															InformationActivity.this,
															"上传失败");
												}
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											dialog.dismiss();
											Log.i("onFailure", (responseBody != null ? new String(
													responseBody) : "")
													+ "   " + error.getMessage());
											SendMessage.sendMessage(
													InformationActivity.this,
													"上传失败");
										}

									});
						} else {
							SendMessage
									.sendMessage(this, "上传失败，SDCard不可用");
						}

					}
				}
				// Runs for any result that carries data, including field edits, so those changes
				// reach the local database here.
				setdata(member);
			}
		}
	}

	/**
	 * Packs the current value under the field's key plus its index as "type", matching what
	 * InformatiionModifyActivity reads. All edits share request code modify, so only the result
	 * code says which field changed.
	 */
	private void Change(String key, String value, int type) {
		Intent intent = new Intent(this, InformatiionModifyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, modify);
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 80x80 and returned inline; the
	 * result comes back as PHOTORESULT.
	 */
	public void CropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}

	/**
	 * Upserts by the userid from preferences (default "-1"): if any row matches, the matching rows
	 * are updated; otherwise the User is inserted. The userid is spliced into the where clause
	 * inside double quotes.
	 */
	private void setdata(User information) {

		List<User> list = fd.findAllByWhere(User.class,
				"userid=\"" + preferences.getString("userid", "-1") + "\"");
		if (list.size() > 0) {
			fd.update(information,
					"userid=\"" + preferences.getString("userid", "-1") + "\"");
		} else {
			fd.save(information);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			// Back from the action bar just finishes this screen with a slide animation and
			// returns no result.
			overridePendingTransition(0, R.anim.push_right_in);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
