/*
 * Binds a list of FoundList posts to item_found rows. Each row shows the poster's avatar, name,
 * relative time, emoji-parsed text, address, coin tag, reply and praise counts, and up to six
 * thumbnails in two rows of three. The constructor works out thumbnail sizes from the screen width
 * and builds the image options used for a lone picture. Row buttons share one FinalHttp client:
 * praise fetches a new count for its row, and delete asks for confirmation, posts the removal,
 * then drops the post from the list and from cached JSON lists kept in a FinalDb database. The
 * context must be an Activity, since sizing, dialogs and transitions cast it.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.telnovex.R;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.found.FoundinformationActivity;
import com.telnovex.activity.other.ImagePagerActivity;
import com.telnovex.bean.FoundCache;
import com.telnovex.bean.FoundList;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.dialog.YesOrNoDialog;
import com.telnovex.emoji.EmojiParser;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FoundAdapter extends BaseAdapter {
	private Context context ;
	private List<FoundList> data;
	private String openid,userid;
	/**
	 * Post chosen for deletion; set when the delete is confirmed and read again inside the
	 * response callback.
	 */
	public FoundList deletemap;
	/**
	 * Progress dialog shown while a delete request is in flight; dismissed on both success and
	 * failure.
	 */
	public Dialog tip ;
	private List<LinearLayout> imagelayout ;
	private List<List<LinearLayout>> itemlayout;
	/**
	 * Self reference so listeners in anonymous classes can reach the adapter's context.
	 */
	FoundAdapter mAdapter;
	private FinalBitmap fb;
	public YesOrNoDialog dialog ;
	/**
	 * Listing mode; the value "MyDisclose" disables the avatar click in each row.
	 */
	private String Posttype ;
	private DisplayImageOptions options;
	/**
	 * Thumbnails per row; thumbnail i goes into row i / imagecolumn.
	 */
	private int imagecolumn = 3;
	int width,width1,width2,height;
    List<String> displayedImages ;
	FinalHttp fh ;
	FinalDb fd;
	public FoundAdapter(Context context, List<FoundList> data,String openid,String userid,String Posttype) {
		super();
		this.context = context;
		this.data = data;
		this.openid = openid;
		this.userid = userid;
	    // Cell side for multi-image posts: a third of the screen width left after the
	    // found_imagewidth dimension, e.g. (1080 - 120) / 3 = 320 px.
	    width = (int) context.getResources().getDimension(R.dimen.found_imagewidth);
         width = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth()-width)/3 ;
	    // width1, width2 and height all come to a third of the screen width, e.g. 360 px on a 1080
	    // px screen; width1 drives the single-image processor, width2 and height size the
	    // single-image cell.
	    width1 = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth())/3;
	    width2 = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth())*1/3;
	    height = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth())*1/3;
		this.Posttype = Posttype;
		mAdapter = this;
        imagelayout = new ArrayList<LinearLayout>();
        itemlayout = new ArrayList<List<LinearLayout>>();
        displayedImages = Collections.synchronizedList(new LinkedList<String>());
        fh = new FinalHttp();
        // Local database holding the FoundCache rows that the delete path edits.
        fd = FinalDb.create(context, "ZhuHaiWeiShou" ,true,Util.DATA_VERSION,null);
	      // Avatars load through FinalBitmap with three loader threads, a 10 MB disk cache and a
	      // memory cache setting of 4.
	      fb = FinalBitmap.create(context);
	      fb.configBitmapLoadThreadSize(3);
		  fb.configDiskCacheSize(1024 * 1024 * 10);
		  fb.configMemoryCacheSize(4);

		  // Options used only for a post with a single picture: cached in memory and on disk,
		  // decoded as RGB_565, cleared before loading, and rescaled by the processor below.
		  options = new DisplayImageOptions.Builder()
		  .cacheInMemory(true)
		  .cacheOnDisc(true)
		  .considerExifParams(true)
		  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .resetViewBeforeLoading(true)
		  .postProcessor(new BitmapProcessor() {
			  
			@Override
			public Bitmap process(Bitmap bitmap) {
				if(bitmap != null){
				float scale = 1;
				// Scales so the shorter side becomes width1: an 800x400 picture with width1 360
				// gets scale 0.9 and comes out 720x360; a square picture keeps scale 1.
				if(bitmap.getWidth() > bitmap.getHeight()){
					scale = width1 / (float)bitmap.getHeight();
					
				}else if(bitmap.getWidth() < bitmap.getHeight()){
			
				  scale = width1 / (float)bitmap.getWidth();
				}
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);//长和宽放大缩小的比例
				// The scaled copy is what the loader displays; a null bitmap passes through
				// unchanged.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() , bitmap.getHeight() , matrix, true);
				return bitmap;
				}
				else{
					return bitmap;
				}
			}
		  }).build();
	}


	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; callers read the data list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    Log.i("id", data.get(position).getId()+"");
		ViewHolder holder = null ;
		final FoundList list = data.get(position);
		// A recycled row reuses the ViewHolder kept in its tag, and every listener and value below
		// is set again on each call, so a recycled row never keeps another post's handlers or
		// text.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_found, null);
			holder = new ViewHolder();
			holder.head = (RoundedCornerImageView) convertView.findViewById(R.id.found_head);
			holder.name = (TextView) convertView.findViewById(R.id.found_name);
			holder.time = (TextView) convertView.findViewById(R.id.found_type);
			holder.content = (TextView) convertView.findViewById(R.id.found_context);
			holder.address = (TextView) convertView.findViewById(R.id.found_address);
			holder.dudubi = (TextView) convertView.findViewById(R.id.found_dubi);
			holder.delete = (TextView) convertView.findViewById(R.id.found_delete);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.Praise = (TextView) convertView.findViewById(R.id.Praise);
			holder.layout_answer = (LinearLayout) convertView.findViewById(R.id.layout_answer);
			holder.layout_praise = (LinearLayout) convertView.findViewById(R.id.layout_praise);
			holder.layout_share = (LinearLayout) convertView.findViewById(R.id.layout_share);
			holder.image = (LinearLayout) convertView.findViewById(R.id.found_item_image);
			convertView.setBackgroundResource(R.drawable.list_itemcolor);
			convertView.setTag(holder);
		}else
		{
			holder =(ViewHolder) convertView.getTag();
		}
		
		// The share title is the post title followed by ":" and the content, or by ":..." when the
		// content is null or empty; the first full-size image goes along when there is one.
		holder.layout_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = list.getContent();
				String title = list.getTitle();
				if(content == null)
					content = "";
				if(content.equals(""))
					title += ":...";
				else
					title += ":"+content;
				Log.i("content", content);
				Map<String, Object>map = new HashMap<String, Object>();
				map.put("content", content);
				map.put("InfoUrl", list.getInfoUrl());
				map.put("title", title);
				if(list.getImages() != null && list.getImages().size() > 0 )
				map.put("image",list.getImages().get(0));
				Util.showShare(false, null, context, map);
			}
		});
		
		// Opens the detail screen with the whole post serialized and requestCode 201 in the
		// bundle; it is started with startActivity, so no result comes back here.
		holder.layout_answer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAdapter.context,FoundinformationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("foundlist", list);
				bundle.putInt("requestCode", 201);
				intent.putExtras(bundle);
				mAdapter.context.startActivity(intent);
			}
		});
		
        // The tag lets the praise listener find this TextView by post id inside the clicked
        // layout.
        holder.Praise.setTag(data.get(position).getId());
		holder.layout_praise.setOnClickListener(new OnClickListener() {
		
			public void onClick(View v) {
				// A local of this tap, so each response updates its own row's count.
				final TextView praiseView = (TextView) v.findViewWithTag(data.get(position).getId());
				// On Result 1 the returned count is shown and also stored in the model, so a later
				// rebind of this row keeps it; any other result toasts the server's error text.
				fh.get("http://app.example/appdisclose/GetPraise/"+data.get(position).getId()+"/"+openid, new AjaxCallBack<String>(){

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject json = Util.GetJsonObject(t);
						if(json != null){
							if(json.getIntValue("Result")==1){
								JSONObject json_data = json.getJSONObject("data");
								praiseView.setText(json_data.getString("count"));
								data.get(position).setPraiseCount(json_data.getString("count"));
							}else{
								SendMessage.showToast(context, json.getString("ResultErr"));
							}
						}
					}
					
				});
			}
		});
		
		
		fb.display(holder.head, data.get(position).getHeadUrl());
	    // In MyDisclose mode the avatar is disabled, so its click listener below fires only in
	    // other modes.
	    if(Posttype.equals("MyDisclose")){
	    	holder.head.setEnabled(false);
	    }else{
	    	holder.head.setEnabled(true);
	    }
		holder.head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a listing in MyDisclose mode filtered to the poster's userid, with a left
				// slide transition.
				Intent intent = new Intent(context,FoundActvity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Id", "zhCircle");
				bundle.putString("Name", data.get(position).getNickName());
				bundle.putString("Type", "DisClose");
				bundle.putString("Items", "");
				bundle.putString("ShowType", "D");
				bundle.putString("Posttype", "MyDisclose");
				bundle.putString("userid", data.get(position).getUserId());
				intent.putExtras(bundle);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
		});
		
		holder.name.setText(data.get(position).getNickName());
		holder.time.setText(Util.gettimebyString(data.get(position).getTime()));
		if(!data.get(position).getContent().equals("")){
			holder.content.setVisibility(View.VISIBLE);
		}else{
			holder.content.setVisibility(View.GONE);
		}
		        String unicode = EmojiParser.getInstance(context).parseEmoji(data.get(position).getContent());
		        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
		        holder.content.setText(spannableString);
		// An empty address is hidden with INVISIBLE, which keeps its space in the row, while the
		// content and coin views use GONE.
		if(!data.get(position).getAddress().equals("")){
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(data.get(position).getAddress());
		}else{
			holder.address.setVisibility(View.INVISIBLE);
			holder.address.setText(data.get(position).getAddress());
		}
		// The coin tag is hidden when the coin value is the string "0"; reply and praise counts of
		// "0" show as blank text instead.
		if(!data.get(position).getCoin().equals("0")){
			holder.dudubi.setVisibility(View.VISIBLE);
		}else{
			holder.dudubi.setVisibility(View.GONE);
		}
		if(!data.get(position).getReplyCount().equals("0")){
			holder.answer.setText(data.get(position).getReplyCount());
		}else
		{
			holder.answer.setText("");
		}
		if(!data.get(position).getPraiseCount().equals("0")){
			holder.Praise.setText(data.get(position).getPraiseCount());
		}else
		{
			holder.Praise.setText("");
		}
		
		holder.dudubi.setTextColor(Color.RED);
		holder.dudubi.setText("金币："+data.get(position).getCoin());
	    	// Delete shows only when the signed-in userid equals the post's user id; a null userid
	    	// hides it.
	    	if(userid != null&&userid.equals(data.get(position).getUserId())){
	    		holder.delete.setVisibility(View.VISIBLE);
	    	}else{
	    		holder.delete.setVisibility(View.GONE);
	    	}
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog = new YesOrNoDialog(context, "提示","是否删除？"){

					@Override
					protected void doPositive() {
						// The post is read from the list when the user confirms, so deletemap
						// holds the row that was confirmed.
						tip = DefaultDialog.showview((Activity)context);
						tip.show();
						deletemap = data.get(position);
						AjaxParams params = new AjaxParams();
						params.put("infoId", deletemap.getId());
						params.put("openid", openid);
						// Sends infoId and openid; the progress dialog is dismissed before the
						// response is parsed, and Result "1" counts as success.
						fh.post("http://app.example/appdisclose/PostDelInfo/", params, new AjaxCallBack<String>(){

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								if(tip!=null){
									tip.dismiss();
								}
								JSONObject json = Util.GetJsonObject(t);
								if(json!=null){
									if(json.getString("Result").equals("1")){
										// Caches to clean: the general circle list, the list for
										// the post's own type, and the user's own-post list.
										List<String> CacheIds = new ArrayList<String>();
										CacheIds.add("zhCircle");
										CacheIds.add(deletemap.getType());
										CacheIds.add("zhCircleMyCircle");
										// Removes the post from the list, then drops the entry with
										// the post's id from each cached JSON list. The removal runs
										// once per cache id but only the first call changes the list.
										for(int j = 0; j < CacheIds.size(); j++){
											data.remove(deletemap);
											notifyDataSetChanged();
											if(fd.findAllByWhere(FoundCache.class,"cachetype=\""+CacheIds.get(j)+"\"").size()>0){
												FoundCache cache = fd.findAllByWhere(FoundCache.class,"cachetype=\""+CacheIds.get(j)+"\"").get(0);
												com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(cache.getJson());
												// Walks backwards so removing index k does not shift
												// entries not yet checked; every entry whose Id
												// matches is dropped.
												for(int k = array.size() - 1; k >= 0; k--){
													if(deletemap.getId().equals(array.getJSONObject(k).getString("Id"))){
														array.remove(k);
													}
												}
												// The edited array is written back into the same
												// cache row.
												cache.setJson(array.toJSONString());
												Log.i("json",array.toJSONString());
												fd.update(cache);
											}
										}
									SendMessage.showToast(context, "删除成功");
									}else{
										SendMessage.showToast(context, json.getString("ResultErr"));
									}
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if(tip!=null){
									tip.dismiss();
								}
								SendMessage.showToast(context, "删除失败");
							}
							
						});
					}};
			}
		});
	
		// Thumbnails come from the small-image list; a click opens the full-size list at the same
		// index.
		List<String> url = data.get(position).getImages_s();
        final List<String> bigurl = data.get(position).getImages();
		holder.image.setTag(data.get(position).getId());
		
		if(holder.image!=null){
			// Clears thumbnails left from a recycled row before new ones are built.
			holder.image.removeAllViews();
		}
		if(url!=null&&url.size()>0){
			holder.image.setVisibility(View.VISIBLE);
			if(data.get(position).getId().equals(holder.image.getTag().toString())){
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			List<LinearLayout> Imagelayout = new ArrayList<LinearLayout>();
			// Two rows of three, so the first six thumbnails are shown; the viewer opens on all
			// of them.
			for(int j = 0; j < 2; j++){
				LinearLayout layout = new LinearLayout(context);
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				Imagelayout.add(layout);
				holder.image.addView(layout);
			}
			
			LinearLayout.LayoutParams imageparams;
			// Several pictures use square cells of side width; a lone picture gets a cell shaped
			// to its own proportions.
			if(url.size()>1){
				imageparams = new LinearLayout.LayoutParams(width, width);
			}
			else{
				String size =null;
				int ww = 0,hh = 0;
				// the image size is encoded in the file name as "@width*height."
				try{
				// For a name ending "@640*480.jpg", size is "640*480", ww is 640 and hh is 480; a
				// missing or malformed size leaves both at 0.
				size = url.get(0).substring(url.get(0).lastIndexOf("@")+1, url.get(0).lastIndexOf("."));
				ww = Integer.parseInt(size.substring(0, size.lastIndexOf("*")));
				hh = Integer.parseInt(size.substring(size.lastIndexOf("*")+1, size.length()));
				}catch(IndexOutOfBoundsException | NumberFormatException e){}
				Log.i("width2", width2+"");
				Log.i("sieze", size+"");
				Log.i("sieze", ww+"*"+hh);
				// Landscape keeps height and widens: 640x480 with height 360 gives 360 / 480 * 640
				// = 480, so a 480x360 cell.
				if(ww>0&ww>hh&&hh>0){
					ww =(int) ((float)height/hh*ww);
					Log.i("sce", (float)height/hh+"****************");
					Log.i("ww", ww+"****************");
				imageparams = new LinearLayout.LayoutParams(ww, height);
				}
				else if(ww>0&ww<hh&&hh>0){
					hh =(int) ((float)width2/ww*hh);
					Log.i("hh", hh+"****************");
					imageparams = new LinearLayout.LayoutParams(width2, hh);
				}
				else
					imageparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
			
			// Stops at the end of url or once i / 3 reaches the two rows, so at most six
			// thumbnails are added.
			for(int i = 0;i<url.size() && i/imagecolumn<Imagelayout.size(); i++){
				final int index = i;
				ImageView imageview = new ImageView(context);
               // All thumbnails share one LayoutParams object, so each gets the same size and
               // margins.
               imageparams.setMargins(0, 10, 10, 0);
				imageview.setLayoutParams(imageparams);
				imageview.setTag(url.get(index));
				imageview.setBackgroundColor(Color.parseColor("#eeeeee"));
				// Multi-image cells crop to fill and use the loader's default options; a lone
				// picture uses the scaling options from the constructor and is drawn from the
				// top-left.
				if(url.size()>1)
				{
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(url.get(index), imageview);
				}
				else{
				imageview.setScaleType(ImageView.ScaleType.FIT_START);
				ImageLoader.getInstance().displayImage(url.get(index), imageview, options);
				}
				Imagelayout.get(index/imagecolumn).addView(imageview);
				imageview.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
							Map<String,Object> data = new HashMap<String, Object>();
							data.put("urls", bigurl);
							// Sets the shared static image type to "list" before opening the
							// browser at this thumbnail's index over the full-size URLs.
							ImagePagerActivity.EXTRA_IMAGE_TYPE= "list"; 
							Util.imageBrowser((Activity)context, index, data);
                    }});
			
			}
			}
		}else{
			holder.image.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Views of one row, looked up once at inflation and kept in the row's tag.
	 */
	class ViewHolder 
	{
		public TextView answer , Praise;
		public RoundedCornerImageView head;
		public TextView name, time, content, address, dudubi ,delete;
		public LinearLayout layout_praise , layout_share,layout_answer;
		public LinearLayout image;
	}
}
