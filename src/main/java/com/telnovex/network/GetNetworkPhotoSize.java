package com.telnovex.network;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 获取网络图片信息
 * 使用异步去调用
 */
public class GetNetworkPhotoSize extends AsyncTask<Void, Void, BitmapFactory.Options> {
	private ImageView iv;
	private String source;
	private int width;
	LinearLayout.LayoutParams params=null;
	/**
	 * Only this constructor sets params. With the other one, onPreExecute does nothing.
	 */
	public GetNetworkPhotoSize(ImageView iv,LinearLayout.LayoutParams params) {
		this.iv=iv;
		this.params=params;
	}
	/**
	 * source and width are used only by the scaling in onPostExecute.
	 */
	public GetNetworkPhotoSize(String source,ImageView iv,int width){
		this.source = source;
		this.iv=iv;
		this.width=width;
	}
	@Override
	protected void onPreExecute() {
		// The view is touched on the UI thread, and only when the first constructor gave params.
		if(params!=null){
			iv.setLayoutParams(params);
		}
	}
	@Override
	protected BitmapFactory.Options doInBackground(Void... params) {
		// It always returns null, so onPostExecute never resizes.
		return null;
	}
	@Override
	protected void onPostExecute(BitmapFactory.Options result) {
		super.onPostExecute(result);
		if(result!=null){
			LinearLayout.LayoutParams params=null;
			if(result.outWidth>result.outHeight){
				// Scales so the shorter side equals width: with width 100 and an image of 400x200,
				// ww is 200.
				int ww=(int) ((float) width/result.outHeight*result.outWidth);
				 params=new LinearLayout.LayoutParams(ww, width);
			}else if(result.outWidth<result.outHeight){
				// Portrait case: with width 100 and a 200x400 image, hh is 200.
				int hh=(int) ((float) width/result.outWidth*result.outHeight);
				params=new LinearLayout.LayoutParams(width, hh);
			}
			// For a square image params stays null.
			iv.setLayoutParams(params);
			iv.setBackgroundColor(Color.BLUE);		
		}
	}
}
