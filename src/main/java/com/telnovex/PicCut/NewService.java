/*
 * Uploads one file to a URL on a background thread through UploadUtil.uploadFile, then handles the
 * integer result on the UI thread. A result of 1 shows a success message, puts the held bitmap
 * into the circular image view, recursively deletes the photo and image folders under the SD card
 * path and closes the dialog. Any other result closes the dialog and shows a failure message. The
 * map lists passed to execute are not read.
 */
package com.telnovex.PicCut;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.telnovex.utilt.OperationFileHelper;
import com.telnovex.utilt.SDCardUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.UploadUtil;
import com.telnovex.view.CircularImage;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NewService extends AsyncTask<List<Map<String,Object>>,Integer,Integer>{
	Activity context;
	File file;
	String url;
    Bitmap  bm;
    Dialog dialog;
    CircularImage imageview;
	public NewService(Activity context,CircularImage imageview,String url,File file,Bitmap bm,Dialog dialog) {
		this.context=context;
		this.url=url;
		this.file=file;
		this.bm=bm;
		this.dialog=dialog;
		this.imageview=imageview;
	}

	@Override
	protected Integer doInBackground(List<Map<String,Object>>... params) {
		new UploadUtil();
		// The returned code becomes the result handed to onPostExecute, where only 1 counts as
		// success.
		return UploadUtil.uploadFile(file, url);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.i("result", "" + result);
		if (result == 1) {
			SendMessage.sendMessage(context, "上传头像成功");
			imageview.setImageBitmap(bm);
			File  pho=new File(SDCardUtil.getSDCardPath()+SDCardUtil.photo);
			OperationFileHelper.RecursionDeleteFile(pho);
			File  image=new File(SDCardUtil.getSDCardPath()+SDCardUtil.image);
			OperationFileHelper.RecursionDeleteFile(image);
			Log.i("dialog",dialog.isShowing()+"");
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		} else {
			dialog.dismiss();
			SendMessage.sendMessage(context, "上传头像失败");
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.i("Integer", values[0].toString());
	}
}
