/*
 * Shows a remote image in an ImageView. It serves from a shared in-memory cache when it can;
 * otherwise it downloads and decodes the image on a new thread and posts the result to the main
 * thread. A synchronized weak map from each ImageView to the URL it last asked for lets late
 * downloads for reused views be dropped.
 */
package com.mg.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/** Loads an image URL on a worker thread and shows it in an ImageView, with a small memory cache. */
public class ImageLoader {

	/**
	 * sizeOf is not overridden, so 40 counts entries, not bytes: up to 40 bitmaps of any size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

	/**
	 * Weak keys let a discarded ImageView be garbage-collected. Each view keeps only the URL from
	 * its latest call.
	 */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context c) {
	}

	public void DisplayImage(final String url, Activity a, final ImageView iv) {
		// Recorded before the cache check, so a cache hit also cancels the display of any older
		// pending load for this view.
		wanted.put(iv, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		// Each cache miss starts its own thread, so two calls for the same uncached URL download
		// it twice.
		new Thread() {
			public void run() {
				final Bitmap bm = load(url);
				if (bm == null)
					return;
				cache.put(url, bm);
				handler.post(new Runnable() {
					public void run() {
						// Shows the bitmap only if this view still wants this URL. A recycled row
						// that has moved on ignores it.
						if (url.equals(wanted.get(iv)))
							iv.setImageBitmap(bm);
					}
				});
			}
		}.start();
	}

	/**
	 * Returns null on a non-200 status, an exception, or data BitmapFactory can't decode.
	 */
	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
