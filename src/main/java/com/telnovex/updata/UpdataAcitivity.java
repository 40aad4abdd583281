package com.telnovex.updata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovex.R;
import com.telnovex.utilt.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdataAcitivity extends Activity {
	private ProgressBar progress;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata);
		progress = (ProgressBar) findViewById(R.id.updata_progress);
		state = (TextView) findViewById(R.id.updata_state);
		new Download().execute(UpBean.getInstance().getAppUpdataUrl());
	}

	private class Download extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				int length = conn.getContentLength();
				SDCardUtil.createImageFile(SDCardUtil.ROOTPATH);
				File apk = new File(SDCardUtil.getSDCardPath() + SDCardUtil.ROOTPATH, "zhwzs.apk");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(apk);
				byte[] buf = new byte[8192];
				int done = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					publishProgress(length > 0 ? done * 100 / length : 0);
				}
				out.close();
				in.close();
				return apk;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
			state.setText("正在下载 " + values[0] + "%");
		}

		@Override
		protected void onPostExecute(File apk) {
			if (apk == null) {
				state.setText("下载失败");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}
}
