/*
 * Uploads a single avatar file in the background and, on success, shows the new bitmap in
 * InformationActivity's static head view, stores the returned image path on the user and saves
 * that user to a local FinalDb table. doInBackground posts url, params and file through
 * HeadFileUpTool, and onPostExecute parses the JSON reply on the UI thread and branches on its
 * "Result" field. Each branch closes InformationActivity's static dialog. After a success it
 * recursively deletes the photo and image folders under the SD card path.
 */
package com.telnovex.utilt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.me.InformationActivity;
import com.telnovex.bean.User;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class UploadActivityFilesAsyncTask extends AsyncTask<Void, Integer, String> {

	File file;
	String url;
	Map<String, Object> requestParams;
	Activity activity;
	public User user;
	Bitmap bm;
	private SharedPreferences preferences;
	private FinalDb fd;
	public UploadActivityFilesAsyncTask(Activity activity, File file, String url,SharedPreferences preferences,
			Bitmap bm, Map<String,Object> params,User user) {
		this.file = file;
		this.url = url;
		this.bm = bm;
		this.requestParams = params;
		this.activity = activity;
		this.user = user;
		this.preferences = preferences;
		fd = FinalDb.create(activity.getApplicationContext(),"ZhuHaiWeiShou",true,Util.DATA_VERSION,null);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			result = HeadFileUpTool.post(url, requestParams, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply, which is what an IOException leaves, and an empty reply both count as
		// failure.
		if(result != null && !result.equals("")){
		JSONObject jo = Util.GetJsonObject(result);
		
		if(jo != null){
			// Only 1 is success; any other value shows the server's ResultErr text.
			if(jo.getIntValue("Result")==1){
				SendMessage.sendMessage(activity, "上传头像成功");
				InformationActivity.head.setImageBitmap(bm);
				user.setPhoto(jo.getString("ImagePath"));
				// setdata runs after setPhoto so the saved row carries the new image path.
				setdata(user);
				File photo = new File(SDCardUtil.getSDCardPath()+SDCardUtil.photo);
				OperationFileHelper.RecursionDeleteFile(photo);
				File image = new File(SDCardUtil.getSDCardPath()+SDCardUtil.image);
				OperationFileHelper.RecursionDeleteFile(image);
				if(InformationActivity.dialog != null && InformationActivity.dialog.isShowing())
					InformationActivity.dialog.dismiss();
			}else{
				InformationActivity.dialog.dismiss();
				SendMessage.sendMessage(activity,jo.getString("ResultErr"));
			}
		}else{
			InformationActivity.dialog.dismiss();
			SendMessage.sendMessage(activity, "上传头像失败");
		}	
		}else{
			InformationActivity.dialog.dismiss();
			SendMessage.sendMessage(activity, "上传头像失败");
		}
	}
	private void setdata(User u){
		// The userid comes from preferences, or "-1" if it is absent, and is quoted into the where
		// clause.
		List<User> list = fd.findAllByWhere(User.class, "userid=\""+preferences.getString("userid", "-1")+"\"");
		// If any row matches, all matching rows are updated from u; otherwise u is inserted as a
		// new row.
		if(list.size()>0){
			fd.update(u, "userid=\""+preferences.getString("userid", "-1")+"\"");
		}else{
			fd.save(u);
		}
	}
}
