/*
 * Loads a bitmap for a URL and prefers a copy on external storage. The file named by the URL's
 * hashKey under the skin image cache directory is decoded first. On a miss, the image is
 * downloaded into that file and decoded again. Without mounted storage, the image is fetched
 * straight over HTTP and never written. Decoding reads the bounds first to pick a subsampling
 * factor; when both target sizes are positive, scaleToFit and transformBitmap then resize and
 * center-crop to exactly that size. One shared instance is handed out by getInstance.
 */
package com.dradenix.tcl.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.dradenix.tcl.data.skin.SkinUtil;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.MD5Util;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * 读取图片，做了几级缓存
 */
public class BitmapDiskCache {
	private static final String TAG = BitmapDiskCache.class.getSimpleName();

	private static BitmapDiskCache instance = null;

	/**
	 * Synchronized so that two threads making the first call at the same time still share one
	 * instance.
	 */
	public static synchronized BitmapDiskCache getInstance() {
		if(instance == null){
			instance = new BitmapDiskCache();
		}
		return instance;
	}
	
	/**
	 * 获取图片，先从缓存目录取，如果缓存目录没有，就从网络上取并存到缓存里
	 * @param url  缓存中键值
	 * @param width  图片下载到sd卡需要压缩到指定的宽
	 * @param height  同上，高
	 */
	public Bitmap loadBitmap(String url, int width, int height, DownloadProgressListener progressListener) {
		Bitmap bitmap = null;
		// Returns null without any I/O when Util.isEmpty(url) holds; any exception below also yields
		// null.
		if (!Util.isEmpty(url)) {
			try {
				// The hash key becomes the file name, so a later load of the same URL finds the
				// file written by an earlier download.
				String key = hashKey(url);
				String fileCachePath = SkinUtil.sUgcImgCacheDir + key;
				// 判断sdcard是否有后，才存到缓存里；
				boolean hasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (hasSdcard) {
					// A null result, from a missing or undecodable file, is what triggers the
					// download below.
					bitmap = decodeScaledFile(fileCachePath, width, height);
					if (bitmap == null) {
						if (downloadToFile(url, fileCachePath, progressListener)) {
							bitmap = decodeScaledFile(fileCachePath, width, height);
						} else {
							// This removes any leftover file after a failed download, on top of
							// the FileUtil.deleteFile call inside downloadToFile.
							try {
								File file = new File(fileCachePath);
								if (file.exists() && !file.delete())
									MojiLog.debug(TAG, "File delete failed");
							} catch (Exception ex2) {
								MojiLog.error(this, ex2);
							}
						}
					}
				} else {
					// Without mounted storage nothing is cached, so each call goes to the network.
					bitmap = downloadBitmap(url, width, height);
				}
			} catch (Exception ex) {
				MojiLog.warn(TAG, "",  ex);
			}
		}
		return bitmap;
	}

	/**
	 * Passing 0 for both sizes gives a sample size of 1 and skips scaleToFit, and no progress is
	 * reported.
	 */
	public Bitmap loadBitmap(String url) {
		return loadBitmap(url, 0, 0, null);
	}

