package com.telnovex.activity.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.baidu.location.LocationClient;
import com.telnovex.APP;
import com.telnovex.NewFound;
import com.telnovex.R;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.dialog.LoginDialog;
import com.telnovex.utilt.BitmapUtils;
import com.telnovex.utilt.OperationFileHelper;
import com.telnovex.utilt.SDCardUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.UploadFilesAsyncTask;
import com.telnovex.utilt.Util;
import com.telnovex.xiangce.Bimp;
import com.telnovex.xiangce.ImageGridActivity;
import com.telnovex.xiangce.ImageGridAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 爆料界面
 */
public class BidActivity extends SherlockActivity implements OnClickListener{
	private FinalHttp fh;
	private FinalBitmap fb;
	List<LinearLayout> layouts;//存放标题的集合
	public static List<LinearLayout>imageLayouts;//存放图片的集合
    String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
	String PREFIX = "--" , LINEND = "\r\n";
	String MULTIPART_FROM_DATA = "multipart/form-data"; 
	String CHARSET = "UTF-8"; 
	 /**
	  * Labels of the picture-source dialog; position 0 leads to the album picker and position 1 to
	  * the camera in doItems below.
	  */
	 String[]headitem={"相册","照相"};
	 public static ImageView addimg;
	 
	 /**
	  * Camera output file: set just before the capture intent is sent, then read and reset to null
	  * in onActivityResult, where a null or absent file means no usable photo.
	  */
	 private File picFile = null;
	/**
	 * With itemMax (4) images per row, AddMax (6) images fill row 0 with four and row 1 with two,
	 * so the two image rows built in onCreate are enough.
	 */
	public static final int AddMax = 6;
	/**
	 * Labels per row in the label area; onCreate also derives the image row count from it.
	 */
	public static final int labelMax = 3;
	public static final int itemMax = 4;
	/**
	 * Either "DisClose" or "HelpPage" in this code; it picks the label data in onCreate and the
	 * endpoint when sending.
	 */
	private String Type;//标识当前地址
	/**
	 * Label views in the same order as the label data, so a label's tag indexes both.
	 */
	private List<TextView> texts;
	/**
	 * Image cell views in the same order as list; a cell's position here decides its row,
	 * position/itemMax.
	 */
	public static List<View> listView;
	LinearLayout biaoqian;
	LinearLayout imglayout;
	/**
	 * Compressed image files to send, shared with the cell listeners; set to null when the screen
	 * closes after an upload or a discard.
	 */
	public static List<File> list;
	public List<Map<String,Object>>listdata;
	private String ShowType;
	
	/**
	 * The "login" preferences supply openid and usernick for every post.
	 */
	private SharedPreferences preferences; 
	public EditText bidcontent;
	private LocationClient mlLocationClient;
	/**
	 * Location toggle; while isLocation is true, its text is what gets sent as the address.
	 */
	public static TextView address;
	TextView choose;
	/**
	 * Pixel size of each square image cell and the height of image row 0, read from bid_imagesize.
	 */
	int h;
	private boolean isLocation=false;//记录是否获取地址
	
