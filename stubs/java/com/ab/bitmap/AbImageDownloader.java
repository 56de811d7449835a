/*
 * Replacement for AndBase's AbImageDownloader: display(ImageView, url) shows the loading image,
 * fetches the url over HTTP with loopj, decodes it (sampled down toward the set width/height)
 * and shows it, or shows the error image on failure and the no-image one for an empty url.
 * Decoded bitmaps are kept in a small in-memory cache per downloader.
 */
package com.ab.bitmap;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ab.util.AbStrUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

public class AbImageDownloader {

	private AsyncHttpClient client = new AsyncHttpClient();
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each ImageView waits for, so a recycled list row shows only its latest image. */
	private Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private int width;
	private int height;
	private int loadingImage;
	private int errorImage;
	private int noImage;
	private boolean animation;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Kept for the callers; every type is shown the same way here. */
	public void setType(int type) {
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		this.errorImage = resId;
	}

	public void setNoImage(int resId) {
		this.noImage = resId;
	}

	/** Fades a downloaded image in. */
	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	public void display(final ImageView imageView, final String url) {
		if (AbStrUtil.isEmpty(url)) {
			pending.remove(imageView);
			setImage(imageView, noImage);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		pending.put(imageView, url);
		setImage(imageView, loadingImage);
		try {
			client.get(url, new BinaryHttpResponseHandler(new String[] { ".*" }) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					Bitmap bitmap = data == null ? null : decode(data);
					if (bitmap != null) {
						cache.put(url, bitmap);
					}
					if (!url.equals(pending.get(imageView))) {
						return;
					}
					pending.remove(imageView);
					if (bitmap == null) {
						setImage(imageView, errorImage);
						return;
					}
					imageView.setImageBitmap(bitmap);
					if (animation) {
						AlphaAnimation fade = new AlphaAnimation(0f, 1f);
						fade.setDuration(300);
						imageView.startAnimation(fade);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
					if (url.equals(pending.get(imageView))) {
						pending.remove(imageView);
						setImage(imageView, errorImage);
					}
				}
			});
		} catch (RuntimeException e) {
			// a malformed url is refused before any request is made
			pending.remove(imageView);
			setImage(imageView, errorImage);
		}
	}

	private void setImage(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