	public Bitmap decodeScaledFile(String fullpathname, int width, int height) {
		File file = new File(fullpathname);
		if (!file.exists()) {
			MojiLog.debug(TAG, "file :" + fullpathname + "is not found!");
			return null;
		}
		Bitmap scaledBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fullpathname, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			scaledBitmap = BitmapFactory.decodeFile(fullpathname, options);
			// Subsampling only approximates the request; scaleToFit then yields exactly width by
			// height and recycles the subsampled bitmap.
			if (width > 0 && height > 0) {
				scaledBitmap = scaleToFit(scaledBitmap, width, height, TRANSFORM_RECYCLE_SRC);
			}
		} catch (OutOfMemoryError e) {
			MojiLog.error(TAG, "内存爆掉", e);
			// An OutOfMemoryError is logged and answered by clearing BitmapCache, and whatever
			// scaledBitmap held at that moment is returned.
			BitmapCache.getInstance().clear();
		} catch (Exception e) {
			MojiLog.error(TAG, "", e);
		}
		return scaledBitmap;
	}

	/**
	 * These are bit flags for transformBitmap: ANTIALIAS selects its scale-and-crop branch, and
	 * RECYCLE_SRC allows the source bitmap to be recycled once it is no longer needed.
	 */
	private static final int TRANSFORM_ANTIALIAS = 1 << 0;
	private static final int TRANSFORM_RECYCLE_SRC = 1 << 1;

	/**
	 * Scale and center crop a bitmap to fit precisely within the given width
	 * and height. Aspect ratio preserved.
	 */
	private Bitmap scaleToFit(Bitmap src, int maxWidth, int maxHeight, int flags) {
		if (src == null) {
			return null;
		}
		float scale;
		if (src.getWidth() < src.getHeight()) {
			scale = (float) maxWidth / src.getWidth();
		} else {
			scale = (float) maxHeight / src.getHeight();
		}

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scale, scale);
		// ANTIALIAS is always added, so transformBitmap always takes its scale-and-crop branch for
		// calls from here.
		return transformBitmap(scaleMatrix, src, maxWidth, maxHeight, flags | TRANSFORM_ANTIALIAS);
	}

	/**
	 * Returns a dstWidth by dstHeight bitmap, either by centering a smaller source on a blank
	 * canvas or by scaling the source and cropping the excess equally from both sides.
	 */
	private Bitmap transformBitmap(Matrix scaleMatrix, Bitmap src, int dstWidth, int dstHeight, int flags) {
		final boolean scale = (flags & TRANSFORM_ANTIALIAS) != 0;
		final boolean recycle = (flags & TRANSFORM_RECYCLE_SRC) != 0;
		int dwidth = src.getWidth() - dstWidth;
		int dheight = src.getHeight() - dstHeight;
		Bitmap b;
		if (!scale && (dwidth < 0 || dheight < 0)) {
			// Bitmap is smaller than we want
			b = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			int dx = Math.max(0, dwidth / 2);
			int dy = Math.max(0, dheight / 2);
			Rect srcR = new Rect(dx, dy, Math.min(dstWidth, src.getWidth()) + dx, Math.min(dstHeight, src.getHeight())
					+ dy);
			// Example: an 80x60 source into 100x100 gives srcR (0,0,80,60) and dx2=10, dy2=20, so
			// it is drawn unscaled into (10,20,90,80).
			int dx2 = (dstWidth - srcR.width()) / 2;
			int dy2 = (dstHeight - srcR.height()) / 2;
			Rect dstR = new Rect(dx2, dy2, dstWidth - dx2, dstHeight - dy2);
			c.drawBitmap(src, srcR, dstR, null);
			if (recycle) {
				src.recycle();
			}
		} else {
			float ratio = src.getWidth() / (float) src.getHeight();
			float ratio1 = dstWidth / (float) dstHeight;
			// A source wider than the target is fitted by height and cropped horizontally;
			// otherwise it is fitted by width. Example: 400x200 into 100x100 gives factor 0.5,
			// then 200x100, dx1=100, and the crop starts at x=50.
			if (ratio > ratio1) {
				float factor = (float) dstHeight / (float) src.getHeight();
				// A factor from 0.9 to 1.0 skips resampling and crops the source directly.
				// Example: 220x105 into 200x100 gives factor about 0.95, so a 200x100 crop is
				// taken at (10,2).
				if (factor < 0.9f || factor > 1.0f) {
					scaleMatrix.setScale(factor, factor);
				} else {
					scaleMatrix = null;
				}
			} else {
				float factor = (float) dstWidth / (float) src.getWidth();
				if (factor < 0.9f || factor > 1.0f) {
					scaleMatrix.setScale(factor, factor);
				} else {
					scaleMatrix = null;
				}
			}
			Bitmap b1;
			if (scaleMatrix != null) {
				b1 = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), scaleMatrix, true);
			} else {
				b1 = src;
			}

			// The source is recycled only when a scaled copy replaced it; if b1 is the source, it
			// is still needed for the crop.
			if (recycle && b1 != src) {
				src.recycle();
			}

			int dx1 = Math.max(0, b1.getWidth() - dstWidth);
			int dy1 = Math.max(0, b1.getHeight() - dstHeight);

			// Android's createBitmap may return b1 itself when the crop covers all of it, which
			// the next check allows for.
			b = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, dstWidth, dstHeight);

			if (b != b1) {
				// b1 is freed only when it differs from the result, and either it is an
				// intermediate scaled copy or the caller allowed the source to be recycled.
				if (recycle || b1 != src) {
					b1.recycle();
				}
			}
		}

		return b;
	}

	/**
	 * 计算图片合适的像素大小
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// A zero request, or bounds that read as zero, means no subsampling.
		if (reqWidth == 0 || reqHeight == 0 || height == 0 || width == 0) {
			return inSampleSize;
		}

		// Example: a 4000x3000 image for 1000x1000 gives ratio 3 and ratio2 4, so 3 is requested.
		int ratio = Math.round((float) height / (float) reqHeight);
		int ratio2 = Math.round((float) width / (float) reqWidth);

		// A ratio rounds to 0 when that side is under half the requested size, and the sample size
		// then stays 1.
		if (ratio == 0 || ratio2 == 0) {
			return inSampleSize;
		}

		// The smaller ratio keeps both sides at least as large as requested.
		inSampleSize = Math.min(ratio, ratio2);
		return inSampleSize;
	}

	/**
	 * Download the specified image directly from the Internet without caching
	 * it, scaled to the given size if both dimensions are positive.
	 */
	private Bitmap downloadBitmap(String url, int w, int h) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			final URL aURL = new URL(resolveUrl(url));
			urlConnection = (HttpURLConnection) aURL.openConnection();
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.setReadTimeout(5 * 1000);
			urlConnection.setRequestMethod("GET");
			in = urlConnection.getInputStream();
			// Statuses of 400 and above make getInputStream throw into the catch; any other
			// non-200 status leaves bitmap null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				bitmap = BitmapFactory.decodeStream(in);
				if (w > 0 && h > 0) {
					bitmap = scaleToFit(bitmap, w, h, TRANSFORM_RECYCLE_SRC);
				}
				return bitmap;
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "", e);
		} catch (OutOfMemoryError e) {
			MojiLog.error(TAG, e);
		} finally {
			// This cleanup runs on every path, including the early return above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					MojiLog.error(TAG, e);
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Returns the URL unchanged; both download paths pass through it.
	 */
	private String resolveUrl(String url) {
		return url;
	}

	public boolean downloadToFile(String urlString, String filename) {
		return downloadToFile(urlString, filename, null);
	}
	
	/**
	 * 下载文件到指定路径，下载失败时删除该文件
	 */
	public boolean downloadToFile(String urlString, String path, DownloadProgressListener progressListener) {
		// result.g carries the client's connection manager to onProgress, and result.d holds the
		// Content-Length in bytes.
		final HttpUtil.RequestResult result = new HttpUtil.RequestResult();
		HttpRequestBase method = null;
		boolean success = false;
		File file = new File(path);

		RandomAccessFile rndf = null;
		InputStream input = null;
		String url = resolveUrl(urlString);
		MojiLog.debug(TAG, "从网络下载:" + url);
		try {
			
			// Opening the file in "rws" mode creates it if it is missing. lock() blocks until an
			// exclusive lock is granted, and closing rndf in the finally block releases it.
			rndf = new RandomAccessFile(file, "rws");
			rndf.getChannel().lock();
			method = new HttpGet();
			DefaultHttpClient client = new DefaultHttpClient();
			result.g = client.getConnectionManager();
			HttpParams params = client.getParams();
			final int READ_TIMEOUT = 20 * 1000;// READ_TIMEOUT超时
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);// 这个是连接超时，超时后抛出：org.apache.http.conn.ConnectTimeoutException
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);// 这个是读取超时，超时后抛出：java.iO.InterruptedIOException:
																				// Read
																				// timed
																				// out
			method.setURI(new URI(url));
			method.addHeader("Accept-Encoding", "gzip,deflate");
			int statusCode = -1;
			HttpResponse httpResponse = client.execute(method);
			if (httpResponse != null) {
				statusCode = httpResponse.getStatusLine().getStatusCode();
			}
			if (statusCode == HttpStatus.SC_OK) {
				// getUngzippedContent decompresses the body when the response is gzip-encoded,
				// matching the Accept-Encoding header sent.
				result.stream = AndroidHttpClient.getUngzippedContent(httpResponse.getEntity());
				Header h = httpResponse.getFirstHeader("Content-Length");
				if (h != null) {
					// A non-numeric Content-Length throws here, and the download counts as failed.
					result.d = Integer.parseInt(h.getValue());
				}
				if (progressListener != null) {
					//长度为0是，默认图片下载大小为200k
					result.d = result.d == 0 ? 200 * 1024 : result.d;
					// Sizes are reported in whole kilobytes, so a 1500-byte body reports 1.
					progressListener.onSizeKnown(result.d / 1024);
				}
				input = new BufferedInputStream(result.stream, 1024);
				byte[] data = new byte[1024];
				int current = 0;
				int total = 0;
				while ((current = input.read(data)) != -1) {
					rndf.write(data, 0, current);
					if (progressListener != null) {
						total += current;
						// The running total divided by 1024 stays 0 until the first full kilobyte
						// arrives.
						progressListener.onProgress(total / 1024, result.g);
					}
				}
				// Success requires reading the stream to its end; an exception mid-transfer leaves
				// this false.
				success = true;
			} else {
				MojiLog.debug(TAG, "下载失败:" + statusCode);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in downloadBitmap - " + e, e);
		} finally {
			if (rndf != null) {
				try {
					rndf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					MojiLog.error(TAG, e);
				}
			}
		}
		// A failed download deletes the file at path, even one that existed before this call.
		if (success == false) {
			FileUtil.deleteFile(path);
		}
		return success;
	}

	/**
	 * Creates a constant key to identify a URL.
	 */
	public static String hashKey(String url) {
		// The returned string is used directly as the cache file's name under sUgcImgCacheDir.
		return MD5Util.md5(url);
	}

}