	int code=-1;
	int count=2;
	UploadFilesAsyncTask uploadfiles;
	/**
	 * Progress dialog shown only for a post without images; dismissed on the response or by the
	 * back key.
	 */
	public Dialog dialog;
	/**
	 * Starts as the Id from the extras and changes when a label is tapped; a text-only post needs
	 * it non-empty.
	 */
	private String discode="";//返回的ID
	private String Name="";//返回的Name
	/**
	 * Reads the target label and mode from the extras, picks the label data, then builds the image
	 * rows with the add button in row 0 and enough label rows for labelMax labels each.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		fh = new FinalHttp();
		fb = FinalBitmap.create(this);
		Bundle bundle=getIntent().getExtras();
		Log.i("bunlde", bundle+"");
		
		// Without extras the screen opens in DisClose mode with no label preselected, and ShowType
		// stays null, so the branch below offers Util.disclose.
		if(bundle!=null){
			Name=bundle.getString("Name");
			discode=bundle.getString("Id");
			Type=bundle.getString("Type");
			ShowType=bundle.getString("ShowType");
		}else{
			Type="DisClose";
			discode="";
			Name="";
		}
	
		listdata = new ArrayList<Map<String,Object>>();
		texts=new ArrayList<TextView>();
		if(Type!=null){
			if(Type.equals("DisClose")){
				//我关注的
				if(ShowType!=null&&ShowType.equals("C")&&NewFound.myCircleList!=null&&NewFound.myCircleList.size()>1){
					// This is a subList view that leaves out the last circle. Because it is a
					// view, the removeAll below also removes entries from NewFound.myCircleList
					// itself.
					listdata=NewFound.myCircleList.subList(0, NewFound.myCircleList.size()-1);
				//全部圈子
				}else{
					listdata = Util.disclose.subList(0, Util.disclose.size());
				}
				// Labels also present in Util.Notdisclose are removed, matched by the maps'
				// equals.
				listdata.removeAll(Util.Notdisclose);
			}
			if(Type.equals("HelpPage")){
				// HelpPage mode offers every head entry except the first.
				listdata =Util.headlist.subList(1, Util.headlist.size()); 
			}
		}
	
		setContentView(R.layout.activity_bid);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable bd=(ColorDrawable)getResources().getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(bd);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);
		
		h = (int) getResources().getDimension(R.dimen.bid_imagesize);
		bidcontent = (EditText) findViewById(R.id.bid_content);
		address = (TextView) findViewById(R.id.address);
		choose=(TextView)findViewById(R.id.choose);
		biaoqian=(LinearLayout)findViewById(R.id.biaoqian);
		imglayout=(LinearLayout)findViewById(R.id.imagelayout);
		// Shows the name from the extras until a label is tapped.
		choose.setText(Name);
		layouts=new ArrayList<LinearLayout>();
		imageLayouts=new ArrayList<LinearLayout>();
		list=new ArrayList<File>();
		listView=new ArrayList<View>();
		//添加布局
		for(int i=0;i<Math.ceil(labelMax/3)+1;i++){
			// labelMax/3 is integer division: 3/3 = 1, ceil keeps 1, plus 1 gives two image rows,
			// enough for AddMax images at itemMax per row.
			LinearLayout layout=new LinearLayout(BidActivity.this);
			// Row 0 gets the fixed height h and a top margin; row 1 wraps its content.
			if(i==0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, h);
				params.setMargins(0, 20, 0, 0);
				layout.setLayoutParams(params);
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
			}
			
			layout.setOrientation(LinearLayout.HORIZONTAL);
			imageLayouts.add(layout);
			imglayout.addView(layout);
		}
		//添加图片
		addimg=new ImageView(BidActivity.this);
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
				h, h);
		addimg.setLayoutParams(imageparams);
		addimg.setScaleType(ScaleType.FIT_XY);
		addimg.setImageResource(R.drawable.camera_take_phone);
		// Tapping the add button offers album or camera; each choice first checks that external
		// storage is mounted.
		addimg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DefaultDialog setHeadDialog=new DefaultDialog(BidActivity.this,headitem,false) {
					
					@Override
					protected void doPositive() {
						
					}
					
					@Override
					protected void doItems(int which) {
						switch (which) {
						case 0:// 相册
							if (Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED)) {
								SDCardUtil.createImageFile(SDCardUtil.photo);
								Intent intent = new Intent(
										BidActivity.this, ImageGridActivity.class);
								// The album picker's choices come back through Bimp.drr, read in
								// onActivityResult.
								startActivityForResult(intent, PHOTORESULT);
							} else {
								SendMessage.showToast(BidActivity.this, "无内存卡操作");
							}
						
							break;
						case 1:// 照相
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								SDCardUtil.createImageFile(SDCardUtil.photo);// 创建文件
								// With EXTRA_OUTPUT the camera writes the full image to picFile,
								// named from Util.getStringToday() plus .jpg, rather than
								// returning a thumbnail.
								String ImageName = "/"
										+ Util.getStringToday() + ".jpg";
								picFile = new File(SDCardUtil.getSDCardPath()
										+ SDCardUtil.photo, ImageName);
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picFile));
								startActivityForResult(intent, PHOTOGRAPH);
							} else {
								SendMessage.showToast(BidActivity.this, "无内存卡操作");
							}
						
							break;
						default:
							break;
						}
					}
				};
				setHeadDialog.create().show();
			}
		});
		// Before any image is added, the add button is the only cell in row 0.
		imageLayouts.get(0).addView(addimg);
		
		if(listdata!=null){
			//添加标签
			for(int i=0;i<Math.ceil(listdata.size()/labelMax)+1;i++){
				// listdata.size()/labelMax is integer division, so rows = size/3 + 1: 7 labels
				// give 3 rows (3+3+1), 6 labels also 3 with the last empty, 0 labels one empty
				// row; label i later goes to row i/3, which always exists.
				LinearLayout layout=new LinearLayout(BidActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layouts.add(layout);
				biaoqian.addView(layout);
			}
			addbiaoqian(listdata);
		}
			
		// Taps on the address view are handled in onClick below.
		address.setOnClickListener(BidActivity.this);
		
	}
	/**打开照相机*/
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Turns each picked or captured picture into a scaled, compressed copy in the photo directory
	 * and attaches it through addimage while fewer than AddMax are held.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File fileImage =null;
		// The display size is the target passed to BitmapUtils.getSmallBitmap when scaling.
		int imageWidth=getWindowManager().getDefaultDisplay().getWidth(),imageHeight=getWindowManager().getDefaultDisplay().getHeight();
		Log.i("resultCode", resultCode+"");
		// The album picker returns with RESULT_CANCELED. The chosen paths are read from Bimp.drr and
		// cleared afterwards, so the same picks are not added twice.
		if(resultCode == RESULT_CANCELED){
			// This branch is checked apart from the request code, so a cancelled camera capture
			// also passes through it before the PHOTOGRAPH check.
			if(Bimp.drr!=null&&Bimp.drr.size()>0){
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Bitmap bm = BitmapUtils.getSmallBitmap(Bimp.drr.get(i), imageWidth, imageHeight);
					// Each copy is named from Util.getStringToday() plus the batch position i,
					// with no extension; an existing file of that name is deleted and replaced.
					fileImage=new File(SDCardUtil.getSDCardPath()+ SDCardUtil.photo+ String.valueOf(Util.getStringToday()+i));
					if(fileImage.exists()){
						fileImage.delete();//删除原始文件
					}
					try {
						// A failed createNewFile is only printed; the exists check below then
						// decides whether the copy is attached.
						fileImage.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapUtils.compressBmpToFile(bm,fileImage);
					if(bm!=null&&!bm.isRecycled()){
						bm.recycle();//回收
					}
					// Recycling and the gc hint free the scaled bitmap before the next path is
					// decoded.
					System.gc();
			      //压缩图片后添加到数组中
					if(fileImage.exists()){
						// Once the list holds AddMax images, the add button is
						// taken off row 1 and the rest of the batch is dropped.
						if(list.size()<AddMax){
							// The index passed is the new file's position, list.size()-1, which
							// addimage uses to pick its row.
							list.add(fileImage);
							addimage(fileImage,list.lastIndexOf(fileImage));
							fileImage=null;
						}else{
							//移除添加按钮
							imageLayouts.get(1).removeView(addimg);
							SendMessage.showToast(BidActivity.this, "最多只能上传"+AddMax+"张图片");
							return;
						}
						
					}else{
						// A copy that was not written stops the batch here; the paths still
						// pending are then cleared with the rest.
						SendMessage.showToast(BidActivity.this, "载入图片错误");
						break;
					}
				}
			}
			
			//清空图片
			Bimp.drr.clear();
		}
		//打开相机
		if (requestCode == PHOTOGRAPH) {
			// Runs on the request code alone; whether a photo arrived is judged by picFile
			// existing.
			Bitmap bm = null;
			if (picFile != null &&picFile.exists()) {
				try {	
					bm=BitmapUtils.getSmallBitmap(picFile.getAbsolutePath(), imageWidth, imageHeight);
					Log.i("bm size", bm.getWidth()+"==="+bm.getHeight());
					// The scaled copy is named from Util.getStringToday() alone, without a batch
					// position or an extension.
					fileImage=new File(SDCardUtil.getSDCardPath()+ SDCardUtil.photo+ String.valueOf(Util.getStringToday())); 
				    if(fileImage.exists()){
				    	fileImage.delete();
				    }
				    fileImage.createNewFile();
					BitmapUtils.compressBmpToFile(bm,fileImage);
					picFile=null;
					if(bm!=null&&!bm.isRecycled()){
						bm.recycle();//回收
					}
					System.gc();
				} catch (OutOfMemoryError e) {
					// A photo that could not be scaled or written is not attached.
					fileImage=null;
					picFile=null;
					SendMessage.showToast(BidActivity.this, "载入图片错误");
				} catch (IOException e) {
					// On an IOException fileImage keeps its path, and the exists check below
					// decides whether it is attached.
					e.printStackTrace();
				}
			
				if (fileImage != null &&fileImage.exists()) {
					
					// Same AddMax cap as the album path.
					if(list.size()<AddMax){
						list.add(fileImage);
						addimage(fileImage,list.lastIndexOf(fileImage));
					}else{
						//移除添加按钮
						imageLayouts.get(1).removeView(addimg);
						SendMessage.showToast(BidActivity.this, "最多只能上传"+AddMax+"张图片");
					}
				
				}
			
			}else{
				// No camera file: the pending target is dropped and an error toast shown.
				picFile=null;
				SendMessage.showToast(BidActivity.this, "载入图片错误");
			}
		
		}
			
	}
	 /*
	   * 
	   当点击时响应时触发的事件
	   */
	  @Override
	  public void onClick(View v) {
	      // Only the address view is handled: each tap flips isLocation, requesting a location
	      // when it was off, and stopping the client and restoring the prompt text when it was on.
	      switch (v.getId()) {
	    
	      case R.id.address:
	    	  //如果当前是未获取，
	    	  if(!isLocation){
	    		  address.setText("正在获取中····");
	    		  APP.mLocationClient.start();
					//发起定位
					APP.mLocationClient.requestLocation();
	    	  }else{
	    		  if(APP.mLocationClient!=null&&APP.mLocationClient.isStarted()){
	    			  APP.mLocationClient.stop();
	    			  address.setText("点击获取位置信息");
	    		  }
	    	  }
	    	  isLocation=!isLocation;
	    	  break;
		default:
			break;
	      }
		
	  }
	  
		/**上传参数Map<String,Object> map*/
		private Map<String,Object> postText(){
			// If either coordinate is 0.0 both are zeroed, so a fix with one axis missing is sent
			// as 0,0; e.g. Latitude 22.27 with Longitude 0.0 becomes 0.0 and 0.0.
			if(APP.Latitude==0.0||APP.Longitude==0.0){
				APP.Latitude=0.0;
				APP.Longitude=0.0;
			}
			Map<String,Object>map=new HashMap<String, Object>();
			// openid is null when the login file has none; the title puts usernick, empty if
			// missing, before a fixed phrase.
			map.put("openid", preferences.getString("openid", null));
			map.put("discode", discode);
			map.put("title", preferences.getString("usernick", "")+"在珠海微助手上说");
			map.put("content", bidcontent.getText().toString());
			if(isLocation){
				map.put("address", address.getText().toString());
			}else{
				map.put("address","");
			}
			// mapY carries the longitude and mapX the latitude, the same mapping as the text-only
			// post.
			map.put("mapY", APP.Longitude);
			map.put("mapX", APP.Latitude);
			return map;
		}
		
		//添加图片
		public void addimage(File file,final int index){
			// Adds an h by h cell for file at position index to row index/itemMax, moves the add
			// button behind it or to the next row, and lowers ImageGridAdapter.maxchoose by one.
			final View view=LayoutInflater.from(BidActivity.this).inflate(R.layout.imagecom, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					h, h);
			view.setLayoutParams(params);
			ImageView image=(ImageView)view.findViewById(R.id.iamgecom);
			ProgressBar bar=(ProgressBar)view.findViewById(R.id.imageloading);
			ImageView remove=(ImageView)view.findViewById(R.id.iamgeremove);
			
			// Removing a cell keeps rows packed at four: removing from row 0 pulls row 1's first
			// image up, and if row 1 holds no image, any add button there moves up instead.
			remove.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the cell's current position, not its position when added, since earlier
					// removals shift it.
					int child=listView.indexOf(view);
					// child/itemMax is int division, so ceil changes nothing: positions 0–3 are
					// row 0 and 4–5 row 1.
					if(child>=itemMax){
						imageLayouts.get((int) Math.ceil(child/itemMax)).removeView(listView.get(child));
					}else{
						imageLayouts.get((int) Math.ceil(child/itemMax)).removeView(listView.get(child));
						//有下一行
						if(listView.size()>itemMax){
							// Example: with six cells, removing position 1 moves listView[4] from
							// row 1 to the end of row 0, which again holds four.
							imageLayouts.get((int) Math.ceil(child/itemMax)+1).removeView(listView.get(itemMax));
							imageLayouts.get((int) Math.ceil(child/itemMax)).addView(listView.get(itemMax));
						}else{
							if(imageLayouts.get((int) Math.ceil(child/itemMax)+1).getChildCount()>0){
								imageLayouts.get((int) Math.ceil(child/itemMax)+1).removeView(addimg);
								imageLayouts.get((int) Math.ceil(child/itemMax)).addView(addimg);
							}
						}
					}
					// A full list had no add button anywhere; after the shifts above, row 1 holds
					// one image and the button is put back behind it.
					if(list.size()==AddMax){
						imageLayouts.get(1).addView(addimg);
					}
						//清除删除第几个子结点
					list.remove(file);
					// list and listView lose the same entry, keeping their orders aligned;
					// maxchoose rises to mirror the decrement in addimage.
					listView.remove(view);
					ImageGridAdapter.maxchoose++;
				}
			});
			image.setScaleType(ScaleType.CENTER_CROP);
			// The thumbnail is loaded from the file path by FinalBitmap.
			fb.display(image, file.getAbsolutePath());
			// The tag keeps the position at add time; the click below uses the cell's current
			// place in listView instead.
			image.setTag(index);
			// This changes the params object already set on the cell, so the margins take effect
			// when it is laid out.
			params.setMargins(10, 10, 0, 10);
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index=listView.indexOf(view);
					List<String> fileurl=new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						fileurl.add("file://"+list.get(i).getAbsolutePath());
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("urls", fileurl);
					ImagePagerActivity.EXTRA_IMAGE_TYPE="list";
					//打开图片浏览界面
					Util.imageBrowser(BidActivity.this, index, map);
					
				}
			});
			//加到每排里
			imageLayouts.get((int) Math.ceil(index/itemMax)).removeView(addimg);
			// The add button is taken out first so the new cell lands where it stood, then it is
			// re-added behind the cell or moved on.
			imageLayouts.get((int) Math.ceil(index/itemMax)).addView(view);
			listView.add(view);
			//如果每行的View数目不超过3
			if(imageLayouts.get((int) Math.ceil(index/itemMax)).getChildCount()<=itemMax-1){
				// A row with at most itemMax-1 = 3 children has room, so the button stays here
				// unless AddMax images are now held; e.g. the sixth image (index 5) leaves row 1
				// with two images and no button.
				if(list.size()<AddMax){
						imageLayouts.get((int) Math.ceil(index/itemMax)).addView(addimg);
				}
			}else{
				//放到下一行
				if(imageLayouts.get((int) Math.ceil(index/itemMax)+1)!=null){
					// A row filled by this cell sends the button on: index 3 fills row 0, so the
					// button goes to row 1.
					imageLayouts.get((int) Math.ceil(index/itemMax)+1).addView(addimg);
				}
			}
			ImageGridAdapter.maxchoose--;
		}
		/**添加标签*/
		private void addbiaoqian(List<Map<String,Object>>list){
			 // Builds one label per map, using Name for its text and Id for discode, three per
			 // row; the parameter list shadows the static file list here and in the listeners.
			 int choosePosition=0;//需要被选择的位置
			int dp=(int) getResources().getDimension(R.dimen.new_list_margin);//标签的间距
			// Text size grows with screen width over a 320-pixel base and shrinks with density;
			// e.g. 720 px wide at density 2.0 gives ratio 2.25, size 6.0 and setTextSize(13).
			float ratio=getWindowManager().getDefaultDisplay().getWidth()/320.0F;
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float density=(dm.density); 
			float size=12.0F/density;
			for (int i=0;i<list.size();i++) {
				final TextView text=new TextView(BidActivity.this);
				text.setTextSize((int)(size*ratio));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(dp, dp/2, dp, dp/2);//设置每个bt之间的上下左右的间距
				text.setLayoutParams(params);
				text.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				// The tag i indexes both texts and the label data.
				text.setTag(i);
				text.setTextColor(Color.WHITE);
				
				text.setPadding(dp, dp, dp, dp);
				text.setText(list.get(i).get("Name").toString());
				text.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// A tap highlights this label through Util.titleSelected, shows its name
						// and makes its Id the discode sent.
						Util.titleSelected((int)text.getTag(), texts);
						choose.setText(text.getText());
						discode=list.get((int)text.getTag()).get("Id").toString();
					}
				});
				texts.add(text);
				// i/labelMax is int division: labels 0–2 go to row 0, 3–5 to row 1.
				layouts.get((int) Math.ceil(i/labelMax)).addView(text);
				//判断需要被选中的标签
				if(discode.equals(list.get(i).get("Id").toString())){
					// The label whose Id equals the discode from the extras is preselected; with
					// none, label 0 is, and with duplicate Ids the last match wins.
					choosePosition=i;
				}
			}
			//选中标签
			Util.titleSelected(choosePosition, texts);
		}
		  
		 @Override	  
			public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
				getMenuInflater();
				// The factory catches the platform's internal menu item view classes and sets
				// their text to 16 sp; for other names, or when creation throws, it returns null
				// so the inflater's own handling is used.
				getLayoutInflater().setFactory(new Factory() {
					
					@Override
					public View onCreateView(String name, Context arg1, AttributeSet attrs) {
						 if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
				            		 ||name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
						        try {
						            LayoutInflater f = getLayoutInflater();
						            final View view = f.createView(name, null, attrs);
						            System.out.println(view instanceof TextView);
						            if(view instanceof TextView){
						            	((TextView)view).setTextSize(16);
						            }
						            return view;
						        } catch (InflateException e) {
						            e.printStackTrace();
						        } catch (ClassNotFoundException e) {
						            e.printStackTrace();
						        }
				           
				        }
						return null;
					}
				});
				// The bid item inflated here is handled in onMenuItemSelected.
				MenuInflater inflater=getSupportMenuInflater();
				inflater.inflate(R.menu.bid, menu);
				return super.onCreateOptionsMenu(menu);
			
		  }
		  @Override
			public boolean onMenuItemSelected(int featureId,
					com.actionbarsherlock.view.MenuItem item) {
				switch (item.getItemId()) {
				
				// Home asks before discarding; on confirm the picker count resets to 6 and the
				// photo and image directories are deleted recursively with everything in them.
				case android.R.id.home:
					LoginDialog tip=new LoginDialog(BidActivity.this,"是否放弃编辑？") {
						
						@Override
						protected void doPositive() {
							//当取消时初始化最大值
							ImageGridAdapter.maxchoose=6;
							File photo= new File(SDCardUtil.getSDCardPath()+ SDCardUtil.photo);
							OperationFileHelper.RecursionDeleteFile(photo);
							File image= new File(SDCardUtil.getSDCardPath()+ SDCardUtil.image);
							OperationFileHelper.RecursionDeleteFile(image);
							finish();
							list.clear();
							list=null;
						}
						
						@Override
						protected boolean doback() {
							return true;
						}
					};
					tip.show();
					break;
				case R.id.bid:
				
					// && binds tighter than |, so this reads hasImages | (hasText && discode
					// non-empty): a post with images passes even with an empty discode.
					boolean issuccess=(list!=null&&list.size()>0)|(bidcontent.getText().toString()!=null&&!bidcontent.getText().toString().equals(""))&&discode!=null&&!discode.equals("");
					if(issuccess){
						// Sending needs a non-empty stored openid; otherwise the login prompt
						// below is shown.
						if( preferences.getString("openid", null)!=null&&!preferences.getString("openid", null).equals("")){
							final String url;
							//爆料
							if(Type.equals("DisClose")){
								// The endpoint follows Type; any other value leaves url null.
								url="http://app.example/appdisclose/SendMudTips/";
							}else if(Type.equals("HelpPage")){
								//报名
								url="http://app.example/apphelppage/SendMudTips/";
							}else{
								url=null;
							}
							// With images, the upload runs in UploadFilesAsyncTask and this screen
							// closes at once. Progress is shown in FoundActvity's bar. The task keeps
							// the files; the shared list ends with this screen, as on a discard.
							if(list.size()>0){
								// postText() is called now, so text, label and location are fixed
								// at the moment of sending.
								uploadfiles=new UploadFilesAsyncTask (BidActivity.this, list, url, postText(),Name);
								uploadfiles.execute();
								if(FoundActvity.bar!=null)FoundActvity.bar.setTitle("发送中····");
								list=null;
								finish();
							}else{
								// Text-only path: the progress dialog stays up until the response.
								dialog=DefaultDialog.showview(this);
								dialog.show();
								// Same zeroing rule as postText.
								if(APP.Latitude==0.0||APP.Longitude==0.0){
									APP.Latitude=0.0;
									APP.Longitude=0.0;
								}
								AjaxParams params = new AjaxParams();
								params.put("openid", preferences.getString("openid", null));
								params.put("discode", discode);
								params.put("title", preferences.getString("usernick", "")+"在珠海微助手上说");
								params.put("content", bidcontent.getText().toString());
								if(isLocation){
									params.put("address", address.getText().toString());
								}else{
									params.put("address","");
								}
							
								// Coordinates go as strings here; mapY is the longitude, as in
								// postText.
								params.put("mapY", APP.Longitude+"");
								params.put("mapX", APP.Latitude+"");
								fh.post(url, params, new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										Log.i("Result", t);
										// The double negation reads dialog != null &&
										// dialog.isShowing().
										if (!(dialog == null || !dialog.isShowing())) {
											dialog.dismiss();
										}
										// When the reply does not parse, only the dismissal above
										// happens.
										com.alibaba.fastjson.JSONObject jsonObject=Util.GetJsonObject(t);
										if(jsonObject!=null){
											// A Result of 1 means the post was accepted, and the
											// caller receives result code BIDRESULT. A Result of 0
											// offers the login screen and shows ResultErr.
											if(jsonObject.getIntValue("Result")==1){
												//清空图片
												ImageGridAdapter.maxchoose=6;
												// list is emptied but kept here, whereas the upload
												// path sets it to null.
												list.clear();
												bidcontent.setText("");//清空
												setResult(Util.BIDRESULT);
												finish();
											}else if(jsonObject.getIntValue("Result")==0){
												Intent intent=new Intent(BidActivity.this,LoginActivity.class);
												LoginDialog dialog=new LoginDialog(BidActivity.this, "是否登陆？") {
													
													@Override
													protected void doPositive() {
														startActivity(intent);
														overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
													}
													
													@Override
													protected boolean doback() {
														return false;
													}
												};
												dialog.show();
												SendMessage.sendMessage(BidActivity.this, jsonObject.getString("ResultErr"));
											}
											
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										// A failed request only closes the dialog; the draft stays
										// for another try.
										super.onFailure(t, errorNo, strMsg);
										if (!(dialog == null || !dialog.isShowing())) {
											dialog.dismiss();
										}
									}
								   });
							
							}
				
					}else{
						Log.i("LoginActivity----", "LoginActivity");
						// Without a stored openid the user is offered the login screen and the
						// draft stays open.
						final Intent intent = new Intent(this,
								LoginActivity.class);
						LoginDialog dialog = new LoginDialog(this, "是否马上登陆？") {
							
							@Override
							protected void doPositive() {
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
								
							}
							
							@Override
							protected boolean doback() {
								return false;
							}
						};
						dialog.show();
						}
					}else{
						// Shown when the check above fails: no images and either no text or no
						// label.
						SendMessage.sendMessage(BidActivity.this, "爆料内容或者选择标签不能为空");
					}
					break;
				default:
					break;
				}
				return super.onMenuItemSelected(featureId, item);
			}
			/**end menu*/

		  
		@Override
		protected void onDestroy() {
			// Only the default handling; the static fields such as list, imageLayouts and addimg
			// are left as they are.
			super.onDestroy();
		}
		/** 监听屏幕旋转 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}
		@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The back key is consumed: any progress dialog is dismissed and the same discard
				// prompt as Home appears, so the screen closes only on confirmation.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						// 显示对话框
					if (!(dialog == null || !dialog.isShowing())) {
						dialog.dismiss();
					}

					LoginDialog tip=new LoginDialog(this, "是否放弃编辑？") {
						
						@Override
						protected void doPositive() {
					
							  ImageGridAdapter.maxchoose=6;
							  //删除多余文件，行进循环删除
							  File photo= new File(SDCardUtil.getSDCardPath()+ SDCardUtil.photo);
							  OperationFileHelper.RecursionDeleteFile(photo);
							  File image= new File(SDCardUtil.getSDCardPath()+ SDCardUtil.image);
							  OperationFileHelper.RecursionDeleteFile(image);
							 
							  list.clear();
							  list=null;
							  finish();
							  // The screen then slides out with slide_up_out and no enter
							  // animation.
							  overridePendingTransition(0, R.anim.slide_up_out);
						}
						
						@Override
						protected boolean doback() {
							return true;
						}
					};
					tip.show();
					return true;
				}
				return super.onKeyDown(keyCode, event);
		 }
		  
	    
}
