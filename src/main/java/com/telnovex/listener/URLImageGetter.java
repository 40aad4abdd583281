/*
 * Html.fromHtml calls getDrawable for each img and gets an empty placeholder back at once, while a
 * background task downloads the image. When the data decodes, the placeholder takes the image and
 * its size, and the TextView's text is set again so layout reruns with the new bounds. A failed
 * download or undecodable data leaves the placeholder empty and sized zero.
 */
package com.telnovex.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Html 图片：后台下载 img 的图片，下载完后重排 TextView
 */
public class URLImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;
	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}
	@Override
	public Drawable getDrawable(final String source) {
		// Returned before the download ends. Its bounds start empty, so the image takes no space
		// until it loads.
		final UrlDrawable urlDrawable = new UrlDrawable();
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data that is not an image, and null means no
					// update.
					return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
				} catch (IOException e) {
					return null;
				}
			}
			@Override
			protected void onPostExecute(Drawable drawable) {
				if (drawable != null) {
					// Intrinsic size of the decoded bitmap, already scaled by BitmapDrawable for
					// the screen density.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					// The placeholder takes the same bounds because the text layout sizes the
					// image by the drawable it was first given.
					urlDrawable.setBounds(drawable.getBounds());
					urlDrawable.drawable = drawable;
					// Setting the same text again makes the TextView lay out and draw anew with
					// the new bounds. onPostExecute runs on the UI thread, so this is allowed.
					textView.setText(textView.getText());
				}
			}
		}.execute();
		return urlDrawable;
	}
	/**
	 * The placeholder kept in the text. It draws nothing until the loaded drawable is set.
	 */
	static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;
		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
