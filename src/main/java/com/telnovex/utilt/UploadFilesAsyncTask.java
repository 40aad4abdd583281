/*
 * Posts request parameters and a list of files in the background through HttpFileUpTool and
 * reports the outcome as a toast. onPostExecute resets ImageGridAdapter.maxchoose to 6 and sets
 * FoundActvity's bar title to name whenever that bar exists, before it looks at the reply. It then
 * parses the JSON "Result": 1 refreshes FoundActvity's pull list if present and shows a success
 * toast, 0 shows an identity check failure, and anything else, an unparsable reply or no reply
 * shows a submit failure.
 */
package com.telnovex.utilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.me.InformationActivity;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.xiangce.ImageGridAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads a list of files; the BidActivity constructor sets files and name, while the
 * InformationActivity one takes the files of its data map.
 */
public class UploadFilesAsyncTask extends AsyncTask<Void, Integer, String> {

	Map<String, File> data;
	/**
	 * Starts as an empty list so the InformationActivity constructor can add to it; the
	 * BidActivity constructor swaps in the caller's own list instead.
	 */
	List<File> files= new ArrayList<File>();
	String url;
	Map<String, Object> requestParams;
	InformationActivity informationActivity;
	BidActivity bidactivity;
	Bitmap bm;
	String name;
	public UploadFilesAsyncTask(InformationActivity context, Map<String, File> data,
			String url, Bitmap bm, Map<String, Object> params) {
		this.data = data;
		// Files go in the data map's iteration order.
		this.files.addAll(data.values());
		this.url = url;
		this.bm = bm;
		this.requestParams = params;
		this.informationActivity = context;
	}
	public UploadFilesAsyncTask(BidActivity context, List<File> files,
			String url,  Map<String, Object> params,String name) {
		this.files = files;
		this.url = url;
		this.requestParams = params;
		this.name = name;
		this.bidactivity = context;
	}
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			Log.i("url", url+"");
			Log.i("params1", requestParams+"");
			Log.i("files", files+"");
			// On IOException the result stays null and onPostExecute reports the failure.
			result = HttpFileUpTool.post(url, requestParams, files);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("result", result+"");
		super.onPostExecute(result);
		// name is still null when the InformationActivity constructor built this task, so the
		// title is then set to null.
		if(FoundActvity.bar!=null)FoundActvity.bar.setTitle(name);
		ImageGridAdapter.maxchoose = 6;
		// The toasts show on whichever screen started the upload.
		Context context = bidactivity != null ? bidactivity : informationActivity;
		if(result != null && !result.equals("")){
			JSONObject jo = Util.GetJsonObject(result);
			if(jo != null){
				if(jo.getIntValue("Result")==1){
					if(FoundActvity.mPullListView!=null)FoundActvity.mPullListView.doPullRefreshing(true, 500);
					SendMessage.showToast(context, "提交成功");
				}else if(jo.getIntValue("Result")==0){
					SendMessage.showToast(context, "身份验证失败");
				}else{
					SendMessage.showToast(context,"提交失败");
				}
			}else{
				SendMessage.showToast(context,"提交失败");
			}
		}else{
			SendMessage.showToast(context,"提交失败");
		}
	}
}
