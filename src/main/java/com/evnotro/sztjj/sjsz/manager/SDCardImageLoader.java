package com.evnotro.sztjj.sjsz.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from local files into ImageViews. Files are decoded off the UI thread, scaled
 * down to fit the screen divided by a factor, and kept in a memory cache.
 */
public class SDCardImageLoader {

	private LruCache<String, Bitmap> imageCache;
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());
	private int screenW;
	private int screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
		// An eighth of the available memory, counted in bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Shows the picture at path in view, decoded to fit within the screen size divided by factor
	 * (1 for the full picture, 4 for a thumbnail). Call on the UI thread after view.setTag(path):
	 * the bitmap is set only if the view's tag still equals path when decoding ends.
	 */
	public void loadImage(final int factor, final String path, final ImageView view) {
		final String key = factor + ":" + path;
		Bitmap bitmap = imageCache.get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decode(path, screenW / factor, screenH / factor);
				if (bmp == null)
					return;
				imageCache.put(key, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag()))
							view.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least as large
	 * as reqW x reqH. Null if the file cannot be decoded.
	 */
	private Bitmap decode(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqW > 0 && reqH > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqW
					&& options.outHeight / (inSampleSize * 2) >= reqH) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
