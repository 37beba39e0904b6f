/*
 * Keeps one lazily created instance holding a map from string keys to soft references of bitmaps,
 * plus a reference queue. cleanQueue polls that queue and removes the map entry named by each
 * polled reference's key. clear() first drains the queue, then empties the map and asks the
 * runtime to collect garbage and run finalizers.
 */
package com.dradenix.tcl.util.image;

import android.graphics.Bitmap;

import com.dradenix.tcl.util.log.MojiLog;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {
	private final static String TAG = BitmapCache.class.getSimpleName();

	private final HashMap<String, KeyedSoftReference> cache = new HashMap<String, KeyedSoftReference>();
	private final ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();

	private static BitmapCache instance;

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	private void cleanQueue() {
		KeyedSoftReference ref;
		// The cast relies on every reference taken from refQueue being a KeyedSoftReference, whose
		// key names the map entry to drop.
		while ((ref = (KeyedSoftReference) refQueue.poll()) != null) {
			MojiLog.debug(TAG, "ref._key ==" + ref.key + "已被回收！！");
			cache.remove(ref.key);
		}
	}

	private class KeyedSoftReference extends SoftReference<Bitmap> {
		@SuppressWarnings("unused")
		private String key;

		@SuppressWarnings("unused")
		protected KeyedSoftReference() {
			super(null);
		}

	}

	/**
	 * 系统内存紧张时调用
	 */
	public void clear() {
		cleanQueue();
		cache.clear();
		// The map is emptied first, so bitmaps reachable only through its soft references can be
		// reclaimed by this collection request.
		System.gc();
		System.runFinalization();
	}
}
