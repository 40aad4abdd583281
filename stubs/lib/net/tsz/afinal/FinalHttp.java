/* Replacement for afinal's FinalHttp, written from its callers: GET and form POST over HttpURLConnection, answered on the main thread. */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params.toString(), callBack);
	}

	private void send(final String url, final String form, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Only onSuccess or onFailure is called here; afinal's FinalHttp also calls the callback's
		// onStart before the request, which never happens in this replacement.
		pool.execute(new Runnable() {
			public void run() {
				int code = 0;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(timeout);
					c.setReadTimeout(timeout);
					if (form != null) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					code = c.getResponseCode();
					if (code >= 400)
						throw new IOException("HTTP " + code + " " + c.getResponseMessage());
					InputStream in = c.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					in.close();
					final String t = body.toString("UTF-8");
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(t);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}
}
