/* Replacement for afinal's FinalBitmap, written from its callers: loads an image URL or file path into a view off the main thread, with a memory cache. */
package net.tsz.afinal;

import java.io.InputStream;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Bitmaps stay in memory only, up to 64 entries, because the default size of each entry is
	 * one; afinal's FinalBitmap also keeps a disk cache, but nothing here is written to disk.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static final WeakHashMap<View, String> wanted = new WeakHashMap<View, String>();

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap();
	}

	/* Pool and cache sizes are fixed above; these settings change nothing here. */
	public void configBitmapLoadThreadSize(int size) {
	}

	public void configDiskCacheSize(int size) {
	}

	public void configMemoryCacheSize(int size) {
	}

	public void configRecycleImmediately(boolean recycleImmediately) {
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, 0, 0, null, null);
	}

	public void display(View imageView, String uri, int imageWidth, int imageHeight) {
		display(imageView, uri, imageWidth, imageHeight, null, null);
	}

	public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		display(imageView, uri, 0, 0, loadingBitmap, loadfailBitmap);
	}

	private void display(final View v, final String uri, final int w, final int h, Bitmap loading, final Bitmap failed) {
		final String key = uri + "#" + w + "x" + h;
		wanted.put(v, key);
		Bitmap b = uri == null || uri.length() == 0 ? failed : cache.get(key);
		if (b != null || uri == null || uri.length() == 0) {
			show(v, b);
			return;
		}
		show(v, loading);
		final Handler main = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			public void run() {
				Bitmap b = null;
				try {
					if (uri.startsWith("http")) {
						InputStream in = new URL(uri).openStream();
						b = BitmapFactory.decodeStream(in);
						in.close();
					} else
						b = BitmapFactory.decodeFile(uri);
					if (b != null && w > 0)
						b = Bitmap.createScaledBitmap(b, w, h, true);
				} catch (Exception e) {
				}
				if (b != null)
					cache.put(key, b);
				final Bitmap r = b != null ? b : failed;
				main.post(new Runnable() {
					public void run() {
						if (key.equals(wanted.get(v)))
							show(v, r);
					}
				});
			}
		});
	}

	private static void show(View v, Bitmap b) {
		if (b == null)
			return;
		if (v instanceof ImageView)
			((ImageView) v).setImageBitmap(b);
		else
			v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), b));
	}
}
