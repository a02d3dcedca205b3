/*
 * Loads video thumbnails into ImageViews on background tasks, backed by a two-level bitmap cache.
 * load checks the cache first. On a miss, forceDownload puts a placeholder drawable in the view
 * that points weakly to its task, and onPostExecute sets the result only if the view still shows
 * that task's placeholder. Finished bitmaps enter a size-bounded hard cache whose evicted entries
 * drop into a soft-reference cache. Each load restarts a timer that clears both caches after ten
 * idle seconds.
 */
package com.norrivio.amazingvideoshub.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class LocalImageLoader {
	Context context;
	int bitmapResource;
	boolean fromSdcard;
	static Bitmap stub = null;
	/**
	 * Each constructor overwrites both statics, so every loader uses the placeholder and resources
	 * of the most recently constructed one.
	 */
	static Resources resource;

	public LocalImageLoader(Context context, int resourceId, boolean fromSdcard) {
		this.context = context;
		resource = this.context.getResources();
		this.fromSdcard = fromSdcard;
		this.bitmapResource = resourceId;
		stub = BitmapFactory.decodeResource(resource, bitmapResource);
	}

	/**
	 * Shows the stub bitmap while recording which task owns the view; the weak reference stops the
	 * drawable from keeping a finished task alive.
	 */
	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(resource, stub);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	public void load(String url, ImageView imageView) {
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			forceDownload(url, imageView);
		} else {
			// A cache hit must still cancel any pending task for this view, or that task could
			// later replace the cached image.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	public void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	private void forceDownload(String url, ImageView view) {
		if (url == null) {
			view.setImageResource(bitmapResource);
			return;
		}

		if (cancelPotentialDownload(url, view)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(view);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			// The placeholder is set before execute so that cancelPotentialDownload and
			// onPostExecute can find this task through the view.
			view.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}

	/**
	 * Returns true when a new task should start: either no task is pending, or the pending one
	 * targeted another url and was cancelled. A task's url is assigned only in doInBackground, so
	 * a task that has not started yet has a null url and is always cancelled and replaced.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			Bitmap thumbNail = null;
			try {
				if (fromSdcard) {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
					// Scales the mini thumbnail to 100 by 100 pixels, then re-encodes it as JPEG
					// at quality 50 and decodes it again, so the cached bitmap carries that
					// compression.
					thumbNail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					if (thumbNail != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						thumbNail.compress(Bitmap.CompressFormat.JPEG, 50, stream);
						byte[] compressBitmap = stream.toByteArray();
						InputStream stream1 = new ByteArrayInputStream(compressBitmap);
						thumbNail = BitmapFactory.decodeStream(stream1);
					}
				} else {
					MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes the embedded artwork at one eighth of its width and height.
					options.inSampleSize = 8;
					File video = new File(url);
					try {
						mediaMetadataRetriever.setDataSource(context, Uri.fromFile(video));
						byte[] artwork = mediaMetadataRetriever.getEmbeddedPicture();
						if (artwork != null) {
							thumbNail = BitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
						}
					} catch (Exception e) {
					} finally {
						mediaMetadataRetriever.release();
					}
				}
			} catch (Exception e) {
				return null;
			}
			return thumbNail;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			// A cancelled or failed task yields the stub, and the stub is cached under the url.
			// Later loads of that url then show the stub from cache without retrying.
			if (bitmap == null) {
				bitmap = stub;
			}
			addBitmapToCache(url, bitmap);
			if (imageViewReference != null) {
				ImageView imView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imView);
				// Only the task the view currently points to may set the image; a view reused for
				// another url has moved on to a newer placeholder.
				if (this == bitmapDownloaderTask) {
					imView.setImageBitmap(bitmap);
				}
			}

		}
	}

	/**
	 * This map is static, shared by all loaders and has no size bound in this code; it holds
	 * bitmaps evicted from a hard cache, and the garbage collector may reclaim them.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
	private final static int HARD_CACHE_CAPACITY = 10;
	/**
	 * Milliseconds, as postDelayed expects: ten seconds.
	 */
	private static final int DELAY_BEFORE_PURGE = 10 * 1000;

	// Hard cache, with a fixed maximum capacity and a life duration
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = -7943508862134953028L;

		// With access order on, the eldest entry is the least recently used; for example, the
		// eleventh put moves it into the soft cache and removes it from this map.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to soft
				// reference cache
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				sHardBitmapCache.remove(url);
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// A cleared reference leaves an empty entry, which is dropped here so the map does
				// not keep it.
				sSoftBitmapCache.remove(url);
			}
		}

		return null;
	}

	/**
	 * Allow a new delay before the automatic cache clear is done.
	 */
	private void resetPurgeTimer() {
		// Removing the pending purge first means the caches clear ten seconds after the last load
		// rather than the first. The no-argument Handler posts to the looper of the thread that
		// built the loader.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * Runnable that will be executed after the clearCache timer expires (since
	 * the last used of the cache)
	 */
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	/**
	 * Handler used to execute the clearCache runnable after a specific delay
	 * expired
	 */
	private final Handler purgeHandler = new Handler();
}
